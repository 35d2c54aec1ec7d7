/*
 * Shows the header card of a goods detail page: platform badge, a title indented past that badge,
 * an optional subtitle, up to three tags, the post-coupon price, the struck-through original
 * price, a free-shipping badge and monthly sales. The module offers at most one row, built from
 * the GoodsBean. When the detail bean is present, its item-info JSON supplies the title and
 * subtitle and its delivery JSON decides the shipping badge. All filling happens once in the
 * holder's constructor, not on bind. The title's indent is applied later, on the first pre-draw,
 * once the badge has a measured width.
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
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.UnitConvert;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemInfoModule extends RVModule<GoodsBean> {

    /**
     * Detail data holding the item-info and delivery-info JSON strings; when null, the title comes
     * from the goods bean and both the subtitle and the free-shipping badge are hidden.
     */
    private CouponDetailBean mBean;
    private GoodsBean mGoodsBean;
    /**
     * Tag texts; only indices 0 to 2 are shown and further entries are ignored.
     */
    private List<String>  mDtitleList;

    public ItemInfoModule(CouponDetailBean bean, GoodsBean goodsBean, List<String>  titleList) {
        mBean = bean;
        mGoodsBean = goodsBean;
        mDtitleList = titleList;
    }

    @Override
    public ArrayList<GoodsBean> getDatas() {
        // Empty when there is no goods bean, so no row is produced; otherwise exactly one.
        ArrayList<GoodsBean> datas = new ArrayList<>();
        if (mGoodsBean != null) {
            datas.add(mGoodsBean);
        }
        return datas;
    }


    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = null;
        // Layout choice by the code_name string resource: "baicai" gets one layout and any other
        // value the other; MyViewHolder reads both with the same view ids.
        if (context.getString(R.string.code_name).equals("baicai")) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_goods_detail_item, parent, false);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.qq_layout_goods_detail_item, parent, false);
        }
        return new MyViewHolder(context, view);
    }

    @Override
    public void onItemClick(View v, GoodsBean object) {

    }

    public class MyViewHolder extends RVBaseViewHolder {


        public MyViewHolder(Context context, View v) {
            super(v);
            try {
                // Only the exact value "天猫" selects the first badge drawable; anything else,
                // including null, gets the other.
                if ("天猫".equals(mGoodsBean.getShop_type())) {
                    ((ImageView) mView.findViewById(R.id.name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                } else {
                    ((ImageView) mView.findViewById(R.id.name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
                }
                //设置文本字符串（左缩进）
                if (mBean != null) {
                    // getString throws if "title" is absent, which skips every step
                    // below. A missing "subTitle" reads as empty.
                    JSONObject obj = new JSONObject(mBean.getItemInfo());
                    calculateImage(mView.findViewById(R.id.name_platform), (TextView) mView.findViewById(R.id.tv_name), obj.getString("title"));
                    // An empty or missing subtitle hides the subtitle row instead of leaving a
                    // blank line.
                    String subTitle = obj.optString("subTitle");
                    if (subTitle == null || subTitle.length() == 0) {
                        mView.findViewById(R.id.tv_sub_name).setVisibility(View.GONE);
                    } else {
                        ((TextView) mView.findViewById(R.id.tv_sub_name)).setText(obj.getString("subTitle"));
                    }
                } else {
                    // Without detail data there is no subtitle source, so the row is hidden and
                    // the goods name becomes the title.
                    mView.findViewById(R.id.tv_sub_name).setVisibility(View.GONE);
                    calculateImage(mView.findViewById(R.id.name_platform), (TextView) mView.findViewById(R.id.tv_name), mGoodsBean.getGoods_name());
                }

                if (mDtitleList != null) {
                    // Tag views are made visible only for entries present: with two entries,
                    // tv_tag_3 keeps whatever visibility the layout gave it.
                    for (int i = 0; i < mDtitleList.size(); i++) {
                        if (i == 0) {
                            mView.findViewById(R.id.tv_tag_1).setVisibility(View.VISIBLE);
                            ((TextView) mView.findViewById(R.id.tv_tag_1)).setText(mDtitleList.get(i));
                        } else if (i == 1) {
                            mView.findViewById(R.id.tv_tag_2).setVisibility(View.VISIBLE);
                            ((TextView) mView.findViewById(R.id.tv_tag_2)).setText(mDtitleList.get(i));
                        } else if (i == 2) {
                            mView.findViewById(R.id.tv_tag_3).setVisibility(View.VISIBLE);
                            ((TextView) mView.findViewById(R.id.tv_tag_3)).setText(mDtitleList.get(i));
                        }
                    }
                }


                // The pattern drops trailing zeros: 19.90 formats as "19.9" and 20.0 as "20".
                DecimalFormat format = new DecimalFormat("###################.###########");
                ((TextView) mView.findViewById(R.id.tv_price_afterconpon)).setText("" + format.format(mGoodsBean.getCoupons_money()));
                // A cut amount of zero or less hides the description next to the post-coupon
                // price. Otherwise the original price is shown, with the strike-through flag OR-ed
                // into the paint's existing flags.
                if (mGoodsBean.getCut_money()<=0) {
                    ((TextView) mView.findViewById(R.id.tv_price_afterconpon_des)).setVisibility(View.GONE);
                } else {
                    ((TextView) mView.findViewById(R.id.tv_goods_price)).setText("¥" + format.format(mGoodsBean.getGoods_price()));
                    ((TextView) mView.findViewById(R.id.tv_goods_price)).getPaint().setFlags(((TextView) mView.findViewById(R.id.tv_goods_price)).getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);                }


                if (mBean == null) {
                    mView.findViewById(R.id.image_send_free).setVisibility(View.GONE);
                } else {
                    // Only the first carriage entry decides. A price containing "免运费" or equal to
                    // "0" leaves the badge as the layout had it; any other value hides it. An
                    // empty list or a missing key throws, which also skips the sales line below.
                    JSONObject jdeliveInfo = new JSONObject(mBean.getDeliveryInfo());
                    JSONArray jCarriageList = jdeliveInfo.getJSONArray("carriageList");
                    if (jCarriageList.getJSONObject(0).getString("price").contains("免运费") || jCarriageList.getJSONObject(0).getString("price").equals("0")) {

                    } else {
                        mView.findViewById(R.id.image_send_free).setVisibility(View.GONE);
                    }
                }

                ((TextView) mView.findViewById(R.id.tv_sell_num)).setText("月销：" + mGoodsBean.getGoods_insales());
            } catch (Exception e) {
                // Any failure above ends the filling at that step: earlier views keep their new
                // values and later ones keep their layout defaults.
                Log.i("ccc", "Exception  " + e.toString());
                e.printStackTrace();
            }

        }

        /**
         * 计算文本
         *
         * @param image
         * @param tv
         */
        public void calculateImage(View image, final TextView tv, String text) {
            final String finalText = text;
            // The listener runs on the badge's next pre-draw, after layout has measured it. By
            // then the constructor has also settled the free-shipping badge's visibility, which
            // the margin below depends on.
            image.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    //设置文本字符串（左缩进）
                    SpannableString str = new SpannableString(finalText);
                    //当免运费图标显示时 前面标签占的距离
                    int positionLength = 0;
                    // The margin covers the icons in front of the first line. With the
                    // free-shipping badge visible it counts two badge widths plus two gaps, so the
                    // free-shipping badge is taken to be as wide as the platform badge. For
                    // example, a 40px badge with a 6px gap gives 92, otherwise 46.
                    if (mView.findViewById(R.id.image_send_free).getVisibility() == View.VISIBLE) {
                        positionLength = image.getWidth() * 2 + UnitConvert.DpToPx(image.getContext(), 2) * 2;
                    } else {
                        positionLength = image.getWidth() + UnitConvert.DpToPx(image.getContext(), 2);
                    }

                    // LeadingMarginSpan.Standard(first, rest) indents only the first line, so
                    // later lines start at the left edge and wrap under the icons.
                    str.setSpan(new LeadingMarginSpan.Standard(positionLength, 0), 0, str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                    tv.setText(str);
                    // Removed after one run, so the text is set once rather than before every
                    // frame.
                    image.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Returning false cancels this drawing pass; the new text is drawn on the next
                    // one.
                    return false;
                }
            });
        }

        /**
         * Left empty because all binding is done in the constructor.
         */
        @Override
        public void onBindViewHolder(GoodsBean goodsBean) {
        }
    }


}
