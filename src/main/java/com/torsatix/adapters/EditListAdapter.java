/*
 * Binds each GroceryListProduct of a list to an editable row showing name, brand, price, weight,
 * image, quantity and a selection checkbox, and reports quantity changes and deletes through a
 * ListItemClickedListener. The adapter and every ViewHolder hold the same list reference, so
 * quantity and selection edits made in a holder's click handlers write straight into the products
 * that later binds read. onBindViewHolder tags the checkbox and quantity buttons with their row
 * position (and the checkbox with its product), then switches the row into an inactive state when
 * the product's active flag is 0 or an active state otherwise.
 */
package com.torsatix.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatix.lbapp.ApplicationUtil;
import com.torsatix.lbapp.R;
import com.torsatix.model.GroceryListProduct;
import com.torsatix.utility.ListItemClickedListener;
import com.torsatix.utility.OnSingleClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * RecyclerView adapter for editing the products of a grocery list.
 */
public class EditListAdapter extends RecyclerView.Adapter<EditListAdapter.ViewHolder> {
    /**
     * Upper bound the plus button enforces: a quantity of 9998 may rise to 9999, but at 9999 a
     * click changes nothing.
     */
    private static final int MAX_LIST_QUANTITY = 9999;
    private Context mContext;
    /**
     * The same list instance is handed to every ViewHolder, so edits made there are seen by later
     * binds here.
     */
    private List<GroceryListProduct> mListItemArr;
    private Picasso mPicasso;
    private ListItemClickedListener mListener;

    public EditListAdapter(Context context, List<GroceryListProduct> itemArr, ListItemClickedListener listener) {
        mContext = context;
        mListItemArr = itemArr;
        mListener = listener;
        mPicasso = ApplicationUtil.getInstance().getPicassoInstance();
    }

