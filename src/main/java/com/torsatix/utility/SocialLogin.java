/*
 * Starts and ends social sign-ins for an activity through the Facebook SDK and Google Play
 * services. A Facebook login clears any existing session, opens a new one asking for email,
 * fetches the signed-in user asynchronously, flattens the profile into a Bundle for the added
 * LoginFragment and then records the login on the BaseActivity. Google+ login is handed to the
 * GooglePlusLogin activity, and getGPlusClient builds clients that report back to this object's
 * connection callbacks. getInstance hands out one shared object, so its permissions field is
 * shared by every caller.
 */
package com.torsatix.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.torsatix.lbapp.BaseActivity;
import com.torsatix.lbapp.EventTracker;
import com.torsatix.lbapp.GooglePlusLogin;
import com.torsatix.lbapp.LoginFragment;

import java.util.ArrayList;
import java.util.List;

public class SocialLogin implements GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {
	
	private static SocialLogin mSocialLogin;

	List<String> permissions;
	private static final String[] permission_Array = new String[] {
			"read_stream" , "email"};	
	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static SocialLogin getInstance(){
		if(mSocialLogin == null)
			mSocialLogin = new SocialLogin();

		return mSocialLogin;
	}

	/**
	 * Each call builds a new, unconnected client, so two calls never return the same client
	 * object.
	 */
	public GoogleApiClient getGPlusClient(Context context){
		return new GoogleApiClient.Builder(context).
				addConnectionCallbacks(this).
				addOnConnectionFailedListener(this).
				addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	public void googlePlusLogin(Context context){
		// The context must be an Activity; the result comes back to its onActivityResult with
		// request code 11.
		Intent i = new Intent(context, GooglePlusLogin.class);
		((Activity) context).startActivityForResult(i, 11);
	}

	public void facebookLogin(final Context context){
		permissions = new ArrayList<String>();
		permissions.add("email");
		// Closing the previous session and clearing its token first makes openActiveSession start
		// from a logged-out state instead of reusing the earlier login.
		callFacebookLogout(context); 
		// Passing true lets the SDK show its login UI; the callback can run for several state
		// changes, and only an opened session starts the profile request.
		Session.openActiveSession((Activity)context, true, permissions,
				new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (session.isOpened()) {
					Request request = Request.newMeRequest(session,
							new Request.GraphUserCallback() {
						@Override
						public void onCompleted(
								GraphUser user,
								Response response) {
							// A null user means the request returned no profile, and then nothing
							// is delivered or tracked.
							if (user != null) {
								EventTracker.TrackPeople((Activity)context, 2, user);
								Bundle data = new Bundle();
								String firstName = user.getFirstName();
								String lastName  = user.getLastName();
								String accessId  = user.getId();
								String birthdate = user.getBirthday();
								String gender = null;
								// A missing gender property defaults to "Male"; a missing email
								// becomes an empty string.
								if(user.getProperty("gender") == null)
									gender = "Male";
								else
									gender = user.getProperty("gender").toString();

								String email = null;
								if(user.getProperty("email") == null){
									email   = "";
								}else
									email   = user.getProperty("email").toString();


								// Null name, id and birthday values become empty strings, so every
								// key put into the bundle holds a non-null string.
								firstName = (firstName == null ? "": firstName );
								lastName  = (lastName == null ? "" : lastName);
								accessId  = (accessId == null ? "" : accessId);
								birthdate = (birthdate == null ? "" : birthdate);

								data.putString("FirstName", firstName);
								data.putString("LastName", lastName);
								data.putString("AccessId", accessId);
								data.putString("BirthDay", birthdate);
								data.putString("Email", email);
								data.putString("Gender", gender);

								Config.debug(" data "+firstName+" , "+lastName+" , "+accessId+" , "+birthdate+" , "+email);

								// The profile reaches LoginFragment only when a fragment tagged
								// with its simple class name is added; otherwise the bundle is
								// dropped but the login is still tracked, which also needs the
								// context to be a BaseActivity.
								if(Config.checkIfFragmentAdded(((Activity) context).getFragmentManager(), LoginFragment.class.getSimpleName())){
									final LoginFragment fragment = (LoginFragment) ((Activity) context).getFragmentManager().findFragmentByTag(LoginFragment.class.getSimpleName());
									fragment.socialId(data);
								}

								((BaseActivity) context).trackLoginEvents(email);
							}
						}
					});
					request.executeAsync();
				} else if (!session.isOpened()) {
					Log.e("FACEBOOK", "session is not Open");
				} else {
					Log.e("FACEBOOK", "is Fetching");
				}
			}
		});  
	}

	public boolean checkPermissions() {
		Session s = Session.getActiveSession();
		if (s != null) {
			// Returns true only when an active session exists and its granted permissions include
			// publish_actions; with no active session it returns false.
			return s.getPermissions().contains("publish_actions");
		} else
			return false;
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {			
			if (state.isOpened()) {
				Log.e("FACEBOOK", "Facebook session opened");
			} else if (state.isClosed()) {
				Log.e("FACEBOOK", "Facebook session closed");
			}
		}
	}

	/**
	 * An open active session is closed with its token cleared; with no active session, a new one
	 * is created, made active and cleared, so the SDK is left with a closed active session.
	 */
	public void callFacebookLogout(Context context) { 
		Session session = Session.getActiveSession(); 
		if (session != null) { 
			if (!session.isClosed()) { 
				session.closeAndClearTokenInformation(); 
			} 
		} 
		else { 
			session = new Session(context); 
			Session.setActiveSession(session); 
			session.closeAndClearTokenInformation(); 
		} 
	}


	@Override
	public void onConnected(Bundle arg0) {
		
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		
	}

	@Override
	public void onConnectionFailed(ConnectionResult arg0) {
		
	}	

	public void logoutFromGooglePlus(Context context) {
		// Exceptions from clearing the account or disconnecting are caught and printed, so this
		// method does not throw to its caller.
		try {
			Plus.AccountApi.clearDefaultAccount(getGPlusClient(context));
			getGPlusClient(context).disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
