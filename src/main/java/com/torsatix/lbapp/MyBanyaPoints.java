package com.torsatix.lbapp;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torsatix.utility.Config;

/**
 * The menu's Points screen: the user's points, as a page.
 * Like MyOrders, the page is made by the shop server: the user's id is posted to
 * Config.URL_FOR_POINTS and the answer is shown in a WebView.
 */
public class MyBanyaPoints extends BaseActivity {

    ProgressBar viewContentProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_orders);

        viewContentProgress = (ProgressBar) findViewById(R.id.progressBar1);
        WebView myWebView = (WebView) findViewById(R.id.myorder_webView);
        // The menus send the "userId" extra; DropDownListAdapter starts this screen without it,
        // so the session's user id is used then.
        String userId = getIntent().getStringExtra("userId");
        if (userId == null) {
            userId = mSession.getUserDetails().get("userId");
        }
        String postData = "user_id=" + userId;
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Links open in this WebView, not in a browser.
        myWebView.setWebViewClient(new WebViewClient());
        myWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                viewContentProgress.setProgress(progress);
                viewContentProgress.setVisibility((progress == 100) ? View.GONE
                        : View.VISIBLE);
            }
        });
        myWebView.postUrl(pageUrl(), postData.getBytes());
    }

    /** Where the page is made: MyFeedback shows another page the same way. */
    protected String pageUrl() {
        return Config.URL_FOR_POINTS;
    }
}
