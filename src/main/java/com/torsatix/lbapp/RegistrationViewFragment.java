/*
 * Renders one of two registration pages, chosen by the "TAG" argument. "firstPage" collects name,
 * email, mobile, password, gender and birth date, pre-filled from a SocialMedia object;
 * "secondPage" collects city, area, pincode, address lines and terms acceptance. onCreate builds
 * the city and area picker dialogs over shared lists and starts both network requests, whose
 * replies come back through onResponse by request tag and refill those lists in place. The picker
 * listeners write the selection fields (mCityId, mAreaId, the names, lDate), and the submit
 * handlers read them. Each page validates its fields in a fixed order, then hands its result to
 * the RegistrationFragment found by tag in the activity's FragmentManager.
 */
package com.torsatix.lbapp;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatix.adapters.AreasAdapter;
import com.torsatix.adapters.CityAdapter;
import com.torsatix.model.AreaData;
import com.torsatix.model.Cities;
import com.torsatix.model.DeliveryArea;
import com.torsatix.model.SocialMedia;
import com.torsatix.utility.Config;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements NetworkReceiver so the NetworkCall built in onCreate can deliver parsed replies to
 * onResponse and onError. One instance renders one page, but every instance builds both dialogs
 * and sends both requests.
 */
public class RegistrationViewFragment extends Fragment implements NetworkReceiver {

    /**
     * Full area list for the current city and the backing list of mAreaAdapter. It is refilled in
     * place on each area reply and cleared when the city changes. Row positions in the unfiltered
     * list index into it.
     */
    private ArrayList<AreaData > mArrArea = new ArrayList<>();
    /**
     * Filtered subset of mArrArea that is rebuilt on every search keystroke. The filtered adapter
     * and its click listener both read positions from this same list object.
     */
    ArrayList<AreaData> tempArr = new ArrayList<>();
    private AreasAdapter mAreaAdapter ;
    /**
     * Backing list of mCityAdapter, refilled in place from the city reply. The city click listener
     * indexes into it by row position.
     */
    private ArrayList<Cities.City> mArrCity = new ArrayList<>();
    private CityAdapter mCityAdapter;
    private Dialog mAreaDialog,mCityDialog;
    private EditText mEdtFirstName, mEdtLastName, mEdtEmail, mEdtMobile,mEdtPassword,mEdtCnfPassword,mEdtAreaSearch;
    private TextView mTxtDOB;
    /**
     * Kept so the watcher from the previous opening of the area dialog can be removed before a new
     * one is added; otherwise each opening would stack one more watcher on the search box.
     */
    private TextWatcher mAreaSearchWatcher;
    private View mView;
    private RadioButton mRadioMale,mRadioFemale;
    /**
     * Copied from the SocialMedia argument in onCreateView. The date picker later overwrites
     * birthDate with the Date.toString() form of the picked date.
     */
    private String fName = "", lName = "", accessId = "",birthDate = "",gender = "";
    /**
     * Birth date in epoch milliseconds passed to RegistrationFragment. It stays 0 unless the
     * social date parses as yyyy-MM-dd or the picker accepts a date at least 18 years back.
     */
    private long lDate = 0;
    private Date dobDate;
    private Calendar calender;
    /**
     * Initial date shown by the picker. It starts at today and then keeps the last picked value,
     * even a rejected one. month is zero-based, as Calendar.MONTH is.
     */
    private int year, month, day;
    /**
     * mCityId is overwritten from preferences in onCreate. An mAreaId of 0 means no area has been
     * picked yet, or the city changed after a pick.
     */
    private int mCityId = 1, mAreaId = 0;
    /**
     * Values put in the submit bundle. City, state and country come from preferences or from the
     * city picker; mAreaName comes only from the area picker.
     */
    private String mCityName = "",mAreaName = "",mStateName = "",mCountryName = "",
                    email= "";
    private SocialMedia mSocialObject = new SocialMedia();
    private SharedPreferences mCityPrefs;
    private ImageView mImgNextPage,mImgSubmitReg;
    private NetworkCall mInstance;
    private ProgressBar mProgArea,mProgCity;
    private ListView mListAreas,mListCities;
    TextView txtArea,txtCity,txtPincode;
    private CheckBox mCbxTerms;
    private TextView mTermsAndCondition;
    EditText editStreetName,editBuildingName,editLandmark,editFlatNo;

