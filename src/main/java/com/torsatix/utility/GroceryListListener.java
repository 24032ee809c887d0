/*
 * Callbacks for edit, delete and add-to-cart actions on a grocery list at a position.
 */
package com.torsatix.utility;

public interface GroceryListListener {
    public void editListClicked(int groceryPosition,String list);
    public void deleteListClicked(int groceryPosition,String list);
    public void addListToCartClicked(int groceryPosition);
}
