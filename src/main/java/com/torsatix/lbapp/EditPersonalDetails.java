/*
 * Lets the user edit the stored profile's first name, last name, mobile number, gender and date of
 * birth, then sends the changes to the server. Setup binds the views and asks the local database
 * for the profile with tag 8; onCompleteRetrieval fills the form and seeds the date picker from
 * the stored birth date. The date picker writes the chosen date into dateOfBirth and the shared
 * Calendar. The save button validates the form, copies it into profileDetails as JSON and posts it
 * with tag 17. On a 200 reply, onResponse writes the same profileDetails back to the local
 * database and either moves on to address selection or returns RESULT_OK.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.ServerResponse;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.DateUtils;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPersonalDetails extends BaseActivity implements DatabaseCallBack, NetworkReceiver {

    private EditText editFirstName, editLastName, editMobile;
    private TextView textViewDOB;
    private RadioGroup radioSexGroup;
    private RadioButton radioSexButton;
    private int selectedId;
    private ProgressBar mProgressArea;
    private LinearLayout linearLayout;
    /**
     * Day fields that seed the date picker; onCompleteRetrieval fills them from the stored birth
     * date, and onDateSet overwrites them with the user's pick. The month is zero-based, as in
     * Calendar.MONTH, so the two can be passed between each other unchanged.
     */
    private int year = 0, month = 0, date = 0;
    /**
     * Birth date in epoch milliseconds, read by validation and sent in the JSON. It stays 0 until
     * the profile is loaded or a date is picked.
     */
    private long dateOfBirth = 0;
    private Calendar calender;
    private NetworkCall mInstance;
    private ImageView updateDetails;
    /**
     * Holds the last retrieved profile, and createJson overwrites its editable fields, so the
     * object posted to the server is the same one saved locally on success.
     */
    private ProfileDetails profileDetails;
    ArrayList<ProfileDetails> mArr;
    private String emailId, gender = "";
    private RadioButton mRadioButtonMale, mRadioButtonFemale;
    /**
     * Read from the launching Intent and false when the extra is absent; it chooses between
     * opening AddressSelection and returning a result after a successful save.
     */
    private boolean proceedToAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal_details);
        initializeVariables();
    }

    private void initializeVariables() {
        linearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
        editFirstName = (EditText) findViewById(R.id.editFirstName);
        editFirstName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editLastName = (EditText) findViewById(R.id.editLastName);
        editLastName.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        editMobile = (EditText) findViewById(R.id.editMobileNumber);
        editMobile.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        textViewDOB = (TextView) findViewById(R.id.editDOB);
        textViewDOB.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        radioSexGroup = (RadioGroup) findViewById(R.id.radioGroupGender);
        mProgressArea = (ProgressBar) findViewById(R.id.progressBar1);
        profileDetails = new ProfileDetails();
        mArr = new ArrayList<>();
        calender = Calendar.getInstance();
        mInstance = new NetworkCall(this, this);
        emailId = "";
        updateDetails = (ImageView) findViewById(R.id.imageView1);
        // Flags mean the name fields take plain text with keyboard suggestions turned off.
        proceedToAddress = getIntent().getBooleanExtra("proceedToAddress", false);

        editFirstName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editLastName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        try {
            mRadioButtonMale = (RadioButton) findViewById(R.id.radioMale);
            mRadioButtonFemale = (RadioButton) findViewById(R.id.radioFemale);
            mRadioButtonMale.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
            mRadioButtonFemale.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));

            Config.debug(radioSexButton.getText().toString() + " gender in my profile edit ");
        } catch (Exception e) {
            // radioSexButton is never assigned; the failure is ignored
        }

        // Requests the stored profile, whose answer arrives in onCompleteRetrieval under tag 8.
        getUserDetails();
        // Takes gender from whichever radio button is checked at this point; createJson reads the
        // buttons again when saving, so the value sent is the one checked at submit time.
        if (mRadioButtonMale.isChecked()) {
            gender = mRadioButtonMale.getText().toString();
            Config.debug(gender + " gender in my profile edit ");
        } else if (mRadioButtonFemale.isChecked()) {
            gender = mRadioButtonFemale.getText().toString();
            Config.debug(gender + " gender in my profile edit ");
        }

        textViewDOB.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createDateDialog();
            }
        });

        updateDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Only when every field passes and the profile converts to JSON is the update
                // posted; a null from createJson skips the request.
                if (checkValidateForDetails() && createJson() != null) {
                    updateUserDetailsData(createJson());
                    Config.debug("updateUserDetailsData update request" + checkValidateForDetails());
                }
            }
        });
    }

    /**
     * Tag 8 with SELECT asks for the profile records, and the same tag is reused later with UPDATE
     * to save the edited profile.
     */
    private void getUserDetails() {
        new DatabaseOperation<ProfileDetails>(this, mContext, null, 8,
                Config.Records.SELECT).execute();
    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {

    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {

    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {

        // Only tag 8 is handled here; other tags are ignored.
        switch (tag) {
            case 8:
                mArr = (ArrayList<ProfileDetails>) obj;
                // Keeps the last record in the list, so with several rows the final one fills the
                // form.
                for (ProfileDetails profDetails : mArr) {
                    profileDetails = profDetails;
                }
                Config.debug(" Cart Data " + "Cart Id" + profileDetails.getCartId() + " First Name "
                        + profileDetails.getFirstname());
                editFirstName.setText(profileDetails.getFirstname());
                editLastName.setText(profileDetails.getLastname().toString());
                editMobile.setText(profileDetails.getMobile().toString());
                dateOfBirth = profileDetails.getDateOfBirth();
                textViewDOB.setText(DateUtils.getStringFromLong(profileDetails.getDateOfBirth()));
                emailId = profileDetails.getEmail().toString();
                // Any gender other than the exact string "Female" checks the Male button.
                if (profileDetails.getGender().toString().equals("Female")) {
                    mRadioButtonFemale.setChecked(true);
                } else {
                    mRadioButtonMale.setChecked(true);
                }

                // Splits the stored birth date into year, month and day so the picker opens on it.
                calender.setTimeInMillis(dateOfBirth);
                year = calender.get(Calendar.YEAR);
                month = calender.get(Calendar.MONTH);
                date = calender.get(Calendar.DATE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {

    }

    @Override
    public void onDatabaseError(int status, String msg) {

    }

    void createDateDialog() {

        // Opens on the current year, month and day fields and writes its result through
        // pickerListener.
        final DatePickerDialog dpd = new DatePickerDialog(this, pickerListener, year, month, date);
        // Caps the picker at the current time, so no future date can be chosen.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }

    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {

            year = selectedYear;
            month = selectedMonth;
            date = selectedDay;

            // Only a year earlier than the current one is accepted; otherwise the fields keep the
            // new values but dateOfBirth and the label do not change.
            if (checkDateValidation(year, month, date)) {
                // Only year, month and day are set, so the time of day left in the shared Calendar
                // from earlier use carries into dateOfBirth.
                calender.set(Calendar.YEAR, year);
                calender.set(Calendar.MONTH, month);
                calender.set(Calendar.DATE, date);
                Date date = calender.getTime();
                dateOfBirth = calender.getTimeInMillis();
                Config.debug("date  " + dateOfBirth);
                try {
                    textViewDOB.setText(formatDate(date));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showToast("please enter valid age.");
            }
        }

    };

    /**
     * Compares only the year with the current year: any date in the current calendar year returns
     * false, and any date in an earlier year returns true, whatever the month and day.
     */
    static Boolean checkDateValidation(int year, int month, int day) {

        Date date = new Date();

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        Config.debug(date + "");

        if (year < cal.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    String formatDate(Date date) throws ParseException {
        // Pattern puts a four-digit year, two-digit month and two-digit day; a Calendar month of 0
        // prints as "01".
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd");
        String datenew = dt.format(date);
        Config.debug("yyyy-MM-dd" + datenew);
        return datenew;
    }

    void updateUserDetailsData(JSONObject jsonRequest) {
        // The progress bar is shown before the connectivity check; it is hidden again right away
        // when offline, or in onResponse when the tag 17 reply arrives.
        mProgressArea.setVisibility(View.VISIBLE);
        if (Config.isNetConnected(this)) {
            Config.debug("before updateUserDetailsData");
            // Tag 17 identifies this request's reply in onResponse.
            mInstance.postJsonData(Config.UPDATE_USER_DETAIL_URL, jsonRequest, 17);
            Config.debug("updateUserDetailsData");
        } else {
            mProgressArea.setVisibility(View.GONE);
            showToast("No Internet Connection");
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one message; true is returned
     * only when every check passes.
     */
    boolean checkValidateForDetails() {
        boolean flag = false;
        editFirstName.getText().toString().trim();
        editLastName.getText().toString().trim();
        Date dt = new Date(dateOfBirth);

        if (TextUtils.isEmpty(editFirstName.getText().toString().trim())) {
            Config.debug("editFirstName" + editFirstName.getText().toString());
            showText("Please enter first name");

        } else if (!editFirstName.getText().toString().matches("[a-zA-Z .&]+")) {
            showToast("First Name cannot contain characters other than alphabets");
        } else if (editFirstName.getText().length() > getResources().getInteger(R.integer.max_length_first_name)) {
            showToast("First Name cannot contain more than "
                    + getResources().getInteger(R.integer.max_length_first_name) + " characters");
        } else if (TextUtils.isEmpty(editLastName.getText().toString().trim())) {
            showText("Please enter last name");
            Config.debug("editLastName" + editLastName.getText().toString());
        } else if (!editLastName.getText().toString().matches("[a-zA-Z .&]+")) {
            showToast("Last Name cannot contain characters other than alphabets");
        } else if (editLastName.getText().length() > getResources().getInteger(R.integer.max_length_last_name)) {
            showToast("Last Name cannot contain more than "
                    + getResources().getInteger(R.integer.max_length_last_name) + " characters");
        } else if (editMobile.getText().toString().length() != 10) {
            Config.debug("editMobile" + editMobile.getText().toString() + " length "
                    + editMobile.getText().toString().length());
            showText("Please enter 10 digit mobile number");
        } else if (Util.calculateAge(dt) < 18) {
            showToast("Please return when you are 18!");
        } else {
            flag = true;
        }
        return flag;
    }

    JSONObject createJson() {
        // Gson turns profileDetails into a JSON string, which is then parsed into an org.json
        // object for the network call.
        Gson gson = new Gson();
        JSONObject json = null;
        try {
            // When neither button is checked, gender keeps its earlier value, which starts as an
            // empty string.
            if (mRadioButtonMale.isChecked()) {
                gender = mRadioButtonMale.getText().toString();
                Config.debug(gender + " mmmmmmmmmm in my profile edit createJson ");
            } else if (mRadioButtonFemale.isChecked()) {
                gender = mRadioButtonFemale.getText().toString();
                Config.debug(gender + " fffff in my profile edit createJson ");
            }
            // Writes the form into the shared profileDetails rather than a copy, so these values
            // are what onResponse later saves locally.
            profileDetails.setFirstname(editFirstName.getText().toString());
            profileDetails.setLastname(editLastName.getText().toString());
            profileDetails.setGender(gender);
            profileDetails.setDateOfBirth(dateOfBirth);
            profileDetails.setMobile(editMobile.getText().toString());

            Config.debug("in edit personal details json " + gson.toJson(profileDetails));

            json = new JSONObject(gson.toJson(profileDetails));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Null when parsing the Gson output throws JSONException.
        return json;
    }

    void showText(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError() {

    }

    @Override
    public <T> void onResponse(T obj, int tag) {

        // Only tag 17, the update reply, is handled; other tags are ignored.
        switch (tag) {
            case 17:
                mProgressArea.setVisibility(View.GONE);
                ServerResponse response = (ServerResponse) obj;
                // The server's message is toasted whatever the code.
                Toast.makeText(this, response.getMessage(), Toast.LENGTH_SHORT).show();
                if (response.getCode() == 200) {

                    // Saves the edited profile locally only after the server accepted it, reusing
                    // tag 8 with UPDATE.
                    new DatabaseOperation<ProfileDetails>(this, mContext,
                            profileDetails, 8, Config.Records.UPDATE).execute();

                    Intent intent = new Intent();

                    if (proceedToAddress) {
                        intent = new Intent(EditPersonalDetails.this, AddressSelection.class);
                        // Brings an existing AddressSelection instance to the front instead of
                        // stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivity(intent);
                    } else {
                        // Returns an empty Intent with RESULT_OK to the caller that started this
                        // screen.
                        setResult(Activity.RESULT_OK, intent);
                    }

                    // The screen closes on success in both branches; on a non-200 code it stays
                    // open so the user can retry.
                    finish();
                } else {
                    showToast(response.getMessage());
                }
                break;

            default:
                break;
        }
    }

}
