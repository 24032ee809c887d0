/*
 * Builds form-encoded POST bodies for a payment page and prepares a WebView to load it and report
 * back to native code. One makeWebViewPostParameters overload serialises any string map; the other
 * pulls fixed fields from customer, address, card and extra-parameter models. Both encode values
 * through encodeFormValue and trim the trailing '&'. setWebViewPropertiesForMerchantServer must
 * run on a WebView before page script can call the "Android" bridge, which hands responses to the
 * JsHandler it creates. getWebClientJsResponse reads a static JsHandler field, so every instance
 * sees the same value.
 */
package com.fenrorio.citruspaylib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenrorio.citruspaylib.model.Address;
import com.fenrorio.citruspaylib.model.Card;
import com.fenrorio.citruspaylib.model.Customer;
import com.fenrorio.citruspaylib.model.ExtraParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

public class CitrusSSLLibrary extends Activity {
	 private static String mHACValue;
	 /**
	  * Replaced with a new handler on each call to setWebViewPropertiesForMerchantServer, bound to
	  * that call's activity and WebView.
	  */
	 JsHandler _jsHandler;
	
	 /**
	  * Only delegates to Activity and sets no layout, so the helper methods below work on the
	  * Activity and WebView the caller passes in.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
	 
	 /**
	  * Joins each entry as key=value with '&' between them, in the map's key order, which HashMap
	  * does not fix. Keys go in as given, values are form-encoded, and a null value becomes the text "null".
	  * Example: {a=1, b=2} gives "a=1&b=2" or "b=2&a=1".
	  */
	 public  String makeWebViewPostParameters(HashMap<String, String> keyValuePair) {
	       Iterator myVeryOwnIterator = keyValuePair.keySet().iterator();
	       StringBuilder postParameterValues = new StringBuilder();
	       // Every entry appends a trailing '&', which is removed after the loop.
	       while (myVeryOwnIterator.hasNext()) {
	           String key = (String) myVeryOwnIterator.next();
	           String value = (String) keyValuePair.get(key);
	           postParameterValues.append(key + "=" + (value == null ? value : encodeFormValue(value)));
	           postParameterValues.append("&");
	       }

	       // Without this guard an empty map would reach substring with end index -1 and throw.
	       if (postParameterValues.length() == 0) {
	           return "";
	       }
	       // Drops the final '&', so "a=1&b=2&" becomes "a=1&b=2".
	       return postParameterValues.toString().substring(0,
	               postParameterValues.length() - 1);
	   }
	 
