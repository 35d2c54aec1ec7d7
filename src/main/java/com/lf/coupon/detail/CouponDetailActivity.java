/*
 * Shows one goods item with its banner, coupon, shop, detail images and recommendations. The goods
 * arrive in one of two ways. Either the "goods" extra holds the item as JSON and is parsed at
 * once, or SearchCouponByIdLoader searches by a tkl word or a goods_id and sends the result back
 * as a broadcast. Once mGoodsBean is set, initView starts the detail and recommend loaders. The
 * detail helper's callback runs showDetail, which sets the adapter, and showMoreDetail then
 * appends to that adapter. Scroll and AppBar offset listeners keep the three title tabs
 * highlighted and faded in step with the list.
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

import androidx.annotation.NonNull;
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
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.activity.BaseDetailActivity;
import com.lf.coupon.activity.ReceiveNewCouponActivity;
import com.lf.coupon.activity.VideoPreActivity;
import com.lf.coupon.logic.goods.GoodsBean;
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
import com.my.coupon.MyCouponModule;
import com.my.m.user.UserManager;
import com.zc.coupon.zc.GoodsImagePreActivity;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页
 */
public class CouponDetailActivity extends BaseDetailActivity implements View.OnClickListener {


    /**
     * The goods being shown. It is set in onCreate from the extra or later by the search
     * broadcast, and almost every method dereferences it, so it must be non-null before initView,
     * showDetail or any getGoods_* accessor runs.
     */
    private GoodsBean mGoodsBean;
    private Handler mHandler = new Handler();

    private RecyclerView mRecyclerView;
    private boolean isColl = false;

    private TextView mTitleGoods;
    private TextView mTitledetail;
    private TextView mTitleRecommend;

    /**
     * Holds detail results keyed by goods id. On success it reads the MoreDetailBean for the
     * current goods id, copies its material and desc into mGoodsBean, and uses the goods main
     * image as the video cover when the bean has none. It then builds the list with the bean's
     * dtitle list.
     */
    private UILoadSimpleHelper<MoreDetailBean> mUiLoadSimpleHelper = new UILoadSimpleHelper<MoreDetailBean>() {
        @Override
        public void onLoadSuccess() {
            super.onLoadSuccess();
            MoreDetailBean bean = mUiLoadSimpleHelper.getData(mGoodsBean.getGoods_id());
            List<String> tupianList = bean.getDtitleList();

            mGoodsBean.setMaterial(bean.getMaterial());     //小编说
            mGoodsBean.setShare_text(bean.getDesc());

            if (bean != null) {
                if (TextUtils.isEmpty(bean.getVideoPic())) {
                    bean.setVideoPic(mGoodsBean.getGoods_image());
                }
            }
            showDetail(tupianList);

        }

        @Override
        public void onLoadFailed() {
            // The failure path still builds the list, with a null dtitle list, so the page shows
            // whatever mGoodsBean alone carries.
            super.onLoadSuccess();
            Log.i("ccc", "---------- onLoadFailed!!!!!!!!!");
            showDetail(null);
        }
    };
    /**
     * Created by showDetail only in the non-matching code_name branch; onResume refreshes it when
     * the current rebate coupon changes.
     */
    private MyCouponModule mMyCouponModule;
    private String mWebDetailDes;
    private WebDetailModule mWebDetailModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        // The status bar is translucent, so the toolbar is padded down by 26dp. The same 26dp is
        // subtracted as statueHeigh in the AppBar offset math below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        ((Toolbar) findViewById(R.id.toolbar)).setPadding(0, UnitConvert.DpToPx(this, 26), 0, 0);

        mSearchCouponByIdLoader = new SearchCouponByIdLoader(this);
        // Binds the helper's loading views to the coordinator layout and to the CouponDetailLoader
        // singleton; the load itself is started later, by initView.
        mUiLoadSimpleHelper.onCreate(this, findViewById(R.id.coordinator_layout), CouponDetailLoader.getInstance(this));


        mRecyclerView = findViewById(R.id.recycler_view);
        // The grid has 60 spans; how many spans each item takes is left to the adapter's modules.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 60));



