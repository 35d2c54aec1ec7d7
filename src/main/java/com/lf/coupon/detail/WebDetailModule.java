/*
 * Renders a shop block for a goods detail page: shop name and logo, a platform badge, and three
 * rated rows for the description, service and shipping scores. getViewHolder inflates the layout,
 * keeps the view and context in fields and then calls refreshShow. refreshShow reads the shop name
 * and type from the GoodsBean and the logo and scores from the DtkDetailBean. Each score is
 * formatted to one decimal place and handed to setInfo, which labels it low, equal or high against
 * 4.2 and colours it. An exception anywhere in this, including score text that fails to parse,
 * hides the whole shop block.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WebDetailModule extends RVNoDataModule {

    /**
     * Overwritten by each getViewHolder call; refreshShow and setInfo look up views on the most
     * recently inflated one.
     */
    private View itemView;
    private GoodsBean mGoodsBean;
    private DtkDetailBean mDtkBean;
    private Context mContext;
    private String detail;

    public WebDetailModule(int layoutId, GoodsBean goodsBean, DtkDetailBean dtkDetailBean) {
        super(layoutId);
        mGoodsBean = goodsBean;
        mDtkBean = dtkDetailBean;
    }


    @Override
    public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent,
                                                           Context context, int viewType) {
        itemView = LayoutInflater.from(context).inflate(mLayoutId, parent, false);
        // mContext and itemView must be set before refreshShow, which uses both for view lookups,
        // Glide loads and resources.
        mContext = context;
        refreshShow(mDtkBean);


        return new MyRVBaseViewHolder(itemView);
    }

    private boolean refreshShow(DtkDetailBean dtkDetailBean
    ) {
        try {
            String shopImg = dtkDetailBean.getShopLogo();
            String shopName = mGoodsBean.getShop_name();
            // An empty shop name hides the block without reading any score.
            if (!TextUtils.isEmpty(shopName)) {
                itemView.findViewById(R.id.layout_shop_info).setVisibility(View.VISIBLE);
                TextView textView = (TextView) itemView.findViewById(R.id.tv_shop_name);
                textView.setText(shopName);
                Log.i("ccc", "shopIcon  -------  " + shopImg);
                if (!TextUtils.isEmpty(shopImg)) {
                    Glide.with(mContext).load(shopImg).into((ImageView) itemView.findViewById(R.id.iv_shop));
                } else {
                    // With no logo, only the logo card is removed; the name and scores still show.
                    itemView.findViewById(R.id.card_image).setVisibility(View.GONE);
                }
                // The shop type literal compared here picks the first platform badge; every other
                // value, including null, gets the second.
                if ("天猫".equals(mGoodsBean.getShop_type())) {
                    ((ImageView) itemView.findViewById(R.id.name_platform)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                } else {
                    ((ImageView) itemView.findViewById(R.id.name_platform)).setImageDrawable(mContext.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
                }
                final TextView name1 = (TextView) itemView.findViewById(R.id.tv_des_name_1);
                final TextView name2 = (TextView) itemView.findViewById(R.id.tv_des_name_2);
                final TextView name3 = (TextView) itemView.findViewById(R.id.tv_des_name_3);

                final TextView fen1 = (TextView) itemView.findViewById(R.id.tv_goods_fen1);
                final TextView fen2 = (TextView) itemView.findViewById(R.id.tv_goods_fen2);
                final TextView fen3 = (TextView) itemView.findViewById(R.id.tv_goods_fen3);

                final TextView textView1 = (TextView) itemView.findViewById(R.id.tv_goods_des1);
                final TextView textView2 = (TextView) itemView.findViewById(R.id.tv_goods_des2);
                final TextView textView3 = (TextView) itemView.findViewById(R.id.tv_goods_des3);

                // Keeps at most one fractional digit and drops trailing zeros: 4.76 gives "4.8"
                // and 5.0 gives "5". setInfo parses this text back with Double.parseDouble, so the
                // format always uses a dot decimal separator.
                DecimalFormat df = new DecimalFormat("###################.#", DecimalFormatSymbols.getInstance(Locale.US));

                setInfo("宝贝描述", df.format(dtkDetailBean.getDescScore()),
                        name1, fen1, textView1);

                setInfo("卖家服务", df.format(dtkDetailBean.getServiceScore()),
                        name2, fen2, textView2);

                setInfo("物流服务", df.format(dtkDetailBean.getShipScore()),
                        name3, fen3, textView3);


            } else {
                itemView.findViewById(R.id.layout_shop_info).setVisibility(View.GONE);
            }
            return true;
        } catch (Exception e) {
            // Catches failures from a null DtkDetailBean or from setInfo's parse, so a bad score
            // hides the shop block instead of failing the bind.
            itemView.findViewById(R.id.layout_shop_info).setVisibility(View.GONE);
        }
        return true;
    }

    private void setInfo(String name, String fen, TextView name1, TextView
            fen1, TextView textView1) throws Exception {
        name1.setText(name);
        fen1.setText(fen);
        String des = "";
        if (!TextUtils.isEmpty(des)) {

        } else {
            double v = Double.parseDouble(fen);
            // scores outside (0, 5] hide the rating row
            if (v > 0 && v <= 5) {

            } else {
                // This row is one view shared by all three calls, so a single out-of-range score
                // hides it for every score.
                itemView.findViewById(R.id.layout_des_name).setVisibility(View.GONE);
            }
            // The comparison uses the rounded text, so 4.16 formats to "4.2" and takes the equal
            // branch, while 4.8 is high and 3.9 is low.
            if (v < 4.2) {
                des = "低";
            } else if (v > 4.2) {
                des = "高";
            } else {
                des = "平";
            }
        }

        textView1.setText(des);
        // Each of the three labels sets one colour on both the score and the label, plus a
        // matching label background.
        if (des.equals("高")) {
            fen1.setTextColor(mContext.getResources().getColor(R.color.module_1_text_6));
            textView1.setTextColor(mContext.getResources().getColor(R.color.module_1_text_6));
            textView1.setBackground(mContext.getResources().getDrawable(R.drawable.tb_text_bg_height));
        } else if (des.equals("低")) {
            fen1.setTextColor(mContext.getResources().getColor(R.color.main_text_6));
            textView1.setTextColor(mContext.getResources().getColor(R.color.main_text_6));
            textView1.setBackground(mContext.getResources().getDrawable(R.drawable.tb_text_bg_low));
        } else if (des.equals("平")) {
            fen1.setTextColor(mContext.getResources().getColor(R.color.module_1_text_3));
            textView1.setTextColor(mContext.getResources().getColor(R.color.module_1_text_3));
            textView1.setBackground(mContext.getResources().getDrawable(R.drawable.tb_text_bg_normal));
        }
    }

}
