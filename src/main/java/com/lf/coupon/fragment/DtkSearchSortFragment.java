/*
 * Shows a row of sort options for a goods list and reports each choice as a string key to a
 * SortClickListener. All clicks go through one shared listener, which updates local state (the
 * price click counter and the coupon flag), repaints the row with changeSortChosenView and then
 * calls clickSort. Views are looked up in onViewCreated, so changeSortChosenView and setHasCoupon
 * work only after that. The listener must be set through setSortClickListener before the first
 * click, because the click handler calls it without a null check.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;

public class DtkSearchSortFragment extends Fragment {

    /**
     * Coupon-only filter state; starts true, flips on each filter click and is set directly by
     * setHasCoupon.
     */
    private boolean hasCoupon = true;
    private View mSortLayout;
    private RelativeLayout mTotalLayout;
    private TextView mTotalText;
    private View mTotalChosenLine;
    private RelativeLayout mSaleLayout;
    private TextView mSaleText;
    private View mSaleChosenLine;
    private RelativeLayout mHighCouponPriceLayout;
    private RelativeLayout mPriceLayout;
    private TextView mPriceText;
    private View mPriceChosenLine;
    private TextView mHighCouponPriceText;
    private View mHighCouponPriceChosenLine;
    private ImageView mPriceImageUp;
    private ImageView mPriceImageDown;
    /**
     * Count of price clicks since another sort was chosen. Its parity picks the direction: even
     * gives ascending, odd gives descending. Every other sort button resets it to 0.
     */
    private int mPriceState;
    /**
     * Arguments for priceSort; any string other than UP or DOWN, such as NORMLA, greys both
     * arrows.
     */
    private final String UP = "up";
    private final String DOWN = "down";
    private final String NORMLA = "normal";
    private ImageView mCouponImage;


    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The key for changeSortChosenView and the key sent to clickSort differ for sale
            // ("sale" and "total_sales_des") and for price, but are the same for total ("") and
            // highpricecoupon.
            if (v == mTotalLayout) {
                mPriceState = 0;
                changeSortChosenView("");
                mSortClickListener.clickSort("");
            } else if (v == mSaleLayout) {
                mPriceState = 0;
                changeSortChosenView("sale");
                mSortClickListener.clickSort("total_sales_des");
            } else if (v == mHighCouponPriceLayout) {
                mPriceState = 0;
                changeSortChosenView("highpricecoupon");
                mSortClickListener.clickSort("highpricecoupon");
            } else if (v == mPriceLayout) {
                // Trace: the first click with state 0 sends price_asc and the state becomes 1; the
                // second sends price_des and the state becomes 2; the third sends price_asc again.
                if (mPriceState % 2 == 0) {
                    changeSortChosenView("lowgoodprice");
                    mSortClickListener.clickSort("price_asc");
                } else if (mPriceState % 2 == 1) {
                    changeSortChosenView("highgoodprice");
                    mSortClickListener.clickSort("price_des");
                }
                mPriceState++;
            } else if (v.getId() == R.id.fragment_search_sort_filter_layout) {
                // The flag flips before the repaint, so changeSortChosenView("coupon") draws the
                // new state. The listener receives only "coupon" and can read the state through
                // isHasCoupon.
                hasCoupon = !hasCoupon;
                mSortClickListener.clickSort("coupon");
                changeSortChosenView("coupon");

                DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_search_sort_coupon));
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_sort, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSortLayout = view.findViewById(R.id.fragment_search_sort_layout);
        mTotalLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_total_layout);
        mTotalText = (TextView) view.findViewById(R.id.fragment_search_sort_total);
        mTotalChosenLine = view.findViewById(R.id.fragment_search_sort_total_chosenline);
        mTotalLayout.setOnClickListener(mOnClickListener);


        mSaleLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_sale_layout);
        mSaleText = (TextView) view.findViewById(R.id.fragment_search_sort_sale);
        mSaleChosenLine = view.findViewById(R.id.fragment_search_sort_sale_chosenline);
        mSaleLayout.setOnClickListener(mOnClickListener);

        mHighCouponPriceLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_higncouponprice_layout);
        mHighCouponPriceText = (TextView) view.findViewById(R.id.fragment_search_sort_highcouponprice);
        mHighCouponPriceChosenLine = view.findViewById(R.id.fragment_search_sort_highcouponprice_chosenline);
        mHighCouponPriceLayout.setOnClickListener(mOnClickListener);


        mPriceLayout = (RelativeLayout) view.findViewById(R.id.fragment_search_sort_price_layout);
        mPriceText = (TextView) view.findViewById(R.id.fragment_search_sort_price);
        mPriceChosenLine = view.findViewById(R.id.fragment_search_sort_price_chosenline);
        mPriceImageUp = (ImageView) view.findViewById(R.id.fragment_search_sort_price_image_up);
        mPriceImageDown = (ImageView) view.findViewById(R.id.fragment_search_sort_price_image_down);
        mPriceLayout.setOnClickListener(mOnClickListener);

        // Starting state: total selected, both price arrows grey.
        changeSortChosenView("");

        mCouponImage = (ImageView) view.findViewById(R.id.iv_sort_coupon);
        getView().findViewById(R.id.fragment_search_sort_filter_layout).setOnClickListener(mOnClickListener);
        // The coupon filter is wired but hidden, so its branch in the click handler runs only if
        // this layout is made visible again.
        view.findViewById(R.id.fragment_search_sort_filter_layout).setVisibility(View.GONE);

        // Replaces the layout's label with the high-rebate string.
        mHighCouponPriceText.setText(getString(R.string.activity_goods_sort_highrebate));
    }

    public boolean isHasCoupon() {
        return hasCoupon;
    }

    /**
     * Repaints the icon directly rather than through changeSortChosenView, and does not notify the
     * listener; mCouponImage must already be looked up.
     */
    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
        if (this.hasCoupon)
            mCouponImage.setColorFilter(getResources().getColor(R.color.main));
        else
            mCouponImage.setColorFilter(getResources().getColor(R.color.module_1_text_3));
    }

    /**
     * Builds freshly tinted copies of both triangles on each call. mutate() keeps the tint from
     * spreading to other users of the same drawable resources.
     */
    private void priceSort(String priceSort) {
        Drawable drawableDown = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.sanjiao_fill_down)).mutate();
        Drawable drawableUp = DrawableCompat.wrap(ContextCompat.getDrawable(getContext(), R.drawable.sanjiao_fill_up)).mutate();
        // UP tints the down-triangle drawable main, and DOWN tints the up-triangle drawable main.
        // The down drawable is then set into mPriceImageUp and the up drawable into
        // mPriceImageDown. For ascending ("lowgoodprice" maps to DOWN), the up-triangle shown in
        // mPriceImageDown is the one highlighted.
        if (priceSort.equals(UP)) {
            DrawableCompat.setTint(drawableDown, getContext().getResources().getColor(R.color.main));
            DrawableCompat.setTint(drawableUp, getContext().getResources().getColor(R.color.module_1_text_3));
        } else if (priceSort.equals(DOWN)) {
            DrawableCompat.setTint(drawableDown, getContext().getResources().getColor(R.color.module_1_text_3));
            DrawableCompat.setTint(drawableUp, getContext().getResources().getColor(R.color.main));

        } else {
            DrawableCompat.setTint(drawableDown, getContext().getResources().getColor(R.color.module_1_text_3));
            DrawableCompat.setTint(drawableUp, getContext().getResources().getColor(R.color.module_1_text_3));
        }
        mPriceImageUp.setImageDrawable(drawableDown);
        mPriceImageDown.setImageDrawable(drawableUp);
    }

    /**
     * Repaints the row for one key: "" selects total, "sale" and "highpricecoupon" select their
     * buttons, "coupon" touches only the filter icon, and any other key selects price. Unselected
     * labels are reset by style rather than by color alone, and their lines go INVISIBLE, so the
     * row keeps its layout.
     */
    public void changeSortChosenView(String sortName) {
        if ("".equals(sortName)) {
            mTotalText.setTextColor(getResources().getColor(R.color.main));
            mTotalChosenLine.setVisibility(View.VISIBLE);

            mSaleText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            priceSort(NORMLA);

            mPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);

        } else if ("sale".equals(sortName)) {
            mTotalText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextColor(getResources().getColor(R.color.main));
            mSaleChosenLine.setVisibility(View.VISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            priceSort(NORMLA);

            mPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        } else if ("highpricecoupon".equals(sortName)) {
            mTotalText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextColor(getResources().getColor(R.color.main));
            mHighCouponPriceChosenLine.setVisibility(View.VISIBLE);

            priceSort(NORMLA);

            mPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        } else if ("coupon".equals(sortName)) {
            // The coupon key leaves the sort selection untouched, so the filter combines with
            // whichever sort is active.
            if (hasCoupon)
                mCouponImage.setColorFilter(getResources().getColor(R.color.main));
            else
                mCouponImage.setColorFilter(getResources().getColor(R.color.module_1_text_3));
        } else {
            mTotalText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(), R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            // Any other unknown key highlights price but leaves the arrows as they were.
            if ("lowgoodprice".equals(sortName)) {// 升序
                priceSort(DOWN);
            } else if ("highgoodprice".equals(sortName)) {
                priceSort(UP);
            }

            mPriceText.setTextColor(getResources().getColor(R.color.main));
            mPriceChosenLine.setVisibility(View.VISIBLE);
        }
    }

    public SortClickListener mSortClickListener;

    public interface SortClickListener {
        void clickSort(String type);
    }

    /**
     * Until this is called, mSortClickListener is null, and any click on a sort button throws.
     */
    public void setSortClickListener(SortClickListener sortClickListener) {
        mSortClickListener = sortClickListener;
    }
}
