/*
 * Edits one saved grocery list: it loads the list's rows, searches the catalogue to add products,
 * saves row changes, deletes single products or the whole list, and sends selected rows to the
 * cart. Each server request goes through NetworkCall with an integer tag, and onResponse switches
 * on that tag to update the shared mGroceryList, the total price label or the search results.
 * Local cart storage runs through DatabaseOperation tasks whose completion callbacks chain by tag.
 * After an add-to-cart the steps run in order: server post, bulk sync, server cart fetch, compare
 * with the local rows, optional delete-and-reinsert, reload, and a return to TorsaTixActivity.
 */
package com.torsatix.lbapp;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velmetia.CartEvents;
import com.facebook.Session;
import com.google.gson.Gson;
import com.torsatix.adapters.EditListAdapter;
import com.torsatix.adapters.ListSearchAdapter;
import com.torsatix.model.AddProductInCartRequest;
import com.torsatix.model.AddProductInListRequest;
import com.torsatix.model.AddSkuInListResponse;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.DeleteListResponse;
import com.torsatix.model.DeleteSkuInListResponse;
import com.torsatix.model.FetchAllList;
import com.torsatix.model.FetchSingleList;
import com.torsatix.model.GroceryListProduct;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.Products;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.Screenproduct;
import com.torsatix.model.SelectedListProducts;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.SkuListSummary;
import com.torsatix.model.TrackDetails;
import com.torsatix.model.UpdateProductToList;
import com.torsatix.utility.AnimatingRelativeLayout;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.CustomRecyclerView;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.ListItemClickedListener;
import com.torsatix.utility.MochMenuDialog;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.OnSingleClickListener;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The implemented interfaces carry all the callbacks: network replies, adapter row events, search
 * text changes, local database results and bulk sync completion.
 */
public class EditListActivity extends BaseActivity implements View.OnClickListener, NetworkReceiver, ListItemClickedListener, onAddClicked, TextWatcher, DatabaseCallBack, SyncBulkResponse {
    private LinearLayout mHeaderLayout, mAddListToCartLayout;
    private FrameLayout mFragmentContainer;
    private CustomRecyclerView rvList;
    private TextView mTxtTitle;
    private EditListAdapter mAdapter;
    private NetworkCall mInstance;
    /**
     * The rows shown by EditListAdapter; the adapter is built on this same list, so the code only
     * clears and refills it in place and never replaces the reference.
     */
    private List<GroceryListProduct> mGroceryList;
    private TextView mTxtTotalPrice;
    private Button btnAddListCart, btnSaveChanges;
    private ImageButton btnDelList;
    private ImageView mImgMenu, mImgGroceryList;
    /**
     * onCreate assigns this again before ListSearchAdapter is built on it, and later code only
     * clears and refills it, so the search adapter keeps seeing the same list.
     */
    private ArrayList<ProductData> mSearchedProducts = new ArrayList<ProductData>();
    private ListView lstSearchResult;
    private ListSearchAdapter mSearchAdapter;
    private EditText mEdtSearch;
    private ProgressBar mProgSearch;
    private TrackDetails details;
    private AnimatingRelativeLayout layoutDeleteConfirmation;
    private TextView tvConfirmDelete;
    private Button btnYes, btnNo;
    /**
     * Id of the list being edited, read from the launching intent's "listID" extra; it is used in
     * the fetch, delete and add-product requests.
     */
    private int listId = 0;
    private String listName = "";
    /**
     * Server cart rows and flattened SKU rows from the tag 24 reply, kept until they are written
     * to the database by the delete-and-reinsert chain.
     */
    private ArrayList<Cart> mArrCartItems;
    private ArrayList<CartSku> mArrCartSkuItems;

    /**
     * Local cart rows from the most recent tag 6 or 60 retrieval; the tag 24 reply is compared
     * against them to decide whether the local cart must be rewritten.
     */
    private ArrayList<Cart> mArr = new ArrayList<Cart>();

