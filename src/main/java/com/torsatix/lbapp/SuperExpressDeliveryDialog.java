/*
 * Lets the user pick a delivery area from a searchable list and switch super express delivery on
 * or off, then rebuilds the cart to match. On resume it fetches the city's areas (network tag 11),
 * and each area picked in the full-screen search dialog passes through onAreaSelected, which sets
 * the checkbox and messages. Pressing next starts a chain: get a cart id (tag 9), read the stored
 * profile (database tag 52), write it back with that cart id (tag 52 update), refresh the cart
 * (tag 24), then delete local cart rows and dismiss. Choices are kept in three preference files
 * shared with the rest of the app.
 */
package com.torsatix.lbapp;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsatix.adapters.AreasAdapter;
import com.torsatix.model.AreaData;
import com.torsatix.model.Cart;
import com.torsatix.model.CartID;
import com.torsatix.model.DeliveryArea;
import com.torsatix.model.ProfileDetails;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.UserProfile;
import com.torsatix.utility.Config;
import com.torsatix.utility.CustomTextView;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;

/**
 * Dialog where the user picks a delivery area and opts into super express delivery.
 */
public class SuperExpressDeliveryDialog extends DialogFragment implements NetworkReceiver, DatabaseCallBack, View.OnClickListener {

    /**
     * Adapter over the full area list, swapped back into the list view whenever the search text
     * becomes empty.
     */
    private AreasAdapter mAdapter;
    /**
     * Full area list for the current city, replaced in place by each tag 11 response so the
     * adapter keeps pointing at the same list.
     */
    private ArrayList<AreaData> mArrArea;
    private NetworkCall mInstance;
    private TextView mTxtFaq, mTxtReadyToGo, mTxtArea, mTxtMsg, mTxtUncheckMsg;
    private CustomTextView mTxtProceed;
    private ImageView mImgPrevious, mImgNext;
    private CheckBox mChkSuperExpress;
    private SharedPreferences mSuperExpressPrefs, mCityPrefs, mDefaultPrefs;
    private ProgressBar mProgressBar;
    private Dialog mAreaDialog;
    private EditText mEdtAreaSearch;
    private ListView mListAreas;
    private TextWatcher mAreaSearchWatcher;
    /**
     * mIsSuperExpressAvailable holds the selected area's availability flag, where 1 means
     * available; mCartID is the id that the tag 52 update writes into the profile.
     */
    private int mIsSuperExpressAvailable, mCartID, mAreaId, mSuperExpressTime;
    private TorsaTixActivity mBanyaActivity;
    private SessionManager mSession;
    /**
     * Starts at 1 and changes only when a picked area offers super express, so it names the city
     * whose cart id key is written on tag 9.
     */
    private int mCityCode = 1;
    private String mAreaName = "";
    /**
     * Filtered areas for the current search text; positions clicked in the filtered list index
     * into this list, not into mArrArea.
     */
    ArrayList<AreaData> tempArr = new ArrayList<>();
    /**
     * Profile that the tag 52 retrieval fills and the tag 52 update then saves.
     */
    private UserProfile profile = new UserProfile();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The preference fields used below were assigned in onCreateDialog, which the framework
        // calls before onCreateView when the fragment is shown as a dialog.
        View v = inflater.inflate(R.layout.dialog_super_express_delivery, container, false);
        if (mBanyaActivity == null) {
            mBanyaActivity = (TorsaTixActivity) getActivity();
        }
        mInstance = new NetworkCall(mBanyaActivity, this);
        mSession = new SessionManager(mBanyaActivity);
        mArrArea = new ArrayList<>();
        mAdapter = new AreasAdapter(mBanyaActivity, 0, 0, mArrArea);
        mTxtFaq = (TextView) v.findViewById(R.id.txtSuperExDel1);
        mTxtReadyToGo = (TextView) v.findViewById(R.id.txtSuperExDel2);
        mTxtMsg = (TextView) v.findViewById(R.id.txtSuperExDel3);
        mTxtArea = (TextView) v.findViewById(R.id.spnArea);
        mTxtUncheckMsg = (TextView) v.findViewById(R.id.txtSuperExDel4);
        mTxtProceed = (CustomTextView) v.findViewById(R.id.txtProceed);
        mChkSuperExpress = (CheckBox) v.findViewById(R.id.chkSuperExpress);
        mImgPrevious = (ImageView) v.findViewById(R.id.imgPrevious);
        mImgNext = (ImageView) v.findViewById(R.id.imgNext);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressbar);
        mImgPrevious.setOnClickListener(this);
        mImgNext.setOnClickListener(this);
        // Secondary full-screen dialog built once per view and reused; it holds the search box and
        // the area list, and onAreaSelected dismisses it.
        mAreaDialog = new Dialog(mBanyaActivity);
        mAreaDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAreaDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mAreaDialog.setContentView(R.layout.layout_areas_dialog);
        mEdtAreaSearch = (EditText) mAreaDialog.findViewById(R.id.edtSearchArea);
        mListAreas = (ListView) mAreaDialog.findViewById(R.id.lstArea);
        mTxtFaq.setTypeface(Config.getCustomTypeFace(mBanyaActivity, Config.CustomFonts.BITTER_REGULAR_2));
        mTxtReadyToGo.setTypeface(Config.getCustomTypeFace(mBanyaActivity, Config.CustomFonts.BITTER_REGULAR_2));
        mTxtMsg.setTypeface(Config.getCustomTypeFace(mBanyaActivity, Config.CustomFonts.BITTER_REGULAR_2));
        mTxtArea.setTypeface(Config.getCustomTypeFace(mBanyaActivity, Config.CustomFonts.BITTER_REGULAR_2));
        mTxtUncheckMsg.setTypeface(Config.getCustomTypeFace(mBanyaActivity, Config.CustomFonts.BITTER_REGULAR_2));
        mChkSuperExpress.setTypeface(Config.getCustomTypeFace(mBanyaActivity, Config.CustomFonts.BITTER_REGULAR_2));
        mEdtAreaSearch.setTypeface(Config.getCustomTypeFace(mBanyaActivity, Config.CustomFonts.BITTER_REGULAR_2));
        // Placeholder text appears only when no super express choice is saved; otherwise the
        // restored area name set below replaces it.
        if(!mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false)){
            mTxtArea.setText(getString(R.string.select_area));
        }
        mTxtFaq.setText(Html.fromHtml(String.format(getString(R.string.super_exp_del_faq), "")));
        mTxtFaq.setMovementMethod(new LinkMovementMethod());

        // Restores the saved area. mAreaId is read from preferences before onAreaSelected runs, so
        // the ids match there and the checkbox stays checked with the uncheck message hidden.
        if (mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false)) {
            AreaData area = new AreaData();
            mAreaId = mSuperExpressPrefs.getInt("area_code", 0);
            area.setAreaName(mSuperExpressPrefs.getString("aream_name", ""));
            area.setAreaId(mAreaId);
            area.setDeliveryTime(mSuperExpressPrefs.getInt("super_express_deliver_time", 0));
            // The city code is saved as a string ("" + mCityCode in onClick), so parsing here
            // turns it back into the int; the default "1" matches the mCityCode default.
            area.setCityCode(Integer.parseInt(mSuperExpressPrefs.getString("city_code", "1")));
            area.setSuperExpressAvailable(1);
            mChkSuperExpress.setChecked(true);
            onAreaSelected(area);
        }
        mListAreas.setAdapter(mAdapter);
        AdapterView.OnItemClickListener areaItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onAreaSelected(mArrArea.get(position));
            }
        };
        mListAreas.setOnItemClickListener(areaItemClickListener);
        // Each tap on the area field opens the search dialog, pre-filled with the current area
        // name unless the field still shows the placeholder.
        mTxtArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String areaSearchText = mTxtArea.getText().toString();
                if (areaSearchText != null && !areaSearchText.isEmpty() && !areaSearchText.equalsIgnoreCase(getString(R.string.select_area))) {
                    mEdtAreaSearch.setText(areaSearchText);
                    mEdtAreaSearch.setSelection(mEdtAreaSearch.getText().length());
                }
                mAreaDialog.show();
                // Posted 100 ms later so the keyboard toggle runs after show() has returned on the
                // main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyBoard();
                    }
                }, 100);
                // Removes the previous watcher before adding a new one, so only one watcher
                // filters the list however many times the field is tapped.
                mEdtAreaSearch.removeTextChangedListener(mAreaSearchWatcher);
                mAreaSearchWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Matching ignores case by upper-casing both sides. For example, "and"
                        // becomes "AND" and is kept for an area named "Andheri" because "ANDHERI"
                        // contains it.
                        String search = mEdtAreaSearch.getText().toString().toUpperCase();
                        Config.debug("Search Area Text " + search);
                        int textLength = search.length();
                        tempArr.clear();
                        // Nothing is filtered until the tag 11 area list has arrived; before that,
                        // typing leaves the list as it is.
                        if (mArrArea.size() != 0) {
                            // An empty search restores the full adapter and its click listener, so
                            // positions index mArrArea again.
                            if (TextUtils.isEmpty(search)) { //if edittext doesn't contains any text then set all data to listview
                                tempArr.clear();
                                mListAreas.setAdapter(mAdapter);
                                mListAreas.setOnItemClickListener(areaItemClickListener);
                            } else {
                                for (int i = 0; i < mArrArea.size(); i++) {
                                    String areaName = mArrArea.get(i).getAreaName().toUpperCase();
                                    if (textLength <= areaName.length()) {
                                        if (areaName.contains(search)) {
                                            tempArr.add(mArrArea.get(i));
                                        }
                                    }
                                }
                                // A new adapter and listener are installed on each keystroke so
                                // that clicks on the filtered rows resolve against tempArr.
                                AreasAdapter adapter = new AreasAdapter(mBanyaActivity, 0, 0, tempArr);
                                mListAreas.setAdapter(adapter);
                                mListAreas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        onAreaSelected(tempArr.get(position));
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
            }
        });
        // When super express is saved and the only-super-express flag is set, the area picker,
        // proceed text and next button are hidden, leaving only back; in every other case they are
        // shown.
        if (mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false)) {
            if(mDefaultPrefs.getBoolean("is_only_super_express_delivery", false)){
                mTxtReadyToGo.setVisibility(View.GONE);
                mTxtArea.setVisibility(View.GONE);
                mTxtProceed.setVisibility(View.GONE);
                mImgNext.setVisibility(View.GONE);
            } else {
                mTxtReadyToGo.setVisibility(View.VISIBLE);
                mTxtArea.setVisibility(View.VISIBLE);
                mTxtProceed.setVisibility(View.VISIBLE);
                mImgNext.setVisibility(View.VISIBLE);
            }
        } else {
            mTxtReadyToGo.setVisibility(View.VISIBLE);
            mTxtArea.setVisibility(View.VISIBLE);
            mTxtProceed.setVisibility(View.VISIBLE);
            mImgNext.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Runs before onCreateView, so the activity and the three preference files are ready by
        // the time the view code reads them.
        if (mBanyaActivity == null) {
            mBanyaActivity = (TorsaTixActivity) getActivity();
        }
        mDefaultPrefs = mBanyaActivity.getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE);
        mCityPrefs = mBanyaActivity.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        mSuperExpressPrefs = mBanyaActivity.getSharedPreferences("SuperExpressPrefs", Context.MODE_PRIVATE);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The no-title feature is requested before the dialog gets its content, and the
        // transparent background lets the layout draw its own edges.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Areas are fetched again on each resume, so the list follows the city code currently
        // stored in CityPref.
        getAreas();
    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
        // Tag 52 is shared by the profile read and the profile update; only the update reaches
        // this callback, and it moves the chain on to the cart refresh.
        if (tag == 52) {
            refreshCart();
        }
    }

    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
        // This is the tag 52 read. Each stored profile row is copied into one UserProfile, so with
        // several rows the last one wins, and the update then runs once.
        if (tag == 52) {
            ArrayList<ProfileDetails> mArr = (ArrayList<ProfileDetails>) obj;
            for (ProfileDetails profileDetails : mArr) {
                // mCartID comes from the tag 9 response.
                profile.getDetails().setCartId(mCartID);
                profile.getDetails().setFirstname(profileDetails.getFirstname());
                profile.getDetails().setLastname(profileDetails.getLastname());
                profile.getDetails().setDateOfBirth(profileDetails.getDateOfBirth());
                profile.getDetails().setEmail(profileDetails.getEmail());
                profile.getDetails().setGender(profileDetails.getGender());
                profile.getDetails().setMobile(profileDetails.getMobile());
                new ArrayList<>();
                profile.getDetails().setAddressList(profileDetails.getAddressList());
            }
            updateUserProfile(profile);
        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {
    }

    @Override
    public void onDatabaseError(int status, String msg) {
    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        switch (tag) {
            case 9:
                // Step one of the chain after next is pressed. For a guest, the new id is stored
                // under "city_" plus the city code; for example, city 1 with cart 345 writes
                // "city_1" = "345".
                mCartID = ((CartID) obj).getCartId();
                if (!mBanyaActivity.isUserLoggedIn()) {
                    SharedPreferences defaultPref = mBanyaActivity.getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE);
                    // The preference file depends on the saved flag. The uncheck path in onClick
                    // removes that flag before asking for a cart id, so its id goes to CityPref.
                    if(defaultPref.getBoolean("is_super_express_delivery_selected", false)){
                        mSuperExpressPrefs.edit().putString("city_" + mCityCode, "" + mCartID).commit();
                    } else {
                        mCityPrefs.edit().putString("city_" + mCityCode, "" + mCartID).commit();
                    }
                }
                // The profile read happens for guests and logged-in users alike; its result
                // carries mCartID into the database update.
                getUserProfile();
                break;
            case 11:
                mProgressBar.setVisibility(View.GONE);
                // Fills the shared list and notifies the full adapter; a filtered adapter already
                // installed keeps its own tempArr until the search text changes.
                DeliveryArea area = (DeliveryArea) obj;
                mArrArea.clear();
                mArrArea.addAll(area.getArea());
                mAdapter.notifyDataSetChanged();
                break;
            case 24:
                // Final step: drops the cached categories response and marks the city as changed,
                // so categories are reloaded for the new delivery mode.
                mInstance.clearUrlCache(Config.CATEGORIES_URL);
                mBanyaActivity.isCityChanged = true;
                // If the categories fragment is present, it is reloaded now with its open group
                // reset to -1, and the changed flag is cleared again; otherwise the flag stays
                // true.
                if (Config.checkIfFragmentAdded(mBanyaActivity.getFragmentManager(), CategoriesFragment.class.getSimpleName())) {
                    CategoriesFragment fragment = (CategoriesFragment) mBanyaActivity.getFragmentManager().findFragmentByTag(CategoriesFragment.class.getSimpleName());
                    fragment.setOpenGroupPosition(-1);
                    fragment.getCategoriesData();
                    mBanyaActivity.isCityChanged = false;
                }
                // Local cart rows are deleted under database tag 25; this class ignores that
                // deletion callback.
                deleteCart();
                if (mBanyaActivity.isUserLoggedIn()) {
                    RefreshCart refresh = (RefreshCart) obj;
                    mSession.createCartId(String.valueOf(refresh.getCartId()));
                }
                mProgressBar.setVisibility(View.GONE);
                // The dialog closes only after this last step succeeds; errors leave it open with
                // next enabled again.
                dismiss();
                break;
        }
    }

    @Override
    public void onError() {
        // Any network failure in the chain hides the progress bar and re-enables next so the user
        // can try again.
        mProgressBar.setVisibility(View.GONE);
        mImgNext.setEnabled(true);
        if (mBanyaActivity != null) {
            mBanyaActivity.showToast("Server Error");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgPrevious:
                dismiss();
                break;
            case R.id.imgNext:
                // Checked: saves the super express flag and the area and city details, then starts
                // the cart chain. The city, state and country names are copied from CityPref with
                // fixed defaults when they are missing.
                if (mChkSuperExpress.isChecked()) {
                    mDefaultPrefs.edit().putBoolean("is_super_express_delivery_selected", true).commit();
                    mBanyaActivity.mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_active);
                    SharedPreferences.Editor editor = mSuperExpressPrefs.edit();
                    editor.putString("aream_name", mAreaName);
                    editor.putInt("area_code", mAreaId);
                    editor.putString("city_code", "" + mCityCode);
                    editor.putString("city_name", mCityPrefs.getString("city_name", "Mumbai"));
                    editor.putString("state_name", mCityPrefs.getString("state_name", "Maharashtra"));
                    editor.putString("country_name", mCityPrefs.getString("country_name", "India"));
                    editor.putInt("super_express_deliver_time", mSuperExpressTime);
                    editor.commit();
                    // Next is disabled for the whole chain, which blocks repeated taps until
                    // onError, a missing connection or dismiss ends it.
                    mImgNext.setEnabled(false);
                    mProgressBar.setVisibility(View.VISIBLE);
                    getCartId();
                } else {
                    // Unchecked after super express was saved: clears the flag and runs the same
                    // chain, so the cart moves back to normal delivery.
                    if (mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false)) {
                        if(mDefaultPrefs.contains("is_super_express_delivery_selected"))
                            mDefaultPrefs.edit().remove("is_super_express_delivery_selected").commit();
                        mBanyaActivity.mImgDeliverNow.setImageResource(R.drawable.ic_instabanya_inactive);
                        // This CityPref cart id, or 0 if none is stored, is held until the tag 9
                        // response replaces it.
                        mCartID = mCityPrefs.getInt("cartId", 0);
                        mImgNext.setEnabled(false);
                        mProgressBar.setVisibility(View.VISIBLE);
                        getCartId();
                    } else {
                        // Unchecked and nothing saved before, so there is nothing to undo and the
                        // dialog just closes.
                        dismiss();
                    }
                }
                break;
        }
    }

    private void getAreas() {
        if (Config.isNetConnected(mBanyaActivity)) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The area list is requested for the city code stored in CityPref, defaulting to "1",
            // and the tag 11 response fills mArrArea.
            mInstance.getJsonData(Config.AREA_URL + "?code=" + mCityPrefs.getString("city_code", "1"), 11);
        } else
            mBanyaActivity.showToast("No Internet Connection");
    }

    private void onAreaSelected(AreaData area){
        boolean showUncheckMsg = true;
        // Picking the area that is already selected keeps the checkbox checked; picking a
        // different area unchecks it so the user must opt in again.
        if(mAreaId == area.getAreaId()){
            mChkSuperExpress.setChecked(true);
            mChkSuperExpress.setText(String.format(getString(R.string.super_exp_del_uncheck), getString(R.string.deliver_now_title)));
            mTxtUncheckMsg.setVisibility(View.GONE);
            showUncheckMsg = false;
        } else {
            mChkSuperExpress.setChecked(false);
            mChkSuperExpress.setText(String.format(getString(R.string.super_exp_del_check), getString(R.string.deliver_now_title)));
            mTxtUncheckMsg.setVisibility(View.VISIBLE);
        }
        // The new area is stored only after the comparison above, which needs the previous
        // mAreaId.
        mAreaId = area.getAreaId();
        mAreaName = area.getAreaName();
        mIsSuperExpressAvailable = area.getSuperExpressAvailable();
        mTxtArea.setText(mAreaName);
        mTxtMsg.setVisibility(View.VISIBLE);
        // For an area without super express, the checkbox is forced off and hidden, so pressing
        // next can only take the uncheck or dismiss path.
        if (1 == mIsSuperExpressAvailable) {
            mSuperExpressTime = area.getDeliveryTime();
            mTxtMsg.setText(area.getMessage());
            mChkSuperExpress.setVisibility(View.VISIBLE);
            if(showUncheckMsg)
                mTxtUncheckMsg.setVisibility(View.VISIBLE);
            // In only-super-express mode the server-supplied message replaces the area message and
            // the checkbox is hidden, so the saved choice cannot be changed here.
            if (mDefaultPrefs.getBoolean("is_super_express_delivery_selected", false)
                    && mDefaultPrefs.getBoolean("is_only_super_express_delivery", false)) {
                mTxtMsg.setText(mDefaultPrefs.getString("only_super_express_delivery_msg", ""));
                mChkSuperExpress.setVisibility(View.GONE);
            }
            // mCityCode is taken only from areas that offer super express; it is saved on next and
            // names the city key used on tag 9.
            mCityCode = area.getCityCode();
        } else {
            mTxtMsg.setText(String.format(getString(R.string.super_exp_del_not_available), getString(R.string.deliver_now_title)));
            mChkSuperExpress.setChecked(false);
            mChkSuperExpress.setVisibility(View.GONE);
            mTxtUncheckMsg.setVisibility(View.GONE);
        }
        // Closes the search dialog whether the pick came from the full list, the filtered list or
        // the restore in onCreateView.
        mAreaDialog.dismiss();
    }

    private void getCartId() {
        try {
            if (Config.isNetConnected(mBanyaActivity)) {
                // Its tag 9 response continues in onResponse; without a connection the chain stops
                // here and next is re-enabled.
                mInstance.getJsonData(Config.CART_ID_URL, 9);
            } else {
                mProgressBar.setVisibility(View.GONE);
                mImgNext.setEnabled(true);
                mBanyaActivity.showToast("No Internet Connection");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshCart() {
        if (Config.isNetConnected(mBanyaActivity)) {
            // Its tag 24 response finishes the chain in onResponse.
            mInstance.getJsonData(Config.REFRESH_CART_URL, 24);
        } else {
            mProgressBar.setVisibility(View.GONE);
            mImgNext.setEnabled(true);
            mBanyaActivity.showToast("No Internet Connection");
        }
    }

    private void deleteCart() {
        try {
            // Delete of all local cart rows (no record passed) under tag 25, run through the
            // DatabaseOperation helper with this dialog as callback.
            DatabaseOperation<Cart> mDatabaseHelper = new DatabaseOperation<>(SuperExpressDeliveryDialog.this, mBanyaActivity, null, 25, Config.Records.DELETE);
            mDatabaseHelper.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void getUserProfile() {
        // Reads the stored profile with tag 52; onCompleteRetrieval receives the rows.
        DatabaseOperation<ProfileDetails> mDatabaseHelper = new DatabaseOperation<>(SuperExpressDeliveryDialog.this, getActivity(), null, 52, Config.Records.SELECT);
        mDatabaseHelper.execute();
    }

    void updateUserProfile(UserProfile userProfile) {
        ProfileDetails profile = userProfile.getDetails();
        // Writes the profile carrying the new cart id under tag 52; onCompleteUpdation then starts
        // the cart refresh.
        DatabaseOperation mDatabaseHelper = new DatabaseOperation<ProfileDetails>(this, getActivity(), profile, 52, Config.Records.UPDATE);
        mDatabaseHelper.execute();
    }

    private void showKeyBoard() {
        // The delayed post can run after the fragment has left its activity, so the activity is
        // checked first.
        if (getActivity() != null) {
            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(inputManager != null)
                inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }
}
