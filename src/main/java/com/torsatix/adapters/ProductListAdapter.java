/*
 * Binds a list of ProductData into RecyclerView product rows, showing the first SKU's name, size,
 * price, struck-out MRP, offer text, image and current cart quantity. Each ViewHolder keeps the
 * adapter's list and listener. Taps on the image, the texts or the add-to-list button go back
 * through ProductItemClickedListener with the item at the holder's adapter position. The plus and
 * minus buttons instead change the cart directly through the shared static CartOperations and send
 * an add or remove ecommerce event. Quantities shown on bind are read back from that same
 * CartOperations, so the row and the cart stay in step.
 */
package com.torsatix.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatix.lbapp.ApplicationUtil;
import com.torsatix.lbapp.BaseActivity;
import com.torsatix.lbapp.EventTracker;
import com.torsatix.lbapp.ProductSearchActivity;
import com.torsatix.lbapp.R;
import com.torsatix.lbapp.SubCatTabActivity;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.model.ProductsAnalytics;
import com.torsatix.model.TrackDetails;
import com.torsatix.utility.CartOperations;
import com.torsatix.utility.Config;
import com.torsatix.utility.OnSingleClickListener;
import com.torsatix.utility.ProductItemClickedListener;
import com.torsatix.utility.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {

    private RecyclerView recyclerView;
    ProductItemClickedListener listener;
    Context context;
    /**
     * Static so the static ViewHolder can reach it; each new adapter replaces it with the instance
     * CartOperations.getInstance returns for that adapter's activity.
     */
    static CartOperations operations;

    /**
     * Holds one row's views and handles its clicks. It looks items up in the same list object the
     * adapter binds from, so getAdapterPosition indexes that list directly.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Context context;
        ProductItemClickedListener listener;
        View itemView;
        ArrayList<ProductData> mProdArr;

        public ImageView ivProdImg, btnAddToList, btnMinusQuanity, btnPlusQuanity;
        public TextView tvTitle, tvBrandName, tvSkuLine3, tvProdSku, tvProdOffer, tvPrice, tvQuantity, tvStrikeOut;

        OnSingleClickListener mSingleClickListener;

        public ViewHolder(View itemView, Context context, ProductItemClickedListener productItemClickedListener, ArrayList<ProductData> productData) {
            super(itemView);
            this.context = context;
            this.itemView = itemView;
            this.listener = productItemClickedListener;
            this.mProdArr = productData;

            ivProdImg = (ImageView) itemView.findViewById(R.id.iv_prod_img);
            btnAddToList = (ImageView) itemView.findViewById(R.id.btn_add_to_list);
            btnPlusQuanity = (ImageView) itemView.findViewById(R.id.btn_plus);
            btnMinusQuanity = (ImageView) itemView.findViewById(R.id.btn_minus);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_prod_title);
            tvBrandName = (TextView) itemView.findViewById(R.id.tv_prod_brand);
            tvSkuLine3 = (TextView) itemView.findViewById(R.id.tv_prod_sku_line3);
            tvProdSku = (TextView) itemView.findViewById(R.id.tv_prod_sku);
            tvProdOffer = (TextView) itemView.findViewById(R.id.tv_prod_offer);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_prod_price);
            tvQuantity = (TextView) itemView.findViewById(R.id.tv_quantity);
            tvStrikeOut = (TextView) itemView.findViewById(R.id.tv_strikeout_price);

            // A TextView only scrolls its text when it is selected and its ellipsize mode is
            // marquee, so the size line is selected once here.
            tvProdSku.setSelected(true);

            initSingleClickListener();

            // The row itself and the plus and minus buttons go to onClick below, while the image,
            // the texts and the add-to-list button go through mSingleClickListener.
            itemView.setOnClickListener(this);
            ivProdImg.setOnClickListener(mSingleClickListener);
            tvTitle.setOnClickListener(mSingleClickListener);
            tvBrandName.setOnClickListener(mSingleClickListener);
            tvSkuLine3.setOnClickListener(mSingleClickListener);
            tvProdSku.setOnClickListener(mSingleClickListener);
            tvPrice.setOnClickListener(mSingleClickListener);
            tvQuantity.setOnClickListener(mSingleClickListener);
            tvStrikeOut.setOnClickListener(mSingleClickListener);
            btnAddToList.setOnClickListener(mSingleClickListener);
            btnPlusQuanity.setOnClickListener(this);
            btnMinusQuanity.setOnClickListener(this);

        }

        private void initSingleClickListener() {
            mSingleClickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // A tap on the image or on any text view opens the product; only the
                    // add-to-list button also sends the first SKU's id with the item.
                    if (v.equals(ivProdImg) ||
                            v.equals(tvTitle) ||
                            v.equals(tvBrandName) ||
                            v.equals(tvSkuLine3) ||
                            v.equals(tvProdSku) ||
                            v.equals(tvPrice) ||
                            v.equals(tvQuantity) ||
                            v.equals(tvStrikeOut)) {
                        listener.onProductItemClicked(mProdArr.get(getAdapterPosition()));

                    } else if (v.equals(btnAddToList)) {
                        listener.onProductAddedToList(mProdArr.get(getAdapterPosition()), mProdArr.get(getAdapterPosition()).getSku().get(0).getSkuId());
                    }

                }
            };
        }

        @Override
        public void onClick(View v) {
            TrackDetails trackDetails = new TrackDetails();


            // The context must be a ProductSearchActivity or a SubCatTabActivity, because any
            // other type reaches the SubCatTabActivity cast and throws ClassCastException.
            Activity activity = null;
            if (context instanceof ProductSearchActivity) {
                activity = ((ProductSearchActivity) context);
            } else {
                activity = ((SubCatTabActivity) context);
            }

            // Only the first SKU is used for tracking and cart changes, so every item needs at
            // least one SKU.
            ProductSku sku = mProdArr.get(getAdapterPosition()).getSku().get(0);

            // The analytics record is filled before the button is checked. Its variant joins
            // weight and unit with a space, so weight 500 and unit g give 500 g.
            ProductsAnalytics anylProduct = new ProductsAnalytics();
            anylProduct.setId(mProdArr.get(getAdapterPosition()).getSku().get(0).getSkuId());
            anylProduct.setBrand(mProdArr.get(getAdapterPosition()).getBrandName());
            anylProduct.setName(mProdArr.get(getAdapterPosition()).getProductName());
            anylProduct.setPrice(sku.getAmount());
            anylProduct.setVariant(sku.getWeight() + " " + sku.getUnit());
            anylProduct.setCategory(mProdArr.get(getAdapterPosition()).getSubcatName());

            if (v.equals(btnPlusQuanity)) {

                // The current count is parsed from the quantity text, which onBindViewHolder set
                // from CartOperations, so that text must stay a plain integer.
                int currQuantity = Integer.parseInt(tvQuantity.getText().toString());
                int newQuantity = (currQuantity + 1);

                // Adding is allowed only while the shown count is below the SKU's max cart. With a
                // max of 5, a count of 4 becomes 5, but a count of 5 shows the toast instead.
                if (currQuantity < mProdArr.get(getAdapterPosition()).getSku().get(0).getMaxCart()) {
                    tvQuantity.setText("" + newQuantity);

                    // The SKU id and its new quantity are stored in CartOperations before
                    // addSingleItemToCart runs with the whole item.
                    operations.setmProductSkuId(mProdArr.get(getAdapterPosition()).getSku().get(0).getSkuId());
                    operations.setQuantityForSkuId(mProdArr.get(getAdapterPosition()).getSku().get(0).getSkuId(), newQuantity);
                    operations.addSingleItemToCart(mProdArr.get(getAdapterPosition()), false);

                    trackDetails.setCategoryName("ProductShopping");
                    trackDetails.setEventType("AddedToCart");
                    trackDetails.setLabel("CartAddition");
                    trackDetails.setProductSubCategoryName(mProdArr.get(getAdapterPosition()).getSubcatName());

                    // The screen and action names tell the search screen apart from the product
                    // list for the add event.
                    if (context instanceof ProductSearchActivity) {
                        trackDetails.setScreenName("Search");
                        trackDetails.setActionName("AddProductToCartFromDetailedSearchProductList");
                    } else {
                        trackDetails.setScreenName("ProductList");
                        trackDetails.setActionName("AddProductToCartFromProductList");
                    }

                    anylProduct.setQuantity(newQuantity);
                    EventTracker.TrackEcommerceEvent(activity, trackDetails, anylProduct, "add");

                } else {
                    ((BaseActivity) context).showToast("You cannot add more than * quantity".replace("*", "" + currQuantity));
                }

            } else if (v.equals(btnMinusQuanity)) {
                int currQuantity = Integer.parseInt(tvQuantity.getText().toString());
                // Minus stops at zero: at 0 nothing changes and no event is sent.
                if (currQuantity != 0) {
                    int newQuantity = currQuantity - 1;

                    tvQuantity.setText("" + newQuantity);

                    operations.setmProductSkuId(mProdArr.get(getAdapterPosition()).getSku().get(0).getSkuId());
                    operations.setQuantityForSkuId(mProdArr.get(getAdapterPosition()).getSku().get(0).getSkuId(), newQuantity);
                    // Unlike the plus path, the lowered quantity is passed to updateCartItem,
                    // including when it reaches 0.
                    operations.updateCartItem(mProdArr.get(getAdapterPosition()), newQuantity);

                    // The remove event always reports the ShoppingCart screen, whatever activity
                    // hosts the list.
                    trackDetails.setScreenName("ShoppingCart");
                    trackDetails.setCategoryName("ProductShopping");
                    trackDetails.setEventType("Cart");
                    trackDetails.setActionName("DeleteProductFromCart");
                    trackDetails.setLabel("DeleteProduct");
                    trackDetails.setProductCategoryName(mProdArr.get(getAdapterPosition()).getCatName());
                    trackDetails.setProductSubCategoryName(mProdArr.get(getAdapterPosition()).getSubcatName());
                    trackDetails.setProductName(mProdArr.get(getAdapterPosition()).getProductName());

                    anylProduct.setQuantity(newQuantity);
                    EventTracker.TrackEcommerceEvent(activity, trackDetails, anylProduct, "remove");

                }
            }
        }
    }

    private ArrayList<ProductData> mProdArr;
    private Picasso mPicasso;

    public ProductListAdapter(Context context, ArrayList<ProductData> productData, ProductItemClickedListener productItemClickedListener) {
        this.context = context;
        this.listener = productItemClickedListener;
        this.mProdArr = productData;
        mPicasso = ApplicationUtil.getInstance().getPicassoInstance();
        // The context must be an Activity, since it is cast here for CartOperations.getInstance.
        operations = CartOperations.getInstance((Activity) context);
    }

    @Override
    public int getItemCount() {
        return mProdArr.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    //Returns the view holder of the item
    // Parameters : ViewGroup, ViewType
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_item_product, viewGroup, false);
        // Every holder gets the adapter's context, its listener and the same list object, which
        // the click handlers index by adapter position.
        return new ViewHolder(view, context, listener, mProdArr);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // mrp stays 0 when the SKU has no MRP, so the struck-out price is then hidden for any
        // positive amount.
        double mrp = 0;
        ProductSku sku = mProdArr.get(position).getSku().get(0);
        holder.tvTitle.setText(mProdArr.get(position).getProductName());
        holder.tvBrandName.setText(mProdArr.get(position).getBrandName());
        holder.tvSkuLine3.setText(sku.getSkuDescription());
        // With more than one SKU, the more-sizes label is appended to the size line, though only
        // the first SKU's weight and unit are shown.
        if (mProdArr.get(position).getSku().size() > 1) {
            holder.tvProdSku.setText(addSkuDataWithMoreSizes(sku.getWeight() + " " + sku.getUnit(), true));
        } else {
            holder.tvProdSku.setText(addSkuDataWithMoreSizes(sku.getWeight() + " " + sku.getUnit(), false));
        }

        holder.tvPrice.setText(" \u20b9 " + sku.getAmount() + " ");

        if (sku.getMrp() != 0) {
            mrp = sku.getMrp();
        }

        // The MRP is shown struck out only when the selling price is below it. For example, amount
        // 45 with MRP 50 shows ₹ 50.0; otherwise the view is hidden, including on a recycled row.
        if (sku.getAmount() < mrp) {
            holder.tvStrikeOut.setText("\u20b9 " + mrp);
        /* to show line on the text. It is striked out in UI means  it will show original price. */
            holder.tvStrikeOut.setPaintFlags(holder.tvStrikeOut.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvStrikeOut.setVisibility(View.VISIBLE);
        } else {
            holder.tvStrikeOut.setVisibility(View.GONE);
        }

        // The quantity comes from CartOperations rather than the item, so it reflects earlier plus
        // and minus taps when the row is rebound.
        int quantity = operations.getQuantityForSkuId(sku.getSkuId());
        Config.debug("Quantity: " + quantity);
        holder.tvQuantity.setText(quantity + "");


        if (mProdArr.get(position) != null && mProdArr.get(position).getSku() != null && sku != null) {

            // An empty image path cancels any pending load for this recycled ImageView, so an
            // earlier item's image cannot arrive after the default image is set.
            if (sku.getImagePath().length() != 0) {
                mPicasso.load("http://static.grocer.example/" + getImagePath(sku.getImagePath()))
                        .error(R.drawable.no_image)
                        .placeholder(R.drawable.no_image)
                        .into(holder.ivProdImg);
            } else {
                mPicasso.cancelRequest(holder.ivProdImg);
                holder.ivProdImg.setImageResource(R.drawable.no_image);
            }

            String offer = "";

            // Offer text joins the discount string and the first visible product tag, with " | "
            // only when both exist. For example, a discount of 10% OFF and the tag Bestseller give
            // 10% OFF | Bestseller; when neither exists the text is set to empty.
            String percOff = Util.calculateDiscount(sku.getAmount(), sku.getMrp());

            if (!percOff.equalsIgnoreCase("")) {
                offer = offer.concat(percOff);
            }

            if (!percOff.equalsIgnoreCase("") &&
                    sku.getProductTagGridVisible() != null && sku.getProductTagGridVisible().size() > 0) {
                offer = offer.concat(" | ");
            }

            if (sku.getProductTagGridVisible() != null && sku.getProductTagGridVisible().size() > 0) {
                offer = offer.concat(sku.getProductTagGridVisible().get(0));
            }

            holder.tvProdOffer.setText(offer);


        }

    }

    /**
     * Returns skuData unchanged, or with a space and the lblMoreSizes string appended when
     * isMoreData is true.
     */
    private String addSkuDataWithMoreSizes(String skuData, boolean isMoreData) {
        String mixData = skuData;
        if (isMoreData) {
            String moreSku = context.getResources().getString(R.string.lblMoreSizes);
            mixData = skuData + " " + moreSku;
        }
        return mixData;
    }

    /**
     * Swaps every occurrence of small for the 220X156 image folder, so a/small/b.jpg becomes
     * a/prod-image/220X156/b.jpg.
     */
    private String getImagePath(String imgPath) {
        return imgPath.replace("small", "prod-image/220X156");
    }

}
