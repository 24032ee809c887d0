/*
 * Lets the user pick a delivery city and area, or one of up to three saved addresses, then stores
 * the choice in shared preferences and rebuilds the cart for it. Cities load on creation (tag 49),
 * and saved addresses also load for logged-in users (tag 36). Tapping the area field fetches that
 * city's areas (tag 11) into a searchable full-screen list. Submitting, or tapping an address,
 * starts a chain of NetworkCall and DatabaseOperation callbacks: area lookup (tag 11 with
 * mIsAreaForAddr set), preference writes and a cart-id request (tag 61), profile read and update
 * (tag 52), cart refresh (tag 24), local cart deletion and dismissal. Each step starts the next
 * from its callback, and onError or onDatabaseError stops the chain by hiding the progress view
 * and re-enabling submit.
 */
package com.torsatix.lbapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.torsatix.adapters.AreasAdapter;
import com.torsatix.model.Address;
import com.torsatix.model.AreaData;
import com.torsatix.model.Cart;
import com.torsatix.model.CartID;
import com.torsatix.model.Cities;
import com.torsatix.model.DeliveryArea;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Acts as the receiver for its own network calls, database operations and the area search box, so
 * every asynchronous result comes back through onResponse, the onComplete methods or
 * onTextChanged. The integer tag on each result tells these methods which step has finished.
 */
public class CityChangeDialog extends DialogFragment implements View.OnClickListener, NetworkReceiver, DatabaseCallBack, TextWatcher {

    /**
     * The three preference files are opened in onCreateDialog, which DialogFragment runs before
     * onCreateView, so they are ready before any response arrives.
     */
    private SharedPreferences mDefaultPrefs;
    private SharedPreferences mCityPrefs;
    private SharedPreferences mSuperExpressPrefs;
    private Spinner spnCity;
    private BaseActivity mActivity;
    private SessionManager mSession;
    /**
     * Backing list of the city spinner; it starts empty and is filled only by the tag 49 response.
     */
    private ArrayList<Cities.City> cityArr;
    private SpinnerAdapter mAdapter;
    private ProgressBar progressBar;
    private FrameLayout progressLayout;
    private NetworkCall mInstance;
    private TextView tvArea;
    /**
     * Full area list for the current city. It is cleared whenever the spinner selection changes
     * and refilled by the non-address tag 11 response.
     */
    private ArrayList<AreaData> mArrArea = new ArrayList<>();
    /**
     * Filtered subset of mArrArea for the current search text. Its temporary adapter and click
     * listener index into this list, not into mArrArea.
     */
    private ArrayList<AreaData> tempArr = new ArrayList<>();
    private AreasAdapter mAreaAdapter;
    private LinearLayout addressSelectLayout;
    private TextView btnAddr1, btnAddr2, btnAddr3, btnSubmit;
    /**
     * Cart id taken from the tag 61 (or 9) response and later written into the stored profile
     * details.
     */
    private int mCartID;
    private UserProfile profile = new UserProfile();
    private Dialog mAreaDialog;
    private AdapterView.OnItemClickListener mAreaItemClickListener;
    private ListView mListAreas;
    private EditText mEdtAreaSearch;
    private ProgressBar mProgArea;

