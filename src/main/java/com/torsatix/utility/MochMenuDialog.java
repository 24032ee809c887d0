/*
 * Shows a borderless, undimmed popup menu as an expandable list anchored near a screen point, and
 * turns taps on its rows into screen launches, city selection with a cart sync, a login panel or a
 * logout confirmation. The menu rows are built from the logged-in flag, so the click handlers read
 * child positions against that same flag to know which row was tapped. The host context is cast to
 * Activity and BaseActivity throughout, so it must be one. Call setmHeaderLayout before the login
 * path if the header should be hidden, and call setUserLoggedIn then setMenuAdapter to rebuild the
 * rows after the login state changes.
 */
package com.torsatix.utility;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.torsatix.adapters.MenuAdapter;
import com.torsatix.lbapp.BaseActivity;
import com.torsatix.lbapp.CityChangeDialog;
import com.torsatix.lbapp.ConfirmOrderDialog;
import com.torsatix.lbapp.EventTracker;
import com.torsatix.lbapp.FaqActivity;
import com.torsatix.lbapp.LoginFragment;
import com.torsatix.lbapp.MyBanyaPoints;
import com.torsatix.lbapp.MyFeedback;
import com.torsatix.lbapp.MyOrders;
import com.torsatix.lbapp.MyProfile;
import com.torsatix.lbapp.R;
import com.torsatix.lbapp.SessionManager;
import com.torsatix.model.MenuChild;
import com.torsatix.model.MenuGroup;
import com.torsatix.model.TrackDetails;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Handles its own dismiss, group clicks and child clicks, so the list listeners and the dialog
 * share the same fields.
 */
public class MochMenuDialog extends Dialog implements DialogInterface.OnDismissListener, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {


    private ExpandableListView mMenuList;
    private MenuAdapter mAdapter;
    private LinearLayout mHeaderLayout;
    private FrameLayout mLoginPanelContainer;

    /**
     * Must be a BaseActivity, because the handlers cast it to Activity and BaseActivity for
     * toasts, fragment managers and transitions.
     */
    Context mContext;
    /**
     * Decides both which rows getMenuArray builds and how onChildClick maps positions in the
     * account group, so the two must always agree.
     */
    boolean userLoggedIn;
    SessionManager mSession;

    /**
     * Holds the stored city_code that showCitySelectorDialog uses to decide whether the city
     * dialog can be cancelled.
     */
    private SharedPreferences cityPref;

    private SyncBulkCartDataUtil mSync;
    DialogFragment dialogFragment;


