package com.torsatix.lbapp;

import com.torsatix.model.ProductData;

/**
 * The interface Add clicked.
 */
public interface onAddClicked {
    /**
     * On add click.
     *
     * @param product the product
     */
    public void onAddClick(ProductData product);

    /**
     * On product click.
     *
     * @param pos the pos
     */
    public void onProductClick(int pos);

    /**
     * On add product to list click.
     *
     * @param pos the pos
     */
    public void onAddProductToListClick(int pos);
}
