package com.fenrorio.citruspaylib.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the payment page's JSON reply. A key that is missing, or a reply that is not a JSON
 * object, leaves the matching value null.
 */
public class CitrusGetWebClientJSResponse {

    private String txStatus;
    private String txId;
    private String txMsg;
    private String paymentMode;
    private String amount;

    public CitrusGetWebClientJSResponse(String jsonResponse) {
        try {
            JSONObject json = new JSONObject(jsonResponse);
            txStatus = json.optString("txStatus", null);
            txId = json.optString("txId", null);
            txMsg = json.optString("txMsg", null);
            paymentMode = json.optString("paymentMode", null);
            amount = json.optString("amount", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * "SUCCESS" when the payment went through.
     */
    public String getTxStatus() {
        return txStatus;
    }

    public String getTxId() {
        return txId;
    }

    public String getTxMsg() {
        return txMsg;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getAmount() {
        return amount;
    }
}
