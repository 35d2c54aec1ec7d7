/*
 * Shows a paged, pull-to-refresh list of Pinduoduo goods, fed by a shared sorted paging loader,
 * and binds each item into a goods card with price, coupon, sales and rebate text. The
 * CouponModule tags every non-null item with one view type, builds the card and sends clicks to
 * onModuleItemClick, which opens the detail screen and logs a statistics event. The parent sort
 * screen sets the sort and filter labels used in that event. When a query returns nothing while
 * only couponed goods were asked for, loadNoData drops that filter and reloads once.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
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
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.PddGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.PddUrlCallBackLoader;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.activity.WebActivity;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PddGoodsFragment extends SimpleFenYeFragment3 implements
        Toolbar.OnMenuItemClickListener {
    /**
     * Statistics labels only, set by the parent sort screen and appended to the click event; they
     * do not change the query itself.
     */
    private String sort = "";
    private String filter = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from a container are not applied to the root
        // view.
        return inflater.inflate(R.layout.fragment_layout_goods_fenye, null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // Needs the view to exist already; calling it before onCreateView returns throws on
        // getView().
        return getView().findViewById(R.id.simple_fenye_swipe);
    }

    public interface GoodsListener {
        void currentShowGoods(Object object);
    }

    private GoodsListener mGoodsListener;

    public void setmGoodsListener(GoodsListener mGoodsListener) {
        this.mGoodsListener = mGoodsListener;

    }

    /*没有数据时，如果当前只查有券商品，
     *则改为不限优惠券重新查询
     */

    @Override
    public void loadNoData() {

        // Edits the live LoadParam in place, so the next onRefresh uses the changed has_coupon
        // value.
        LoadParam s = getLoadParam();
        String has_coupon = s.getParams().get("has_coupon");
        // A missing, empty or "true" has_coupon is treated as coupon-only; it is flipped to
        // "false" and reloaded. If that reload is empty too, the value is now "false" and nothing
        // happens, so this retries at most once per query.
        if (has_coupon == null || has_coupon.length() == 0 || has_coupon.equals("true")) {
            s.addParams("has_coupon", "false");
            onRefresh();
        }
    }

    @Override
    public void loadDataOver(ArrayList datas) {

    }

    @Override
    protected FenYeMapLoader2 getLoader() {
        // A shared instance from getInstance, not one owned by this fragment.
        PddGoodsSortFenyeLoader loader = PddGoodsSortFenyeLoader.getInstance(getContext());
        return loader;
    }

    private CouponModule mCouponModule;

    @Override
    protected BaseFenYeModule getRVModule(LoadParam loadParam) {
        // Kept in a field so the module built for the current LoadParam stays reachable from this
        // fragment.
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

        public CouponModule(LoadParam param) {
            super(param);
        }

        @Override
        public RVBaseViewHolder getBaseViewHolder(ViewGroup parent, Context context, int viewType) {
            return getViewHolder(parent, context, viewType);
        }

        @Override
        public int getItemType(Object item) {
            // Null items fall back to the base type; every other item gets the PddGoodsBean type,
            // which getViewHolder matches below.
            if (item == null) {
                return super.getItemType(item);
            } else {

                return PddGoodsBean.class.hashCode();
            }
        }

        @Override
        public ArrayList getDatas() {
            return super.getDatas();
        }

        @Override
        public void setSpan(int column) {
            super.setSpan(getSpan() / 2);
        }

        @Override
        public void onItemClick(View itemView, Object data) {
            onModuleItemClick(itemView, data);
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context, int type) {
            if (type == PddGoodsBean.class.hashCode()) {
                final View dv;
                // The code_name string resource picks the card layout; any value other than
                // "baicai" uses the qq card and hides its top divider.
                if (getString(R.string.code_name).equals("baicai")) {
                    dv = LayoutInflater.from(context).inflate(R.layout.activity_goods_listitem, parent, false);
                } else {
                    dv = LayoutInflater.from(context).inflate(R.layout.qq_goods_listitem, parent, false);
                    View v = dv.findViewById(R.id.activity_search_sorttopline);
                    v.setVisibility(View.GONE);
                }
                return new RVModule.RVBaseViewHolder(dv) {
                    @Override
                    public void onBindViewHolder(Object data) {
                        // Other kinds of items leave the recycled view as it was bound before.
                        if (!(data instanceof PddGoodsBean)) {
                            return;
                        }
                        PddGoodsBean bean = (PddGoodsBean) data;

                        ((ImageView) mView.findViewById(R.id.activity_classification_listitem_name_platform))
                                .setImageDrawable(context.getResources().getDrawable(R.drawable.image_pdd_name_platform));
                        //图片
                        Glide.with(context)
                                .load(bean.getGoods_thumbnail_url())
                                .into((ImageView) mView.findViewById(R.id.activity_classification_listitem_image));
                        //优惠卷
                        List<RebateCouponBean> showCoupon = RebateCouponManager.getInstance().getShowCoupon();
                        TextView reCoupon = mView.findViewById(R.id.tv_rebate_coupon);
                        // Only the first coupon from RebateCouponManager is shown; with an empty
                        // list the label is hidden.
                        if (showCoupon.size() > 0) {
                            RebateCouponBean couponBean = showCoupon.get(0);
                            reCoupon.setVisibility(View.VISIBLE);
                            // Label is coupon name, currency sign, coupon value, all joined with
                            // no spaces.
                            reCoupon.setText(couponBean.getName() + getString(R.string.money_key) + couponBean.getValue());
                        }else {
                            reCoupon.setVisibility(View.GONE);
                        }
                        //名字
                        ((TextView) mView.findViewById(R.id.activity_classification_listitem_name))
                                .setText(bean.getGoods_name());
                        //销量
                        DecimalFormat df = new DecimalFormat("###################.##");
                        ((TextView) mView.findViewById(R.id.text_coupons_num))
                                .setText("月销" + bean.getSales_tip());
                        //原价格
                        TextView yuanjia = (TextView) mView.findViewById(R.id.text_goods_price);

                        //券后价
                        if (bean.getCoupon_discount() > 0) {
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice))
                                    .setVisibility(View.VISIBLE);
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice))
                                    .setText("券" + getString(R.string.money_key)
                                            + bean.getCoupon_discount());

                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon))
                                    .setText(df.format(bean.getCoupons_money()) + "");
                            //原始值
                            yuanjia.setVisibility(View.VISIBLE);
                            // The format allows up to two decimals and drops trailing zeros, so
                            // 9.90 shows as "9.9" and 10.0 as "10".
                            yuanjia.setText(getString(R.string.money_key)
                                    + df.format(bean.getMin_group_price()));
                            // OR-ing the flag keeps the paint's existing flags and only adds the
                            // strike-through.
                            yuanjia.getPaint().setFlags(yuanjia.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                        } else {
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_afterconpon))
                                    .setText(bean.getMin_group_price() + "");
                            ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpouprice))
                                    .setVisibility(View.GONE);
                            // With no coupon discount the after-coupon slot shows the unformatted
                            // group price, so there is nothing to strike through and the original
                            // price stays hidden.
                            yuanjia.setVisibility(View.GONE);
                        }

                        ((TextView) mView.findViewById(R.id.tx_shop_name)).setText(bean.getMall_name());
                        ((TextView) mView.findViewById(R.id.activity_goods_listitem_conpourebate))
                                .setText("返" + getString(R.string.money_key) + bean.getRebate_money());

                    }
                };
            }
            return null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The loader is a shared instance from getInstance, so only this fragment's pages of it
        // are released here.
        release();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        int id = item.getItemId();
        // Only the chat item is handled, and it reports the click as consumed only when the user
        // is logged in; the toast path and every other item return false.
        if (id == R.id.base) {
            //聊天

            if (UserManager.getInstance().isLogin()) {
                // Opens the IM conversation screen from the IM kit, so login is checked first.
                Intent chat = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                startActivity(chat);
                return true;
            } else {
                Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    public void onModuleItemClick(View itemView, Object data) {
        if (!(data instanceof PddGoodsBean)) {
            return ;
        }
        //跳转内部页面
        Intent intent = new Intent(getContext(), PddDetailActivity.class);
        // The whole bean goes as JSON in the "goods" extra; the detail screen has to parse it back
        // with matching field names.
        intent.putExtra("goods", new Gson().toJson(data));
        startActivity(intent);

        PddGoodsBean bean = (PddGoodsBean) data;
        // The event label is from_where, then sort, "-", filter joined, for example "search" with
        // sort "num" and an empty filter gives "searchnum-".
        DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_click_pdd_detail), bean.getFrom_where() + sort +"-" + filter);

    }

    private void openPdd(String goods_id) {
        //获取拼多多商品链接
        PddUrlCallBackLoader urlCallBackLoader = new PddUrlCallBackLoader(getContext(), new BaseCallBackLoader.LoaderListener() {

            @Override
            public void onloadOver(boolean b, String s, HashMap<String, String> map, BaseCallBackLoader baseCallBackLoader) {
                if (b) {
                    PddUrlCallBackLoader pddBean = (PddUrlCallBackLoader)baseCallBackLoader;

                    Uri uri = Uri.parse(pddBean.getMobileUrll());
                    if (checkPddInstalledApp(getContext(),"com.xunmeng.pinduoduo")) {
                        DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_pdd_installed), "install");

                        String url = "pinduoduo://com.xunmeng.pinduoduo/" + uri.getQueryParameter("launch_url");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_pdd_installed), "no");
                        //没有安装应用
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WebActivity.class);
                        intent.putExtra("url", pddBean.getAppWebUrl());
                        PddGoodsFragment.this.startActivity(intent);
                    }
                }
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", goods_id);
        urlCallBackLoader.loadWithParams(params);
    }


    /**
     * Returns true only when getPackageInfo succeeds; a missing package or any runtime error from
     * the package manager gives false.
     */
    public  boolean checkPddInstalledApp(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 256);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (RuntimeException e) {
            installed = false;
        }
        return installed;
    }
}
