/*
 * Shows a swipeable full-screen preview of the image URLs passed in the "imagepaths" extra and
 * offers save, buy and share actions on them. onCreate builds one pager page per path, and the
 * adapter loads each page's bitmap with Glide, sizes the view to the screen width and caches the
 * bitmap by position in mBitmapList. Long-pressing an image saves the current page's cached bitmap
 * to the system gallery after the storage permissions check. Buy opens a detail screen chosen by
 * the "goods_type" extra. Share either builds an invite link (no "goods_id") or parses the "goods"
 * JSON into a platform-specific bean and hands it to the inherited share helpers.
 */
package com.zc.coupon.zc;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lf.app.App;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.MyMD5;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.LocalShareTool;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlCallBackLoader;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.PermissionHelper;
import com.lf.view.tools.photo.PhotoView;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jd.sdk.tool.bean.JDGoodsBean;

public class GoodsImagePreActivity extends BaseActivity implements ViewPager.OnPageChangeListener,PermissionHelper.PermissionCallBack {
    /**
     * Holds one PhotoView per path; the adapter inflates its own item views, so this list only
     * supplies the page count.
     */
    private ArrayList<ImageView> mPictureList = new ArrayList<>();
    private ArrayList<String> pathsList;
    private int mCurrentIndex;
    private ViewPager mPictureViewPager;
    private TextView mCurrentPageTextView;
    /**
     * True from onResume until onStop; the short-url receiver drops broadcasts while it is false.
     */
    private boolean isActivity;
    /**
     * Bitmaps keyed by pager position, filled as Glide finishes; save reads the entry for the
     * current page, so a page whose image has not arrived yet has no entry.
     */
    public HashMap<Integer,Bitmap> mBitmapList;
    /**
     * Returning false leaves the long-click unconsumed, so other long-click handling on the view
     * still runs after save starts.
     */
    private  View.OnLongClickListener mLongClickListener=new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            save(view);
            return false;
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zc_goods_picture_preview);
        mBitmapList=new HashMap<>();
        // The loader must exist before the filter is built, because its action string is what the
        // receiver listens for.
        mSearchCouponByIdLoader=new SearchCouponByIdLoader(this);
        IntentFilter filter=new IntentFilter();
        filter.addAction(mSearchCouponByIdLoader.getAction());
        registerReceiver(mShortUrlReceiver,filter);

        // Created on the main thread before initData, because the adapter's Glide callbacks post
        // their view updates through this handler.
        mHandler=new Handler();
        pathsList = getIntent().getStringArrayListExtra("imagepaths");
        initView();
        initData(pathsList);
        reSetView();
        // Without a goods id there is no product to buy, so the buy button is hidden; share then
        // takes the invite-link path.
        if (TextUtils.isEmpty(getIntent().getStringExtra("goods_id"))){
            findViewById(R.id.iv_buy).setVisibility(View.GONE);
        }
        DataCollect.getInstance(App.mContext).addEvent(App.mContext,getString(R.string.zc_image_pre_open));


    }

    private void initView() {
        // Starting page comes from the caller, defaulting to the first image.
        mCurrentIndex = getIntent().getIntExtra("task_big_image_index", 0);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mCurrentPageTextView = (TextView) findViewById(R.id.picture_preview_currentpage);
        mPictureViewPager = (ViewPager) findViewById(R.id.picture_preview_viewpager);
        // The transition name below must match the one the launching screen uses for the
        // shared-element animation into this pager.
        mPictureViewPager.setOnPageChangeListener(this);
        //设置动画名称
        ViewCompat.setTransitionName(mPictureViewPager, "transitionPic");
    }

    /**
     * Requires a non-null list; a missing "imagepaths" extra makes the for-each loop throw.
     */
    public void initData(ArrayList<String> pathsList) {
        PhotoView imgItem;
        for (String imgPath : pathsList) {
            imgItem = new PhotoView(this);
            imgItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPictureList.add(imgItem);

        }
        // The adapter shares mPictureList with the activity, so getCount tracks that list's size,
        // which equals the number of paths.
        BasePicturePagerAdapter mPagerAdapter = new BasePicturePagerAdapter(mPictureList, pathsList, this);
        mPictureViewPager.setAdapter(mPagerAdapter);
        mPictureViewPager.setCurrentItem(mCurrentIndex);
        // The "n/total" counter only makes sense for several images; with one image it is hidden.
        // For index 2 of 5 images it reads "3/5".
        if (mPictureList.size() > 1) {
            TextView tv = (TextView) findViewById(R.id.picture_preview_currentpage);
            tv.setText((mCurrentIndex+1 )+ "/" + mPictureList.size());
        } else {
            findViewById(R.id.picture_preview_currentpage).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        reSetView();
    }

    /**
     * Refreshes the one-based counter after a page change; nothing is done for a single image
     * because the counter was already hidden.
     */
    private void reSetView() {
        if (mPictureList.size() > 1) {
            TextView tv = (TextView) findViewById(R.id.picture_preview_currentpage);
            tv.setText((mCurrentIndex+1) + "/" + mPictureList.size());
        }
    }
    /**
     * Pager adapter that inflates a fresh item layout per position and fills it asynchronously
     * from mPicturePaths.
     */
    public class BasePicturePagerAdapter extends PagerAdapter {
        public List<ImageView> mListViews;
        public List<String> mPicturePaths;
        private Context mContext;

        public BasePicturePagerAdapter(List<ImageView> mListViews, List<String> mPicturePaths, Context mContext) {
            this.mListViews = mListViews;
            this.mPicturePaths = mPicturePaths;
            this.mContext = mContext;
        }

        /**
         * Removes exactly the view that instantiateItem added and returned as the page key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated with attachToRoot false and added to the container explicitly below, as
            // PagerAdapter expects.
            View view= LayoutInflater.from(mContext).inflate(R.layout.item_goods_image_pre,container,false);

            final ImageView image=(ImageView)view.findViewById(R.id.pre_image);
            // Loads as a Bitmap and uses submit() instead of into(), so the listener is the only
            // place the image reaches the view and the cache.
            Glide.with( mContext).asBitmap().load(mPicturePaths.get(position)).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                    // Glide may call back off the main thread, so layout and image changes are
                    // posted to the main-thread handler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams lp = image.getLayoutParams();
                            if (lp != null) {
                                // Keeps the aspect ratio at full screen width, multiplying before
                                // the integer division; with 1080 as the first screen value and a
                                // 500×1000 bitmap the height becomes 1080*1000/500 = 2160.
                                lp.height = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0] * resource.getHeight() / resource.getWidth();
                                image.setLayoutParams(lp);

                            }
                            image.setImageBitmap(resource);
                            // Cached here so save can write the same bitmap without reloading it.
                            mBitmapList.put(position,resource);
                        }
                    });
                    // Returning false lets Glide finish its normal delivery to the submit target.
                    return false;
                }
            }).submit() ;
            // Each image gets the shared listener, so a long-press on any page saves the page the
            // pager currently shows.
            image.setOnLongClickListener(mLongClickListener);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            // Page count equals the number of PhotoViews, which initData created one per path.
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key returned by instantiateItem is the inflated view itself, so identity
            // comparison matches pages.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page whenever the data set is reported
            // changed.
            return POSITION_NONE;
        }

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Activity activity = (Activity) mContext;
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Set here and cleared in onStop so broadcasts are handled only while the screen is in the
        // foreground.
        isActivity=true;
    }
    @Override
    public void onStop() {
        super.onStop();
        isActivity=false;
    }

    @Override
    public ArrayList<String> getImageList(GoodsBean simpleGoodsBean) {
        // Supplies the same paths this screen was opened with; the goods bean argument is not
        // used.
        return getIntent().getStringArrayListExtra("imagepaths");
    }

    @Override
    public void onBackPressed() {// 监听返回事件
        // Back closes with the same fade as the close button instead of the default transition.
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the receiver must stay registered until here
        // and be unregistered exactly once.
        unregisterReceiver(mShortUrlReceiver);
        super.onDestroy();
    }
    @Override
    public void onRefusedPermissions(ArrayList<String> refusedPermissions) {

    }

    @Override
    public void onGetPermissions(ArrayList<String> grantedPermissions) {

    }
    /**
     * If either storage permission is missing it only requests them and ends; the image is saved
     * on a later call once both are granted.
     */
    public void save(View view) {
        try {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ArrayList<String> no_grant_permissions = PermissionHelper.getDeniedPermissions(GoodsImagePreActivity.this, permissions);
            if (no_grant_permissions != null && no_grant_permissions.size() > 0) {
                PermissionHelper.requestPermissions(this, permissions, this);
            } else {
                // The wait dialog is cancelled after the inner try on both success and failure,
                // and again in the outer catch.
                WaitDialog.show(this, "saving", true);
                try {
                    // Name is derived from the hash of the current page's URL plus ".png", so
                    // saving the same image twice produces the same name.
                    String imageName = MyMD5.generator(pathsList.get(mPictureViewPager.getCurrentItem())) + ".png";
                    // Names longer than 10 characters lose their first three; a 36-character name
                    // keeps its last 33.
                    if (imageName.length() > 10)
                        imageName = imageName.substring(3);
                    File imageFile = new File(Environment.getExternalStorageDirectory(), "image_share");
                    if (!imageFile.exists()) {
                        imageFile.mkdir();
                    }

                    // Inserts the cached bitmap of the current page through the system media store
                    // and turns the returned string into a Uri.
                    Uri imageUri = Uri.parse(LocalShareTool.insertImageToSystem(GoodsImagePreActivity.this, mBitmapList.get(mPictureViewPager.getCurrentItem()), imageName));
                    File s = BitmapUtils.getRealPathFromUri_AboveApi19(GoodsImagePreActivity.this, imageUri);
                    // Broadcasts a media-scan request for the resolved file path so gallery apps
                    // pick up the new image.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(s)));
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext,getString(R.string.zc_material_imagepre_save));

                    Toast.makeText(GoodsImagePreActivity.this, App.string("share_image_save_saved"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(GoodsImagePreActivity.this, App.string("share_save_fail"), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                WaitDialog.cancel(this);
            }

        } catch (Exception e) {
            // Covers failures outside the inner save block, such as in the permission check; the
            // appended "9" distinguishes this toast from the inner failure toast.
            WaitDialog.cancel(this);
            Toast.makeText(GoodsImagePreActivity.this, App.string("share_save_fail")+"9", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

        DataCollect.getInstance(App.mContext).addEvent(App.mContext,getString(R.string.zc_image_pre_click),"save");
    }

    /**
     * "pdd" opens the Pdd detail screen, "jd" the JD one, and anything else, including a missing
     * type, the generic coupon detail; each receives the raw "goods" JSON string.
     */
    public void buy(View view) {
        String goodsType=getIntent().getStringExtra("goods_type");
        if (!TextUtils.isEmpty(goodsType)&&goodsType.equals("pdd")){
            Intent intentDetail = new Intent(this, PddDetailActivity.class);
            intentDetail.putExtra("goods", getIntent().getStringExtra("goods"));
            startActivity(intentDetail);
        }else if (!TextUtils.isEmpty(goodsType)&&goodsType.equals("jd")) {
            Intent intentDetail = new Intent(this, JdDetailActivity.class);
            intentDetail.putExtra("goods", getIntent().getStringExtra("goods"));
            startActivity(intentDetail);
        }else {
            Intent intentDetail = new Intent(this, CouponDetailActivity.class);
            intentDetail.putExtra("goods", getIntent().getStringExtra("goods"));
            startActivity(intentDetail);
        }

        DataCollect.getInstance(App.mContext).addEvent(App.mContext,getString(R.string.zc_image_pre_click),"buy");

    }
    /**
     * Handles results of SearchCouponByIdLoader and shares the loaded goods bean only when the
     * result belongs to the goods id requested by loadGoodsId.
     */
    BroadcastReceiver mShortUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results arriving while the activity is stopped are ignored, not queued.
            if (!isActivity)return;
            if (intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                // mCurGoodsId is set only in loadGoodsId, so results for loads not started through
                // it are ignored.
                if (TextUtils.isEmpty(mCurGoodsId))
                    return;
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    // Only loads tagged with from_where "share", as loadGoodsId sets, lead to a
                    // share.
                    if (intent.getStringExtra("from_where").equals("share")) {
                        String goodsID=intent.getStringExtra("goods_id");
                        // Compares ids so a late result for a different goods item cannot trigger
                        // sharing.
                        if (goodsID!=null&&goodsID.equals(mCurGoodsId)){
                            GoodsBean goodsBean=(GoodsBean) mSearchCouponByIdLoader.get();
                            String from_where=getIntent().getStringExtra("from_where");
                            if (!TextUtils.isEmpty(from_where)&&from_where.equals("material")){
                                share(goodsBean,true);
                            }else {
                                share(goodsBean,true);
                            }

                        }


                    }
                }
            }
        }
    };

    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    private String mCurGoodsId;
    private Handler mHandler;

    /**
     * Records the click first, so the event is logged even when the login dialog stops the share.
     */
    public void share(View view) {
        DataCollect.getInstance(App.mContext).addEvent(App.mContext,getString(R.string.zc_image_pre_click),"share");

        // When showLoginDialog returns true the share stops here.
        if (CouponManager.showLoginDialog(this))
            return;
        // No goods id means an app invite: the link comes from the "agentShareUrl" config value,
        // falling back to a string resource.
        if (TextUtils.isEmpty(getIntent().getStringExtra("goods_id"))){
            final String longUrl=Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl"));
            // Links marked "needParams=1" get user id, package name and app key appended and are
            // shortened; unmarked links are shared unchanged.
            if (longUrl.contains("needParams=1")){
                final String longurl=longUrl+"&user_id="+UserManager.getInstance(this).getUser().getUser_id()+"&packageName="+getPackageName()+"&app_key="+ getString(R.string.app_key);
                // The short-url request is asynchronous; inviteShare runs from the callback with
                // either the short link or, on failure, the long link with parameters.
                ShortUrlCallBackLoader shortUrlCallBackLoader=new ShortUrlCallBackLoader(GoodsImagePreActivity.this, new BaseCallBackLoader.LoaderListener() {
                    @Override
                    public void onloadOver(boolean isSuccess, String msg, HashMap<String, String> params, BaseCallBackLoader loader) {
                        if (isSuccess){
                            ShortUrlCallBackLoader shortUrlCallBackLoader=(ShortUrlCallBackLoader)loader;
                            inviteShare(shortUrlCallBackLoader.getShortUrl());
                        }else {
                            inviteShare(longurl);
                        }
                    }
                });
                HashMap<String,String> params=new HashMap<>();
                params.put("long_link",longurl);
                shortUrlCallBackLoader.loadWithParams(params);
            }else {
                inviteShare(longUrl);
            }
        }else {
            // With a goods id the "goods" JSON is parsed into the bean matching goods_type and
            // passed to the matching share helper.
            String goodsType=getIntent().getStringExtra("goods_type");
            String title=getIntent().getStringExtra("title");
            String des=getIntent().getStringExtra("text");
            if (!TextUtils.isEmpty(goodsType)&&goodsType.equals("pdd")) {
                PddGoodsBean pddGoodsBean=JSON.parseObject(getIntent().getStringExtra("goods"),PddGoodsBean.class);
                // The shared name prefers the "text" extra and falls back to "title" when text is
                // empty.
                if (!TextUtils.isEmpty(des)){
                    pddGoodsBean.setGoods_name(des);
                }else {
                    pddGoodsBean.setGoods_name(title);
                }
                sharePdd(pddGoodsBean,pddGoodsBean.getGoods_id()+"");
            }else if (!TextUtils.isEmpty(goodsType)&&goodsType.equals("jd")) {
                JDGoodsBean jdGoodsBean=JSON.parseObject(getIntent().getStringExtra("goods"),JDGoodsBean.class);
                if (!TextUtils.isEmpty(des)){
                    jdGoodsBean.setSkuName(des);
                }else {
                    jdGoodsBean.setSkuName(title);
                }
                shareJD(jdGoodsBean);
            }else {
                String from_where=getIntent().getStringExtra("from_where");
                GoodsBean goodsBean=JSON.parseObject(getIntent().getStringExtra("goods"),GoodsBean.class);
                if (!TextUtils.isEmpty(des)){
                    goodsBean.setGoods_name(des);
                }else {
                    goodsBean.setGoods_name(title);
                }
                if (!TextUtils.isEmpty(from_where)&&from_where.equals("material")){
                    share(goodsBean,false);
                }else {
                    share(goodsBean,true);
                }
            }
        }

    }
    /**
     * Records the requested id before loading so the receiver can match the broadcast result
     * against it.
     */
    private void loadGoodsId(String goodsId){
        mCurGoodsId=goodsId;
        LoadParam loadParam=new LoadParam();
        loadParam.addParams("goods_id",goodsId);
        loadParam.addParams("has_coupon","false");
        // The "share" tag is what the receiver checks before sharing the result.
        loadParam.addParams("from_where","share");
        loadParam.addParams("adzone_id",getString(R.string.ali_pid_recommend));
        loadParam.addParams(getString(R.string.position_name),getString(R.string.position_hotmaterial));
        mSearchCouponByIdLoader.addParam(loadParam);
        mSearchCouponByIdLoader.loadResource();
    }
    /**
     * Reuses this activity's own launch intent retargeted to CouponImageShareActivity, so every
     * original extra is carried along with the ones added here.
     */
    private void inviteShare(String shortUrl){
        Intent intent = getIntent();
        intent.setClass(this, CouponImageShareActivity.class);
        intent.putExtra("from_where","goodsimagepre");
        intent.putExtra("share_text", (TextUtils.isEmpty(getIntent().getStringExtra("des_text"))) ? "带你占尽世界的便宜" : getIntent().getStringExtra("des_text"));
        List<SharePlatform> multiShareList = new ArrayList<SharePlatform>();
        multiShareList.add(SharePlatform.WX_LOCAL);
        multiShareList.add(SharePlatform.WXCIRCLE_LOCAL);
        multiShareList.add(SharePlatform.QQ_LOCAL);
        multiShareList.add(SharePlatform.QQ_ZONE);
        multiShareList.add(SharePlatform.SINA_LOCAL);
        try {
            ShareBean shareBean = new ShareBean();
            String t=getIntent().getStringExtra("image_title");
            String des=getIntent().getStringExtra("image_des");
            // Title and content take the "image_title" and "image_des" extras when present,
            // otherwise an app-name prompt and a default slogan.
            if (!TextUtils.isEmpty(t)){
                shareBean.setTitle(t);
            }else {
                shareBean.setTitle("扫码下载" + getString(R.string.app_name));
            }
            if (!TextUtils.isEmpty(des)){
                shareBean.setContent(des);
            }else {
                shareBean.setContent("带你占尽世界的便宜");
            }
            // The url is whichever link share(View) resolved: short, long with parameters, or the
            // raw config value.
            shareBean.setUrl(shortUrl);
            ShareManager.getInstance(this).openShareImageActivity(this, shareBean, false, intent, multiShareList);
        } catch (Exception e) {
        }
    }

    /**
     * Click handler for the close button, using the same fade transition as back.
     */
    public void finish(View view) {
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
