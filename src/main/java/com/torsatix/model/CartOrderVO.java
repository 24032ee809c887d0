package com.torsatix.model;

import java.util.ArrayList;

/**
 * The order the app sends before choosing a delivery slot: where to deliver and what is in the
 * cart.
 */
public class CartOrderVO {

    /**
     * Which of the profile's addresses is chosen: "address", "address2" or "address3".
     */
    private String address;

    /**
     * The chosen address as one line.
     */
    private String fullAddress;
    private int areaId;
    private String email;
    private String mobile;
    private String clientCode;
    private ArrayList<CartProductsVO> cartProductsVO = new ArrayList<CartProductsVO>();

    /**
     * "1" when the user wants a plastic bag, "0" otherwise; ebill likewise.
     */
    private String plasticBag;
    private String ebill;
    private String deliveryInstruction;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public void setCartProductsVO(ArrayList<CartProductsVO> cartProductsVO) {
        this.cartProductsVO = cartProductsVO;
    }

    public void setPlasticBag(String plasticBag) {
        this.plasticBag = plasticBag;
    }

    public void setEbill(String ebill) {
        this.ebill = ebill;
    }

    public void setDeliveryInstruction(String deliveryInstruction) {
        this.deliveryInstruction = deliveryInstruction;
    }
}
