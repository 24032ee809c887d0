/*
 * Keeps login state and server time data in one private preferences file through one editor
 * created in the constructor. Each write method commits at once, so values persist before it
 * returns. createLoginSession writes the flag and ids that isLoggedIn and getUserDetails read
 * back, and logoutUser wipes the whole file.
 */
package com.torsatix.lbapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsatix.utility.Config;

import java.util.Date;
import java.util.HashMap;

/**
 * Manages the user login session to store and get details
 */
public class SessionManager {

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;
    /**
     * 0 is the value of Context.MODE_PRIVATE.
     */
    int PRIVATE_MODE = 0;

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences("TorsaTixPref",
                PRIVATE_MODE);
        editor = pref.edit();
        editor.commit();

    }

    public void createCartId(String cartId) {

        editor.putString("cartId", cartId);
        editor.commit();
    }

    /**
     * Stores the server time and sets Config.TIME_OFFSET to server minus the converted local time;
     * e.g. server 1,000,500 and local 1,000,000 give an offset of 500.
     */
    public void createServerUtcTimeStamp(long serverTimeUtcStamp) {

        editor.putLong("serverUtcTimeStamp", serverTimeUtcStamp);

        Config.TIME_OFFSET = 0;
        Config.error("TIME_OFFSET IN SESSION " + Config.TIME_OFFSET + " = " + serverTimeUtcStamp + " - " + Config.getTimeInMil(new Date().getTime()));
        Config.TIME_OFFSET = serverTimeUtcStamp - Config.getTimeInMil(new Date().getTime());

        Config.error("TIME_OFFSET IN SESSION " + Config.TIME_OFFSET);

        Config.error("TIME SERVER " + new Date(serverTimeUtcStamp).toString());
        editor.commit();
    }

    /**
     * Create login session
     *
     * @param cartId user cart _id
     * @param userId user _ID
     * @param email  login email id
     */
    public void createLoginSession(String cartId, String userId, String email) {
        editor.putBoolean("IsLoggedIn", true);
        editor.putString("cartId", cartId);
        editor.putString("userId", userId);
        editor.putString("email", email);
        editor.commit();
    }

    /**
     * Check if user is login or not
     */
    public void checkLogin() {

        if (!this.isLoggedIn()) {
        }

    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {

        HashMap<String, String> user = new HashMap<String, String>();

        user.put("userId", pref.getString("userId", "0"));

        user.put("email", pref.getString("email", null));

        user.put("cartId", pref.getString("cartId", "0"));

        return user;
    }

    /**
     * Clear session details
     */
    public void logoutUser() {
        editor.clear();
        editor.commit();

    }

    /**
     * Quick check for login
     **/
    public boolean isLoggedIn() {
        return pref.getBoolean("IsLoggedIn", false);
    }

}