    /**
     * Stays 0 until the spinner reports a selection. It is used as the code parameter in both area
     * requests.
     */
    private int mCityId = 0;
    private int mAreaId = 0;
    private String mAreaName = "";
    /**
     * Distinguishes the two tag 11 requests. When true, the reply resolves one area for saving;
     * when false, it fills the dropdown list.
     */
    private boolean mIsAreaForAddr = false;
    /**
     * Source of the city, state and country names when the tag 11 reply is turned into a City. It
     * is set by an address button or, on submit, built from the spinner city.
     */
    private Address mAddress = null;
    /**
     * Area last tapped in the dropdown; submit reads its id, so it must be set whenever tvArea
     * holds text.
     */
    private AreaData mSelectedArea = null;
    /**
     * First area returned by the address lookup. The tag 61 response reads its super-express
     * flags.
     */
    private AreaData mAddrAreaData;
    private ImageButton imgBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is built here, while the window settings live in onCreateDialog.
        View v = inflater.inflate(R.layout.dialog_area_select, container, false);
        mActivity = (BaseActivity) getActivity();
        mSession = new SessionManager(mActivity);
        cityArr = new ArrayList<>();
        // Every request made through this instance reports back to onResponse or onError of this
        // fragment, keyed by the tag passed to getJsonData.
        mInstance = new NetworkCall(getActivity(), this);
        mAdapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item_city, cityArr);
        mAreaAdapter = new AreasAdapter(getActivity(), 0, 0, mArrArea);

        spnCity = (Spinner) v.findViewById(R.id.btnCity);
        tvArea = (TextView) v.findViewById(R.id.tvArea);
        btnAddr1 = (TextView) v.findViewById(R.id.btnAddr1);
        btnAddr2 = (TextView) v.findViewById(R.id.btnAddr2);
        btnAddr3 = (TextView) v.findViewById(R.id.btnAddr3);
        btnSubmit = (TextView) v.findViewById(R.id.btnSubmit);
        progressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        progressLayout = (FrameLayout) v.findViewById(R.id.loading_view);
        addressSelectLayout = (LinearLayout) v.findViewById(R.id.layoutSelectAddr);

        spnCity.setAdapter(mAdapter);
        spnCity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Changing the city discards the chosen area, the search text and the loaded
                // areas, so an area from the previous city can no longer be picked. This also
                // fires after setSelection in the tag 49 response, which is how mCityId gets its
                // first value.
                mCityId = cityArr.get(position).getCityCode();
                tvArea.setText("");
                mEdtAreaSearch.setText("");
                mArrArea.clear();
                mAreaAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The area field and submit stay disabled until the city list arrives (tag 49 re-enables
        // both), so mCityId is set before any area request.
        tvArea.setEnabled(false);
        tvArea.setOnClickListener(this);
        btnAddr1.setOnClickListener(this);
        btnAddr2.setOnClickListener(this);
        btnAddr3.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

        btnSubmit.setEnabled(false);


        /**
         * Area Dialog Box Configuration
         */
        mAreaDialog = new Dialog(getActivity());
        // The area picker is a separate plain Dialog, full-screen and untitled, that reuses
        // mAreaAdapter; it is created once and shown or dismissed as needed.
        mAreaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAreaDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAreaDialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        mAreaDialog.setContentView(R.layout.dialog_areas_dropdown);


        imgBack = (ImageButton) mAreaDialog.findViewById(R.id.imgBack);
        imgBack.setOnClickListener(this);
        mEdtAreaSearch = (EditText) mAreaDialog.findViewById(R.id.edtSearchArea);
        mEdtAreaSearch.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.MUSE_REGULAR));
        mEdtAreaSearch.addTextChangedListener(this);
        mListAreas = (ListView) mAreaDialog.findViewById(R.id.lstArea);
        mListAreas.setAdapter(mAreaAdapter);
        // Positions here index into mArrArea because this listener belongs to the unfiltered
        // adapter. onTextChanged swaps in a different listener while a filter is active.
        mAreaItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedArea = mArrArea.get(position);
                mAreaName = mSelectedArea.getAreaName();
                mAreaId = mSelectedArea.getAreaId();
                tvArea.setText(mAreaName);
                mAreaDialog.dismiss();
            }
        };
        mListAreas.setOnItemClickListener(mAreaItemClickListener);
        mProgArea = (ProgressBar) mAreaDialog.findViewById(R.id.progArea);

        // Cities are always requested, and saved addresses only for logged-in users; both show
        // progressLayout until their response hides it.
        getCities();
        if (mActivity.isUserLoggedIn()) {
            getUserAddresses();
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Mode 0 is Context.MODE_PRIVATE.
        mDefaultPrefs = getActivity().getSharedPreferences("TorsaTixPref", 0);
        mCityPrefs = getActivity().getSharedPreferences("CityPref", 0);
        mSuperExpressPrefs = getActivity().getSharedPreferences("SuperExpressPrefs", 0);

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        /**
         * making transparent background of dialog
         */
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // A default city_code of "0" means no city has been saved yet. In that case, or when
        // opened with from_screen "SelectCityForced", the dialog cannot be dismissed without
        // choosing. The fragment must be created with an arguments bundle, since getArguments() is
        // dereferenced here and in saveCityAndArea.
        if (mCityPrefs.getString("city_code", "0").equalsIgnoreCase("0") || "SelectCityForced".equalsIgnoreCase(getArguments().getString("from_screen"))) {
            setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // All three address buttons follow the same path. Their Address is read from the view tag
        // that setAddresses stored, and an untagged button only clears mAddress.
        switch (v.getId()) {
            case R.id.btnAddr1:
                Address addr1 = (Address) v.getTag();
                mAddress = addr1;
                if (addr1 != null) {
                    // Starts the save chain using the address's area id together with the city
                    // currently selected in the spinner (mCityId).
                    getAreaForAddress(addr1.getAreaId());
                }
                break;
            case R.id.btnAddr2:
                Address addr2 = (Address) v.getTag();
                mAddress = addr2;
                if (addr2 != null) {
                    getAreaForAddress(addr2.getAreaId());
                }
                break;
            case R.id.btnAddr3:
                Address addr3 = (Address) v.getTag();
                mAddress = addr3;
                if (addr3 != null) {
                    getAreaForAddress(addr3.getAreaId());
                }
                break;
            case R.id.tvArea:
                // Requests the area list for the current city and opens the picker at once; the
                // list fills in when the tag 11 reply arrives.
                getAreaName();
                showAreaDialog();
                break;
            case R.id.btnSubmit:
                // Submit needs a chosen area name. The names put into the new Address come from
                // the spinner's city, and the area id comes from mSelectedArea.
                if (!tvArea.getText().toString().equalsIgnoreCase("")) {
                    Cities.City city = (Cities.City) spnCity.getSelectedItem();
                    Address address = new Address();
                    address.setCityName(city.getCityName());
                    address.setStateName(city.getStateName());
                    address.setCountryName(city.getCountryName());

                    mAddress = address;
                    getAreaForAddress(mSelectedArea.getAreaId());
                } else {
                    ((BaseActivity) getActivity()).showToast(getString(R.string.lbl_enter_area));
                }
                break;

            case R.id.imgBack:
                // The back button lives inside the area picker, so it only closes that dialog and
                // leaves this fragment open.
                if (mAreaDialog != null && mAreaDialog.isShowing()) {
                    mAreaDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The search compares upper-cased text on both sides, so matching ignores case. It reads
        // the EditText directly instead of using the s parameter.
        String search = ((EditText) mEdtAreaSearch).getText().toString().toUpperCase();
        int textLength = search.length();
        // tempArr is emptied on every keystroke before being rebuilt, so the old filtered adapter
        // never shows stale rows.
        tempArr.clear();
        // With no areas loaded there is nothing to filter; the current adapter stays in place.
        if (mArrArea.size() == 0) {
            return;
        }
        if (TextUtils.isEmpty(search)) {
            tempArr.clear();
            // An empty search restores the full adapter and its original listener, because the
            // filtered listener would index into an empty tempArr.
            mListAreas.setAdapter(mAreaAdapter);
            mListAreas.setOnItemClickListener(mAreaItemClickListener);
        } else {
            for (int i = 0; i < mArrArea.size(); i++) {

                String areaName = mArrArea.get(i).getAreaName().toUpperCase();
                // Names shorter than the search text are skipped. For example, search "EAST" keeps
                // "NORTH EAST" (contains it) and skips "EAS".
                if (textLength <= areaName.length()) {


                    if (areaName.contains(search)) {
                        tempArr.add(mArrArea.get(i));
                    }
                }

            }

            // A new adapter is built over tempArr on each change, and a listener reading tempArr
            // is attached with it, so a tapped position maps to the filtered row.
            AreasAdapter adapter = new AreasAdapter(getActivity(), 0, 0, tempArr);
            mListAreas.setAdapter(adapter);
            mListAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedArea = tempArr.get(position);
                    mAreaName = tempArr.get(position).getAreaName();
                    mAreaId = tempArr.get(position).getAreaId();
                    tvArea.setText(mAreaName);
                    mAreaDialog.dismiss();
                }
            });
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * Shows the area dropdown and opens the keyboard
     */
    private void showAreaDialog() {
        // Reopening the picker pre-fills the search with the chosen area name and moves the cursor
        // to its end; setting the text runs onTextChanged, so the list opens already filtered.
        String areaSearchText = tvArea.getText().toString();
        if (areaSearchText != null && !areaSearchText.isEmpty()) {
            mEdtAreaSearch.setText(areaSearchText);
            mEdtAreaSearch.setSelection(mEdtAreaSearch.getText().length());
        }
        mAreaDialog.show();
        // The keyboard toggle is posted 100 ms later instead of being called directly, so it runs
        // after show() has returned.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyBoard();
            }
        }, 100);
    }

    private void showKeyBoard() {
        InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != inputManager) {
            // toggleSoftInput opens the keyboard if hidden and closes it if shown; this code calls
            // it only when the picker opens.
            inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }


    /**
     * Spinner Adapter
     */
    private class SpinnerAdapter extends ArrayAdapter<Cities.City> {
        private LayoutInflater inflater;

        /**
         * Wraps cityArr directly, so adding to cityArr and calling notifyDataSetChanged updates
         * the spinner.
         */
        public SpinnerAdapter(Context context, int resource, List<Cities.City> objects) {
            super(context, resource, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getCustomView(position, convertView, parent);
        }

        public View getCustomView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, and convertView is not reused; the closed
            // spinner and its dropdown both show only the city name.
            View view = inflater.inflate(R.layout.spinner_item_city, parent, false);
            TextView tvItem = (TextView) view.findViewById(R.id.tvCityName);
            Cities.City item = getItem(position);
            tvItem.setText(item.getCityName());

            return view;
        }
    }

    private void getUserAddresses() {
        if (Config.isNetConnected(getActivity())) {
            progressLayout.setVisibility(View.VISIBLE);
            // The reply arrives as tag 36 and fills the address buttons when its code is 200.
            mInstance.getJsonData(Config.FETCH_PROFILE, 36);
        } else {
            ((BaseActivity) getActivity()).showToast("No Internet Connection");
        }
    }

    private void getAreaForAddress(int areaID) {
        if (Config.isNetConnected(getActivity())) {
            // The flag is set before the request so the shared tag 11 reply goes down the save
            // path. For example, mCityId 5 and areaID 42 request AREA_URL?code=5&areaId=42.
            mIsAreaForAddr = true;
            progressLayout.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.AREA_URL + "?code=" + mCityId + "&areaId=" + areaID, 11);
        } else {
            ((BaseActivity) getActivity()).showToast("No Internet Connection");
        }
    }

    private void getCities() {
        if (Config.isNetConnected(getActivity())) {
            progressLayout.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.CITIES_URL, 49);
        } else {
            ((BaseActivity) getActivity()).showToast("No Internet Connection");
        }
    }

    private void getAreaName() {
        if (Config.isNetConnected(getActivity())) {
            mProgArea.setVisibility(View.VISIBLE);
            // Same tag as the address lookup, but mIsAreaForAddr is left unchanged, so the reply
            // fills the dropdown list. Only mProgArea, not progressLayout, shows while it loads.
            mInstance.getJsonData(Config.AREA_URL + "?code=" + mCityId, 11);
        } else {
            ((BaseActivity) getActivity()).showToast("No Internet Connection");
        }
    }

    private void setAddresses(ArrayList<Address> addresses) {
        // Only the first three addresses get buttons, and any further ones are ignored. An empty
        // or null list hides the whole address section.
        if (addresses != null && addresses.size() > 0) {
            addressSelectLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < addresses.size(); i++) {
                switch (i) {
                    case 0:
                        btnAddr1.setVisibility(View.VISIBLE);
                        btnAddr1.setText(addresses.get(i).getAddress());
                        btnAddr1.setTag(addresses.get(i));
                        break;
                    case 1:
                        btnAddr2.setVisibility(View.VISIBLE);
                        btnAddr2.setText(addresses.get(i).getAddress());
                        btnAddr2.setTag(addresses.get(i));
                        break;
                    case 2:
                        btnAddr3.setVisibility(View.VISIBLE);
                        btnAddr3.setText(addresses.get(i).getAddress());
                        btnAddr3.setTag(addresses.get(i));
                        break;
                }
            }
        } else {
            addressSelectLayout.setVisibility(View.GONE);
        }
    }

    private void saveCityAndArea(Cities.City city, AreaData data, int tag) {
        if(data != null) {
            // The super-express preferences are written only when the area offers super express
            // and is marked only-Instabanya. They store the area's own city code.
            if(data.getSuperExpressAvailable() == 1 && data.getIsOnlyInstabanya() == 1) {
                mSuperExpressPrefs.edit().putString("city_code", data.getCityCode() + "").commit();
                mSuperExpressPrefs.edit().putString("city_name", city.getCityName()).commit();
                mSuperExpressPrefs.edit().putString("state_name", city.getStateName()).commit();
                mSuperExpressPrefs.edit().putString("country_name", city.getCountryName()).commit();
            }
        }

        // The main city preferences store the area's parent city code, while the super-express
        // file keeps the area's own code. Each edit().commit() writes to disk synchronously.
        mCityPrefs.edit().putString("city_code", data.getParentCityCode() + "").commit();
        mCityPrefs.edit().putString("city_name", city.getCityName()).commit();
        mCityPrefs.edit().putString("state_name", city.getStateName()).commit();
        mCityPrefs.edit().putString("country_name", city.getCountryName()).commit();

        // After these two steps the flag equals whether this area offers super express: 1 gives
        // true, anything else false.
        if (mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false)) {
            mDefaultPrefs.edit().remove("is_super_express_delivery_selected").commit();
        }

        if (data.getSuperExpressAvailable() == 1) {
            mDefaultPrefs.edit().putBoolean("is_super_express_delivery_selected", true).commit();
        } else {
            mDefaultPrefs.edit().putBoolean("is_super_express_delivery_selected", false).commit();
        }

        // The tag passed through decides which onResponse case handles the cart id; the address
        // flow passes 61. Submit is disabled so the chain cannot start twice.
        getCartId(tag);
        btnSubmit.setEnabled(false);
        progressLayout.setVisibility(View.VISIBLE);

        // Records the city change, with the opening screen as action and the area's city code as
        // label.
        TrackDetails details = new TrackDetails();
        details.setScreenName("CityChangeDialog");
        details.setCategoryName("ChangeCity");
        details.setActionName(getArguments().getString("from_screen"));
        details.setLabel(data.getCityCode() + "");
        details.setEventType("CitySelection");
        EventTracker.TrackEvent(getActivity(), details);
    }

    private void getCartId(int tag) {
        try {
            // A new NetworkCall instance replaces the old one before the cart-id request, and all
            // later requests in this fragment use it. Any exception is logged and the chain stops
            // there.
            mInstance = new NetworkCall(getActivity(), this);
            if (Config.isNetConnected(getActivity())) {
                mInstance.getJsonData(Config.CART_ID_URL, tag);
            } else {
                mActivity.showToast("No Internet Connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void getCartData() {
        Config.error("Fetch Strted " + System.currentTimeMillis());
        // Reads the local cart table asynchronously; rows come back in onCompleteRetrieval with
        // tag 6.
        new DatabaseOperation<Cart>(CityChangeDialog.this, getActivity(), null, 6, Config.Records.SELECT).execute();
    }

    void deleteCart() {

        // From these three screens the user is sent back to TorsaTixActivity, with the
        // activities above it cleared and an extra marking the city change.
        if (getActivity() instanceof SubCatTabActivity || getActivity() instanceof ProductSearchActivity || getActivity() instanceof EditListActivity) {
            Intent intent = new Intent(mActivity, TorsaTixActivity.class);
            intent.putExtra("fromSubCatCityChange", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        try {
            // Runs even when the activity was just restarted above. Failures are only logged, and
            // the completion callback just logs its message.
            new DatabaseOperation<Cart>(CityChangeDialog.this, getActivity(), null, 25, Config.Records.DELETE).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void refreshCart() {
        if (Config.isNetConnected(getActivity())) {
            // The reply is handled as tag 24. Offline, the chain ends here, with progress hidden
            // and submit usable again.
            mInstance.getJsonData(Config.REFRESH_CART_URL, 24);
        } else {
            progressLayout.setVisibility(View.GONE);
            btnSubmit.setEnabled(true);
            mActivity.showToast("No Internet Connection");
        }
    }

    void getUserProfile() {
        // Reads the stored profile rows; onCompleteRetrieval tag 52 copies them and calls
        // updateUserProfile.
        new DatabaseOperation<ProfileDetails>(CityChangeDialog.this, getActivity(), null, 52, Config.Records.SELECT).execute();
    }

    void updateUserProfile(UserProfile userProfile) {
        ProfileDetails details = userProfile.getDetails();
        // Writes the rebuilt details, including the new cart id, back to the database.
        // onCompleteUpdation tag 52 then calls refreshCart.
        new DatabaseOperation<ProfileDetails>(CityChangeDialog.this, getActivity(), details, 52, Config.Records.UPDATE).execute();
    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        switch (tag) {
            case 9:
                // Same handling as case 61, but it reads the super-express flags from
                // mSelectedArea, the area picked in the dropdown.
                mCartID = ((CartID) obj).getCartId();

                // Guest users keep one cart id per city, keyed "city_" plus the saved city code;
                // for example, code "12" stores under "city_12". Logged-in users skip this.
                if (!mActivity.isUserLoggedIn())
                    mCityPrefs.edit().putString("city_" + mCityPrefs.getString("city_code", "1"), mCartID + "").commit();

                // Sets the activity's super-express state. Only-Instabanya areas force super
                // express on and store its message and delivery time; other super-express areas
                // turn both flags off.
                if (mSelectedArea.getSuperExpressAvailable() == 1) {
                    mActivity.isSuperExpressAvailable = true;
                    if (mSelectedArea.getIsOnlyInstabanya() == 1) {

                        if (!mActivity.isUserLoggedIn())
                            mSuperExpressPrefs.edit().putString("city_" + mSuperExpressPrefs.getString("city_code", "1"), mCartID + "").commit();
                        mDefaultPrefs.edit().putBoolean("is_super_express_delivery_selected", true).commit();
                        mDefaultPrefs.edit().putBoolean("is_only_super_express_delivery", true).commit();
                        mDefaultPrefs.edit().putString("only_super_express_delivery_msg", mSelectedArea.getMessage()).commit();
                        SharedPreferences.Editor editor = mSuperExpressPrefs.edit();
                        editor.putInt("super_express_deliver_time", mSelectedArea.getDeliveryTime());
                        editor.commit();

                    } else {
                        mDefaultPrefs.edit().putBoolean("is_super_express_delivery_selected", false).commit();
                        mDefaultPrefs.edit().putBoolean("is_only_super_express_delivery", false).commit();
                        mDefaultPrefs.edit().remove("only_super_express_delivery_msg").commit();
                    }
                    // The deliver-now icon is shown, with active or inactive art, only when the
                    // activity has an empty back stack and has the icon.
                    if (((BaseActivity) mActivity).backStackCount == 0 && mActivity.mImgDeliverNow != null) {
                        mActivity.mImgDeliverNow.setVisibility(View.VISIBLE);
                        if (mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false))
                            mActivity.mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_active);
                        else
                            mActivity.mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_inactive);
                    }


                } else {
                    /**
                     * While selecting areas, if no super express is available then
                     * this flag can never be true
                     */
                    mActivity.isSuperExpressAvailable = false;
                    if (mActivity.mImgDeliverNow != null)
                        mActivity.mImgDeliverNow.setVisibility(View.GONE);
                }

                if (mActivity != null && mActivity.mImgDeliverNow != null) {
                    mActivity.mImgDeliverNow.setVisibility(View.GONE);
                }

                getUserProfile();
                break;
            case 24:
                // The cached categories response is cleared so the new city's categories are
                // fetched. If CategoriesFragment is attached, it reloads now with all groups
                // collapsed and isCityChanged is reset; otherwise the flag stays true for later.
                mInstance.clearUrlCache(Config.CATEGORIES_URL);
                mActivity.isCityChanged = true;
                if (Config.checkIfFragmentAdded(getFragmentManager(), CategoriesFragment.class.getSimpleName())) {
                    CategoriesFragment fragment = (CategoriesFragment) getFragmentManager()
                            .findFragmentByTag(CategoriesFragment.class.getSimpleName());
                    fragment.setOpenGroupPosition(-1);
                    fragment.getCategoriesData();
                    mActivity.isCityChanged = false;
                }

                // The server cart total is the sum of amount times quantity. For example, items at
                // 50 x 2 and 30 x 1 give 130, which becomes the cart total and badge amount.
                double totalAmount = 0;
                RefreshCart refresh = (RefreshCart) obj;
                if (refresh != null) {
                    ArrayList<Cart> arrCartServer = refresh.getArrCart();
                    for (int i = 0; i < arrCartServer.size(); i++) {
                        Cart serverCart = arrCartServer.get(i);
                        totalAmount = totalAmount + (serverCart.getAmount() * serverCart.getQty());
                    }
                }
                CartOperations.getInstance(getActivity()).setmCartTotalAmount(totalAmount);
                ((BaseActivity) getActivity()).setBadgeAmount(totalAmount);

                // Clears the local cart table (tag 25); from the sub-category, search or list-edit
                // screens it first returns to TorsaTixActivity.
                deleteCart();
                // Logged-in users take the cart id from the refresh reply into the session.
                // Dismissing here is the normal end of the save chain.
                if (mActivity.isUserLoggedIn() && refresh != null)
                    mSession.createCartId(String.valueOf(refresh.getCartId()));
                progressLayout.setVisibility(View.GONE);
                dismiss();
                break;
            case 36:
                progressLayout.setVisibility(View.GONE);
                UserProfile profile = (UserProfile) obj;

                // Addresses are shown only for a 200 code; otherwise the address section keeps its
                // layout state.
                if (200 == profile.getCode()) {
                    setAddresses(profile.getDetails().getAddressList());
                }

                break;
            case 49:
                // Submit and the area field become usable only once cities have arrived.
                progressLayout.setVisibility(View.GONE);
                btnSubmit.setEnabled(true);

                Cities cities = (Cities) obj;
                ArrayList<Cities.City> citiesArr = cities.getCityArr();
                // A null city list leaves the spinner empty.
                if (citiesArr != null) {
                    for (Cities.City city : citiesArr) {
                        cityArr.add(city);
                    }
                }

                mAdapter.notifyDataSetChanged();
                tvArea.setEnabled(true);

                // Preselects the saved city by case-insensitive name, or index 0 if there is none
                // or no match. For example, saved "alpha" matching "Alpha" at index 2 selects 2,
                // and the selection callback then sets mCityId.
                if (!mCityPrefs.getString("city_name", "").equalsIgnoreCase("")) {
                    int pos = 0;
                    for (int i = 0; citiesArr != null && i < citiesArr.size(); i++) {
                        if (citiesArr.get(i).getCityName().equalsIgnoreCase(mCityPrefs.getString("city_name", ""))) {
                            pos = i;
                            break;
                        }
                    }
                    spnCity.setSelection(pos);
                } else {
                    spnCity.setSelection(0);
                }

                break;
            case 61:
                // Reply to the cart-id request from the address and submit flow. It stores the
                // cart id for guests and sets super-express state from mAddrAreaData, with the
                // same rules as case 9.
                mCartID = ((CartID) obj).getCartId();

                if (!mActivity.isUserLoggedIn())
                    mCityPrefs.edit().putString("city_" + mCityPrefs.getString("city_code", "1"), mCartID + "").commit();

                // An only-Instabanya area turns super express on and saves its message and
                // delivery time. A super-express area that is not only-Instabanya clears both
                // flags and the message.
                if(mAddrAreaData.getSuperExpressAvailable() == 1) {
                    mActivity.isSuperExpressAvailable = true;
                    if (mAddrAreaData.getIsOnlyInstabanya() == 1) {

                        if(!mActivity.isUserLoggedIn())
                            mSuperExpressPrefs.edit().putString("city_"+mSuperExpressPrefs.getString("city_code", "1"), mCartID+"").commit();
                        mDefaultPrefs.edit().putBoolean("is_super_express_delivery_selected", true).commit();
                        mDefaultPrefs.edit().putBoolean("is_only_super_express_delivery", true).commit();
                        mDefaultPrefs.edit().putString("only_super_express_delivery_msg", mAddrAreaData.getMessage()).commit();
                        SharedPreferences.Editor editor = mSuperExpressPrefs.edit();
                        editor.putInt("super_express_deliver_time", mAddrAreaData.getDeliveryTime());
                        editor.commit();
                    } else {
                        mDefaultPrefs.edit().putBoolean("is_super_express_delivery_selected", false).commit();
                        mDefaultPrefs.edit().putBoolean("is_only_super_express_delivery", false).commit();
                        mDefaultPrefs.edit().remove("only_super_express_delivery_msg").commit();
                    }
                    if (((BaseActivity) mActivity).backStackCount == 0 && mActivity.mImgDeliverNow != null) {
                        mActivity.mImgDeliverNow.setVisibility(View.VISIBLE);
                     if (mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false))
                         mActivity.mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_active);
                     else
                         mActivity.mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_inactive);
                    }

                } else {
                    mActivity.isSuperExpressAvailable = false;
                    if (mActivity.mImgDeliverNow != null)
                        mActivity.mImgDeliverNow.setVisibility(View.GONE);
                }

                if(mActivity != null) {
                    if(mActivity.mImgDeliverNow != null)
                        mActivity.mImgDeliverNow.setVisibility(View.GONE);
                }

                // Continues the chain: profile read (tag 52), then update, then cart refresh.
                getUserProfile();
                break;
            case 11:
                // mProgArea is hidden for both kinds of tag 11 reply; progressLayout stays visible
                // on the save path until the chain ends.
                mProgArea.setVisibility(View.GONE);
                if (mIsAreaForAddr) {
                    DeliveryArea area = (DeliveryArea) obj;
                    // Only the first area in the reply is used; an empty list is handled as an error.
                    if (area.getArea().isEmpty()) {
                        onError();
                        break;
                    }
                    mAddrAreaData = area.getArea().get(0);
                    // A City is assembled from the looked-up area (code and super-express flags)
                    // and from mAddress (names), because saveCityAndArea reads both.
                    Cities.City city = new Cities.City();
                    city.setCityCode(mAddrAreaData.getCityCode());
                    city.setIsSuperExpressAvailable(mAddrAreaData.getSuperExpressAvailable());
                    city.setIsOnlyInstabanya(mAddrAreaData.getIsOnlyInstabanya());
                    city.setCityName(mAddress.getCityName());
                    city.setStateName(mAddress.getStateName());
                    city.setCountryName(mAddress.getCountryName());
                    saveCityAndArea(city, mAddrAreaData, 61);
                    // The flag is reset so a later area-list request fills the dropdown again.
                    mIsAreaForAddr = false;
                } else {
                    DeliveryArea area = (DeliveryArea) obj;
                    // The list is replaced, not appended, so it always holds only the latest
                    // city's areas.
                    mArrArea.clear();
                    mArrArea.addAll(area.getArea());
                    mAreaAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public void onError() {
        // Hides both progress views and clears the address-lookup flag, so the next tag 11 reply
        // is treated as a list load, and makes submit usable again.
        progressLayout.setVisibility(View.GONE);
        mProgArea.setVisibility(View.GONE);
        mIsAreaForAddr = false;
        // The toast is shown only while the fragment is attached.
        if (getActivity() != null)
            mActivity.showToast("Server Error");
        btnSubmit.setEnabled(true);
    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {

    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
        // Only the profile update (tag 52) continues the chain, by refreshing the cart.
        switch (tag) {
            case 52:
                refreshCart();
                break;

        }
    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
        switch (tag) {
            case 52:
                ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) obj;
                // Each retrieved row overwrites the same profile, so with several rows the last
                // one's fields remain. The cart id is always set to mCartID.
                for (ProfileDetails profileDetails : mArr) {
                    profile.getDetails().setCartId(mCartID);
                    profile.getDetails().setFirstname(profileDetails.getFirstname());
                    profile.getDetails().setLastname(profileDetails.getLastname());
                    profile.getDetails().setDateOfBirth(profileDetails.getDateOfBirth());
                    profile.getDetails().setEmail(profileDetails.getEmail());
                    profile.getDetails().setGender(profileDetails.getGender());
                    profile.getDetails().setMobile(profileDetails.getMobile());
                    profile.getDetails().setAddressList(profileDetails.getAddressList());
                }

                updateUserProfile(profile);
                break;
            case 6:
                // Sums MRP and selling price over all local cart rows. For example, qty 2 at MRP
                // 60 and price 50 gives 120 and 100; the selling-price sum 100 becomes the cart
                // total and badge.
                ArrayList<Cart> mArr2 = new ArrayList<>();
                double sumOfMrp = 0;
                double sumOfPrize = 0;
                mArr2.clear();
                mArr2.addAll((Collection<? extends Cart>) obj);

                for (Cart cart : mArr2) {

                    /**
                     * Getting Total MRP
                     */
                    sumOfMrp = sumOfMrp + (cart.getQty() * cart.getMrp());

                    /**
                     * Getting Total Selling Price
                     */
                    sumOfPrize = sumOfPrize + cart.getQty() * cart.getProductPrice();
                    Config.debug("Cart Row Retrive " + cart.getProductName() + " " + cart.getWeightCode() + " isDeleted " + cart.getDeleted());
                }

                mAdapter.notifyDataSetChanged();
                double mTotalBill = sumOfPrize;

                Log.e("CART TOTAL", "" + mTotalBill);
                CartOperations.getInstance(getActivity()).setmCartTotalAmount(mTotalBill);
                if (getActivity() instanceof BaseActivity) {
                    ((BaseActivity) getActivity()).setBadgeAmount(mTotalBill);

                }
                break;


        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {
        Config.debug(msg);
    }


    @Override
    public void onDatabaseError(int status, String msg) {
        // Any database failure stops the chain at once: the progress view is hidden and submit is
        // usable again.
        Config.error(msg);
        progressLayout.setVisibility(View.GONE);
        btnSubmit.setEnabled(true);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The area picker is a separate Dialog, so it is closed here to keep it from staying on
        // screen after the fragment stops.
        if (mAreaDialog != null && mAreaDialog.isShowing()) {
            mAreaDialog.dismiss();
        }
    }
}
