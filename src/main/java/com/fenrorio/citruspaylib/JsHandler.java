package com.fenrorio.citruspaylib;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Receives the payment page's reply through WebAppInterface, keeps it for
 * CitrusSSLLibrary.getWebClientJsResponse and closes the payment page.
 */
public class JsHandler {

    /**
     * The last reply received; static, so it outlives the closed page.
     */
    public static String sJsonResponse;

    private Activity mActivity;

    public JsHandler(Activity activity, WebView webView) {
        mActivity = activity;
    }

    /**
     * Called from the page's JavaScript, off the UI thread, so the page is finished on the UI
     * thread.
     */
    public void showResponse(String response) {
        sJsonResponse = response;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.finish();
            }
        });
    }
}
