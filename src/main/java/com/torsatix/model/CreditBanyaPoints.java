/*
 * Collects one credit request through setters alone; nothing in the class reads the values back.
 */
package com.torsatix.model;

/**
 * A request to credit Banya points won in the game to the user, for a placed order.
 */
public class CreditBanyaPoints {

    /**
     * billNo and banyaPoints are boxed, so they stay null until set, while cartId, userId and
     * reDelCount start at 0.
     */
    private Integer billNo;
    private int cartId;
    private int userId;
    private Double banyaPoints;
    private String description;
    private int reDelCount;
    private String source;

    public void setBillNo(Integer billNo) {
        this.billNo = billNo;
    }

    public void setCartId(int cartId) {
        this.cartId = cartId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setBanyaPoints(Double banyaPoints) {
        this.banyaPoints = banyaPoints;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setReDelCount(int reDelCount) {
        this.reDelCount = reDelCount;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
