// Stand-in for com.facebook.Response of the Facebook Android SDK 3.x, which can't be had here.
// The app only receives it; it carries nothing.
package com.facebook;

public class Response {

    Response() {
    }
}
