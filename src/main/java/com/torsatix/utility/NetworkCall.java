/*
 * Sends Volley requests through the app's shared queue and turns their JSON replies into model
 * objects for a NetworkReceiver. Each request carries an integer reqId that does two jobs: it is
 * passed as the queue tag, and it picks the Gson model class in parseJsonData or parseJsonString.
 * A caller must therefore pair its id with the matching request method. Every request sends
 * cartId, userId and cityCode headers, read from the session and from whichever city preference
 * file updatePref chose at send time. Failures show a toast through showError and then call the
 * receiver's onError.
 */
package com.torsatix.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsatix.lbapp.ApplicationUtil;
import com.torsatix.lbapp.SessionManager;
import com.torsatix.model.AddSkuInListResponse;
import com.torsatix.model.AvailableRewardPointResponse;
import com.torsatix.model.CartID;
import com.torsatix.model.Categories;
import com.torsatix.model.CheckAppVersion;
import com.torsatix.model.Cities;
import com.torsatix.model.CreateListResponse;
import com.torsatix.model.CreateListWithSkuDetails;
import com.torsatix.model.DeleteListResponse;
import com.torsatix.model.DeleteSkuInListResponse;
import com.torsatix.model.DeliveryArea;
import com.torsatix.model.DeliverySlotData;
import com.torsatix.model.EcouponResponse;
import com.torsatix.model.ExpressDelivery;
import com.torsatix.model.FetchAllList;
import com.torsatix.model.FetchSingleList;
import com.torsatix.model.FetchSkuInList;
import com.torsatix.model.Filters;
import com.torsatix.model.NPSData;
import com.torsatix.model.ProcessCheckoutResponse;
import com.torsatix.model.ProductData;
import com.torsatix.model.Products;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.Registration;
import com.torsatix.model.SearchData;
import com.torsatix.model.SearchModel;
import com.torsatix.model.ServerConfig;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.ServerStatusResponse;
import com.torsatix.model.SubCategories;
import com.torsatix.model.SuperExpressDelivery;
import com.torsatix.model.UserProfile;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is bound to an Activity, which supplies the SharedPreferences and the toast
 * context, and to one receiver that gets every callback for the requests it sends.
 */
public class NetworkCall {

	private NetworkReceiver mReceiver;
	private SessionManager mSessionManager;
	private Activity mActivity;
	/**
	 * Preferences file holding the city code and, for guests, the cart id for each city. It is
	 * SuperExpressPrefs when the super express flag is set in TorsaTixPref, otherwise CityPref,
	 * and updatePref chooses it again.
	 */
	private SharedPreferences cityPref;

	public NetworkCall(Activity mActivity, NetworkReceiver mReceiver) {
		this.mReceiver = mReceiver;
		mSessionManager = new SessionManager(mActivity);
		this.mActivity = mActivity;

		// Picks the first city file; updatePref repeats this choice before each request, so a
		// later change of the flag is picked up.
		SharedPreferences prefs = mActivity.getSharedPreferences(
				"TorsaTixPref", mActivity.MODE_PRIVATE);
		if (prefs.getBoolean("is_super_express_delivery_selected", false)) {
			cityPref = mActivity.getSharedPreferences(
					"SuperExpressPrefs", Context.MODE_PRIVATE);
		} else {
			cityPref = mActivity.getSharedPreferences("CityPref",
					Context.MODE_PRIVATE);
		}

	}

	/**
	 * Returns the session's userId, or "0" when the session has none, so the header value is never
	 * null.
	 */
	protected String getUserId() {
		String id = (String) mSessionManager.getUserDetails().get(
				"userId");
		if (id == null) {
			id = "0";
		}
		Config.debug("Network Call User Id " + id);
		return id;
	}

