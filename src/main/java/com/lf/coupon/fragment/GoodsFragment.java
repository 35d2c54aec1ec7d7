/*
 * Shows a paged, pull-to-refresh list of goods backed by the shared NewGoodsSortFenyeLoader, with
 * CouponModule turning each GoodsBean into a list row. The parent sets the request through the
 * inherited LoadParam, and when a load comes back empty, loadNoData retries once with has_coupon
 * set to false. Rows with a coupon and clicks are reported to UploadManager when the goods come
 * from "main", and clicks open CouponDetailActivity with the goods serialized as JSON. The sort
 * and filter strings set by the parent only shape the statistics label sent on click, and scroll
 * state changes go to an optional FragmentScrollListener.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.NewGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券商品显示的碎片
 */
public class GoodsFragment extends SimpleFenYeFragment3 implements Toolbar.OnMenuItemClickListener {

    private GoodsListener mGoodsListener;

    //碎片滚动事件
    private FragmentScrollListener mFragmentScrollListener;

    /**
     * Sort label set by the parent through setSort. It is read only to build the click statistics
     * label in onModuleItemClick, so it never changes what is loaded.
     */
    private String sort = "";
    /**
     * Filter label from setFilter. It is appended after a dash to the same statistics label and
     * has no effect on the request.
     */
    private String filter = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_layout_goods_fenye, null);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Looks up the swipe layout inside this fragment's own view, so it can only be used after
        // onCreateView has returned a view, since getView() is null before that.
        return getView().findViewById(R.id.simple_fenye_swipe);
    }

    public void setmGoodsListener(GoodsListener mGoodsListener) {
        this.mGoodsListener = mGoodsListener;
    }

    /**
     * An empty load is retried without the coupon restriction: an absent, empty or "true"
     * has_coupon becomes "false" and the list refreshes. If the retry is empty too, has_coupon is
     * already "false" and the branch is skipped, so it cannot loop. Example: has_coupon=true gives
     * no rows, the refresh runs with has_coupon=false, and a second empty result stops there.
     */
    @Override
    public void loadNoData() {
        LoadParam loadParam = getLoadParam();
        String has_coupon = loadParam.getParams().get("has_coupon");
        if (has_coupon == null || has_coupon.length() == 0 || has_coupon.equals("true")) {
            loadParam.addParams("has_coupon", "false");
            onRefresh();
        }
    }

    @Override
    public void loadDataOver(ArrayList out) {

    }

    //设置碎片滚动事件
    public void setOnScrollListener(FragmentScrollListener scrollListener) {
        this.mFragmentScrollListener = scrollListener;
    }

    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        // The base class handles the state change first. The optional listener then gets the same
        // recycler view and state, so a parent can react to scrolling without subclassing.
        super.recyclerViewonScrollStateChanged(recyclerView, newState);
        if (mFragmentScrollListener != null) {
            mFragmentScrollListener.onScroll(recyclerView, newState);
        }
    }

    //滚动事件
    public interface FragmentScrollListener {

        /**
         * Receives the recycler view and the new scroll state reported by RecyclerView.
         */
        void onScroll(RecyclerView recyclerView, int newState);
    }

    /**
     * Returns the shared loader instance; onDestroy releases only this fragment's pages.
     */
    @Override
    protected FenYeMapLoader2 getLoader() {
        return NewGoodsSortFenyeLoader.getInstance(getContext());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam loadParam) {
        // Each call builds a new CouponModule tied to the given LoadParam, so the row logic below
        // works against the request being loaded.
        return new CouponModule(loadParam);
    }

    public void setSort(String mSort) {
        sort = mSort;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public class CouponModule extends BaseFenYeModule {

        public CouponModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public ArrayList getDatas() {
            ArrayList out = super.getDatas();
            return out;
        }

        @Override
        public void setSpan(int Span) {
            Span = getSpan() / 2;
            super.setSpan(Span);
        }

        @Override
        public int getItemType(Object data) {
            // A null item goes straight to the base type and is not tested against the bean
            // classes.
            if (data == null)
                return super.getItemType(data);
            // The class hash code of each bean type serves as the view type, so every GoodsBean
            // shares one type, and getViewHolder compares against that same value.
            if (data instanceof GoodsBean) {
                return GoodsBean.class.hashCode();
            } else if (data instanceof TaoKeBean) {
                return TaoKeBean.class.hashCode();
            }
            return super.getItemType(data);
        }

        @Override
        public RVModule.RVBaseViewHolder getBaseViewHolder(ViewGroup parent, final Context context, int viewType) {
            // Holder creation on the base path is routed to getViewHolder, so both entry points
            // build identical rows.
            return getViewHolder(parent, context, viewType);
        }

        @Override
        public RVModule.RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int viewType) {
            // Only the GoodsBean view type is built here.
            if (viewType == GoodsBean.class.hashCode()) {
                View view;
                // The row layout depends on the code_name string resource: "baicai" uses
                // activity_goods_listitem, and any other value uses qq_goods_listitem with its
                // sort top line hidden.
                if (getString(R.string.code_name).equals("baicai")) {
                    view = LayoutInflater.from(context).inflate(R.layout.activity_goods_listitem, parent, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.qq_goods_listitem, parent, false);
                    view.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
                }
                return new RVModule.RVBaseViewHolder(view) {
                    @Override
                    public void onBindViewHolder(Object data) {
                        // Binding returns without touching the row for anything that is not a
                        // GoodsBean.
                        if (!(data instanceof GoodsBean)) {
                            return;
                        }
                        // The platform icon uses the default drawable when shop type is exactly 天猫
                        // and the _tb drawable otherwise. Because equals is called on the literal,
                        // a null shop type also gets the _tb drawable.
                        final GoodsBean goodsBean = (GoodsBean) data;
                        //平台
                        if ("天猫".equals(goodsBean.getShop_type())) {
                            ((ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).
                                    setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                        } else {
                            ((ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).
                                    setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
                        }

                        //返利券
                        List<RebateCouponBean> showCoupon = RebateCouponManager.getInstance().getShowCoupon();
                        // Only the first coupon of RebateCouponManager's shown list is displayed,
                        // as its name, the money_key string and its value joined together. An
                        // empty list hides the label.
                        TextView tvRebateCoupon = mView.findViewById(R.id.tv_rebate_coupon);
                        if (showCoupon.size() > 0) {
                            RebateCouponBean couponBean = showCoupon.get(0);
                            tvRebateCoupon.setVisibility(View.VISIBLE);
                            tvRebateCoupon.setText(couponBean.getName() + getString(R.string.money_key) + couponBean.getValue());
                        } else {
                            tvRebateCoupon.setVisibility(View.GONE);
                        }
                        // A positive cut_money picks the coupon display, and zero or less shows
                        // the plain price and rebate. Both branches set the visibility of the
                        // original price and coupon amount views on every bind, so a recycled row
                        // that last showed the other branch displays the right views.
                        if (goodsBean.getCut_money() > 0) {//有劵
                            //商品图片
                            Glide.with(context).load(goodsBean.getGoods_image()).into((ImageView) mView.
                                    findViewById(R.id.activity_classification_listitem_image));
                            //商品名称
                            ((TextView) mView.findViewById(R.id.activity_classification_listitem_name)).setText(goodsBean.getGoods_name());
                            //卷优惠的价格
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setText("券¥" + goodsBean.getCut_money());
                            mView.findViewById(R.id.activity_goods_listitem_conpouprice).setVisibility(View.VISIBLE);
                            //卷后价
                            DecimalFormat decimalFormat = new DecimalFormat("###################.#");
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText("" + decimalFormat.format(goodsBean.getCoupons_money()));
                            //月消量
                            ((TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + goodsBean.getGoods_insales());
                            //卷前价
                            TextView tv = (TextView) mView.findViewById(R.id.text_goods_price);
                            // The format allows at most one fractional digit and drops trailing
                            // zeros, so 19.90 prints as 19.9 and 20.0 as 20. The after-coupon
                            // price above uses the same format.
                            String price = decimalFormat.format(goodsBean.getGoods_price());
                            tv.setText("¥" + price);
                            // The strike-through flag is ORed into the paint's current flags, so
                            // flags already set on the paint stay set.
                            tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                            tv.setVisibility(View.VISIBLE);
                            // 优惠券 data 431 元无门槛
                            String coupons_denomination = goodsBean.getCoupons_denomination();
                            //400减100
                            if (coupons_denomination.contains("减")) {
                                // Text from 减 onward is dropped and 全店通用 appended, so "400减100"
                                // becomes "400全店通用". Text without 减 is shown unchanged.
                                coupons_denomination = coupons_denomination.substring(0, coupons_denomination.indexOf("减")) + "全店通用";
                            }
                            String info = coupons_denomination;
                            // For the com.lf.fanli package, the coupon text is replaced by the
                            // rebate amount. The code_name check after it runs last, so for qq or
                            // sq its shorter "返¥" form wins.
                            if (context.getPackageName().equals("com.lf.fanli")) {
                                info = "收货返" + "¥" + goodsBean.getRebate_money();
                            }
                            if (getString(R.string.code_name).equals("qq") || getString(R.string.code_name).equals("sq")) {
                                info = "返" + "¥" + goodsBean.getRebate_money();
                            }
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(info);
                            // Exposure is reported only for goods whose from_where is "main". A
                            // non-empty rec_requestid sends a "rec_show" action carrying that id;
                            // otherwise a "show" action is sent with an empty id.
                            if (goodsBean.getFrom_where().equals("main")) {
                                UploadManager uploadManager = UploadManager.getInstance(getContext());
                                UserAction userAction;
                                if(goodsBean.getRec_requestid() != null && goodsBean.getRec_requestid().length() > 0){
                                    userAction = uploadManager.createUserAction(getContext(), goodsBean.getGoods_id(), "rec_show",
                                            goodsBean.getRec_requestid());
                                }else {
                                    userAction = uploadManager.createUserAction(getContext(), goodsBean.getGoods_id(), "show",
                                            "");
                                }
                                UploadManager.getInstance(getContext()).upload(getContext(), userAction);
                            }
                        } else {//无券
                            //月消量
                            ((TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + goodsBean.getGoods_insales());
                            //商品图标
                            Glide.with(context).load(goodsBean.getGoods_image()).into((ImageView) mView.
                                    findViewById(R.id.activity_classification_listitem_image));
                            //名称
                            ((TextView) mView.findViewById(R.id.activity_classification_listitem_name)).setText(goodsBean.getGoods_name());
                            //卷后价
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText("" + goodsBean.getGoods_price());
                            //返利
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText("返¥" + goodsBean.getRebate_money());
                            // Without a coupon, goods_price is printed unformatted as the main
                            // price, and both the struck-through original price and the coupon
                            // amount are hidden.
                            mView.findViewById(R.id.text_goods_price).setVisibility(View.GONE);
                            mView.findViewById(R.id.activity_goods_listitem_conpouprice).setVisibility(View.GONE);
                        }
                        // TextUtils.isEmpty treats null and "" alike, so either hides the shop
                        // row. Any other name shows the row again, which matters when a row is
                        // reused.
                        if (TextUtils.isEmpty(goodsBean.getShop_name())) {
                            mView.findViewById(R.id.layout_shop_name).setVisibility(View.GONE);
                        } else {
                            ((TextView) mView.findViewById(R.id.tx_shop_name)).setText(goodsBean.getShop_name());
                            mView.findViewById(R.id.layout_shop_name).setVisibility(View.VISIBLE);
                        }
                    }
                };
            }
            return null;
        }

        /**
         * Clicks are passed to the fragment's onModuleItemClick, which reads the sort and filter
         * labels held by the fragment.
         */
        @Override
        public void onItemClick(View v, Object data) {
            //统计查看商品详情
            onModuleItemClick(v, data);
        }
    }


    //点击商品详情时
    public void onModuleItemClick(View v, Object data) {
        // Clicks on anything other than a GoodsBean are ignored.
        if (!(data instanceof GoodsBean)) {
            return;
        }
        // The statistics label joins from_where, sort, a dash and filter. For example, from_where
        // "main", sort "num" and an empty filter give "mainnum-".
        final GoodsBean goodsBean = (GoodsBean) data;
        //统计，优惠券点击详情
        DataCollect.getInstance(getContext()).addEvent(getContext(),
                getString(R.string.statistics_click_coupon_cur),
                goodsBean.getFrom_where() + sort + "-" + filter);
        // Goods with a coupon open CouponDetailActivity with only the title, the JSON and
        // goods_id. Goods without a coupon also get the link, image, prices and rebate as separate
        // extras.
        if (goodsBean.getCut_money() > 0) {
            // The MobclickAgent event is sent only once SoftwareData reports two or more user
            // days, while the DataCollect event above is sent on every click.
            if (SoftwareData.getUserDays(getActivity()) >= 2) {
                MobclickAgent.onEvent(getActivity(), getActivity().getString(R.string.statistics_click_coupon), goodsBean.getFrom_where());
            }
            Intent i = new Intent(getActivity(), CouponDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getActivity().getResources().getString(R.string.layout_taobaohtml_title));
            bundle.putString("goods", JSON.toJSONString(goodsBean));
            bundle.putString("goods_id", goodsBean.getGoods_id());
            i.putExtras(bundle);
            getActivity().startActivity(i);
            // Click reporting mirrors the exposure reporting in the row binding: "rec_click" with
            // the request id when one is present, else "click", and only for from_where "main". It
            // runs after the detail activity has been started.
            if (goodsBean.getFrom_where().equals("main")) {
                UploadManager uploadManager = UploadManager.getInstance(getContext());
                UserAction userAction;
                if(goodsBean.getRec_requestid() != null && goodsBean.getRec_requestid().length() > 0){
                    userAction = uploadManager.createUserAction(getContext(), goodsBean.getGoods_id(), "rec_click",
                            goodsBean.getRec_requestid());
                }else {
                    userAction = uploadManager.createUserAction(getContext(), goodsBean.getGoods_id(), "click",
                            "");
                }
                UploadManager.getInstance(getContext()).upload(getContext(), userAction);
            }
        } else {
            Intent i = new Intent(getActivity(), CouponDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("goods", JSON.toJSONString(goodsBean));
            bundle.putString("title", getActivity().getResources().getString(R.string.layout_taobaohtml_title));
            bundle.putString("url", goodsBean.getGoods_link());
            bundle.putString("goods_image", goodsBean.getGoods_image());//商品图片
            bundle.putString("goods_id", goodsBean.getGoods_id());
            bundle.putString("goods_name", goodsBean.getGoods_name());
            // tkRate carries rebate_money. Each numeric extra here becomes a string by
            // concatenation with an empty string.
            bundle.putString("tkRate", "" + goodsBean.getRebate_money());
            bundle.putString("share_money", "" + goodsBean.getShare_money());
            bundle.putString("from_where", goodsBean.getFrom_where());
            bundle.putString("coupons_money", "" + goodsBean.getCoupons_money());
            bundle.putString("zk_final_price", "" + goodsBean.getGoods_price());
            // istk and need_share are fixed to "0" on this path.
            bundle.putString("istk", "0");
            bundle.putString("need_share", "0");
            i.putExtras(bundle);
            getActivity().startActivity(i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases this fragment's pages of the shared loader when this fragment is destroyed.
        release();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the R.id.base item is handled. A logged-in user is sent to the IM conversation
        // screen and the click is consumed; otherwise a login toast is shown and false is
        // returned, as it is for every other item.
        int id = item.getItemId();
        if (id == R.id.base) {
            if (UserManager.getInstance().isLogin()) {//进入聊天界面
                startActivity(ImManager.getInstance().getIMKit().getConversationActivityIntent());
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    //获取当前正在显示的商品
    public interface GoodsListener {

        void currentShowGoods(Object object);
    }
}
