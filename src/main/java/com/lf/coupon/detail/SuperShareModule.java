/*
 * Feeds a recycler list one share card for a goods detail page and turns a tap on it into a share.
 * getDatas supplies either the MoreDetailBean passed in or, when that is null, one built from the
 * goods name and image. MyViewHolder binds that item's text and main picture. For the second
 * picture slot it falls back to the goods' small images or the bean's comma-separated imgs. A tap
 * copies the item's material onto the shared GoodsBean before the host activity shares that bean.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;

public class SuperShareModule extends RVModule<MoreDetailBean> {
    /**
     * Must be a CouponDetailActivity, since onItemClick casts it to call share.
     */
    private Activity mActivity;
    private GoodsBean mGoodsBean;
    private MoreDetailBean mBean;

    public SuperShareModule(Activity activity, GoodsBean goodsBean, MoreDetailBean moreDetailBean) {
        mGoodsBean = goodsBean;
        mBean = moreDetailBean;
        mActivity = activity;

    }

    @Override
    public void onItemClick(View itemView, MoreDetailBean moreDetailBean) {
        // The material is set before the login check, so it stays on the GoodsBean even when no
        // share is started.
        mGoodsBean.setMaterial(moreDetailBean.getMaterial());
        // Sharing runs only when showLoginDialog returns false, and share receives the same
        // GoodsBean that now carries the clicked item's material.
        if (!CouponManager.showLoginDialog(mActivity)) {
            ((CouponDetailActivity) mActivity).share(mGoodsBean, false);
        }
    }

    @Override
    public ArrayList<MoreDetailBean> getDatas() {
        // Always returns exactly one item, so the list shows a single card.
        ArrayList<MoreDetailBean> list = new ArrayList<>();
        if(mBean != null){
            list.add(mBean);
        }else {
            // A card built here has no desc, video or material of its own; only its title and main
            // picture come from the goods.
            MoreDetailBean bean = new MoreDetailBean();
            bean.setTitle(mGoodsBean.getGoods_name());
            bean.setMainPic(mGoodsBean.getGoods_image());
            list.add(bean);
        }

        return list;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_goods_detail_super, parent, false);
        return new MyViewHolder(context, inflate);
    }


    public class MyViewHolder extends RVModule<MoreDetailBean>.RVBaseViewHolder {
        private Context mContext;

        public MyViewHolder(Context context, View itemView) {
            super(itemView);
            mContext = context;
        }

        @Override
        public void onBindViewHolder(MoreDetailBean moreDetailBean) {
            // An empty desc falls back to the title, so a card built in getDatas shows the goods
            // name.
            String des = moreDetailBean.getDesc();
            if (TextUtils.isEmpty(des)) {
                des = moreDetailBean.getTitle();
            }

            TextView textView = (TextView) mView.findViewById(R.id.tv_text);
            textView.setText(des);


            Glide.with(mContext).load(moreDetailBean.getMainPic()).into((ImageView) mView.findViewById(R.id.iv_code_img));
            // The video picture is used only when both video and video picture are non-empty;
            // otherwise the slot shows a still image with caption and tag hidden, or the whole
            // slot is hidden.
            if (!TextUtils.isEmpty(moreDetailBean.getVideo()) && !TextUtils.isEmpty(moreDetailBean.getVideoPic())) {
                Glide.with(mContext).load(moreDetailBean.getVideoPic()).into((ImageView) mView.findViewById(R.id.iv_vedio_img));
            }else {
                if(mGoodsBean.getSmall_images() != null && mGoodsBean.getSmall_images().length > 0){
                    Glide.with(mContext).load(mGoodsBean.getSmall_images()[0]).into((ImageView) mView.findViewById(R.id.iv_vedio_img));
                    mView.findViewById(R.id.tv_vedio_des).setVisibility(View.INVISIBLE);
                    mView.findViewById(R.id.iv_vedio_tag).setVisibility(View.INVISIBLE);
                } else if(mBean != null && !TextUtils.isEmpty(mBean.getImgs())){
                    // For "a.jpg,b.jpg" this loads a.jpg; a string made only of commas splits to
                    // an empty array and hides the slot.
                    String[] images = mBean.getImgs().split(",");
                    if(images.length > 0){
                        Glide.with(mContext).load(images[0]).into((ImageView) mView.findViewById(R.id.iv_vedio_img));
                        mView.findViewById(R.id.tv_vedio_des).setVisibility(View.INVISIBLE);
                        mView.findViewById(R.id.iv_vedio_tag).setVisibility(View.INVISIBLE);
                    }else {
                        mView.findViewById(R.id.layout_vedio).setVisibility(View.INVISIBLE);
                    }

                }else {
                    mView.findViewById(R.id.layout_vedio).setVisibility(View.INVISIBLE);
                }
            }

        }
    }

}