    private CartOperations operations; // Object for accessing functions of Cart
    private EventBus bus = EventBus.getDefault(); // Initializing Bus
    /**
     * Shared helper whose performSync reports back through onSyncComplete.
     */
    private SyncBulkCartDataUtil syncUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);
        mInstance = new NetworkCall(this, this);
        syncUtil = SyncBulkCartDataUtil.getInstance();

        mGroceryList = new ArrayList<>();
        mSearchedProducts = new ArrayList<ProductData>();

        // The adapter calls back into this activity for row deletes and for selection changes that
        // adjust the total.
        mAdapter = new EditListAdapter(mContext, mGroceryList, this);

        mSearchAdapter = new ListSearchAdapter(this, this, 0, mSearchedProducts);

        operations = CartOperations.getInstance(this);
        mArrCartItems = new ArrayList<>();
        mArrCartSkuItems = new ArrayList<>();

        initComponents();
        addCustomFonts();
        initListeners();
        // initComponents must run before these lines, because rvList is null until findViewById
        // has assigned it.
        rvList.setLayoutManager(new LinearLayoutManager(mContext));
        rvList.setAdapter(mAdapter);

        mTxtTitle.setTypeface(Config.getCustomTypeFace(mContext, Config.CustomFonts.BITTER_REGULAR));
        mTxtTitle.setSelected(true);

        // When super express delivery was chosen earlier, the user is warned that only a limited
        // range of products is offered.
        SharedPreferences preferences = getSharedPreferences("TorsaTixPref", Context.MODE_PRIVATE);
        if (preferences.getBoolean("is_super_express_delivery_selected", false))
            showLongToast(getString(R.string.limited_prod));

        // The header and menu icon stay hidden while any fragment is on the back stack and come
        // back once the stack is empty.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                backStackCount = getFragmentManager().getBackStackEntryCount();
                if (backStackCount == 0) {
                    showViews();
                } else {
                    hideViews();
                }
            }
        });

        // The launching intent must carry extras; getExtras is dereferenced directly.
        listId = getIntent().getExtras().getInt("listID");
        listName = getIntent().getExtras().getString("listName");

        // The list fetch (tag 806) and the local cart load (tag 60) run independently; tag 60 only
        // refreshes cart totals and never navigates away.
        getGroceryList(listId);
        getCartData(60);
    }

    /**
     * Runs after initComponents, so these Bitter faces replace the Muse faces that initComponents
     * set on the same three views.
     */
    private void addCustomFonts() {
        btnAddListCart.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));
        btnSaveChanges.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));
        mEdtSearch.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));
    }

    /**
     * When the activity is reused with a new intent, it switches to that intent's list and reloads
     * both the rows and the local cart.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        listId = intent.getExtras().getInt("listID");
        listName = intent.getExtras().getString("listName");
        getGroceryList(listId);
        getCartData(60);
    }

    private void initComponents() {
        mFragmentContainer = (FrameLayout) findViewById(R.id.frmFragmentContainer);
        mHeaderLayout = (LinearLayout) findViewById(R.id.headerLayout);
        mAddListToCartLayout = (LinearLayout) findViewById(R.id.layout_add_list_to_cart);

        mTxtTotalPrice = (TextView) findViewById(R.id.tv_total_price);
        btnAddListCart = (Button) findViewById(R.id.btn_add_list_cart);
        btnSaveChanges = (Button) findViewById(R.id.btn_save_changes);
        btnDelList = (ImageButton) findViewById(R.id.btn_del_list);

        rvList = (CustomRecyclerView) findViewById(R.id.rv_prod_list);

        mTxtTitle = (TextView) findViewById(R.id.title);
        mImgMenu = (ImageView) findViewById(R.id.imgMenu);
        mImgGroceryList = (ImageView) findViewById(R.id.imgGroceryList);

        lstSearchResult = (ListView) findViewById(R.id.lstSearchResult);
        lstSearchResult.setAdapter(mSearchAdapter);

        mEdtSearch = (EditText) findViewById(R.id.edtSearch);
        mEdtSearch.setFilters(Config.getSearchFilter(getResources().getInteger(R.integer.max_length_search)));
        // The search box takes focus at start, so typing begins a product search at once.
        mEdtSearch.requestFocus();

        mProgSearch = (ProgressBar) findViewById(R.id.searchProgress);

        layoutDeleteConfirmation = (AnimatingRelativeLayout) findViewById(R.id.layout_delete_confirmation);
        tvConfirmDelete = (TextView) findViewById(R.id.tv_confirm_del);
        btnYes = (Button) findViewById(R.id.btn_yes);
        btnNo = (Button) findViewById(R.id.btn_no);

        mEdtSearch.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.MUSE_REGULAR));
        btnAddListCart.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.MUSE_REGULAR));
        btnSaveChanges.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.MUSE_REGULAR));
        btnYes.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));
        btnNo.setTypeface(Config.getCustomTypeFace(this, Config.CustomFonts.BITTER_REGULAR));
    }

    /**
     * Search text changes go through this activity's TextWatcher methods, which debounce the
     * search request.
     */
    private void initListeners() {
        mImgMenu.setOnClickListener(this);
        mTxtTitle.setOnClickListener(this);
        btnSaveChanges.setOnClickListener(this);
        btnAddListCart.setOnClickListener(this);
        btnDelList.setOnClickListener(this);
        mEdtSearch.addTextChangedListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        // The grocery list icon clears the search state and then opens the dialog of all saved
        // lists (tag 802).
        mImgGroceryList.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                mEdtSearch.setText("");
                lstSearchResult.setVisibility(View.GONE);
                fetchGroceryList();
            }
        });
    }

    void hideViews() {
        mImgMenu.setVisibility(View.INVISIBLE);
        mHeaderLayout.setVisibility(View.INVISIBLE);
    }

    void showViews() {
        mImgMenu.setVisibility(View.VISIBLE);
        mHeaderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Tag 809 sends only selected active rows to the cart; tag 808 saves every active row back to
     * the list.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title:
                finish();
                break;
            case R.id.imgMenu:
                showMenu();
                removeFragOnClick();
                break;
            case R.id.btn_add_list_cart:
                saveListUpdates(809);
                break;
            case R.id.btn_save_changes:
                saveListUpdates(808);
                break;
            case R.id.btn_del_list:
                showDeleteListConfirmation();
                break;
            case R.id.btn_yes:
                deleteList();
                break;
            case R.id.btn_no:
                // Restores the add-to-cart bar that showDeleteListConfirmation hid.
                layoutDeleteConfirmation.hide();
                mAddListToCartLayout.setVisibility(View.VISIBLE);
            default:
                break;
        }
    }

    /**
     * Asks for all of the user's lists; the tag 802 reply opens GroceryListDialog.
     */
    private void fetchGroceryList() {
        if (Config.isNetConnected(this)) {
            try {
                mInstance.getJsonData(Config.FETCH_LIST, 802);
                showProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showToast("No Internet Connection");
        }
    }

    /**
     * Loads every local cart row. Tag 60 only recomputes totals; tag 6 also re-enables the
     * add-to-cart button and returns to TorsaTixActivity.
     */
    void getCartData(int tag) {
        Config.error("Fetch Strted " + System.currentTimeMillis());
        new DatabaseOperation<>(this, this, null, tag, Config.Records.SELECT).execute();
    }

    /**
     * Checks the tag's precondition, collects the matching rows, serialises them with Gson and
     * posts them. The Gson string is parsed into an org.json JSONObject because NetworkCall takes
     * that type.
     */
    private void saveListUpdates(int tag) {
        Gson gson = new Gson();
        AddProductInCartRequest addProductInCartRequest = new AddProductInCartRequest();
        UpdateProductToList updateProductToList = new UpdateProductToList();
        List<GroceryListProduct> mUpdatedGroceryList = new ArrayList<GroceryListProduct>();

        if (checkValidation(tag)) {
            mUpdatedGroceryList = fetchSelectedSkuValues(tag);
            switch (tag) {
                case 808:
                    try {
                        updateProductToList.setProducts(mUpdatedGroceryList);
                        // Tag 808 posts to UPDATE_PRODUCT_TO_LIST; the reply only produces a
                        // toast.
                        updateListRequest(new JSONObject(gson.toJson(updateProductToList)), tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 809:
                    try {
                        addProductInCartRequest.setProducts(mUpdatedGroceryList);
                        // Tag 809 posts to ADD_PRODUCT_TO_CART; a 200 reply starts the cart sync
                        // chain.
                        addProdToCart(new JSONObject(gson.toJson(addProductInCartRequest)), tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    /**
     * Returns the rows to send and stamps each with the current time as its last-modified value.
     * The row objects are the ones held in mGroceryList, so the stamp also changes the on-screen
     * rows.
     */
    private List<GroceryListProduct> fetchSelectedSkuValues(int tag) {
        List<GroceryListProduct> mUpdatedList = new ArrayList<GroceryListProduct>();

        switch (tag) {
            case 808:
            case 810:
                // The loop bound comes from the adapter's item count while rows are read from
                // mGroceryList, the list the adapter was built on.
                for (int i = 0; i < rvList.getAdapter().getItemCount(); i++) {
                    if (mGroceryList.get(i).getActive() == 1) {
                        GroceryListProduct prod = mGroceryList.get(i);
                        prod.setLastTimeModified(Config.getTimeInMil(new Date().getTime()));
                        mUpdatedList.add(prod);
                    }
                }
                break;
            // For the cart, a row must be both active and selected; for example, three active rows
            // with two ticked send two products.
            case 809:
                for (int i = 0; i < rvList.getAdapter().getItemCount(); i++) {
                    if (mGroceryList.get(i).getActive() == 1) {
                        if (mGroceryList.get(i).isSkuSelected()) {
                            GroceryListProduct prod = mGroceryList.get(i);
                            prod.setLastTimeModified(Config.getTimeInMil(new Date().getTime()));
                            mUpdatedList.add(prod);
                        }
                    }
                }
                break;
        }

        return mUpdatedList;
    }

    /**
     * Builds a snapshot of each active row's list id, quantity, SKU and selection, leaving out
     * skuId. The 807 and 810 reply handlers copy the returned snapshot values back onto matching
     * products, so unsaved on-screen quantities and ticks survive the list reload.
     */
    private List<Screenproduct> fetchScreenSkuValues(int tag,int skuId) {
        List<Screenproduct> mUpdatedList = new ArrayList<Screenproduct>();

        switch (tag) {
            case 807:
            case 810:
                for (int i = 0; i < rvList.getAdapter().getItemCount(); i++) {
                    if (mGroceryList.get(i).getActive() == 1) {
                        if (mGroceryList.get(i).getSkuId() != skuId) {
                            Screenproduct screenproduct = new Screenproduct();
                            screenproduct.setListId(mGroceryList.get(i).getListId());
                            screenproduct.setQuantity(mGroceryList.get(i).getQuantity());
                            screenproduct.setSkuId(mGroceryList.get(i).getSkuId());
                            screenproduct.setSkuSelected(mGroceryList.get(i).isSkuSelected());
                            mUpdatedList.add(screenproduct);
                        }
                    }
                }
                break;
        }

        return mUpdatedList;
    }

    /**
     * Returns the quantity of the first active row holding skuId, or 0 if there is none;
     * onAddProductToListClick adds 1 to it.
     */
    private int getQuanitytIfSkuAlreadyExist(int skuId) {
        int quanity = 0;
        for (int i = 0; i < rvList.getAdapter().getItemCount(); i++) {
            if (mGroceryList.get(i).getActive() == 1) {
                if (skuId == mGroceryList.get(i).getSkuId()) {
                    quanity = mGroceryList.get(i).getQuantity();
                    break;
                }
            }
        }
        return quanity;
    }

    /**
     * Collects the SKU ids of rows that are both active and selected, in list order.
     */
    private List<Integer> fetchSelectedSkuId() {
        List<Integer> mUpdatedList = new ArrayList<Integer>();
        for (int i = 0; i < rvList.getAdapter().getItemCount(); i++) {
            if (mGroceryList.get(i).getActive() == 1) {
                if (mGroceryList.get(i).isSkuSelected()) {
                    mUpdatedList.add(mGroceryList.get(i).getSkuId());
                }
            }
        }
        return mUpdatedList;
    }

    /**
     * 808 only needs a non-empty list. 809 also needs a selected row in the list. A toast explains
     * each failure.
     */
    private boolean checkValidation(int tag) {
        boolean check = false;
        switch (tag) {
            case 808:
                if (mGroceryList.size() == 0) {
                    check = false;
                    showToast(getString(R.string.lbl_no_product_to_update));
                } else {
                    check = true;
                }

                break;
            case 809:
                if (mGroceryList.size() == 0) {
                    showToast(getString(R.string.lbl_no_product_in_list));
                    check = false;
                } else {
                    // For 809 any selected row passes here, active or not; fetchSelectedSkuValues
                    // later also requires the row to be active.
                    for (int i = 0; i < rvList.getAdapter().getItemCount(); i++) {
                        if (mGroceryList.get(i).isSkuSelected()) {
                            check = true;
                            break;
                        } else {
                            check = false;
                        }
                    }
                    if (!check)
                        showToast(getString(R.string.val_sel_product));
                }
                break;
        }
        return check;
    }

    /**
     * Sends the catalogue search only with a network connection and only when the trimmed text has
     * at least 2 characters; shorter text does nothing. Results arrive as tag 4.
     */
    void getSearchedProduct(String search_text, boolean isEventFireReq) {
        if (Config.isNetConnected(this)) {
            try {
                if (search_text.trim().length() >= 2) {
                    mProgSearch.setVisibility(View.VISIBLE);
                    Config.debug("URL for Search: " + Config.SEARCH_URL + search_text.trim());

                    // The query is URL-encoded as UTF-8, so spaces and symbols reach the server
                    // intact; the debug log above shows the raw text.
                    mInstance.getJsonData(Config.SEARCH_URL + URLEncoder.encode(search_text.trim(), "UTF-8"), 4);

                    // Only the debounced path passes true, so each fired search records one
                    // analytics event with the typed keyword as its label.
                    if (isEventFireReq) {
                        details = new TrackDetails();
                        details.setScreenName("Search");
                        details.setCategoryName("SearchProduct");
                        details.setActionName("SearchKeyword");
                        details.setLabel(search_text);
                        details.setEventType("ProductSearch");
                        EventTracker.TrackEvent(this, details);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The add-to-cart button stays disabled from here until onError or the tag 6 retrieval at the
     * end of the sync chain enables it again; it is re-enabled at once if posting throws.
     */
    private void addProdToCart(JSONObject json, int tag) {
        if (Config.isNetConnected(this)) {
            try {
                btnAddListCart.setEnabled(false);
                showProgressDialog();
                mInstance.postJsonData(Config.ADD_PRODUCT_TO_CART, json, tag);
            } catch (Exception ex) {
                btnAddListCart.setEnabled(true);
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(EditListActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the full active-row list for tag 808 behind a progress dialog.
     */
    private void updateListRequest(JSONObject json, int tag) {
        if (Config.isNetConnected(this)) {
            try {
                showProgressDialog();
                mInstance.postJsonData(Config.UPDATE_PRODUCT_TO_LIST, json, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(EditListActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a single SKU addition for tag 810; the reply carries the list's refreshed products and
     * total.
     */
    private void addSingleSkuListRequest(JSONObject json, int tag) {
        if (Config.isNetConnected(this)) {
            try {
                showProgressDialog();
                mInstance.postJsonData(Config.ADD_PRODUCT_TO_LIST, json, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(EditListActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Places the menu dialog using the menu icon's on-screen x and y, and passes the header so the
     * dialog can work with it.
     */
    public void showMenu() {
        int[] posXY = new int[2];
        mImgMenu.getLocationOnScreen(posXY);
        mMenuDialog = new MochMenuDialog(this, isUserLoggedIn(), posXY, mSession, mFragmentContainer);
        mMenuDialog.setmHeaderLayout(mHeaderLayout);
        mMenuDialog.show();
    }

    /**
     * Hides the add-to-cart bar while the yes/no confirmation, which names the list, is shown.
     */
    private void showDeleteListConfirmation() {
        mAddListToCartLayout.setVisibility(View.INVISIBLE);
        layoutDeleteConfirmation.show();
        tvConfirmDelete.setText(String.format(getResources().getString(R.string.lbl_confirm_del), listName));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 11 returns social profile fields; they are handed to the LoginFragment only when
        // one is attached under its class-name tag.
        if (requestCode == 11) {
            if (data != null) {
                Bundle bundle = new Bundle();
                bundle.putString("FirstName", data.getStringExtra("FirstName"));
                bundle.putString("LastName", data.getStringExtra("LastName"));
                bundle.putString("AccessId", data.getStringExtra("AccessId"));
                bundle.putString("BirthDay", data.getStringExtra("BirthDay"));
                bundle.putString("Email", data.getStringExtra("Email"));

                Config.debug("FirstName " + bundle.getString("FirstName", "") + ", LastName "
                        + bundle.getString("LastName", "") + ", AccessId "
                        + bundle.getString("AccessId", "") + ", BirthDay "
                        + bundle.getString("BirthDay", "") + ", Email "
                        + bundle.getString("Email", ""));

                Config.debug("is login visible "
                        + Config.checkIfFragmentAdded(getFragmentManager(),
                        LoginFragment.class.getSimpleName()));

                LoginFragment fragment = (LoginFragment) getFragmentManager()
                        .findFragmentByTag(LoginFragment.class.getSimpleName());
                if (fragment != null) {
                    fragment.socialId(bundle);
                }
            }
        } else {
            // Every other result with data is forwarded to the active Facebook Session so its
            // login flow can finish.
            if (data != null) {
                Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Deletes the whole list with a bodiless post to DELETE_LIST/listId; the 805 reply returns to
     * TorsaTixActivity.
     */
    private void deleteList() {
        if (Config.isNetConnected(this)) {
            try {
                mInstance.postJsonData(Config.DELETE_LIST + "/" + listId, null, 805);
                showProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(EditListActivity.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches one list's rows for tag 806; unlike the other requests, it runs without a network
     * check.
     */
    public void getGroceryList(int listId) {
        mInstance.getJsonData(Config.FETCH_LIST + "/" + listId, 806);
        showProgressDialog();
    }

    /**
     * Deletes one SKU by posting to DELETE_LIST/listId/skuId, sending the on-screen state of the
     * remaining active rows so the 807 reply can restore their quantities and ticks.
     */
    private void deleteSkuFromListList(int listId, int skuId) {
        Gson gson = new Gson();
        SelectedListProducts selectedListProducts = new SelectedListProducts();

        List<Screenproduct> skuData = fetchScreenSkuValues(807,skuId);
        selectedListProducts.setScreenproducts(skuData);

        if (Config.isNetConnected(this)) {
            try {
                mInstance.postJsonData(Config.DELETE_LIST + "/" + listId + "/" + skuId, new JSONObject(gson.toJson(selectedListProducts)), 807);
                showProgressDialog();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            showToast("No Internet Connection");
        }
    }

    /**
     * Builds the total label and enlarges the rupee amount 1.2 times. The span is found by
     * searching for a space, the rupee sign and the number, so the lbl_total_lbPrice text must end
     * in a space and the rupee sign for that match to exist. For a price of 250.5 the enlarged
     * part is " ₹250.5".
     */
    private Spannable printTotalPrice(double price) {
        String text = getResources().getText(R.string.lbl_total_lbPrice)
                + "" + price;
        Spannable wordtoSpan = new SpannableString(text);
        wordtoSpan.setSpan(new RelativeSizeSpan(1.2f),
                text.indexOf(" \u20b9" + price),
                text.indexOf(" \u20b9" + price)
                        + (" \u20b9" + price).length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return wordtoSpan;
    }

    @Override
    public void onDeleteProductClicked(GroceryListProduct prodData) {
        deleteSkuFromListList(prodData.getListId(), prodData.getSkuId());
    }

    @Override
    public void onProductAdded(GroceryListProduct data, int skuId) {
        // Reads the current total back from the label by parsing everything after the last rupee
        // sign; a label ending "₹250.5" with a row amount of 40 becomes 290.5.
        double mPrice = Double.parseDouble(mTxtTotalPrice.getText().toString().substring(mTxtTotalPrice.getText().toString().lastIndexOf("\u20b9") + 1));

        mPrice += data.getAmount();

        mTxtTotalPrice.setText(printTotalPrice(mPrice));
    }

    @Override
    public void onProductRemoved(GroceryListProduct data, int skuId) {
        // Mirror of onProductAdded: the row amount is subtracted from the number parsed after the
        // last rupee sign.
        double mPrice = Double.parseDouble(mTxtTotalPrice.getText().toString().substring(mTxtTotalPrice.getText().toString().lastIndexOf("\u20b9") + 1));
        mPrice -= data.getAmount();

        mTxtTotalPrice.setText(printTotalPrice(mPrice));
    }

    @Override
    public void onAddClick(ProductData productData) {

    }

    @Override
    public void onProductClick(int position) {

    }

    /**
     * Adds the first SKU of the tapped search result to this list. The quantity sent is one more
     * than any active row already holding that SKU: 3 becomes 4, and an absent SKU is sent as 1.
     */
    @Override
    public void onAddProductToListClick(int position) {
        Gson gson = new Gson();
        AddProductInListRequest addProductInListRequest = new AddProductInListRequest();
        List<SkuListSummary> skuListData = new ArrayList<SkuListSummary>();

        SkuListSummary skuListSummaries = new SkuListSummary();
        skuListSummaries.setListId(listId);
        skuListSummaries.setQuantity(getQuanitytIfSkuAlreadyExist(mSearchedProducts.get(position).getSku().get(0).getSkuId()) + 1);
        skuListSummaries.setSkuId(mSearchedProducts.get(position).getSku().get(0).getSkuId());
        skuListData.add(skuListSummaries);
        addProductInListRequest.setProducts(skuListData);

        // The screen snapshot leaves out the SKU being added, so the reply's product entry for it
        // keeps the server's new quantity.
        addProductInListRequest.setScreenproducts(fetchScreenSkuValues(810,mSearchedProducts.get(position).getSku().get(0).getSkuId()));

        try {
            addSingleSkuListRequest(new JSONObject(gson.toJson(addProductInListRequest)), 810);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Every edit hides and empties the previous results so stale rows never show while the user
     * types.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        lstSearchResult.setVisibility(View.GONE);
        mSearchedProducts.clear();
    }

    /**
     * Debounce window: a search fires only after typing has paused this long.
     */
    private static final long SEARCH_TRIGGER_DELAY_IN_MS = 1000;

    private static final int TRIGGER_SEARCH = 1;
    private String searchBoxEditText;

    /**
     * Runs on the main thread; searchBoxEditText is always assigned before the message is queued.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TRIGGER_SEARCH) {
                Config.debug("Searched Text "
                        + (searchBoxEditText.toString().length()));
                getSearchedProduct(searchBoxEditText.trim(), true);
            }
        }
    };

    /**
     * Each non-empty edit cancels the pending search and queues a new one 1000 ms later, so typing
     * "rice" quickly sends one request after the last key. Whitespace-only text counts as empty
     * and leaves the search results cleared.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().trim().length() != 0) {
            lstSearchResult.setVisibility(View.GONE);
            searchBoxEditText = s.toString();

            handler.removeMessages(TRIGGER_SEARCH);
            handler.sendEmptyMessageDelayed(TRIGGER_SEARCH,
                    SEARCH_TRIGGER_DELAY_IN_MS);
        } else {
            mSearchedProducts.clear();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Dispatches every server reply by the tag its request was sent with, after dismissing the
     * progress dialog and the search spinner shared by all requests.
     */
    @Override
    public <T> void onResponse(T obj, int tag) {
        hideDialog();
        mProgSearch.setVisibility(View.GONE);
        switch (tag) {
            // Tag 4: replaces the search results and scrolls back to the top; an empty result
            // gives a toast.
            case 4:
                lstSearchResult.setVisibility(View.VISIBLE);
                Products products = (Products) obj;
                ArrayList<ProductData> mArrProducts = products.getProductData();
                for (ProductData prod : mArrProducts) {
                    Config.debug("Search Product Name " + prod.getProductName());
                }
                mSearchedProducts.clear();
                mSearchedProducts.addAll(mArrProducts);
                mSearchAdapter.notifyDataSetChanged();
                // Moves the result list back to its first row for each new result set.
                lstSearchResult.setSelection(0);
                if (mSearchedProducts.size() == 0)
                    showToast("No products to display");
                break;
            // Tag 24: stores the server cart, then decides whether the local cart must be
            // rewritten.
            case 24:
                boolean isDataChanged = false;
                RefreshCart refresh = (RefreshCart) obj;
                if (refresh != null) {
                    ArrayList<Cart> arrCartServer = refresh.getArrCart();
                    ArrayList<ProductData> mArrProductData = refresh.getArrCartSku();

                    // Creating Cart Id in prefs received from server
                    mSession.createCartId(String.valueOf(refresh.getCartId()));

                    mArrCartItems.clear();
                    mArrCartItems.addAll(arrCartServer);
                    mArrCartSkuItems.clear();

                    // Flattens each product's SKUs into CartSku rows that carry the parent product
                    // id; a product with 3 SKUs yields 3 rows.
                    for (int i = 0; i < mArrProductData.size(); i++) {
                        for (int j = 0; j < mArrProductData.get(i).getSku().size(); j++) {
                            CartSku cartSku = new CartSku();
                            cartSku.setAmount(mArrProductData.get(i).getSku().get(j).getAmount());
                            cartSku.setDescription(mArrProductData.get(i).getSku().get(j).getDescription());
                            cartSku.setDiscount(mArrProductData.get(i).getSku().get(j).getDiscount());
                            cartSku.setMaxCart(mArrProductData.get(i).getSku().get(j).getMaxCart());
                            cartSku.setMrp(mArrProductData.get(i).getSku().get(j).getMrp());
                            cartSku.setProductId(mArrProductData.get(i).getProductId());
                            cartSku.setSkuId(mArrProductData.get(i).getSku().get(j).getSkuId());
                            cartSku.setUnit(mArrProductData.get(i).getSku().get(j).getUnit());
                            cartSku.setWeight(mArrProductData.get(i).getSku().get(j).getWeight());
                            cartSku.setWeightCode(mArrProductData.get(i).getSku().get(j).getWeightCode());
                            Config.debug("Cart Sku " + mArrProductData.get(i).getSku().get(j).getSkuId());
                            mArrCartSkuItems.add(cartSku);
                        }
                    }

                    for (Cart cart : arrCartServer) {
                        Config.error("Compare Cart Server Product Name " + cart.getProductName() + " SkuId "
                                + cart.getSkuId() + " " + cart.getProductPrice() +
                                " " + cart.getQty() + " " + cart.getMaxCart());
                    }

                    for (Cart cart : mArr) {
                        Config.error("Compare Cart Local Product Name " + cart.getProductName() + " SkuId "
                                + cart.getSkuId() + " " + cart.getProductPrice() +
                                " " + cart.getQty() + " " + cart.getMaxCart());
                    }

                    Config.debug("Server CartSize " + arrCartServer.size() + " Local Cart Size " + mArr.size());
                    // Any difference in row count marks the data as changed without comparing
                    // rows.
                    if (mArr.size() != arrCartServer.size()) {
                        isDataChanged = true;
                    } else {
                        // Local rows are keyed by SKU id, so each server row finds its local match
                        // in a single lookup.
                        Map<Integer, Cart> localMapCart = new HashMap<Integer, Cart>();
                        for (int j = 0; j < mArr.size(); j++) {
                            Cart localCart = mArr.get(j);
                            localMapCart.put(localCart.getSkuId(), localCart);
                        }

                        for (int i = 0; i < arrCartServer.size(); i++) {
                            Cart serverCart = arrCartServer.get(i);
                            Cart localCart;
                            // Price, quantity and cart limit are compared exactly. For example,
                            // local SKU 12 with quantity 2 against server quantity 3 marks a
                            // change, and so does a server SKU missing locally.
                            if (localMapCart.containsKey(serverCart.getSkuId())) {
                                localCart = localMapCart.get(serverCart.getSkuId());
                                if (serverCart.getProductPrice() != localCart.getProductPrice()) {
                                    isDataChanged = true;
                                    break;
                                } else if (serverCart.getQty() != localCart.getQty()) {
                                    isDataChanged = true;
                                    break;
                                } else if (serverCart.getMaxCart() != localCart.getMaxCart()) {
                                    isDataChanged = true;
                                    break;
                                }
                            } else {
                                isDataChanged = true;
                            }
                        }
                    }
                    // A change rewrites the local cart (delete, then insert the cart and SKU rows,
                    // then reload). Otherwise the reload runs at once. Both paths end in the tag 6
                    // retrieval.
                    if (isDataChanged) {
                        deleteCart();
                    } else {
                        getCartData(6);
                    }
                }
                break;
            // Tag 802: opens the dialog listing all of the user's lists.
            case 802:
                FetchAllList fetchAllList = (FetchAllList) obj;
                if (fetchAllList != null) {
                    GroceryListDialog dialog_grocery_list = new GroceryListDialog(
                            this, tag, fetchAllList.getLists());
                    dialog_grocery_list.show();
                }
                hideDialog();
                break;
            // Tag 805: after the list is deleted, returns to TorsaTixActivity with CLEAR_TOP so
            // this screen leaves the back stack.
            case 805:
                DeleteListResponse deleteListResp = (DeleteListResponse) obj;
                if (deleteListResp != null) {
                    showToast(deleteListResp.getMessage());
                    Intent intent = new Intent(this, TorsaTixActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                break;
            // Tag 806: replaces the rows with the fetched list.
            case 806:
                if (obj != null) {
                    FetchSingleList singleList = (FetchSingleList) obj;
                    mGroceryList.clear();
                    for (int i = 0; i < singleList.getProducts().size(); i++) {
                        // Each row whose active flag is non-zero starts ticked, so a freshly
                        // opened list sends all of its active products to the cart by default.
                        if (singleList.getProducts().get(i).getActive() != 0) {
                            singleList.getProducts().get(i).setSkuSelected(true);
                        }
                    }

                    mGroceryList.addAll(singleList.getProducts());
                    mAdapter.notifyDataSetChanged();

                    // A missing server total is shown as 0.0 instead of failing.
                    Double mTotalLbPrice = (singleList.getActiveListTotal() == null) ? 0.0 : singleList.getActiveListTotal();
                    mTxtTotalPrice.setText(printTotalPrice(mTotalLbPrice));
                }
                break;
            // Tag 807: after a SKU delete, the server's rows replace the local ones, with the
            // echoed screen quantities and ticks copied back by SKU id.
            case 807:
                if (obj != null) {
                    DeleteSkuInListResponse response = (DeleteSkuInListResponse) obj;
                    if (response.getCode() == 200) {
                        mGroceryList.clear();

                        if (response.getScreenproducts() != null) {
                            for (int i = 0; i < response.getScreenproducts().size(); i++) {
                                for (int j = 0; j < response.getProducts().size(); j++) {
                                    if (response.getScreenproducts().get(i).getSkuId().equals(response.getProducts().get(j).getSkuId())) {
                                        response.getProducts().get(j).setQuantity(response.getScreenproducts().get(i).getQuantity());
                                        response.getProducts().get(j).setSkuSelected(response.getScreenproducts().get(i).isSkuSelected());
                                    }
                                }
                            }
                        }

                        mGroceryList.addAll(response.getProducts());
                        mAdapter.notifyDataSetChanged();

                        // The total is recomputed locally from the merged rows, because the
                        // restored quantities may differ from what the server priced.
                        double refreshedPrice = calculatePriceRunTime(mGroceryList);
                        mTxtTotalPrice.setText(printTotalPrice(refreshedPrice));
                    }
                    showToast(response.getMessage());
                }
                break;
            case 808:
                if (obj != null) {
                    ServerResponse serverResponse = (ServerResponse) obj;
                    showToast(serverResponse.getMessage());
                }
                break;
            // Tag 809: only a 200 reply starts the bulk cart sync; other codes just show the
            // message.
            case 809:
                if (obj != null) {
                    ServerResponse serverResponse = (ServerResponse) obj;
                    showToast(serverResponse.getMessage());
                    if (serverResponse.getCode() == 200) {
                        syncCartItems();
                    }
                }
                break;
            // Tag 810: merges the echoed screen state like tag 807, but takes the total from the
            // server reply.
            case 810:
                if (obj != null) {
                    AddSkuInListResponse response = (AddSkuInListResponse) obj;
                    if (response.getCode() == 200) {
                        mGroceryList.clear();

                        if (response.getScreenproducts() != null) {
                            for (int i = 0; i < response.getScreenproducts().size(); i++) {
                                for (int j = 0; j < response.getProducts().size(); j++) {
                                    if (response.getScreenproducts().get(i).getSkuId().equals(response.getProducts().get(j).getSkuId())) {
                                        response.getProducts().get(j).setQuantity(response.getScreenproducts().get(i).getQuantity());
                                        response.getProducts().get(j).setSkuSelected(response.getScreenproducts().get(i).isSkuSelected());
                                    }
                                }
                            }
                        }

                        mGroceryList.addAll(response.getProducts());
                        mAdapter.notifyDataSetChanged();
                        mTxtTotalPrice.setText(printTotalPrice(response.getActiveListTotal()));
                    }
                    // The search is reset even when the code is not 200, so the box and results
                    // clear after every add attempt.
                    mEdtSearch.setText("");
                    lstSearchResult.setVisibility(View.GONE);
                    showToast(response.getMessage());
                }
                break;
        }
    }

    /**
     * Sums amount times quantity over every row, active or not; rows of 20 x 2 and 15 x 1 give 55.
     */
    private double calculatePriceRunTime(List<GroceryListProduct> mGroceryList) {
        double price = 0;
        for (int i = 0; i < mGroceryList.size(); i++) {
            price += mGroceryList.get(i).getAmount() * mGroceryList.get(i).getQuantity();
        }
        return price;
    }

    /**
     * Network failures on any tag dismiss the dialog and re-enable the add-to-cart button.
     */
    @Override
    public void onError() {
        hideDialog();
        btnAddListCart.setEnabled(true);
    }

    /**
     * Fetches the server's cart as tag 24, whose handler compares it with the local rows in mArr.
     */
    void refreshCart() {
        if (Config.isNetConnected(this)) {
            mInstance.getJsonData(Config.REFRESH_CART_URL, 24);
        } else {
            showToast("No Internet Connection");
        }
    }

    /**
     * Clears the local cart table; completion arrives as tag 25 in onCompleteDeletion, which
     * starts the reinsert.
     */
    void deleteCart() {
        try {
            Config.debug("Delete called ");
            new DatabaseOperation<Cart>(this, this, null,
                    25, Config.Records.DELETE).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Inserts the server cart rows; completion tag 6 in onCompleteInsertion then inserts the SKU
     * rows.
     */
    void insertCartItems(ArrayList<Cart> cart) {
        new DatabaseOperation<Cart>(this, this, cart,
                6, Config.Records.INSERT_ALL).execute();
    }

    /**
     * Inserts the flattened SKU rows; completion tag 7 triggers the final reload.
     */
    void insertCartSkuItems(ArrayList<CartSku> cartSku) {
        new DatabaseOperation<CartSku>(this, this, cartSku,
                7, Config.Records.INSERT_ALL).execute();
    }

    /**
     * Pushes local cart changes to the server in bulk; the result arrives in onSyncComplete.
     */
    void syncCartItems() {

        syncUtil.performSync(this, this);
    }

    /**
     * Insertion tags run in sequence, so the cart rows are written before their SKU rows.
     */
    @Override
    public void onCompleteInsertion(int tag, String msg) {
        switch (tag) {
            case 6:
                Config.debug("Cart Insertion completed ");
                if (msg.length() != 0)
                    showToast(msg);
                // The SKU list is the one filled by the tag 24 reply.
                insertCartSkuItems(mArrCartSkuItems);
                break;
            case 7:
                Config.debug("Cart Sku Insertion completed ");
                // This reload is tag 6, so its retrieval callback finishes the chain and leaves
                // the screen.
                getCartData(6);
                break;
        }
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {
    }

    /**
     * Tag 6 and tag 60 reloads both rebuild the cart state; only tag 6 also leaves the screen.
     */
    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
        if(tag==6 || tag==60){
            if (obj != null) {
                Config.error("Fetch onComplete " + System.currentTimeMillis());
                double sumOfMrp = 0, sumOfPrize = 0;
                mArr.clear();
                mArr.addAll((Collection<? extends Cart>) obj);
                // Clears the per-SKU quantities before refilling them, so SKUs no longer in the
                // cart do not keep old counts.
                operations.clearAllSkuId();

                // Posts the reloaded rows on the default EventBus so subscribers elsewhere can
                // refresh their cart views.
                CartEvents cartEvents = new CartEvents();
                cartEvents.onCartUpdate(6, mArr);
                bus.post(cartEvents);

                // The cart total is quantity times selling price summed over all rows; rows of 2 x
                // 30 and 1 x 50 give 110 for both the stored total and the badge.
                for (Cart cart : mArr) {
                    operations.setQuantityForSkuId(cart.getSkuId(), cart.getQty());
                    sumOfMrp += (cart.getQty() * cart.getMrp());
                    sumOfPrize += (cart.getQty() * cart.getProductPrice());
                    Config.debug("Cart Row Retrive " + cart.getProductName() + " " + cart.getWeightCode()
                            + " isDeleted " + cart.getDeleted());
                }

                operations.setmCartTotalAmount(sumOfPrize);
                setBadgeAmount(sumOfPrize);
                Config.error("Fetch ended " + System.currentTimeMillis());
            }
            // Re-enables the button disabled in addProdToCart, then returns to TorsaTixActivity
            // with CLEAR_TOP.
            if (tag == 6) {
                btnAddListCart.setEnabled(true);
                Intent intent = new Intent(this, TorsaTixActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    }

    /**
     * Tag 25 is the cart wipe from deleteCart; the server rows are inserted next.
     */
    @Override
    public void onCompleteDeletion(int tag, String msg) {
        if (tag == 25) {
            Config.debug("Delete completed ");
            insertCartItems(mArrCartItems);
        }
    }

    @Override
    public void onDatabaseError(int status, String msg) {
    }


    @Override
    public void onSyncComplete(boolean isSyncedSuccess) {
        Config.error("boolean isSyncedSuccess "+isSyncedSuccess);
        // The server cart is fetched (24) only after a successful sync. On failure the local cart
        // is reloaded with tag 6.
        if(isSyncedSuccess)
            refreshCart();
        else
            getCartData(6);
    }

    /**
     * The first back press only closes an open search result list; otherwise the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {
        if (lstSearchResult.getVisibility() == View.VISIBLE) {
            lstSearchResult.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

}