    @Override
    public EditListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_list_edit, parent, false);

        // The holder receives the listener and the list so its own click handlers can update
        // products and notify without calling back into the adapter.
        EditListAdapter.ViewHolder holder = new EditListAdapter.ViewHolder(v, mContext, mListener, mListItemArr);
        return holder;
    }

    @Override
    public void onBindViewHolder(EditListAdapter.ViewHolder holder, int position) {
        holder.tvTitle.setText(mListItemArr.get(position).getProductName());
        holder.tvBrandName.setText(mListItemArr.get(position).getBrandName());
        holder.tvPrice.setText(" \u20B9 " + mListItemArr.get(position).getAmount() + " ");
        // Both branches yield the same value, so mrp is just the product's MRP as a double.
        double mrp = mListItemArr.get(position).getMrp() == 0 ? 0 : mListItemArr.get(position).getMrp();
        holder.tvProdSku.setText(mListItemArr.get(position).getWeight() + " " + mListItemArr.get(position).getUnit());
        // The struck-through MRP appears only when the selling amount is below it; for example, an
        // amount of 45 and an MRP of 50 shows the 50 crossed out, while equal values hide the
        // view.
        if (mListItemArr.get(position).getAmount() < mrp) {
            holder.tvStrikeOut.setText("\u20B9 " + mrp);
            // The flag is OR-ed onto the existing paint flags so the view's other flags are kept.
            holder.tvStrikeOut.setPaintFlags(holder.tvStrikeOut.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.tvStrikeOut.setVisibility(View.VISIBLE);
        } else {
            holder.tvStrikeOut.setText("");
            holder.tvStrikeOut.setVisibility(View.GONE);
        }


        // Only the first image path is used, rewritten by getImagePath before loading; the
        // no_image drawable shows while loading and on error.
        if (mListItemArr.get(position).getImagePathList().size() != 0) {
            mPicasso.load("http://static.grocery-cdn.example/" + getImagePath(mListItemArr.get(position).getImagePathList().get(0)))
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image)
                    .into(holder.ivProdImg);
        } else {
            // Cancelling matters for recycled rows: a load started for an earlier product bound to
            // this holder could otherwise finish later and overwrite the placeholder.
            mPicasso.cancelRequest(holder.ivProdImg);
            holder.ivProdImg.setImageResource(R.drawable.no_image);
        }

        // The quantity text is also the source the plus and minus handlers parse, so it must
        // always hold a plain integer.
        holder.tvQuantity.setText("" + mListItemArr.get(position).getQuantity());
        holder.chkBoxSkuSelected.setChecked(mListItemArr.get(position).isSkuSelected());

        // The checkbox carries the product itself as its default tag and the row position under
        // tag_position; the click handler reads both.
        holder.chkBoxSkuSelected.setTag(mListItemArr.get(position));
        holder.chkBoxSkuSelected.setTag(R.string.tag_position, position);
        holder.btnPlusQuanity.setTag(R.string.tag_position, position);
        holder.btnMinusQuanity.setTag(R.string.tag_position, position);

        // An active value of 0 marks the product unavailable; every other value is treated as
        // active.
        if (mListItemArr.get(position).getActive() == 0) {
            makeFieldsInactive(holder, mListItemArr.get(position).getInactiveMsg());
        } else {
            makeFieldsActive(holder, position);
        }
    }

    /**
     * Locks quantity, delete and selection controls, and shows the deactivate overlay and the
     * given message in place of the price.
     */
    private void makeFieldsInactive(ViewHolder holder, String inActiveMsg) {
        holder.btnPlusQuanity.setEnabled(false);
        holder.btnMinusQuanity.setEnabled(false);
        holder.ivProdDelete.setEnabled(false);
        holder.rlDeactivateView.setVisibility(View.VISIBLE);
        holder.tvInactiveMsg.setVisibility(View.VISIBLE);
        holder.tvInactiveMsg.setText(inActiveMsg);
        holder.tvPrice.setVisibility(View.GONE);
        holder.tvStrikeOut.setVisibility(View.GONE);
        // Only the checkbox is unchecked here; the product's own selection flag is left as it was.
        holder.chkBoxSkuSelected.setChecked(false);
        holder.chkBoxSkuSelected.setEnabled(false);
    }

    /**
     * Reverses makeFieldsInactive for a recycled row, since every control it disabled or hid must
     * be restored explicitly.
     */
    private void makeFieldsActive(ViewHolder holder, int position) {
        holder.btnPlusQuanity.setEnabled(true);
        holder.btnMinusQuanity.setEnabled(true);
        holder.ivProdDelete.setEnabled(true);
        holder.rlDeactivateView.setVisibility(View.GONE);
        holder.tvPrice.setVisibility(View.VISIBLE);
        // Repeats the amount-below-MRP rule from onBindViewHolder, because makeFieldsInactive may
        // have hidden the view on a previous bind of this holder.
        holder.tvStrikeOut.setVisibility(mListItemArr.get(position).getAmount() < mListItemArr.get(position).getMrp() ? View.VISIBLE : View.GONE);
        holder.chkBoxSkuSelected.setEnabled(true);
        // The inactive-message view is reused for the max-cart warning, shown only when the
        // quantity exceeds getMaxcart().
        if (mListItemArr.get(position).getQuantity() > mListItemArr.get(position).getMaxcart()) {
            holder.tvInactiveMsg.setVisibility(View.VISIBLE);
            holder.tvInactiveMsg.setText(mListItemArr.get(position).getMaxCartMsg());
        } else {
            holder.tvInactiveMsg.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mListItemArr.size();
    }

    /**
     * Rewrites the stored path by replacing every occurrence of "small" with the larger image
     * segment.
     */
    private String getImagePath(String imagePath) {
        return imagePath.replace("small", "prod-image/220X156");
    }

    /**
     * Holds the row's views and handles its clicks; the quantity buttons, checkbox and row itself
     * go to onClick, while delete goes through the single-click listener.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView tvTitle;
        public TextView tvBrandName;
        public TextView tvSkuLine3;
        public TextView tvProdSku;
        public TextView tvPrice;
        public TextView tvQuantity;
        public TextView tvStrikeOut;
        public TextView tvInactiveMsg;
        public ImageView ivProdImg;
        public ImageView ivProdDelete;
        public ImageView btnPlusQuanity;
        public ImageView btnMinusQuanity;
        public CheckBox chkBoxSkuSelected;
        public RelativeLayout rlDeactivateView;
        Context mContext;
        Picasso mPicasso;
        ListItemClickedListener mListener;
        List<GroceryListProduct> mListItemArr;
        OnSingleClickListener mSingleClickListener;
        int position;

        public ViewHolder(final View itemView, Context context,
                          ListItemClickedListener listener, List<GroceryListProduct> list) {
            super(itemView);
            mContext = context;
            mListItemArr = list;
            mListener = listener;

            mPicasso = ApplicationUtil.getInstance().getPicassoInstance();
            ivProdImg = itemView.findViewById(R.id.iv_prod_img);
            ivProdDelete = itemView.findViewById(R.id.iv_prod_delete);
            btnPlusQuanity = itemView.findViewById(R.id.btn_plus);
            btnMinusQuanity = itemView.findViewById(R.id.btn_minus);
            tvTitle = itemView.findViewById(R.id.tv_prod_title);
            tvBrandName = itemView.findViewById(R.id.tv_prod_brand);
            tvSkuLine3 = itemView.findViewById(R.id.tv_prod_sku_line3);
            tvProdSku = itemView.findViewById(R.id.tv_prod_sku);
            tvPrice = itemView.findViewById(R.id.tv_prod_price);
            tvQuantity = itemView.findViewById(R.id.tv_quantity);
            tvStrikeOut = itemView.findViewById(R.id.tv_strikeout_price);
            tvInactiveMsg = itemView.findViewById(R.id.tv_inactive_msg);
            chkBoxSkuSelected = itemView.findViewById(R.id.chkbox_sku_selected);
            rlDeactivateView = itemView.findViewById(R.id.rl_deactivate_view);

            // TextView scrolls marquee-ellipsized text only while selected, so these two views are
            // marked selected once here.
            tvInactiveMsg.setSelected(true);
            tvProdSku.setSelected(true);

            // Must run before the listeners are attached below, or ivProdDelete would receive a
            // null listener.
            initSingleClickListener();

            itemView.setOnClickListener(this);
            ivProdDelete.setOnClickListener(mSingleClickListener);
            btnPlusQuanity.setOnClickListener(this);
            btnMinusQuanity.setOnClickListener(this);
            chkBoxSkuSelected.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {

            if (v.equals(btnPlusQuanity)) {
                // The current quantity is parsed from the displayed text rather than the model,
                // relying on onBindViewHolder having written a plain integer.
                int currQuantity = Integer.parseInt(tvQuantity.getText().toString());
                int newQuantity = currQuantity + 1;

                if (currQuantity < MAX_LIST_QUANTITY) {
                    // The listener is notified before the text and model change, with the product
                    // and its SKU id.
                    mListener.onProductAdded(mListItemArr.get(getAdapterPosition()), mListItemArr.get(getAdapterPosition()).getSkuId());

                    tvQuantity.setText("" + newQuantity);
                    // The model is updated at the position tagged during binding, while the
                    // listener and max-cart check use getAdapterPosition().
                    mListItemArr.get((int) v.getTag(R.string.tag_position)).setQuantity(newQuantity);
                    // Crossing getMaxcart() shows the warning; for a max of 5, going from 5 to 6
                    // displays getMaxCartMsg().
                    if (newQuantity > mListItemArr.get(getAdapterPosition()).getMaxcart()) {
                        tvInactiveMsg.setVisibility(View.VISIBLE);
                        tvInactiveMsg.setText(mListItemArr.get(getAdapterPosition()).getMaxCartMsg());
                    }
                }
            } else if (v.equals(btnMinusQuanity)) {
                int currQuantity = Integer.parseInt(tvQuantity.getText().toString());

                // Decrement stops at 1, so a row never reaches zero here; removal happens only
                // through the delete icon.
                if (currQuantity > 1) {
                    mListener.onProductRemoved(mListItemArr.get(getAdapterPosition()), mListItemArr.get(getAdapterPosition()).getSkuId());

                    int newQuantity = currQuantity - 1;

                    tvQuantity.setText("" + newQuantity);
                    mListItemArr.get((int) v.getTag(R.string.tag_position)).setQuantity(newQuantity);
                    // Returning to or below getMaxcart() hides the warning, e.g. 6 down to 5 with
                    // a max of 5.
                    if (newQuantity <= mListItemArr.get(getAdapterPosition()).getMaxcart()) {
                        tvInactiveMsg.setVisibility(View.GONE);
                    }
                }
            } else if (v.equals(chkBoxSkuSelected)) {
                // The checkbox's own checked state has already toggled by the time this runs, so
                // isChecked() is the new value.
                CheckBox cb = (CheckBox) v;
                GroceryListProduct product = (GroceryListProduct) cb.getTag();

                product.setSkuSelected(cb.isChecked());
                // The flag is written both to the tagged product and to the list element at the
                // tagged position.
                mListItemArr.get((int) v.getTag(R.string.tag_position)).setSkuSelected(cb.isChecked());
            }
        }

        /**
         * Delete clicks are routed through OnSingleClickListener's onSingleClick rather than
         * onClick.
         */
        private void initSingleClickListener() {
            mSingleClickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    if (v.equals(ivProdDelete)) {
                        mListener.onDeleteProductClicked(mListItemArr.get(getAdapterPosition()));
                    }
                }
            };
        }
    }

}
