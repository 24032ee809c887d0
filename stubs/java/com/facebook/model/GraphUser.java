// Stand-in for com.facebook.model.GraphUser of the Facebook Android SDK 3.x, which can't be had
// here. The sign-in stand-in never produces a user; this is the type the app reads one through.
package com.facebook.model;

public interface GraphUser {

    String getId();

    String getFirstName();

    String getLastName();

    String getBirthday();

    Object getProperty(String propertyName);
}
