package com.torsatix.lbapp;

import android.view.View;

import com.torsatix.model.ProductData;

/**
 * The interface On row touch.
 */
public interface onRowTouch {
    /**
     * On row view touch.
     *
     * @param v       the v
     * @param product the product
     */
    public void onRowViewTouch(View v, ProductData product);
}
