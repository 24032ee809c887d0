/*
 * A dialog that shows one order's rating survey, taken from the NPSData passed in its arguments
 * under Config.NPS, and sends the user's answer back. Touching one of eleven score buttons goes
 * through ButtonListener, which marks that button pressed with resetButtons and parses the
 * button's label into rating. If the score is below the data's minimum, a checkbox list of reasons
 * is shown; each checkbox click adds or removes its response map in the shared responses list.
 * Submit copies rating and responses into the data, turns it into JSON with Gson, posts it and
 * dismisses; the rating and pressed button id survive recreation through the saved-instance
 * bundle.
 */
package com.torsatix.lbapp;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torsatix.model.NPSData;
import com.torsatix.utility.Config;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends DialogFragment implements
		NetworkReceiver {

	/**
	 * Set from getActivity in onCreateView and used to build the reason checkboxes and the toast.
	 */
	private Context context;
	private ButtonListener buttonListener;
	private View mView;
	private TextView mQuestion, mBillno, mDelDate, mRatingQuestion;
	private Button bSubmit;
	private LinearLayout mQuestionAnswer;
	private CheckBoxClickListener listerner;
	/**
	 * Reasons the user ticked; each entry is the same map object stored as a checkbox tag, so
	 * removing by tag finds it.
	 */
	private List<Map<String, Object>> responses = new ArrayList<Map<String, Object>>();
	/**
	 * -1 means no score chosen yet, and submit refuses to send while it stays -1.
	 */
	private int rating = -1;
	private NPSData data;
	/**
	 * View id of the score button shown as pressed; saved in the bundle and re-applied in onResume
	 * so the highlight comes back.
	 */
	private int pressedButtonID;
	private NetworkCall mInstance;
	private final String KEY_BUTTON_ID = "buttonID";
	private final String KEY_RATING = "rating";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This fragment is passed as the NetworkReceiver for the feedback post.
		mInstance = new NetworkCall(getActivity(), this);
		listerner = new CheckBoxClickListener();
		buttonListener = new ButtonListener();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ColorDrawable(0) is fully transparent, so only the inflated layout is drawn; the title
		// feature is dropped before the dialog's content is set.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		context = getActivity();
		mView = inflater.inflate(R.layout.fragment_feedback, container, false);
		mBillno = (TextView) mView.findViewById(R.id.tvBillNo);
		mQuestion = (TextView) mView.findViewById(R.id.tvQuestion);
		mRatingQuestion = (TextView) mView.findViewById(R.id.tvDescText);
		mDelDate = (TextView) mView.findViewById(R.id.tvDelDate);
		bSubmit = (Button) mView.findViewById(R.id.bSubmitFeedback);
		mQuestionAnswer = (LinearLayout) mView
				.findViewById(R.id.llQuestionAnswer);
		// After recreation, restores the rating and its button that onSaveInstanceState recorded.
		if (savedInstanceState != null) {
			resetButtons(savedInstanceState.getInt(KEY_BUTTON_ID));
			// Falls back to -1, meaning no score, when the key is absent.
			rating = savedInstanceState.getInt(KEY_RATING, -1);
		}
		bSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (data != null) {

					if (rating != -1) {
						data.setUserRating(rating);
						// A score at or above the minimum drops any reasons ticked earlier, e.g.
						// with minimum 7, picking 3, ticking two reasons and then picking 9 sends
						// an empty list.
						if (rating >= data.getMinRating()) {
							responses.clear();
						}
						data.setResponses(responses);
						Gson gson = new Gson();
						try {
							// Gson output is parsed into a JSONObject and posted to Config.NPS
							// with request tag 59.
							mInstance.postJsonData(Config.NPS, new JSONObject(
									gson.toJson(data)), 59);
						} catch (JSONException e) {

							e.printStackTrace();
						}
						// The dialog closes after the post call, even when the JSON conversion
						// threw.
						dismiss();

					} else {
						Toast.makeText(context, "Please rate your order",
								Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		setButtonListener();
		// getArguments must be non-null here; a missing NPSData closes the dialog instead of
		// filling it.
		data = (NPSData) getArguments().getSerializable(Config.NPS);
		if (data != null) {
			fillLayout();
		} else {
			dismiss();

		}
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_BUTTON_ID, pressedButtonID);
		outState.putInt(KEY_RATING, rating);
	}

	@Override
	public void onResume() {
		super.onResume();
		resetButtons(pressedButtonID);
	}

	/**
	 * All eleven score buttons share one touch listener, which reads the score from the touched
	 * button's text.
	 */
	void setButtonListener() {
		mView.findViewById(R.id.bRadio1).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio2).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio3).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio4).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio5).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio6).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio7).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio8).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio9).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio10).setOnTouchListener(buttonListener);
		mView.findViewById(R.id.bRadio11).setOnTouchListener(buttonListener);
	}

	/**
	 * Expects the question map to hold "quesName" and each response map to hold "respName"; one
	 * checkbox is added per response.
	 */
	private void fillLayout() {

		mBillno.setText("Bill Number " + data.getBillNo().toString());
		mDelDate.setText(data.getDeliveryDate());
		mRatingQuestion.setText(data.getRatingQuestion());
		mQuestion.setText(data.getQuestion().get("quesName").toString());
		List<Map<String, Object>> responses = data.getResponses();
		for (Map<String, Object> map : responses) {
			CheckBox cb = new CheckBox(context);
			cb.setText(map.get("respName").toString());
			cb.setButtonDrawable(R.drawable.custom_checkbox_button);
			// The map is kept as the tag so CheckBoxClickListener can add or remove it in
			// responses.
			cb.setTag(map);
			cb.setGravity(Gravity.TOP);
			cb.setOnClickListener(listerner);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(10, 10, 10, 10);

			mQuestionAnswer.addView(cb, params);

		}
		// Reasons stay hidden until a score below the minimum is touched.
		mView.findViewById(R.id.llQuestionAnswer).setVisibility(View.GONE);

	}

	@Override
	public <T> void onResponse(T obj, int tag) {

	}

	@Override
	public void onError() {

	}

	/**
	 * Handles every touch event on a score button and returns true, so the button's own pressed
	 * handling is skipped and only resetButtons sets the highlight; e.g. with minimum 7, touching
	 * "6" sets rating 6 and shows the reasons, while touching "8" hides them.
	 */
	class ButtonListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			resetButtons(v.getId());

			try {
				// Text that is not a number leaves the previous rating in place.
				rating = Integer.parseInt(((Button) v).getText().toString());
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			if (rating < data.getMinRating()) {
				mView.findViewById(R.id.llQuestionAnswer).setVisibility(
						View.VISIBLE);
			} else {
				mView.findViewById(R.id.llQuestionAnswer).setVisibility(
						View.GONE);
			}
			return true;

		}

	}

	/**
	 * Clears the pressed state on all eleven buttons, then presses the one with the given id; an
	 * id that matches no view leaves all of them unpressed.
	 */
	void resetButtons(int buttonID) {

		pressedButtonID = buttonID;

		mView.findViewById(R.id.bRadio1).setPressed(false);
		mView.findViewById(R.id.bRadio2).setPressed(false);
		mView.findViewById(R.id.bRadio3).setPressed(false);
		mView.findViewById(R.id.bRadio4).setPressed(false);
		mView.findViewById(R.id.bRadio5).setPressed(false);
		mView.findViewById(R.id.bRadio6).setPressed(false);
		mView.findViewById(R.id.bRadio7).setPressed(false);
		mView.findViewById(R.id.bRadio8).setPressed(false);
		mView.findViewById(R.id.bRadio9).setPressed(false);
		mView.findViewById(R.id.bRadio10).setPressed(false);
		mView.findViewById(R.id.bRadio11).setPressed(false);

		// mark the selected button as pressed
		View tempView = mView.findViewById(pressedButtonID);

		if (tempView != null) {
			tempView.setPressed(true);
		}
	}

	/**
	 * Keeps responses in step with which reason checkboxes are checked.
	 */
	class CheckBoxClickListener implements View.OnClickListener {

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			if (((CheckBox) v).isChecked()) {
				responses.add((Map<String, Object>) v.getTag());
			} else {
				responses.remove(v.getTag());
			}
		}
	}

}
