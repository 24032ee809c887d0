/*
 * A shopping list kept in a database table, where each change goes through a DatabaseOperation
 * with tag 3 and reports back through the DatabaseCallBack methods. Add, delete and update show
 * the progress bar, run their operation, and once it completes reload the whole list with
 * getGrocery. The retrieval callback refills mArr in place with unfinished items first, then
 * finished ones, then blank filler rows, and notifies the adapter and the hosting activity. Row
 * actions from the adapter arrive through the DeleteGrocery callbacks, which also log analytics
 * events via EventTracker; the "AddGrocery" preference stays true until an insertion completes.
 */
package com.torsatix.lbapp;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.torsatix.adapters.GroceryAdapter;
import com.torsatix.model.Grocery;
import com.torsatix.model.PeopleData;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.DBHelper;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.TutorialView;

import java.util.ArrayList;
import java.util.List;

public class GroceryFragment extends Fragment implements DatabaseCallBack,
		DeleteGrocery {

	private View mView;
	private EditText mEdtNote;
	private ListView mListGrocery;
	private ImageView mImgAddToList;
	private GroceryAdapter mAdapter;
	private ProgressBar mProgress;
	private Dao<Grocery, Integer> mDao;
	private DBHelper mInstance;
	/**
	 * Backing list handed to the adapter; it is cleared and refilled rather than replaced, so the
	 * adapter sees each reload.
	 */
	private ArrayList<Grocery> mArr = new ArrayList<Grocery>();
	private TextView mTxtTitle;
	private SharedPreferences mGroceryPref;
	/**
	 * Read from the preference, defaulting to true until an insertion completes.
	 */
	private boolean isFirstTime = false;
	private SharedPreferences.Editor mEditor;
	private TrackDetails details;
	private PeopleData pdata;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so that mArr outlives rotation; the adapter is rebuilt with each new view.
		setRetainInstance(true);
		// Preferences are read only when an activity is attached.
		if (getActivity() != null) {
			mGroceryPref = getActivity().getSharedPreferences(
					"GroceryInitList", Context.MODE_PRIVATE);
			isFirstTime = mGroceryPref.getBoolean("AddGrocery",
					true);

		}
		mInstance = DBHelper.getInstance(getActivity());
		mDao = mInstance.getGroceryDao();
		details = new TrackDetails();
		pdata = new PeopleData();

	}

	/**
	 * Bulk insert of the given list; completion goes to onCompleteInsertion, which clears the
	 * first-time flag and reloads.
	 */
	void addGroceryToTable(ArrayList<Grocery> mArr) {

		mProgress.setVisibility(View.VISIBLE);
		DatabaseOperation<Grocery> mOperation = new DatabaseOperation<Grocery>(
				this, getActivity(), mArr, 3,
				Config.Records.INSERT_ALL);
		mOperation.execute();
	}

	/**
	 * Selects every row with a null payload; the rows arrive in onCompleteRetrieval.
	 */
	void getGrocery() {
		mProgress.setVisibility(View.VISIBLE);

		DatabaseOperation<Grocery> operation = new DatabaseOperation<Grocery>(
				this, getActivity(), null, 3,
				Config.Records.SELECT);
		operation.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = inflater.inflate(R.layout.layout_grocery_fragment, container,
				false);

		View header = getActivity().getLayoutInflater().inflate(
				R.layout.grocery_list_header, null);

		mTxtTitle = (TextView) mView.findViewById(R.id.txtTitle);
		mImgAddToList = (ImageView) mView.findViewById(R.id.imgAddToList);
		mEdtNote = (EditText) mView.findViewById(R.id.edtAddNote);
		mListGrocery = (ListView) mView.findViewById(R.id.lstGrocery);
		mProgress = (ProgressBar) mView.findViewById(R.id.groceryProg);
		// The header is added before setAdapter, as older ListView versions need.
		mListGrocery.addHeaderView(header);
		mAdapter = new GroceryAdapter(this, getActivity(), 0, mArr);
		mListGrocery.setAdapter(mAdapter);

		mTxtTitle.setTypeface(
				Config.getCustomTypeFace(getActivity(),
						Config.CustomFonts.HANDWRITING), Typeface.BOLD);
		mEdtNote.setTypeface(Config.getCustomTypeFace(getActivity(),
				Config.CustomFonts.HANDWRITING));

		mEdtNote.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the Done action adds an item, but true is returned for every action, so the
				// editor's default handling of all of them is skipped.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					addItemToListOnClick();
				}
				return true;
			}
		});
		mImgAddToList.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				addItemToListOnClick();
			}
		});

		try {
			getGrocery();
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		// Posted to the current thread's looper, so the tutorial is dismissed after this view has
		// been returned.
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				TutorialView.getInstance(getActivity()).dismiss();

			}
		});
		return mView;
	}

	private void addItemToListOnClick() {
		// Input that is empty after trimming is rejected with a toast.
		if (mEdtNote.getText().toString().trim().length() != 0) {
			Grocery grocery = new Grocery();
			grocery.setGroceryName(mEdtNote.getText().toString().trim());
			addItemToGroceryList(grocery);
			
			details = new TrackDetails();
			details.setScreenName("GroceryList");
			details.setCategoryName("AddProductToGroceryList");
			details.setEventType("AddedToList");
			details.setActionName("AddToListFromList");
			// The label is read before the field is cleared two lines later; the reverse order
			// would log an empty label.
			details.setLabel(mEdtNote.getText().toString().trim());
			EventTracker.TrackEvent(getActivity(), details);
			
			mEdtNote.setText("");
		} else {
			showToast("Please enter data");
		}
	}

	void showToast(String text) {
		if (getActivity() != null) {

			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}

	}

	void addItemToGroceryList(Grocery grocery) {
		mProgress.setVisibility(View.VISIBLE);

		DatabaseOperation<Grocery> operation = new DatabaseOperation<Grocery>(
				this, getActivity(), grocery, 3,
				Config.Records.INSERT);
		operation.execute();
	}

	void deleteItemFromList(Grocery grocery) {
		mProgress.setVisibility(View.VISIBLE);
		DatabaseOperation<Grocery> operation = new DatabaseOperation<Grocery>(
				this, getActivity(), grocery, 3,
				Config.Records.DELETE);
		operation.execute();
	}

	void updateItem(Grocery grocery) {
		mProgress.setVisibility(View.VISIBLE);

		DatabaseOperation<Grocery> mOperation = new DatabaseOperation<Grocery>(
				this, getActivity(), grocery, 3,
				Config.Records.UPDATE);
		mOperation.execute();
	}

	@Override
	public void onCompleteInsertion(int tag, String msg) {

		mProgress.setVisibility(View.GONE);
		switch (tag) {

		case 3:
			// Any completed insertion with tag 3 sets "AddGrocery" to false before the list is
			// reloaded.
			mEditor = mGroceryPref.edit();
			mEditor.putBoolean("AddGrocery", false);
			mEditor.commit();
			getGrocery();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCompleteUpdation(int tag, String msg) {
		mProgress.setVisibility(View.GONE);

		switch (tag) {
		case 3:
			getGrocery();
			break;
		default:
			break;
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
		mProgress.setVisibility(View.GONE);

		switch (tag) {
		case 3:
			Config.debug("Grocery Size " + obj.size());
			mArr.clear();
			List<Grocery> mList = (List<Grocery>) obj;
			List<Grocery> unCompleted = new ArrayList<Grocery>();
			List<Grocery> completed = new ArrayList<Grocery>();

			for (Grocery g : mList) {

				// State 0 rows go first and state 1 rows after them; rows with any other state are
				// left out.
				if (g.getItemState() == 0) {
					unCompleted.add(g);
				} else if (g.getItemState() == 1) {
					completed.add(g);
				}
			}
			mArr.addAll(unCompleted);
			mArr.addAll(completed);

			// Filling empty items so that the list doesn't look 'empty' !
			int mEmptySize = mArr.size() * 3 < 10 ? 10
					: mArr.size()*3;
			for (int i = 0; i < mEmptySize; i++) {
				Grocery grocery = new Grocery();
				grocery.setGroceryName("");
				// State -1 marks a filler, which onGroceryItemClicked ignores.
				grocery.setItemState(-1);
				mArr.add(grocery);
			}

			mAdapter.notifyDataSetChanged();
			// Tells whichever of the three known host activities is attached to refresh its own
			// grocery data; other hosts are not told.
			if (getActivity() instanceof TorsaTixActivity) {
				((TorsaTixActivity) getActivity()).getGrocery();
			}else if(getActivity() instanceof SubCatTabActivity){
				((SubCatTabActivity)getActivity()).getGrocery();
			}else if(getActivity() instanceof ProductSearchActivity){
				((ProductSearchActivity)getActivity()).getGrocery();
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCompleteDeletion(int tag, String msg) {
		mProgress.setVisibility(View.GONE);
		switch (tag) {

		case 3:
			getGrocery();
			break;

		default:
			break;
		}

	}

	@Override
	public void onDatabaseError(int status, String msg) {
		// Any failed operation hides the progress bar and shows a generic toast.
		mProgress.setVisibility(View.GONE);
		showToast("Something went wrong, please try again");
	}

	@Override
	public <T> void onDeleteGroceryCalled(T obj, int position) {

		
		details = new TrackDetails();
		details.setScreenName("List");
		details.setCategoryName("RemoveProductFromList");
		details.setActionName("DeleteProductFromList");
		details.setLabel("DeleteProduct");
		EventTracker.TrackEvent(getActivity(), details);
		
		// The row is removed by the delete operation, and onCompleteDeletion reloads the list.
		Grocery grocery = (Grocery) obj;
		deleteItemFromList(grocery);

	}

	@Override
	public <T> void onMarkCompleted(T obj, int position, boolean isChecked) {
		// The grocery is saved as passed in; isChecked only picks which event is logged.
		Grocery grocery = (Grocery) obj;
		
		if (isChecked) {		
			details = new TrackDetails();
			details.setScreenName("List");
			details.setCategoryName("ProductActionOnList");
			details.setActionName("CheckProduct");
			details.setLabel("ProductOffList");
			EventTracker.TrackEvent(getActivity(), details);			
		}else if(!isChecked){
			
			details = new TrackDetails();
			details.setScreenName("List");
			details.setCategoryName("ProductActionOnList");
			details.setActionName("UnCheckProduct");
			details.setLabel("ProductOnList");
			EventTracker.TrackEvent(getActivity(), details);			
		}
		
		updateItem(grocery);
	}

	@Override
	public <T> void onGroceryItemClicked(T obj, int position) {
		Grocery grocery = (Grocery) obj;
		// Filler rows are ignored; a real item opens the search fragment in frmFragmentContainer
		// with its name, which requires the host to be a BaseActivity.
		if (grocery.getItemState() != -1) {
			((BaseActivity) getActivity()).loadSearchFragment(
					R.id.frmFragmentContainer, grocery.getGroceryName());
			
			details = new TrackDetails();
			details.setScreenName("Search");
			details.setCategoryName("SearchProductOnList");
			details.setActionName("EnterKeywordForSearch");
			details.setLabel("SearchProduct");
			EventTracker.TrackEvent(getActivity(), details);
		}
		
	}

}
