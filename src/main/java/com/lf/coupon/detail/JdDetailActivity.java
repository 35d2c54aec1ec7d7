/*
 * Shows the detail screen for one JD goods item and routes the user to buy or share it. The goods
 * arrive either as JSON in the "goods" extra or, failing that, through a goods_id lookup whose
 * broadcast result feeds mBroadcastReceiver. Both paths end in initView, which starts
 * JdDetailLoader. The load helper's success and failure callbacks both call showDetail, which
 * builds the banner and three header modules, then showMoreDetail appends the detail images.
 * detailPosition, set while building that list, drives the tab jumps and tab highlighting, while
 * refreshBuyBtnText and openJD turn coupon data into the buy label and the outbound JD link.
 */
package com.lf.coupon.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.activity.BaseDetailActivity;
import com.lf.coupon.activity.ReceiveNewCouponActivity;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.OpenJDManager;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.entry.helper.ViewFlow;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UILoadSimpleHelper;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.zc.coupon.zc.GoodsImagePreActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jd.sdk.tool.bean.ImageInfo;
import jd.sdk.tool.bean.ImageList;
import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

import org.json.JSONArray;

/**
 * 京东详情页
 *
 */
public class JdDetailActivity extends BaseDetailActivity implements View.OnClickListener {

    /**
     * Header tabs that fade in as the app bar collapses; their text colour marks which section of
     * the list is in view.
     */
    private TextView mTitleGoods;
    private TextView mTitledetail;
    private TextView mTitleRecommend;
    private RecyclerView mRecyclerView;

    /**
     * The goods being shown. It is null until either the intent JSON is parsed or the id lookup
     * succeeds, and most methods below dereference it.
     */
    private JDGoodsBean mJDGoodsBean;


    /**
     * Looks up goods by id when no goods JSON was passed; its result comes back as a broadcast,
     * not a callback.
     */
    private SearchCouponByIdLoader mSearchCouponByIdLoader;

    private WebView mWebView;
    /**
     * Index in the list of the detail-section title. It starts at 10 but showDetail resets it to 0
     * and counts the header modules, so after a load it is 3.
     */
    private int detailPosition = 10;

    private Handler mHandler = new Handler();
    private List<String> imageList;
    /**
     * Kept so onResume can refresh the coupon section after the current rebate coupon changes.
     */
    private JDCouponModule mJDCouponModule;

