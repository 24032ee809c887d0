/*
 * Shows one dialog in two modes, chosen by the tag passed to the constructor. In mode 800 it puts
 * one product into the user's grocery lists, and in mode 802 it creates, deletes, edits or adds
 * whole lists to the cart. Each server call goes through NetworkCall with an integer request code,
 * and onResponse switches on that same code. A list added to the cart with code 200 starts a
 * chain: bulk sync, cart refresh (24), a comparison with the cart last read from the database,
 * then delete (25), insert carts (6), insert SKUs (7) and a re-read (6). The re-read recomputes
 * quantities and the badge total. The context must be a BaseActivity, because it is cast to
 * Activity and BaseActivity throughout.
 */
package com.torsatix.lbapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velmetia.CartEvents;
import com.google.gson.Gson;
import com.torsatix.adapters.GroceryListAdapter;
import com.torsatix.adapters.GroceryListOptionsAdapter;
import com.torsatix.model.AddProductInListRequest;
import com.torsatix.model.AddSkuInListResponse;
import com.torsatix.model.Cart;
import com.torsatix.model.CartSku;
import com.torsatix.model.CreateListResponse;
import com.torsatix.model.CreateListWithSkuDetails;
import com.torsatix.model.DeleteListResponse;
import com.torsatix.model.GroceryListSummary;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.RefreshCart;
import com.torsatix.model.ServerResponse;
import com.torsatix.model.SkuListSummary;
import com.torsatix.utility.AnimatingRelativeLayout;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.DatabaseOperation;
import com.torsatix.utility.GroceryListListener;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkCartDataUtil;
import com.torsatix.utility.SyncBulkResponse;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, network results, list-row actions, sync completion and
 * database completion. Each callback tells its requests apart by the integer code that was passed
 * in when the work started.
 */
