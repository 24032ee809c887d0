/*
 * Lets the user add a new delivery address or edit an existing one inside a profile passed in
 * through the intent, then posts the whole profile back to the server. onCreate reads the extras
 * and prefills the fields, either from the chosen address or from the city stored in shared
 * preferences. It then starts two async requests whose replies come back through onResponse, keyed
 * by an integer tag: 11 fills the area list, 49 the city list and 36 reports the save. Full-screen
 * city and area dialogs set the ids and names that actionOnSubmit later copies into an Address.
 * Submission disables the submit image until the request ends or fails.
 */
package com.torsatix.lbapp;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsatix.adapters.AreasAdapter;
import com.torsatix.adapters.CityAdapter;
import com.torsatix.model.Address;
import com.torsatix.model.AreaData;
import com.torsatix.model.Cities;
import com.torsatix.model.DeliveryArea;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.Config;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own NetworkReceiver: the NetworkCall built in onCreate is given this activity, so
 * onResponse and onError below receive every reply.
 */
public class EditAddress extends BaseActivity implements NetworkReceiver {

    TextView txtCity, txtArea, txtPincode;
    EditText editStreetName, editBuildingName, editFlatNo, editLandmark;
    ImageView mImgAddressHeader, mImgSubmitAddress;
    ProgressBar mProgEditAddress;
    ArrayAdapter<String> dataAdapter;
    /**
     * Index into the profile's address list of the address being edited. It is also stored on the
     * saved Address as position + 1, so index 0 is sent as 1.
     */
    private int position;
    private ProfileDetails userProfile;
    /**
     * True only when the intent extra says so; it decides between replacing the entry at position
     * and appending a new one.
     */
    private boolean isEdit = false;
    private NetworkCall mInstance;
    private Dialog mAreaDialog, mCityDialog;
    private ListView mListAreas, mListCities;
    private EditText mEdtAreaSearch;
    /**
     * Kept so the previous watcher can be removed each time the area dialog opens; otherwise each
     * opening would stack another watcher on the search field.
     */
    private TextWatcher mAreaSearchWatcher;
    private AreasAdapter mAreaAdapter;
    private CityAdapter mCityAdapter;
    /**
     * Full area list for the current city, backed by mAreaAdapter and refilled in place by
     * onResponse.
     */
    private ArrayList<AreaData> mArrArea = new ArrayList<>();
    /**
     * Filtered subset shown while a search is typed; click positions refer to this list while its
     * adapter is set.
     */
    ArrayList<AreaData> tempArr = new ArrayList<>();
    private SharedPreferences mCityPrefs;
    private ArrayList<Cities.City> mArrCity = new ArrayList<>();
    /**
     * 0 for mAreaId means no area chosen yet; picking a different city resets it to 0.
     */
    private int mCityId = 0, mAreaId = 0;
    private String mCityName = "", mAreaName = "", mStateName = "", mCountryName = "";
    private ProgressBar mProgArea, mProgCity;
    /**
     * Size of the address list when the screen opens in add mode, or 0 when the list is null.
     */
    private int mAddressCounter = 0;
    /**
     * Index of the address this screen appended on an earlier submit, or -1 before the first one.
     * A retry after a failed save overwrites that slot instead of appending a second copy.
     */
    private int mAppendedIndex = -1;

