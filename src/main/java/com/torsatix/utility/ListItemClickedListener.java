/*
 * Callbacks from grocery list product rows for add, remove and delete actions, with row position
 * where given.
 */
package com.torsatix.utility;

import com.torsatix.model.GroceryListProduct;

public interface ListItemClickedListener {
    public void onProductAdded(GroceryListProduct groceryProduct, int position);
    public void onProductRemoved(GroceryListProduct groceryProduct, int position);
    public void onDeleteProductClicked(GroceryListProduct groceryProduct);
}
