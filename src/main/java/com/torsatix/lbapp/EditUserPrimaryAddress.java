/*
 * Lets the user edit an existing postal address in the stored profile, or add a new one, and then
 * sends the whole profile to the server. On start, the profile is read from the local database
 * (tag 8) and the city list is fetched (tag 49). When the profile arrives, the form is filled in
 * and the areas of the chosen city are fetched (tag 11). Two full-screen dialogs pick the city and
 * the area. Submitting validates the form, merges it into the address list at addressId, posts the
 * profile (tag 17), refetches it on success (tag 36), writes it to the database and finishes with
 * RESULT_OK.
 */
package com.torsatix.lbapp;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsatix.adapters.AreasAdapter;
import com.torsatix.adapters.CityAdapter;
import com.torsatix.model.Address;
import com.torsatix.model.AreaData;
import com.torsatix.model.Cities;
import com.torsatix.model.DeliveryArea;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EditUserPrimaryAddress extends BaseActivity implements DatabaseCallBack, NetworkReceiver {
    ImageView ivHeader;
    TextView txtCity, txtArea, txtPincode;
    EditText editStreetName, editBuildingName, editFlatNo, editLandmark;
    private Button submitButton;
    private NetworkCall mInstance;
    private EditText mEdtAreaSearch;
    private TextWatcher mAreaSearchWatcher;
    private ListView mListAreas;
    private ListView mListCities;
    private ProgressBar mProgArea, mProgCity;
    /**
     * Full area list for the current city, shared by reference with mAreaAdapter. Response
     * handlers refill it in place, so a notifyDataSetChanged call is enough to refresh the list.
     */
    private ArrayList<AreaData> mArrArea = new ArrayList<>();
    /**
     * Areas matching the current search text. The click handler for the filtered list indexes into
     * this list, so it must stay in step with the adapter built from it.
     */
    ArrayList<AreaData> tempArr = new ArrayList<>();
    private CityAdapter mCityAdapter;
    private AreasAdapter mAreaAdapter;
    private AdapterView.OnItemClickListener mAreaItemClickListener;
    private ArrayList<Cities.City> mArrCity = new ArrayList<>();
    private Dialog mCityDialog, mAreaDialog;
    /**
     * 0 means nothing has been chosen yet. The city click handler compares the tapped city with
     * mCityId to decide whether the area has to be reset.
     */
    private int mCityId = 0, mAreaId = 0;
    /**
     * These values are copied into the Address by createJson together with the ids above, so they
     * must always describe the same selection.
     */
    private String mCityName = "", mAreaName = "", mStateName = "", mCountryName = "";
    /**
     * Starts as an empty object. It is replaced by the record loaded from the database, and later
     * by the profile the server returns.
     */
    private ProfileDetails profileDetails;
    ArrayList<ProfileDetails> mArr;
    /**
     * Index into the profile's address list. A value equal to the list size means a new address
     * that will be appended.
     */
    private int addressId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_primary_address);
        ivHeader = (ImageView) findViewById(R.id.address);
        txtCity = (TextView) findViewById(R.id.editCity);
        txtArea = (TextView) findViewById(R.id.editArea);
        txtPincode = (TextView) findViewById(R.id.pincode);
        editStreetName = (EditText) findViewById(R.id.editStreetName);
        editBuildingName = (EditText) findViewById(R.id.editBuilding);
        editFlatNo = (EditText) findViewById(R.id.editFlat);
        editLandmark = (EditText) findViewById(R.id.land_mark);
        submitButton = (Button) findViewById(R.id.buttonSubmit);
        // Each field is limited to the maximum length kept in resources. checkValidateForDetails
        // checks the same limits again.
        editStreetName.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_street_name)));
        editBuildingName.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_building_name)));
        editFlatNo.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_flat_name)));
        editLandmark.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_landmark)));
        editStreetName.requestFocus();
        txtCity.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        txtArea.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        txtPincode.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editStreetName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editBuildingName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editFlatNo.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editLandmark.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));

        // Both dialogs are built once here and reused every time the city or area text is tapped.
        mAreaDialog = new Dialog(this);
        mAreaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAreaDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAreaDialog.setContentView(R.layout.layout_areas_dialog);
        mEdtAreaSearch = (EditText) mAreaDialog.findViewById(R.id.edtSearchArea);
        mListAreas = (ListView) mAreaDialog.findViewById(R.id.lstArea);
        mProgArea = (ProgressBar) mAreaDialog.findViewById(R.id.progArea);

        mCityDialog = new Dialog(this);
        mCityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCityDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCityDialog.setContentView(R.layout.layout_cities_dialog);
        mListCities = (ListView) mCityDialog.findViewById(R.id.lstCity);
        mProgCity = (ProgressBar) mCityDialog.findViewById(R.id.progCity);

       // The adapters wrap the same lists that onResponse clears and refills. Reassigning those
       // fields would cut the adapters off from later data.
       mAreaAdapter = new AreasAdapter(this,0,0,mArrArea);
        mCityAdapter = new CityAdapter(this,mArrCity);
        mListAreas.setAdapter(mAreaAdapter);
        mListCities.setAdapter(mCityAdapter);
        mEdtAreaSearch.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mInstance = new NetworkCall(mContext, this);
        profileDetails=new ProfileDetails();
        mArr=new ArrayList<>();
        // The launching intent must carry extras. A missing addressId reads as 0, which is the
        // first address.
        Bundle bundle = getIntent().getExtras();
        addressId = bundle.getInt("addressId");
        if (bundle.getBoolean("isEdit"))
            ivHeader.setImageResource(R.drawable.ic_edit_address_header);
        else
            ivHeader.setImageResource(R.drawable.ic_add_addr);
        // Both loads run asynchronously, and their results can arrive in either order. The area
        // fetch waits for the profile, because it needs mCityId.
        getUserDetails();
        getCities();
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityDialog.show();
            }
        });
        txtArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaDialog();
            }
        });

        // Kept in a field so the search watcher can put it back when the search text is cleared.
        mAreaItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here the position indexes mArrArea, because this listener is attached only while
                // the full-list adapter is shown.
                AreaData area = mArrArea.get(position);
                mAreaName = area.getAreaName();
                mAreaId = area.getAreaId();
                setArea(mAreaName);
                txtPincode.setText(Integer.toString(area.getPincode()));
                mAreaDialog.dismiss();
            }
        };

        mListAreas.setOnItemClickListener(mAreaItemClickListener);
        mListCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Cities.City city = mArrCity.get(position);
                // Picking the same city again just closes the dialog and keeps the chosen area.
                if (mCityId != city.getCityCode()) {
                    mCityId = city.getCityCode();
                    mCityName = city.getCityName();
                    mStateName = city.getStateName();
                    mCountryName = city.getCountryName();
                    txtCity.setText(mCityName);
                    // A new city makes the old area invalid. The area is cleared and the list is
                    // emptied before the refetch, so areas from the previous city cannot be picked
                    // while the request is pending.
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

        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // createJson runs twice here, and each run writes the form into the address list.
                // For a new address at index 2 of a two-entry list, the first run appends it (size
                // becomes 3). The second run then replaces index 2, so only one entry is added.
                if(checkValidateForDetails() && createJson()!=null) {
                    mProgArea.setVisibility(View.VISIBLE);
                    updateUserDetailsData(createJson());
                    Config.debug("updateUserDetailsData update request" + checkValidateForDetails());
                }
            }
        });
        // The keyboard's Done action on the landmark field goes through the same submit path.
        checkSoftKeys();
    }

    /**
     * Opens the area picker. The keyboard is shown after 100 ms so that the dialog window is
     * already on screen, and a fresh search watcher is installed.
     */
    void showAreaDialog() {
        mAreaDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBoard();
            }
        }, 100);

        // The previous watcher is removed first, so repeated openings never stack several filters
        // on the search field.
        mEdtAreaSearch.removeTextChangedListener(mAreaSearchWatcher);
        mAreaSearchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The search and the area names are both upper-cased, which makes matching
                // case-insensitive.
                String search = mEdtAreaSearch.getText().toString().toUpperCase();
                Config.debug("Search Area Text " + search);
                int textLength = search.length();
                tempArr.clear();
                // Until the areas have loaded, typing changes nothing and the list stays as it is.
                if (mArrArea.size() != 0) {
                    // An empty search puts back the full adapter and its listener, so positions
                    // index mArrArea again.
                    if (TextUtils.isEmpty(search)) {
                        tempArr.clear();
                        mListAreas.setAdapter(mAreaAdapter);
                        mListAreas.setOnItemClickListener(mAreaItemClickListener);
                    } else {
                        for (int i = 0; i < mArrArea.size(); i++) {
                            final String areaName = mArrArea.get(i).getAreaName().toUpperCase();
                            // Names shorter than the search text are skipped. For example, "PARK"
                            // matches "CENTRAL PARK", because it is a substring of it.
                            if (textLength <= areaName.length()) {
                                if (areaName.contains(search)) {
                                    tempArr.add(mArrArea.get(i));
                                }
                            }
                        }
                        // A new adapter over tempArr is made on each keystroke. The matching
                        // listener reads tempArr, so tapped positions refer to the filtered rows.
                        AreasAdapter adapter = new AreasAdapter(EditUserPrimaryAddress.this, 0, 0, tempArr);
                        mListAreas.setAdapter(adapter);
                        mListAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                mAreaName = tempArr.get(position).getAreaName();
                                mAreaId = tempArr.get(position).getAreaId();
                                setArea(mAreaName);
                                txtPincode.setText(Integer.toString(tempArr.get(position).getPincode()));
                                mAreaDialog.dismiss();
                            }
                        });
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        mEdtAreaSearch.addTextChangedListener(mAreaSearchWatcher);
        // The search field is pre-filled with the current area. The watcher is already attached,
        // so the list opens filtered to that area.
        String areaSearchText = txtArea.getText().toString();
        if (areaSearchText != null && !areaSearchText.isEmpty()) {
            mEdtAreaSearch.setText(areaSearchText);
            // Puts the cursor at the end so typing continues after the pre-filled text.
            mEdtAreaSearch.setSelection(mEdtAreaSearch.getText().length());
        }
    }
    /**
     * Copies the form fields and the chosen city and area into the address at addressId, or into a
     * new one, and serializes the whole profile with Gson. It returns null only if building the
     * JSONObject fails.
     */
    JSONObject createJson(){
        Gson gson = new Gson();
        JSONObject json=null;
        Config.error("Address Id "+addressId);
        try {
            ArrayList<Address> addresses=profileDetails.getAddressList();
            // If the profile has no address list, the form is not merged, and the profile is
            // serialized unchanged.
            if(addresses!=null) {
                Address address;
                // With two saved addresses, an addressId of 2 creates a new Address, while 0 or 1
                // edits the existing one.
                if(addressId==addresses.size()){
                    address=new Address();
                }
                else {
                    address = addresses.get(addressId);
                }
                address.setFlatNo(editFlatNo.getText().toString().trim());
                address.setBuildingName(editBuildingName.getText().toString().trim());
                address.setStreetName(editStreetName.getText().toString().trim());
                address.setAreaId(mAreaId);
                address.setAreaName(mAreaName);
                address.setLandmark(editLandmark.getText().toString());
                address.setPincode(txtPincode.getText().toString());
                address.setCityCode(mCityId);
                address.setCityName(mCityName);
                address.setStateName(mStateName);
                address.setCountryName(mCountryName);
                // Positions are one-based: index 0 is stored as position 1.
                address.setPosition(addressId + 1);
                if(addressId==addresses.size()){
                    addresses.add(address);
                }
                else {
                    // Removing and then inserting at the same index replaces the entry without
                    // changing the order of the others.
                    addresses.remove(addressId);
                    addresses.add(addressId,address);
                }

            }
            // A JSONException leaves json null. The submit paths treat that as "do not send".
            json = new JSONObject(gson.toJson(profileDetails));
            Config.debug("JSON SHIPPING ADDRESS " + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    void updateUserDetailsData(JSONObject jsonRequest)
    {
        // Submit stays disabled until a response arrives, which blocks duplicate posts. It is
        // enabled again when there is no network or the server reports an error.
        submitButton.setEnabled(false);
        mProgArea.setVisibility(View.VISIBLE);
        if (Config.isNetConnected(this)) {
            Config.debug("before updateUserDetailsData");
            // Tag 17 routes the server's answer to the first case in onResponse.
            mInstance.postJsonData(Config.FETCH_PROFILE, jsonRequest, 17);
            Config.debug("updateUserDetailsData");

        } else {
            submitButton.setEnabled(true);
            mProgArea.setVisibility(View.GONE);
            showToast("No Internet Connection");
        }
    }

    private void getUserDetails() {
        // Selects the stored profile. The result comes back through onCompleteRetrieval with tag
        // 8.
        DatabaseOperation<ProfileDetails> dbCart = new DatabaseOperation<>(EditUserPrimaryAddress.this, mContext, null, 8, Config.Records.SELECT);
        dbCart.execute();
    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {

    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
        // Tag 8 here is the database write made after the server refetch. Finishing with RESULT_OK
        // ends the save flow.
        switch (tag) {
            case 8:
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                finish();
                break;
        }
    }


    @Override
    public <T> void onCompleteRetrieval(int tag,ArrayList<T> obj, String msg) {
        // Method of the interface that is called from DB Operation TAsk once DB operations are complete
        if (tag == 8) {
            try {
                // If several records are returned, the loop keeps the last one. If none are
                // returned, profileDetails stays the empty object created in onCreate.
                mArr = (ArrayList<ProfileDetails>) (obj);
                for (ProfileDetails profDetails : mArr) {
                   profileDetails=profDetails;
                }
                Config.debug(" Cart Data Cart Id" + profileDetails.getCartId() + " First Name " + profileDetails.getFirstname());
                ArrayList<Address> addresses = profileDetails.getAddressList();
                // The form is filled in only when addressId points at an existing entry. When
                // adding a new address, the city comes from the "CityPref" preferences, with the
                // defaults shown.
                if (addresses != null&&addressId<addresses.size()){
                    Address address= addresses.get(addressId);
                    // An address with an empty toString is skipped, and the form stays blank.
                    if(address!=null&&!TextUtils.isEmpty(address.toString())) {
                        txtCity.setText(address.getCityName());
                        txtArea.setText(address.getAreaName());
                        txtPincode.setText(address.getPincode());
                        // When the street name is empty, the street field shows getAddress()
                        // instead.
                        editStreetName.setText(TextUtils.isEmpty(address.getStreetName())?address.getAddress():address.getStreetName());
                        editBuildingName.setText(address.getBuildingName());
                        editFlatNo.setText(address.getFlatNo());
                        editLandmark.setText(address.getLandmark());
                        mCityId= address.getCityCode();
                        mCityName= address.getCityName();
                        mAreaId= address.getAreaId();
                        mAreaName= address.getAreaName();
                        mStateName = address.getStateName();
                        mCountryName=address.getCountryName();
                    }
                }
                else
                {
                    SharedPreferences pref = mContext.getSharedPreferences("CityPref", MODE_PRIVATE);
                    // The stored city code is a string. A non-numeric value throws, the catch
                    // below takes it, and the area fetch is skipped.
                    mCityId = Integer.parseInt(pref.getString("city_code", "1"));
                    mCityName = pref.getString("city_name", "Mumbai");
                    mStateName = pref.getString("state_name", "Maharashtra");
                    mCountryName = pref.getString("country_name", "India");
                    txtCity.setText(mCityName);
                }
                // Loads the areas for whichever city was chosen above, whether it came from the
                // saved address or from the preferences.
                getAreaName();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {

    }

    @Override
    public void onDatabaseError(int status, String msg) {

    }

    void setArea(String text) {
        if (txtArea != null) {
            txtArea.setText(text);
        }
    }

    /**
     * The checks run in form order: city, area, pincode, street, building, flat, landmark. Only
     * the first failing check shows a toast, and the method then returns false.
     */
    boolean checkValidateForDetails(){
        boolean isValidated = false;
        if (TextUtils.isEmpty(txtCity.getText().toString().trim())) {
            showToast("City cannot be blank");
        } else if (TextUtils.isEmpty(txtArea.getText().toString().trim())) {
            showToast("Area cannot be blank");
        }else if (txtPincode.getText().toString().length()<6||(TextUtils.isDigitsOnly(txtPincode.getText()) && Integer.parseInt(txtPincode.getText().toString()) == 0))
        {
            showToast("Please enter valid pincode");
        }else if (TextUtils.isEmpty(editStreetName.getText().toString().trim())) {
            showToast("Street Name cannot be blank");
        }else if (editStreetName.getText().length()>getResources().getInteger(R.integer.max_length_street_name))
        {
            showToast("Street Name cannot contain more than "+getResources().getInteger(R.integer.max_length_street_name)+" characters");
        }else if (TextUtils.isEmpty(editBuildingName.getText().toString().trim())) {
            showToast("Building Name cannot be blank");
        }else if (editBuildingName.getText().length()>getResources().getInteger(R.integer.max_length_building_name))
        {
            showToast("Building Name cannot contain more than "+getResources().getInteger(R.integer.max_length_building_name)+" characters");
        }else if (TextUtils.isEmpty(editFlatNo.getText().toString().trim())) {
            showToast("Flat No / Wing cannot be blank");
        }else if (editFlatNo.getText().length()>getResources().getInteger(R.integer.max_length_flat_name))
        {
            showToast("Flat No / Wing cannot contain more than "+getResources().getInteger(R.integer.max_length_flat_name)+" characters");
        }else if (TextUtils.isEmpty(editLandmark.getText().toString().trim())) {
            showToast("Landmark cannot be blank");
        }else if (editLandmark.getText().length()>getResources().getInteger(R.integer.max_length_landmark))
        {
            showToast("Landmark cannot contain more than "+getResources().getInteger(R.integer.max_length_landmark)+" characters");
        }
        else {
            isValidated = true;
        }
        return isValidated;
    }

    void showText(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        // The area progress bar also serves as the save indicator, so it is hidden on every
        // response.
        mProgArea.setVisibility(View.GONE);
        switch (tag) {
            case 17:
                ServerResponse signup = (ServerResponse) obj;
                Toast.makeText(EditUserPrimaryAddress.this, signup.getMessage(), Toast.LENGTH_SHORT).show();
                mProgArea.setVisibility(View.GONE);
                // After a successful post, the profile is fetched again (tag 36). The database
                // then stores the server's copy rather than the local one.
                if(signup.getCode()==200) {
                    if (Config.isNetConnected(this)) {
                        mProgArea.setVisibility(View.VISIBLE);
                        mInstance.getJsonData(Config.FETCH_PROFILE, 36);
                    } else {
                        // After a successful post with no network for the refetch, submit stays
                        // disabled.
                        submitButton.setEnabled(false);
                        showToast("No Internet Connection");
                    }
                }
                else {
                    submitButton.setEnabled(true);
                    showToast(signup.getMessage());
                }
                break;
            // Refills mArrArea in place, so mAreaAdapter shows the new areas for the selected
            // city.
            case 11:
                mProgArea.setVisibility(View.GONE);
                DeliveryArea area = (DeliveryArea) obj;
                mArrArea.clear();
                mArrArea.addAll(area.getArea());
                mAreaAdapter.notifyDataSetChanged();
                break;
            // Fills the city list that backs mCityDialog.
            case 49:
                mProgCity.setVisibility(View.GONE);
                Cities cities = (Cities) obj;
                mArrCity.clear();
                mArrCity.addAll(cities.getCityArr());
                mCityAdapter.notifyDataSetChanged();
                break;
            case 36:
                mProgArea.setVisibility(View.GONE);
                UserProfile profile=(UserProfile)obj;
                if(200==profile.getCode()){
                    // The server's profile replaces the local one and is written with UPDATE under
                    // tag 8. onCompleteUpdation then finishes the activity.
                    profileDetails=profile.getDetails();
                    DatabaseOperation<ProfileDetails> dbCart = new DatabaseOperation<>(EditUserPrimaryAddress.this,mContext, profileDetails, 8, Config.Records.UPDATE);
                    dbCart.execute();

                }
                else {
                    submitButton.setEnabled(true);
                    showToast(profile.getMessage());
                }
                break;
        }
    }

    @Override
    public void onError() {

    }

    /**
     * Fetches the areas of mCityId, passing it as a query parameter. For example, city 5 requests
     * AREA_URL + "?code=5", and the result arrives under tag 11.
     */
    void getAreaName() {
        if (Config.isNetConnected(this)) {
            mProgArea.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.AREA_URL + "?code=" + mCityId, 11);
        } else {
            showToast("No Internet Connection");
        }
    }

    /**
     * Requests every city once, at startup. The list arrives under tag 49.
     */
    private void getCities() {
        if (Config.isNetConnected(this)) {
            mProgCity.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.CITIES_URL, 49);
        } else {
            showToast("No Internet Connection");
        }
    }

    void checkSoftKeys() {
        editLandmark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking keeps only the action bits of actionId, so Done is recognised even when
                // extra flags are set.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        if(checkValidateForDetails() && createJson()!=null)
                        {
                            mProgArea.setVisibility(View.VISIBLE);
                            updateUserDetailsData(createJson());
                            Config.debug("updateUserDetailsData update request" + checkValidateForDetails());
                        }
                        break;
                }
                // Returning false leaves the editor's own Done handling in place after the submit
                // attempt.
                return false;
            }
        });
    }

    private void showKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            // Toggles the soft keyboard for the search field that the area dialog has just shown.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    @Override
    protected void onStop() {
        // Dismisses whichever picker dialog is still open when the activity stops.
        super.onStop();
        if (mCityDialog != null && mCityDialog.isShowing())
            mCityDialog.dismiss();
        if (mAreaDialog != null && mAreaDialog.isShowing())
            mAreaDialog.dismiss();

    }
}
