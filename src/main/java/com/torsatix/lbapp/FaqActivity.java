/*
 * Hosts one of four information pages in a single frame, chosen by the "loadFragment" intent
 * extra, and keeps the title text in step with what is shown. FaqFragment's buttons change the
 * title and add sub-pages. When the back stack empties while the FAQ page is resumed, the listener
 * puts the FAQ title back.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsatix.model.PeopleData;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;

public class FaqActivity extends BaseActivity {
	private FrameLayout mFrameLayout;
	private TextView mTxtTitle;
	private String tag_fragment = "";
	private TrackDetails details;
	private PeopleData pdata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);
		mFrameLayout = (FrameLayout) findViewById(R.id.frmFragment);
		mTxtTitle = (TextView) findViewById(R.id.title);

		Bundle bundle = getIntent().getExtras();
		details = new TrackDetails();
		pdata = new PeopleData();

		if (null != bundle) {
			// A bundle without the key falls back to "faq". With no extras at all, tag_fragment
			// stays empty, matches no branch in loadFragment, and the frame stays empty.
			tag_fragment = bundle.getString("loadFragment", "faq");
		}
		loadFragment(tag_fragment);

		getFragmentManager().addOnBackStackChangedListener(
				new FragmentManager.OnBackStackChangedListener() {
					@Override
					public void onBackStackChanged() {

						int count = getFragmentManager()
								.getBackStackEntryCount();
						// A count of zero means every sub-page added from FaqFragment has been
						// popped, so the title it changed is restored.
						if (checkIfFaqAdded() && count == 0) {
							mTxtTitle.setText(getString(R.string.faq_title));
						}

					}
				});
	}

	void setActivityTitle(String title) {
		mTxtTitle.setText(title);
	}

	/**
	 * Every branch tags its fragment with FaqFragment's simple name, so checkIfFaqAdded relies on
	 * its instanceof test to tell the FAQ page from the about, policy and deliver-now pages.
	 * Matching ignores case.
	 */
	void loadFragment(String title) {

		if (title.equalsIgnoreCase("faq")) {
			mTxtTitle.setText(getString(R.string.faq_title));
			mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext,
					Config.CustomFonts.BITTER_REGULAR));
			FaqFragment faqFragment = new FaqFragment();
			replaceFragment(mFrameLayout.getId(), faqFragment,
					FaqFragment.class.getSimpleName(), false);
		} else if (title.equalsIgnoreCase("about")) {
			mTxtTitle.setText(getString(R.string.about_title));
			mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext,
					Config.CustomFonts.BITTER_REGULAR));
			AboutUsFragment aboutUsFragment = new AboutUsFragment();
			replaceFragment(mFrameLayout.getId(), aboutUsFragment,
					FaqFragment.class.getSimpleName(), false);
		} else if (title.equalsIgnoreCase("policy")) {
			mTxtTitle.setText(getString(R.string.policy_title));
			mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext,
					Config.CustomFonts.BITTER_REGULAR));
			PolicyFragment policyFragment = new PolicyFragment();
			replaceFragment(mFrameLayout.getId(), policyFragment,
					FaqFragment.class.getSimpleName(), false);
		} else if (title.equalsIgnoreCase("deliver-now")) {
			mTxtTitle.setText(getString(R.string.deliver_now_title));
			mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext,
					Config.CustomFonts.BITTER_REGULAR));
			DeliverNowFragment deliverNowFragment = new DeliverNowFragment();
			replaceFragment(mFrameLayout.getId(), deliverNowFragment,
					FaqFragment.class.getSimpleName(), false);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkIfFaqAdded();
	}

	/**
	 * check if {@code FaqFragment} is added to activity and resumed
	 */
	boolean checkIfFaqAdded() {
		boolean isAdded = false;
		try {
			FragmentManager fm = getFragmentManager();
			Fragment f = fm.findFragmentByTag(FaqFragment.class
					.getSimpleName());
			// instanceof already excludes null. isResumed stops the title restore when the FAQ
			// page exists but is not in the foreground.
			if (f != null && f instanceof FaqFragment && f.isResumed()) {
				isAdded = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return isAdded;
	}
}
