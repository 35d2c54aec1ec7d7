/*
 * Shows a paged, pull-to-refresh list of goods rows, built on SimpleFenYeFragment3 and fed by the
 * shared JDGoodsSortFenyeLoader instance. CouponModule gives every non-null item one view type and
 * binds each JDGoodsBean into a row: image, name, monthly sales, coupon badge, prices, shop and
 * rebate. The parent sets the load params, plus the sort and filter labels through setSort and
 * setFilter, and those labels only feed the click statistic. If a load comes back empty while the
 * coupon flag is unset or "1", the flag drops to "0" and the list refreshes once. A tapped row
 * opens JdDetailActivity with the goods serialized by Gson.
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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.logic.goods.JDGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.OpenJDManager;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

public class JDGoodsFragment extends SimpleFenYeFragment3 implements Toolbar.OnMenuItemClickListener {
    /**
     * Labels kept only to build the click-statistic string in onModuleItemClick. Both start empty
     * and are overwritten by the parent fragment through setSort and setFilter.
     */
    private String sort = "";
    private String filter = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root's layout_* attributes are not
        // resolved against the container.
        View v = inflater.inflate(R.layout.fragment_layout_goods_fenye, null);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadDataOver(ArrayList datas) {

    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Uses getView, so it must only be called once onCreateView has returned the layout.
        return (SwipeRefreshLayout) getView().findViewById(R.id.simple_fenye_swipe);
    }

    public interface GoodsListener {
        void currentShowGoods(Object object);//当前显示的商品
    }

    private GoodsListener mGoodsListener;

    public void setmGoodsListener(GoodsListener mGoodsListener) {
        this.mGoodsListener = mGoodsListener;
    }

    @Override
    public void loadNoData() {
        // Widens the search once. With isCoupon missing, empty or "1", it is set to "0" and the
        // list reloads. If that reload is empty too, isCoupon is now "0", the condition fails, and
        // no further refresh happens, so the fallback cannot loop.
        LoadParam loadParam = getLoadParam();
        String isCoupon = loadParam.getParams().get("isCoupon");
        if (isCoupon == null || isCoupon.length() == 0 || isCoupon.equals("1")) {
            loadParam.addParams("isCoupon", "0");
            onRefresh();
        }
    }

    @Override
    protected FenYeMapLoader2 getLoader() {
        // The loader comes from getInstance and is shared, which is why onDestroy calls release
        // rather than discarding it.
        return JDGoodsSortFenyeLoader.getInstance(getContext());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam loadParam) {
        // The module is also kept in mCouponModule so other code in the fragment can reach the
        // current module.
        mCouponModule = new CouponModule(loadParam);
        return mCouponModule;
    }


    public void setSort(String sort) {
        this.sort = sort;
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
            return super.getDatas();
        }

        @Override
        public int getItemType(Object obj) {
            // Null items keep the base class's type. Any other object gets one shared type, the
            // hash code of JDGoodsBean's Class, which is the only type getViewHolder builds a row
            // for.
            if (obj == null) {
                return super.getItemType(obj);
            }
            return JDGoodsBean.class.hashCode();
        }

        @Override
        public RVBaseViewHolder getBaseViewHolder(ViewGroup parent, final Context context, int type) {
            // Delegates so both holder entry points build the same row.
            return getViewHolder(parent, context, type);
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int type) {
            if (type == JDGoodsBean.class.hashCode()) {

                View view;
                // The row layout depends on the code_name string resource. "baicai" uses
                // activity_goods_listitem. Any other value uses qq_goods_listitem and hides its
                // sort top line.
                if (getString(R.string.code_name).equals(("baicai"))) {
                    view = LayoutInflater.from(context).inflate(R.layout.activity_goods_listitem, parent, false);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.qq_goods_listitem, parent, false);
                    view.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);

                }

                final RVModule.RVBaseViewHolder mSimpleViewHolder = new RVModule.RVBaseViewHolder(view) {
                    @Override
                    public void onBindViewHolder(final Object object) {
                        // Rows whose item is not a JDGoodsBean are left unbound.
                        if (!(object instanceof JDGoodsBean)) {
                            return;
                        }
                        JDGoodsBean goods = (JDGoodsBean) object;

                        ImageView pddNamePlatFormView = (ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform);

                        pddNamePlatFormView.setImageDrawable(context.getResources().getDrawable(R.drawable.image_jd_name_platform));

                        ImageView imageView = (ImageView) mView
                                .findViewById(R.id.activity_classification_listitem_image);
                        // Reads the first entry of the image list, so each goods item needs at
                        // least one image for the row to bind.
                        Glide.with(context).load(goods.getImageInfo().getImageList().get(0).getUrl()).into(imageView);

                        //显示优惠券
                        List<RebateCouponBean> coupons = RebateCouponManager.getInstance().getShowCoupon();
                        TextView textView = mView.findViewById(R.id.tv_rebate_coupon);
                        if (coupons.size() > 0) {
                            RebateCouponBean coupon = coupons.get(0);
                            textView.setVisibility(View.VISIBLE);
                            textView.setText(coupon.getName() + JDGoodsFragment.this.getString(R.string.money_key) + coupon.getValue());
                        } else {
                            textView.setVisibility(View.GONE);
                        }

                        TextView name = (TextView) mView
                                .findViewById(R.id.activity_classification_listitem_name);
                        name.setText(goods.getSkuName());

                        // Prints at most two decimals and drops trailing zeros. For example, 12.50
                        // shows as "12.5" and 9.00 as "9".
                        DecimalFormat df = new DecimalFormat("###################.##");

                        TextView salsevalume = (TextView) mView.findViewById(R.id.text_coupons_num);
                        salsevalume.setText("月销" + goods.getInOrderCount30Days());

                        TextView ordinaryprice = (TextView) mView.findViewById(R.id.text_goods_price);
                        // Rows with at least one coupon show the parsed coupon badge, the
                        // formatted after-coupon price and the struck-through lowest price. Rows
                        // without one show the after-coupon value unformatted and hide the badge
                        // and the original price.
                        if (goods.getCouponInfo().getCouponList().size() > 0) {

                            try {
                                // Coupon list entries are JSON strings parsed into JDCouponBean.
                                // If parsing fails, the badge is hidden.
                                JDCouponBean couponBean = new Gson().fromJson(goods.getCouponInfo().getCouponList().get(0), JDCouponBean.class);
                                TextView couponView = ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice));
                                couponView.setText("券" + getString(R.string.money_key) + couponBean.getDiscount());
                                couponView.setVisibility(View.VISIBLE);
                            } catch (Exception ex) {
                                ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setVisibility(View.GONE);
                            }
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(df.format(goods.getCoupons_money()) + "");


                            ordinaryprice.setVisibility(View.VISIBLE);
                            // The lowest price from the price info is the "original" price, drawn
                            // struck through next to the after-coupon price.
                            ordinaryprice.setText(getString(R.string.money_key) + df.format(goods.getPriceInfo().getLowestPrice()));
                            // Adds strike-through to the existing paint flags.
                            ordinaryprice.getPaint().setFlags(ordinaryprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                        } else {
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(goods.getCoupons_money() + "");
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setVisibility(View.GONE);
                            // The strike-through flag set above is not cleared here, but the view
                            // is hidden, so a recycled row shows no stale price.
                            ordinaryprice.setVisibility(View.GONE);
                        }

                        ((TextView) mView.findViewById(R.id.tx_shop_name)).setText(goods.getShopInfo().getShopName());

                        ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText("返" + getString(R.string.money_key) + goods.getRebate_money());


                    }
                };
                return mSimpleViewHolder;
            }


            return null;
        }

        @Override
        public void setSpan(int span) {
            super.setSpan(getSpan() / 2);
        }

        @Override
        public void onItemClick(View view, Object object) {
            // Row taps are routed to the fragment's onModuleItemClick so the detail screen and
            // statistic are handled in one place.
            onModuleItemClick(view, object);
        }
    }

    /**
     * Assigned each time getRVModule builds a module.
     */
    CouponModule mCouponModule;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is obtained through getInstance and shared, so only this fragment's pages of
        // it are released when this fragment is destroyed.
        release();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Only the R.id.base item is handled. A logged-in user gets the IM kit's conversation
        // screen and the click is consumed. Otherwise a login prompt is shown and false is
        // returned.
        if (item.getItemId() == R.id.base) {
            if (UserManager.getInstance().isLogin()) {
                Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(intent);
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }


    public void onModuleItemClick(View view, Object object) {
        if (!(object instanceof JDGoodsBean)) {
            return;
        }
        JDGoodsBean goods = (JDGoodsBean) object;

        Intent intent = new Intent(getContext(), JdDetailActivity.class);
        // The goods item travels as a Gson JSON string under "goods", so JdDetailActivity has to
        // parse it back.
        intent.putExtra("goods", new Gson().toJson(object));
        startActivity(intent);


        // The event label is from_where, then sort, a dash, then filter. For example, from_where
        // "search", sort "num" and an empty filter give "searchnum-".
        DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_click_jd_detail), goods.getFrom_where() + sort + "-" + filter);


    }

    private void openJD(final String materialId, final String couponUrl) {

        JDUrlCallBackLoader loader = new JDUrlCallBackLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String msg, HashMap<String, String> params, final BaseCallBackLoader callBackLoader) {
                if (success) {
                    String clickUrl = ((JDUrlCallBackLoader) callBackLoader).getClickURL();
                    OpenJDManager.getInstance().open(getContext(), clickUrl);
                }
            }
        });
        HashMap<String, String> map = new HashMap<>();
        map.put("materialId", materialId);
        if (!TextUtils.isEmpty(couponUrl))
            map.put("couponUrl", couponUrl);
        loader.loadWithParams(map);
    }

}
