/*
 * Renders a search-result sort bar with four mutually exclusive sort options (overall, sales, high
 * coupon price, price) plus a coupon toggle, and reports each tap to a host callback. Every tap
 * reaches the shared mOnClickListener, which updates mPriceState or hasCoupon, redraws the bar
 * through changeSortChosenView and passes a sort key string to SortClickListener.
 * changeSortChosenView highlights one option with the main color and a visible underline, resets
 * the others, and hands the price arrows to priceSort. The views are looked up only in
 * onViewCreated, so clicks and setHasCoupon depend on that having run.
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

public class SearchSortFragment extends Fragment {

    private View mSortLayout;
    private RelativeLayout mTotalLayout;
    private TextView mTotalText;
    private RelativeLayout mSaleLayout;
    private TextView mSaleText;
    private RelativeLayout mHighCouponPriceLayout;
    private TextView mHighCouponPriceText;
    private RelativeLayout mPriceLayout;
    private TextView mPriceText;

    private View mTotalChosenLine;//综合下面的线
    private View mSaleChosenLine;//销量下面的线
    private View mHighCouponPriceChosenLine;//高佣下面的线
    private View mPriceChosenLine;//价格下面的线

    private ImageView mPriceImageUp;
    private ImageView mPriceImageDown;
    private ImageView mCouponImage;

    //点击筛选的回调接口
    public  SortClickListener mSortClickListener;
    /**
     * Whether the coupon filter is on; starts true, is flipped by each tap on the filter layout,
     * and is read back by the host through isHasCoupon.
     */
    private boolean hasCoupon = true;

    /**
     * Must be set before the user taps anything, because onClick calls mSortClickListener without
     * a null check.
     */
    public void setSortClickListener(SortClickListener clickListener){
        this.mSortClickListener = clickListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No parent is passed, so the inflated root is not attached to the container here.
        return inflater.inflate(R.layout.fragment_search_sort, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSortLayout = view.findViewById(R.id.fragment_search_sort_layout);

        mTotalLayout =(RelativeLayout)view.findViewById(R.id.fragment_search_sort_total_layout);
        mTotalText =(TextView)view.findViewById(R.id.fragment_search_sort_total);
        mTotalChosenLine = view.findViewById(R.id.fragment_search_sort_total_chosenline);
        // All five tappable areas share mOnClickListener, which tells four of them apart by
        // reference and the filter layout by its id.
        mTotalLayout.setOnClickListener(mOnClickListener);

        mSaleLayout =(RelativeLayout) view.findViewById(R.id.fragment_search_sort_sale_layout);
        mSaleText =(TextView)view.findViewById(R.id.fragment_search_sort_sale);
        mSaleChosenLine = view.findViewById(R.id.fragment_search_sort_sale_chosenline);
        mSaleLayout.setOnClickListener(mOnClickListener);

        mHighCouponPriceLayout =(RelativeLayout) view.findViewById(R.id.fragment_search_sort_higncouponprice_layout);
        mHighCouponPriceText =(TextView)view.findViewById(R.id.fragment_search_sort_highcouponprice);
        mHighCouponPriceChosenLine = view.findViewById(R.id.fragment_search_sort_highcouponprice_chosenline);
        mHighCouponPriceLayout.setOnClickListener(mOnClickListener);

        mPriceLayout =(RelativeLayout) view.findViewById(R.id.fragment_search_sort_price_layout);
        mPriceText =(TextView)view.findViewById(R.id.fragment_search_sort_price);
        mPriceChosenLine = view.findViewById(R.id.fragment_search_sort_price_chosenline);
        mPriceImageUp = (ImageView)view.findViewById(R.id.fragment_search_sort_price_image_up);
        mPriceImageDown = (ImageView)view.findViewById(R.id.fragment_search_sort_price_image_down);
        mPriceLayout.setOnClickListener(mOnClickListener);

        // Starts with overall selected and both price arrows neutral; the "" branch touches no
        // coupon view, which matters because mCouponImage is only looked up on the next line.
        changeSortChosenView("");
        mCouponImage = (ImageView) view.findViewById(R.id.iv_sort_coupon);
        // getView() returns the view passed into this method, so this is the same lookup as
        // view.findViewById; the filter layout is kept in no field.
        getView().findViewById(R.id.fragment_search_sort_filter_layout).setOnClickListener(mOnClickListener);
    }

    public boolean isHasCoupon(){
        return hasCoupon;
    }

    /**
     * Only callable after onViewCreated, since it recolors mCouponImage; unlike a tap, it does not
     * notify mSortClickListener.
     */
    public void setHasCoupon(boolean hasCoupon){
        this.hasCoupon = hasCoupon;
        if(this.hasCoupon){
            mCouponImage.setColorFilter(getResources().getColor(R.color.main));
        }else {
            mCouponImage.setColorFilter(getResources().getColor(R.color.module_1_text_3));
        }
    }

    private int mPriceState;//价格点击次数，偶数按价格升序，奇数按价格降序


    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(v == mTotalLayout ){
                // Choosing any option other than price resets the counter, so the next price tap
                // starts at ascending again.
                mPriceState = 0;
                changeSortChosenView("");
                // Keys for changeSortChosenView and keys for the callback are separate sets:
                // overall sends "" to both, while sale becomes total_sales_des and the price keys
                // become price_asc or price_des.
                mSortClickListener.clickSort("");
            }else if(v == mSaleLayout){
                mPriceState = 0;
                changeSortChosenView("sale");
                mSortClickListener.clickSort("total_sales_des");
            }else if(v == mHighCouponPriceLayout){
                mPriceState = 0;
                changeSortChosenView("highpricecoupon");
                mSortClickListener.clickSort("highpricecoupon");
            }else if(v == mPriceLayout){
                // Worked example: after a reset, price taps run 0 to price_asc, 1 to price_des, 2
                // to price_asc; the count goes up after reporting, and the coupon toggle does not
                // reset it.
                if(mPriceState % 2 == 0){
                    changeSortChosenView("lowgoodprice");
                    mSortClickListener.clickSort("price_asc");
                }else if(mPriceState%2 == 1){
                    changeSortChosenView("highgoodprice");
                    mSortClickListener.clickSort("price_des");
                }
                mPriceState ++;
            }else if(v.getId() == R.id.fragment_search_sort_filter_layout){
                // The flag is flipped before the callback, so a host reading isHasCoupon() inside
                // clickSort("coupon") sees the new value; the current sort highlight stays as it
                // was.
                hasCoupon = !hasCoupon;
                mSortClickListener.clickSort("coupon");
                changeSortChosenView("coupon");
                // Logs the statistics_search_sort_coupon event on every toggle, whether turning
                // the filter on or off.
                DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_search_sort_coupon));
            }
        }
    };

    /**
     * Arrow states for priceSort; any value other than UP or DOWN, such as NORMLA, greys out both
     * arrows.
     */
    private final String UP = "up";
    private final String DOWN = "down";
    private final String NORMLA = "normal";

    /**
     * Loads both triangle drawables fresh on each call; mutate() gives each wrapped drawable its
     * own state, so tinting here does not recolor other users of the same drawable resource.
     */
    private void priceSort(String sort){
        Drawable up ;
        Drawable down ;
        Drawable    arrowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sanjiao_fill_down);
        down = DrawableCompat.wrap(arrowDrawable).mutate();
        arrowDrawable = ContextCompat.getDrawable(getContext(), R.drawable.sanjiao_fill_up);
        up = DrawableCompat.wrap(arrowDrawable).mutate();
        // With UP the sanjiao_fill_down drawable is tinted main and placed in mPriceImageUp; with
        // DOWN the sanjiao_fill_up drawable is tinted main and placed in mPriceImageDown; the
        // other arrow gets module_1_text_3.
        if(sort.equals(UP)){
            DrawableCompat.setTint(down, getContext().getResources().getColor(R.color.main));
            DrawableCompat.setTint(up, getContext().getResources().getColor(R.color.module_1_text_3));

        }else if(sort.equals(DOWN)){
            DrawableCompat.setTint(down, getContext().getResources().getColor(R.color.module_1_text_3));
            DrawableCompat.setTint(up, getContext().getResources().getColor(R.color.main));
        }else{
            DrawableCompat.setTint(down, getContext().getResources().getColor(R.color.module_1_text_3));
            DrawableCompat.setTint(up, getContext().getResources().getColor(R.color.module_1_text_3));
        }
        mPriceImageUp.setImageDrawable(down);
        mPriceImageDown.setImageDrawable(up);
    }


    //改变筛选的颜色和底下的线条
    public void changeSortChosenView(String type){
        // The chosen option only has its text color set to main, while the others are reset with
        // the module_1_text_2_1 style; INVISIBLE rather than GONE keeps each underline's space, so
        // the bar does not shift between selections.
        if("".equals(type)){
            mTotalText.setTextColor(getResources().getColor(R.color.main));
            mTotalChosenLine.setVisibility(View.VISIBLE);

            mSaleText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            priceSort(NORMLA);
            mPriceText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        }else if("sale".equals(type)){
            mTotalText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextColor(getResources().getColor(R.color.main));
            mSaleChosenLine.setVisibility(View.VISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            priceSort(NORMLA);
            mPriceText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        }else if("highpricecoupon".equals(type)){
            mTotalText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextColor(getResources().getColor(R.color.main));
            mHighCouponPriceChosenLine.setVisibility(View.VISIBLE);

            priceSort(NORMLA);
            mPriceText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mPriceChosenLine.setVisibility(View.INVISIBLE);
        }else if("coupon".equals(type)){

            // The coupon type only recolors the coupon icon and leaves the sort highlight and
            // price arrows untouched.
            if(hasCoupon){
                mCouponImage.setColorFilter(getResources().getColor(R.color.main));
            }else {
                mCouponImage.setColorFilter(getResources().getColor(R.color.module_1_text_3));
            }
        }else {
            // Any other type, including both price keys, selects price; a type other than
            // lowgoodprice or highgoodprice selects price without touching the arrows.
            mTotalText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mTotalChosenLine.setVisibility(View.INVISIBLE);

            mSaleText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mSaleChosenLine.setVisibility(View.INVISIBLE);

            mHighCouponPriceText.setTextAppearance(getActivity(),R.style.module_1_text_2_1);
            mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);

            if("lowgoodprice".equals(type)){
                // lowgoodprice comes from an even price count (price_asc) and maps to DOWN,
                // highgoodprice from an odd count (price_des) and maps to UP.
                priceSort(DOWN);
            }else if("highgoodprice".equals(type)){
                priceSort(UP);
            }
            mPriceText.setTextColor(getResources().getColor(R.color.main));
            mPriceChosenLine.setVisibility(View.VISIBLE);
        }
    }

    public interface SortClickListener{
        /**
         * When called from this fragment's click handler, markLevel is one of "", total_sales_des,
         * highpricecoupon, price_asc, price_des or coupon.
         */
        void clickSort(String markLevel);
    }
}
