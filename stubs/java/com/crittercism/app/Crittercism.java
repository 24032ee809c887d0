// Stand-in for com.crittercism.app.Crittercism, the crash-reporting SDK, which can't be had here.
// There is no reporting service: both calls do nothing.
package com.crittercism.app;

import android.content.Context;

public final class Crittercism {

    private Crittercism() {
    }

    public static void initialize(Context context, String appId) {
    }

    public static void logHandledException(Throwable exception) {
    }
}
