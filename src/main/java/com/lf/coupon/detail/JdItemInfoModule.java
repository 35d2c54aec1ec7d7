/*
 * Shows the header card for one goods item in a list module. getDatas wraps the module's single
 * bean, or returns nothing when the bean is null. getViewHolder inflates one of two layouts,
 * chosen by the code_name string resource. MyViewHolder fills every field from the module's own
 * bean while it is being constructed. The title gets a first-line indent sized to the platform
 * badge once the badge has a measured width. The price area shows struck-through original pricing
 * when the bean has coupons, and rebate text or hidden labels when it has none.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.UnitConvert;

import java.text.DecimalFormat;
import java.util.ArrayList;

import jd.sdk.tool.bean.JDGoodsBean;

public class JdItemInfoModule extends RVModule<JDGoodsBean> {
    private JDGoodsBean mGoodsBean;

    public JdItemInfoModule(JDGoodsBean goodsDetailResp) {
        mGoodsBean = goodsDetailResp;
    }

    @Override
    public ArrayList<JDGoodsBean> getDatas() {
        // A null bean gives an empty list, so no row is shown.
        ArrayList<JDGoodsBean> mRecords = new ArrayList<>();
        if (mGoodsBean != null) {
            mRecords.add(mGoodsBean);
        }
        return mRecords;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int mLayoutId) {
        View mView;
        // The layout comes from the code_name resource, not from mLayoutId. Only the non-baicai
        // layout hides the sales-count view.
        if(context.getString(R.string.code_name).equals("baicai")){
            mView= LayoutInflater.from(context).inflate(R.layout.layout_goods_detail_item,parent,false);
        }else{
             mView= LayoutInflater.from(context).inflate(R.layout.qq_layout_goods_detail_item,parent,false);
            mView.findViewById(R.id.tv_sell_num).setVisibility(View.GONE);
        }
        return new MyViewHolder(context,mView);
    }

    @Override
    public void onItemClick(View view, JDGoodsBean record) {

    }

    /**
     * Binds everything in its constructor from the enclosing module's mGoodsBean, and
     * onBindViewHolder does nothing. getDatas only ever supplies that same bean.
     */
    public  class MyViewHolder extends RVBaseViewHolder{

        public MyViewHolder(Context context,View view) {
            super(view);
            // Any exception stops binding at that point and is logged. This includes a null price
            // or coupon info. Views not yet reached keep their inflated content.
            try{
                ((ImageView)mView.findViewById(R.id.name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.image_jd_name_platform));
                mView.findViewById(R.id.tv_sub_name).setVisibility(View.GONE);
                // Only registers a listener here; the indent is applied later, at the first draw.
                calculateImage(mView.findViewById(R.id.name_platform), (TextView) mView.findViewById(R.id.tv_name), mGoodsBean.getSkuName());
                // Prints no trailing zeros and up to eleven decimals, so 12.50 becomes "12.5".
                DecimalFormat df=new DecimalFormat("###################.###########");
                ((TextView) mView.findViewById(R.id.tv_price_afterconpon)).setText(""+df.format(mGoodsBean.getCoupons_money()));
                // With at least one coupon, the original price is shown struck through. The baicai
                // variant also swaps the after-coupon label for the coupon title text.
                if (mGoodsBean.getCouponInfo().getCouponList().size() > 0) {
                    if(context.getString(R.string.code_name).equals("baicai")) {
                        mView.findViewById(R.id.tv_price_afterconpon_des).setVisibility(View.GONE);
                        mView.findViewById(R.id.tv_coupon_title_des).setVisibility(View.VISIBLE);
                        ((TextView) mView.findViewById(R.id.tv_coupon_title_des)).setText(context.getString(R.string.coupon_find_des_1) + " ");
                    }

                    ((TextView) mView.findViewById(R.id.tv_goods_price)).setText("¥"+df.format(mGoodsBean.getPriceInfo().getPrice()));
                    ((TextView) mView.findViewById(R.id.tv_goods_price)).getPaint().setFlags(((TextView) mView.findViewById(R.id.tv_goods_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                } else {
                    if(context.getString(R.string.code_name).equals("baicai")){
                        mView.findViewById(R.id.tv_coupon_title_des).setVisibility(View.GONE);
                        mView.findViewById(R.id.tv_price_afterconpon_des).setVisibility(View.GONE);
                    }else {
                        // Every letter x in the rebate template is replaced by the bean's rebate
                        // amount.
                        String rule=context.getString(R.string.layout_goods_deatil_rebate);
                        ((TextView) mView.findViewById(R.id.tv_price_afterconpon_des)).setText(rule.replace("x",""+mGoodsBean.getRebate_money()));
                    }
                }
                // This is hidden before the first draw, so calculateImage normally takes the
                // single-width branch. That holds unless an exception skipped this line.
                mView.findViewById(R.id.image_send_free).setVisibility(View.GONE);
                ((TextView) mView.findViewById(R.id.tv_sell_num)).setText("月销：" + mGoodsBean.getInOrderCount30Days());
            }catch (Exception e){
                Log.i("ccc","Exception  "+e.toString());
                e.printStackTrace();
            }
        }


        /**
         * Waits for the pre-draw pass so tag has a measured width. It then indents title's first
         * line by tag's width plus 5 dp, converted by UnitConvert. Both width and margin are
         * doubled when image_send_free is visible. Later lines start at the left edge.
         */
        public void calculateImage(final View tag,final TextView title,final String text) {
            tag.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    SpannableString sp = new SpannableString(text);
                    int wid, mar = 0;
                    if(mView.findViewById(R.id.image_send_free).getVisibility()==View.VISIBLE) {
                        wid =tag.getWidth()*2;
                        mar = UnitConvert.DpToPx(tag.getContext(), 5) * 2;
                    }else{
                        wid =tag.getWidth();
                        mar = UnitConvert.DpToPx(tag.getContext(), 5);
                    }
                    LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(wid + mar, 0);
                    sp.setSpan(span, 0, sp.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    title.setText(sp);
                    // Removing the listener makes the span run only once. Returning false cancels
                    // the current frame, so the new title is drawn on the next pass.
                    tag.getViewTreeObserver().removeOnPreDrawListener(this);
                    return false;
                }
            });
        }

        @Override
        public void onBindViewHolder(JDGoodsBean itemData) {

        }
    }

}
