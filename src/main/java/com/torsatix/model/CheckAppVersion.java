package com.torsatix.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's reply to the app version check.
 */
public class CheckAppVersion {

    /**
     * FORCED, RECOMMENDED, LOGOUT or FORCEDCITYCHANGE; anything else asks for nothing.
     */
    private String appRecommendation = "";

    /**
     * When a recommended upgrade may be shown again (epoch milliseconds).
     */
    private long time = 0;
    private boolean showDialog = false;
    private String message = "";
    private List<String> bulletPoints = new ArrayList<String>();

    public String getAppRecommendation() {
        return appRecommendation;
    }

    public long getTime() {
        return time;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getBulletPoints() {
        return bulletPoints;
    }
}