    /**
     * The tag must be "firstPage" or "secondPage" for onCreateView to inflate a layout, and obj
     * must be non-null because onCreateView calls its getters directly.
     */
    public static RegistrationViewFragment newInstance(String tag, SocialMedia obj) {
        Bundle bundle = new Bundle();
        RegistrationViewFragment f = new RegistrationViewFragment();
        bundle.putString("TAG", tag);
        bundle.putSerializable("social", obj);
        f.setArguments(bundle);
        return f;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, because the dialogs below are bound to the activity that
        // creates them and must be rebuilt with the new one after a configuration change.
        setRetainInstance(false);
        // Replies to every request sent through this NetworkCall arrive in this fragment's
        // onResponse or onError.
        mInstance = new NetworkCall(getActivity(), this);
        // Private preferences holding the chosen city; the four keys read below fill the default
        // location.
        mCityPrefs = getActivity().getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        // The area dialog is built once per instance as a full-screen window without a title. Its
        // search box, list and spinner are looked up here so that the page-two listeners and
        // onResponse can use them.
        mAreaDialog = new Dialog(getActivity());
        mAreaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAreaDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAreaDialog.setContentView(R.layout.layout_areas_dialog);
        mEdtAreaSearch = (EditText) mAreaDialog.findViewById(R.id.edtSearchArea);
        mListAreas = (ListView) mAreaDialog.findViewById(R.id.lstArea);
        mProgArea = (ProgressBar) mAreaDialog.findViewById(R.id.progArea);

        // The city dialog is built the same way. Its list and spinner are used by the city
        // listener and by the city reply.
        mCityDialog = new Dialog(getActivity());
        mCityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCityDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mCityDialog.setContentView(R.layout.layout_cities_dialog);
        mListCities = (ListView) mCityDialog.findViewById(R.id.lstCity);
        mProgCity = (ProgressBar) mCityDialog.findViewById(R.id.progCity);

        // The adapters wrap the same list objects that onResponse clears and refills, so
        // notifyDataSetChanged is enough to show new data. Assigning new lists to the fields would
        // detach them from the adapters.
        mAreaAdapter = new AreasAdapter(getActivity(), 0, 0, mArrArea);
        mCityAdapter = new CityAdapter(getActivity(),mArrCity);
        mListAreas.setAdapter(mAreaAdapter);
        mListCities.setAdapter(mCityAdapter);

        // Shared Calendar that the picker listener later sets. Only year, month and date are
        // changed there, so the time of day from this moment carries into lDate.
        calender = Calendar.getInstance();

        year = calender.get(Calendar.YEAR);
        month = calender.get(Calendar.MONTH);
        day = calender.get(Calendar.DAY_OF_MONTH);

        dobDate = new Date();
        // The stored city code is kept as a string and parsed here. A non-numeric stored value
        // would throw NumberFormatException during onCreate.
        mCityId = Integer.parseInt(mCityPrefs.getString("city_code", "1"));
        mCityName = mCityPrefs.getString("city_name", "Mumbai");
        mStateName = mCityPrefs.getString("state_name", "Maharashtra");
        mCountryName = mCityPrefs.getString("country_name", "India");
        // Both requests start for every instance, whichever page it renders. Their results arrive
        // later, in onResponse.
        getAreaName();
        getCities();

    }