public class GroceryListDialog extends Dialog implements
        View.OnClickListener,
        NetworkReceiver,
        GroceryListListener, SyncBulkResponse, DatabaseCallBack {

    RecyclerView rvGroceryList;
    Context context;
    String newListName;
    /**
     * -1 means no list is chosen for deletion. The Yes button only sends a delete when
     * deleteListClicked has set a real id.
     */
    private int selectedListID = -1;
    private String selectedListName = "";
    Button btnConfirm, btnYes, btnNo, btnOK;
    EditText edtNewListName;
    ImageButton imgbtnAddNewList;
    AnimatingRelativeLayout layoutDeleteConfirmation;
    AnimatingRelativeLayout layoutMsgConfirmation;
    TextView tvConfirmDelete, tvMsgConf;
    private NetworkCall mInstance;
    /**
     * Flags for showEnableDisableView. Each pair shows or hides one of the two confirmation
     * panels.
     */
    private final int DELETE_CONFIRMATION = 0;
    private final int DELETE_CONFIRMATION_DONE = 1;
    private final int MSG_CONFIRMATION = 2;
    private final int MSG_CONFIRMATION_DONE = 3;
    /**
     * Holds the caller's list object, not a new list. The 801 response clears and refills it in
     * place, and the Confirm button reads each entry's quantity from it.
     */
    List<SkuListSummary> skuListSummary;
    List<GroceryListSummary> groceryListSummary;
    GroceryListOptionsAdapter groceryListOptionsAdapter;
    GroceryListAdapter groceryListAdapter;
    /**
     * Selects the mode: 800 for adding a product, 802 for list options. init and onClick do
     * nothing mode-specific for any other value.
     */
    private int tag;
    ProgressBar progressBar;
    /**
     * Only the mode-800 constructor sets this. It becomes the last path segment when a new list is
     * created with the product already in it.
     */
    private int skuId;
    SessionManager mSession;
    private SyncBulkCartDataUtil syncUtil;
    /**
     * Server cart rows from the last refresh. They wait here until the local cart table has been
     * deleted and are then inserted (code 6).
     */
    private ArrayList<Cart> mArrCartItems;
    /**
     * Flattened SKU rows from the last refresh, inserted after the cart rows (code 7).
     */
    private ArrayList<CartSku> mArrCartSkuItems;
    private CartOperations operations;
    /**
     * Cart last read from the local database, used as the baseline for the next refresh
     * comparison. It starts empty, so a first refresh that returns any items counts as a change.
     */
    private ArrayList<Cart> mArr = new ArrayList<Cart>();
    private EventBus bus = EventBus.getDefault();



    /**
     * Assigned only in mode 802. It is the container that showEnableDisableView re-anchors above
     * whichever bottom element is visible.
     */
    public RelativeLayout rlContainer;

    /**
     * Mode 800 constructor. skuListSummary holds one entry per list with this product's quantity
     * in it.
     */
    public GroceryListDialog(Context context, int tag,
                             int skuId, List<SkuListSummary> skuListSummary) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        this.tag = tag;
        this.skuId = skuId;
        this.skuListSummary = skuListSummary;
        groceryListAdapter = new GroceryListAdapter(context, skuListSummary);
        init();
    }

    /**
     * Mode 802 constructor. The options adapter receives this dialog so that row taps reach
     * addListToCartClicked, editListClicked and deleteListClicked.
     */
    public GroceryListDialog(Context context, int tag,
                             List<GroceryListSummary> groceryListSummary) {
        super(context, R.style.FullHeightDialog);
        this.context = context;
        this.tag = tag;
        this.groceryListSummary = groceryListSummary;
        groceryListOptionsAdapter = new GroceryListOptionsAdapter(context, groceryListSummary, this);
        init();
    }

    /**
     * Called by both constructors and again after create and delete responses. Because
     * setContentView inflates fresh views, every view field and listener is looked up and set
     * again. The dialog can then switch between the create-list layout and the list layout once
     * the list count changes.
     */
    private void init() {
        setContentView(R.layout.dialog_grocery_list);
        // A new NetworkCall is made on every init. Responses come back to this dialog's onResponse
        // and onError.
        mInstance = new NetworkCall((Activity) context, this);
        syncUtil = SyncBulkCartDataUtil.getInstance();
        mArrCartItems = new ArrayList<Cart>();
        mArrCartSkuItems = new ArrayList<CartSku>();
        operations = CartOperations.getInstance((Activity) context);
        mSession = ((BaseActivity) context).mSession;
        switch (tag) {
            case 800:
                // A null or empty list shows only the create-list layout, so Confirm is never
                // bound and the first list has to be created.
                if (skuListSummary == null || skuListSummary.size() == 0)
                    findViewById(R.id.layout_create_list).setVisibility(View.VISIBLE);
                else {
                    findViewById(R.id.layout_add_to_list).setVisibility(View.VISIBLE);
                    rvGroceryList = (RecyclerView) findViewById(R.id.rv_list);
                    rvGroceryList.setLayoutManager(new LinearLayoutManager(context));
                    rvGroceryList.setAdapter(groceryListAdapter);
                    btnConfirm = (Button) findViewById(R.id.btn_confirm);
                    btnConfirm.setTypeface(Config.getCustomTypeFace(context,
                            Config.CustomFonts.BITTER_REGULAR));
                    btnConfirm.setOnClickListener(this);
                }
                break;
            case 802:
                // With no lists there is nothing to act on, so only the create-list layout is
                // shown. Otherwise the options list is shown.
                if (groceryListSummary == null || groceryListSummary.size() == 0) {
                    rlContainer = (RelativeLayout) findViewById(R.id.layout_create_list);
                    rlContainer.setVisibility(View.VISIBLE);
                } else {
                    rlContainer = (RelativeLayout) findViewById(R.id.layout_list_options);
                    rlContainer.setVisibility(View.VISIBLE);
                    rvGroceryList = (RecyclerView) findViewById(R.id.rv_list_options);
                    rvGroceryList.setLayoutManager(new LinearLayoutManager(context));
                    rvGroceryList.setAdapter(groceryListOptionsAdapter);
                }


                break;
        }
        // These views are shared by both modes and are looked up after the switch, so they exist
        // whichever layout is visible.
        layoutDeleteConfirmation = (AnimatingRelativeLayout) findViewById(R.id.layout_delete_confirmation);
        layoutMsgConfirmation =(AnimatingRelativeLayout) findViewById(R.id.layout_msg_conf);
        tvConfirmDelete = (TextView) findViewById(R.id.tv_confirm_del);
        tvMsgConf = (TextView) findViewById(R.id.tv_msg_conf);
        btnYes = (Button) findViewById(R.id.btn_yes);
        btnNo = (Button) findViewById(R.id.btn_no);
        btnOK = (Button) findViewById(R.id.btn_ok);
        btnYes.setTypeface(Config.getCustomTypeFace(context,
                Config.CustomFonts.BITTER_REGULAR));
        btnNo.setTypeface(Config.getCustomTypeFace(context,
                Config.CustomFonts.BITTER_REGULAR));
        btnOK.setTypeface(Config.getCustomTypeFace(context,
                Config.CustomFonts.BITTER_REGULAR));
        edtNewListName = (EditText) findViewById(R.id.et_new_list_name);
        edtNewListName.setTypeface(Config.getCustomTypeFace(context,
                Config.CustomFonts.BITTER_REGULAR));
        imgbtnAddNewList = (ImageButton) findViewById(R.id.btn_add_new_list);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        initListeners();
    }

    private void initListeners() {
        imgbtnAddNewList.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. The Confirm button only does work in mode 800.
        switch (v.getId()) {
            case R.id.btn_yes:
                showEnableDisableView(DELETE_CONFIRMATION_DONE);
                // Hides the panel first, so the dialog returns to normal even when no list id is
                // set.
                if (selectedListID != -1)
                    deleteList(selectedListID, 805);
                break;
            case R.id.btn_no:
                showEnableDisableView(DELETE_CONFIRMATION_DONE);
                break;
            case R.id.btn_add_new_list:
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard before validating, so a toast from isValidFields is not
                // covered by it.
                imm.hideSoftInputFromWindow(edtNewListName.getWindowToken(), 0);
                // Trimming turns a spaces-only name into an empty one, which isValidFields
                // rejects.
                newListName = edtNewListName.getText().toString().trim();
                if (isValidFields()) {
                    switch (tag) {
                        // Mode 800 creates the list and places the product in it with one call
                        // answered as 801. Mode 802 only creates the list, answered as 803.
                        case 800:
                            fetchSkuDiffListDetails(newListName, skuId,
                                    801);
                            break;
                        case 802:
                            createNewList(newListName, 803);
                            break;
                    }
                }
                break;
            case R.id.btn_ok:
                showEnableDisableView(MSG_CONFIRMATION_DONE);
                break;
            case R.id.btn_confirm:
                switch (tag) {
                    case 800:
                        // Rejects the request when every list is at quantity zero. For example,
                        // quantities 0, 0, 0 show the toast and send nothing.
                        if (!checkValidity()) {
                            ((BaseActivity) context).showToast(context.getString(R.string.lbl_quantity_zero));
                            return;
                        }
                        addProductToList(skuListSummary);
                        break;
                }
                break;
        }
    }

    /**
     * Reads quantities from the list data, which the rows' plus and minus buttons keep up to
     * date, so rows scrolled off screen count too.
     */
    private boolean checkValidity() {
        // Returns false for an empty list. For quantities 0, 0, 2 the loop stops at the third
        // entry and returns true.
        boolean check = false;
        for (int i = 0; i < skuListSummary.size(); i++) {
            if (skuListSummary.get(i).getQuantity() > 0) {
                check = true;
                break;
            }
        }
        return check;
    }

    /**
     * Switches between the normal input row and one confirmation panel. It re-anchors rlContainer
     * with an ABOVE rule so the list sits directly above whatever is now at the bottom.
     */
    private void showEnableDisableView(int flag) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlContainer
                .getLayoutParams();
        switch (flag) {
            case DELETE_CONFIRMATION:
                // Hides the other panel first, so at most one confirmation panel is visible at a
                // time.
                if(layoutMsgConfirmation.isVisible()){
                    layoutMsgConfirmation.hide();
                }
                layoutDeleteConfirmation.show();
                // Places the chosen list's name into the localized confirmation text.
                tvConfirmDelete.setText(String.format(context.getResources().getString(R.string.lbl_confirm_del), selectedListName));
                edtNewListName.setVisibility(View.GONE);
                imgbtnAddNewList.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ABOVE, layoutDeleteConfirmation.getId());
                break;
            case DELETE_CONFIRMATION_DONE:
                // Restores the name field and add button and re-anchors the list above the add
                // button.
                layoutDeleteConfirmation.hide();
                edtNewListName.setVisibility(View.VISIBLE);
                imgbtnAddNewList.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.ABOVE, imgbtnAddNewList.getId());
                break;
            case MSG_CONFIRMATION:
                if(layoutDeleteConfirmation.isVisible()){
                    layoutDeleteConfirmation.hide();
                }
                layoutMsgConfirmation.show();
                edtNewListName.setVisibility(View.GONE);
                imgbtnAddNewList.setVisibility(View.GONE);
                layoutParams.addRule(RelativeLayout.ABOVE, layoutMsgConfirmation.getId());
                break;
            case MSG_CONFIRMATION_DONE:
                layoutMsgConfirmation.hide();
                edtNewListName.setVisibility(View.VISIBLE);
                imgbtnAddNewList.setVisibility(View.VISIBLE);
                layoutParams.addRule(RelativeLayout.ABOVE, imgbtnAddNewList.getId());
                break;
        }
    }

    /**
     * Builds one request entry per list, including lists left at zero, with the quantity its row
     * set, whether or not the row is on screen.
     */
    private void addProductToList(List<SkuListSummary> skuListSummary) {
        Gson gson = new Gson();
        AddProductInListRequest addProductInListRequest = new AddProductInListRequest();
        // New objects carry only quantity, list id and SKU id, so other fields of the summaries
        // stay out of the request.
        List<SkuListSummary> skuListData = new ArrayList<SkuListSummary>();
        for (int i = 0; i < skuListSummary.size(); i++) {
            SkuListSummary skuListSummaries = new SkuListSummary();
            skuListSummaries.setQuantity(skuListSummary.get(i).getQuantity());
            skuListSummaries.setListId(skuListSummary.get(i).getListId());
            skuListSummaries.setSkuId(skuListSummary.get(i).getSkuId());

            skuListData.add(skuListSummaries);
        }
        addProductInListRequest.setProducts(skuListData);
        try {
            // Gson serializes to a string, which is parsed into the JSONObject that postJsonData
            // takes. On a JSONException nothing is sent and the progress bar stays hidden.
            addSingleSkuListRequest(new JSONObject(gson.toJson(addProductInListRequest)), 810);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the empty-name toast itself, so callers only need the boolean.
     */
    private boolean isValidFields() {
        boolean retVal = true;
        if (TextUtils.isEmpty(newListName)) {
            ((BaseActivity) context)
                    .showToast(context.getString(R.string.val_listname_empty));
            retVal = false;
        }
        return retVal;
    }

    /**
     * Request URL is CREATE_LIST/name/productId with no body. URLEncoder form-encodes the name, so
     * "My list" is sent as "My+list".
     */
    private void fetchSkuDiffListDetails(
            String newListName, int productId,int tag) {
        // When offline, only a toast is shown. No request is made and the progress bar is not
        // touched.
        if (Config.isNetConnected(context)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                mInstance.postJsonData(Config.CREATE_LIST
                        + "/" + URLEncoder.encode(newListName, "UTF-8")
                        + "/" + productId, null, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(context, "No Internet Connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same endpoint as fetchSkuDiffListDetails but without the product segment. The response
     * arrives as 803.
     */
    private void createNewList(final String newListName, int tag) {
        if (Config.isNetConnected(context)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                mInstance.postJsonData(Config.CREATE_LIST + "/"
                        + URLEncoder.encode(newListName, "UTF-8"), null, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(context, "No Internet Connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * URL carries the list id and the current time passed through Config.getTimeInMil. The
     * response arrives as 804.
     */
    private void addListToCart(int listId, int tag) {
        if (Config.isNetConnected(context)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                mInstance.postJsonData(Config.ADD_LIST_TO_CART + "/" + listId + "/" + Config.getTimeInMil(new Date().getTime()), null, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(context, "No Internet Connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the delete with no body. The response arrives as 805 with the remaining lists.
     */
    private void deleteList(final int listId, int tag) {
        if (Config.isNetConnected(context)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                mInstance.postJsonData(Config.DELETE_LIST + "/" + listId, null, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(context, "No Internet Connection",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The only call here that sends a JSON body, posted to ADD_PRODUCT_TO_LIST. The response
     * arrives as 810 and closes the dialog.
     */
    private void addSingleSkuListRequest(JSONObject json, int tag) {
        if (Config.isNetConnected(context)) {
            try {
                progressBar.setVisibility(View.VISIBLE);
                mInstance.postJsonData(Config.ADD_PRODUCT_TO_LIST, json, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the server cart as code 24. Unlike the other calls, it does not show the progress
     * bar.
     */
    void refreshCart() {
        if (Config.isNetConnected(context)) {
            mInstance.getJsonData(Config.REFRESH_CART_URL, 24);
        } else {
            ((BaseActivity) context).showToast("No Internet Connection");
        }
    }

    @Override
    public <T> void onResponse(final T obj, int tag) {
        // Runs for every code before dispatch: clears focus, hides the keyboard and stops the
        // progress bar.
        edtNewListName.clearFocus();
        ((BaseActivity) context).hideKeyboard();
        progressBar.setVisibility(View.GONE);
        switch (tag) {
            case 24: //This will be used cart refresh
                boolean isDataChanged = false;
                RefreshCart refresh = (RefreshCart) obj;
                if (refresh != null) {

                    ArrayList<Cart> arrCartServer = refresh.getArrCart();
                    ArrayList<ProductData> mArrProductData = refresh.getArrCartSku();
                    // Stores the server's cart id in the session before comparing, whether or not
                    // the cart changed.
                    mSession.createCartId(String.valueOf(refresh.getCartId()));
                    mArrCartItems.clear();
                    // Keeps the server rows for insertion. They are written only after the local
                    // table is deleted in deleteCart.
                    mArrCartItems.addAll(arrCartServer);
                    mArrCartSkuItems.clear();

                    // Flattens products into one CartSku per SKU, copying the product id from the
                    // parent product. Two products with 3 and 1 SKUs give 4 rows.
                    for (int i = 0; i < mArrProductData.size(); i++) {
                        for (int j = 0; j < mArrProductData.get(i).getSku()
                                .size(); j++) {
                            CartSku cartSku = new CartSku();
                            cartSku.setAmount(((ProductSku) mArrProductData.get(i).getSku()
                                    .get(j)).getAmount());
                            cartSku.setDescription(((ProductSku) mArrProductData.get(i)
                                    .getSku().get(j)).getDescription());
                            cartSku.setDiscount(((ProductSku) mArrProductData.get(i).getSku()
                                    .get(j)).getDiscount());
                            cartSku.setMaxCart(((ProductSku) mArrProductData.get(i).getSku()
                                    .get(j)).getMaxCart());
                            cartSku.setMrp(((ProductSku) mArrProductData.get(i).getSku()
                                    .get(j)).getMrp());
                            cartSku.setProductId(mArrProductData.get(i)
                                    .getProductId());
                            cartSku.setSkuId(((ProductSku) mArrProductData.get(i).getSku()
                                    .get(j)).getSkuId());
                            cartSku.setUnit(((ProductSku) mArrProductData.get(i).getSku()
                                    .get(j)).getUnit());
                            cartSku.setWeight(((ProductSku) mArrProductData.get(i).getSku()
                                    .get(j)).getWeight());
                            cartSku.setWeightCode(((ProductSku) mArrProductData.get(i)
                                    .getSku().get(j)).getWeightCode());
                            Config.debug("Cart Sku "
                                    + ((ProductSku) mArrProductData.get(i).getSku().get(j))
                                    .getSkuId());
                            mArrCartSkuItems.add(cartSku);
                        }
                    }


                    // The two loops only log server and local rows for comparison and change no
                    // state.
                    for (Cart cart : arrCartServer) {
                        Config.error("Compare Cart Server Product Name "
                                + cart.getProductName() + " SkuId "
                                + cart.getSkuId() + " "
                                + cart.getProductPrice() + " " + cart.getQty() + " " + cart.getMaxCart());
                    }

                    for (Cart localCart : mArr) {
                        Config.error("Compare Cart Local Product Name "
                                + localCart.getProductName() + " SkuId "
                                + localCart.getSkuId() + " "
                                + localCart.getProductPrice() + " " + localCart.getQty() + " " + localCart.getMaxCart());
                    }

                    Config.debug("Server CartSize " + arrCartServer.size() + " Local Cart Size " + mArr.size());

                    // A different row count means a change. Otherwise local rows are keyed by SKU
                    // id, and each server row must match on price, quantity and max-cart. For
                    // example, local SKU 5 with quantity 2 against server SKU 5 with quantity 3 is
                    // a change, and a server SKU missing locally is also a change.
                    if (mArr.size() != arrCartServer.size()) {
                        isDataChanged = true;
                    } else {
                        Map<Integer, Cart> localMapCart = new HashMap<Integer, Cart>();
                        for (int j = 0; j < mArr.size(); j++) {
                            Cart localCart = mArr.get(j);
                            // A SKU id repeated in the local cart keeps only the last row in the
                            // map.
                            localMapCart.put(localCart.getSkuId(), localCart);
                        }

                        for (int i = 0; i < arrCartServer.size(); i++) {
                            Cart serverCart = arrCartServer.get(i);
                            if (localMapCart.containsKey(serverCart.getSkuId())) {
                                Cart localCart = localMapCart.get(serverCart.getSkuId());
                                if (serverCart.getProductPrice() != localCart.getProductPrice()) {
                                    isDataChanged = true;
                                    break;
                                }

                                if (serverCart.getQty() != localCart.getQty()) {
                                    isDataChanged = true;
                                    break;
                                }

                                if (serverCart.getMaxCart() != localCart.getMaxCart()) {
                                    isDataChanged = true;
                                    break;
                                }
                            } else {
                                isDataChanged = true;
                            }
                        }
                    }

                    // When nothing changed, the local database is left as is and the chain stops
                    // here.
                    if (isDataChanged) {
                        deleteCart();
                    }
                }
                break;
            case 801:
                if (edtNewListName != null) {
                    edtNewListName.setText("");
                }
                CreateListWithSkuDetails createListWithSkuDetails = (CreateListWithSkuDetails) obj;

                // A non-empty list set replaces the caller's list in place. init then runs again,
                // so the list layout replaces the create-list layout. An empty or null set shows
                // the server message instead.
                if (createListWithSkuDetails.getLists() != null && createListWithSkuDetails.getLists().size() > 0) {
                    skuListSummary.clear();
                    skuListSummary.addAll(createListWithSkuDetails.getLists());
                    groceryListAdapter.notifyDataSetChanged();
                    init();
                } else {
                    ((BaseActivity) context).showToast(createListWithSkuDetails.getMessage());
                }
                break;
            case 803:
                if (edtNewListName != null) {
                    edtNewListName.setText("");
                }
                CreateListResponse createListResponse = (CreateListResponse) obj;
                // Same as 801, but refills the options list used in mode 802.
                if (createListResponse.getLists() != null && createListResponse.getLists().size() > 0) {
                    groceryListSummary.clear();
                    groceryListSummary.addAll(createListResponse.getLists());
                    groceryListOptionsAdapter.notifyDataSetChanged();
                    init();
                } else {
                    ((BaseActivity) context).showToast(createListResponse.getMessage());
                }
                break;
            case 804:
                ServerResponse addListToCartResp = (ServerResponse) obj;
                if (obj != null) {
                    // Shows the server message in the message panel whatever the code. Only code
                    // 200 starts the cart sync chain.
                    showEnableDisableView(MSG_CONFIRMATION);
                    tvMsgConf.setText(addListToCartResp.getMessage());
                    if(addListToCartResp.getCode() == 200)
                        syncCartItems();

                }
                break;
            case 805:
                DeleteListResponse deleteListResp = (DeleteListResponse) obj;
                if (deleteListResp != null) {
                    // Inside EditListActivity the hosting activity is closed. Elsewhere the
                    // options list is refilled with the lists the server returned.
                    if (context instanceof EditListActivity) {
                        ((EditListActivity) context).finish();
                    } else {
                        groceryListSummary.clear();
                        groceryListSummary.addAll(deleteListResp.getLists());
                        groceryListOptionsAdapter.notifyDataSetChanged();
                    }

                    // Runs init again, so deleting the last list switches the dialog to the
                    // create-list layout.
                    init();
                    ((BaseActivity) context).showToast(deleteListResp.getMessage());
                }
                break;
            case 810:
                if (obj != null) {
                    AddSkuInListResponse addSkuInListResponse = (AddSkuInListResponse) obj;
                    ((BaseActivity) context).showToast(addSkuInListResponse
                            .getMessage());
                }
                // Closes the dialog after the add-to-lists response, even when the response object
                // is null.
                dismiss();
                break;
        }
    }

    /**
     * Clears the local cart table with code 25. Completion arrives in onCompleteDeletion, which
     * starts the inserts.
     */
    void deleteCart() {
        try {
            Config.debug("Delete called ");
            new DatabaseOperation<Object>((DatabaseCallBack) this,
                    (Activity) context, null, 25, Config.Records.DELETE).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Writes all cart rows with code 6. Completion arrives in onCompleteInsertion.
     */
    void insertCartItems(final ArrayList<Cart> cart) {
        new DatabaseOperation<Cart>((DatabaseCallBack) this,
                (Activity) context, cart, 6,
                Config.Records.INSERT_ALL).execute();
    }

    /**
     * Writes all SKU rows with code 7. onCompleteInsertion then re-reads the cart.
     */
    void insertCartSkuItems(final ArrayList<CartSku> cartSku) {
        new DatabaseOperation<CartSku>((DatabaseCallBack) this,
                (Activity) context, cartSku, 7,
                Config.Records.INSERT_ALL).execute();
    }

    /**
     * Reads all cart rows with the given code. onCompleteRetrieval only handles codes 6 and 60.
     */
    void getCartData(int tag) {
        Config.error("Fetch Strted " + System.currentTimeMillis());
        new DatabaseOperation<Cart>((DatabaseCallBack) this,
                (Activity) context, null, tag, Config.Records.SELECT)
                .execute();
    }

    /**
     * Pushes pending local cart changes. The result arrives in onSyncComplete.
     */
    void syncCartItems() {
        syncUtil.performSync(this, (Activity) context);
    }

    @Override
    public void onError() {
        ((BaseActivity) context).hideKeyboard();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void addListToCartClicked(int listId) {
        addListToCart(listId, 804);
    }

    @Override
    public void editListClicked(int listId, String listName) {
        Intent intent = new Intent(context, EditListActivity.class);
        intent.putExtra("listID", listId);
        intent.putExtra("listName", listName);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        dismiss();
    }

    @Override
    public void deleteListClicked(int listId, String listName) {
        selectedListID = listId;
        selectedListName = listName;
        showEnableDisableView(DELETE_CONFIRMATION);
    }

    @Override
    public void onSyncComplete(boolean isSyncedSuccess) {
        Config.error("boolean isSyncedSuccess " + isSyncedSuccess);
        if (isSyncedSuccess) {
            refreshCart();
        }

    }

    @Override
    public void onCompleteInsertion(int tag, String msg) {
        // Enforces the write order: cart rows (6) first, then SKU rows (7), then a read back of
        // the cart with code 6.
        switch (tag) {
            case 6:
                Config.debug("Cart Insertion completed ");
                // The message from the cart insert is shown as a toast only when it is non-empty.
                if (msg.length() != 0) {
                    ((BaseActivity) context).showToast(msg);
                }
                insertCartSkuItems(mArrCartSkuItems);
                break;
            case 7:
                Config.debug("Cart Sku Insertion completed ");
                getCartData(6);
                break;
        }
    }

    @Override
    public void onCompleteUpdation(int tag, String msg) {

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void onCompleteRetrieval(int tag, ArrayList<T> obj, String msg) {
        // Code 6 comes from the read after inserts. Code 60 is also accepted here.
        if (tag == 6 || tag == 60) {
            if (obj != null) {
                Config.error("Fetch onComplete " + System.currentTimeMillis());
                double sumOfMrp = 0;
                double sumOfPrize = 0;
                // The rows just read replace mArr and become the baseline for the next refresh
                // comparison.
                mArr.clear();
                mArr.addAll((ArrayList<Cart>) obj);
                // Clears every stored quantity first, so SKUs no longer in the cart do not keep
                // their old counts.
                operations.clearAllSkuId();
                CartEvents cartEvents = new CartEvents();
                cartEvents.onCartUpdate(6, mArr);
                // The cart update event is posted before the totals are summed and carries the
                // same list.
                bus.post(cartEvents);

                for (Cart cart : mArr) {
                    operations.setQuantityForSkuId(cart.getSkuId(),
                            cart.getQty());
                    // Each row adds quantity times price. Rows with quantity 2 at 45 and quantity
                    // 1 at 30 give a total of 120, which goes to CartOperations and the badge.
                    sumOfMrp = sumOfMrp + (cart.getQty() * cart.getMrp());
                    sumOfPrize = sumOfPrize
                            + (cart.getQty() * cart.getProductPrice());
                    Config.debug("Cart Row Retrive " + cart.getProductName()
                            + " " + cart.getWeightCode() + " isDeleted "
                            + cart.getDeleted());
                }
                operations.setmCartTotalAmount(sumOfPrize);
                ((BaseActivity) context).setBadgeAmount(sumOfPrize);
                Config.error("Fetch ended " + System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onCompleteDeletion(int tag, String msg) {
        // Only code 25, the cart delete, continues the chain by inserting the saved server rows.
        if (tag == 25) {
            Config.debug("Delete completed ");
            insertCartItems(mArrCartItems);
        }
    }

    @Override
    public void onDatabaseError(int status, String msg) {

    }
}