    /**
     * The layout and list are set up before the adapter is attached, because setMenuAdapter needs
     * mMenuList. The window is then pinned top-left at the given point, with fixed offsets chosen
     * by screen density. Example: a point of (100, 200) on HDPI gives x = 90 and y = 280. On MDPI
     * with a diagonal of 6 inches or more, x = 115 and y = 290, because the second MDPI test
     * overrides the first.
     */
    public MochMenuDialog(Context context, boolean userLoggedInFlag, int[] location_x_y, SessionManager session, FrameLayout loginContainer) {
        super(context);
        this.mContext = context;
        userLoggedIn = userLoggedInFlag;
        this.mSession = session;
        mLoginPanelContainer = loginContainer;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_menu_dialog);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(this);
        mMenuList = (ExpandableListView) findViewById(R.id.lstMenu);
        setMenuAdapter();
        mMenuList.setOnChildClickListener(this);
        mMenuList.setOnGroupClickListener(this);
        cityPref = mContext.getSharedPreferences("CityPref", Context.MODE_PRIVATE);
        mSync = SyncBulkCartDataUtil.getInstance();
        String mScreenDpi = Util.getScreenDpi(mContext);
        double diagonalInches = Util.getScreenDiagonalInches(mContext);
        int x = location_x_y[0];
        int y = location_x_y[1];
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.TOP | Gravity.LEFT;
        // Applies to every density, with the x offset changed only by the large MDPI case.
        wmlp.x = x - 10;
        if (mScreenDpi == Config.MDPI)
            wmlp.y = (y + 50);
        if (mScreenDpi == Config.MDPI && diagonalInches >= 6.0) {
            wmlp.x = x + 15;
            wmlp.y = (y + 90);
        }
        if (mScreenDpi == Config.HDPI)
            wmlp.y = (y + 80);
        if (mScreenDpi == Config.XHDPI)
            wmlp.y = (y + 100);
        if (mScreenDpi == Config.XXHDPI)
            wmlp.y = (y + 150);

    }


    @Override
    public void onDismiss(DialogInterface dialog) {
    }


    public boolean isUserLoggedIn() {
        return userLoggedIn;
    }


    public void setUserLoggedIn(boolean userLoggedIn) {
        this.userLoggedIn = userLoggedIn;
    }


    /**
     * Rebuilds the rows from the current login flag and replaces the adapter. Call it after
     * setUserLoggedIn, or the list keeps the old rows.
     */
    public void setMenuAdapter() {
        mAdapter = null;
        mAdapter = new MenuAdapter((Activity) mContext, getMenuArray(), mMenuList);
        mMenuList.setAdapter(mAdapter);
    }


    /**
     * Group order is fixed as chat 0, account 1, FAQ 2 and logout 3, and logout exists only when
     * logged in. The account children are profile, orders, points, feedback and city (0 to 4) when
     * logged in, or just profile and city (0 and 1) when not.
     */
    ArrayList<MenuGroup> getMenuArray() {
        ArrayList<MenuGroup> menu = new ArrayList<MenuGroup>();
        MenuGroup chat = new MenuGroup();
        chat.setTitle("Chat with Banya");
        chat.setImageId(R.drawable.menu_chat_button);
        MenuGroup account = new MenuGroup();
        account.setTitle("My Account");
        account.setImageId(R.drawable.menu_my_account_button);
        if (isUserLoggedIn()) {
            MenuChild childProfile = new MenuChild();
            childProfile.setSubtitle("My Profile");
            MenuChild childOrders = new MenuChild();
            childOrders.setSubtitle("My Orders");
            MenuChild childPoints = new MenuChild();
            childPoints.setSubtitle("Banya Points");
            MenuChild childFeedBack = new MenuChild();
            childFeedBack.setSubtitle("Feedback");

            account.getSubTitle().add(childProfile);
            account.getSubTitle().add(childOrders);
            account.getSubTitle().add(childPoints);
            account.getSubTitle().add(childFeedBack);

        } else {
            MenuChild childProfile = new MenuChild();
            childProfile.setSubtitle("My Profile");

            account.getSubTitle().add(childProfile);
        }


        // Added last in both branches, so the city row's position depends on the login state: 4
        // when logged in, 1 when not.
        MenuChild childCity = new MenuChild();
        childCity.setSubtitle("Change City");
        account.getSubTitle().add(childCity);
        MenuGroup faq = new MenuGroup();
        faq.setTitle("FAQ & About");
        faq.setImageId(R.drawable.menu_faq_button);
        MenuChild childFaq = new MenuChild();
        childFaq.setSubtitle("FAQ");
        MenuChild childAbout = new MenuChild();
        childAbout.setSubtitle("About Us");
        MenuChild childPolicy = new MenuChild();
        childPolicy.setSubtitle("Policy");
        faq.getSubTitle().add(childFaq);
        faq.getSubTitle().add(childAbout);
        faq.getSubTitle().add(childPolicy);
        MenuGroup logOut = new MenuGroup();
        logOut.setTitle("Logout");
        logOut.setImageId(R.drawable.menu_logout_button);
        menu.add(chat);
        menu.add(account);
        menu.add(faq);
        // Logout is added only when logged in, so group 3, and with it the logout confirmation,
        // cannot be reached otherwise.
        if (isUserLoggedIn())
            menu.add(logOut);
        return menu;

    }


    public void setmHeaderLayout(LinearLayout mHeaderLayout) {
        this.mHeaderLayout = mHeaderLayout;
    }


    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The positions match the order built by getMenuArray. Changing the row order there
        // without changing these checks would open the wrong screens.
        if (groupPosition == 2) {
            dismiss();
            Intent i = new Intent(mContext, FaqActivity.class);
            if (childPosition == 0) {
                i.putExtra("loadFragment", "faq");
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
            if (childPosition == 1) {
                i.putExtra("loadFragment", "about");
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
            if (childPosition == 2) {
                i.putExtra("loadFragment", "policy");
                mContext.startActivity(i);
                ((Activity) mContext).overridePendingTransition(0, 0);
            }
        } else if (groupPosition == 1) {

            if (isUserLoggedIn()) {

                if (childPosition == 0) {
                    Intent i = new Intent(mContext, MyProfile.class);
                    // The profile screen opens only when the session also reports a login. The
                    // orders, points and feedback branches below start their screens anyway, just
                    // without the user extras.
                    if (mSession.isLoggedIn()) {
                        HashMap<String, String> user = mSession.getUserDetails();
                        String userId = user.get("userId");
                        i.putExtra("userId", userId);
                        mContext.startActivity(i);
                        ((Activity) mContext).overridePendingTransition(0, 0);
                    }

                } else if (childPosition == 1) {
                    Intent i = new Intent(mContext, MyOrders.class);
                    if (mSession.isLoggedIn()) {
                        HashMap<String, String> user = mSession.getUserDetails();
                        String userId = user.get("userId");
                        i.putExtra("userId", userId);
                        String email = user.get("email");
                        i.putExtra("email", email);

                    }
                    mContext.startActivity(i);

                } else if (childPosition == 2) {
                    Intent i = new Intent(mContext, MyBanyaPoints.class);
                    if (mSession.isLoggedIn()) {
                        HashMap<String, String> user = mSession.getUserDetails();
                        String userId = user.get("userId");
                        i.putExtra("userId", userId);
                    }
                    mContext.startActivity(i);

                } else if (childPosition == 3) {
                    Intent i = new Intent(mContext, MyFeedback.class);
                    if (mSession.isLoggedIn()) {
                        HashMap<String, String> user = mSession.getUserDetails();
                        String userId = user.get("userId");
                        i.putExtra("userId", userId);
                    }
                    mContext.startActivity(i);

                } else if (childPosition == 4) {
                    //city selection
                    dismiss();
                    trackChangeCityEvents();
                    showCitySelectorDialog(2);
                    mSync.performSync(new SyncBulkResponse() {

                        @Override
                        public void onSyncComplete(boolean isSyncedSuccess) {
                            if (!isSyncedSuccess) {
                                ((BaseActivity) (mContext)).showToast("Server Error");
                            } else {
                                Config.debug("cart synced successfully");

                            }
                        }
                    }, (Activity) mContext);
                }

            } else {

                //not logged in case: profile opens login, then city selection
                if (childPosition == 0) {
                    dismiss();
                    hideBanner(View.INVISIBLE);
                    ((BaseActivity) (mContext)).showToast("You are not logged in");
                    loadLoginFragment(mLoginPanelContainer);
                } else if (childPosition == 1) {
                    dismiss();
                    trackChangeCityEvents();
                    showCitySelectorDialog(2);
                    mSync.performSync(new SyncBulkResponse() {

                        @Override
                        public void onSyncComplete(boolean isSyncedSuccess) {
                            if (!isSyncedSuccess) {
                                ((BaseActivity) (mContext)).showToast("Server Error");
                            } else {
                                Config.debug("cart synced successfully");

                            }
                        }
                    }, (Activity) mContext);
                }
            }


        }
        // Returning true marks every child click as handled, including positions that match no
        // branch.
        return true;
    }


    /**
     * Returns false so the list still does its normal group handling. Account and FAQ expand,
     * while chat and logout have no children and act only through the branches here.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        if (groupPosition == 0) {
            dismiss();
            Intent i = new Intent(mContext, ChatWindowActivity.class);
            i.putExtra("KEY_GROUP_ID", "0");
            i.putExtra("KEY_LICENCE_NUMBER", "YOUR_LICENCE_NUMBER");
            mContext.startActivity(i);
        } else if (groupPosition == 3) {
            confirmLogout();

        }
        return false;
    }


    /**
     * The from value picks the from_screen label: 1 for first launch, 2 for this menu and 3 after
     * logout. Any other value leaves the bundle empty.
     */
    public void showCitySelectorDialog(int from) {

        CityChangeDialog dialog = new CityChangeDialog();
        Bundle b = new Bundle();
        switch (from) {
            case 1:
                //first launch
                b.putString("from_screen", "SelectCityOnFirstLaunch");
                break;
            case 2:
                //from mooch menu
                b.putString("from_screen", "SelectCityFromMoochMenu");
                break;

            case 3:
                //after logout
                b.putString("from_screen", "SelectCityAfterLogout");
                break;

        }


        dialog.setArguments(b);
        // A missing city_code reads as "0", so the dialog can't be cancelled until a city has been
        // saved. This makes the first choice mandatory.
        String currentValue = cityPref.getString("city_code", "0");
        boolean cancellable = false;
        if (!(currentValue.equalsIgnoreCase("0"))) {
            cancellable = true;
        }
        dialog.setCancelable(cancellable);
        dialog.show(((Activity) mContext).getFragmentManager(), CityChangeDialog.class.getSimpleName());
    }


    /**
     * Adds the login panel to the given container only when no fragment with the LoginFragment tag
     * has been added yet, so repeated taps don't stack panels.
     */
    void loadLoginFragment(FrameLayout loginContainer) {
        LoginFragment fragment = new LoginFragment();
        boolean isAlreadyadded = Config.checkIfFragmentAdded(((Activity) mContext).getFragmentManager(), LoginFragment.class.getSimpleName());
        if (!isAlreadyadded)
            ((BaseActivity) (mContext)).addLoginFragment(loginContainer.getId(), fragment, LoginFragment.class.getSimpleName(), true);
    }


    /**
     * Shows the shared confirm dialog with the logout and continue-shopping labels. dialogSource 2
     * is passed along to that dialog. Any exception while building or showing it is printed and
     * not rethrown, so the menu stays usable.
     */
    void confirmLogout() {
        try {
            dialogFragment = new ConfirmOrderDialog();
            Bundle b = new Bundle();
            b.putInt("layoutFile", R.layout.activity_fragment_confirm_cancel);
            b.putString("btnText1", mContext.getResources().getString(R.string.btn_logout));
            b.putString("btnText2", mContext.getResources().getString(R.string.btn_continue_shopping));
            b.putInt("dialogSource", 2);
            dialogFragment.setArguments(b);
            dialogFragment.show(((BaseActivity) mContext).getFragmentManager(), ConfirmOrderDialog.class.getSimpleName());


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Sends one fixed analytics event for every city change started from this menu, in both the
     * logged-in and the logged-out branch.
     */
    private void trackChangeCityEvents() {
        TrackDetails details = new TrackDetails();
        details.setScreenName("CityChangeDialog");
        details.setCategoryName("ChangeCity");
        details.setActionName("ChangeCityFromMoochMenu");
        details.setLabel("ChangeCityFromMoochMenu");
        details.setEventType("CitySelection");
        EventTracker.TrackEvent((Activity) mContext, details);
    }


    /**
     * Does nothing unless setmHeaderLayout has supplied a header. The login path passes INVISIBLE,
     * which keeps the header's space in the layout.
     */
    void hideBanner(int visibilityType) {
        Config.debug("Hide Banner Called");
        if (mHeaderLayout != null)
            mHeaderLayout.setVisibility(visibilityType);
    }

}