	/**
	 * Returns a logged-in user's session cartId, or else the guest cart stored for the current
	 * city. Example: a guest with city_code "3" reads key city_3; with no city_code set it reads
	 * city_1; a missing entry gives "0".
	 */
	protected String getCartId() {
		// Chooses cityPref again first, so the guest lookup below uses the file that matches the
		// current delivery mode.
		updatePref();
		String cId = (String) mSessionManager.getUserDetails().get(
				"cartId");
		if (cId == null) {
			cId = "0";
		}

		// Guests keep a separate cart per city
		if (!mSessionManager.isLoggedIn())
			cId = cityPref.getString("city_"
					+ cityPref.getString("city_code", "1"),
					"0");
		return cId;
	}

	/**
	 * POSTs jsonRequest as the body and sends the JSON object reply to parseJsonData with reqId; a
	 * null body is accepted and only skips the debug line.
	 */
	public void postJsonData(String URL, final JSONObject jsonRequest,
			final int reqId) {
		Config.debug(URL);
		if (jsonRequest != null)
			Config.debug(jsonRequest.toString());
		updatePref();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				URL, jsonRequest, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Config.debug(response.toString());
						parseJsonData(response, reqId);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						if (err != null && err.getMessage() != null)
							Config.error(err.getMessage());
						showError(err);
						mReceiver.onError();
					}
				}) {
			// Volley calls this when it sends the request, not when the request is built, so the
			// headers reflect session and city state at dispatch time.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cartId", getCartId());
				headers.put("userId", getUserId());
				headers.put("cityCode", cityPref.getString(
						"city_code", "1"));
				Config.debug("cartId : " + getCartId());
				Config.debug("userId : " + getUserId());
				Config.debug("cityCode : " + cityPref.getString("city_code", "1"));
				return headers;
			}
		};
		// Caching is off, so each POST reaches the server.
		jsonObjReq.setShouldCache(false);
		// Each attempt gets a 60-second timeout, with Volley's default retry count and backoff
		// multiplier; a timeout that outlasts the retries reaches showError as a TimeoutError.
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// The reqId is also passed as the queue tag string.
		ApplicationUtil.getInstance().addToRequestQueue(jsonObjReq, "" + reqId);

	}
	/**
	 * Removes the entry keyed by URL from the shared queue's cache; in this class only GETs to
	 * CATEGORIES_URL are left cacheable. Any exception is printed and swallowed.
	 */
	public void clearUrlCache(String URL){
		try{
			ApplicationUtil.getInstance().getRequestQueue().getCache().remove(URL);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * GETs URL with no body and sends the JSON object reply to parseJsonData under reqId.
	 */
	public void getJsonData(String URL, final int reqId) {
		Config.debug(URL);
		updatePref();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, URL,
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Config.debug(response.toString());
						parseJsonData(response, reqId);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						if (err != null && err.getMessage() != null)
							Config.error(err.getMessage());
						showError(err);
						mReceiver.onError();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cartId", getCartId());
				headers.put("userId", getUserId());
				headers.put("cityCode", cityPref.getString(
						"city_code", "1"));
				Config.debug("cartId : " + getCartId());
				Config.debug("userId : " + getUserId());
				Config.debug("cityCode : " + cityPref.getString("city_code", "1"));
				return headers;
			}
		};
		// Only the categories response may be served from cache
		if(!URL.equalsIgnoreCase(Config.CATEGORIES_URL))
			jsonObjReq.setShouldCache(false);
		jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		ApplicationUtil.getInstance().addToRequestQueue(jsonObjReq, "" + reqId);

	}

	/**
	 * GETs a JSON array (JsonArrayRequest without a method argument uses GET) and sends it to the
	 * array overload of parseJsonData. That overload handles only tags 4 and 48, so any other
	 * reqId gets neither a response nor an error callback.
	 */
	public void getJsonArrayData(String URL, final int reqId) {

		updatePref();
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(URL,
				new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray jsonArray) {
						Config.debug("JSONArray " + jsonArray.toString());
						parseJsonData(jsonArray, reqId);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError err) {
						if (err != null && err.getMessage() != null)
							Config.error(err.getMessage());
						showError(err);
						mReceiver.onError();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cartId", getCartId());
				headers.put("userId", getUserId());
				headers.put("cityCode", cityPref.getString(
						"city_code", "1"));
				Config.debug("cartId : " + getCartId());
				Config.debug("userId : " + getUserId());
				Config.debug("cityCode : " + cityPref.getString("city_code", "1"));
				return headers;
			}
		};
		jsonArrayRequest.setShouldCache(false);
		jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		ApplicationUtil.getInstance().addToRequestQueue(jsonArrayRequest,
				"" + reqId);
	}

	/**
	 * Maps the request tag to a Gson model class, turning the JSONObject back into a string for
	 * Gson, and passes the result to the receiver with the same tag. Several tags share a class;
	 * for example 14, 16 and 804 all give ServerResponse. A tag with no case falls out of the
	 * switch, and the receiver is never called for it.
	 */
	public void parseJsonData(JSONObject obj, int tag) {
		Gson gson = new Gson();
		switch (tag) {
		case 1:
			Categories categ = gson.fromJson(obj.toString(), Categories.class);
			mReceiver.onResponse(categ, tag);
			break;

		case 2:
			SubCategories subCateg = gson.fromJson(obj.toString(),
					SubCategories.class);
			mReceiver.onResponse(subCateg, tag);
			break;

		// Tags 4 and 48 also appear in the array overload; which parser runs depends on whether
		// the id was sent through getJsonData or getJsonArrayData.
		case 4:
		case 48:
			Products products = gson.fromJson(obj.toString(), Products.class);
			mReceiver.onResponse(products, tag);
			break;

		case 11:
			DeliveryArea area = gson.fromJson(obj.toString(),
					DeliveryArea.class);
			mReceiver.onResponse(area, tag);
			break;

		case 8:
		case 13:
		case 36:
			UserProfile login = gson.fromJson(obj.toString(), UserProfile.class);
			mReceiver.onResponse(login, tag);
			break;

		case 24:
		case 41:
		case 42:
			RefreshCart refresh = gson.fromJson(obj.toString(),
					RefreshCart.class);
			mReceiver.onResponse(refresh, tag);
			break;

		case 5:
			Products product_data = gson.fromJson(obj.toString(),
					Products.class);
			mReceiver.onResponse(product_data, tag);
			break;

		case 14:
			ServerResponse response = gson.fromJson(obj.toString(),
					ServerResponse.class);
			mReceiver.onResponse(response, tag);
			break;

		case 38:
			CheckAppVersion version = gson.fromJson(obj.toString(),
					CheckAppVersion.class);
			mReceiver.onResponse(version, tag);
			break;

		case 20:
		case 34:
			ProductData productdata = gson.fromJson(obj.toString(),
					ProductData.class);
			mReceiver.onResponse(productdata, tag);
			break;

		case 22:
			ProcessCheckoutResponse billid = gson.fromJson(obj.toString(),
					ProcessCheckoutResponse.class);
			mReceiver.onResponse(billid, tag);
			break;

		case 16:
		case 17:
		case 18:
		case 21:
		case 23:
		case 35:
		case 37:
		case 43:
			ServerResponse server = gson.fromJson(obj.toString(),
					ServerResponse.class);
			mReceiver.onResponse(server, tag);
			break;
		case 26:
			AvailableRewardPointResponse availableRewardPointResponse = gson.fromJson(obj.toString(),
					AvailableRewardPointResponse.class);
			mReceiver.onResponse(availableRewardPointResponse, tag);
			break;

		case 9:
		case 61:
			CartID cartId = gson.fromJson(obj.toString(),CartID.class);
			mReceiver.onResponse(cartId,tag);
			break;

		case 15:
			gson = new Gson();
			DeliverySlotData slot = gson.fromJson(obj.toString(),
					DeliverySlotData.class);
			mReceiver.onResponse(slot, tag);
			break;

		case 12:
			Registration regi = gson.fromJson(obj.toString(),
					Registration.class);
			mReceiver.onResponse(regi, tag);
			break;
		case 39:
			ExpressDelivery delivery = gson.fromJson(obj.toString(),
					ExpressDelivery.class);
			mReceiver.onResponse(delivery, tag);
			break;
		case 49:
			Cities cities = gson.fromJson(obj.toString(), Cities.class);
			mReceiver.onResponse(cities, tag);
			break;
		case 50:
			Filters filters = gson.fromJson(obj.toString(), Filters.class);
			mReceiver.onResponse(filters, tag);
			break;
		case 51:
			Products productsData = gson.fromJson(obj.toString(), Products.class);
			mReceiver.onResponse(productsData, tag);
			break;
		case 53:
			UserProfile social_userprofile = gson.fromJson(obj.toString(),
					UserProfile.class);

			mReceiver.onResponse(social_userprofile, tag);
			break;


		case 54:
			EcouponResponse econres = gson.fromJson(obj.toString(),
					EcouponResponse.class);

			mReceiver.onResponse(econres, tag);
			break;
		case 55:
			SuperExpressDelivery superExpressDelivery = gson.fromJson(obj.toString(),
					SuperExpressDelivery.class);
			mReceiver.onResponse(superExpressDelivery, tag);
			break;
		case 56:
			ServerResponse serverResponse = gson.fromJson(obj.toString(),
					ServerResponse.class);
			mReceiver.onResponse(serverResponse, tag);
			break;
		case 57:
			ServerConfig serverConfig = gson.fromJson(obj.toString(),
					ServerConfig.class);
			mReceiver.onResponse(serverConfig, tag);
			break;
		case 58:
			NPSData npsData = gson.fromJson(obj.toString(), NPSData.class);
			mReceiver.onResponse(npsData, tag);
			break;
		case 800:
			FetchSkuInList fetchSkuInList = gson.fromJson(obj.toString(),FetchSkuInList.class);
			mReceiver.onResponse(fetchSkuInList,tag);
			break;
		case 801:
			CreateListWithSkuDetails createListWithSkuDetails = gson.fromJson(obj.toString(),CreateListWithSkuDetails.class);
			mReceiver.onResponse(createListWithSkuDetails,tag);
			break;
		case 802:
			FetchAllList fetchAllList = gson.fromJson(obj.toString(),FetchAllList.class);
			mReceiver.onResponse(fetchAllList,tag);
			break;
		case 803:
			CreateListResponse createListResponse = gson.fromJson(obj.toString(),CreateListResponse.class);
			mReceiver.onResponse(createListResponse,tag);
			break;
		case 804:
			ServerResponse serverResponseNew = gson.fromJson(obj.toString(),ServerResponse.class);
			mReceiver.onResponse(serverResponseNew,tag);
			break;
		case 805:
			DeleteListResponse deleteListResponse = gson.fromJson(obj.toString(),DeleteListResponse.class);
			mReceiver.onResponse(deleteListResponse,tag);
			break;
		case 806:
			FetchSingleList fetchSingleList = gson.fromJson(obj.toString(),FetchSingleList.class);
			mReceiver.onResponse(fetchSingleList,tag);
			break;
		case 807:
			DeleteSkuInListResponse deleteSkuInListResponse = gson.fromJson(obj.toString(),DeleteSkuInListResponse.class);
			mReceiver.onResponse(deleteSkuInListResponse,tag);
			break;
		case 808:
			ServerResponse isOtpServerResponse = gson.fromJson(obj.toString(),ServerResponse.class);
			mReceiver.onResponse(isOtpServerResponse,tag);
			break;
		case 809:
			ServerResponse serverResponseUploadOffline = gson.fromJson(obj.toString(),ServerResponse.class);
			mReceiver.onResponse(serverResponseUploadOffline,tag);
			break;
		case 810:
			AddSkuInListResponse addSkuInListResponse = gson.fromJson(obj.toString(),AddSkuInListResponse.class);
			mReceiver.onResponse(addSkuInListResponse,tag);
			break;

		}
	}

	/**
	 * Reads array replies as a list of SearchData and wraps them in a SearchModel. The TypeToken
	 * keeps the ArrayList element type that erasure would otherwise lose, so Gson builds
	 * SearchData objects rather than generic maps.
	 */
	public void parseJsonData(JSONArray jsonArray, int tag) {
		switch (tag) {
		case 4:
		case 48:
			SearchModel search = new SearchModel();
			Gson gson = new Gson();
			Type listType = new TypeToken<ArrayList<SearchData>>() {
			}.getType();
			search.setmArrData((ArrayList<SearchData>)gson.fromJson(jsonArray.toString(),listType));
			mReceiver.onResponse(search, tag);
			break;
		}
	}

	/**
	 * Parses the raw string reply from postStringData. Only ids 27, 31 and 33 are handled, and 31
	 * and 33 share ServerStatusResponse; any other id is dropped with no callback.
	 */
	public void parseJsonString(String response, int reqId) {
		Gson gson = new Gson();

		switch (reqId) {

			case 27:
				EcouponResponse ecouponResponse = gson.fromJson(response, EcouponResponse.class);
				mReceiver.onResponse(ecouponResponse, reqId);
				break;
			case 31:
				ServerStatusResponse cancelOrderResponse = gson.fromJson(response, ServerStatusResponse.class);
				mReceiver.onResponse(cancelOrderResponse, reqId);
				break;
			case 33:
				ServerStatusResponse updateBillResponse = gson.fromJson(response, ServerStatusResponse.class);
				mReceiver.onResponse(updateBillResponse, reqId);
				break;
		}

	}

	/**
	 * POSTs params as a form-encoded body, since Volley's StringRequest encodes getParams for
	 * POST, and passes the raw reply string to parseJsonString.
	 */
	public void postStringData(String URL,final  Map<String,String> params,final int reqId){
		updatePref();
		StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
			new Response.Listener<String>() {

				@Override
				public void onResponse(String response) {
					Config.debug(response.toString());
					parseJsonString(response, reqId);

				}
			},
			new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError err) {
					if (err != null && err.getMessage() != null)
						Config.error(err.getMessage());
					showError(err);
					mReceiver.onError();
				}
			}

		) {
			// Returns the caller's map as is; for a null or empty map Volley sends no body.
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("cartId", getCartId());
				headers.put("userId", getUserId());
				headers.put("cityCode", cityPref.getString(
						"city_code", "1"));
				Config.debug("cityCode : " + cityPref.getString("city_code", "1"));
				return headers;
			}
		};
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		stringRequest.setShouldCache(false);
		ApplicationUtil.getInstance().addToRequestQueue(stringRequest, "" + reqId);
	}

	/**
	 * Maps a Volley failure to a toast. NoConnectionError is a subclass of NetworkError, so the
	 * first test excludes it and lets the later branch show the no-internet text. A null error, or
	 * any other type such as AuthFailureError or ParseError, falls to the final Server Error
	 * toast.
	 */
	public void showError(VolleyError error) {
		if (error instanceof NetworkError && !(error instanceof NoConnectionError)) {

			showToast("Network Error");
		} else if (error instanceof ServerError) {
			showToast("Server Error");

		} else if (error instanceof NoConnectionError) {
			showToast("No Internet Connection");

		} else if (error instanceof TimeoutError) {
			showToast("Connection Timeout");

		} else {
			showToast("Server Error");
		}
	}

	/**
	 * Called from Volley's error callback, which Volley delivers on the main thread by default, so
	 * the toast can be shown directly.
	 */
	private void showToast(String message) {
		Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Reads the super express flag again and rebinds cityPref, repeating the constructor's choice.
	 * Every request method and getCartId call this, so a flag change after construction is
	 * honoured.
	 */
	public void updatePref() {
		SharedPreferences prefs = mActivity.getSharedPreferences(
				"TorsaTixPref", mActivity.MODE_PRIVATE);
		if (prefs.getBoolean("is_super_express_delivery_selected", false)) {
			cityPref = mActivity.getSharedPreferences(
					"SuperExpressPrefs", Context.MODE_PRIVATE);
		}
		else
		{
			cityPref = mActivity.getSharedPreferences("CityPref",
					Context.MODE_PRIVATE);
		}

	}

}