    /**
     * Wires up the collapsing header, the tab and scroll listeners and the buttons, then chooses
     * between the two ways of getting the goods.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // The status bar is translucent, so the toolbar is padded down by 26dp below, the same
        // value used as statueBarH in the collapse calculation.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setPadding(0, UnitConvert.DpToPx(this, 26), 0, 0);
        mSearchCouponByIdLoader = new SearchCouponByIdLoader(this);
        // Binds the load helper to the coordinator layout and the JdDetailLoader singleton; its
        // callbacks later call showDetail.
        mUiLoadSimpleHelper.onCreate(this, findViewById(R.id.coordinator_layout), JdDetailLoader.getInstance(this));
        mRecyclerView = findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 60);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // This is the first visible position, despite the variable name. The first
                // matching branch wins: above detailPosition the recommend tab is highlighted,
                // above 1 the detail tab, otherwise the goods tab.
                int lastVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (lastVisibleItem > detailPosition) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));
                } else if (lastVisibleItem > 1) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));
                } else {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
                }
                // State 0 is the idle state, so the app bar is snapped open or closed only after
                // scrolling stops.
                if (newState == 0) {
                    AppBarLayout appBarLayout = findViewById(R.id.appbar);
                    if (!recyclerView.canScrollVertically(-1)) {//如果滑动到顶端
                        appBarLayout.setExpanded(true);
                    } else {
                        appBarLayout.setExpanded(false);
                    }
                }
            }
        });

        findViewById(R.id.card_view_back).setOnClickListener(this);
        findViewById(R.id.card_view_share).setOnClickListener(this);
        findViewById(R.id.layout_collect).setOnClickListener(this);
        findViewById(R.id.card_view_share).setOnClickListener(this);
        // Shows the loading state until goods and detail data are ready; initView hides the load
        // views again.
        mUiLoadSimpleHelper.onLoading();

        mTitleGoods = findViewById(R.id.tv_goods);
        mTitledetail = findViewById(R.id.tv_detail);
        mTitleRecommend = findViewById(R.id.tv_recommend);

        final View back_bg = findViewById(R.id.image_back_bg);
        final View share_bg = findViewById(R.id.image_share_bg);
        mTitleGoods.setOnClickListener(this);
        mTitledetail.setOnClickListener(this);
        mTitleRecommend.setOnClickListener(this);
        final AppBarLayout appBarLayout = findViewById(R.id.appbar);
        final View article_layout_title = findViewById(R.id.layout_banner);
        final int titleHeight = UnitConvert.DpToPx(this, 56);
        final int statueBarH = UnitConvert.DpToPx(this, 26);
        // The offset is 0 when the app bar is fully expanded and grows more negative as it
        // collapses.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // This is the distance the banner can collapse: its height minus the 56dp toolbar
                // and 26dp status bar. For example, with a 1080px banner at 3x density it is 1080
                // - 168 - 78 = 834, so the halfway point is 417.
                Float height = new Float(article_layout_title.getHeight() - titleHeight - statueBarH);
                // Past halfway, the tabs appear with alpha rising from 0 at the midpoint to 1 when
                // fully collapsed. With height 834 and offset -625 the alpha is (625 - 417) / 417
                // ≈ 0.5. The dark-icon variants back_2 and share_2 replace the light ones.
                if (-offset > (height / 2)) {
                    mTitleGoods.setVisibility(View.VISIBLE);
                    mTitleGoods.setAlpha(((-offset) - height / 2) / (height / 2));
                    mTitledetail.setVisibility(View.VISIBLE);
                    mTitledetail.setAlpha(((-offset) - height / 2) / (height / 2));
                    mTitleRecommend.setVisibility(View.VISIBLE);
                    mTitleRecommend.setAlpha(((-offset) - height / 2) / (height / 2));
                    share_bg.setVisibility(View.GONE);
                    share_bg.setAlpha(((-offset) - height / 2) / (height / 2) * (0.6f));
                    back_bg.setVisibility(View.GONE);
                    back_bg.setAlpha(((-offset) - height / 2) / (height / 2) * (0.6f));
                    findViewById(R.id.back_1).setVisibility(View.GONE);
                    findViewById(R.id.back_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_1).setVisibility(View.GONE);
                    findViewById(R.id.share_2).setVisibility(View.VISIBLE);
                } else {
                    mTitleGoods.setVisibility(View.GONE);
                    mTitleGoods.setAlpha((offset + height / 2) / (height / 2));
                    mTitledetail.setVisibility(View.GONE);
                    mTitledetail.setAlpha((offset + height / 2) / (height / 2));
                    mTitleRecommend.setVisibility(View.GONE);
                    mTitleRecommend.setAlpha((offset + height / 2) / (height / 2));
                    share_bg.setVisibility(View.VISIBLE);
                    share_bg.setAlpha((offset + height / 2) / (height / 2) * (0.6f));
                    back_bg.setVisibility(View.VISIBLE);
                    back_bg.setAlpha((offset + height / 2) / (height / 2) * (0.6f));
                    findViewById(R.id.back_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.back_2).setVisibility(View.GONE);
                    findViewById(R.id.share_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_2).setVisibility(View.GONE);
                    findViewById(R.id.image_back_bg).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_share_bg).setVisibility(View.VISIBLE);
                }
            }
        });


        // A non-empty "goods" extra means the full bean was passed in. Otherwise the screen falls
        // back to an encoded goods_id.
        String goods = getIntent().getStringExtra("goods");
        if (goods == null || goods.length() <= 0) {
            if (!TextUtils.isEmpty(JdDetailActivity.this.getEncoderData("goods_id"))) {
                // The receiver is registered before the load starts, so the result broadcast
                // cannot arrive unheard. onDestroy unregisters it.
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(mSearchCouponByIdLoader.getAction());
                registerReceiver(mBroadcastReceiver, intentFilter);
                loadGoodsId(JdDetailActivity.this.getEncoderData("goods_id"));
                // Hides the inline load layout and shows a wait dialog instead; the receiver
                // cancels the dialog whatever the outcome.
                findViewById(R.id.layout_load).setVisibility(View.GONE);
                WaitDialog.show(JdDetailActivity.this, "", true);
            } else {
                Toast.makeText(JdDetailActivity.this, "该商品已下架", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            // Parses the passed JSON with fastjson and builds the view at once, without the id
            // lookup.
            mJDGoodsBean = JSON.parseObject(getIntent().getStringExtra("goods"), JDGoodsBean.class);
            initView();
        }

        // If any usable rebate coupon exists, shows a banner with the first one's value put in
        // place of "x" in the string resource. Tapping it opens the coupon-receiving screen.
        List<RebateCouponBean> mRebateCouponBeans = RebateCouponManager.getInstance().getCanUserCoupon();
        if (mRebateCouponBeans != null && mRebateCouponBeans.size() > 0) {
            RebateCouponBean mRebateCouponBean = mRebateCouponBeans.get(0);
            findViewById(R.id.layout_rebate_coupon).setVisibility(View.VISIBLE);
            TextView tv_rebate_coupon_money = findViewById(R.id.tv_rebate_coupon_money);
            tv_rebate_coupon_money.setText(getString(R.string.rebate_coupon_des9).replace("x", mRebateCouponBean.getValue()));
            findViewById(R.id.layout_rebate_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(JdDetailActivity.this, ReceiveNewCouponActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Requests the goods by id for the "jd" platform. from_where and the position parameter fall
     * back to string resources when the encoded data lacks them. The result is delivered to
     * mBroadcastReceiver.
     */
    private void loadGoodsId(String goodsId) {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("goods_id", goodsId);
        loadParam.addParams("platform", "jd");
        String from_where = getEncoderData("from_where");
        if (TextUtils.isEmpty(from_where)) {
            from_where = getString(R.string.statistics_new_coupon_details_recommend);
        }
        loadParam.addParams("from_where", from_where);
        String promoted_position = getEncoderData("promoted_position");
        if (TextUtils.isEmpty(promoted_position)) {
            promoted_position = getString(R.string.position_related_goods);
        }
        loadParam.addParams(getString(R.string.position_name), promoted_position);
        mSearchCouponByIdLoader.addParam(loadParam);
        mSearchCouponByIdLoader.loadResource();
    }

