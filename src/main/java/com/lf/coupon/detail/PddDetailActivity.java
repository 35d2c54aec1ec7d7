/*
 * Shows one PDD goods item on a scrolling detail screen and routes the buy, share and copy actions
 * for it. The goods either arrive as JSON in the launch intent or are fetched by
 * SearchCouponByIdLoader, whose result comes back through mBroadcastReceiver; both paths end in
 * initView, which fills the banner pager and the RecyclerView module list. mGoodsBean is the
 * shared state that every getter, click handler and refresh reads, so those must not run before it
 * is set. Scroll and app bar listeners keep the three title tabs and the back and share icons in
 * step with how far the page has moved.
 */
package com.lf.coupon.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.PddUrlCallBackLoader;
import com.lf.coupon.logic.goods.RebateCouponBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.entry.helper.CircleFlowIndicator;
import com.lf.entry.helper.ViewFlow;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.zc.coupon.zc.GoodsImagePreActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Detail screen for a PDD item; it supplies goods id, info, title, image and type to
 * BaseDetailActivity through the overridden getters.
 */
public class PddDetailActivity extends BaseDetailActivity implements View.OnClickListener {
    /**
     * Adapter index of the first detail image module; it stays 10 until initView rebuilds the list
     * and sets it to 4.
     */
    private int detailPosition = 10;
    private PddGoodsBean mGoodsBean;
    private TextView mTitleGoods;
    private TextView mTitledetail;
    private TextView mTitleRecommend;
    private Handler mHandler = new Handler();
    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    private RecyclerView mRecyclerView;
    /**
     * Kept so onResume can refresh the coupon module after the current rebate coupon changes.
     */
    private PddCouponModule mPddCouponModule;

