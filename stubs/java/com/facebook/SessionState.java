// Stand-in for com.facebook.SessionState of the Facebook Android SDK 3.x, which can't be had
// here. Only the states the sign-in stand-in reaches exist, and none of them is open.
package com.facebook;

public enum SessionState {
    CREATED(false),
    CLOSED_LOGIN_FAILED(true),
    CLOSED(true);

    private final boolean mClosed;

    SessionState(boolean closed) {
        mClosed = closed;
    }

    public boolean isOpened() {
        return false;
    }

    public boolean isClosed() {
        return mClosed;
    }
}