    /**
     * Returns the SKU id as a string; valid only once mJDGoodsBean is set.
     */
    @Override
    public String getGoods_id() {
        return mJDGoodsBean.getSkuId() + "";
    }

    /**
     * Copies the bean through a JSON round trip so the shown bean is not altered, then clears both
     * pin-gou fields and keeps only the first image before serialising. The image list must hold
     * at least one entry or get(0) throws.
     */
    @Override
    public String getGoods_info() {
        JDGoodsBean mJDGoodsBean2 = JSON.parseObject(JSON.toJSONString(mJDGoodsBean), JDGoodsBean.class);
        mJDGoodsBean2.setPingGouInfo(null);
        mJDGoodsBean2.setPinGouInfo(null);
        ImageInfo imageInfo = mJDGoodsBean2.getImageInfo();
        List<ImageList> cs = new ArrayList<ImageList>();
        cs.add(imageInfo.getImageList().get(0));
        imageInfo.setImageList(cs);

        return JSON.toJSONString(mJDGoodsBean2);
    }

    @Override
    public String getGoods_title() {
        return mJDGoodsBean.getSkuName();
    }

    /**
     * Returns the first image URL; like getGoods_info it needs a non-empty image list.
     */
    @Override
    public String getGoods_img() {
        return mJDGoodsBean.getImageInfo().getImageList().get(0).getUrl();
    }

