/*
 * Lists saved grocery lists in a RecyclerView, showing each one's name, item count, in-stock count
 * and total amount, with buttons to add the list to the cart, edit it or delete it. Each
 * ViewHolder keeps the adapter's list and the GroceryListListener. One OnSingleClickListener per
 * holder routes taps on the three buttons and on the title to that listener. It passes the list
 * id, plus the name for edit and delete, of the row at the holder's adapter position at tap time.
 * Rows alternate between a shaded and a transparent background.
 */
package com.torsatix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.GroceryListSummary;
import com.torsatix.utility.GroceryListListener;
import com.torsatix.utility.OnSingleClickListener;

import java.util.List;

public class GroceryListOptionsAdapter extends RecyclerView.Adapter<GroceryListOptionsAdapter.ViewHolder>{

    /**
     * Read by the adapter when binding and by each holder to look up the id and name of the tapped
     * row.
     */
    private List<GroceryListSummary> mGroceryListArr;
    private Context mContext;
    GroceryListListener mListener;

    public GroceryListOptionsAdapter(Context context, List<GroceryListSummary> groceryListArr, GroceryListListener listener){
        mContext = context;
        mListener = listener;
        mGroceryListArr = groceryListArr;
    }

    @Override
    public int getItemCount() {
        return mGroceryListArr.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_list_options, viewGroup, false);

        return new ViewHolder(v, mContext,  mGroceryListArr, mListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(mGroceryListArr.get(position).getListName());
        // Each count is a localized label followed by a space and the value.
        holder.tvItems.setText(mContext.getString(R.string.list_options_items_lbl)+" "+mGroceryListArr.get(position).getTotalItems());
        holder.tvStock.setText(mContext.getString(R.string.list_options_stock_lbl)+" "+mGroceryListArr.get(position).getInStock());
        // The amount text starts with a space and the Indian rupee sign before the total.
        holder.tvAmount.setText(" \u20B9"+mGroceryListArr.get(position).getSumTotal());

        // Even positions are shaded and odd ones reset to transparent, since recycled rows keep
        // their earlier background.
        if(position%2 == 0)
            holder.mRowContainer.setBackgroundColor(mContext.getResources().getColor(R.color.grocery_list_shade));
        else
            holder.mRowContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        TextView tvTitle;
        TextView tvItems;
        TextView tvStock;
        TextView tvAmount;
        ImageButton btnAddListToCart;
        ImageButton btnEditList;
        ImageButton btnDeleteList;
        private List<GroceryListSummary> mGroceryListArr;
        LinearLayout mRowContainer;
        GroceryListListener groceryListListener;
        Context context;
        View itemView;

        OnSingleClickListener mSingleClickListener;

        public ViewHolder(View view, Context context, List<GroceryListSummary> groceryListArr, GroceryListListener groceryListListener){
            super(view);

            this.context = context;
            itemView = view;
            this.groceryListListener = groceryListListener;
            mGroceryListArr = groceryListArr;
            tvTitle = (TextView)view.findViewById(R.id.tv_list_name);
            tvItems = (TextView)view.findViewById(R.id.tv_list_items);
            tvStock = (TextView)view.findViewById(R.id.tv_list_stock);
            tvAmount = (TextView)view.findViewById(R.id.tv_list_amount);
            btnAddListToCart = (ImageButton)view.findViewById(R.id.btn_add_list_to_cart);
            btnEditList = (ImageButton)view.findViewById(R.id.btn_edit_list);
            btnDeleteList = (ImageButton)view. findViewById(R.id.btn_delete_list);
            mRowContainer = (LinearLayout)view.findViewById(R.id.ln_row_container);

            // Must run before the setOnClickListener calls below, or they would be given a null
            // listener and the views would not respond to taps.
            initSingleClickListener();

            btnAddListToCart.setOnClickListener(mSingleClickListener);
            btnEditList.setOnClickListener(mSingleClickListener);
            btnDeleteList.setOnClickListener(mSingleClickListener);
            // Tapping the title does the same as the edit button.
            tvTitle.setOnClickListener(mSingleClickListener);
        }

        /**
         * The views are wired to mSingleClickListener rather than to this holder, so taps on them
         * do not reach this method.
         */
        @Override
        public void onClick(View v) {

        }

        private void initSingleClickListener() {
            mSingleClickListener = new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {

                    // Views are matched by identity against the holder's own fields; a view that
                    // matches none of the three branches is ignored.
                    if(v.equals(btnAddListToCart))
                        groceryListListener.addListToCartClicked(mGroceryListArr.get(getAdapterPosition()).getListId());
                    else if(v.equals(btnEditList) || v.equals(tvTitle))
                        groceryListListener.editListClicked(mGroceryListArr.get(getAdapterPosition()).getListId(),
                                                            mGroceryListArr.get(getAdapterPosition()).getListName());
                    else if(v.equals(btnDeleteList))
                        groceryListListener.deleteListClicked(mGroceryListArr.get(getAdapterPosition()).getListId(),
                                                            mGroceryListArr.get(getAdapterPosition()).getListName());
                }
            };
        }

    }
}
