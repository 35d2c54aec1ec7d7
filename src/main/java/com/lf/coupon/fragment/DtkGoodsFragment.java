/*
 * Shows a paged, pull-to-refresh grid of goods and opens a detail screen when an item is tapped.
 * Pages come from the loader that getLoader returns; CouponModule picks one of two row layouts per
 * item and binds it. When the sort parameter changes, the host calls setSort and setFilter first,
 * so that the click statistics label matches the list. When a load returns nothing, loadNoData
 * retries once without the coupon filter. On destroy, the fragment calls release after the
 * parent's teardown.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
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
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.logic.goods.DtkGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class DtkGoodsFragment extends SimpleFenYeFragment3 implements Toolbar.OnMenuItemClickListener {

    private FragmentScrollListener mFragmentScrollListener;
    private GoodsListener mGoodsListener;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_layout_goods_fenye,null);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Looks the layout up through getView, so it can only be called once onCreateView has returned
     * a view.
     */
    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return getView().findViewById(R.id.simple_fenye_swipe);
    }

    public void setmGoodsListener(GoodsListener listener){
        this.mGoodsListener = listener;
    }

    public interface GoodsListener{
        public void currentShowGoods(Object goodsBean);
    }

    @Override
    public void loadNoData() {
        // Retries only while has_coupon is missing, empty or "true", so at most one extra load
        // happens. For example, an empty result with has_coupon=true reloads with
        // has_coupon=false; if that also comes back empty, nothing more is done.
        LoadParam loadParam = getLoadParam();
        String hasCoupon = loadParam.getParams().get("has_coupon");
        if(hasCoupon == null || hasCoupon.length() == 0 || hasCoupon.equals("true")){
            loadParam.addParams("has_coupon","false");
            onRefresh();
        }
    }


    public interface FragmentScrollListener{
        public void onScroll(RecyclerView recyclerView,int newState);
    }

    public void setOnScrollListener(FragmentScrollListener listener){
        this.mFragmentScrollListener = listener;
    }


    /**
     * Runs the parent's handling first, then passes the same state on to whoever registered
     * through setOnScrollListener.
     */
    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.recyclerViewonScrollStateChanged(recyclerView, newState);
        if(mFragmentScrollListener != null){
            mFragmentScrollListener.onScroll(recyclerView,newState);
        }
    }

    @Override
    protected FenYeMapLoader2 getLoader() {
        // getInstance hands out one loader to every caller, so this loader is shared. onDestroy
        // releases only this fragment's pages.
        return DtkGoodsSortFenyeLoader.getInstance(getContext());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam param) {
        return new CouponModule(param);
    }

    @Override
    public void loadDataOver(ArrayList list) {
        // The list is only logged here; it is not used in any other way.
        Log.i("ccc","数据获取结束 loadDataOver "+list.size());
    }
    /**
     * Sort and filter labels that are added to the click statistics event in onModuleItemClick;
     * both start empty.
     */
    private String sort = "";
    public void setSort(String sort){
        this.sort = sort;
    }
    private String filter  = "";
    public void setFilter(String filter){
        this.filter = filter;
    }
    @Override
    public void initAdapter() {
        // The wrapped adapter only exists after the parent's initAdapter, so the size of 50 is set
        // after that call. It is skipped if the parent built no adapter.
        super.initAdapter();
        RVBaseAdapter adapter = (RVBaseAdapter) getWapperAdapter();
        if(adapter != null){
            adapter.setSize(50);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }


    /**
     * Only the base menu id is handled. It returns true only when a logged-in user is sent to the
     * conversation screen; a logged-out user sees a toast and the method returns false.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.base:
                if (UserManager.getInstance().isLogin()) {
                    startActivity(ImManager.getInstance().getIMKit().getConversationActivityIntent());
                    return true;
                } else {
                    Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return false;
    }
    /**
     * Taps on anything other than a GoodsBean, such as banners, are ignored. The event label joins
     * from_where, sort and filter; for example "main", "num" and "" give "mainnum-".
     */
    public void onModuleItemClick(View v, final Object item) {
        if(!(item instanceof  GoodsBean)){
            return;
        }
        GoodsBean goodsBean = (GoodsBean)item;
        DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.statistics_click_coupon_cur),goodsBean.getFrom_where()+sort+"-"+filter);
        // Items with a coupon (cut_money above 0) send only the serialized goods, its id and a
        // title. Items without one get each display field as a separate extra as well.
        if (goodsBean.getCut_money() > 0) {
            // The analytics event is sent only for users whose day count is at least 2; the detail
            // screen opens either way.
            if (SoftwareData.getUserDays(getActivity()) >= 2) {
                MobclickAgent.onEvent(getActivity(), getActivity().getString(R.string.statistics_click_coupon), goodsBean.getFrom_where());
            }
            Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title", getActivity().getResources().getString(R.string.layout_taobaohtml_title));
            String jsonObject = JSON.toJSONString(goodsBean);
            bundle.putString("goods", jsonObject);
            bundle.putString("goods_id",goodsBean.getGoods_id());
            intent.putExtras(bundle);
            getActivity().startActivity(intent);

            // Clicks are uploaded only for items listed from "main". A recommendation request id,
            // when present, turns the action into rec_click tied to that id.
            if(goodsBean.getFrom_where().equals("main")){
                UserAction action = null;
                if(goodsBean.getRec_requestid() != null && goodsBean.getRec_requestid().length() > 0){
                    action = UploadManager.getInstance(getContext()).createUserAction(getContext(), goodsBean.getGoods_id(),"rec_click",goodsBean.getRec_requestid());
                }else {
                    action = UploadManager.getInstance(getContext()).createUserAction(getContext(), goodsBean.getGoods_id(),"click","");
                }
                UploadManager.getInstance(getContext()).upload(getContext(),action);
            }

        } else {
            Intent intent = new Intent(getActivity(), CouponDetailActivity.class);
            Bundle bundle = new Bundle();

            String jsonObject = JSON.toJSONString(goodsBean);
            bundle.putString("goods",jsonObject);
            bundle.putString("title",getActivity().getResources().getString(R.string.layout_taobaohtml_title));
            bundle.putString("url", goodsBean.getGoods_link());
            bundle.putString("goods_image",goodsBean.getGoods_image());
            bundle.putString("goods_id", goodsBean.getGoods_id());
            bundle.putString("goods_name", goodsBean.getGoods_name());
            bundle.putString("tkRate", "" + goodsBean.getRebate_money());
            bundle.putString("share_money", "" + goodsBean.getShare_money());
            bundle.putString("from_where", goodsBean.getFrom_where());
            bundle.putString("coupons_money", "" + goodsBean.getCoupons_money());
            bundle.putString("zk_final_price", "" + goodsBean.getGoods_price());
            // Both flags are always sent as the string "0" on this path.
            bundle.putString("istk", "" + "0");
            bundle.putString("need_share", "" + "0");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }
    /**
     * Adapter module for the goods list. It maps each item to a view type, builds the matching row
     * and routes taps back to onModuleItemClick.
     */
    public class CouponModule extends SimpleFenYeFragment3.BaseFenYeModule {

        @Override
        public void onItemClick(View v, Object item) {
            onModuleItemClick(v, item);
        }

        @Override
        public RVModule.RVBaseViewHolder getBaseViewHolder(ViewGroup parent, Context cxt, int xmlResource) {
            return getViewHolder(parent,cxt,xmlResource);
        }

        public CouponModule(LoadParam topparam) {
            super(topparam);

        }

        @Override
        public ArrayList getDatas() {
            return super.getDatas();
        }

        /**
         * Ignores the requested value and passes half of the current span to the parent; a span of
         * 2 becomes 1.
         */
        @Override
        public void setSpan(int span) {
            super.setSpan(getSpan()/2);
        }

        @Override
        public int getItemType(Object item) {
            if(item == null){
                return super.getItemType(item);
            }
            if(item instanceof GoodsBean){
                int cuts = ((GoodsBean)item).getCut_money();
                if(cuts > 0){
                    return GoodsBean.class.hashCode();
                }else {
                    return TaoKeBean.class.hashCode();
                }
            }else if(item instanceof  TaoKeBean){
                return TaoKeBean.class.hashCode();
            }
            return super.getItemType(item);
        }

        @Override
        public RVModule.RVBaseViewHolder getViewHolder(final ViewGroup parent, final Context context, int xmlResource) {
            View v = null;
            // The code_name resource chooses between the "baicai" layouts and the qq layouts. The
            // qq layouts have their top line and shop-name block hidden.
            if(xmlResource == GoodsBean.class.hashCode()){
                if(getString(R.string.code_name).equals("baicai")){
                    v = LayoutInflater.from(context).inflate(R.layout.activity_goods_listitem, parent, false);
                }else {
                    v = LayoutInflater.from(context).inflate(R.layout.qq_goods_listitem, parent, false);
                    v.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
                    v.findViewById(R.id.layout_shop_name).setVisibility(View.GONE);
                }
            }else if(xmlResource == TaoKeBean.class.hashCode()){
                if(getString(R.string.code_name).equals("baicai")){
                    v = LayoutInflater.from(context).inflate(R.layout.layout_search_recommend_listitem, parent, false);
                }else {
                    v = LayoutInflater.from(context).inflate(R.layout.qq_search_recommend_listitem, parent, false);
                    v.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
                    v.findViewById(R.id.layout_shop_name).setVisibility(View.GONE);
                }
            } else {
                // A type that matches neither class gets no holder from this module.
                return null;
            }

            return new RVModule.RVBaseViewHolder(v) {
                @Override
                public void onBindViewHolder(Object item) {
                    // Only GoodsBean items are bound, so a row built for a TaoKeBean keeps its
                    // inflated content.
                    if(!(item instanceof  GoodsBean)){
                        return;
                    }
                    GoodsBean coupon_item = (GoodsBean)item;

                    if (coupon_item.getCut_money() > 0) {
                        if ("天猫".equals(coupon_item.getShop_type())) {
                            ((ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                        }else {
                            ((ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform)).setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
                        }

                        Glide.with(context).load(coupon_item.getGoods_image()).into(((ImageView) mView.findViewById(R.id.activity_classification_listitem_image)));
                        ((TextView) mView.findViewById(R.id.activity_classification_listitem_name)).setText(coupon_item.getGoods_name());
                        ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setText("¥" + coupon_item.getCut_money()+"券");

                        // The pattern prints at most one decimal place and drops a zero fraction,
                        // so 19.0 shows as "19" and 19.5 as "19.5".
                        DecimalFormat decimalFormat = new DecimalFormat("###################.#");
                        ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText("" + decimalFormat.format(coupon_item.getCoupons_money()));
                        ((TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + coupon_item.getGoods_insales());
                        TextView goods_price = (TextView) mView.findViewById(R.id.text_goods_price);
                        goods_price.setText("¥" + decimalFormat.format(coupon_item.getGoods_price()));
                        // ORing the flag into the existing flags adds the strike-through and keeps
                        // the paint's other settings.
                        goods_price.getPaint().setFlags(goods_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        // Later checks overwrite earlier ones, so the qq/sq code_name wins over
                        // the package check, which in turn wins over the denomination text. When
                        // the denomination contains the separator character, only the part before
                        // it is kept and a fixed suffix is added.
                        String coupons_denomination = coupon_item.getCoupons_denomination();
                        String text = coupons_denomination;
                        if(coupons_denomination.contains("减")){
                            text = coupons_denomination.substring(0,coupons_denomination.indexOf("减"))+"全店通用";
                        }
                        if(context.getPackageName().equals("com.lf.fanli")){
                            text = "收货返¥"+coupon_item.getRebate_money();
                        }
                        if(getString(R.string.code_name).equals("qq") || getString(R.string.code_name).equals("sq")){
                            text = "返¥"+coupon_item.getRebate_money();
                        }
                        ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(text);
                        ((TextView) mView.findViewById(R.id.tx_shop_name)).setText(coupon_item.getShop_name());

                        // This runs on every bind, so a "main" item that is bound again after
                        // scrolling uploads another show or rec_show action.
                        if(coupon_item.getFrom_where().equals("main")){
                            UserAction action = null;
                            if(coupon_item.getRec_requestid() != null && coupon_item.getRec_requestid().length() > 0){
                                action = UploadManager.getInstance(getContext()).createUserAction(getContext(), coupon_item.getGoods_id(),"rec_show",coupon_item.getRec_requestid());
                            }else {
                                action = UploadManager.getInstance(getContext()).createUserAction(getContext(), coupon_item.getGoods_id(),"show","");
                            }
                            UploadManager.getInstance(getContext()).upload(getContext(),action);
                        }
                    } else {
                        ((TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + coupon_item.getGoods_insales());
                        // Rows without a coupon show the raw price without the decimal formatting
                        // and always show the rebate text.
                        Glide.with(context).load(coupon_item.getGoods_image()).into(((ImageView) mView.findViewById(R.id.layout_search_recommend_listitem_image)));
                        ((TextView) mView.findViewById(R.id.layout_search_recommend_listitem_name)).setText(coupon_item.getGoods_name());
                        ((TextView) mView.findViewById(R.id.layout_search_recommend_listitem_afterconpon)).setText("" + coupon_item.getGoods_price());
                        ((TextView) mView.findViewById(R.id.layout_search_recommend_listitem_conpourebate)).setText("返¥" + coupon_item.getRebate_money());
                        ((TextView) mView.findViewById(R.id.tx_shop_name)).setText(coupon_item.getShop_name());
                    }
                }
            };

        }
    }
}
