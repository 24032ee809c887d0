package com.torsatix.lbapp;

import com.torsatix.model.Cart;

/**
 * The interface  cart edit clicked.
 */
public interface onCartEditClicked {
    /**
     * On cart row edit clicked.
     *
     * @param pos  the pos
     * @param cart the cart
     */
    void onCartRowEditClicked(int pos, Cart cart);
}