    /**
     * Builds both picker dialogs and their adapters before reading the extras, because the prefill
     * and the requests started below write into views and lists those dialogs own.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);
        // Private preferences file, read only in add mode for the starting city's code, city,
        // state and country names.
        mCityPrefs = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        // The activity is passed both as context and as the receiver of the replies handled in
        // onResponse and onError.
        mInstance = new NetworkCall(this, this);

        // Area picker: full screen and untitled, holding a search field, the list and a spinner
        // shown while the area request is in flight.
        mAreaDialog = new Dialog(this);
        mAreaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAreaDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAreaDialog.setContentView(R.layout.layout_areas_dialog);

        mEdtAreaSearch = (EditText) mAreaDialog.findViewById(R.id.edtSearchArea);
        mListAreas = (ListView) mAreaDialog.findViewById(R.id.lstArea);
        mProgArea = (ProgressBar) mAreaDialog.findViewById(R.id.progArea);

        mCityDialog = new Dialog(this);
        mCityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCityDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCityDialog.setContentView(R.layout.layout_cities_dialog);

        mListCities = (ListView) mCityDialog.findViewById(R.id.lstCity);
        mProgCity = (ProgressBar) mCityDialog.findViewById(R.id.progCity);

        // The adapters wrap the same list objects that onResponse clears and refills, so
        // notifyDataSetChanged is enough to show new data; assigning new lists would leave the
        // adapters on the old ones.
        mAreaAdapter = new AreasAdapter(this, 0, 0, mArrArea);
        mCityAdapter = new CityAdapter(this, mArrCity);
        mProgEditAddress = (ProgressBar) findViewById(R.id.progEditAddress);
        mListAreas.setAdapter(mAreaAdapter);
        mListCities.setAdapter(mCityAdapter);

        txtCity = (TextView) findViewById(R.id.editCity);
        txtArea = (TextView) findViewById(R.id.editArea);
        txtPincode = (TextView) findViewById(R.id.pincode);
        editStreetName = (EditText) findViewById(R.id.editStreetName);
        editBuildingName = (EditText) findViewById(R.id.editBuilding);
        editFlatNo = (EditText) findViewById(R.id.editFlat);
        editLandmark = (EditText) findViewById(R.id.land_mark);
        mImgAddressHeader = (ImageView) findViewById(R.id.address);

        // Each free-text field gets a filter built from its own maximum-length resource; validate
        // checks the same limits again before submit.
        editStreetName.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_street_name)));
        editBuildingName.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_building_name)));
        editFlatNo.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_flat_name)));
        editLandmark.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_landmark)));
        editStreetName.requestFocus();
        mImgSubmitAddress = (ImageView) findViewById(R.id.imgSubmitAddress);
        txtCity.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        txtArea.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        txtPincode.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editStreetName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editBuildingName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editFlatNo.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editLandmark.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mEdtAreaSearch.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            position = extras.getInt("position");
            isEdit = extras.getBoolean("isEdit", false);
            userProfile = (ProfileDetails) extras.getSerializable("userProfile");
            // Reads the same extra as isEdit with the same false default, so the header matches
            // the mode.
            if (extras.getBoolean("isEdit"))
                mImgAddressHeader.setImageResource(R.drawable.ic_edit_address_header);
            else
                mImgAddressHeader.setImageResource(R.drawable.ic_add_addr);

        }
        Config.debug("EditAddress onCreate position= " + position + " is Edit " +
                isEdit + " userProfile = " + userProfile);
        // In edit mode the address at position fills every field as well as the stored ids and
        // names, so submitting without changes resends the same city and area.
        if (isEdit) {
            ArrayList<Address> addresses = userProfile.getAddressList();
            // A null list or a position past the end leaves the form empty instead of throwing.
            if (addresses != null && position < addresses.size()) {
                Address address = addresses.get(position);
                if (address != null && !TextUtils.isEmpty(address.toString())) {
                    txtCity.setText(address.getCityName());
                    txtArea.setText(address.getAreaName());
                    txtPincode.setText(address.getPincode());
                    // When the street name is empty, the address's combined address text is shown
                    // in the street field instead.
                    editStreetName.setText(TextUtils.isEmpty(address.getStreetName()) ?
                            address.getAddress() : address.getStreetName());
                    editBuildingName.setText(address.getBuildingName());
                    editFlatNo.setText(address.getFlatNo());
                    editLandmark.setText(address.getLandmark());
                    mCityId = address.getCityCode();
                    mCityName = address.getCityName();
                    mAreaId = address.getAreaId();
                    mAreaName = address.getAreaName();
                    mStateName = address.getStateName();
                    mCountryName = address.getCountryName();
                }
            }
        } else {
            ArrayList<Address> addresses = userProfile.getAddressList();
            mAddressCounter = (addresses == null) ? 0 : addresses.size();
            // The city code is stored as a string and parsed to int here; with nothing stored, the
            // string defaults in these calls are used.
            mCityId = Integer.parseInt(mCityPrefs.getString("city_code", "1"));
            mCityName = mCityPrefs.getString("city_name", "Mumbai");
            mStateName = mCityPrefs.getString("state_name", "Maharashtra");
            mCountryName = mCityPrefs.getString("country_name", "India");
            txtCity.setText(mCityName);
        }
        // Both lists load right away so the dialogs are filled by the time they open; the area
        // request uses mCityId as set just above.
        getAreaName();
        getCities();
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityDialog.show();
            }
        });

        // Held in a variable so the search watcher can put it back when the search text is cleared
        // and the list returns to the full adapter.
        AdapterView.OnItemClickListener areaItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mArrArea, because this listener is attached only while
                // mAreaAdapter is on the list.
                AreaData area = mArrArea.get(position);
                mAreaName = area.getAreaName();
                mAreaId = area.getAreaId();
                txtArea.setText(mAreaName);
                // The pincode arrives as an int and is shown as text; validate later requires at
                // least 6 characters.
                txtPincode.setText(Integer.toString(area.getPincode()));
                mAreaDialog.dismiss();
            }
        };
        mListAreas.setOnItemClickListener(areaItemClickListener);

        mListCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cities.City city = mArrCity.get(position);
                // Picking the city already selected only closes the dialog. A different city
                // clears the chosen area, pincode, search text and area list, then requests that
                // city's areas, so an area from the old city is not kept with the new city id.
                if (mCityId != city.getCityCode()) {
                    mCityId = city.getCityCode();
                    mCityName = city.getCityName();
                    mStateName = city.getStateName();
                    mCountryName = city.getCountryName();
                    txtCity.setText(mCityName);
                    mAreaId = 0;
                    mAreaName = "";
                    txtArea.setText(mAreaName);
                    txtPincode.setText("");
                    mEdtAreaSearch.setText("");
                    mArrArea.clear();
                    mAreaAdapter.notifyDataSetChanged();
                    getAreaName();
                }
                mCityDialog.dismiss();
            }
        });

        txtArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAreaDialog.show();
                // The keyboard is requested 100 ms later, giving the dialog time to appear and
                // take focus first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyBoard();
                    }
                }, 100);

                // Removes the watcher added on the previous opening before a new one is built;
                // removing null on the first opening does nothing.
                mEdtAreaSearch.removeTextChangedListener(mAreaSearchWatcher);
                mAreaSearchWatcher = new TextWatcher() {
                    public void afterTextChanged(Editable s) {
                    }

                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {
                        // Matching is case-insensitive because both sides are upper-cased, and it
                        // is a substring test: typing "ar" becomes "AR" and matches "MARKET ROAD"
                        // in the middle of the name.
                        String search = mEdtAreaSearch.getText().toString().toUpperCase();
                        Config.debug("Search Area Text " + search);
                        int textlength = search.length();
                        tempArr.clear();
                        // With no areas loaded yet, typing changes nothing and the current list
                        // stays as it is.
                        if (mArrArea.size() != 0) {
                            // Empty text restores the full adapter together with its own click
                            // listener, so click positions again index mArrArea.
                            if (TextUtils.isEmpty(search)) {
                                tempArr.clear();
                                mListAreas.setAdapter(mAreaAdapter);
                                mListAreas.setOnItemClickListener(areaItemClickListener);
                            } else {
                                for (int i = 0; i < mArrArea.size(); i++) {
                                    String areaName = mArrArea.get(i).getAreaName().toUpperCase();
                                    // Names shorter than the query are skipped before the contains
                                    // test, which could not match them anyway.
                                    if (textlength <= areaName.length()) {
                                        if (areaName.contains(search)) {
                                            tempArr.add(mArrArea.get(i));
                                        }
                                    }
                                }
                                // A new adapter over tempArr is set on each keystroke, with a
                                // listener that reads from tempArr, because click positions now
                                // refer to the filtered list rather than mArrArea.
                                AreasAdapter adapter = new AreasAdapter(mContext, 0, 0, tempArr);
                                mListAreas.setAdapter(adapter);
                                mListAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        mAreaName = tempArr.get(position).getAreaName();
                                        mAreaId = tempArr.get(position).getAreaId();
                                        txtArea.setText(mAreaName);
                                        txtPincode.setText(Integer.toString(tempArr.get(position).getPincode()));
                                        mAreaDialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                };
                mEdtAreaSearch.addTextChangedListener(mAreaSearchWatcher);
                // If an area is already chosen, its name is put in the search field. That fires
                // the watcher just added, so the list opens filtered to that name, and the cursor
                // moves to the end.
                String areaSearchText = txtArea.getText().toString();
                if (areaSearchText != null && !areaSearchText.isEmpty()) {
                    mEdtAreaSearch.setText(areaSearchText);
                    mEdtAreaSearch.setSelection(mEdtAreaSearch.getText().length());
                }
            }
        });

        mImgSubmitAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionOnSubmit();
            }
        });
        // Wires the keyboard's Done action on the last field to the same submit path.
        checkSoftKeys();
    }

    /**
     * Requests the areas for the current mCityId with tag 11; the reply is handled in onResponse.
     * When offline it only shows a toast and the area list stays as it is.
     */
    private void getAreaName() {
        if (Config.isNetConnected(this)) {
            mProgArea.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.AREA_URL + "?code=" + mCityId, 11);
        } else
            showToast("No Internet Connection");

    }

    /**
     * Requests the full city list with tag 49; offline it only shows a toast.
     */
    private void getCities() {
        if (Config.isNetConnected(this)) {
            mProgCity.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.CITIES_URL, 49);
        } else
            showToast("No Internet Connection");

    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first failure only, returning
     * true only when all pass. A pincode with fewer than 6 characters fails, and so does an
     * all-digit value equal to zero: "000000" has 6 characters but parses to 0 and is rejected.
     * The length checks use untrimmed text and the same maximum resources as the input filters.
     */
    boolean validate() {
        boolean isValid = false;

        if (TextUtils.isEmpty(txtCity.getText().toString().trim())) {
            showToast("City cannot be blank");
        } else if (TextUtils.isEmpty(txtArea.getText().toString().trim())) {
            showToast("Area cannot be blank");
        } else if (txtPincode.getText().toString().length() < 6 || (TextUtils.isDigitsOnly(txtPincode.getText()) && Integer.parseInt(txtPincode.getText().toString()) == 0)) {
            showToast("Please enter valid pincode");
        } else if (TextUtils.isEmpty(editStreetName.getText().toString().trim())) {
            showToast("Street Name cannot be blank");
        } else if (editStreetName.getText().length() > getResources().getInteger(R.integer.max_length_street_name)) {
            showToast("Street Name cannot contain more than " + getResources().getInteger(R.integer.max_length_street_name) + " characters");
        } else if (TextUtils.isEmpty(editBuildingName.getText().toString().trim())) {
            showToast("Building Name cannot be blank");
        } else if (editBuildingName.getText().length() > getResources().getInteger(R.integer.max_length_building_name)) {
            showToast("Building Name cannot contain more than " + getResources().getInteger(R.integer.max_length_building_name) + " characters");
        } else if (TextUtils.isEmpty(editFlatNo.getText().toString().trim())) {
            showToast("Flat No / Wing cannot be blank");
        } else if (editFlatNo.getText().length() > getResources().getInteger(R.integer.max_length_flat_name)) {
            showToast("Flat No / Wing cannot contain more than " + getResources().getInteger(R.integer.max_length_flat_name) + " characters");
        } else if (TextUtils.isEmpty(editLandmark.getText().toString().trim())) {
            showToast("Landmark cannot be blank");
        } else if (editLandmark.getText().length() > getResources().getInteger(R.integer.max_length_landmark)) {
            showToast("Landmark cannot contain more than " + getResources().getInteger(R.integer.max_length_landmark) + " characters");
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Serialises the whole userProfile, including its edited address list, through Gson into a
     * JSONObject and posts it to the profile endpoint with tag 36. The spinner is shown first.
     * When offline it is hidden again and submit is re-enabled, since no reply will arrive.
     */
    void updateAddress() {
        mProgEditAddress.setVisibility(View.VISIBLE);
        if (Config.isNetConnected(mContext)) {
            Gson gson = new Gson();
            JSONObject json = null;
            try {
                String req = gson.toJson(userProfile);
                json = new JSONObject(req);
                Config.error("Address added Json " + json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Config.debug("Address Json " + json.toString());
            mInstance.postJsonData(Config.FETCH_PROFILE, json, 36);
        } else {
            mProgEditAddress.setVisibility(View.GONE);
            mImgSubmitAddress.setEnabled(true);
            showToast("No Internet Connection");
        }
    }

    /**
     * Routes each reply by the tag passed with its request, and the cast for each tag must match
     * the object type sent back. The main spinner is hidden for every tag, including the list
     * loads.
     */
    @Override
    public <T> void onResponse(T obj, int tag) {
        mProgEditAddress.setVisibility(View.GONE);
        switch (tag) {
            case 36:
                UserProfile upd = (UserProfile) obj;
                // Code 200 returns RESULT_OK to the caller and closes the screen. Any other code
                // re-enables submit for a retry; the new address stays in the list, and
                // mAppendedIndex makes the retry overwrite it.
                if (upd.getCode() == 200) {
                    setResult(RESULT_OK);
                    showToast("Update Successful");
                    finish();
                } else {
                    mImgSubmitAddress.setEnabled(true);
                    showToast("Failed to update address");
                }
                break;
            case 11:
                mProgArea.setVisibility(View.GONE);
                DeliveryArea areas = (DeliveryArea) obj;
                // The list is cleared and refilled in place, so the existing adapter shows the new
                // city's areas.
                mArrArea.clear();
                mArrArea.addAll(areas.getArea());
                mAreaAdapter.notifyDataSetChanged();
                break;
            case 49:
                mProgCity.setVisibility(View.GONE);
                Cities cities = (Cities) obj;
                mArrCity.clear();
                mArrCity.addAll(cities.getCityArr());
                mCityAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Hides all three spinners and re-enables submit whichever request failed, since no tag is
     * passed here.
     */
    @Override
    public void onError() {
        mProgEditAddress.setVisibility(View.GONE);
        mProgArea.setVisibility(View.GONE);
        mProgCity.setVisibility(View.GONE);
        mImgSubmitAddress.setEnabled(true);
    }

    /**
     * Done on the landmark field submits as the button does, but only while the button is enabled,
     * so Done pressed during a save does not send a second request. The keyboard is hidden either
     * way, and returning false lets the default editor handling run too.
     */
    void checkSoftKeys() {
        editLandmark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masks off the option flags so only the action id is compared.
                int result = actionId & EditorInfo.IME_MASK_ACTION;
                switch (result) {
                    case EditorInfo.IME_ACTION_DONE:
                        Config.debug("IME_ACTION_DONE6");
                        if (mImgSubmitAddress.isEnabled())
                            actionOnSubmit();
                        InputMethodManager imm = (InputMethodManager) EditAddress.this.getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mImgSubmitAddress.getWindowToken(), 0);
                }
                return false;
            }
        });
    }

    /**
     * Disables submit first so repeated taps or Done can't start a second save. The invalid path
     * re-enables it here; updateAddress and the callbacks re-enable it on the other paths.
     */
    private void actionOnSubmit() {
        mImgSubmitAddress.setEnabled(false);
        if (validate()) {
            Address address = new Address();
            address.setFlatNo(editFlatNo.getText().toString().trim());
            address.setBuildingName(editBuildingName.getText().toString().trim());
            address.setStreetName(editStreetName.getText().toString().trim());
            address.setLandmark(editLandmark.getText().toString().trim());
            // Area name and pincode come from the displayed text, while the ids and the city,
            // state and country names come from the fields set by the prefill or the dialogs.
            address.setAreaName(txtArea.getText().toString().trim());
            address.setPincode(txtPincode.getText().toString().trim());
            address.setAreaId(mAreaId);
            address.setCityCode(mCityId);
            address.setCityName(mCityName);
            address.setStateName(mStateName);
            address.setCountryName(mCountryName);
            // Stored as a 1-based position: index 2 is saved as 3.
            address.setPosition(position + 1);
            ArrayList<Address> addresses = userProfile.getAddressList();
            // The list is the profile's own list, so the change here is what updateAddress
            // serialises.
            if (isEdit) {
                Config.debug("Is Edit " + isEdit + " position " + position);
                // Edit replaces the entry at the same index, keeping the order of the other
                // addresses.
                addresses.remove(position);
                addresses.add(position, address);
            } else {
                Config.debug("Is Edit " + isEdit + " position " + position + " mAddressCounter " + mAddressCounter);
                if (addresses == null) {
                    addresses = new ArrayList<>();
                    userProfile.setAddressList(addresses);
                }
                // After a failed save, the slot filled by the earlier attempt is reused; on the
                // first submit the address is appended and its index remembered.
                if (mAppendedIndex >= 0 && mAppendedIndex < addresses.size()) {
                    addresses.set(mAppendedIndex, address);
                } else {
                    addresses.add(address);
                    mAppendedIndex = addresses.size() - 1;
                }
            }
            updateAddress();
        } else {
            mImgSubmitAddress.setEnabled(true);
        }
    }

    /**
     * Toggles the soft keyboard with an implicit show request; nothing happens if the service is
     * unavailable.
     */
    private void showKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null)
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    /**
     * Dismisses any open picker so its window is not left showing once the activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCityDialog != null && mCityDialog.isShowing()) {
            mCityDialog.dismiss();
        }
        if (mAreaDialog != null && mAreaDialog.isShowing()) {
            mAreaDialog.dismiss();
        }
    }
}
