/*
 * Lists the products of one subcategory, or of a search, in a RecyclerView and handles the card
 * actions for them. The rows come from mArrProducts, the same object the adapter holds. It is
 * filled from search results in the arguments, from the SubCatTabActivity host's per-subcategory
 * cache, or from a network fetch whose reply arrives in onResponse with tag 5 and is written back
 * to that cache. Add-to-cart builds a Cart from the chosen SKU for analytics, and add-to-list
 * fetches the user's lists under tag 800 for a GroceryListDialog. EventBus cart events with tag 6
 * refresh the rows while the fragment is resumed.
 */
package com.torsatix.lbapp;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.velmetia.CartEvents;
import com.velmetia.FilterVisibiltyEvent;
import com.torsatix.adapters.ProductListAdapter;
import com.torsatix.model.Cart;
import com.torsatix.model.FetchSkuInList;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.Products;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.Config;
import com.torsatix.utility.CustomRecyclerView;
import com.torsatix.utility.NetworkCall;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.ProductDetailDialog;
import com.torsatix.utility.ProductItemClickedListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class ProductListFragment extends Fragment implements NetworkReceiver, ProductItemClickedListener {

    private NetworkCall mInstance = null;
    /**
     * Handed to the adapter in onCreate; each refill clears and adds into this same object, so the
     * adapter shows the change after notifyDataSetChanged.
     */
    private ArrayList<ProductData> mArrProducts = new ArrayList<>();
    /**
     * Replaced by the "searchedData" argument, which is null when that key is absent; the check in
     * onCreateView allows for that.
     */
    private ArrayList<ProductData> mArrSearchProducts = new ArrayList<>();
    private ProductListAdapter mAdapter;
    private ProgressBar mProgress;
    private Bundle mBundle;
    private CardView mCardView;
    private CustomRecyclerView mRvProdList;
    /**
     * mProductId is the optional "productID" argument in the form id-suffix, which getExtras uses
     * after a fetch.
     */
    private String mSubCatName = "", mProductId;
    private int mSubCatId = 0;
    private EventBus bus = EventBus.getDefault();
    /**
     * Chooses the analytics screen and action names in onProductAdded.
     */
    boolean isSearch = false;

    public static ProductListFragment newInstance() {
        ProductListFragment frag = new ProductListFragment();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInstance = new NetworkCall(getActivity(), this);
        // Created in onCreate, so the adapter lasts as long as the fragment instance, across
        // recreations of its view.
        mAdapter = new ProductListAdapter(getActivity(), mArrProducts, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBundle = getArguments();
        View rootView = inflater.inflate(R.layout.fragment_prod_list, container, false);
        mProgress = (ProgressBar) rootView.findViewById(R.id.pb_loader);
        mCardView = (CardView) rootView.findViewById(R.id.emptyView);
        mRvProdList = (CustomRecyclerView) rootView.findViewById(R.id.rv_prod_list);
        mRvProdList.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (mBundle != null) {
            mSubCatId = mBundle.getInt("subCatID", 0);
            mSubCatName = mBundle.getString("subCatName", "");
            mArrSearchProducts = (ArrayList<ProductData>) mBundle.getSerializable("searchedData");
            mProductId = mBundle.getString("productID", "");
            isSearch = mBundle.getBoolean("fromSearch", false);
        }

        mRvProdList.setAdapter(mAdapter);

        // Search results come first. Otherwise a SubCatTabActivity host with no cached list for
        // this subcategory triggers a fetch. Otherwise mArrProducts takes the host's cached list
        // and the adapter is refreshed.
        if (mArrSearchProducts != null && mArrSearchProducts.size() != 0) {
            mArrProducts.clear();
            mArrProducts.addAll(mArrSearchProducts);
            mAdapter.notifyDataSetChanged();
        } else if (getActivity() instanceof SubCatTabActivity && (((SubCatTabActivity) getActivity()).getProdDetail().get(mSubCatId) == null || ((ArrayList) ((SubCatTabActivity) getActivity()).getProdDetail().get(mSubCatId)).size() == 0)) {
            getProductBySubCatId(mSubCatId);
        } else {
            // The identity check matters: after a fetch the cache holds mArrProducts itself, and
            // clearing it first would empty the source before addAll copied from it.
            if (getActivity() instanceof SubCatTabActivity && ((SubCatTabActivity) getActivity()).getProdDetail().get(mSubCatId) != mArrProducts) {
                mArrProducts.clear();
                mArrProducts.addAll(((SubCatTabActivity) getActivity()).getProdDetail().get(mSubCatId));
            }
            mAdapter.notifyDataSetChanged();
        }

        mRvProdList.setItemAnimator(new DefaultItemAnimator());

        return rootView;
    }

    private void getExtras() {
        try {
            // A value like "12-3" matches the product whose id is 12 and passes "3" to the dialog;
            // only the first match gets a dialog. A value without '-' or with a non-numeric id
            // throws inside the try and only prints a stack trace.
            if (!TextUtils.isEmpty(mProductId)) {
                String[] mProductIds = mProductId.split("-");
                for (ProductData mProduct : mArrProducts) {
                    if (mProduct.getProductId() == Integer.parseInt(mProductIds[0])) {
                        ProductDetailDialog dialog = new ProductDetailDialog(getActivity(), mProduct, this);
                        dialog.showProductInfoDialog(mProduct, mProductIds[1]);
                        dialog.show();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getProductBySubCatId(int subcatID) {
        // Offline, nothing is fetched and the progress bar is not shown.
        if (Config.isNetConnected(getActivity())) {
            mProgress.setVisibility(View.VISIBLE);
            // Tag 5 routes the reply to the product branch of onResponse.
            mInstance.getJsonData(Config.PRODUCTS_BY_ID_URL + subcatID, 5);
        }
    }

    /**
     * The caller passes the tag; onProductAddedToList uses 800, which onResponse answers with the
     * grocery list dialog. The progress dialog shown here is hidden in that branch or in onError.
     */
    private void getSKUListDetails(int skuId, int tag) {
        if (Config.isNetConnected(getActivity())) {
            ((BaseActivity) getActivity()).showProgressDialog();
            try {
                mInstance.getJsonData(Config.FETCH_SKU_DIFF_LIST + skuId, tag);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            ((BaseActivity) getActivity()).showToast("No Internet Connection");
        }
    }

    @Override
    public <T> void onResponse(T obj, int tag) {
        mProgress.setVisibility(View.GONE);
        if (tag == 5) {
            Products products = (Products) obj;
            // Appended, not replaced. The same list is then stored in the host cache under
            // mSubCatId, so a later view reads it from there instead of fetching again. The cast
            // holds because onCreateView starts a fetch only for a SubCatTabActivity host.
            mArrProducts.addAll(products.getProductData());
            if (getActivity() != null && mArrProducts.size() != 0) {
                ((SubCatTabActivity) getActivity()).getProdDetail().put(mSubCatId, mArrProducts);
            }
            // Tells listeners whether the list at this tab position, taken from the "position"
            // argument or 0, is empty.
            bus.post(new FilterVisibiltyEvent(mBundle != null ? mBundle.getInt("position") : 0, mArrProducts.size() == 0));
            if (mArrProducts.size() == 0) {
                mCardView.setVisibility(View.VISIBLE);
            } else {
                mCardView.setVisibility(View.GONE);
            }
            mAdapter.notifyDataSetChanged();
            // Runs after the list is filled so a productID argument can find its product.
            getExtras();
        } else if (tag == 800) {
            // A reply that arrives after detach is dropped.
            if (getActivity() == null)
                return;
            ((BaseActivity) getActivity()).hideDialog();

            FetchSkuInList response = (FetchSkuInList) obj;
            if (response != null) {
                GroceryListDialog dialog_grocery_list = new GroceryListDialog(getActivity(), 800, response.getSkuId(), response.getLists());
                dialog_grocery_list.show();
            }
        }
    }

    @Override
    public void onError() {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).hideDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
        Config.debug("Unregister: " + getTag());
        bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Config.debug("Unregister: " + getTag());
        // Registered only between onResume and onPause, so onEvent runs only while the fragment is
        // resumed.
        bus.register(this);
    }

    @Override
    public void onProductItemClicked(ProductData prodData) {
        // Every card tap opens the detail dialog and logs a ViewDetails event with the product's
        // category, subcategory and name.
        Dialog dialog = new ProductDetailDialog(getActivity(), prodData, this);
        dialog.show();

        TrackDetails event = new TrackDetails();
        event.setScreenName("ProductList");
        event.setCategoryName("ProductShopping");
        event.setEventType("ViewDetails");
        event.setActionName("TapOnCard");
        event.setProductCategoryName(prodData.getCatName());
        event.setProductSubCategoryName(prodData.getSubcatName());
        event.setProductName(prodData.getProductName());
        event.setLabel("ViewDetails");
        EventTracker.TrackEvent(getActivity(), event);
    }

    @Override
    public void onProductAdded(ProductData prodData, int skuId) {
        mAdapter.notifyDataSetChanged();

        // Filled from the SKU whose id equals skuId. If none matches, only the name and brand are
        // set and the other fields keep the Cart defaults.
        Cart cart = new Cart();
        ArrayList<ProductSku> mArr = prodData.getSku();
        for (int i = 0; i < mArr.size(); i++) {
            if (skuId == mArr.get(i).getSkuId()) {
                cart.setSkuId(skuId);
                cart.setAmount(mArr.get(i).getAmount());
                cart.setProductPrice(mArr.get(i).getAmount());
                cart.setDiscount(mArr.get(i).getDiscount());
                cart.setDescription(mArr.get(i).getDescription());
                cart.setWeight(mArr.get(i).getWeight());
                cart.setUnit(mArr.get(i).getUnit());
                cart.setWeightCode(mArr.get(i).getWeightCode());
                cart.setMaxCart(mArr.get(i).getMaxCart());
                cart.setImagePath(mArr.get(i).getImagePath());
                break;
            }
        }
        cart.setProductName(prodData.getProductName());
        cart.setBrandName(prodData.getBrandName());

        ProductsAnalytics anylProduct = new ProductsAnalytics();
        anylProduct.setId(cart.getSkuId());
        anylProduct.setBrand(cart.getBrandName());
        anylProduct.setName(cart.getProductName());
        anylProduct.setPrice(cart.getAmount());
        anylProduct.setQuantity(1);
        // Joins weight and unit with a space, for example 500 and "g" give "500 g".
        anylProduct.setVariant(cart.getWeight() + " " + cart.getUnit());
        anylProduct.setCategory(prodData.getSubcatName());

        TrackDetails event = new TrackDetails();
        event.setCategoryName("ProductShopping");
        event.setEventType("AddedToCart");
        event.setLabel("CartAddition");
        event.setProductCategoryName(prodData.getCatName());
        event.setProductSubCategoryName(prodData.getSubcatName());
        event.setProductName(prodData.getProductName());

        if (isSearch) {
            event.setScreenName("Search");
            event.setActionName("AddProductToCartFromSearchFragment");
        }else {
            event.setScreenName("ProductList");
            event.setActionName("AddProductToCart");
        }

        EventTracker.TrackEcommerceEvent(getActivity(), event, anylProduct, "add");
    }

    @Override
    public void onProductAddedToList(ProductData prodData, int skuId) {
        // Logged-in users get their lists fetched under tag 800. Others are sent to the login
        // fragment of a SubCatTabActivity or ProductSearchActivity host, and any other host gets
        // nothing.
        if (((BaseActivity) getActivity()).isUserLoggedIn()) {
            getSKUListDetails(skuId, 800);
        } else {
            if (getActivity() != null) {
                if (getActivity() instanceof SubCatTabActivity) {
                    ((SubCatTabActivity) getActivity()).loadLoginFragment();
                } else if (getActivity() instanceof ProductSearchActivity) {
                    ((ProductSearchActivity) getActivity()).loadLoginFragment();
                }
            }
        }
    }

    public void onEvent(CartEvents event) {
        Config.debug("onEvent: " + event.getTag());
        // Only tag 6 refreshes the rows; other cart event tags are ignored here.
        if (event.getTag() == 6) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
