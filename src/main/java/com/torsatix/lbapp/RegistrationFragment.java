/*
 * Runs a two-page sign-up wizard and carries the result through to a local logged-in session. Both
 * pager pages report back through the SubmitRegistration callbacks: the date of birth is stored
 * first, and the area submission starts the flow. That flow reads every form field into fields,
 * posts them as JSON (network tag 12) and, on a 200 code, reads the stored profile (database tag
 * 8). It then merges the form values into the profile, opens the session, writes the profile back
 * and finally removes itself and any LoginFragment. The isRegistering flag is shared state that
 * stops overlapping submissions; it is cleared only on failure paths.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsatix.model.Address;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.Registration;
import com.torsatix.model.RegistrationDetails;
import com.torsatix.model.SocialMedia;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.TrackUserDetails;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the page callback target, the network receiver and the database callback, so one
 * instance must live through the whole chain of asynchronous replies.
 */
public class RegistrationFragment extends Fragment implements SubmitRegistration,NetworkReceiver,DatabaseCallBack {
    private NetworkCall mInstance;
    private Bundle registrationData;
    private View mView;
    private CustomViewPager mViewPager;

    /**
     * Set when a submission starts; reset only by an offline check, a non-200 reply or onError, so
     * after a successful registration further submissions are ignored.
     */
    private boolean isRegistering;
    private BaseActivity mBaseActivity;
    /**
     * Date of birth in milliseconds as delivered by onSubmitRegistrationDOB; 0 until the page
     * reports one, and sent as-is in both the request and the stored profile.
     */
    private long nDateL = 0;

    /**
     * Filled in stages: user id from the registration reply, then cart id and form values from the
     * database read, before it is written back and tracked.
     */
    UserProfile profile = new UserProfile();

    String firstName = "";
    String lastName = "";
    String emailId = "";
    String mobileNo = "";
    String password = "";
    String cnfPassword = "";

    private String flatNo = "";
    private String buildingName = "";
    private String streetName = "";
    private String landmark = "";
    /**
     * Unlike the other address fields this starts as null, but createJson always assigns it from
     * the pincode view before use.
     */
    private String pincode;

    private int mCityId = 0;
    private int mAreaId = 0;
    private String mCityName = "";
    private String mAreaName = "";
    private String mStateName = "";
    private String mCountryName = "";
    private ProgressBar mProgRegister;

    String gender = "";
    String dob = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mBaseActivity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes so pending network and database
        // callbacks still reach the same fields and progress bar.
        setRetainInstance(true);
        mInstance = new NetworkCall(getActivity(), this);
        mBaseActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Arguments may carry prefilled social-login values; getFragments reads them and
        // createJson reads AccessId from them again.
        registrationData = getArguments();
        mView = inflater.inflate(R.layout.layout_registration_fragment, container, false);

        mViewPager = (CustomViewPager) mView.findViewById(R.id.pager);
        mProgRegister = (ProgressBar) mView.findViewById(R.id.progRegister);

        // Swipe paging is disabled, so the pages move only when code changes the pager position.
        mViewPager.setFlingAllowed(false);

        mViewPager.setAdapter(new RegistrationPagerAdapter(getActivity().getFragmentManager(), getFragments()));

