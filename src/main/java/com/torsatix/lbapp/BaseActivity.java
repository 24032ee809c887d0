/*
 * Base Activity that screens extend for shared helpers: session lookups, one reusable progress
 * dialog, toasts, fragment transactions with set animations, the cart amount badge, the city
 * picker dialog, logout and event tracking. onCreate must run before most helpers, because it
 * creates mSession and mProgressDialog and sets mContext. The fragment helpers share
 * backStackCount, which subclasses supply through setBackStackCounter and which decides whether an
 * add or a click-driven removal pops the back stack first. Logout clears the city and super
 * express preferences and the stored cart sku ids, then hands off to the cart sync utility.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.crittercism.app.Crittercism;
import com.facebook.Session;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.BadgeView;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.MochMenuDialog;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.TutorialView;

import java.util.HashMap;

public class BaseActivity extends Activity {

    /**
     * Set to this same activity in onCreate and null before that, so helpers that read it need
     * onCreate to have run.
     */
    protected Activity mContext;
    public SessionManager mSession;
    private ProgressDialog mProgressDialog;
    /**
     * Left null by this class; setBadgeAmount does nothing until a subclass assigns it.
     */
    public BadgeView mBadgeView;
    public ImageView mImgDeliverNow;
    private int mProductSkuId;
    /**
     * The last toast shown, kept so the next showToast or showLongToast cancels it and the new
     * message takes its place at once.
     */
    Toast t;
    private Vibrator vibe;
    MochMenuDialog mMenuDialog;
    /**
     * Kept so that a second showCitySelectorDialog call can dismiss the dialog still on screen
     * before building a new one.
     */
    CityChangeDialog dialog;
    /**
     * Never read back from the FragmentManager; it only holds the last value passed to
     * setBackStackCounter, so subclasses must keep it current for addFragment, addCartFragment and
     * removeFragOnClick to decide correctly.
     */
    protected int backStackCount = 0;
    public boolean isSuperExpressAvailable = false;
    public boolean isCityChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = BaseActivity.this;
        mSession = new SessionManager(mContext);
        // instantiate it within the onCreate method
        mProgressDialog = new ProgressDialog(mContext);
        // Neither the back key nor a touch outside closes the dialog, so it stays up until
        // hideDialog dismisses it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
    }

    protected void setBackStackCounter(final int count) {
        backStackCount = count;
    }

    /**
     * Zero or negative amounts hide the badge; positive ones show it with a rupee sign and two
     * decimals in the default locale, e.g. 123.456 shows "₹ 123.46", while 0.001 is still positive
     * and shows "₹ 0.00".
     */
    public void setBadgeAmount(double amount) {
        if (mBadgeView != null) {
            if(amount < 0 || amount == 0) {
                mBadgeView.hide();
            } else {
                mBadgeView.show();
                mBadgeView.setText("₹ " + String.format("%.2f", amount));
            }
        }
    }

    public int getmProductSkuId() {
        return mProductSkuId;
    }

    public void setmProductSkuId(int mProductSkuId) {
        this.mProductSkuId = mProductSkuId;
    }

    /**
     * Gets user name
     */
    protected String getUserName() {
        // Returns the "email" entry of the session's user details, or null if that key is absent.
        HashMap<String, String> user = mSession.getUserDetails();
        // return user name

        return user.get("email");
    }

    /**
     * Gets user id
     */
    protected String getUserId_2() {
        // Returns the "userId" entry of the session's user details, or null if that key is absent.
        HashMap<String, String> user = mSession.getUserDetails();
        // return user id

        return user.get("userId");
    }

    public boolean isUserLoggedIn() {

        return mSession.isLoggedIn();

    }


    protected void showProgressDialog(String message) {
        try {
            // Set progress dialog message
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing())
            mProgressDialog.show();
        } catch (Exception e) {
            // Failures, such as showing a dialog whose window has gone, are printed and swallowed
            // so the caller carries on.
            e.printStackTrace();
        }
    }

    public void showProgressDialog() {
        try {
            // Transparent background with custom progress layout
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            if (!mProgressDialog.isShowing())
            mProgressDialog.show();
            // The custom layout is applied after show because AlertDialog, which ProgressDialog
            // extends, installs its own content on first show and would replace a layout set
            // earlier.
            mProgressDialog.setContentView(R.layout.progress_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * hide progress dialog
     */
    public void hideDialog() {
        // Does nothing when the dialog is null or not showing, so it can be called whatever state
        // the dialog is in.
        try {
            if (mProgressDialog != null) {
                if(mProgressDialog.isShowing()) {
                  mProgressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToast(String message) {
        if(t != null) {
            t.cancel();
        }
        t = Toast.makeText(BaseActivity.this, message,
                Toast.LENGTH_SHORT);
        t.show();
    }

    public void showLongToast(String message) {
        if (t != null) {
            t.cancel();
        }
        t = Toast.makeText(BaseActivity.this, message,
                Toast.LENGTH_LONG);
        t.show();
    }

    /**
     * Add Fragment
     *
     * @param container        - Container for the fragment
     * @param fragmentClass    - fragment to add
     * @param fragTag          - Tag for the fragment
     * @param isAddedToBackStack- Boolean parameter for adding to BackStack
     */
    protected void addFragment(final int container,
                               final Fragment fragmentClass,
                               final String fragTag,
                               final boolean isAddedToBackStack) {
        try {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            if (fragTag.equalsIgnoreCase
                    (CategoriesFragment.class.getSimpleName())) {
                ft.setCustomAnimations(
                        R.anim.push_from_right_in, R.anim.push_out_to_right,
                        R.anim.push_from_right_in, R.anim.push_out_to_right);
            } else {
                ft.setCustomAnimations(
                        R.anim.push_from_right_in, R.anim.push_out_to_right,
                        R.anim.push_from_right_in, R.anim.push_out_to_right);
            }

            // The top back-stack entry is popped before adding, unless ProductFragment is present
            // and backStackCount is below 2; e.g. with ProductFragment present, a count of 1 pops
            // nothing, while a count of 2 pops once. The pop is queued before the commit, so it
            // runs first.
            if (!Config.checkIfFragmentAdded
                    (fragManager, ProductFragment.class.getSimpleName())) {
                fragManager.popBackStack();
            } else if (backStackCount >= 2) {
                fragManager.popBackStack();
            }

            if (isAddedToBackStack) {
                // Recording the tag lets popFragmentByTag find this entry by name later.
                ft.addToBackStack(fragTag);
            }
            // add, unlike replace, keeps the fragments already in the container beneath the new
            // one.
            ft.add(container, fragmentClass, fragTag);
            ft.commit();
        } catch (Exception e) {
            // On any failure the transaction is dropped and the exception is logged to Crittercism
            // as handled; nothing reaches the caller.
            Crittercism.logHandledException(e);
        }
    }

    /**
     * Add cart Fragment
     *
     * @param container        - Container for the fragment
     * @param fragmentClass    - fragment to add
     * @param fragTag          - Tag for the fragment
     * @param isAddedToBackStack- Boolean parameter for adding to BackStack
     */
    protected void addCartFragment(final int container,
                               final Fragment fragmentClass,
                               final String fragTag,
                               final boolean isAddedToBackStack) {
        // Works like addFragment, with the same pop rule based on ProductFragment and
        // backStackCount, but uses the cart slide-up animations.
        try {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.cart_push_up_in, R.anim.cart_push_up_out,
                    R.anim.cart_push_up_in, R.anim.cart_push_up_out);

            if (!Config.checkIfFragmentAdded
                    (fragManager, ProductFragment.class.getSimpleName())) {
                fragManager.popBackStack();
            } else if (backStackCount >= 2) {
                fragManager.popBackStack();
            }

            if (isAddedToBackStack) {
                ft.addToBackStack(fragTag);
            }
            ft.add(container, fragmentClass, fragTag);
            ft.commit();
        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }

    /**
     * Add Login Fragment
     *
     * @param container        - Container for the fragment
     * @param fragmentClass    - fragment to add
     * @param fragTag          - Tag for the fragment
     * @param isAddedToBackStack- Boolean parameter for adding to BackStack
     */
    public void addLoginFragment(final int container,
                               final Fragment fragmentClass,
                               final String fragTag,
                               final boolean isAddedToBackStack) {
        // Unlike addFragment, pops nothing first, so the login fragment is stacked on whatever is
        // already shown.
        try {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            ft.setCustomAnimations(
                R.anim.push_from_right_in, R.anim.push_out_to_right,
                R.anim.push_from_right_in, R.anim.push_out_to_right);

            if (isAddedToBackStack) {
                ft.addToBackStack(fragTag);
            }
            ft.add(container, fragmentClass,
                    fragTag);
            ft.commit();
        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }

   /**
    * Acts as a toggle: if no fragment tagged GroceryFragment is added, one is added and the open
    * is tracked; otherwise removeFragment pops the top back-stack entry and the keyboard is
    * hidden.
    */
   void loadGroceryFragment(int container) {
        // Load Grocery Fragment
        GroceryFragment groceryFragment = new GroceryFragment();
        if(!Config.checkIfFragmentAdded(getFragmentManager(),
                GroceryFragment.class.getSimpleName())) {
            addFragment(container, groceryFragment, GroceryFragment.class.getSimpleName(),
                    true);
            // Tracked only on opening; closing sends no event.
            TrackDetails trackDetails = new TrackDetails();
            trackDetails.setScreenName("List");
            trackDetails.setCategoryName("ListButton");
            trackDetails.setActionName("ClickListButton");
            trackDetails.setLabel("List");
            EventTracker.TrackEvent(BaseActivity.this, trackDetails);
        } else {
            removeFragment(groceryFragment);
            hideKeyboard();
        }
    }

    void loadSearchFragment(int container, final String startFrom) {
        // Load Search Fragment
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search", startFrom);
        searchFragment.setArguments(bundle);
        if(!Config.checkIfFragmentAdded(getFragmentManager(),
                SearchFragment.class.getSimpleName())) {
            // Any tutorial overlay is dismissed before the search screen opens on top.
            TutorialView.getInstance(BaseActivity.this).dismiss();
            addFragment(container, searchFragment,
                    SearchFragment.class.getSimpleName(),
                    true);
            TrackDetails trackDetails = new TrackDetails();
            trackDetails.setScreenName("Search");
            trackDetails.setCategoryName("SearchProduct");
            trackDetails.setActionName("SearchStarted");
            trackDetails.setLabel("SearchProduct");
            trackDetails.setEventType("ProductSearch");
            EventTracker.TrackEvent(BaseActivity.this, trackDetails);
        } else {
            removeFragment(searchFragment);
            hideKeyboard();
        }
    }

    /**
     * Only closes search when it is present; unlike loadSearchFragment, it never opens one.
     */
    void removeSearchFragment() {
        // Remove Search Fragment
        SearchFragment searchFragment = new SearchFragment();
        if(Config.checkIfFragmentAdded(getFragmentManager(),
                SearchFragment.class.getSimpleName())) {
            removeFragment(searchFragment);
            hideKeyboard();
        }
    }

    /**
     * Needs a focused view for its window token, so with no focused view the keyboard is left as
     * it is.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager =
                (InputMethodManager) getSystemService(
                        INPUT_METHOD_SERVICE);
        View view;
        view = getCurrentFocus();
        if (view != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Add SearchProd Fragment
     *
     * @param container        - Container for the fragment
     * @param fragmentClass    - fragment to add
     * @param fragTag          - Tag for the fragment
     * @param isAddedToBackStack- Boolean parameter for adding to BackStack
     */
    protected void addSearchProdFragment(final int container,
                                   final Fragment fragmentClass,
                                   final String fragTag,
                                   final boolean isAddedToBackStack) {
        // Adds with no animations and pops nothing first, unlike addFragment.
        try {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();

            if (isAddedToBackStack) {
                ft.addToBackStack(fragTag);
            }
            ft.add(container, fragmentClass, fragTag);
            ft.commit();
        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }

    /**
     * Remove cart Fragment
     *
     * @param fragment - fragment to remove
     */
    protected void removeCartFragment(final Fragment fragment) {
        // The removal and the back-stack pop are both queued, with the removal committed first.
        try {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.cart_push_up_in, R.anim.cart_push_up_out,
                    R.anim.cart_push_up_in, R.anim.cart_push_up_out);
            ft.remove(fragment);
            ft.commit();
            fragManager.popBackStack();
        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }

    /**
     * Remove Fragment
     *
     */
    protected void removeFragOnClick() {
        // Pops one back-stack entry when backStackCount is 2 or more, or when it is exactly 1 and
        // ProductFragment is not present; e.g. a count of 1 with ProductFragment present leaves
        // everything in place.
        try {
            FragmentManager fragManager = getFragmentManager();

            boolean isProductFragVisible = Config.checkIfFragmentAdded(fragManager,
                    ProductFragment.class.getSimpleName());
            if(backStackCount >= 2) {
                FragmentTransaction ft = fragManager.beginTransaction();
                ft.setCustomAnimations(
                        R.anim.cart_push_up_in, R.anim.cart_push_up_out,
                        R.anim.cart_push_up_in, R.anim.cart_push_up_out);
                fragManager.popBackStack();
                ft.commit();
            } else if(backStackCount == 1 && !isProductFragVisible  ) {
                FragmentTransaction ft = fragManager.beginTransaction();
                ft.setCustomAnimations(
                        R.anim.cart_push_up_in, R.anim.cart_push_up_out,
                        R.anim.cart_push_up_in, R.anim.cart_push_up_out);
                fragManager.popBackStack();
                ft.commit();
            }
        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }


    /**
     * Replace Fragment
     *
     * @param container - Container for the fragment
     * @param fragmentClass - fragment to show
     * @param fragTag     - Tag for the fragment
     * @param isBackStack - Boolean parameter for adding to BackStack
     */
    protected void replaceFragment(int container,
                                   Fragment fragmentClass,
                                   String fragTag,
                                   boolean isBackStack) {
        // replace removes every fragment in the container before adding the new one. A tag equal
        // to CategoriesFragment's name, ignoring case, gets push-up animations for all four moves;
        // any other tag enters from the right, exits upward, re-enters upward on pop and leaves to
        // the right.
        try {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            if (fragTag.equalsIgnoreCase(CategoriesFragment.class.
                    getSimpleName())) {
                ft.setCustomAnimations(
                    R.anim.categories_push_up_in, R.anim.categories_push_up_out,
                    R.anim.categories_push_up_in, R.anim.categories_push_up_out);
            } else {
                ft.setCustomAnimations(
                        R.anim.push_from_right_in, R.anim.categories_push_up_out,
                        R.anim.categories_push_up_in, R.anim.push_out_to_right);
            }
            if (isBackStack) {
                ft.addToBackStack(fragTag);
            }
            ft.replace(container, fragmentClass, fragTag);
            ft.commit();

        } catch (Exception e) {
            // Unlike the other fragment helpers, this one prints the stack trace as well as
            // logging it to Crittercism.
            e.printStackTrace();
            Crittercism.logHandledException(e);
        }
    }


    /**
     * Remove Fragment
     *
     * @param fragment - fragment to remove
     */
    protected void removeFragment(Fragment fragment) {
        // The remove is committed first and then the top back-stack entry is popped, both queued
        // on the FragmentManager.
        try {
            FragmentManager fragManager = getFragmentManager();
            FragmentTransaction ft = fragManager.beginTransaction();
            ft.setCustomAnimations(
                    R.anim.push_from_right_in, R.anim.push_out_to_right,
                    R.anim.push_from_right_in, R.anim.push_out_to_right);
            ft.remove(fragment);
            ft.commit();
            fragManager.popBackStack();
        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }


    /**
     * Pop Fragment
     *
     */
    protected void popFragmentByTag(String fragmentName) {
        try {
            FragmentManager fragManager = getFragmentManager();
            // With flags 0, entries above the one with this name are popped and the named entry
            // stays; if no entry has that name, nothing is popped.
            fragManager.popBackStack(fragmentName, 0);
        } catch (Exception e) {
            Crittercism.logHandledException(e);
        }
    }

    /**
     * The cart rows come back through callBack; 6 and Config.Records.SELECT choose the operation
     * inside DatabaseOperation.
     */
    public void getCartData(DatabaseCallBack callBack) {
        // Performing long operation and update the UI without blocking UI
        new DatabaseOperation<>(callBack, mContext, null,
                6, Config.Records.SELECT).execute();
    }

    /*
    * Sync cart items with Server
    * */
    void syncCartItems(SyncBulkResponse callBack) {
            // Hands the sync to the shared SyncBulkCartDataUtil instance, which reports through
            // callBack.
            SyncBulkCartDataUtil.getInstance().performSync(callBack, BaseActivity.this);
    }

    /*
    * Track login events
    * */
    public void trackLoginEvents(String social_source) {
        TrackDetails trackDetails = new TrackDetails();
        trackDetails.setScreenName("Login");
        trackDetails.setCategoryName("Login");
        // The action name is fixed to Facebook whatever social_source holds; only the label
        // carries the source.
        trackDetails.setActionName("LoginViaFacebook");
        trackDetails.setEventType("Signin");
        trackDetails.setLabel(social_source);
        EventTracker.TrackEvent(BaseActivity.this, trackDetails);
    }

    /*
    * Show selected city Dialog
    * */
    public void showCitySelectorDialog(int fromClass) {
        // An earlier picker still on screen is closed first, so only one is shown at a time.
        if (dialog != null) {
            if(dialog.getDialog() != null) {
                dialog.getDialog().dismiss();
            }
        }
        dialog = new CityChangeDialog();

        Bundle args = new Bundle();
        // Values 1 to 4 set "from_screen"; any other value leaves the arguments without that key.
        switch (fromClass) {
            case 1:
                args.putString("from_screen",
                        "SelectCityOnFirstLaunch");
                break;
            case 2:
                args.putString("from_screen",
                        "SelectCityFromMoochMenu");
                break;
            case 3:
                args.putString("from_screen",
                        "SelectCityAfterLogout");
                break;
            case 4:
                args.putString("from_screen",
                        "SelectCityForced");
                break;
        }

        dialog.setArguments(args);
        SharedPreferences sp = mContext.getSharedPreferences("CityPref",
                Context.MODE_PRIVATE);
        // A missing city_code reads as "0", and "0" makes the dialog uncancelable, so it can't be
        // dismissed by back or an outside tap until a real city code is stored.
        String value = sp.getString("city_code", "0");
        if (value.equalsIgnoreCase("0")) {
            dialog.setCancelable(false);
        } else {
            dialog.setCancelable(true);
        }
        dialog.show(getFragmentManager(), CityChangeDialog.class.getSimpleName());
    }

    /*
    * Logout from facebook
    * */
    public void callFacebookLogout(Context context) {
        // An open active session is closed with its token cleared; with no active session, a new
        // one built from context is made active and cleared, so token information is cleared in
        // both cases.
        Session session = Session.getActiveSession();
        if (session != null) {

            if (!session.isClosed()) {
                session.closeAndClearTokenInformation();
            }
        } else {
            session = new Session(context);
            Session.setActiveSession(session);
            session.closeAndClearTokenInformation();

        }
    }

    /*
    * Log out from app
    * */
    void logoutFromApp(Dialog pDialog, SyncBulkResponse callBack) {
        // Steps run in order: dismiss the dialog, clear CityPref (so the next city picker reads
        // "0" and cannot be cancelled), clear SuperExpressPrefs, clear the stored sku ids, then
        // sync. commit() writes synchronously, so the preferences are empty before the sync
        // starts.
        if (pDialog != null) {
            pDialog.dismiss();
        }
        SharedPreferences sp = mContext.getSharedPreferences("CityPref",
                Context.MODE_PRIVATE);
        sp.edit().clear().commit();
        // Clear Super Express shared preferences
        mContext.getSharedPreferences(
                "SuperExpressPrefs",
                Context.MODE_PRIVATE).edit().clear().commit();
        // For when logged out clear session for sku IDs as well
        CartOperations.getInstance(BaseActivity.this).clearAllSkuId();
        // Sync updated cart items to server
        syncCartItems(callBack);
    }

    /*
    * Vibrate on add product in cart
    * */
    void vibrate(long milliSeconds) {
        // The Vibrator is fetched once and reused; Android requires the VIBRATE permission for
        // this call.
        if (vibe == null) {
            vibe = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibe.vibrate(milliSeconds);
    }

}
