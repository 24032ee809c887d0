/*
 * Shows the FAQ menu of eight buttons inside FaqActivity, each styled with the Bitter Regular font
 * and handled by this fragment's onClick. A click sets the activity title and adds the matching
 * sub-page to the frmFragment container, tagged with that sub-page's class name. FaqActivity must
 * host this fragment, because onClick casts its activity to FaqActivity and calls that activity's
 * title and fragment helpers.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torsatix.utility.Config;

public class FaqFragment extends Fragment implements View.OnClickListener {
	private View mView;
	private Button mBtnDoubts, mBtnHowToShop, mBtnMyAccount,
			mBtnDeliveryDetails, mBtnCancel, mBtnPayment, mBtnRedemption,
			mBtnList;

	/**
	 * Kept public and argument-free because Android re-creates fragments through this constructor
	 * when restoring them.
	 */
	public FaqFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance survives activity re-creation, so onCreate is not repeated then.
		// onCreateView still runs again and rebuilds mView and the button fields for the new
		// activity.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the container attaches the returned view itself.
		mView = inflater.inflate(R.layout.layout_faq_fragment, container, false);
		mBtnDoubts = (Button) mView.findViewById(R.id.btnGeneralDoubts);
		mBtnHowToShop = (Button) mView.findViewById(R.id.btnHowtoShop);
		mBtnMyAccount = (Button) mView.findViewById(R.id.btnMyAccount);
		mBtnDeliveryDetails = (Button) mView
				.findViewById(R.id.btnDeliveryDetails);
		mBtnCancel = (Button) mView.findViewById(R.id.btnCancel);
		mBtnPayment = (Button) mView.findViewById(R.id.btnPayment);
		mBtnRedemption = (Button) mView.findViewById(R.id.btnRedemption);
		mBtnList = (Button) mView.findViewById(R.id.btnList);

		mBtnDoubts.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));
		mBtnHowToShop.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));
		mBtnMyAccount.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));
		mBtnDeliveryDetails.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));
		mBtnCancel.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));
		mBtnPayment.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));
		mBtnRedemption.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));
		mBtnList.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.BITTER_REGULAR));

		// One listener serves all eight buttons; onClick tells them apart by view id.
		mBtnDoubts.setOnClickListener(this);
		mBtnHowToShop.setOnClickListener(this);
		mBtnMyAccount.setOnClickListener(this);
		mBtnDeliveryDetails.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mBtnPayment.setOnClickListener(this);
		mBtnRedemption.setOnClickListener(this);
		mBtnList.setOnClickListener(this);

		return mView;

	}

	@Override
	public void onClick(View view) {
		// Throws ClassCastException if the host activity is not a FaqActivity.
		FaqActivity mFaqActivity = (FaqActivity) getActivity();
		// The checks are separate ifs, not else-if. Each click creates a fresh sub-page instance
		// and passes it to addFragment again.
		if (view.getId() == mBtnDoubts.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.doubts_title));
			GeneralDoubtsFragment generalDoubtsFragment = new GeneralDoubtsFragment();
			// The final true differs from the false FaqActivity passes for its root pages. Once
			// the back stack is empty again, the activity's listener resets the title to the FAQ
			// title.
			mFaqActivity.addFragment(R.id.frmFragment, generalDoubtsFragment,
					GeneralDoubtsFragment.class.getSimpleName(), true);
		}
		if (view.getId() == mBtnHowToShop.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.how_to_shop_title));
			HowToShopFragment howToShopFragment = new HowToShopFragment();
			mFaqActivity.addFragment(R.id.frmFragment, howToShopFragment,
					HowToShopFragment.class.getSimpleName(), true);
		}
		if (view.getId() == mBtnMyAccount.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.my_account_title));
			MyAccountInfoFragment myAccountInfoFragment = new MyAccountInfoFragment();
			mFaqActivity.addFragment(R.id.frmFragment, myAccountInfoFragment,
					MyAccountInfoFragment.class.getSimpleName(), true);
		}
		if (view.getId() == mBtnDeliveryDetails.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.delivery_details_title));
			DeliveryDetailsFragment deliveryDetailsFragment = new DeliveryDetailsFragment();
			mFaqActivity.addFragment(R.id.frmFragment, deliveryDetailsFragment,
					DeliveryDetailsFragment.class.getSimpleName(), true);
		}
		if (view.getId() == mBtnCancel.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.cancle_return_title));
			CancelReturnFragment cancelReturnFragment = new CancelReturnFragment();
			mFaqActivity.addFragment(R.id.frmFragment, cancelReturnFragment,
					CancelReturnFragment.class.getSimpleName(), true);
		}
		if (view.getId() == mBtnPayment.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.payments_title));
			PaymentsFragment paymentsFragment = new PaymentsFragment();
			mFaqActivity.addFragment(R.id.frmFragment, paymentsFragment,
					PaymentsFragment.class.getSimpleName(), true);
		}
		if (view.getId() == mBtnRedemption.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.redemption_title));
			RedemptionFragment redemptionFragment = new RedemptionFragment();
			mFaqActivity.addFragment(R.id.frmFragment, redemptionFragment,
					RedemptionFragment.class.getSimpleName(), true);
		}
		if (view.getId() == mBtnList.getId()) {

			mFaqActivity.setActivityTitle(getString(R.string.list_title));
			ListFaqFragment listFaqFragment = new ListFaqFragment();
			mFaqActivity.addFragment(R.id.frmFragment, listFaqFragment,
					ListFaqFragment.class.getSimpleName(), true);
		}
	}
}
