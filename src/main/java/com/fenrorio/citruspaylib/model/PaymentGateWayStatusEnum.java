/*
 * Two payment-gateway outcomes, each carrying a status string equal to its constant name, returned
 * by getStatus.
 */
package com.fenrorio.citruspaylib.model;

public enum PaymentGateWayStatusEnum {
    SUCCESS("SUCCESS"),FAILURE("FAILURE");
    
    public String getStatus() {
        return status;
    }

    private String status;
    
    private PaymentGateWayStatusEnum(String status){
        this.status = status;
    }
    
}
