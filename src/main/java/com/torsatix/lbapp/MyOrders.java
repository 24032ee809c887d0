/*
 * Shows the logged-in user's orders in a WebView by posting the session's user id and an app id as
 * a form body to Config.URL_FOR_MYORDERS, while a progress bar tracks the page load.
 */
package com.torsatix.lbapp;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torsatix.model.PeopleData;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;

import org.apache.http.util.EncodingUtils;

public class MyOrders extends BaseActivity {

    String postData, emailId;
    ProgressBar viewContentProgress;
    private PeopleData pdata;
    private TrackDetails details;

    /**
     * TargetApi only silences the lint warning for the Lollipop-only call; the SDK check below
     * guards it at runtime.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);
        details=new TrackDetails();
        pdata=new PeopleData();

        viewContentProgress = (ProgressBar) findViewById(R.id.progressBar1);
        WebView myWebView = (WebView) findViewById(R.id.myorder_webView);
        Intent intent = getIntent();
        // The session's userId is a string parsed with Integer.valueOf, so a missing or
        // non-numeric value throws here; "42" gives "user_id=42&APPID=...".
        postData="user_id="+Integer.valueOf((String) mSession.getUserDetails().get("userId"))+"&APPID=YOUR_APP_ID";
        emailId = "emailid" + intent.getStringExtra("emailid");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Pages here may not load HTTP subresources inside HTTPS; setMixedContentMode exists
            // only from Lollipop on.
            myWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // postUrl sends the bytes of postData, produced by EncodingUtils with the given charset
        // name, as the request body.
        myWebView.postUrl(Config.URL_FOR_MYORDERS, EncodingUtils.getBytes(postData, "BASE64"));
        myWebView.setWebViewClient(new WebViewClient() {
            // load the url in same Webview instead of opening any inbuilt
            // browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                viewContentProgress.setProgress(progress);
                // Progress runs from 0 to 100; the bar hides only at 100 and shows again when a
                // new load reports less.
                viewContentProgress.setVisibility((progress == 100) ? View.GONE
                        : View.VISIBLE);
            }

        });

        myWebView.getSettings().setJavaScriptEnabled(true);
    }

}