    /**
     * Send a request for getting area information
     */
    void getAreaName()  {
        // When offline, only a toast is shown: the spinner stays hidden and the area list keeps
        // its current contents. Tag 11 routes the reply to the area branch of onResponse, and the
        // query carries the current mCityId, so a city id of 3 gives "?code=3".
        if (Config.isNetConnected(getActivity())){
            mProgArea.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.AREA_URL+"?code="+mCityId, 11);
        } else{
            // The toast is skipped when the fragment is no longer attached to an activity.
            if(getActivity() != null){
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches the city list under tag 49, which onResponse uses to refill mArrCity. When offline
     * it only toasts, through showToast's attached check.
     */
    private void getCities(){
        if (Config.isNetConnected(getActivity())){
            mProgCity.setVisibility(View.VISIBLE);
            mInstance.getJsonData(Config.CITIES_URL, 49);
        } else{
            showToast("No Internet Connection");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments come from newInstance. The tag picks the layout below, and the social object
        // supplies the pre-fill values.
        String tag =  getArguments().getString("TAG");
        mSocialObject = (SocialMedia) getArguments().getSerializable("social");
        fName = mSocialObject.getFirstName();
        lName = mSocialObject.getLastName();
        accessId = mSocialObject.getAccessId();
        birthDate = mSocialObject.getDateOfBirth();
        email = mSocialObject.getEmail();
        gender = mSocialObject.getGender();
        Config.error("Page Tag " + tag+"email "+email+" dob "+birthDate);
        // The match ignores case, so "FirstPage" also selects this layout.
        if (tag.equalsIgnoreCase("firstPage")) {
            mView = inflater.inflate(R.layout.layout_registration_primary_info, container, false);
            mImgNextPage = (ImageView) mView.findViewById(R.id.imgNextPage);
            mEdtFirstName = (EditText) mView.findViewById(R.id.edtRegFirstName);
            mEdtLastName = (EditText) mView.findViewById(R.id.edtRegLastName);
            mEdtEmail = (EditText) mView.findViewById(R.id.edtRegEmailId);
            mEdtMobile = (EditText) mView.findViewById(R.id.edtRegMobile);
            mEdtPassword = (EditText) mView.findViewById(R.id.edtRegPass);
            mEdtCnfPassword = (EditText) mView.findViewById(R.id.edtRegCnfPass);
            mRadioMale = (RadioButton) mView.findViewById(R.id.radioMale);
            mRadioFemale = (RadioButton) mView.findViewById(R.id.radioFemale);

            // Suggestions are turned off for the name fields. The input filters below cap the
            // length using the same resource maxima that validateFirstPageFields checks again.
            mEdtFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEdtLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            mEdtFirstName.setFilters(Config.getNameFilter(getResources().getInteger(R.integer.max_length_first_name)));
            mEdtLastName.setFilters(Config.getNameFilter(getResources().getInteger(R.integer.max_length_last_name)));
            // The search box belongs to the area dialog built in onCreate; it is styled here, and
            // only when page one is built.
            mEdtAreaSearch.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mEdtFirstName.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mEdtLastName.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mEdtEmail.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mEdtMobile.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mEdtPassword.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mEdtCnfPassword.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mRadioMale.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mRadioFemale.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));

            // Female is checked only when the social gender equals "female", ignoring case.
            // Otherwise the female button is unchecked and the male button keeps its layout state.
            mRadioFemale.setChecked(gender.equalsIgnoreCase("female"));
            mTxtDOB = (TextView) mView.findViewById(R.id.txtSelectDate);
            Config.debug("Reg Date "+new Date().toString());

            // Pre-fills the fields from the social profile. The date text is cleared again below
            // if it does not parse.
            mEdtFirstName.setText(fName);
            mEdtLastName.setText(lName);
            mTxtDOB.setText(birthDate);
            mEdtEmail.setText(email);

            // Only a yyyy-MM-dd value is parsed. On a ParseException, lDate keeps its previous
            // value, which starts at 0, and the shown date is cleared so that one must be picked.
            try {
                lDate = new SimpleDateFormat("yyyy-MM-dd").parse(birthDate).getTime();
            } catch (ParseException e) {
                Config.error(e.toString());
                mTxtDOB.setText("");
            }
            // Tapping the date opens the picker. The shown text and lDate change only when the
            // picker accepts a date.
            mTxtDOB.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    createDateDialog();
                }
            });


