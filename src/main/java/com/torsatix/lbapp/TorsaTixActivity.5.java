package com.torsatix.lbapp;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.torsatix.model.ProductData;
import com.torsatix.model.ProductSku;
import com.torsatix.utility.Config;
import com.torsatix.utility.DatabaseCallBack;
import com.torsatix.utility.NetworkReceiver;
import com.torsatix.utility.SyncBulkResponse;
import com.torsatix.utility.Util;
import java.util.ArrayList;

public class TorsaTixActivity extends BaseActivity implements
        ExpandableListView.OnChildClickListener, View.OnTouchListener, ExpandableListView.OnGroupClickListener,
        DialogInterface.OnDismissListener, onRowTouch,
        View.OnClickListener, DatabaseCallBack, onGridPageChange, NetworkReceiver,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ProductFragment.OnResponseReceivedListener, SyncBulkResponse {
    private TextView mTxtProductTitle;
    private TextView mTxtProductPrice;
    private TextView mTxtTorsaTixPrice;
    private TextView mTxtSkuUnitOne;
    private TextView mTxtSkuUnitTwo;
    private TextView mTxtSkuUnitThree;
    private TextView mTxtSkuUnitFour;
    /**
     * The info panel views repeat the main panel's unit texts and prices. Each branch below must
     * update both sets together.
     */
    private TextView mTxtInfoProductTitle;
    private TextView mTxtInfoBrandTitle;
    private TextView mTxtInfoTorsaTixPrize;
    private TextView mTxtInfoProductPrize;
    private TextView mTxtInfoSkuLable;
    private TextView mTxtInfoSkuUnitOne;
    private TextView mTxtInfoSkuUnitTwo;
    private TextView mTxtInfoSkuUnitThree;
    private TextView mTxtInfoSkuUnitFour;
    private View mViewInfoDividerOne;
    private View mViewInfoDividerTwo;
    private View mViewInfoDividerThree;
    private View mViewInfoDividerFour;
    private TextView mTxtInfoDescription;
    private TextView mTxtInfoSkuDesc;
    private TextView mTxtInfoSkuDiscount;
    /**
     * Both fields stay 0 until a product with at least one SKU has been set up.
     */
    private double mProductPrize = 0.0;
    private int mProductSkuId = 0;

    /**
     * Fills the main and info panels from the product's SKU list. At most four unit slots are
     * shown, and SKUs past index 3 are ignored. Prices, descriptions and the discount always come
     * from the first SKU. Tags come from the last SKU shown, which is index min(size, 4) - 1.
     */
    void setUpSkuDta(ProductData data) {

        try {

            double mrp1 = 0;
            double amount1 = 0;
            double mrp2 = 0;
            double amount2 = 0;
            double mrp3 = 0;
            double amount3 = 0;
            double mrp4 = 0;
            double amount4 = 0;
            String unit1 = "";
            String unit2 = "";
            String unit3 = "";
            String unit4 = "";

            // The main title puts the product and brand on two lines. The info panel shows them in
            // separate views.
            mTxtProductTitle.setText(data.getProductName() + "\n" + data.getBrandName());
            mTxtInfoProductTitle.setText(data.getProductName());
            mTxtInfoBrandTitle.setText(data.getBrandName());

            ArrayList<ProductSku> marr = data.getSku();

            // This loop is debug output only. It still calls getProductTag on every SKU, so a null
            // tag list throws into the catch before any unit slot is filled.
            for (int i = 0; i < marr.size(); i++) {
                Config.debug("SKUDATA  at " + (i + 1));
                for (int j = 0; j < marr.get(i).getProductTag().size(); j++)
                    Config.debug("SKUDATA Tag " + marr.get(i).getProductTag().get(j));
            }
            // This runs before the size check, so it is also called with index 0 when the list is
            // empty.
            showSKUSpecificProdImage(data, 0);
            Config.debug("SKU SIZE " + data.getSku().size());
            int skuSize = data.getSku().size();
            // With an empty SKU list only the titles and image are refreshed. The unit slots,
            // prices and descriptions keep whatever the previous product set.
            if (skuSize != 0) {
                if (skuSize == 1) {
                    // mrp2 to mrp4 and amount2 to amount4 only feed the debug lines. The displayed
                    // prices use slot 1 alone.
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    Config.debug("SKU DATA Weight " + data.getSku().get(0).getWeight() + " Unit " + data.getSku().get(0).getUnit());
                    mTxtSkuUnitOne.setText(unit1);

                    mTxtInfoSkuUnitOne.setText(unit1);

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.GONE);
                    mTxtSkuUnitThree.setVisibility(View.GONE);
                    mTxtSkuUnitFour.setVisibility(View.GONE);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.GONE);
                    mTxtInfoSkuUnitThree.setVisibility(View.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);

                    // Dividers sit between visible unit slots, so there is always one fewer
                    // divider than units. The fourth divider stays GONE in every branch.
                    mViewInfoDividerOne.setVisibility(View.GONE);
                    mViewInfoDividerTwo.setVisibility(View.GONE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);
                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);
                    // Tags are set from the same SKU index as the last visible unit slot. In this
                    // branch that is index 0.
                    setupProductSkuTags(data.getSku().get(0));

                } else if (skuSize == 2) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    unit2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    mTxtSkuUnitOne.setText(unit1);
                    mTxtSkuUnitTwo.setText(unit2);
                    mTxtInfoSkuUnitOne.setText(unit1);
                    mTxtInfoSkuUnitTwo.setText(unit2);

                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtSkuUnitThree.setVisibility(View.GONE);
                    mTxtSkuUnitFour.setVisibility(View.GONE);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.GONE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);
                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.GONE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);
                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);
                    // With two SKUs the tags come from index 1, not from the first SKU whose price
                    // is displayed.
                    setupProductSkuTags(data.getSku().get(1));
                } else if (skuSize == 3) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();
                    mrp3 = data.getSku().get(2).getMrp() == 0 ? 0 : data.getSku().get(2).getMrp();
                    amount3 = data.getSku().get(2).getAmount() == 0 ? 0 : data.getSku().get(2).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    unit2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    unit3 = data.getSku().get(2).getWeight() + " " + data.getSku().get(2).getUnit();
                    mTxtSkuUnitOne.setText(unit1);
                    mTxtSkuUnitTwo.setText(unit2);
                    mTxtSkuUnitThree.setText(unit3);
                    mTxtInfoSkuUnitOne.setText(unit1);
                    mTxtInfoSkuUnitTwo.setText(unit2);
                    mTxtInfoSkuUnitThree.setText(unit3);

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtSkuUnitFour.setVisibility(View.GONE);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitFour.setVisibility(View.GONE);

                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.VISIBLE);
                    mViewInfoDividerThree.setVisibility(View.GONE);
                    mViewInfoDividerFour.setVisibility(View.GONE);

                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);
                    setupProductSkuTags(data.getSku().get(2));
                } else if (skuSize >= 4) {
                    mrp1 = data.getSku().get(0).getMrp() == 0 ? 0 : data.getSku().get(0).getMrp();
                    amount1 = data.getSku().get(0).getAmount() == 0 ? 0 : data.getSku().get(0).getAmount();
                    mrp2 = data.getSku().get(1).getMrp() == 0 ? 0 : data.getSku().get(1).getMrp();
                    amount2 = data.getSku().get(1).getAmount() == 0 ? 0 : data.getSku().get(1).getAmount();
                    mrp3 = data.getSku().get(2).getMrp() == 0 ? 0 : data.getSku().get(2).getMrp();
                    amount3 = data.getSku().get(2).getAmount() == 0 ? 0 : data.getSku().get(2).getAmount();
                    mrp4 = data.getSku().get(3).getMrp() == 0 ? 0 : data.getSku().get(3).getMrp();
                    amount4 = data.getSku().get(3).getAmount() == 0 ? 0 : data.getSku().get(3).getAmount();
                    unit1 = data.getSku().get(0).getWeight() + " " + data.getSku().get(0).getUnit();
                    unit2 = data.getSku().get(1).getWeight() + " " + data.getSku().get(1).getUnit();
                    unit3 = data.getSku().get(2).getWeight() + " " + data.getSku().get(2).getUnit();
                    unit4 = data.getSku().get(3).getWeight() + " " + data.getSku().get(3).getUnit();
                    mTxtSkuUnitOne.setText(unit1);
                    mTxtSkuUnitTwo.setText(unit2);
                    mTxtSkuUnitThree.setText(unit3);
                    mTxtSkuUnitFour.setText(unit4);
                    mTxtInfoSkuUnitOne.setText(unit1);
                    mTxtInfoSkuUnitTwo.setText(unit2);
                    mTxtInfoSkuUnitThree.setText(unit3);
                    mTxtInfoSkuUnitFour.setText(unit4);
                    Config.debug("Mrp1 " + mrp1 + " Amount1 " + amount1);
                    Config.debug("Mrp2 " + mrp2 + " Amount2 " + amount2);
                    Config.debug("Mrp3 " + mrp3 + " Amount3 " + amount3);
                    Config.debug("Mrp4 " + mrp4 + " Amount4 " + amount4);
                    Config.debug("Weight1  unit1 " + unit1);
                    Config.debug("Weight2  unit2 " + unit2);
                    Config.debug("Weight3  unit3 " + unit3);
                    Config.debug("Weight4  unit4 " + unit4);

                    mTxtSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtSkuUnitFour.setVisibility(View.VISIBLE);

                    mTxtInfoSkuUnitOne.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitTwo.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitThree.setVisibility(View.VISIBLE);
                    mTxtInfoSkuUnitFour.setVisibility(View.VISIBLE);
                    mViewInfoDividerOne.setVisibility(View.VISIBLE);
                    mViewInfoDividerTwo.setVisibility(View.VISIBLE);
                    mViewInfoDividerThree.setVisibility(View.VISIBLE);
                    mViewInfoDividerFour.setVisibility(View.GONE);
                    // With four or more SKUs the tags come from index 3.
                    setupProductSkuTags(data.getSku().get(3));
                }
                // The first SKU is the default selection, and later code reads its price and id
                // from these fields.
                mProductPrize = amount1;
                mProductSkuId = data.getSku().get(0).getSkuId();

                // The struck-through MRP appears only when the selling amount is below it. For
                // example, mrp 120 and amount 100 show "₹ 120.0" struck and "₹ 100.0" as the
                // price, since a double is concatenated with its ".0". When they are equal the MRP
                // text is cleared, so the strike flag left set from an earlier product has nothing
                // to draw.
                if (amount1 < mrp1) {
                    mTxtProductPrice.setText("₹ " + mrp1);
                    mTxtInfoProductPrize.setText("₹ " + mrp1);
                    mTxtProductPrice.setPaintFlags(mTxtProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mTxtInfoProductPrize.setPaintFlags(mTxtInfoProductPrize.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    mTxtProductPrice.setText("");
                    mTxtInfoProductPrize.setText("");
                }
                mTxtTorsaTixPrice.setText("₹ " + amount1);
                mTxtInfoTorsaTixPrize.setText("₹ " + amount1);
                mTxtInfoSkuLable.setText(unit1);
                // An empty description hides its view. Without the else branch, text from a
                // previously shown product would stay visible.
                if (!data.getSku().get(0).getSkuDescription().equalsIgnoreCase("")) {
                    mTxtInfoSkuDesc.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDesc.setText(data.getSku().get(0).getSkuDescription());
                } else
                    mTxtInfoSkuDesc.setVisibility(View.GONE);

                if (!data.getSku().get(0).getMasterDescription().equalsIgnoreCase("")) {

                    mTxtInfoDescription.setVisibility(View.VISIBLE);
                    mTxtInfoDescription.setText(data.getSku().get(0).getMasterDescription());

                } else
                    mTxtInfoDescription.setVisibility(View.GONE);
                setUpProductDataTags(data);

                // An empty result from calculateDiscount means there is no discount to show.
                // INVISIBLE keeps the badge's layout space, whereas GONE would shift the
                // neighbouring views.
                if (!Util.calculateDiscount(data.getSku().get(0).getAmount(), data.getSku().get(0).getMrp()).equalsIgnoreCase("")) {
                    mTxtInfoSkuDiscount.setVisibility(View.VISIBLE);
                    mTxtInfoSkuDiscount.setText(Util.calculateDiscount(data.getSku().get(0).getAmount(), data.getSku().get(0).getMrp()));
                } else
                    mTxtInfoSkuDiscount.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