        return mView;
    }

    public CustomViewPager getmViewPager() {
        return mViewPager;
    }

    /**
     * Builds exactly two pages that share one SocialMedia object; with no arguments an empty
     * Bundle replaces null so later reads of AccessId still work, and the social fields keep their
     * defaults.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>();
        SocialMedia social = new SocialMedia();
        if (registrationData == null)
            registrationData = new Bundle();
        else {
            social.setFirstName(registrationData.getString("FirstName", ""));
            social.setLastName(registrationData.getString("LastName", ""));
            social.setAccessId(registrationData.getString("AccessId", ""));
            social.setDateOfBirth(registrationData.getString("BirthDay", ""));
            social.setEmail(registrationData.getString("Email", ""));
            // Falls back to "male" when the arguments carry no gender.
            social.setGender(registrationData.getString("Gender", "male"));
        }
        fList.add(RegistrationViewFragment.newInstance("firstPage", social));
        fList.add(RegistrationViewFragment.newInstance("secondPage", social));
        return fList;
    }


    @Override
    public void onSubmitRegistrationArea(Bundle bundle) {
        mCityId = bundle.getInt("city_code");
        mCityName = bundle.getString("city_name");
        mAreaId = bundle.getInt("area_code");
        // The key is read as "aream_name", so the sending page must use that exact key.
        mAreaName = bundle.getString("aream_name");
        mStateName = bundle.getString("state_name");
        mCountryName = bundle.getString("country_name");
        if (!isRegistering) {
            isRegistering = true;
            registerUser(createJson());
        } else
            Config.debug("Previous registration still in progress");
    }

    @Override
    public void onSubmitRegistrationDOB(long dateL) {
        Config.debug("nDateL Id " + dateL);
        nDateL = dateL;
    }

    /**
     * Check net connection and call the registration api
     *
     * @param json
     */
    void registerUser(JSONObject json) {
        mProgRegister.setVisibility(View.VISIBLE);
        if (Config.isNetConnected(getActivity()))
            mInstance.postJsonData(Config.REGISTRATION_URL, json, 12);
        else {
            mProgRegister.setVisibility(View.GONE);
            isRegistering = false;
            showToast("No internet connection");
        }
    }


    /**
     * @return JSONObject : local json object
     */
    JSONObject createJson() {
        JSONObject json = new JSONObject();

        TextView txtCity = (TextView) mView.findViewById(R.id.editCity);
        TextView txtArea = (TextView) mView.findViewById(R.id.editArea);
        TextView txtPincode = (TextView) mView.findViewById(R.id.pincode);

        EditText editStreetName = (EditText) mView.findViewById(R.id.editStreetName);
        EditText editBuildingName = (EditText) mView.findViewById(R.id.editBuilding);
        EditText editFlatNo = (EditText) mView.findViewById(R.id.editFlat);
        EditText editLandmark = (EditText) mView.findViewById(R.id.land_mark);
        CheckBox box = (CheckBox) mViewPager.findViewById(R.id.cbxAccept);


        EditText mEdtFirstName = (EditText) mViewPager.findViewById(R.id.edtRegFirstName);
        EditText mEdtLastName = (EditText) mViewPager.findViewById(R.id.edtRegLastName);
        EditText mEdtEmail = (EditText) mViewPager.findViewById(R.id.edtRegEmailId);
        EditText mEdtMobile = (EditText) mViewPager.findViewById(R.id.edtRegMobile);
        EditText mEdtPassword = (EditText) mViewPager.findViewById(R.id.edtRegPass);
        EditText mEdtCnfPassword = (EditText) mViewPager.findViewById(R.id.edtRegCnfPass);
        RadioButton mRadioMale = (RadioButton) mViewPager.findViewById(R.id.radioMale);
        RadioButton mRadioFemale = (RadioButton) mViewPager.findViewById(R.id.radioFemale);
        TextView txtDate = (TextView) mViewPager.findViewById(R.id.txtSelectDate);

        // These input types are applied at submit time, after the user has already typed the
        // names.
        mEdtFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mEdtLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        firstName = mEdtFirstName.getText().toString();
        lastName = mEdtLastName.getText().toString();
        emailId = mEdtEmail.getText().toString();
        mobileNo = mEdtMobile.getText().toString();
        password = mEdtPassword.getText().toString();
        cnfPassword = mEdtCnfPassword.getText().toString();

        // Address fields are trimmed, while name, email, mobile and password keep their spaces.
        flatNo = editFlatNo.getText().toString().trim();
        buildingName = editBuildingName.getText().toString().trim();
        streetName = editStreetName.getText().toString().trim();
        landmark = editLandmark.getText().toString().trim();
        pincode = txtPincode.getText().toString().trim();

        mCityName = txtCity.getText().toString().trim();

        // If neither radio is checked, gender keeps its previous value, which is "" on a first
        // attempt.
        if (mRadioMale.isChecked())
            gender = mRadioMale.getText().toString();
        if (mRadioFemale.isChecked())
            gender = mRadioFemale.getText().toString();


        Config.debug("createJson dateOfBirth nDateL" + nDateL);

        RegistrationDetails registrationDetails = new RegistrationDetails();
        registrationDetails.setFirstname(firstName);
        registrationDetails.setLastname(lastName);
        registrationDetails.setGender(gender);
        registrationDetails.setDateOfBirth(nDateL);

        registrationDetails.setEmail(emailId);
        registrationDetails.setMobile(mobileNo);
        // Only the encoded password goes into the request; the plain text stays in the password
        // field.
        registrationDetails.setPassword(PasswordUtils.endodeMd5(password));
        if (registrationData != null) {
            // The access id from a social login travels with the request, or "" when the arguments
            // lack it.
            registrationDetails.setAccessId(registrationData.getString("AccessId", ""));
        }
        ArrayList<Address> addresses = new ArrayList<>();
        registrationDetails.setAddressList(addresses);

        Address address = new Address();
        address.setCityCode(mCityId);
        address.setCityName(mCityName);
        address.setAreaId(mAreaId);
        address.setAreaName(mAreaName);
        address.setStateName(mStateName);
        address.setCountryName(mCountryName);

        address.setStreetName(streetName);
        address.setBuildingName(buildingName);
        address.setFlatNo(flatNo);
        address.setPincode(pincode);
        address.setLandmark(landmark);
        addresses.add(address);
        // Gson turns the model into a JSON string, which is parsed back into a JSONObject because
        // the network call takes that type.
        Gson gson = new Gson();
        try {
            json = new JSONObject(gson.toJson(registrationDetails));
        } catch (JSONException e) {
            Config.error(e.toString());
        }

        /**
         * track login event
         */
        trackLoginEvents();
        return json;
    }


    /**
     * Show toast
     *
     * @param text
     */
    void showToast(String text) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Track login events
     */
    private void trackLoginEvents() {
        TrackDetails details = new TrackDetails();
        details.setScreenName("Register");
        details.setCategoryName("Register");
        details.setActionName("Register");
        details.setEventType("Signin");
        details.setLabel(emailId.trim());
        EventTracker.TrackEvent(getActivity(), details);

    }

    /**
     * Read the stored profile from the database to get the cart id
     */
    void getUserProfile() {
        mProgRegister.setVisibility(View.VISIBLE);
        DatabaseOperation<ProfileDetails> mDbInsertion = new DatabaseOperation<ProfileDetails>(RegistrationFragment.this, getActivity(), null, 8, Config.Records.SELECT);
        mDbInsertion.execute();
    }

    /**
     * update profile details after cart is updated
     *
     * @param userProfile
     */
    void updateUserProfile(UserProfile userProfile) {
        mProgRegister.setVisibility(View.VISIBLE);
        ProfileDetails profile = userProfile.getDetails();
        DatabaseOperation<ProfileDetails> mDbInsertion = new DatabaseOperation<ProfileDetails>(RegistrationFragment.this, getActivity(), profile, 8, Config.Records.UPDATE);
        mDbInsertion.execute();
    }

    /**
     * Serves a fixed list built once in onCreateView; the state adapter may destroy and restore
     * pages, but getItem always returns the same instances.
     */
    private class RegistrationPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> mArrFragments;

        public RegistrationPagerAdapter(FragmentManager fm, List<Fragment> mArr) {
            super(fm);
            mArrFragments = mArr;
        }

        @Override
        public Fragment getItem(int position) {
            return mArrFragments.get(position);
        }

        @Override
        public int getCount() {
            return mArrFragments.size();
        }
    }

    /**
     * Pass profile details to the event tracker
     */
    private void trackUserDetails() {
        EventTracker.AppSessionStart(getActivity(), "Registration", String.valueOf(profile.getDetails().getCartId()), String.valueOf(profile.getDetails().getUserId()));

        PeopleData pd = new PeopleData();
        pd.setUserId(String.valueOf(profile.getDetails().getUserId()));
        pd.setEmail(profile.getDetails().getEmail());
        pd.setGender(profile.getDetails().getGender());
        EventTracker.addPeopleToWizRocket(getActivity(), pd);

        TrackUserDetails userDetails = new TrackUserDetails();
        userDetails.setName(profile.getDetails().getFirstname() + " " + profile.getDetails().getLastname());
        userDetails.setEmail(profile.getDetails().getEmail());
        userDetails.setIdentity(profile.getDetails().getUserId());
        userDetails.setPhone(profile.getDetails().getMobile());
        if (profile.getDetails().getGender().length() > 0)
            userDetails.setGender(profile.getDetails().getGender().substring(0, 1).toUpperCase());
        userDetails.setDob((new Date(profile.getDetails().getDateOfBirth())));
        EventTracker.TrackPeople(getActivity(), 1, userDetails);


    }


    @Override
    public <T> void onResponse(T obj, int tag) {
        mProgRegister.setVisibility(View.GONE);
        if (tag == 12) {
            Registration registartion = (Registration) obj;
            if (registartion.getCode() == 200) {
                Config.debug("Registartion " + registartion.getUserID());
                profile.getDetails().setUserId(registartion.getUserID());
                getUserProfile();
            } else {
                isRegistering = false;
                if (mBaseActivity != null) {
                    mBaseActivity.showToast(registartion.getMessage());
                }
            }
        }
    }

    @Override
    public void onError() {
        mProgRegister.setVisibility(View.GONE);
        isRegistering = false;
    }

    @Override
    public void onDatabaseError(int status, String msg) {

    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {

        mProgRegister.setVisibility(View.GONE);
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
        mProgRegister.setVisibility(View.GONE);
        if (tag == 8) {
            Config.debug("Updation of Profile Table completed");
            if (mBaseActivity != null && getActivity() != null) {
                mBaseActivity.showToast("Registered successfully");
                FragmentManager manager = getActivity().getFragmentManager();
                Fragment fragment = manager.findFragmentByTag(LoginFragment.class.getSimpleName());
                if (fragment != null && fragment instanceof LoginFragment) {
                    mBaseActivity.removeFragment(fragment);
                }
                mBaseActivity.removeFragment(this);
            }
        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {

    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
        mProgRegister.setVisibility(View.GONE);
        if (tag == 8) {
            ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) obj;
            for (ProfileDetails profileDetails : mArr) {
                Config.debug("Cart Registration " + profileDetails.getCartId());
                profile.getDetails().setCartId(profileDetails.getCartId());
                profile.getDetails().setFirstname(firstName);
                profile.getDetails().setLastname(lastName);
                Config.debug("onCompleteRetrieval dateOfBirth nDateL " + nDateL);
                profile.getDetails().setDateOfBirth(nDateL);
                Config.debug("onCompleteRetrieval profile.getDetails().getDateOfBirth() " + profile.getDetails().getDateOfBirth());
                profile.getDetails().setEmail(emailId);
                profile.getDetails().setGender(gender);
                profile.getDetails().setMobile(mobileNo);
                ArrayList<Address> addresses = new ArrayList<>();
                profile.getDetails().setAddressList(addresses);

                Address address = new Address();
                address.setCityCode(mCityId);
                address.setCityName(mCityName);
                address.setAreaId(mAreaId);
                address.setAreaName(mAreaName);
                address.setStateName(mStateName);
                address.setCountryName(mCountryName);
                address.setFlatNo(flatNo);
                address.setBuildingName(buildingName);
                address.setStreetName(streetName);
                address.setLandmark(landmark);
                address.setPincode(pincode);
                addresses.add(address);
            }
            // Ids are stored as strings by concatenating with ""; e.g. a cart id of 57 becomes
            // "57".
            mBaseActivity.mSession.createLoginSession("" + profile.getDetails().getCartId(), "" + profile.getDetails().getUserId(), profile.getDetails().getEmail());
            // Refreshes the menu so it reflects the new logged-in state.
            if (getActivity() != null && ((BaseActivity) getActivity()).mMenuDialog != null)
                ((BaseActivity) getActivity()).mMenuDialog.setMenuAdapter();

            // The update is started before tracking, but it runs asynchronously, so
            // trackUserDetails sees the profile already merged in memory.
            updateUserProfile(profile);
            trackUserDetails();

        }
    }
}