    /**
     * Receives the finished SearchCouponByIdLoader request; it is registered only in the onCreate
     * branch that starts that load.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, final Intent intent) {
            // Filters on the loader's own action, so any other broadcast sent to this receiver is
            // ignored.
            if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                Log.i("ccc", "pdd  onReceive ");
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                // The wait dialog shown in onCreate is closed first, whatever the result.
                WaitDialog.cancel(PddDetailActivity.this);
                if (status) {
                    String goods_id = intent.getStringExtra("goods_id");
                    // Only a result whose goods_id extra equals this screen's goods_id is used; a
                    // result for another id leaves the screen as it is.
                    if (goods_id != null && goods_id.equals(getEncoderData("goods_id"))) {
                        Object obj = mSearchCouponByIdLoader.get();
                        // On a null result the screen is finished, and the instanceof check below
                        // is then false, so the method returns before touching mGoodsBean.
                        if (obj == null) {
                            Toast.makeText(PddDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        // A result of any other type is dropped silently, with no toast and no
                        // finish.
                        if (!(obj instanceof PddGoodsBean))
                            return;
                        mGoodsBean = (PddGoodsBean) mSearchCouponByIdLoader.get();
                        if (mGoodsBean == null) {
                            Toast.makeText(PddDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            initView();
                        }
                    }
                } else {
                    // A failed load is reported with the same not-found toast and closes the
                    // screen.
                    Toast.makeText(PddDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // Content is drawn under the status bar, which is why the toolbar is padded down next and
        // why statueBarH enters the offset math.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
        // The 26dp here is the same value used as statueBarH in the app bar offset listener.
        tb.setPadding(0, UnitConvert.DpToPx(this, 26), 0, 0);// 设置ToolBar上边的空距
        mSearchCouponByIdLoader = new SearchCouponByIdLoader(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Span count 60 divides evenly by 2, 3, 4, 5 and 6, so rows of that many equal columns fit
        // it exactly.
        int GRID_TOTAL = 60;  //列宽平分												//总份数
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, GRID_TOTAL));
        // Highlights the title tab that matches the first visible module and snaps the app bar
        // open or closed once scrolling stops.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                int itemPosition = gridLayoutManager.findFirstVisibleItemPosition();
                // With detailPosition 4 after initView, a first visible position of 3 or more
                // highlights the third tab, position 2 the detail tab, and 0 or 1 the goods tab.
                if (itemPosition > detailPosition - 2) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));//商品
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));//详情
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));//为你推荐
                } else if (itemPosition > 1) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));//商品
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));//为你推荐
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));//详情
                } else {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));//商品
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));//详情
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));//为你推荐
                }
                // At rest the app bar is expanded only when the list is at its very top (cannot
                // scroll up further); otherwise it is collapsed, so it never stays half open.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
                    if (!recyclerView.canScrollVertically(-1)) {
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
        // card_view_share is registered a second time here; the second call just replaces the same
        // listener.
        findViewById(R.id.card_view_share).setOnClickListener(this);
        mTitleGoods = (TextView) findViewById(R.id.tv_goods);
        mTitledetail = (TextView) findViewById(R.id.tv_detail);
        mTitleRecommend = (TextView) findViewById(R.id.tv_recommend);
        final View back_bg = findViewById(R.id.image_back_bg);
        final View share_bg = findViewById(R.id.image_share_bg);
        mTitleGoods.setOnClickListener(this);
        mTitledetail.setOnClickListener(this);
        mTitleRecommend.setOnClickListener(this);
        final AppBarLayout appbar = (AppBarLayout) findViewById(R.id.appbar);
        final View article_layout_title = findViewById(R.id.layout_banner);
        final int titleHeight = UnitConvert.DpToPx(this, 56);
        final int statueBarH = UnitConvert.DpToPx(this, 26);
        // Cross-fades between the expanded banner look and the collapsed toolbar look as the app
        // bar moves.
        appbar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Scroll range is the banner height minus the 56dp title bar and the 26dp status
                // bar padding; the fades below pivot at half of it.
                Float totalScrollRange = new Float(article_layout_title.getHeight() - titleHeight - statueBarH);
                // Past the halfway point the tabs fade in; for a range of 800px (half 400) and an
                // offset of -600, alpha is (600-400)/400 = 0.5, reaching 1 at full collapse.
                if (-verticalOffset > (totalScrollRange / 2)) {
                    mTitleGoods.setVisibility(View.VISIBLE);
                    mTitleGoods.setAlpha(((-verticalOffset - (totalScrollRange / 2)) / (totalScrollRange / 2)));

                    mTitledetail.setVisibility(View.VISIBLE);
                    mTitledetail.setAlpha(((-verticalOffset - (totalScrollRange / 2)) / (totalScrollRange / 2)));

                    mTitleRecommend.setVisibility(View.VISIBLE);
                    mTitleRecommend.setAlpha(((-verticalOffset - (totalScrollRange / 2)) / (totalScrollRange / 2)));
                    // The round icon backgrounds are hidden here, so the alpha set on them only
                    // matters once the other branch makes them visible again.
                    share_bg.setVisibility(View.GONE);
                    share_bg.setAlpha((-verticalOffset - (totalScrollRange / 2)) / (totalScrollRange / 2) * 0.6f);
                    back_bg.setVisibility(View.GONE);
                    back_bg.setAlpha((-verticalOffset - (totalScrollRange / 2)) / (totalScrollRange / 2) * 0.6f);


                    // Switches from the back_1/share_1 icons to the back_2/share_2 icons for the
                    // collapsed toolbar.
                    findViewById(R.id.back_1).setVisibility(View.GONE);
                    findViewById(R.id.back_2).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_1).setVisibility(View.GONE);
                    findViewById(R.id.share_2).setVisibility(View.VISIBLE);
                } else {
                    mTitleGoods.setVisibility(View.GONE);
                    mTitleGoods.setAlpha(((totalScrollRange / 2) + (float) verticalOffset) / (totalScrollRange / 2));

                    mTitledetail.setVisibility(View.GONE);
                    mTitledetail.setAlpha((totalScrollRange / 2 + (float) verticalOffset) / (totalScrollRange / 2));

                    mTitleRecommend.setVisibility(View.GONE);
                    mTitleRecommend.setAlpha((totalScrollRange / 2 + (float) verticalOffset) / (totalScrollRange / 2));

                    share_bg.setVisibility(View.VISIBLE);
                    share_bg.setAlpha(((totalScrollRange / 2) + (float) verticalOffset) / (totalScrollRange / 2) * 0.6f);

                    back_bg.setVisibility(View.VISIBLE);
                    back_bg.setAlpha(((totalScrollRange / 2) + (float) verticalOffset) / (totalScrollRange / 2) * 0.6f);

                    findViewById(R.id.back_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.back_2).setVisibility(View.GONE);
                    findViewById(R.id.share_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_2).setVisibility(View.GONE);
                    findViewById(R.id.image_back_bg).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_share_bg).setVisibility(View.VISIBLE);
                }
            }
        });
        Log.i("ccc", "pdd  goods_id " + getEncoderData("goods_id"));
        // Goods passed in as JSON are shown at once, with no network load and no receiver
        // registered.
        String goods = getIntent().getStringExtra("goods");
        if (goods != null && goods.length() > 0) {
            mGoodsBean = JSON.parseObject(getIntent().getStringExtra("goods"), PddGoodsBean.class);
            initView();
        } else if (TextUtils.isEmpty(getEncoderData("goods_sign")) && TextUtils.isEmpty(getEncoderData("goods_id"))) {
            Toast.makeText(this, "该商品已下架", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(mSearchCouponByIdLoader.getAction());
            registerReceiver(mBroadcastReceiver, intentFilter);
            loadGoodsId(getEncoderData("goods_sign"), getEncoderData("goods_id"));
            // The layout_load view is hidden and the modal wait dialog covers the screen until
            // mBroadcastReceiver cancels it.
            findViewById(R.id.layout_load).setVisibility(View.GONE);
            WaitDialog.show(this, "", true);
        }
        // Only the first usable rebate coupon is shown; its value replaces the "x" placeholder in
        // the banner text, and tapping the banner opens ReceiveNewCouponActivity.
        List<RebateCouponBean> rebateCouponBeans = RebateCouponManager.getInstance().getCanUserCoupon();
        if (rebateCouponBeans != null && rebateCouponBeans.size() > 0) {
            RebateCouponBean rebateCouponBean = rebateCouponBeans.get(0);
            findViewById(R.id.layout_rebate_coupon).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_rebate_coupon_money)).setText(getString(R.string.rebate_coupon_des9).replace("x", rebateCouponBean.getValue()));
            findViewById(R.id.layout_rebate_coupon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PddDetailActivity.this, ReceiveNewCouponActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Starts the lookup by sign and id for the pdd platform; the result is delivered to
     * mBroadcastReceiver, not returned here.
     */
    private void loadGoodsId(String goods_sign, String goods_id) {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("goods_sign", goods_sign);
        loadParam.addParams("goods_id", goods_id);
        loadParam.addParams("platform", "pdd");
        String from_where = getEncoderData("from_where");
        // A missing from_where falls back to the recommend source string, and a missing promoted
        // position falls back to the related-goods position string, so both params are always
        // sent.
        if (TextUtils.isEmpty(from_where)) {
            from_where = getString(R.string.statistics_new_coupon_details_recommend);
        }
        loadParam.addParams("from_where", from_where);
        String promoted_position = getEncoderData("promoted_position");
        if (TextUtils.isEmpty(promoted_position)) {
            promoted_position = getString(R.string.position_related_goods);
        }
        // The key of this param is itself read from a string resource, the same key openPdd uses
        // for the promoted position.
        loadParam.addParams(getString(R.string.position_name), promoted_position);
        mSearchCouponByIdLoader.addParam(loadParam);
        mSearchCouponByIdLoader.loadResource();
    }

