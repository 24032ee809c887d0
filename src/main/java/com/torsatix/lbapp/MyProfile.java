/*
 * Shows the signed-in user's profile, opens other screens to edit personal details or the shipping
 * address, and changes the password in place. On creation it asks the server for the profile (tag
 * 36). onResponse stamps the session cart id on the result and writes it to the local database
 * (tag 8 UPDATE); onCompleteUpdation then reads it back (tag 8 SELECT) and onCompleteRetrieval
 * fills the text views. The password panel is validated and posted with tag 18, and a good reply
 * closes the screen. Each request shows mProgressArea and its callback hides it again.
 */
package com.torsatix.lbapp;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatix.adapters.AreasAdapter;
import com.torsatix.model.Address;
import com.torsatix.model.AreaData;
import com.torsatix.model.PeopleData;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.DateUtils;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives both local-database callbacks (DatabaseCallBack) and network callbacks
 * (NetworkReceiver). It tells results apart by integer tag: 8 for the stored profile, 36 for the
 * profile fetch, 18 for the password change and 17 for the detail update.
 */
public class MyProfile extends BaseActivity implements DatabaseCallBack, NetworkReceiver {
    /**
     * Holds the last list read from the local database; only its first element is ever displayed.
     */
    ArrayList<ProfileDetails> mArr;
    private Intent intent;
    private UserProfile profile ;
    Bundle bundle;
    private TextView personalDetail, firstName, lastName, gender, mobile, mailID, primaryAddress, area, changePassword,
            landmark, dob, pincode, shippingAddress;