	 @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	    public void setWebViewPropertiesForMerchantServer(Activity activity, WebView _mwebView) {
	     	_mwebView.setBackgroundColor(Color.parseColor("#45c7b6"));
	        // The handler is created before the bridge below, because WebAppInterface keeps this
	        // reference and forwards page responses to it.
	        _jsHandler = new JsHandler(activity, _mwebView);
	        _mwebView.setWebViewClient(new WebViewClient());
	        _mwebView.getSettings().setJavaScriptEnabled(true);
	         // Exposes the bridge to page script as the global object "Android", so the page calls
	         // Android.loadWalletResponse(text).
	         _mwebView.addJavascriptInterface(new WebAppInterface(activity, _jsHandler), "Android");

	         // setMixedContentMode exists only from API 21, so older devices skip it; NEVER_ALLOW
	         // blocks http sub-resources on an https page.
	         if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	             _mwebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	         } 
	    }
	 
	 
	/**
	 * Fields go out in a fixed order: customer, then address, card and extra parameters, each in
	 * the order below. A null model or null field is left out rather than sent empty. Example: a
	 * Customer whose firstName is "Ann Lee", with everything else null, gives "firstName=Ann+Lee".
	 */
	public String makeWebViewPostParameters(Customer customer,Address address, Card card, ExtraParams extraParam) {
		StringBuilder postParameterValues = new StringBuilder();
		if(customer != null){
			if(customer.getFirstName() != null){
				postParameterValues.append(addToPostUrl("firstName",customer.getFirstName()));
			}
			if(customer.getLastName() != null){
				postParameterValues.append(addToPostUrl("lastName",customer.getLastName()));
			}
			if(customer.getEmail() != null){
				postParameterValues.append(addToPostUrl("email",customer.getEmail()));
			}
			if(customer.getPhoneNumber() != null){
				postParameterValues.append(addToPostUrl("phoneNumber",customer.getPhoneNumber()));
			}
		}

		if(address != null){
			if(address.getAddressCity() != null){
				postParameterValues.append(addToPostUrl("addressCity",address.getAddressCity()));
			}
			if(address.getAddressCountry() != null){
				postParameterValues.append(addToPostUrl("addressCountry",address.getAddressCountry()));
			}
			if(address.getAddressState() != null){
				postParameterValues.append(addToPostUrl("addressState",address.getAddressState()));
			}
			if(address.getAddressStreet1() != null){
				postParameterValues.append(addToPostUrl("addressStreet1",address.getAddressStreet1()));
			}

			if(address.getAddressZip() != null){
				postParameterValues.append(addToPostUrl("addressZip",address.getAddressZip()));
			}

		}

		if(card != null){
			if(card.getCardHolderName() != null){
				postParameterValues.append(addToPostUrl("cardHolderName",card.getCardHolderName()));
			}
			if(card.getCardNumber() != null){
				postParameterValues.append(addToPostUrl("cardNumber",card.getCardNumber()));
			}
			if(card.getCardType() != null){
				postParameterValues.append(addToPostUrl("cardType",card.getCardType()));
			}
			if(card.getCvvNumber() != null){
				postParameterValues.append(addToPostUrl("cvvNumber",card.getCvvNumber()));
			}
			if(card.getExpiryMonth() != null){
				postParameterValues.append(addToPostUrl("expiryMonth",card.getExpiryMonth()));
			}
			if(card.getExpiryYear() != null){
				postParameterValues.append(addToPostUrl("expiryYear",card.getExpiryYear()));
			}
			if(card.getPaymentMode() != null){
				postParameterValues.append(addToPostUrl("paymentMode",card.getPaymentMode()));
			}
		}

		if(extraParam != null){
			if(extraParam.getCurrency() != null){
				postParameterValues.append(addToPostUrl("currency",extraParam.getCurrency()));
			}
			// The HMAC value travels under the key secSignature, not under its field name.
			if(extraParam.getHMACValue() != null){
				postParameterValues.append(addToPostUrl("secSignature",extraParam.getHMACValue()));
			}
			if(extraParam.getMerchantTxnId() != null){
				postParameterValues.append(addToPostUrl("merchantTxnId",extraParam.getMerchantTxnId()));
			}
			if(extraParam.getOrderAmountValue() != null){
				postParameterValues.append(addToPostUrl("orderAmount",extraParam.getOrderAmountValue()));
			}
			if(extraParam.getReturnUrl() != null){
				postParameterValues.append(addToPostUrl("returnUrl",extraParam.getReturnUrl()));
			}
		}
		// Same guard as the map overload; with nothing appended, the substring end index would be
		// -1.
		if (postParameterValues.length() == 0) {
			return "";
		}
		return postParameterValues.toString().substring(0, postParameterValues.length() - 1);
	}
	/**
	 * Always returns "key=value&" with the value form-encoded. A null value throws
	 * NullPointerException, which is why every caller checks for null first.
	 */
	public  String addToPostUrl(String paramKey, String paramValue) {
		return paramKey.concat("=").concat(encodeFormValue(paramValue)).concat("&");
	}

	/**
	 * UnsupportedEncodingException is checked, so it is rethrown unchecked; UTF-8 is a charset
	 * every Java platform must support.
	 */
	private static String encodeFormValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns whatever was last stored in the static JsHandler field, or null if nothing was
	 * stored; it is not tied to this instance's handler.
	 */
	public String getWebClientJsResponse(){
		return JsHandler.sJsonResponse;
	}
	
}
