package com.torsatix.lbapp;

import com.torsatix.utility.Config;

/**
 * The menu's Feedback screen: the user's feedback form, a page made by the shop server at
 * Config.URL_FOR_FEEDBACK and shown like MyBanyaPoints shows the points.
 */
public class MyFeedback extends MyBanyaPoints {

    @Override
    protected String pageUrl() {
        return Config.URL_FOR_FEEDBACK;
    }
}
