/*
 * Sends app analytics to Google Analytics and to WizRocket through static helpers. Google
 * Analytics hits go through the APP_TRACKER taken from the ApplicationUtil application object.
 * Several calls then push the same data to WizRocket as an event or profile built from a
 * string-keyed HashMap. Each public method sends its Google Analytics hit before calling the
 * private WizRocket helper, so an exception on the way skips the WizRocket push. Every public
 * method except startWizRocket catches Exception, so failures never reach the caller. Values set
 * on the tracker, such as the screen name, persist for later hits sent through it.
 */
package com.torsatix.lbapp;

import android.app.Activity;

import com.facebook.model.GraphUser;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.plus.model.people.Person;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.TrackUserDetails;
import com.wizrocket.android.sdk.WizRocketAPI;
import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.HashMap;

public class EventTracker {

	/**
	 * Selects the branch in TrackPeople and so the class its data argument is cast to:
	 * TrackUserDetails for TYPE_NORMAL, GraphUser for TYPE_FACEBOOK and Person for TYPE_GPLUS.
	 */
	public static final int TYPE_NORMAL = 1;

	public static final int TYPE_FACEBOOK = 2;

	public static final int TYPE_GPLUS = 3;


	/**
	 * The context's Application must be an ApplicationUtil, or the cast throws ClassCastException,
	 * which the empty catch swallows, and no hit is sent.
	 */
	public static void AppSessionStart(Activity context, String name,
			String cartId, String userId) {
		try {
			// Get tracker.
			Tracker t = ((ApplicationUtil) context.getApplication())
					.getTracker(ApplicationUtil.TrackerName.APP_TRACKER);
			// Set screen name.
			t.setScreenName(name);
			// Tracker.set values stay on the tracker, so cartId and userId go with this screen
			// view and with later hits through the same tracker until they are set again.
			t.set("cartId", cartId);
			t.set("userId", userId);
			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());

			TrackDetails tDetails = new TrackDetails();
			
			tDetails.setScreenName(name);
			tDetails.setActionName("AppStart");
			tDetails.setLabel("AppStart");

		} catch (Exception ex) {
		}
	}

	/**
	 * Sends only a screen view named from the track; nothing is pushed to WizRocket.
	 */
	public static void TrackScreen(Activity context, TrackDetails track) {
		try {
			// Get tracker.
			Tracker t = ((ApplicationUtil) context.getApplication())
					.getTracker(ApplicationUtil.TrackerName.APP_TRACKER);

			// Set screen name.
			t.setScreenName(track.getScreenName());

			// Send a screen view.
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ex) {
		}
	}

	public static void TrackEvent(Activity context, TrackDetails track) {
		try {
			// Get tracker.
			Tracker t = ((ApplicationUtil) context.getApplication())
					.getTracker(ApplicationUtil.TrackerName.APP_TRACKER);

			// Set screen name.
			t.setScreenName(track.getScreenName());

			// Send an event.
			t.send(new HitBuilders.EventBuilder()
					.setCategory(track.getCategoryName())
					.setAction(track.getActionName()).setLabel(track.getLabel())
					.build());
			
			// Events whose type is "App Launched", compared ignoring case, go to Google Analytics
			// only. A null event type throws here after the hit is already sent, and the catch
			// hides it.
			if(!track.getEventType().equalsIgnoreCase("App Launched")){
			trackEventInWizRocket(context, track);
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Pushes a WizRocket event named by the track's event type, with seven keys copied from the
	 * TrackDetails; null getters are stored as null values. Library exceptions are printed, not
	 * rethrown.
	 */
	private static void trackEventInWizRocket(Activity mActivity,
			TrackDetails track) {
		try {
			WizRocketAPI wr = WizRocketAPI.getInstance(mActivity);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("categoryName", track.getCategoryName());
			map.put("actionName", track.getActionName());
			map.put("screenName", track.getScreenName());
			map.put("label", track.getLabel());
			map.put("productCategoryName", track.getProductCategoryName());
			map.put("productSubCategoryName", track.getProductSubCategoryName());
			map.put("productName", track.getProductName());
			wr.event.push(track.getEventType(), map);

		} catch (WizRocketMetaDataNotFoundException e) {
			e.printStackTrace();
		} catch (WizRocketPermissionsNotSatisfied e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void trackEcommerceEventInWizRocket(Activity mActivity,
			TrackDetails track, ProductsAnalytics product, String productAct) {
		try {
			WizRocketAPI wr = WizRocketAPI.getInstance(mActivity);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("categoryName", track.getCategoryName());
			map.put("actionName", track.getActionName());
			map.put("screenName", track.getScreenName());
			map.put("label", track.getLabel());
			map.put("productCategoryName", track.getProductCategoryName());
			map.put("productSubCategoryName", track.getProductSubCategoryName());
			map.put("productName", track.getProductName());

			// Product fields are added after the track fields, so the product's name overwrites
			// the productName taken from the track. With a null product the map is the same as in
			// trackEventInWizRocket.
			if (product != null) {
				map.put("skuId", product.getId());
				map.put("brand", product.getBrand());
				map.put("productName", product.getName());
				map.put("price", product.getPrice());
				map.put("quantity", product.getQuantity());
				map.put("variant", product.getVariant());
			}
			wr.event.push(track.getEventType(), map);

		} catch (WizRocketMetaDataNotFoundException e) {
			e.printStackTrace();
		} catch (WizRocketPermissionsNotSatisfied e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one Google Analytics event that may carry a product and a product action, each left
	 * out when null, sends it, then pushes the product-enriched WizRocket event.
	 */
	public static void TrackEcommerceEvent(Activity context,
			TrackDetails track, ProductsAnalytics product, String productAct) {
		try {

			HitBuilders.EventBuilder eBuilder = new HitBuilders.EventBuilder()
					.setCategory(track.getCategoryName())
					.setAction(track.getActionName()).setLabel(track.getLabel());

			if (product != null) {
				Product p = new Product();
				// The Google Analytics product id is text, so the id is converted with
				// String.valueOf; an id of 42 is sent as "42".
				p.setId(String.valueOf(product.getId()));
				p.setBrand(product.getBrand());
				p.setName(product.getName());
				p.setPrice(product.getPrice());
				p.setQuantity(product.getQuantity());
				p.setVariant(product.getVariant());
				p.setCategory(product.getCategory());
				eBuilder.addProduct(p);
			}

			if (productAct != null) {
				ProductAction pAction = new ProductAction(productAct);
				eBuilder.setProductAction(pAction);
			}

			// Get tracker.
			Tracker t = ((ApplicationUtil) context.getApplication())
					.getTracker(ApplicationUtil.TrackerName.APP_TRACKER);

			// Set screen name.
			t.setScreenName(track.getScreenName());

			// Send an event.
			t.send(eBuilder.build());
			
			trackEcommerceEventInWizRocket(context, track, product, productAct);

		} catch (Exception ex) {
		}
	}

	/**
	 * @param productAct
	 * ProductAction action name, e.g. "add", "remove", "detail", "checkout", "purchase", "click"
	 */
	public static void TrackEcommerceActionOnlyEvent(Activity context,
			TrackDetails track, String productAct) {
		try {

			HitBuilders.EventBuilder eBuilder = new HitBuilders.EventBuilder()
					.setCategory(track.getCategoryName())
					.setAction(track.getActionName()).setLabel(track.getLabel());

			if (productAct != null) {
				ProductAction pAction = new ProductAction(productAct);
				eBuilder.setProductAction(pAction);
			}

			// Get tracker.
			Tracker t = ((ApplicationUtil) context.getApplication())
					.getTracker(ApplicationUtil.TrackerName.APP_TRACKER);

			// Set screen name.
			t.setScreenName(track.getScreenName());

			// Send an event.
			t.send(eBuilder.build());
			// Unlike TrackEvent, this pushes to WizRocket for every event type, "App Launched"
			// included.
			trackEventInWizRocket(context, track);

		} catch (Exception ex) {
		}
	}

	/**
	 * Attaches a checkout product action with its step and options to a screen view, not an event,
	 * and sends nothing to WizRocket.
	 */
	public static void TrackCheckoutEvent(Activity context, String screenName,
			String productActionCheckOut, String checkoutOptions,
			Integer checkoutStep) {
		try {

			HitBuilders.ScreenViewBuilder vBuilder = new HitBuilders.ScreenViewBuilder();

			ProductAction pAction = new ProductAction(productActionCheckOut);
			pAction.setCheckoutOptions(checkoutOptions);
			// checkoutStep is unboxed here, so a null Integer throws NullPointerException and the
			// hit is silently dropped.
			pAction.setCheckoutStep(checkoutStep);

			vBuilder.setProductAction(pAction);
			// Get tracker.
			Tracker t = ((ApplicationUtil) context.getApplication())
					.getTracker(ApplicationUtil.TrackerName.APP_TRACKER);

			// Set screen name.
			t.setScreenName(screenName);

			// Send a screen view.
			t.send(vBuilder.build());

		} catch (Exception ex) {
		}
	}

	public static void TrackPurchaseEvent(Activity context, String screenName,
			TrackDetails track, String transactionId, Double revenue) {
		try {
			HitBuilders.EventBuilder eBuilder = new HitBuilders.EventBuilder()
					.setCategory(track.getCategoryName())
					.setAction(track.getActionName()).setLabel(track.getLabel());

			ProductAction pAction = new ProductAction(ProductAction.ACTION_PURCHASE);
			pAction.setTransactionId(transactionId);
			// revenue is unboxed the same way, so a null Double stops the method before either
			// backend is reached.
			pAction.setTransactionRevenue(revenue);
			eBuilder.setProductAction(pAction);

			// Get tracker.
			Tracker t = ((ApplicationUtil) context.getApplication())
					.getTracker(ApplicationUtil.TrackerName.APP_TRACKER);

			// Set screen name.
			t.setScreenName(screenName);

			// Send an event.
			t.send(eBuilder.build());
			
			trackPurchaseEventInWizrocket(context, screenName, track,transactionId, revenue);

		} catch (Exception ex) {
		}
	}
	
	private static void trackPurchaseEventInWizrocket(Activity context, String screenName,
			TrackDetails track, String transactionId, Double revenue) {
		
		// WizRocket gets a "Charged" event with the amount and transaction id and an empty item
		// list; no per-product items are added.
		HashMap<String, Object> chargeDetails = new HashMap<String, Object>();
		chargeDetails.put("Amount", revenue);
		chargeDetails.put("Charged ID", transactionId );

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		try {

			final WizRocketAPI wr = WizRocketAPI.getInstance(context);
			wr.event.push("Charged",chargeDetails,items);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void addPeopleToWizRocket(Activity context,
			PeopleData peopleData) {

		try {
			final WizRocketAPI wr = WizRocketAPI.getInstance(context);
			HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
			
			// The user's id goes under "Identity", alongside email and gender from PeopleData.
			profileUpdate.put("Identity", peopleData.getUserId());
			profileUpdate.put("Email", peopleData.getEmail());
			profileUpdate.put("Gender", peopleData.getGender());
			wr.profile.push(profileUpdate);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Calls getInstance only for its side effect and discards the result. The two WizRocket
	 * exceptions are ignored, but any other runtime exception reaches the caller.
	 */
	public static void startWizRocket(Activity context){
		try {
			WizRocketAPI.getInstance(context);
		} catch (WizRocketMetaDataNotFoundException e) {
		} catch (WizRocketPermissionsNotSatisfied e) {
		}
		
	}
	
	public static void TrackPeople( Activity context,int type, Object data) {
		try {
			final WizRocketAPI wr = WizRocketAPI.getInstance(context);
			// An unknown type pushes nothing, though the WizRocket instance is still fetched. Data
			// of the wrong class throws ClassCastException, which is printed.
			switch (type) {
			case TYPE_NORMAL:
				TrackUserDetails userDetails = (TrackUserDetails) data;
				HashMap<String, Object> profileUpdate = new HashMap<String, Object>();
				profileUpdate.put("Email", userDetails.getEmail());
				profileUpdate.put("Identity", userDetails.getIdentity());
				// Plain sign-ins set messaging preferences: email and SMS off, push on.
				profileUpdate.put("MSG-email", false);
				profileUpdate.put("MSG-push", true);
				profileUpdate.put("MSG-sms", false);
				wr.profile.push(profileUpdate);
				break;
			case TYPE_FACEBOOK:
				GraphUser user = (GraphUser) data;
				wr.profile.pushGraphUser(user);
				break;
			case TYPE_GPLUS:
				Person person = (Person) data;
				wr.profile.pushGooglePlusPerson(person);
				break;
			default:
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
