/*
 * Lets the user view up to three saved delivery addresses and choose one to edit or a free slot to
 * fill. onCreate wires the views, reads the chosen city code and asks the database layer for
 * profile table 8. onCompleteRetrieval then fills the rows and works out which slot the add button
 * should open. The edit icons and the add button all launch EditUserPrimaryAddress with an
 * addressId slot index and an isEdit flag, and an address can be edited only if it is in the
 * chosen city. When that screen returns, this activity reports RESULT_OK to its own caller and
 * reloads the list.
 */
package com.torsatix.lbapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatix.model.Address;
import com.torsatix.model.ProfileDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;

import java.util.ArrayList;

public class ChooseAddressToEdit extends BaseActivity implements DatabaseCallBack{

	private TextView address1View, address2View, address3View;
	private ImageView editAddress1, editAddress2, editAddress3;
	private TableRow rowId1, rowId2, rowId3, rowId4, rowId5;
	private TableLayout address1Layout;
	private Button addAddress;
	private ArrayList<ProfileDetails> mArr;
	private Intent intent;
	/**
	 * Holds the next free slot plus one: 1 opens slot 0, 2 opens slot 1 and 3 opens slot 2, while
	 * 0 means all three are filled and the add button is hidden.
	 */
	private  int addressCanBeAdded = 0;
	private Toast mToast;
	private ProgressBar progressBar;
	/**
	 * City chosen elsewhere in the app, read from CityPref; it defaults to "1" when none is saved.
	 */
	private String cityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_address_to_edit);

		address1View = (TextView) findViewById(R.id.textView1);
		address2View = (TextView) findViewById(R.id.textView2);
		address3View = (TextView) findViewById(R.id.textView3);
		address1View.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
		address2View.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
		address3View.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));

		editAddress1 = (ImageView) findViewById(R.id.imageView1);
		editAddress2 = (ImageView) findViewById(R.id.imageView2);
		editAddress3 = (ImageView) findViewById(R.id.imageView3);

		addAddress = (Button) findViewById(R.id.addAddress);

		rowId1 = (TableRow) findViewById(R.id.tableRow1Address);
		rowId2 = (TableRow) findViewById(R.id.tableRow2Address);
		rowId3 = (TableRow) findViewById(R.id.tableRow3Address);
		rowId4 = (TableRow) findViewById(R.id.tableRow4Address);
		rowId5 = (TableRow) findViewById(R.id.tableRow5Address);

		addAddress.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));

		SharedPreferences sharedPref = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
		cityCode = sharedPref.getString("city_code", "1");

		// One Intent is reused by every button, and each path sets both addressId and isEdit, so
		// no extra from an earlier click survives.
		intent = new Intent(this, EditUserPrimaryAddress.class);

		getUserDetails();

		editAddress1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Reads mArr, which is filled only in onCompleteRetrieval, so the address list
				// must have loaded before an edit icon is tapped.
				if (!isInChosenCity(0)) {
					showUneditableCityMsg();
					return;
				}
				intent.putExtra("addressId", 0);
				intent.putExtra("isEdit", true);
				startActivityForResult(intent, 1);

			}
		});

		editAddress2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isInChosenCity(1)) {
					showUneditableCityMsg();
					return;
				}
				intent.putExtra("addressId", 1);
				intent.putExtra("isEdit", true);
				startActivityForResult(intent, 1);

			}
		});

		editAddress3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!isInChosenCity(2)) {
					showUneditableCityMsg();
					return;
				}
				intent.putExtra("addressId", 2);
				intent.putExtra("isEdit", true);
				rowId4.setVisibility(View.GONE);
				startActivityForResult(intent, 1);

			}
		});

		addAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Config.error("Choose Add "+addressCanBeAdded);
				// The slot index passed is addressCanBeAdded minus one; a value of 0 matches no
				// branch, so the tap does nothing.
				if (addressCanBeAdded == 2) {// Add Secondary Address
					intent.putExtra("addressId", 1);
					intent.putExtra("isEdit", false);
					rowId4.setVisibility(View.GONE);
					rowId1.setVisibility(View.VISIBLE);
					startActivityForResult(intent, 1);
				} else if (addressCanBeAdded == 1) {// Add Primary Address
					intent.putExtra("addressId", 0);
					intent.putExtra("isEdit", false);
					rowId4.setVisibility(View.GONE);
					startActivityForResult(intent, 1);
				} else if (addressCanBeAdded == 3) {// Add Third Address
					intent.putExtra("addressId", 2);
					intent.putExtra("isEdit", false);
					rowId4.setVisibility(View.GONE);
					startActivityForResult(intent, 1);
				}

			}
		});

	}

	/**
	 * Results come back through this activity's DatabaseCallBack methods, mainly
	 * onCompleteRetrieval. This is called again after every return from the edit screen, so the
	 * rows show saved changes.
	 */
	private void getUserDetails() {
		// 8 is the profile details table
		DatabaseOperation<ChooseAddressToEdit> dbOpr = new DatabaseOperation<ChooseAddressToEdit>(
				this, mContext, null,
				8, Config.Records.SELECT);
		dbOpr.execute();
	}

	/**
	 * Compares, as strings, the saved city code with the city code of the address at slot index in
	 * the first profile; an address in any other city fails the check.
	 */
	private boolean isInChosenCity(int index) {
		return cityCode.equals(String.valueOf(mArr.get(0).getAddressList().get(index).getCityCode()));
	}

	/**
	 * Cancelling the previous toast keeps repeated taps from stacking messages; the city name
	 * falls back to Mumbai when none is saved.
	 */
	private void showUneditableCityMsg() {

		if (mToast != null) {
			mToast.cancel();
		}

		SharedPreferences sharedPref = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
		String cityName = sharedPref.getString("city_name", "Mumbai");
		mToast = Toast.makeText(
				mContext,
				String.format(getString(R.string.addrErrMsg), cityName, "editable"),
				Toast.LENGTH_LONG);

		mToast.show();
	}

	/**
	 * This screen only issues a SELECT, so insert, delete and update completions need no handling.
	 */
	@Override
	public void onCompleteInsertion(int tableId, String message) {
		
	}

	@Override
	public <T> void onCompleteRetrieval(int tableId, ArrayList<T> obj,
			String message) {
		// Unchecked cast, since the SELECT on table 8 yields ProfileDetails. With several profiles
		// the loop runs once for each, and the last one decides the final rows and counter.
		mArr = (ArrayList<ProfileDetails>) obj;

		for (ProfileDetails pDetails : mArr) {
			Config.debug(" Cart Data Cart Id" + pDetails.getCartId() + " First Name "
					+ pDetails.getFirstname());

			ArrayList<Address> mAddArr = pDetails.getAddressList();
			if(mAddArr != null){

				// addressCanBeAdded ends at the first empty slot, or at the slot after the filled ones.
				// For example, two filled entries give 3, and a filled first entry with an empty
				// second gives 2.
				for(int i = 0; i < mAddArr.size(); i++ ) {
					Address info = mAddArr.get(i);
					switch(i) {

						case 0:
							// A slot counts as filled when it is non-null and its toString is
							// non-empty; the shown text joins address, area, landmark and pincode
							// with spaces.
							if(info != null && !TextUtils.isEmpty(info.toString())) {
								rowId1.setVisibility(View.VISIBLE);
								address1View.setText(info.getAddress() + " " + info.getAreaName() + " "
										+ info.getLandmark() + " " + info.getPincode());
								editAddress1.setVisibility(View.VISIBLE);
								addressCanBeAdded = 2;
							} else {
								rowId1.setVisibility(View.GONE);
								addressCanBeAdded = 1;
							}

							break;
						case 1:
							if(info != null && !TextUtils.isEmpty(info.toString())) {
								rowId2.setVisibility(View.VISIBLE);
								address2View.setText(info.getAddress() + " " + info.getAreaName() + " "
										+ info.getLandmark() + " " + info.getPincode());
								editAddress2.setVisibility(View.VISIBLE);
								// Moves on to slot 2 only when slot 0 was filled; if slot 0 is
								// empty the counter stays 1. For example, entries empty, filled,
								// filled keep it at 1, so the add button stays visible and opens
								// slot 0.
								if (addressCanBeAdded == 2) addressCanBeAdded = 3;
							} else {
								rowId2.setVisibility(View.GONE);
								if (addressCanBeAdded != 1) addressCanBeAdded = 2; //Add Secondary Address
							}

							break;

						case 2:
							if(info != null && !TextUtils.isEmpty(info.toString())) {
								// Hidden here, but shown again after the loop unless the counter
								// has reached 0.
								addAddress.setVisibility(View.GONE);
								rowId3.setVisibility(View.VISIBLE);
								address3View.setText(info.getAddress() + " " + info.getAreaName() + " "
										+ info.getLandmark() + " " + info.getPincode());
								editAddress3.setVisibility(View.VISIBLE);
								if (addressCanBeAdded == 3) addressCanBeAdded = 0;
							} else {
								rowId3.setVisibility(View.GONE);
							}

							break;
					}
				}

				// An empty list skips the switch entirely, so the counter is set here to offer the
				// primary slot.
				if(mAddArr.size() == 0) {
					rowId1.setVisibility(View.GONE);
					addressCanBeAdded = 1;
				}

				// The row is hidden only when no slot is left.
				rowId4.setVisibility((0 == addressCanBeAdded) ? View.GONE : View.VISIBLE);
				addAddress.setVisibility((0 == addressCanBeAdded) ? View.GONE : View.VISIBLE);
			} else {
				addressCanBeAdded = 1; // Setting to 1 as user might have no address present.
				rowId4.setVisibility(View.VISIBLE);
				addAddress.setVisibility(View.VISIBLE);
			}

			if(1 == addressCanBeAdded) {
				addAddress.setText("Add new Address");
			} else {
				addAddress.setText("Add another Address");
			}

			Config.error("Address Id "+addressCanBeAdded);
		}

	}

	@Override
	public void onCompleteDeletion(int tableId, String message) {
		
	}

	@Override
	public void onCompleteUpdation(int tableId, String message) {
		
	}

	/**
	 * A failed load is not shown to the user; mArr and the rows keep what they held before.
	 */
	@Override
	public void onDatabaseError(int tableId, String message) {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request and result codes are ignored. This screen always reports RESULT_OK with an
		// empty Intent to its caller, then reloads from the database.
		Intent returnIntent = new Intent();
		setResult(RESULT_OK, returnIntent);
		getUserDetails();

	}
}