    private TableLayout shippingDetailLayout ;
    private TableLayout myProfileTableLayout;
    private TableLayout personalDetailLayout;
    private TableLayout passwordLayout;
    private TableLayout editShippingDetailLayout;
    private TableLayout editPasswordLayout;
    private TableLayout editPersonalDetailLayout;
    private EditText editFirstName, editLastName, editMobile, editCurrentPassword,
            editNewPassword, editConfirmPassword, editAddress, editLandmark, editPincode;
    private TextView editDOB, editArea;
    private TextView mobileNumberLbl, genderLbl, firstNameLbl, lastNameLbl, emailIDLbl, newPwdLbl, currentPwdLbl,
            confirmPwdLbl, dobLbl, primaryAddressLbl, areaLbl, landmarkLbl, pincodeLbl;
    private ImageView updateUserDetails;
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;
    private AreasAdapter mAdapter;
    private ArrayList<AreaData> mArrArea = new ArrayList<>();
    ArrayList<AreaData> tempArr = new ArrayList<>();
    private String mAreaName = "";
    /**
     * Set from the first address of the retrieved profile; createJson sends it as a string, so 12
     * becomes "12".
     */
    private int mAreaId = 0;
    /**
     * Seeded with today's date in onCreate and overwritten by every picker selection, including
     * rejected ones.
     */
    private int year, month, day;                               //for managing the calender
    private Calendar calender;
    /**
     * Birth date in epoch milliseconds for createJson; stays 0 until the picker accepts a date.
     */
    private long dateOfBirth;
    /**
     * Becomes true once the password panel has been opened; it is never reset to false after that.
     */
    private boolean popUpUpdateImage;
    /**
     * currentCartId and oldCartId both start at 0.
     */
    private int currentCartId = 0 , oldCartId    = 0 ;
    private TrackDetails details;
    private ProgressBar mProgressArea;
    private PeopleData pdata;
    /**
     * Parsed once from the session in onCreate.
     */
    private int cartId = 0;
    /**
     * Mirrors whether the password panel is open: true when it is shown, false when it is hidden.
     */
    private Boolean changePasswordRequestMade ;
     private ProfileDetails profileDetails;
    /**
     * Created with this activity as both context and receiver, so every reply lands in onResponse
     * or onError.
     */
    private NetworkCall mInstance;
    private NetworkReceiver mReceiver;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);
        // The network helper must exist before fetchDataFromServer runs further down in onCreate.
        mInstance = new NetworkCall(this,this);
        updateUserDetails = (ImageView) findViewById(R.id.imageView1);
        popUpUpdateImage = false;
        dateOfBirth     = 0;
        changePasswordRequestMade = false;
        details = new TrackDetails();
        pdata   = new PeopleData();
        // The session value is cast to String and parsed, so a missing or non-numeric cartId
        // throws here and creation fails.
        cartId = Integer.parseInt((String) mSession.getUserDetails().get("cartId"));

        // initializing the variables and view for the my profile screen
        personalDetail      = (TextView) findViewById(R.id.textViewPersonalDetail);
        // Every display label and value view gets the same Bitter Regular typeface from Config.
        personalDetail.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        firstName           = (TextView) findViewById(R.id.firstName);
        lastName            = (TextView) findViewById(R.id.lastName);
        gender              = (TextView) findViewById(R.id.gender);
        mobile              = (TextView) findViewById(R.id.mobileNumber);
        mailID              = (TextView) findViewById(R.id.textViewEmailId);
        primaryAddress      = (TextView) findViewById(R.id.primaryAddress);
        area                = (TextView) findViewById(R.id.textViewArea);
        landmark            = (TextView) findViewById(R.id.textViewLandmark);
        dob                 = (TextView) findViewById(R.id.textViewDOB);
        pincode             = (TextView) findViewById(R.id.textViewPincode);
        changePassword      = (TextView) findViewById(R.id.textViewChangePassword);
        shippingAddress     = (TextView) findViewById(R.id.textViewShippingDetail);
        firstNameLbl        = (TextView) findViewById(R.id.firstNameLbl);
        firstName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        firstNameLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        lastNameLbl         = (TextView) findViewById(R.id.lastNameLbl);
        lastName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        lastNameLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        genderLbl           = (TextView) findViewById(R.id.genderLbl);
        gender.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        genderLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mobileNumberLbl     = (TextView) findViewById(R.id.mobileNumberLbl);
        mobile.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mobileNumberLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        emailIDLbl          = (TextView) findViewById(R.id.emailIDLbl);
        emailIDLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mailID.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        dobLbl              = (TextView) findViewById(R.id.dobLbl);
        dobLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        dob.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        primaryAddressLbl   = (TextView) findViewById(R.id.primaryAddressLbl);
        primaryAddress.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        primaryAddressLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        areaLbl             = (TextView) findViewById(R.id.areaLbl);
        areaLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        area.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        landmarkLbl         = (TextView) findViewById(R.id.landmarkLbl);
        landmarkLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        landmark.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        pincodeLbl          = (TextView) findViewById(R.id.pincodeLbl);
        pincodeLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        pincode.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        shippingAddress.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        changePassword.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        currentPwdLbl       = (TextView) findViewById(R.id.currentPwdLbl);
        currentPwdLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        newPwdLbl           = (TextView) findViewById(R.id.newPwdLbl);
        newPwdLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        confirmPwdLbl       = (TextView) findViewById(R.id.confirmPwdLbl);
        confirmPwdLbl.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));

        // initializing the variables and views for the Edit My profile Screen
        editFirstName           = (EditText) findViewById(R.id.editFirstName);
        editLastName            = (EditText) findViewById(R.id.editLastName);
        editMobile              = (EditText) findViewById(R.id.editMobileNumber);

        // The password inputs get the custom typeface; the name and mobile inputs keep the
        // default.
        editCurrentPassword     = (EditText) findViewById(R.id.editCurrentPassword);
        editNewPassword         = (EditText) findViewById(R.id.editNewPassword);
        editConfirmPassword     = (EditText) findViewById(R.id.editConfirmPassword);

        editCurrentPassword.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editNewPassword.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editConfirmPassword.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        myProfileTableLayout    = (TableLayout) findViewById(R.id.tblLayout);
        personalDetailLayout    = (TableLayout) findViewById(R.id.personalDetailLayout);
        shippingDetailLayout    = (TableLayout) findViewById(R.id.shippingDetailLayout);
        passwordLayout          = (TableLayout) findViewById(R.id.passwordLayout);
        editPasswordLayout      = (TableLayout) findViewById(R.id.changePasswordLayout);

        // The calendar starts at the current moment, so the date picker first opens on today.
        calender = Calendar.getInstance();
        year     = calender.get(Calendar.YEAR);
        month    = calender.get(Calendar.MONTH);
        day      = calender.get(Calendar.DAY_OF_MONTH);
        radioSexGroup = (RadioGroup) findViewById(R.id.radioGroupGender);
        mProgressArea = (ProgressBar) findViewById(R.id.progressBar1);
        mArr  = new ArrayList<ProfileDetails>();
        bundle = new Bundle();
        //updation of My profile Details
        fetchDataFromServer();

        // Both edit screens are started with request code 1; onActivityResult ignores the code and
        // reloads whenever result data comes back.
        personalDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the edit screen is not opened and only a toast is shown.
                if(Config.isNetConnected(mContext)) {
                    intent = new Intent(MyProfile.this, EditPersonalDetails.class);
                    startActivityForResult(intent, 1);
                }else{
                    showToast("No Internet Connection");
                }
            }
        });

        shippingAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Config.isNetConnected(mContext)) {
                    intent = new Intent(MyProfile.this, ChooseAddressToEdit.class);
                    startActivityForResult(intent, 1);
                }else{
                    showToast("No Internet Connection");
                }
            }
        });


        changePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the panel clears all three fields so earlier input is not resubmitted,
                // and shows the submit image. Closing it hides both and clears the request flag.
                if (editPasswordLayout.getVisibility() == View.GONE) {
                    updateUserDetails.setVisibility(View.VISIBLE);
                    popUpUpdateImage = true;
                    editPasswordLayout.setVisibility(View.VISIBLE);
                    editConfirmPassword.setText("");
                    editNewPassword.setText("");
                    editCurrentPassword.setText("");
                    if(!changePasswordRequestMade)
                        changePasswordRequestMade = true;
                } else {
                    editPasswordLayout.setVisibility(View.GONE);
                    updateUserDetails.setVisibility(View.GONE);
                    changePasswordRequestMade = false;

                }
            }

        });

        updateUserDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // various condition and validation for the fields are checked here
                if ((editPasswordLayout.getVisibility() == View.VISIBLE)) {
                    // The request is built and posted only when every check in passwordValidation
                    // passes.
                    if (passwordValidation()) {
                        Config.debug("password updation request" +editCurrentPassword
                                +" , "+editConfirmPassword+", "+editNewPassword);
                        updateUserPassword(createJsonForPassword());
                    }
                }
            }
        });
        // Registered last, after editConfirmPassword has been found.
        checkSoftKeys();
    }


    /**
     * Blanks the display fields; dob is not cleared here.
     */
    void setUserProfile() {
        firstName.setText("");
        lastName.setText("");
        gender.setText("");
        mobile.setText("");
        mailID.setText("");
        primaryAddress.setText("");
        area.setText("");
        landmark.setText("");
        pincode.setText("");
    }

    /**
     * Runs the checks in order and stops at the first one that fails, showing its toast and
     * returning false. For example, if min_length_password is 6, a current password "abc12" fails
     * the second check. A new password "abc def" passes the length check but fails the space
     * check. The confirmation must equal the new password exactly. An empty new password is caught
     * by the length check only when the minimum is above zero.
     */
    boolean passwordValidation() {                                              // password screen validations
        boolean flag = false;
        if (TextUtils.isEmpty(editCurrentPassword.getText())) {
            showText("Please enter the Current password ");
        } else if (editCurrentPassword.getText().length() < getResources().getInteger(R.integer.min_length_password)) {
            showToast("Please enter current password atleast " + getResources().getInteger(R.integer.min_length_password) + " characters long.");
        } else if (editNewPassword.getText().length() < getResources().getInteger(R.integer.min_length_password)) {
            showToast("Please enter new password atleast " + getResources().getInteger(R.integer.min_length_password) + " characters long.");
        } else if (editNewPassword.getText().toString().contains(" ")) {
            showToast("New password must not contain blank space.");
        } else if (!editNewPassword.getText().toString().equals(editConfirmPassword.getText().toString())) {
            showToast("Password does not match.");
        } else
            flag = true;
        return flag;
    }

    /**
     * Posts with tag 17. onResponse has no branch for 17, so a reply only hides the progress bar.
     */
    void updateUserDetailsData(JSONObject jsonRequest) {
        mProgressArea.setVisibility(View.VISIBLE);
        if(Config.isNetConnected(MyProfile.this)) {
            mInstance.postJsonData(Config.UPDATE_USER_DETAIL_URL, jsonRequest, 17);
            Config.debug("updateUserDetailsData");
        }else{
            mProgressArea.setVisibility(View.GONE);
            showToast("No Internet Connection");
        }
    }

    /**
     * Posts the JSON with tag 18; the reply is handled in onResponse.
     */
    void updateUserPassword(JSONObject jsonRequest){
        mProgressArea.setVisibility(View.VISIBLE);
        if(Config.isNetConnected(MyProfile.this)) {
            mInstance.postJsonData(Config.UPDATE_USER_PASSWOD_URL, jsonRequest, 18);
        }else{
            // When offline the progress bar stays visible, and proceed(500) opens TorsaTixActivity
            // and closes this screen half a second later.
            showToast("No Internet Connection");
            proceed(500);
        }
    }



    /**
     * Does nothing while editArea is null.
     */
    void setArea(String text) {                                                  // this function set the name of the area only
        if (editArea != null)
            editArea.setText(text);

    }


    void checkSoftKeys() {                                                    //Check the soft keys


        editConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Masking with IME_MASK_ACTION keeps only the action bits, so extra IME flags
                // don't stop a match with IME_ACTION_DONE.
                switch (actionId & EditorInfo.IME_MASK_ACTION) {
                    case EditorInfo.IME_ACTION_DONE:
                        if (passwordValidation()) {
                            // Done submits exactly as the update image does. The keyboard is
                            // hidden below whether or not validation passed.
                            updateUserPassword(createJsonForPassword());
                        }
                        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(updateUserDetails.getWindowToken(), 0);
                        break;
                    default:
                        break;
                }
                // Returning false lets the system's default handling of the editor action still
                // run.
                return false;
            }
        });
    }

    /**
     * SELECT with no payload under tag 8; the rows arrive in onCompleteRetrieval.
     */
    void getUserProfile(){
        mProgressArea.setVisibility(View.VISIBLE);
        new DatabaseOperation<ProfileDetails>(this,mContext,null,8,Config.Records.SELECT).execute();
    }

    void fetchDataFromServer() {
        // fetch the user profile from the server
        if(Config.isNetConnected(mContext)){
            // Any exception from getJsonData is only logged, and in that case the progress bar
            // stays visible.
            try {
                mProgressArea.setVisibility(View.VISIBLE);
                mInstance.getJsonData(Config.FETCH_PROFILE, 36);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            // When offline nothing is loaded, and the fields keep their layout defaults.
            showToast("No Internet Connection");
        }
    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {

    }

    /**
     * After the fetched profile is stored under tag 8, it is read straight back, so the screen
     * always shows the stored copy. The progress bar is hidden here and shown again by
     * getUserProfile.
     */
    @Override
    public void onCompleteUpdation(int tag, String msg) {
        mProgressArea.setVisibility(View.GONE);
        if(tag == 8){
            getUserProfile();
        }
    }

    @Override
    public<T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {

        // Assumes a non-empty list: mArr.get(0) throws IndexOutOfBoundsException if the database
        // returns no rows.
        if(tag == 8){
            mArr = (ArrayList<ProfileDetails>) obj;
             profileDetails = mArr.get(0);
            Config.debug(" Cart Data Cart Id"+ profileDetails.getCartId()+ "user profile " + profileDetails);
            firstName.setText(profileDetails.getFirstname());
            lastName.setText(profileDetails.getLastname());
            gender.setText(profileDetails.getGender());
            mobile.setText(profileDetails.getMobile());
            // The birth date is stored as a long and turned into display text by DateUtils.
            dob.setText(DateUtils.getStringFromLong(profileDetails.getDateOfBirth()));
            mailID.setText(profileDetails.getEmail());
            ArrayList<Address> addresses    = profileDetails.getAddressList();
            // Only the first address is shown. When there is none, the address, area, landmark and
            // pincode views keep their previous text and mAreaId keeps its value.
            if(null != addresses && addresses.size() > 0 ) {
                Address address = addresses.get(0);
                if (null != address) {
                    primaryAddress.setText(address.getAddress());
                    area.setText(address.getAreaName());
                    mAreaId = address.getAreaId();
                    landmark.setText(address.getLandmark());
                    pincode.setText(address.getPincode());
                }

            }
            getuserdata(obj);
        }
        // Hidden for every tag, not only 8.
        mProgressArea.setVisibility(View.GONE);
    }

    /**
     * Replaces mArr with the given list, cast without checking to ProfileDetails elements.
     */
    public <T> void getuserdata(ArrayList<T> obj) {
        mArr = (ArrayList<ProfileDetails>) obj;
    }



    /**
     * Parses and then reformats with the same yyyy-MM-dd pattern. Because the default format is
     * lenient, "2020-1-5" comes back as "2020-01-05". On a parse failure the exception is printed
     * and null is returned.
     */
    String stringToDate(String str) {
        SimpleDateFormat df;
        String formatteddate = null;
        df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date date = df.parse(str);
            formatteddate = df.format(date);
            Config.debug("string Datedate" + str);
        } catch (Exception ex) {
            System.out.println(ex);
        }
        return formatteddate;

    }
    @Override
    public void onCompleteDeletion(int tag, String msg) {
        mProgressArea.setVisibility(View.GONE);
    }

    @Override
    public void onDatabaseError(int status, String msg) {
        mProgressArea.setVisibility(View.GONE);
    }

    // Set the DOB for user
    void createDateDialog() {
        // Opens on the year, month and day fields, which hold today at first and the last picked
        // date afterwards.
        new DatePickerDialog(this, pickerListener, year, month, day).show();
    }

    // date format
    String formatDate(Date date) throws ParseException {                        //format the date value
        String datenew;
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        datenew             = dt.format(date);
        Config.debug("yyyy-MM-dd" + datenew);
        return datenew;

    }

    /**
     * Stores the selection in the fields before validating, so a rejected date still becomes the
     * picker's next starting point. The month is 0-based, as Calendar.MONTH expects, so it is
     * passed through unchanged.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year    = selectedYear;                                      // set the selected val
            month   = selectedMonth;                                    // to the state variables
            day     = selectedDay;

            if (checkDateValidation(year, month, day)) {                // if the selected year is before the current year
                calender.set(Calendar.YEAR, year);                      // Initializing the calender with valid year
                calender.set(Calendar.MONTH, month);                    // Initializing the calender with valid month
                calender.set(Calendar.DAY_OF_MONTH, day);               // Initializing the calender with valid day

                // Only the date fields were set, so the milliseconds keep the calendar's original
                // time of day.
                Date date = calender.getTime();                         // storing the miliseconds in long variabls for posting data to server
                dateOfBirth = calender.getTimeInMillis();

                Config.debug("date  " + date);
                try {
                    // editDOB is used without a null check; the exception from formatDate or a
                    // missing view is only logged.
                    editDOB.setText(formatDate(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                showToast("please enter valid age.");
        }
    };

    @Override
    public <T> void onResponse(T obj, int tag) {
        mProgressArea.setVisibility(View.GONE);
        if(tag == 18){
            ServerResponse response = (ServerResponse)obj;
            Config.debug(response.getMessage());
            if(response.getCode() == 200){
                Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }else{
                editCurrentPassword.setText("");
                editNewPassword.setText("");
                editConfirmPassword.setText("");
                editCurrentPassword.setFocusableInTouchMode(true);
                editCurrentPassword.requestFocus();
                Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
        else if(tag == 36){
            // Tag 36 is the profile fetch; the reply is cast without a check to UserProfile.
            profile= (UserProfile) obj;
            // The session cart id replaces whatever the server sent, so the stored profile always
            // carries the local cart. As in onCreate, the value must be a numeric string.
            int mCartId = Integer.valueOf((String) mSession.getUserDetails().get("cartId"));
            profileDetails = profile.getDetails();
            profileDetails.setCartId(mCartId);
            profile.setDetails(profileDetails);
            // Writes the profile with UPDATE under tag 8; completion continues in
            // onCompleteUpdation.
            new DatabaseOperation<ProfileDetails>(this,mContext,profileDetails,8,Config.Records.UPDATE).execute();
        }
    }

    @Override
    public void onError() {
        // Network failures only hide the progress bar; no message is shown.
        mProgressArea.setVisibility(View.GONE);
    }

    /**
     * Builds the detail-update body from the edit fields, radioSexButton, mailID and mAreaId.
     * Every view it reads must be assigned before it is called. dateOfBirth goes out as
     * milliseconds, or 0 if no date was accepted. A JSONException is logged, and the partly filled
     * object is still returned.
     */
    JSONObject createJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("firstname", editFirstName.getText().toString());
            json.put("lastname", editLastName.getText().toString());
            json.put("gender", radioSexButton.getText());
            json.put("dateOfBirth", dateOfBirth);
            json.put("email", mailID.getText());
            json.put("mobile", editMobile.getText().toString());
            json.put("area", "" + mAreaId);
            json.put("address", editAddress.getText().toString());
            json.put("pincode", editPincode.getText().toString());
            json.put("landmark", editLandmark.getText().toString());
            Config.debug("Registration JSON " + json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Both passwords pass through PasswordUtils.endodeMd5 before sending. The confirmation is not
     * sent because validation already required it to equal the new password.
     */
    JSONObject createJsonForPassword(){
        JSONObject json = new JSONObject();
        try{
            json.put("oldPassword", PasswordUtils.endodeMd5(editCurrentPassword.getText().toString()));
            json.put("newPassword", PasswordUtils.endodeMd5(editNewPassword.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
    /**
     * Same short toast as showToast; used only for the empty current-password message.
     */
    void showText(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Compares only the year. If the current year is Y, every day in year Y-1 passes, while any
     * day in Y, even January 1, fails.
     */
    static Boolean checkDateValidation(int year, int month, int day) {      // check the validity of the current selection
        Date date = new Date();                                             // get the current date
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Config.debug("" + date);
        if (year < cal.get(Calendar.YEAR))                                  //check if the selected year is before the current year
            return true;                                                    // if yes return true;
        else
            return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that carries data reloads the profile from the local database and closes the
        // password panel. Neither the request code nor the result code is checked.
        if(data != null){
            mProgressArea.setVisibility(View.VISIBLE);
            editPasswordLayout.setVisibility(View.GONE);
            getUserProfile();
        }
    }
    /**
     * The Handler is created on the calling thread, here the main thread. After TIME_OUT
     * milliseconds it starts TorsaTixActivity and finishes this screen.
     */
    void proceed(long TIME_OUT){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mContext,TorsaTixActivity.class);
                startActivity(intent);
                finish();

            }
        }, TIME_OUT);
    }

}
