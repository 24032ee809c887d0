/*
 * Shows grocery list summaries in a RecyclerView, each row with its list name, a quantity and plus
 * and minus buttons that change that quantity. The adapter hands the list it displays to every
 * ViewHolder, so a button tap writes the new quantity straight into the caller's SkuListSummary
 * objects, and the next bind reads it from there. Rows alternate between a shaded and a
 * transparent background by position.
 */
package com.torsatix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatix.lbapp.R;
import com.torsatix.model.SkuListSummary;

import java.util.List;

public class GroceryListAdapter extends RecyclerView.Adapter<GroceryListAdapter.ViewHolder>{

    /**
     * Shared with every ViewHolder, which updates quantities in it; the constructor keeps the
     * caller's list reference rather than a copy.
     */
    private List<SkuListSummary> mGroceryListArr;
    private Context mContext;

    public GroceryListAdapter(Context context, List<SkuListSummary> groceryListArr){
        mContext = context;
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
                .inflate(R.layout.row_add_to_list, viewGroup, false);

        // Passes the list so the holder can write quantity changes back by adapter position.
        return new ViewHolder(v, mContext, mGroceryListArr);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTitle.setText(mGroceryListArr.get(position).getListName());
        // The quantity is shown as text, which onClick later parses back into an integer.
        holder.tvQuantity.setText(""+mGroceryListArr.get(position).getQuantity());

        // Even positions (0, 2, 4 and so on) get the shade and odd ones are set to transparent;
        // the else branch is needed because a recycled row may still carry the shade.
        if(position%2 == 0)
            holder.mRowContainer.setBackgroundColor(mContext.getResources().getColor(R.color.grocery_list_shade));
        else
            holder.mRowContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener{

        TextView tvTitle;
        TextView tvQuantity;
        ImageView btnPlusQuanity;
        ImageView btnMinusQuanity;
        List<SkuListSummary> mProdArr;
        LinearLayout mRowContainer;

        public ViewHolder(View view, Context context, List<SkuListSummary> prodArr){
            super(view);
            mProdArr = prodArr;
            tvTitle = (TextView)view.findViewById(R.id.tv_list_name);
            tvQuantity = (TextView)view.findViewById(R.id.tv_quantity);
            btnPlusQuanity = (ImageView)view.findViewById(R.id.btn_add);
            btnMinusQuanity = (ImageView)view.findViewById(R.id.btn_remove);
            mRowContainer = (LinearLayout)view.findViewById(R.id.ln_row_container);

            // The holder itself handles both buttons in onClick, telling them apart by view id.
            btnPlusQuanity.setOnClickListener(this);
            btnMinusQuanity.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_add:
                    // The text must stay a plain integer or parseInt throws. The new quantity is
                    // written back to mProdArr, so a rebind after scrolling shows it.
                    int currQuantity = Integer.parseInt(tvQuantity.getText().toString());
                    currQuantity++;
                    tvQuantity.setText(""+currQuantity);
                    mProdArr.get(getAdapterPosition()).setQuantity(currQuantity);
                    break;

                case R.id.btn_remove:
                    currQuantity = Integer.parseInt(tvQuantity.getText().toString());

                    // Quantity stops at zero: a minus tap at 0 changes nothing.
                    if(currQuantity != 0) {
                        currQuantity--;
                        tvQuantity.setText("" + currQuantity);
                        mProdArr.get(getAdapterPosition()).setQuantity(currQuantity);
                    }
                    break;
            }
        }

    }
}
