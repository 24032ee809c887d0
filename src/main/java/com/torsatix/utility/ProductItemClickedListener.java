/*
 * Callbacks for tapping a product and for the two add actions, which also pass its position.
 */
package com.torsatix.utility;

import com.torsatix.model.ProductData;

public interface ProductItemClickedListener {

	void onProductItemClicked(ProductData mProductData);

    void onProductAdded(ProductData mProductData, int position);

    void onProductAddedToList(ProductData productData, int position);
}
