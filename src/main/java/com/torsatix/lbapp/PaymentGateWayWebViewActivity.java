/*
 * Opens a web view that submits the card payment to the Citrus gateway. init reads the customer,
 * address, card and extra parameters from serialised intent extras. initWebView has the library
 * configure the web view and build the POST body from those objects, then posts it. The result is
 * set to OK as soon as the screen is created and changes to CANCELED only when the user presses
 * Back, so the caller sees OK whenever the screen closes in any other way.
 */
package com.torsatix.lbapp;

import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.fenrorio.citruspaylib.CitrusSSLLibrary;
import com.fenrorio.citruspaylib.model.Address;
import com.fenrorio.citruspaylib.model.Card;
import com.fenrorio.citruspaylib.model.Customer;
import com.fenrorio.citruspaylib.model.ExtraParams;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class PaymentGateWayWebViewActivity extends BaseActivity {

	WebView _mwebView;

	CitrusSSLLibrary citrusSSLLibrary;

	protected int CURRENT_SDK_VERSION = Build.VERSION.SDK_INT;

	String _mHAC;

	String returnUrlValue, hMacUrlValue;
	ProgressDialog progressDialog = null;

	String fname, lname, mobile, email, streetAddress, city, state, country, pinCode;
	String cardHolderName, cardNumber, cvvNumber, cardType, issuerCode, expiryMonth, expiryYear;

	String merchantTxnIdValue, orderAmountValue, currencyValue;

	private Customer customer;
	private Card cards;
	private Address address;
	protected Map<String, String> jsonResponse;
	private ExtraParams extraParam;
	String paymentMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_screen);
		init();
		initWebView(); 
		setResult(RESULT_OK);

	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	private void init() {
		_mwebView = (WebView) findViewById(R.id.webView1);
		citrusSSLLibrary = new CitrusSSLLibrary();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Each extra is cast to its model type; a missing key leaves that field null.
			customer = (Customer) extras.getSerializable("paramCustomer");
			address = (Address) extras.getSerializable("paramAddress");
			cards = (Card) extras.getSerializable("paramCard");
			extraParam = (ExtraParams) extras.getSerializable("paramExtras");
		}
	}

	// posts the payment parameters to the gateway page
	private void initWebView() {
		citrusSSLLibrary.setWebViewPropertiesForMerchantServer(this, _mwebView);
		showProgressDialog("Please wait. Redirecting to Citrus Payment Gateway.");

		// The progress dialog shown above is dismissed once a page load reports 100 percent.
		_mwebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					hideDialog();
				}
			}
		});
		_mwebView.getSettings().setJavaScriptEnabled(Boolean.TRUE);
		
		// The library's parameter string is trimmed and sent as UTF-8 bytes in the body of a POST
		// request.
		String postData_2 = citrusSSLLibrary.makeWebViewPostParameters(customer, address, cards, extraParam).trim();
		_mwebView.postUrl("https://www.fenrorio.com/torsatix", EncodingUtils.getBytes(postData_2, "UTF-8"));
	}

}
