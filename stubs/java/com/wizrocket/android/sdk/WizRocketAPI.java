// Stand-in for com.wizrocket.android.sdk.WizRocketAPI, the user-engagement SDK, which can't be had
// here. Event and profile pushes are accepted and sent nowhere.
package com.wizrocket.android.sdk;

import android.content.Context;

import com.facebook.model.GraphUser;
import com.google.android.gms.plus.model.people.Person;
import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.HashMap;

public class WizRocketAPI {

    private static WizRocketAPI sInstance;

    public final EventHandler event = new EventHandler();

    public final ProfileHandler profile = new ProfileHandler();

    private WizRocketAPI() {
    }

    /**
     * The real SDK throws when its manifest metadata or permissions are missing; this stand-in
     * needs neither and never throws.
     */
    public static synchronized WizRocketAPI getInstance(Context context)
            throws WizRocketMetaDataNotFoundException, WizRocketPermissionsNotSatisfied {
        if (sInstance == null)
            sInstance = new WizRocketAPI();
        return sInstance;
    }

    public static class EventHandler {

        EventHandler() {
        }

        public void push(String eventName, HashMap<String, Object> eventActions) {
        }

        public void push(String eventName, HashMap<String, Object> chargeDetails,
                ArrayList<HashMap<String, Object>> items) {
        }
    }

    public static class ProfileHandler {

        ProfileHandler() {
        }

        public void push(HashMap<String, Object> profile) {
        }

        public void pushGraphUser(GraphUser user) {
        }

        public void pushGooglePlusPerson(Person person) {
        }
    }
}
