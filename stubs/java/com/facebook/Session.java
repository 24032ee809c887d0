// Stand-in for com.facebook.Session of the Facebook Android SDK 3.x, which can't be had here.
// Facebook sign-in is not available: a session never opens. openActiveSession reports a closed,
// failed login to its callback; closing and clearing a session works.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class Session {

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Makes a new session active and reports, on the main thread, that its login failed.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            List<String> permissions, final StatusCallback callback) {
        final Session session = new Session(activity);
        setActiveSession(session);
        session.mState = SessionState.CLOSED_LOGIN_FAILED;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(session, session.mState,
                        new UnsupportedOperationException("Facebook sign-in is not available"));
            }
        });
        return session;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public void closeAndClearTokenInformation() {
        if (!mState.isClosed())
            mState = SessionState.CLOSED;
    }

    /** No permission is ever granted. */
    public List<String> getPermissions() {
        return Collections.emptyList();
    }

    /** No login activity is ever started, so no result belongs to this session. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        return false;
    }
}
