package com.torsatix.lbapp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

/**
 * Google+ sign-in, started by SocialLogin.googlePlusLogin for request code 11. Once connected it
 * returns the person's FirstName, LastName, AccessId, BirthDay and Email as String extras, which
 * the callers' onActivityResult hand to LoginFragment.socialId. When the connection fails it first
 * starts any available resolution; otherwise, or if that is declined, it returns RESULT_CANCELED
 * with no data, which the callers ignore.
 */
public class GooglePlusLogin extends Activity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final int RC_RESOLVE = 1;

	private GoogleApiClient mGoogleApiClient;

	private boolean mResolving;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	@Override
	protected void onStart() {
		super.onStart();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onConnected(Bundle bundle) {
		Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
		if (person == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		Intent data = new Intent();
		data.putExtra("FirstName", person.getName().getGivenName());
		data.putExtra("LastName", person.getName().getFamilyName());
		data.putExtra("AccessId", person.getId());
		data.putExtra("BirthDay", person.getBirthday());
		data.putExtra("Email", Plus.AccountApi.getAccountName(mGoogleApiClient));
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (mResolving) {
			return;
		}
		if (result.hasResolution()) {
			try {
				mResolving = true;
				result.startResolutionForResult(this, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				mResolving = false;
			}
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != RC_RESOLVE) {
			return;
		}
		mResolving = false;
		if (resultCode == RESULT_OK) {
			if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			}
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
