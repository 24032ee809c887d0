/*
 * Four fixed payment modes, each pairing a numeric id (1 to 4 in declaration order) with a display
 * name, both set at construction and only read through getters.
 */
package com.torsatix.classes;

public enum  PaymentModesEnum {
    CASH_ON_DELIVERY(1, "Cash On Delivery"),
    CARD_ON_DELIVERY(2, "Card On Delivery"),
    NET_BANKING(3, "Net banking"),
    CREDIT_DEBIT_CARD(4, "Credit/Debit card");


    public Integer getId() {
        return id;
    }

    public String getModeName() {
        return modeName;
    }

    private Integer id;
    private String modeName;

    PaymentModesEnum(Integer id, String modeName) {
        this.id = id;
        this.modeName = modeName;
    }


}