            // Done on the confirm-password field acts like the next arrow: it validates, passes
            // lDate and advances the pager by one. The keyboard is hidden whether or not
            // validation passes. Returning false lets the default handling of the action run as
            // well.
            mEdtCnfPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Masking with IME_MASK_ACTION strips the flag bits, so only the action id is
                    // compared.
                    int result = actionId & EditorInfo.IME_MASK_ACTION;
                    switch(result) {
                        case EditorInfo.IME_ACTION_DONE:
                            FragmentManager manager = getActivity().getFragmentManager();
                            Fragment fragment = manager.findFragmentByTag(RegistrationFragment.class.getSimpleName());
                            if (fragment != null && fragment instanceof RegistrationFragment) {
                                RegistrationFragment f = (RegistrationFragment) fragment;
                                if (validateFirstPageFields()) {
                                    f.onSubmitRegistrationDOB(lDate);
                                    f.getmViewPager().setCurrentItem(f.getmViewPager().getCurrentItem() + 1);
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mImgNextPage.getWindowToken(), 0);
                            break;
                    }
                    return false;
                }
            });

            // Next on the first name moves focus to the last name. Returning true consumes every
            // editor action on this field, so the default focus move does not also run.
            mEdtFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    int result = actionId & EditorInfo.IME_MASK_ACTION;
                    switch(result) {
                        case EditorInfo.IME_ACTION_NEXT:
                            mEdtLastName.requestFocus();
                            break;
                    }
                    return true;
                }
            });

            // Next on the last name moves focus to the male radio button and hides the keyboard,
            // because the radio buttons take no text. All actions are consumed.
            mEdtLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    int result = actionId & EditorInfo.IME_MASK_ACTION;
                    switch(result) {
                        case EditorInfo.IME_ACTION_NEXT:
                            mRadioMale.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mRadioMale.getWindowToken(), 0);
                            break;
                    }
                    return true;
                }
            });


            // The RegistrationFragment is looked up by its simple class name. If it is missing,
            // the tap does nothing and no toast appears. On success the birth date goes up first
            // and then the pager moves one page forward.
            mImgNextPage.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    FragmentManager manager = getActivity().getFragmentManager();
                    Fragment fragment = manager.findFragmentByTag(RegistrationFragment.class.getSimpleName());
                    if(fragment != null && fragment instanceof RegistrationFragment){
                        RegistrationFragment f = (RegistrationFragment) fragment;
                        if(validateFirstPageFields()){
                            Config.debug("Calendar Date fragment: " + lDate);
                            f.onSubmitRegistrationDOB(lDate);
                            f.getmViewPager().setCurrentItem(f.getmViewPager().getCurrentItem()+1);
                        }
                    }
                }
            });
        }

        // Page two holds the location and address fields and the city and area pickers built in
        // onCreate.
        if (tag.equalsIgnoreCase("secondPage")) {
            mView = inflater.inflate(R.layout.layout_registration_secondary_info, container, false);
            txtCity = (TextView) mView.findViewById(R.id.editCity);
            txtArea = (TextView) mView.findViewById(R.id.editArea);
            txtPincode = (TextView) mView.findViewById(R.id.pincode);
            editStreetName=(EditText)mView.findViewById(R.id.editStreetName);
            editBuildingName=(EditText)mView.findViewById(R.id.editBuilding);
            editFlatNo=(EditText)mView.findViewById(R.id.editFlat);
            editLandmark=(EditText)mView.findViewById(R.id.land_mark);

            // Address filters cap each field at its resource maximum, which
            // validateSecondPageFields checks again.
            editStreetName.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_street_name)));
            editBuildingName.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_building_name)));
            editFlatNo.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_flat_name)));
            editLandmark.setFilters(Config.getAddressFilter(getResources().getInteger(R.integer.max_length_landmark)));
            mCbxTerms = (CheckBox) mView.findViewById(R.id.cbxAccept);
            mImgSubmitReg = (ImageView) mView.findViewById(R.id.imgRegisterSubmit);
            mTermsAndCondition = (TextView) mView.findViewById(R.id.termsAndCondition);
            txtCity.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            txtArea.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            txtPincode.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            editStreetName.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            editBuildingName.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            editFlatNo.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            editLandmark.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mCbxTerms.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            mTermsAndCondition.setTypeface(Config.getCustomTypeFace(getActivity(), Config.CustomFonts.BITTER_REGULAR));
            // Shows the stored city name. mCityName holds the same stored value from onCreate
            // until the city picker changes both.
            txtCity.setText(getActivity().getSharedPreferences("CityPref", Context.MODE_PRIVATE).getString("city_name", "Mumbai"));



            // Terms acceptance is checked before validation, which checks it again. The bundle
            // carries only the ids and names of the location; onSubmitRegistrationArea receives
            // these keys exactly as written, including "aream_name".
            mImgSubmitReg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCbxTerms.isChecked()) {
                        if(validateSecondPageFields()) {
                            FragmentManager manager = getActivity().getFragmentManager();
                            Fragment fragment = manager.findFragmentByTag(RegistrationFragment.class.getSimpleName());
                            if (fragment != null && fragment instanceof RegistrationFragment) {
                                RegistrationFragment f = (RegistrationFragment) fragment;
                                Bundle bundle = new Bundle();
                                bundle.putInt("city_code", mCityId);
                                bundle.putString("city_name", mCityName);
                                bundle.putInt("area_code", mAreaId);
                                bundle.putString("aream_name", mAreaName);
                                bundle.putString("state_name", mStateName);
                                bundle.putString("country_name", mCountryName);

                                f.onSubmitRegistrationArea(bundle);
                            }
                        }
                    } else {
                        showToast("Please accept the terms and service");
                    }
                }
            });


            // Opens the city list. Its rows come from the city reply, so the list is empty if that
            // reply has not arrived.
            txtCity.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCityDialog.show();
                }
            });

            // Listener for the unfiltered list: the position indexes mArrArea. It is a named
            // variable so the search watcher can restore it when the query is cleared. The pincode
            // is shown from an int, so a value of 123456 shows as "123456".
            OnItemClickListener areaItemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mAreaName = mArrArea.get(i).getAreaName();
                    mAreaId = mArrArea.get(i).getAreaId();
                    setArea(mAreaName);
                    txtPincode.setText(Integer.toString(mArrArea.get(i).getPincode()));
                    mAreaDialog.dismiss();
                }
            };
            mListAreas.setOnItemClickListener(areaItemClickListener);
            // A different city code resets the picked area, the pincode and the search text,
            // empties the area list and fetches the areas for the new code. Choosing the current
            // city only closes the dialog.
            mListCities.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Cities.City city = mArrCity.get(i);
                    if(mCityId != city.getCityCode()) {
                        mCityId = city.getCityCode();
                        mCityName = city.getCityName();
                        mStateName = city.getStateName();
                        mCountryName = city.getCountryName();
                        txtCity.setText(mCityName);
                        mAreaId = 0;
                        mAreaName = "";
                        txtArea.setText(mAreaName);
                        txtPincode.setText("");
                        // Clearing the search text fires any attached watcher. With the list
                        // already empty, that watcher changes nothing.
                        mEdtAreaSearch.setText("");
                        mArrArea.clear();
                        mAreaAdapter.notifyDataSetChanged();
                        getAreaName();
                    }
                    mCityDialog.dismiss();
                }
            });
            // Opens the area picker with the current area text pre-filled as the query. The
            // keyboard is shown 100 ms later, once the dialog window is up. Because the setText
            // runs before the watcher is replaced, only a watcher left from an earlier opening
            // reacts to the pre-filled text.
            txtArea.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String areaSearchText = txtArea.getText().toString();
                    if (areaSearchText != null && !areaSearchText.isEmpty()) {
                        /*has some text that was already available in area text*/
                        mEdtAreaSearch.setText(areaSearchText);
                        /*move the cursor to the end of text*/
                        mEdtAreaSearch.setSelection(mEdtAreaSearch.getText().length());
                    }
                    mAreaDialog.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showKeyBoard();
                        }
                    }, 100);
                    // Removing the previous watcher first keeps exactly one watcher on the search
                    // box across repeated openings.
                    mEdtAreaSearch.removeTextChangedListener(mAreaSearchWatcher);
                    mAreaSearchWatcher = new TextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // Both the query and each name are upper-cased, so the match ignores
                            // case: "park" matches "West Park" because "PARK" is in "WEST PARK".
                            String search = mEdtAreaSearch.getText().toString().toUpperCase();
                            Config.debug("Search Area Text "+search);
                            int textLength=search.length();
                            // tempArr is rebuilt from scratch on every change. A filtered adapter
                            // from an earlier keystroke shares the same list object.
                            tempArr.clear();

                            /*if array has value*/
                            if (mArrArea.size() != 0) {
                                // An empty query puts back the full adapter and the named
                                // listener, so positions index mArrArea again.
                                if (TextUtils.isEmpty(search)) {
                                    tempArr.clear();
                                    mListAreas.setAdapter(mAreaAdapter);
                                    mListAreas.setOnItemClickListener(areaItemClickListener);

                                } else {
                                    for (int i = 0; i < mArrArea.size(); i++) {
                                        String areaName = mArrArea.get(i).getAreaName().toUpperCase();
                                        // Names shorter than the query are skipped, since they
                                        // cannot contain it.
                                        if (textLength <= areaName.length()) {
                                            if(areaName.contains(search)){
                                                tempArr.add(mArrArea.get(i));
                                            }
                                        }
                                    }
                                    // A new adapter over tempArr is set on every keystroke. Its
                                    // listener reads positions from tempArr, which match the
                                    // filtered rows.
                                    AreasAdapter adapter = new AreasAdapter(getActivity(), 0, 0, tempArr);
                                    mListAreas.setAdapter(adapter);
                                    mListAreas.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            mAreaName = tempArr.get(i).getAreaName();
                                            mAreaId = tempArr.get(i).getAreaId();
                                            setArea(mAreaName);
                                            txtPincode.setText(Integer.toString(tempArr.get(i).getPincode()));
                                            mAreaDialog.dismiss();
                                        }
                                    });
                                }
                            }

                        }

                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                        }
                        @Override
                        public void afterTextChanged(Editable editable) {

                        }
                    };
                    mEdtAreaSearch.addTextChangedListener(mAreaSearchWatcher);
                }
            });
            // The agreement text is rendered as HTML. LinkMovementMethod makes its links clickable
            // inside the TextView.
            mTermsAndCondition.setClickable(true);
            mTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
            String text = Config.AGREEMENT;
            mTermsAndCondition.setText(Html.fromHtml(text));

        }
        // The view is null on the first call when the tag matches neither page.
        return mView;
    }

    /**
     * set the area text on screen
     * @param text Area name of current selected
     */
    void setArea(String text){
        if (txtArea != null) {
            txtArea.setText(text);
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is toasted. Names allow letters,
     * spaces, periods and ampersands, so "Ann-Marie" fails on the hyphen. The mobile check here
     * only needs at least 10 characters. The password length is measured untrimmed, then any space
     * is rejected, then it must equal the confirmation. The birth date only has to be non-blank
     * text.
     */
    boolean validateFirstPageFields() {
        String firstName = mEdtFirstName.getText().toString();
        String lastName = mEdtLastName.getText().toString();
        String emailId = mEdtEmail.getText().toString();
        String mobileNo = mEdtMobile.getText().toString();
        String password = mEdtPassword.getText().toString();
        String cnfPassword = mEdtCnfPassword.getText().toString();
        String dob = mTxtDOB.getText().toString();

        if (TextUtils.isEmpty(firstName.trim())) {
            showToast("Please enter first name.");
            return false;
        } else if(!firstName.matches("[a-zA-Z .&]+")) {
            showToast("First Name cannot contain characters other than alphabets");
            return false;
        } else if (firstName.length() > getResources().getInteger(R.integer.max_length_first_name)) {
            showToast("First Name cannot contain more than " + getResources().getInteger(R.integer.max_length_first_name) + " characters");
            return false;
        } else if (TextUtils.isEmpty(lastName.trim())) {
            showToast("Please enter last name.");
            return false;
        } else if(!lastName.matches("[a-zA-Z .&]+")) {
            showToast("Last Name cannot contain characters other than alphabets");
            return false;
        } else if (lastName.length() > getResources().getInteger(R.integer.max_length_last_name)) {
            showToast("Last Name cannot contain more than " + getResources().getInteger(R.integer.max_length_last_name) + " characters");
            return false;
        } else if (TextUtils.isEmpty(emailId.trim())) {
            showToast("Please enter valid email id.");
            return false;
        } else if (emailId.length() > getResources().getInteger(R.integer.max_length_email)) {
            showToast("Email id cannot contain more than " + getResources().getInteger(R.integer.max_length_email) + " characters");
            return false;
        } else if (!isEmailIdValid(emailId)) {
            showToast("Please enter valid email id.");
            return false;
        } else if (TextUtils.isEmpty(mobileNo.trim())  || mobileNo.length() < 10) {
            showToast("Please enter correct mobile number");
            return false;
        } else if (password.length() < getResources().getInteger(R.integer.min_length_password)) {
            showToast("Please enter password atleast " + getResources().getInteger(R.integer.min_length_password) +" characters long.");
            return false;
        } else if (password.contains(" ")) {
            showToast("Password must not contain blank space.");
            return false;
        } else if (!password.equals(cnfPassword)) {
            showToast("Password does not match.");
            return false;
        } else if (TextUtils.isEmpty(dob.trim())) {
            showToast("Please select your date of birth.");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns at the first failure. The pincode fails with fewer than 6 characters, or when it is
     * all digits and parses to zero, as "000000" does. Each address line must be non-blank after
     * trimming and within its resource maximum, and the terms box must be checked.
     */
    boolean validateSecondPageFields() {

        if (TextUtils.isEmpty(txtCity.getText().toString().trim())) {
            showToast("City cannot be blank");
            return false;
        }
        else if (TextUtils.isEmpty(txtArea.getText().toString().trim())){
            showToast("Area cannot be blank");
            return false;
        }
        else if (txtPincode.getText().toString().length() < 6 || (TextUtils.isDigitsOnly(txtPincode.getText()) && Integer.parseInt(txtPincode.getText().toString()) == 0)){
            showToast("Please enter valid pincode");
            return false;
        }
        else if (TextUtils.isEmpty(editStreetName.getText().toString().trim())) {
            showToast("Street Name cannot be blank");
            return false;
        }
        else if (editStreetName.getText().length() > getResources().getInteger(R.integer.max_length_street_name)) {
            showToast("Street Name cannot contain more than " + getResources().getInteger(R.integer.max_length_street_name) + " characters");
            return false;
        }
        else if (TextUtils.isEmpty(editBuildingName.getText().toString().trim())) {
            showToast("Building Name cannot be blank");
            return false;
        }
        else if (editBuildingName.getText().length() > getResources().getInteger(R.integer.max_length_building_name)) {
            showToast("Building Name cannot contain more than " + getResources().getInteger(R.integer.max_length_building_name) + " characters");
            return false;
        }
        else if (TextUtils.isEmpty(editFlatNo.getText().toString().trim())) {
            showToast("Flat No / Wing cannot be blank");
            return false;
        }
        else if (editFlatNo.getText().length() > getResources().getInteger(R.integer.max_length_flat_name)) {
            showToast("Flat No / Wing cannot contain more than " + getResources().getInteger(R.integer.max_length_flat_name) + " characters");
            return false;
        }
        else if (TextUtils.isEmpty(editLandmark.getText().toString().trim())) {
            showToast("Landmark cannot be blank");
            return false;
        }
        else if (editLandmark.getText().length() > getResources().getInteger(R.integer.max_length_landmark)) {
            showToast("Landmark cannot contain more than " + getResources().getInteger(R.integer.max_length_landmark) + " characters");
            return false;
        }
        else if (!mCbxTerms.isChecked()) {
            showToast("You have to accept our terms & conditions");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Empty input is rejected before the platform email pattern is applied to the whole string.
     */
    boolean isEmailIdValid(String input) {
        return !TextUtils.isEmpty(input) && Patterns.EMAIL_ADDRESS.matcher(input).matches();
    }

    /**
     * Skips the toast when the fragment is detached, so late network replies or listeners do not
     * need their own check.
     */
    void showToast(String text){
        if(getActivity() != null){
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The area spinner is hidden for every reply; the city spinner only for tag 49. Each branch
     * casts obj to the type its request returns and refills the shared list in place, so the
     * adapters created in onCreate stay valid.
     */
    @Override
    public <T> void onResponse(T obj, int tag) {
        mProgArea.setVisibility(View.GONE);
        switch (tag){
            // area list response
            case 11:
                DeliveryArea area = (DeliveryArea) obj;
                mArrArea.clear();
                mArrArea.addAll(area.getArea());
                mAreaAdapter.notifyDataSetChanged();
                break;

            // city list response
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
     * Only the area spinner is hidden. The lists and the city spinner keep their current state.
     */
    @Override
    public void onError() {
        mProgArea.setVisibility(View.GONE);
    }

    /**
     * The picker opens at the year, month and day fields: today at first, then the last picked
     * date.
     */
    void createDateDialog(){
        DatePickerDialog dpDialog = new DatePickerDialog(getActivity(), pickerListener, year, month,  day);
        dpDialog.show();
    }

    /**
     * Picked values are stored before any checks, so a rejected date still becomes the picker's
     * next starting point. A date in the current year or later is rejected outright. A date in an
     * earlier year sets the shared calendar and birthDate, and is accepted only when
     * Util.calculateAge gives at least 18. If the current year is N, a date in N-1 passes the
     * first check but fails the age check. Only an accepted date updates lDate and the shown text,
     * and it moves focus to the email field.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
        // when dialog box is closed, below method will be called.
        @Override
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            year  = selectedYear;
            month = selectedMonth;
            day   = selectedDay;
            if (checkDateValidation(year, month, day)) {
                /*store the value in calendar instance so that we can modify it as per out requirement*/
                calender.set(Calendar.YEAR, year);
                calender.set(Calendar.MONTH, month);
                calender.set(Calendar.DATE, day);
                Date dt = calender.getTime();
                birthDate = dt.toString();
                if(Util.calculateAge(dt)<18)
                    showToast("Please return when you are 18!");
                else {
                    lDate = calender.getTimeInMillis();
                    Config.debug("Calendar Date: " + lDate);
                    try {
                        mTxtDOB.setText(formatDate(dt));
                        mEdtEmail.requestFocus();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            else{
                showToast("please enter valid age.");
            }
        }
    };

    /**
     * Uses the same yyyy-MM-dd pattern that onCreateView parses, so a picked date shown here reads
     * back in the same form.
     */
    String formatDate(Date date) throws ParseException {
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        String datenew = dt.format(date);
        return datenew;
    }


    /**
     * Returns true only when the year is earlier than the current year; month and day are not
     * used. If the current year is N, any date in N-1 passes and any date in N or later fails.
     */
    static Boolean checkDateValidation(int year, int month,int day) {

        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Config.debug(""+date);

        if(year < cal.get(Calendar.YEAR) ) {
            return true;
        }
        else {
            return false;
        }


    }

    /**
     * Attaches the same three editor listeners that onCreateView sets on page one, replacing them.
     * When page one was not built those fields are null, and the resulting exception is caught and
     * printed, so nothing is attached.
     */
    void checkSoftKeys(){
        try {
            mEdtCnfPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    int result = actionId & EditorInfo.IME_MASK_ACTION;
                    switch(result) {
                        case EditorInfo.IME_ACTION_DONE:
                            FragmentManager manager = getActivity().getFragmentManager();
                            Fragment fragment = manager.findFragmentByTag(RegistrationFragment.class.getSimpleName());
                            if (fragment != null && fragment instanceof RegistrationFragment) {
                                RegistrationFragment f = (RegistrationFragment) fragment;
                                if (validateFirstPageFields()) {
                                    f.onSubmitRegistrationDOB(lDate);
                                    f.getmViewPager().setCurrentItem(f.getmViewPager().getCurrentItem() + 1);
                                }
                            }
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mImgNextPage.getWindowToken(), 0);
                            break;
                    }
                    return false;
                }
            });

            mEdtFirstName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    int result = actionId & EditorInfo.IME_MASK_ACTION;
                    switch(result) {
                        case EditorInfo.IME_ACTION_NEXT:
                            mEdtLastName.requestFocus();
                            break;
                    }
                    return true;
                }
            });

            mEdtLastName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    int result = actionId & EditorInfo.IME_MASK_ACTION;
                    switch(result) {
                        case EditorInfo.IME_ACTION_NEXT:
                            mRadioMale.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mRadioMale.getWindowToken(), 0);
                            break;
                    }
                    return true;
                }
            });





        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * toggleSoftInput flips the keyboard's state, so it shows the keyboard only when it is hidden
     * at the moment of the call.
     */
    private void showKeyBoard() {
        if (getActivity()!=null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    /**
     * Dialogs are dismissed on stop but kept for reuse while this instance lives.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Only page two opens these dialogs. They stay built and can be shown again after the
        // fragment restarts.
        if(mCityDialog != null && mCityDialog.isShowing()){
            mCityDialog.dismiss();
        }
        if(mAreaDialog != null && mAreaDialog.isShowing()) {
            mAreaDialog.dismiss();
        }
    }
}
