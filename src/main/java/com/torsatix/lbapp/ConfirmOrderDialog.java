/*
 * Shows a reusable confirmation dialog whose layout, texts and behaviour come from fragment
 * arguments, with the dialogSource value picking the flow. Source 1 confirms or cancels checkout
 * on the host payment screen, and source 2 confirms or cancels logout. Source 3 is a one-button
 * notice that moves the host on to order confirmation once it is dismissed. For logout, this
 * dialog is handed to logoutFromApp as its SyncBulkResponse. onSyncComplete then clears the
 * session, social logins, cart and terms preference and decides where the user lands.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torsatix.model.TrackDetails;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.SocialLogin;
import com.torsatix.utility.SyncBulkResponse;

public class ConfirmOrderDialog extends DialogFragment implements SyncBulkResponse {

    /**
     * Set in onAttach and cast for each source: sources 1 and 3 need a CheckoutPaymentActivity
     * host, and source 2 needs a BaseActivity.
     */
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must hold layoutFile, dialogSource, btnText1 and textMessage, plus btnText2
        // when the layout has second_btn. first_btn is required, while second_btn and
        // android.R.id.text1 may be absent.
        View v = inflater.inflate(getArguments().getInt("layoutFile"), container, false);

        Button firstButton = (Button) v.findViewById(R.id.first_btn);
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Source 1 re-enables the payment buttons and logs the cancel action, source 2
                // starts logout and passes this dialog for the sync callback, and source 3 only
                // dismisses. Any other value leaves the dialog open.
                switch (getArguments().getInt("dialogSource")) {
                    case 1:
                        ((CheckoutPaymentActivity) mActivity).enablePaymentButtons();
                        trackCheckoutEvents(v.getId());
                        ConfirmOrderDialog.this.dismiss();
                        break;
                    case 2:
                        ((BaseActivity) mActivity).logoutFromApp(((BaseActivity) mActivity).mMenuDialog, ConfirmOrderDialog.this);
                        // Logs the logout confirmation, with the current user id as the label.
                        TrackDetails trackDetails = new TrackDetails();
                        trackDetails.setScreenName("Logout");
                        trackDetails.setCategoryName("Logout");
                        trackDetails.setActionName("Logout");
                        trackDetails.setEventType("Signin");
                        trackDetails.setLabel(((BaseActivity)mActivity).getUserId_2());
                        EventTracker.TrackEvent(mActivity, trackDetails);

                        ConfirmOrderDialog.this.dismiss();
                        break;
                    case 3:
                        ConfirmOrderDialog.this.dismiss();
                        break;
                }
            }
        });
        final Button secondButton = (Button) v.findViewById(R.id.second_btn);
        if (secondButton != null) {
            secondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Source 1 confirms checkout and logs it. Source 2 is the cancel side of
                    // logout: it closes the host's menu dialog, if any, and this dialog without
                    // logging out.
                    switch (getArguments().getInt("dialogSource")) {
                        case 1:
                            // Made unclickable before confirmCheckout, so further taps cannot
                            // repeat the confirmation while the dialog closes.
                            secondButton.setClickable(false);
                            ((CheckoutPaymentActivity) mActivity).confirmCheckout();
                            trackCheckoutEvents(v.getId());
                            ConfirmOrderDialog.this.dismiss();
                            break;
                        case 2:
                            if (mActivity != null && ((BaseActivity) mActivity).mMenuDialog != null)
                                ((BaseActivity) mActivity).mMenuDialog.dismiss();
                            ConfirmOrderDialog.this.dismiss();
                            break;
                    }
                }
            });
        }
        final TextView textView = (TextView) v.findViewById(android.R.id.text1);
        // set the button and textView properties as per the caller requirements.
        firstButton.setText(getArguments().getString("btnText1"));
        if (secondButton != null) {
            secondButton.setText(getArguments().getString("btnText2"));
        }
        if (textView != null) {
            textView.setText(getArguments().getString("textMessage"));
        }

        firstButton.setTypeface(Config.getCustomTypeFace(mActivity, Config.CustomFonts.MUSE_LIGHT), Typeface.BOLD);
        if (secondButton != null) {
            secondButton.setTypeface(Config.getCustomTypeFace(mActivity, Config.CustomFonts.MUSE_LIGHT), Typeface.BOLD);
        }

        if (textView != null) {
            textView.setTypeface(Config.getCustomTypeFace(mActivity, Config.CustomFonts.MUSE_LIGHT), Typeface.BOLD);
        }

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // making the background transparent.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Neither outside taps nor the back key close the dialog, so it ends only through a button
        // handler.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Both checkout buttons share one event: first_btn maps to a cancel action and second_btn to
     * an ok action, and any other id leaves the action unset.
     */
    private void trackCheckoutEvents(final int viewId) {
        TrackDetails trackDetails = new TrackDetails();
        trackDetails.setScreenName("PaymentCheckout");
        trackDetails.setCategoryName("PaymentCheckout");
        trackDetails.setLabel("PaymentCheckout");
        trackDetails.setEventType("Payment");

        switch (viewId) {
            case R.id.first_btn:
                trackDetails.setActionName("CODCancel");
                break;

            case R.id.second_btn:
                trackDetails.setActionName("CODOk");
                break;
        }
        EventTracker.TrackEvent(mActivity, trackDetails);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, but only source 3 goes on to the order confirmation screen.
        if (3 == (getArguments().getInt("dialogSource")))
            ((CheckoutPaymentActivity) mActivity).goToOrderConfirmationActivity();
    }

    @Override
    public void onSyncComplete(boolean isSyncedSuccess) {
        ((BaseActivity) mActivity).mSession.logoutUser();
        if (mActivity != null && ((BaseActivity) mActivity).mMenuDialog != null)
            ((BaseActivity) mActivity).mMenuDialog.setMenuAdapter();
        SocialLogin.getInstance().logoutFromGooglePlus(mActivity);
        // Logout if facebook login
        SocialLogin.getInstance().callFacebookLogout(mActivity);
        ((BaseActivity) mActivity).showToast("Logged out successfully.");
        // Delete the cart data on logout.
        CartOperations.getInstance(mActivity).deleteCart();
        CartOperations.getInstance(mActivity).getCartId();

        try {
            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("TermsAndConditionPref", Context.MODE_PRIVATE);
            // clear() empties the whole TermsAndConditionPref file, not only the removed key, and
            // commit writes it synchronously. Failures are only logged, and logout continues.
            sharedPreferences.edit().remove("key_terms_and_conditions").clear().commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // List screens just finish. The search screen restarts TorsaTixActivity as a fresh task
        // with its back stack cleared, and any other host shows the city selector with argument 3.
        if (mActivity instanceof SubCatTabActivity ||
                mActivity instanceof EditListActivity) {
            mActivity.finish();
        }

        else if (mActivity instanceof ProductSearchActivity){
            Intent intent = new Intent(mActivity,
                    TorsaTixActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            mActivity.startActivity(intent);
        }
        else {
            ((BaseActivity) mActivity)
                    .showCitySelectorDialog(3);
        }
    }

}