    /**
     * Refreshes the rebate text, coupon module and buy label when the screen comes back, for
     * example after the coupon-receiving screen. The null check on mJDGoodsBean matters because
     * refreshBuyBtnText dereferences it and the id lookup may still be running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        RebateCouponBean mRebateCouponBean = RebateCouponManager.getInstance().getCurRebateCouponBean();
        if (mRebateCouponBean != null && mJDGoodsBean != null) {
            TextView tv_rebate_coupon_money = findViewById(R.id.tv_rebate_coupon_money);
            tv_rebate_coupon_money.setText(getString(R.string.rebate_coupon_des9).replace("x", mRebateCouponBean.getValue()));
            if (mJDCouponModule != null) {
                mJDCouponModule.refresh();
            }
            refreshBuyBtnText();
        }
    }

    /**
     * The receiver is registered only on the goods_id path. unregisterReceiver throws for an
     * unregistered receiver, which the catch absorbs, and nulling the field stops a second
     * unregister.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            mUiLoadSimpleHelper.onDestroy();
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Starts the extra-detail load keyed by the SKU id. That load's success or failure reaches
     * mUiLoadSimpleHelper, which calls showDetail. It then sets the button texts, putting the
     * share money in place of "x", and swaps the load views for the content layout.
     */
    @Override
    public void initView() {
        super.initView();
        String id = mJDGoodsBean.getSkuId() + "";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goods_id", id);
        JdDetailLoader.getInstance(this).loadWithParams(params);
        Button btn_coupon_buy = findViewById(R.id.btn_coupon_buy);
        refreshBuyBtnText();

        TextView tv_collect = findViewById(R.id.tv_collect);
        tv_collect.setText(getString(R.string.layout_goods_deatil_copy_2));

        Button btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        btn_share.setText(getString(R.string.layout_goods_deatil_share).replace("x", mJDGoodsBean.getShare_money() + ""));
        btn_coupon_buy.setOnClickListener(this);
        JdDetailActivity.this.findViewById(R.id.load_failed).setVisibility(View.GONE);
        JdDetailActivity.this.findViewById(R.id.load_no_network).setVisibility(View.GONE);
        JdDetailActivity.this.findViewById(R.id.load_loading).setVisibility(View.GONE);
        JdDetailActivity.this.findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);
    }

    /**
     * Handles the id lookup's result. Any outcome cancels the wait dialog. A failed load shows a
     * "not found" toast and closes the screen.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                WaitDialog.cancel(JdDetailActivity.this);
                if (status) {
                    String goods_id = intent.getStringExtra("goods_id");
                    // Only a broadcast whose goods_id matches the one this screen asked for is
                    // used, so results of other lookups on the same action are ignored.
                    if (goods_id != null && goods_id.equals(getEncoderData("goods_id"))) {
                        Object result = mSearchCouponByIdLoader.get();
                        if (result == null) {
                            Toast.makeText(JdDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // Only a JDGoodsBean result is shown; any other result type leaves the
                        // screen as it is.
                        if (!(result instanceof JDGoodsBean)) return;
                        mJDGoodsBean = (JDGoodsBean) mSearchCouponByIdLoader.get();
                        if (mJDGoodsBean == null) {
                            Toast.makeText(JdDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            initView();
                        }
                    }
                } else {
                    Toast.makeText(JdDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    /**
     * Both callbacks end in showDetail, so the goods part still appears when the extra detail
     * fails. showMoreDetail then falls back to the goods' own images. Data is stored per SKU id
     * string.
     */
    private UILoadSimpleHelper<MoreDetailBean> mUiLoadSimpleHelper = new UILoadSimpleHelper<MoreDetailBean>() {

        public void onLoadSuccess() {
            super.onLoadSuccess();
            Log.i("ccc", "UILoadSimpleHelper  onLoadSuccess  " + mUiLoadSimpleHelper.getData(mJDGoodsBean.getSkuId() + ""));
            showDetail();
        }

        @Override
        public void onLoadFailed() {
            super.onLoadSuccess();
            Log.i("ccc", "---------- onLoadFailed!!!!!!!!!");
            showDetail();
        }
    };

    /**
     * Supplies the banner pages, one image URL per page.
     */
    private class ImageAdapter extends ArrayAdapter<String> {

        public ImageAdapter(Context context, List<String> data) {
            super(context, 0, data);
        }

        /**
         * Reuses convertView when given. A tap opens GoodsImagePreActivity at the tapped index,
         * passing every image URL and the goods as Gson JSON, with a shared-element transition
         * named "transitionPic".
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = View.inflate(getContext(), R.layout.layout_item_image, null);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(JdDetailActivity.this, GoodsImagePreActivity.class);
                    intent.putExtra("task_big_image_index", position);
                    intent.putExtra("goods_id", mJDGoodsBean.getSkuId() + "");
                    intent.putExtra("goods", new Gson().toJson(mJDGoodsBean));
                    intent.putExtra("goods_type", "jd");
                    ArrayList arrayList = new ArrayList<String>();
                    List<ImageList> cs = mJDGoodsBean.getImageInfo().getImageList();
                    if (cs != null && cs.size() > 0) {
                        for (ImageList c : cs) {
                            arrayList.add(c.getUrl());
                        }
                    }
                    intent.putStringArrayListExtra("imagepaths", arrayList);
                    intent.putExtra("coupon_type", "1");
                    intent.putExtra("title", mJDGoodsBean.getSkuName());
                    intent.putExtra("text", "");
                    intent.putExtra("goods_bean", new Gson().toJson(mJDGoodsBean));
                    List<Pair<View, String>> lists = new ArrayList<Pair<View, String>>();
                    lists.add(Pair.create(v, "transitionPic"));
                    @SuppressWarnings("unchecked")
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(JdDetailActivity.this, lists.toArray(new Pair[lists.size()]));
                    ActivityCompat.startActivity(JdDetailActivity.this, intent, options.toBundle());
                }
            });
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // Glide loads the page's URL into the reused or newly inflated image view.
            Glide.with(getContext()).load(getItem(position)).into(image);
            return view;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
    }

    /**
     * Builds the list from scratch: the banner first, then the item info, coupon and shop modules.
     * detailPosition counts those three, so it ends at 3, the index of the title module that
     * showMoreDetail appends first.
     */
    private void showDetail() {
        List<RVModule> rvModuleList = new ArrayList<RVModule>();
        detailPosition = 0;
        try {
            ViewFlow viewFlow = (ViewFlow) findViewById(R.id.view_flow);
            ViewGroup.LayoutParams params = viewFlow.getLayoutParams();
            // The banner height is set from the first value returned by getDisplayWidthAndHeight.
            params.height = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
            viewFlow.setLayoutParams(params);
            viewFlow.setVisibility(View.VISIBLE);
            ArrayList arrayList = new ArrayList<String>();
            List<ImageList> cs = mJDGoodsBean.getImageInfo().getImageList();
            // The indicator is bound only when there are images; with none the banner gets an
            // empty adapter.
            if (cs != null && cs.size() > 0) {
                CircleFlowIndicator indic = (CircleFlowIndicator) findViewById(R.id.view_flow_circle);
                viewFlow.setFlowIndicator(indic);
                indic.setViewFlow(viewFlow);
                indic.setVisibility(View.VISIBLE);
                for (ImageList c : cs) {
                    arrayList.add(c.getUrl());
                }
            }
            viewFlow.setAdapter(new ImageAdapter(JdDetailActivity.this, arrayList));
            // The side buffer equals the image count, for example 5 for five images.
            viewFlow.setSideBuffer(arrayList.size());
            viewFlow.setSelection(0);
        } catch (Exception e) {

        }

        rvModuleList.add(new JdItemInfoModule(mJDGoodsBean));
        detailPosition++;
        mJDCouponModule = new JDCouponModule(this, R.layout.qq_layout_goods_coupon, mJDGoodsBean);

        rvModuleList.add(mJDCouponModule);
        detailPosition++;

        // The shop module receives the shop name and the shop id as a string.
        rvModuleList.add(new ShopModuleJD(R.layout.layout_coupon_detail_shop, mJDGoodsBean.getShopInfo().getShopName(), mJDGoodsBean.getShopInfo().getShopId() + ""));
        detailPosition++;

        // A new adapter replaces any earlier one, so calling showDetail again does not duplicate
        // modules. showMoreDetail appends to this adapter and relies on it already being set.
        RVBaseAdapter rvBaseAdapter = new RVBaseAdapter(rvModuleList);
        mRecyclerView.setAdapter(rvBaseAdapter);
        showMoreDetail();
    }

    private void showMoreDetail() {
        // The order of sources is: detailPics JSON, then the comma-separated imgs, then the goods
        // image list. If bean is null and detailPics is empty, the goods image list is used.
        if (mUiLoadSimpleHelper == null) return;
        // bean is null when the detail load failed, which sends the code to the goods-image
        // branch.
        MoreDetailBean bean = mUiLoadSimpleHelper.getData(mJDGoodsBean.getSkuId() + "");
        List<RVModule> rvModuleList = new ArrayList<RVModule>();
        try {
            String datailPics = null;
            if (bean != null) {
                datailPics = bean.getDetailPics();
            }
            // The title module always comes first, so it sits at index detailPosition (3). Tapping
            // the recommend tab scrolls to 4, the first detail image.
            rvModuleList.add(new TitleNullModule(R.layout.layout_coupon_detail_title));
            if (!TextUtils.isEmpty(datailPics)) {
                JSONArray jsonArray = new JSONArray(datailPics);
                for (int i = 0; i < jsonArray.length(); i++) {
                    String url = jsonArray.getJSONObject(i).getString("img");
                    if (!url.startsWith("http")) {
                        url = "https:" + url;
                    }
                    rvModuleList.add(new DetailImageModule(url));
                }

            } else if (bean != null && !TextUtils.isEmpty(bean.getImgs())) {
                // A value such as "u1,u2" becomes two image modules; these URLs are used as given.
                String[] imgs = bean.getImgs().split(",");
                if (imgs != null && imgs.length > 0) {
                    for (String src : imgs) {
                        rvModuleList.add(new DetailImageModule(src));
                    }
                }
            } else {
                List<ImageList> cs = mJDGoodsBean.getImageInfo().getImageList();
                if (cs != null && cs.size() > 0) {
                    for (ImageList c : cs) {
                        rvModuleList.add(new DetailImageModule(c.getUrl()));
                    }
                }
            }
            ((RVBaseAdapter) mRecyclerView.getAdapter()).addItems2(rvModuleList);
        } catch (Exception e) {

        }
    }

    /**
     * The label sums the rebate money, the first coupon's discount if there is one, and the
     * current rebate coupon value. For example 3.5 + 10 + 5 = 18.5 gives "18.5", and 12.0 gives
     * "12".
     */
    private void refreshBuyBtnText() {
        Button btn_coupon_buy = (Button) findViewById(R.id.btn_coupon_buy);
        String couponBuyText = getString(R.string.layout_goods_deatil_coupon_buy2);
        Double coupon_money = mJDGoodsBean.getRebate_money();
        if (mJDGoodsBean.getCouponInfo().getCouponList().size() > 0) {
            // Coupon list entries are JSON strings, parsed here into JDCouponBean.
            JDCouponBean oneCouponBean = JSON.parseObject(mJDGoodsBean.getCouponInfo().getCouponList().get(0), JDCouponBean.class);
            coupon_money = coupon_money + oneCouponBean.getDiscount();
        }
        coupon_money = coupon_money + RebateCouponManager.getInstance().getCurRebateCouponValue();
        // Shows up to two decimals with no grouping and no trailing zeros.
        DecimalFormat df1 = new DecimalFormat("###################.##");
        couponBuyText = couponBuyText.replace("x", df1.format(coupon_money));
        btn_coupon_buy.setText(couponBuyText);
    }

    /**
     * Share, buy and copy go ahead only when showLoginDialog returns false. The two share entry
     * points log the same event with different labels.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_share) {
            if (!CouponManager.showLoginDialog(this)) {
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_jdshare), "share_button");
                shareJD(mJDGoodsBean);
            }
        } else if (v.getId() == R.id.card_view_share) {
            if (!CouponManager.showLoginDialog(this)) {
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_jdshare), "share_top");
                shareJD(mJDGoodsBean);
            }
        } else if (v.getId() == R.id.btn_coupon_buy) {
            if (!CouponManager.showLoginDialog(this, true)) {
                // If a rebate coupon can still be received, the user is sent to claim it first
                // with the goods JSON. Otherwise coupon use is recorded and JD is opened with the
                // first coupon's link.
                if (RebateCouponManager.getInstance().isCanReceiver()) {
                    Intent intent = new Intent(this, ReceiveNewCouponActivity.class);
                    intent.putExtra("goods_type", "jd");
                    intent.putExtra("good_bean", JSON.toJSONString(mJDGoodsBean));
                    startActivity(intent);
                } else {
                    RebateCouponManager.getInstance().useCoupon(getApplicationContext(), mJDGoodsBean.getSkuId() + "", mJDGoodsBean.getCoupons_money() + "", "jd");
                    Log.i("ccc", "useCoupon   " + mJDGoodsBean.getSkuId() + "  " + mJDGoodsBean.getCoupons_money());
                    if (mJDGoodsBean.getCouponInfo().getCouponList().size() > 0) {
                        try {
                            JDCouponBean oneCouponBean = JSON.parseObject(mJDGoodsBean.getCouponInfo().getCouponList().get(0), JDCouponBean.class);
                            openJD(mJDGoodsBean.getMaterialUrl(), oneCouponBean.getLink());
                        } catch (Exception e) {
                            openJD(mJDGoodsBean.getMaterialUrl(), null);
                        }

                    } else {
                        openJD(mJDGoodsBean.getMaterialUrl(), null);
                    }
                }
            }
        } else if (v.getId() == R.id.tv_detail) {
            // Jumps to the detail title at detailPosition and collapses the app bar; the tab
            // colours are set directly because scrollToPosition fires no scroll-state change.
            mRecyclerView.scrollToPosition(detailPosition);
            ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(false);
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));
        } else if (v.getId() == R.id.tv_goods) {
            mRecyclerView.scrollToPosition(0);
            ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(true);
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
        } else if (v.getId() == R.id.tv_recommend) {
            // Jumps one past the detail title, to the first detail image.
            mRecyclerView.scrollToPosition(detailPosition + 1);
            ((AppBarLayout) findViewById(R.id.appbar)).setExpanded(false);
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
        } else if (v.getId() == R.id.card_view_back) {
            finish();
        } else if (v.getId() == R.id.layout_collect) {
            if (!CouponManager.showLoginDialog(this)) {
                copyJDText(mJDGoodsBean, true, 0);
            }
            // This event is logged even when the login dialog stopped the copy.
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_coupon_jddetails), "details_link_copy");
        } else if (R.id.layout_coupondetail_share_ruledetail == v.getId()) {
            CouponManager.openHelp(JdDetailActivity.this, getString(R.string.share_instruction));
        }
    }

    /**
     * Asks the backend for a click URL and opens it through OpenJDManager only if the request
     * worked. Nothing is opened on failure.
     */
    private void openJD(String jdId, String couponId) {
        JDUrlCallBackLoader loader = new JDUrlCallBackLoader(this, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean isWork, String type, HashMap<String, String> params, BaseCallBackLoader loader) {
                if (isWork) {
                    String url = ((JDUrlCallBackLoader) loader).getClickURL();
                    OpenJDManager.getInstance().open(JdDetailActivity.this, url);
                }
            }
        });
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("materialId", jdId);
        // The coupon link is sent only when non-empty, so a null from the fallback paths leaves it
        // out.
        if (!TextUtils.isEmpty(couponId)) {
            params.put("couponUrl", couponId);
        }
        params.put(getString(R.string.position_name), mJDGoodsBean.getPromoted_position() + "");
        loader.loadWithParams(params);
        // The buy event is logged when the request starts, not when the link opens.
        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_jdbuy), "jd_button");
    }

    /**
     * This type tag differs from the "jd" value put in the intents above.
     */
    @Override
    public String getGoods_type() {
        return "jd_goods";
    }
}
