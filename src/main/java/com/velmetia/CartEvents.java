/*
 * Event carrying a cart list and an integer tag. onCartUpdate sets both, so the getters return
 * null and 0 until it runs. It stores the caller's list itself, not a copy.
 */
package com.velmetia;

import com.torsatix.model.Cart;

import java.util.ArrayList;

public class CartEvents {
    private ArrayList<Cart>cart;
    private int tag;
    public void onCartUpdate(int tag, ArrayList<Cart>cart){
        this.cart=cart;
        this.tag =tag;
    }

    public ArrayList<Cart> getCart() {
        return cart;
    }

    public int getTag() {
        return tag;
    }

}