    /**
     * A numeric goods id above 10 is returned as text; an id of 10 or less (for example 0 when the
     * item only has a sign) falls back to goods_sign.
     */
    @Override
    public String getGoods_id() {
        if (mGoodsBean.getGoods_id() > 10) {
            return "" + mGoodsBean.getGoods_id();
        }
        return mGoodsBean.getGoods_sign();
    }

    /**
     * The JSON round trip builds a separate copy, so clearing opt_ids affects only the returned
     * string and leaves mGoodsBean untouched.
     */
    @Override
    public String getGoods_info() {
        PddGoodsBean clone = JSON.parseObject(JSON.toJSONString(mGoodsBean), PddGoodsBean.class);
        clone.setOpt_ids(null);
        return JSON.toJSONString(clone);
    }

    @Override
    public String getGoods_title() {
        return mGoodsBean.getGoods_name();
    }

    @Override
    public String getGoods_img() {
        return mGoodsBean.getGoods_image_url();
    }

    @Override
    public void initView() {
        super.initView();
        Button btn_buy_coupon = (Button) findViewById(R.id.btn_coupon_buy);
        refreshBuyBtnText();
        ((TextView) findViewById(R.id.tv_collect)).setText(getString(R.string.layout_goods_deatil_copy_2));
        Button btn_share = (Button) findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);
        // The "x" in the share label is replaced by the item's share money.
        btn_share.setText(getString(R.string.layout_goods_deatil_share).replace("x", "" + mGoodsBean.getShare_money()));
        btn_buy_coupon.setOnClickListener(this);
        // Hides every loading and failure state view and shows the main coordinator layout.
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);

        List moduleList = new ArrayList<>();
        List<String> imagePaths = new ArrayList<>();
        // Any exception while building the banner is swallowed; imagePaths keeps whatever was
        // added before it, so the detail image modules below may be fewer or none.
        try {
            ViewFlow mViewFlow = (ViewFlow) this.findViewById(R.id.view_flow);
            ViewGroup.LayoutParams lp = mViewFlow.getLayoutParams();
            // The pager height is set to the first value returned by getDisplayWidthAndHeight.
            lp.height = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
            mViewFlow.setLayoutParams(lp);
            mViewFlow.setVisibility(View.VISIBLE);
            // The main image always comes first, followed by the gallery images in their given
            // order; the same list later feeds the detail image modules.
            imagePaths.add(mGoodsBean.getGoods_image_url());
            List<String> gallery_urls = mGoodsBean.getGoods_gallery_urls();
            // The dot indicator is attached only when a gallery exists, so a single main image
            // shows no dots.
            if (gallery_urls != null && gallery_urls.size() > 0) {
                CircleFlowIndicator indic = (CircleFlowIndicator) this.findViewById(R.id.view_flow_circle);
                mViewFlow.setFlowIndicator(indic);
                indic.setViewFlow(mViewFlow);
                indic.setVisibility(View.VISIBLE);
                for (String webImagePath : gallery_urls) {
                    imagePaths.add(webImagePath);
                }
            }
            mViewFlow.setAdapter(new ImageAdapter(this, imagePaths));
            // Side buffer equals the image count, so the pager keeps all its pages around.
            mViewFlow.setSideBuffer(imagePaths.size());
            mViewFlow.setSelection(0);
        } catch (Exception e) {
        }
        // detailPosition counts the fixed modules added before the images: item info 0, coupon 1,
        // shop 2, title 3, leaving 4 as the first detail image.
        detailPosition = 0;
        moduleList.add(new PddItemInfoModule(mGoodsBean));
        detailPosition++;
        mPddCouponModule = new PddCouponModule(this, R.layout.qq_layout_goods_coupon, mGoodsBean);
        moduleList.add(mPddCouponModule);
        detailPosition++;
        moduleList.add(new ShopModulePdd(R.layout.layout_coupon_detail_shop, mGoodsBean.getMall_name(), ""));
        detailPosition++;
        moduleList.add(new TitleNullModule(R.layout.layout_coupon_detail_title));
        detailPosition++;
        // Each banner image is repeated as a full detail image module after the title module.
        for (String urlPath : imagePaths) {
            moduleList.add(new DetailImageModule(urlPath));
        }
        RVBaseAdapter adapter = new RVBaseAdapter(moduleList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Banner pager adapter; each page loads one image URL and opens a full-screen preview when
     * tapped.
     */
    private class ImageAdapter extends ArrayAdapter<String> {
        public ImageAdapter(Context context, List<String> items) {
            super(context, 0, items);
        }

        public int getCount() {

            return super.getCount();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled page view when one is passed in, and rebinds its click listener
            // and image either way.
            if (convertView == null) {
                view = View.inflate(getContext(), R.layout.layout_item_image, null);
            } else {
                view = convertView;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PddDetailActivity.this, GoodsImagePreActivity.class);
                    // The preview gets the tapped index and an image list built in the same order
                    // as the banner (main image, then gallery), so the index points at the same
                    // picture.
                    intent.putExtra("task_big_image_index", position);
                    intent.putExtra("goods_id", "" + mGoodsBean.getGoods_id());
                    intent.putExtra("goods", new Gson().toJson(mGoodsBean));
                    intent.putExtra("goods_type", "pdd");
                    ArrayList<String> image = new ArrayList<String>();
                    image.add(mGoodsBean.getGoods_image_url());
                    List<String> gallery_urls = mGoodsBean.getGoods_gallery_urls();
                    if (gallery_urls != null && gallery_urls.size() > 0) {
                        for (String webImagePath : gallery_urls) {
                            image.add(webImagePath);
                        }
                    }
                    intent.putStringArrayListExtra("imagepaths", image);
                    intent.putExtra("coupon_type", "1");
                    intent.putExtra("title", mGoodsBean.getGoods_name());
                    intent.putExtra("text", "");
                    intent.putExtra("goods_bean", new Gson().toJson(mGoodsBean));
                    List<Pair<View, String>> listWithSharedElement = new ArrayList<>();
                    // The tapped page is the shared element named "transitionPic" for the scene
                    // transition into the preview.
                    listWithSharedElement.add(Pair.create(v, "transitionPic"));
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PddDetailActivity.this,
                            listWithSharedElement.toArray(new Pair[listWithSharedElement.size()]));
                    ActivityCompat.startActivity(PddDetailActivity.this, intent, options.toBundle());
                }
            });
            Glide.with(getContext()).load(getItem(position)).into((ImageView) view.findViewById(R.id.image));
            return view;
        }
    }

    /**
     * Asks PddUrlCallBackLoader for the item's links and, on success, opens the item in the PDD
     * app when its package is installed, or in WebActivity otherwise.
     */
    private void openPdd(String goods_id, String goods_sign) {
        PddUrlCallBackLoader baseCallBackLoader = new PddUrlCallBackLoader(this, new BaseCallBackLoader.LoaderListener() {

            @Override
            public void onloadOver(boolean isSuccessed, String response, HashMap<String, String> up, BaseCallBackLoader load) {
                // A failed link load does nothing, with no message to the user.
                if (isSuccessed) {
                    PddUrlCallBackLoader loader = (PddUrlCallBackLoader) load;
                    String mobileUrl = loader.getMobileUrll();
                    Uri pddParsedAppWebUrl = Uri.parse(mobileUrl);
                    if (checkPddInstalledApp(PddDetailActivity.this, "com.xunmeng.pinduoduo")) {
                        DataCollect.getInstance(PddDetailActivity.this).addEvent(PddDetailActivity.this, getString(R.string.statistics_pdd_installed), "install");
                        // The app deep link is built from the launch_url query parameter of the
                        // mobile URL, appended to the app's custom scheme.
                        String url = "pinduoduo://com.xunmeng.pinduoduo/" + pddParsedAppWebUrl.getQueryParameter("launch_url");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } else {
                        DataCollect.getInstance(PddDetailActivity.this).addEvent(PddDetailActivity.this, getString(R.string.statistics_pdd_installed), "no");
                        Intent intent = new Intent();
                        intent.setClass(PddDetailActivity.this, WebActivity.class);
                        intent.putExtra("url", loader.getAppWebUrl());
                        startActivity(intent);
                    }
                }
            }
        });
        // Request params: id, sign and the item's promoted position under the resource-defined
        // key.
        HashMap<String, String> up = new HashMap<>();
        up.put("goods_id", goods_id);
        up.put("goods_sign", goods_sign);
        up.put(getString(R.string.position_name), "" + mGoodsBean.getPromoted_position());
        baseCallBackLoader.loadWithParams(this, up);
        // The rebate coupon use and the click event are recorded right after the link load starts,
        // before its result is known, so they happen even if the load fails.
        RebateCouponManager.getInstance().useCoupon(PddDetailActivity.this.getApplicationContext(), mGoodsBean.getGoods_sign(), mGoodsBean.getCoupons_money() + "", "pdd");
        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_pddbuy), "pdd_button");
    }

    @Override
    public void onClick(View v) {
        // The share, buy and copy actions go ahead only when showLoginDialog returns false.
        if (v.getId() == R.id.btn_share) {
            if (!CouponManager.showLoginDialog(PddDetailActivity.this)) {
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_pddshare), "share_button");
                sharePdd(mGoodsBean, mGoodsBean.getGoods_sign());
            }

        } else if (v.getId() == R.id.card_view_share) {
            if (!CouponManager.showLoginDialog(PddDetailActivity.this)) {
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_pddshare), "share_top");
                sharePdd(mGoodsBean, mGoodsBean.getGoods_sign());
            }

        } else if (v.getId() == R.id.btn_coupon_buy) {
            if (!CouponManager.showLoginDialog(PddDetailActivity.this, true)) {
                // While a new rebate coupon can still be received, the buy button opens the coupon
                // page with the goods JSON instead of going to the store.
                if (RebateCouponManager.getInstance().isCanReceiver()) {
                    Intent intent = new Intent(PddDetailActivity.this, ReceiveNewCouponActivity.class);
                    intent.putExtra("goods_type", "pdd");
                    intent.putExtra("good_bean", JSON.toJSONString(mGoodsBean));
                    startActivity(intent);
                } else {
                    openPdd(mGoodsBean.getGoods_id() + "", mGoodsBean.getGoods_sign());
                }
            }
        } else if (v.getId() == R.id.tv_detail) {
            // The detail title sits just before detailPosition, the first detail image.
            mRecyclerView.scrollToPosition(detailPosition - 1);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.setExpanded(false);

            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));//商品
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));//为你推荐
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));//详情
        } else if (v.getId() == R.id.tv_goods) {
            mRecyclerView.scrollToPosition(0);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.setExpanded(true);

            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));//商品
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));//详情
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));//为你推荐
        } else if (v.getId() == R.id.tv_recommend) {
            // With detailPosition 4 this scrolls to position 5, the second detail image module.
            mRecyclerView.scrollToPosition(detailPosition + 1);
            AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
            appBarLayout.setExpanded(false);

            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));//为你推荐
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));//详情
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));//商品
        } else if (v.getId() == R.id.card_view_back) {
            finish();
        } else if (v.getId() == R.id.layout_collect) {
            if (!CouponManager.showLoginDialog(PddDetailActivity.this)) {
                copyPddText(mGoodsBean, mGoodsBean.getGoods_sign(), true, 0);
            }
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_coupon_pdddetails), "details_link_copy");
        } else if (R.id.layout_coupondetail_share_ruledetail == v.getId()) {
            CouponManager.openHelp(this, getString(R.string.share_instruction));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        RebateCouponBean rebateCouponBean = RebateCouponManager.getInstance().getCurRebateCouponBean();
        // The mGoodsBean check matters because the screen can resume before the loader has
        // delivered the goods, and refreshBuyBtnText dereferences it.
        if (rebateCouponBean != null && mGoodsBean != null) {
            ((TextView) findViewById(R.id.tv_rebate_coupon_money)).setText(getString(R.string.rebate_coupon_des9).replace("x", rebateCouponBean.getValue()));
            if (mPddCouponModule != null) {
                mPddCouponModule.refresh();
            }
            refreshBuyBtnText();
        }
    }

    /**
     * Total shown on the buy button is the rebate money, plus the coupon discount only when
     * positive, plus the current rebate coupon value.
     */
    private void refreshBuyBtnText() {
        Button btn_buy_coupon = (Button) findViewById(R.id.btn_coupon_buy);
        String moneyStr = getString(R.string.layout_goods_deatil_coupon_buy2);
        Double totalMoney = 0d;
        if (mGoodsBean.getCoupon_discount() > 0) {
            totalMoney = mGoodsBean.getRebate_money() + mGoodsBean.getCoupon_discount();
        } else {
            totalMoney = mGoodsBean.getRebate_money();
        }
        // For rebate 1.5, discount 3 and coupon value 2, the total is 6.5.
        totalMoney = totalMoney + RebateCouponManager.getInstance().getCurRebateCouponValue();
        // The pattern keeps at most two decimals and drops trailing zeros, so 6.5 shows as "6.5"
        // and 6.0 as "6"; the result replaces "x" in the button template.
        btn_buy_coupon.setText(moneyStr.replace("x", new DecimalFormat("###################.##").format(totalMoney)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getGoods_type() {
        return "pdd_goods";
    }
}
