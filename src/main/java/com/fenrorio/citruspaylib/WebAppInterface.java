/*
 * Bridges page JavaScript to native code: each string the page passes to loadWalletResponse goes
 * straight to the JsHandler given at construction.
 */
package com.fenrorio.citruspaylib;

import android.app.Activity;
import android.webkit.JavascriptInterface;

public class WebAppInterface {
    public Activity mContext;
	public JsHandler mJSHandler;
    
   /** Instantiate the interface and set the context */
   public WebAppInterface(Activity c,JsHandler responseHandler) {
       mContext = c;
       mJSHandler = responseHandler;
   }
   
   /**
    * The annotation makes the method callable from script on API 17 and later; WebView invokes it
    * on a background thread rather than the UI thread.
    */
   @JavascriptInterface
   public void loadWalletResponse(String response) {
	   mJSHandler.showResponse(response);
   }
   
}
