package com.torsatix.model;

import java.util.ArrayList;

/**
 * The server's copy of the cart: its lines, and the products (with all their skus) the lines
 * belong to.
 */
public class RefreshCart {

    private int cartId = 0;

    /**
     * Both lists start empty, so they are non-null when a key is absent.
     */
    private ArrayList<Cart> arrCart = new ArrayList<Cart>();
    private ArrayList<ProductData> arrCartSku = new ArrayList<ProductData>();

    public int getCartId() {
        return cartId;
    }

    public ArrayList<Cart> getArrCart() {
        return arrCart;
    }

    public ArrayList<ProductData> getArrCartSku() {
        return arrCartSku;
    }
}
