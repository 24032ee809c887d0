package com.torsatix.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A feedback request for a delivered order, as the server sends it. The app fills in the rating
 * and the chosen reasons and posts the same object back.
 */
public class NPSData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int code = 0;
    private Integer billNo;
    private String deliveryDate = "";
    private String ratingQuestion = "";

    /**
     * A rating below this asks for reasons.
     */
    private int minRating = 0;

    /**
     * The reasons question; its text is under "quesName".
     */
    private Map<String, Object> question = new HashMap<String, Object>();

    /**
     * The possible reasons, each with its text under "respName". When posting back it holds only
     * the reasons the user ticked.
     */
    private List<Map<String, Object>> responses = new ArrayList<Map<String, Object>>();

    /**
     * The rating the user gave; set before posting back.
     */
    private int userRating = 0;

    public int getCode() {
        return code;
    }

    public Integer getBillNo() {
        return billNo;
    }

    public String getDeliveryDate() {
        return deliveryDate;
    }

    public String getRatingQuestion() {
        return ratingQuestion;
    }

    public int getMinRating() {
        return minRating;
    }

    public Map<String, Object> getQuestion() {
        return question;
    }

    public List<Map<String, Object>> getResponses() {
        return responses;
    }

    public void setResponses(List<Map<String, Object>> responses) {
        this.responses = responses;
    }

    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }
}