        // Picks the highlighted tab from the first visible position. It highlights recommend above
        // detailPosition - 2, detail above 1, and goods otherwise. With the starting
        // detailPosition of 10, positions 9 and up highlight recommend, 2 to 8 highlight detail,
        // and 0 to 1 highlight goods. After showDetail sets detailPosition to 2, any position
        // above 0 highlights recommend.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int firstVisiblePosition = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstVisiblePosition > detailPosition - 2) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));
                } else if (firstVisiblePosition > 1) {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));
                } else {
                    mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));
                    mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
                }
                // When scrolling stops, the app bar is expanded only if the list is at its very
                // top and collapsed otherwise, so the banner never stays half open over scrolled
                // content.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AppBarLayout appBarLayout = findViewById(R.id.appbar);
                    if (!recyclerView.canScrollVertically(-1)) {
                        appBarLayout.setExpanded(true);
                    } else {
                        appBarLayout.setExpanded(false);
                    }

                }
            }
        });


        // There are three entry paths. A non-empty "goods" JSON extra is shown immediately.
        // Otherwise a tkl value is searched as a word, and failing that a goods_id is searched;
        // both searches finish in mBroadcastReceiver.
        String goodStr = getIntent().getStringExtra("goods");
        if (goodStr == null || goodStr.length() <= 0) {
            if (!TextUtils.isEmpty(getEncoderData("tkl"))) {
                loadGoodsTKL(getEncoderData("tkl"));
            } else if (!TextUtils.isEmpty(getEncoderData("goods_id"))) {
                loadGoodsId(getEncoderData("goods_id"));
            }
        } else {
            mGoodsBean = JSON.parseObject(getIntent().getStringExtra("goods"), GoodsBean.class);
            // Writes the id back into the intent. The TeamInfo broadcast and the login check in
            // onResume reload through getIntent's "goods_id", so this path needs that extra too.
            getIntent().putExtra("goods_id", mGoodsBean.getGoods_id());
            initView();
        }
        // Shows the helper's loading state until its success or failure callback fires.
        mUiLoadSimpleHelper.onLoading();
        findViewById(R.id.card_view_back).setOnClickListener(this);
        findViewById(R.id.card_view_share).setOnClickListener(this);
        findViewById(R.id.layout_collect).setOnClickListener(this);
        findViewById(R.id.card_view_share).setOnClickListener(this);


        // The receiver handles search results, recommend results, login and team info. It stays
        // registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mSearchCouponByIdLoader.getAction());
        intentFilter.addAction(CouponRecommendlLoader.getInstance(this).getAction());
        intentFilter.addAction(UserManager.getInstance(this).getLoginAction());
        intentFilter.addAction(TeamInfoLoader.getInstance(this).getAction());
        registerReceiver(mBroadcastReceiver, intentFilter);


        mTitleGoods = findViewById(R.id.tv_goods);
        mTitledetail = findViewById(R.id.tv_detail);
        mTitleRecommend = findViewById(R.id.tv_recommend);

        View image_back_bg = findViewById(R.id.image_back_bg);
        View image_share_bg = findViewById(R.id.image_share_bg);

        mTitleGoods.setOnClickListener(this);
        mTitledetail.setOnClickListener(this);
        mTitleRecommend.setOnClickListener(this);


        // The AppBar offset listener fades the tabs and icons against how far the banner has
        // collapsed.
        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        View mBannerLayout = findViewById(R.id.layout_banner);
        int toolbarHeight = UnitConvert.DpToPx(this, 56);
        int statueHeigh = UnitConvert.DpToPx(this, 26);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range R is the banner height minus the 56dp toolbar and the 26dp
                // status padding. For example, a 1080px banner at density 3 gives R = 1080 - 168 -
                // 78 = 834, so half of R is 417.
                Float totalScrollRange = new Float(mBannerLayout.getHeight() - toolbarHeight - statueHeigh);

                // Past half of R, the tabs fade in with alpha (-offset - R/2)/(R/2), which rises
                // from 0 to 1. At offset -625 that is (625 - 417)/417, about 0.5. The dark back
                // and share icons are swapped in at the same point.
                if (-verticalOffset > totalScrollRange / 2) {
                    mTitleGoods.setVisibility(View.VISIBLE);
                    mTitleGoods.setAlpha((-verticalOffset - totalScrollRange / 2) / (totalScrollRange / 2));
                    mTitledetail.setVisibility(View.VISIBLE);
                    mTitledetail.setAlpha((-verticalOffset - totalScrollRange / 2) / (totalScrollRange / 2));
                    mTitleRecommend.setVisibility(View.VISIBLE);
                    mTitleRecommend.setAlpha((-verticalOffset - totalScrollRange / 2) / (totalScrollRange / 2));

                    image_share_bg.setVisibility(View.GONE);
                    image_share_bg.setAlpha((-verticalOffset - totalScrollRange / 2) / (totalScrollRange / 2) * 0.6f);

                    image_back_bg.setVisibility(View.GONE);
                    image_back_bg.setAlpha((-verticalOffset - totalScrollRange / 2) / (totalScrollRange / 2) * 0.6f);

                    findViewById(R.id.back_1).setVisibility(View.GONE);
                    findViewById(R.id.back_2).setVisibility(View.VISIBLE);

                    findViewById(R.id.share_1).setVisibility(View.GONE);
                    findViewById(R.id.share_2).setVisibility(View.VISIBLE);
                } else {
                    // Within the first half of R, alpha is (R/2 + offset)/(R/2), which falls from
                    // 1 at offset 0 to 0 at -R/2. The round icon backgrounds use 0.6 of that
                    // value.
                    mTitleGoods.setVisibility(View.GONE);
                    mTitleGoods.setAlpha((totalScrollRange / 2 + verticalOffset) / (totalScrollRange / 2));
                    mTitledetail.setVisibility(View.GONE);
                    mTitledetail.setAlpha((totalScrollRange / 2 + verticalOffset) / (totalScrollRange / 2));
                    mTitleRecommend.setVisibility(View.GONE);
                    mTitleRecommend.setAlpha((totalScrollRange / 2 + verticalOffset) / (totalScrollRange / 2));

                    image_share_bg.setVisibility(View.VISIBLE);
                    image_share_bg.setAlpha((totalScrollRange / 2 + verticalOffset) / (totalScrollRange / 2) * 0.6f);

                    image_back_bg.setVisibility(View.VISIBLE);
                    image_back_bg.setAlpha((totalScrollRange / 2 + verticalOffset) / (totalScrollRange / 2) * 0.6f);

                    findViewById(R.id.back_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.back_2).setVisibility(View.GONE);

                    findViewById(R.id.share_1).setVisibility(View.VISIBLE);
                    findViewById(R.id.share_2).setVisibility(View.GONE);

                    findViewById(R.id.image_back_bg).setVisibility(View.VISIBLE);
                    findViewById(R.id.image_share_bg).setVisibility(View.VISIBLE);
                }
            }
        });


        // When any usable rebate coupon exists, the first one's value replaces "x" in the banner
        // text, and tapping the banner opens ReceiveNewCouponActivity.
        List<RebateCouponBean> canUserCoupon = RebateCouponManager.getInstance().getCanUserCoupon();
        if (null != canUserCoupon && canUserCoupon.size() > 0) {
            RebateCouponBean rebateCouponBean = canUserCoupon.get(0);
            findViewById(R.id.layout_rebate_coupon).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_rebate_coupon_money)).setText(getString(R.string.rebate_coupon_des9).replace("x", rebateCouponBean.getValue()));
            findViewById(R.id.layout_rebate_coupon).setOnClickListener(v -> startActivity(new Intent(CouponDetailActivity.this, ReceiveNewCouponActivity.class)));
        }
    }

    @Override
    public String getGoods_id() {
        return mGoodsBean.getGoods_id();
    }

    @Override
    public String getGoods_info() {
        // Round-trips the goods through JSON to get a separate copy. Material, links and small
        // images are then cleared on the copy only, so the bean shown on screen keeps them.
        GoodsBean goodsBeanCopy = JSON.parseObject(JSON.toJSONString(mGoodsBean), GoodsBean.class);
        goodsBeanCopy.setMaterial(null);
        goodsBeanCopy.setGoods_link("");
        goodsBeanCopy.setPromote_links("");
        goodsBeanCopy.setSmall_images(null);
        return JSON.toJSONString(goodsBeanCopy);
    }

    @Override
    public String getGoods_title() {
        return mGoodsBean.getGoods_name();
    }

    @Override
    public String getGoods_img() {
        return mGoodsBean.getGoods_image();
    }

    private SearchCouponByIdLoader mSearchCouponByIdLoader;

    /**
     * Hides the load-failed, no-network and loading views and shows the content, then searches by
     * goods id. Parameters without a value from getEncoderData fall back to string resources:
     * from_where defaults to the recommend statistics name, and the position parameter defaults to
     * related goods. The answer comes back as a broadcast.
     */
    private void loadGoodsId(String id) {
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);

        LoadParam lp = new LoadParam();
        lp.addParams("goods_id", id);
        lp.addParams("has_coupon", "false");

        String from_where = getEncoderData("from_where");
        if (TextUtils.isEmpty(from_where)) {
            from_where = getString(R.string.statistics_new_coupon_details_recommend);
        }
        lp.addParams("from_where", from_where);
        lp.addParams("adzone_id", getString(R.string.ali_pid_recommend));

        String promoted_position = getEncoderData("promoted_position");
        if (TextUtils.isEmpty(promoted_position)) {
            promoted_position = getString(R.string.position_related_goods);
        }
        lp.addParams(getString(R.string.position_name), promoted_position);

        mSearchCouponByIdLoader.addParam(lp);
        mSearchCouponByIdLoader.loadResource();
    }

    /**
     * Same search as loadGoodsId, but the key is sent as "word". That is the extra the receiver
     * compares against the "tkl" value.
     */
    private void loadGoodsTKL(String tkl) {
        findViewById(R.id.load_failed).setVisibility(View.GONE);
        findViewById(R.id.load_no_network).setVisibility(View.GONE);
        findViewById(R.id.load_loading).setVisibility(View.GONE);
        findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);

        LoadParam lp = new LoadParam();
        lp.addParams("word", tkl);
        mCouponLp.addParams("search_tkl", "tkl");
        lp.addParams("has_coupon", "false");

        String from_where = getEncoderData("from_where");
        if (TextUtils.isEmpty(from_where)) {
            from_where = getString(R.string.statistics_new_coupon_details_recommend);
        }
        lp.addParams("from_where", from_where);
        lp.addParams("adzone_id", getString(R.string.ali_pid_recommend));

        String promoted_position = getEncoderData("promoted_position");
        if (TextUtils.isEmpty(promoted_position)) {
            promoted_position = getString(R.string.position_related_goods);
        }
        lp.addParams(getString(R.string.position_name), promoted_position);

        mSearchCouponByIdLoader.addParam(lp);
        mSearchCouponByIdLoader.loadResource();
    }


    /**
     * Routes loader and login broadcasts by action. The recommend result is looked up with the
     * same recommParam object that initView loaded with.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(CouponRecommendlLoader.getInstance(CouponDetailActivity.this).getAction())) {
                if (mRecommendModule != null) {
                    mRecommendModule.setData(CouponDetailActivity.this, CouponRecommendlLoader.getInstance(CouponDetailActivity.this).get(recommParam));

                }
            } else if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                // Only successful searches are handled. If goods are already shown and their id
                // differs from the requested goods_id, the result is dropped.
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    if (mGoodsBean != null && !TextUtils.isEmpty(getEncoderData("goods_id"))) {
                        if (!getEncoderData("goods_id").equals(mGoodsBean.getGoods_id())) {
                            return;
                        }
                    }

                    String goodsId = intent.getStringExtra("goods_id");
                    String tkl = intent.getStringExtra("word");

                    boolean isGoodsId = false;
                    // The result is accepted only when its goods_id or word equals what this
                    // screen requested, so results of other searches are ignored.
                    if (!TextUtils.isEmpty(goodsId)) {
                        if (goodsId.equals(getEncoderData("goods_id"))) {
                            isGoodsId = true;
                        }
                    }
                    if (!TextUtils.isEmpty(tkl)) {
                        if (tkl.equals(getEncoderData("tkl"))) {
                            isGoodsId = true;
                        }
                    }

                    if (isGoodsId) {
                        Object object = mSearchCouponByIdLoader.get();
                        // A null result means the search found nothing. The user gets a toast and
                        // the screen closes; the instanceof check below then fails, so initView is
                        // not reached.
                        if (null == object) {
                            Toast.makeText(CouponDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        if (object instanceof GoodsBean) {
                            mGoodsBean = (GoodsBean) mSearchCouponByIdLoader.get();
                            if (mGoodsBean == null) {
                                Toast.makeText(CouponDetailActivity.this, "未找到该商品", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                initView();
                            }
                        }
                    }
                }
            } else if (intent.getAction().equals(UserManager.getInstance().getLoginAction())) {
            } else if (intent.getAction().equals(TeamInfoLoader.getInstance(context).getAction())) {
                // Team info triggers a reload by goods id, but only while the activity is alive
                // and the user is logged in.
                if (!getIsAlive()) {
                    return;
                }
                if (UserManager.getInstance().isLogin()) {
                    loadGoodsId(getIntent().getStringExtra("goods_id"));
                }
            }
        }
    };

    @Override
    public void initView() {
        super.initView();
        // Keys the detail load by goods_id, the same key the helper's getData uses later.
        // recommParam is kept as a field so the receiver can fetch the matching recommend result.
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", mGoodsBean.getGoods_id());
        CouponDetailLoader.getInstance(this).loadWithParams(params);

        recommParam = new LoadParam();
        recommParam.addParams("goods_id", mGoodsBean.getGoods_id());
        CouponRecommendlLoader.getInstance(this).loadResource(recommParam);

        Button button = (Button) findViewById(R.id.btn_coupon_buy);
        refreshBuyBtnText();

        Button btnShare = (Button) findViewById(R.id.btn_share);
        btnShare.setOnClickListener(this);
        // The share money replaces the "x" placeholder in the share button text.
        btnShare.setText(getString(R.string.layout_goods_deatil_share).replace("x", "" + mGoodsBean.getShare_money()));

        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_share) {
            // Both share buttons continue only when showLoginDialog returns false. They record
            // different event labels and then share the same goods.
            if (!CouponManager.showLoginDialog(this)) {
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_share), "share_button");
                share(mGoodsBean, false);
            }

        } else if (view.getId() == R.id.card_view_share) {
            if (!CouponManager.showLoginDialog(this)) {
                DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_share), "share_top");
                share(mGoodsBean, false);
            }

        } else if (view.getId() == R.id.btn_coupon_buy) {
            // The buy flow runs in two ways. If a rebate coupon can still be received, users
            // without a special_id get the authorization dialog, and others open
            // ReceiveNewCouponActivity with the goods as JSON. Otherwise the goods detail is
            // opened and coupon usage and the click are recorded. A coupon event is logged when
            // cut_money is above 0, and a plain buy event otherwise.
            if (!CouponManager.showLoginDialog(this, true)) {
                if (RebateCouponManager.getInstance().isCanReceiver()) {
                    if (TextUtils.isEmpty(UserManager.getInstance(this).getUser().getSpecial_id())) {
                        CouponManager.showAuthorizeDialog(this);
                    } else {
                        Intent intent = new Intent(this, ReceiveNewCouponActivity.class);
                        intent.putExtra("goods_type", "taobao");
                        intent.putExtra("good_bean", JSON.toJSONString(mGoodsBean));
                        startActivity(intent);
                    }
                } else {
                    CouponManager.openDetainActivity(this, mGoodsBean);
                    RebateCouponManager.getInstance().useCoupon(getApplicationContext(), mGoodsBean.getGoods_id(), mGoodsBean.getCoupons_money() + "", "tb");

                    CouponManager.uploadData(this, "click_buy", mGoodsBean.getGoods_id(), mGoodsBean.getGoods_name(), mGoodsBean.getFrom_where());

                    if (mGoodsBean.getCut_money() > 0) {
                        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_coupon), "coupon_button");

                    } else {
                        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_click_tbbuy), "buy");
                    }
                }
            }

        } else if (R.id.tv_detail == view.getId()) {
            // The detail tab jumps to a fixed position of 6 and collapses the app bar.
            mRecyclerView.scrollToPosition(6);
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            appBarLayout.setExpanded(false);
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_6));
        } else if (R.id.tv_goods == view.getId()) {
            mRecyclerView.scrollToPosition(0);
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            appBarLayout.setExpanded(true);

            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_1));
        } else if (R.id.tv_recommend == view.getId()) {
            // The recommend tab jumps to just past detailPosition. After showDetail that is
            // position 3.
            mRecyclerView.scrollToPosition(detailPosition + 1);
            AppBarLayout appBarLayout = findViewById(R.id.appbar);
            appBarLayout.setExpanded(false);
            mTitleRecommend.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mTitledetail.setTextColor(getResources().getColor(R.color.module_1_text_1));
            mTitleGoods.setTextColor(getResources().getColor(R.color.module_1_text_1));

        } else if (R.id.card_view_back == view.getId()) {
            finish();
        } else if (R.id.layout_collect == view.getId()) {
            // Copying the link needs a login, but the copy event is logged either way.
            if (!CouponManager.showLoginDialog(this)) {
                copyLink(mGoodsBean, 0);
            }
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_new_coupon_details), "details_link_copy");
        } else if (R.id.layout_coupondetail_share_ruledetail == view.getId()) {
            CouponManager.openHelp(this, getString(R.string.share_instruction));
        }
    }


    /**
     * Backs the banner ViewFlow with one page per image URL. When a video URL is given, page 0
     * shows the video tag and opens the video player. Every other page opens the image viewer with
     * a shared-element transition. The viewer receives the full imageList and the page index, so
     * the index counts the video cover when one is present.
     */
    private class ImageAdapter extends ArrayAdapter<String> {

        private String vedioUrl;

        public ImageAdapter(Context context, List<String> imgs, String vedioUrl) {
            super(context, 0, imgs);
            this.vedioUrl = vedioUrl;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.layout_item_image, null);
            }

            if (position == 0 && !TextUtils.isEmpty(vedioUrl)) {
                convertView.findViewById(R.id.iv_vedio_tag).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.iv_vedio_tag).setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position == 0 && !TextUtils.isEmpty(vedioUrl)) {

                        Intent intent = new Intent();
                        intent.setClass(getContext(), VideoPreActivity.class);
                        intent.putExtra("vedio_url", vedioUrl);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(CouponDetailActivity.this, GoodsImagePreActivity.class);
                        intent.putExtra("task_big_image_index", position);
                        intent.putExtra("goods_id", mGoodsBean.getGoods_id());

                        intent.putExtra("goods", new Gson().toJson(mGoodsBean));
                        // The cast holds because showDetail always assigns imageList an ArrayList
                        // before any adapter exists.
                        intent.putStringArrayListExtra("imagepaths", (ArrayList<String>) imageList);
                        intent.putExtra("coupon_type", "1");
                        intent.putExtra("title", mGoodsBean.getGoods_name());
                        intent.putExtra("goods_bean", new Gson().toJson(mGoodsBean));

                        List<Pair<View, String>> sharedElements = new ArrayList<>();
                        sharedElements.add(Pair.create(view, "transitionPic"));
                        ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(CouponDetailActivity.this, sharedElements.toArray(new Pair[sharedElements.size()]));
                        ActivityCompat.startActivity(CouponDetailActivity.this, intent, activityOptions.toBundle());
                    }
                }
            });
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            Glide.with(getContext()).load(getItem(position)).into(imageView);
            return convertView;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }
    }

    /**
     * Counts the modules placed before the detail section. It starts at 10 and is recomputed by
     * showDetail, where it ends at 2. The scroll listener and the recommend tab both read it.
     */
    private int detailPosition = 10;
    private RecommendModule mRecommendModule;
    private LoadParam recommParam;

    private List<String> imageList;

    /**
     * Rebuilds the whole list. The banner comes first, then the ItemInfoModule and one coupon
     * module in a new adapter, and showMoreDetail then appends the rest. Because a new adapter
     * replaces the old one, showMoreDetail must run after this method.
     */
    private void showDetail(List<String> list) {

        findViewById(R.id.coordinator_layout).setVisibility(View.VISIBLE);

        List<RVModule> mRVModules = new ArrayList<>();
        try {
            ViewFlow viewFlow = (ViewFlow) findViewById(R.id.view_flow);
            ViewGroup.LayoutParams param = viewFlow.getLayoutParams();
            // The banner height is set to the first value returned by getDisplayWidthAndHeight.
            param.height = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
            viewFlow.setLayoutParams(param);
            viewFlow.setVisibility(View.VISIBLE);

            List<String> imageUrl = new ArrayList<>();
            String vedioUrl = "";
            if (mUiLoadSimpleHelper != null && mUiLoadSimpleHelper.getData(mGoodsBean.getGoods_id()) != null) {
                MoreDetailBean bean = mUiLoadSimpleHelper.getData(mGoodsBean.getGoods_id());
                // The video cover goes first only when both the video and its cover are present.
                // For example, a video plus 3 small images gives 5 pages: the cover, the main
                // image and the 3 small images, and setSideBuffer(5) matches that count.
                if (!TextUtils.isEmpty(bean.getVideo()) && !TextUtils.isEmpty(bean.getVideoPic())) {
                    imageUrl.add(bean.getVideoPic());
                    vedioUrl = bean.getVideo();
                    mGoodsBean.setVideo_url(vedioUrl);
                }
            }

            imageUrl.add(mGoodsBean.getGoods_image());
            String[] smallImage = mGoodsBean.getSmall_images();
            // The dot indicator is attached only when small images exist. With just the main
            // image, or the cover and main image, no indicator is shown.
            if (smallImage != null && smallImage.length > 0) {
                CircleFlowIndicator indicator = (CircleFlowIndicator) findViewById(R.id.view_flow_circle);
                viewFlow.setFlowIndicator(indicator);
                indicator.setViewFlow(viewFlow);
                indicator.setVisibility(View.VISIBLE);
                for (int i = 0; i < smallImage.length; i++) {
                    imageUrl.add(smallImage[i]);
                }
            }

            imageList = imageUrl;

            ImageAdapter imageAdapter = new ImageAdapter(this, imageUrl, vedioUrl);
            viewFlow.setAdapter(imageAdapter);
            viewFlow.setSideBuffer(imageUrl.size());
            viewFlow.setSelection(0);
        } catch (Exception e) {
        }
        detailPosition = 0;

        ItemInfoModule itemInfoModule = new ItemInfoModule(null, mGoodsBean, list);
        mRVModules.add(itemInfoModule);

        detailPosition++;
        // Which coupon module is used depends on the code_name string resource. Either way it adds
        // exactly one item, which brings detailPosition to 2.
        if (getString(R.string.code_name).equals("baicai")) {
            CouponModule couponModule = new CouponModule(this, R.layout.layout_goods_coupon, mGoodsBean);

            mRVModules.add(couponModule);
        } else {
            mMyCouponModule = new MyCouponModule(this, R.layout.qq_layout_goods_coupon, mGoodsBean);
            mRVModules.add(mMyCouponModule);
        }
        detailPosition++;
        RVBaseAdapter adapter = new RVBaseAdapter(mRVModules);
        mRecyclerView.setAdapter(adapter);
        showMoreDetail();
    }

    /**
     * Appends, in order, the share module, the shop module, a title row and the detail images to
     * the adapter set by showDetail. The share module gets a null bean when detail data is
     * missing.
     */
    private void showMoreDetail() {
        if (mUiLoadSimpleHelper == null) {
            return;
        }
        MoreDetailBean bean = mUiLoadSimpleHelper.getData(mGoodsBean.getGoods_id());

        List<RVModule> mRVModules = new ArrayList<>();
        try {
            String imstStr = null;
            if (bean != null) {
                // A missing title or main picture falls back to the goods name or main image
                // before the share module reads them.
                if (TextUtils.isEmpty(bean.getTitle())) {
                    bean.setTitle(mGoodsBean.getGoods_name());
                }
                if (TextUtils.isEmpty(bean.getMainPic())) {
                    bean.setMainPic(mGoodsBean.getGoods_image());
                }
                SuperShareModule superShareModule = new SuperShareModule(this, mGoodsBean, bean);
                mRVModules.add(superShareModule);
                imstStr = bean.getDetailPics();
            } else {
                SuperShareModule superShareModule = new SuperShareModule(this, mGoodsBean, null);
                mRVModules.add(superShareModule);
            }

            ShopModule shopModule = new ShopModule(R.layout.layout_coupon_detail_shop, mGoodsBean, bean);
            mRVModules.add(shopModule);

            TitleNullModule titleModule = new TitleNullModule(R.layout.layout_coupon_detail_title);
            mRVModules.add(titleModule);

            //商品详情图片
            if (!TextUtils.isEmpty(imstStr)) {
                JSONArray jsonArray = new JSONArray(imstStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String img = jsonObject.getString("img");
                    if (!img.startsWith("http")) {
                        img = "https:" + img;
                    }
                    DetailImageModule detailImageModule = new DetailImageModule(img);
                    mRVModules.add(detailImageModule);
                }
            } else {
                if (bean != null && !TextUtils.isEmpty(bean.getImgs())) {
                    String[] detailImg = bean.getImgs().split(",");
                    if (detailImg != null && detailImg.length > 0) {
                        for (String imgUrl : detailImg) {
                            DetailImageModule detailImageModule = new DetailImageModule(imgUrl);
                            mRVModules.add(detailImageModule);
                        }
                    }
                } else {
                    DetailImageModule detailImageModule = new DetailImageModule(mGoodsBean.getGoods_image());
                    mRVModules.add(detailImageModule);

                    String[] smallImage = mGoodsBean.getSmall_images();
                    if (smallImage != null && smallImage.length > 0) {
                        for (String imgUrl : smallImage) {
                            detailImageModule = new DetailImageModule(imgUrl);
                            mRVModules.add(detailImageModule);
                        }
                    }
                }
            }
            ((RVBaseAdapter) mRecyclerView.getAdapter()).addItems2(mRVModules);
        } catch (Exception e) {
        }
    }

    // -1: not yet checked, 0: logged out, 1: logged in
    private int isLogin = -1;

    /**
     * On the first resume the login state is recorded. On later resumes, going from logged out to
     * logged in reloads the goods by the id stored in the intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isLogin == -1) {
            if (UserManager.getInstance().isLogin()) {
                isLogin = 1;
            } else {
                isLogin = 0;
            }
        } else if (isLogin == 0 && UserManager.getInstance().isLogin()) {
            // the user logged in while away, reload the goods
            isLogin = 1;
            loadGoodsId(getIntent().getStringExtra("goods_id"));
        }
        // When a current rebate coupon exists, its value, the coupon module and the buy price are
        // refreshed. This only happens once goods are loaded.
        RebateCouponBean curRebateCouponBean = RebateCouponManager.getInstance().getCurRebateCouponBean();
        if (curRebateCouponBean != null && mGoodsBean != null) {
            ((TextView) findViewById(R.id.tv_rebate_coupon_money)).setText(getString(R.string.rebate_coupon_des9).replace("x", curRebateCouponBean.getValue()));
            if (mMyCouponModule != null) {
                mMyCouponModule.refresh();
            }
            refreshBuyBtnText();
        }
    }

    /**
     * Gives the base class the banner list once showDetail has built it, and falls back to the
     * base list before that.
     */
    @Override
    public ArrayList<String> getImageList(GoodsBean goodsBean) {
        if (imageList != null && imageList.size() != 0) {
            return (ArrayList<String>) imageList;
        }
        return super.getImageList(goodsBean);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mUiLoadSimpleHelper.onDestroy();
        // The receiver is nulled after unregistering so it is never unregistered twice; any
        // exception from unregistering is ignored.
        try {
            if (mBroadcastReceiver != null) {
                unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {
        }
        // Releases the recommend loader singleton that initView loaded through.
        CouponRecommendlLoader.getInstance(this).release();
    }

    interface loginListener {
        void loginSuccess();
    }


    /**
     * Reads one field for the screen. With no intent URI, the field comes from the JSON of
     * mGoodsBean, or failing that the "goods" extra, or failing both the plain intent extra. A
     * missing "istk" gives "1", true gives "0" and false gives "1"; every other boolean maps the
     * same way. Integers and doubles become strings. A missing key throws JSONException, which
     * returns null.
     */
    private String getData(String key) {
        if (getIntent().getData() == null) {
            try {
                String goodstr = getIntent().getStringExtra("goods");
                if (mGoodsBean != null) {
                    goodstr = JSON.toJSONString(mGoodsBean);
                } else {
                    if (goodstr == null || goodstr.length() <= 0) {
                        return getIntent().getStringExtra(key);
                    }
                }
                JSONObject jsonObject = new JSONObject(goodstr);
                if (key.equals("istk")) {
                    if (!jsonObject.has("istk")) {
                        return "1";
                    } else {
                        return jsonObject.getBoolean("istk") ? "0" : "1";
                    }
                }
                Object o = jsonObject.get(key);
                if (o instanceof Integer) {
                    return o + "";
                } else if (o instanceof Double) {
                    return o + "";
                } else if (o instanceof Boolean) {
                    return (Boolean) o ? "0" : "1";
                }
                return (String) o;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        Uri data = getIntent().getData();
        String valuesStr = data.toString().replace(data.getScheme() + "://", "");
        try {
            JSONObject valuesObj = new JSONObject(valuesStr);
            valuesObj = (JSONObject) valuesObj.get("data");
            return valuesObj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The price is rebate_money, plus cut_money when it is above 0, plus the current rebate coupon
     * value. It is formatted with up to two decimals, no trailing zeros and no grouping, then put
     * in place of "x". For example, 3.5 + 10 + 5 shows as "18.5", and a total of 2.0 shows as "2".
     */
    private void refreshBuyBtnText() {

        if (mGoodsBean == null) {
            return;
        }
        Button button = (Button) findViewById(R.id.btn_coupon_buy);
        String buy = getString(R.string.layout_goods_deatil_coupon_buy2);
        Double lastPrice = mGoodsBean.getRebate_money();
        if (mGoodsBean.getCut_money() > 0) {
            lastPrice += mGoodsBean.getCut_money();
        }

        Double rebateCouponValue = RebateCouponManager.getInstance().getCurRebateCouponValue();
        lastPrice += rebateCouponValue;

        buy = buy.replace("x", new DecimalFormat("###################.##").format(lastPrice));
        button.setText(buy);
    }

    /**
     * A fixed type string, the same for every goods item this screen shows.
     */
    @Override
    public String getGoods_type() {
        return "taobao_goods";
    }

}
