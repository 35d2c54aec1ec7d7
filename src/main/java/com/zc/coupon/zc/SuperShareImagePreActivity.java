/*
 * A full-screen pager previews the images whose paths arrive in the "imagepaths" intent extra,
 * shows an "n/total" counter, closes with a fade on tap or back, and saves the shown image to the
 * system gallery on long-press. onCreate reads the paths and sets up the pager, and the inner
 * adapter builds each page. Page 0 may show the shared code bitmap from SuperShareActivity, and
 * the other pages load through Glide. Each bitmap shown is recorded in mBitmapList by position.
 * save reads the current page's entry from that map, so saving depends on that page having
 * finished loading.
 */
package com.zc.coupon.zc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lf.app.App;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.MyMD5;
import com.lf.coupon.activity.SuperShareActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.LocalShareTool;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.PermissionHelper;
import com.lf.view.tools.photo.PhotoView;
import com.my.ui.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SuperShareImagePreActivity extends BaseActivity implements ViewPager.OnPageChangeListener, PermissionHelper.PermissionCallBack
{
    /**
     * Holds one view per path; the adapter takes only its size as the page count and inflates its
     * own layout for each page.
     */
    private ArrayList<ImageView> mPictureList = new ArrayList<>();
    private TextView mCurrentPageTextView;
    /**
     * This is the page currently shown. It starts from the "task_big_image_index" extra, is
     * updated by onPageSelected, and feeds the counter text.
     */
    private int mCurrentIndex;

    private ViewPager mPictureViewPager;
    /**
     * Set to true from onResume until onStop.
     */
    private boolean isActivity;
    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    /**
     * Maps page position to the bitmap that page displays. Entries are added only once a page's
     * image is set, so a page that has not loaded yet has no entry.
     */
    public HashMap<Integer, Bitmap> mBitmapList;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(com.lf.coupon.R.layout.activity_zc_goods_picture_preview);
        mBitmapList = new HashMap<>();
        // Without the "imagepaths" extra this is null, and initData then fails while iterating it.
        pathsList = getIntent().getStringArrayListExtra("imagepaths");
        String fromWhere = getIntent().getStringExtra("from_where");
        // The static code bitmap is cleared unless from_where is exactly "super_share". As a
        // result, page 0 shows that bitmap only when the preview is opened from that screen.
        if (TextUtils.isEmpty(fromWhere) || !fromWhere.equals("super_share"))
        {
            SuperShareActivity.mCodeBitmap = null;
        }
        findViewById(com.lf.coupon.R.id.iv_buy).setVisibility(View.GONE);
        findViewById(com.lf.coupon.R.id.iv_share).setVisibility(View.GONE);
        // initView must run first because initData needs mPictureViewPager and mCurrentIndex to be
        // set.
        initView();
        initData(pathsList);
        reSetView();
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(com.lf.coupon.R.string.zc_image_pre_open));
    }

    private void initView()
    {
        mCurrentIndex = getIntent().getIntExtra("task_big_image_index", 0);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mCurrentPageTextView = findViewById(com.lf.coupon.R.id.picture_preview_currentpage);
        mPictureViewPager = findViewById(com.lf.coupon.R.id.picture_preview_viewpager);
        // Registering this activity is what lets onPageSelected keep the counter in step with
        // swipes.
        mPictureViewPager.setOnPageChangeListener(this);
        ViewCompat.setTransitionName(mPictureViewPager, "transitionPic");
    }

    private ArrayList<String> pathsList;

    /**
     * Builds one placeholder view per path, attaches the adapter, and jumps to the starting page.
     * The counter shows only when there is more than one page; for example, 3 paths starting at
     * index 1 show "2/3", while a single path hides the counter.
     */
    public void initData(ArrayList<String> pathsList)
    {
        for (String str : pathsList)
        {
            Log.i("ccc", "---" + str);
            PhotoView imageView = new PhotoView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mPictureList.add(imageView);
        }
        BasePicturePagerAdapter mAdapter = new BasePicturePagerAdapter(mPictureList, pathsList, this);
        mPictureViewPager.setAdapter(mAdapter);
        // This call comes after setAdapter so that the pager has pages to move to.
        mPictureViewPager.setCurrentItem(mCurrentIndex);
        if (mPictureList.size() > 1)
        {
            ((TextView) findViewById(com.lf.coupon.R.id.picture_preview_currentpage)).setText((mCurrentIndex + 1) + "/" + mPictureList.size());
        }
        else
        {
            findViewById(com.lf.coupon.R.id.picture_preview_currentpage).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int index)
    {
        mCurrentIndex = index;
        reSetView();
    }

    /**
     * Only rewrites the text when there are several pages; with one page the counter was already
     * hidden in initData.
     */
    private void reSetView()
    {
        if (mPictureList.size() > 1)
        {
            ((TextView) findViewById(com.lf.coupon.R.id.picture_preview_currentpage)).setText((mCurrentIndex + 1) + "/" + mPictureList.size());
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onResume()
    {
        super.onResume();
        isActivity = true;
    }

    @Override
    public void onStop()
    {
        super.onStop();
        isActivity = false;
    }

    @Override
    public ArrayList<String> getImageList(GoodsBean goodsBean)
    {
        return getIntent().getStringArrayListExtra("imagepaths");
    }

    /**
     * Granting does nothing here, so after the permission dialog the user must long-press again to
     * save.
     */
    @Override
    public void onGetPermissions(ArrayList<String> permissions)
    {

    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions)
    {

    }

    /**
     * Builds each page on demand from the item layout. Page 0 gets the shared code bitmap when one
     * is set, and every other page is loaded from its path and resized to the screen width.
     */
    public class BasePicturePagerAdapter extends PagerAdapter
    {
        public List<ImageView> mListViews;
        public List<String> mPicturePaths;
        private Context mContext;

        public BasePicturePagerAdapter(List<ImageView> mListViews, List<String> paths, Context mContext)
        {
            this.mListViews = mListViews;
            this.mPicturePaths = paths;
            this.mContext = mContext;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Returning POSITION_NONE makes the pager treat every page as changed whenever
            // notifyDataSetChanged is called, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = LayoutInflater.from(mContext).inflate(com.lf.coupon.R.layout.item_goods_image_pre, container, false);
            final ImageView image = view.findViewById(com.lf.coupon.R.id.pre_image);
            // Scales the height so the code bitmap fills the screen width at its own aspect ratio.
            // For example, a 1080-wide screen and a 750x1334 bitmap give 1080*1334/750 = 1920
            // after integer division.
            if (position == 0 && SuperShareActivity.mCodeBitmap != null)
            {
                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                if (layoutParams == null)
                {
                    return -1;
                }
                layoutParams.height = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0] * SuperShareActivity.mCodeBitmap.getHeight() / SuperShareActivity.mCodeBitmap.getWidth();
                image.setLayoutParams(layoutParams);
                mBitmapList.put(position, SuperShareActivity.mCodeBitmap);
                image.setImageBitmap(SuperShareActivity.mCodeBitmap);
            }
            else
            {
                // Utils.refreshImageWithUrl sizes the view for this path. A result of -1 is the
                // case the Glide listener below checks in order to resize the view once the bitmap
                // arrives.
                final int refreshResult = Utils.refreshImageWithUrl(image, mPicturePaths.get(position), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
                // submit() loads the bitmap without a view target, so the listener alone puts the
                // result on screen. Returning false from both callbacks leaves Glide's own
                // handling in place.
                Glide.with(mContext).asBitmap().load(mPicturePaths.get(position)).listener(new RequestListener<Bitmap>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
                    {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
                    {
                        // Size unknown before loading: fit the height to the bitmap's aspect ratio
                        if (refreshResult == -1)
                        {
                            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                            if (layoutParams != null)
                            {
                                layoutParams.height = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0] * resource.getHeight() / resource.getWidth();
                                image.setLayoutParams(layoutParams);
                            }
                        }

                        image.setImageBitmap(resource);
                        // Recording the bitmap here is what lets save find this page's image
                        // later.
                        mBitmapList.put(position, resource);
                        return false;
                    }
                }).submit();
            }
            // A long-press starts a save, and a plain tap closes the preview with a fade.
            image.setOnLongClickListener(mLongClickListener);
            image.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            });
            // The inflated view is both added to the container and returned, which is why
            // isViewFromObject can compare by identity.
            container.addView(view);
            return view;
        }

        @Override
        public int getCount()
        {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            return arg0 == arg1;
        }

        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity activity = (Activity) mContext;
                activity.finish();
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        };
    }

    @Override
    public void onBackPressed()
    {
        this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private View.OnLongClickListener mLongClickListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            save(v);
            return false;
        }
    };

    /**
     * If any storage permission is missing, this requests the permissions and stops without
     * saving. Otherwise it shows a wait dialog, inserts the current page's bitmap into the system
     * gallery under a name derived from its path, and triggers a media scan. Any exception ends in
     * a failure toast, and the analytics event at the end is logged on every call.
     */
    public void save(View v)
    {
        try
        {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ArrayList<String> deniedPermissions = PermissionHelper.getDeniedPermissions(this, permissions);
            // A null or empty list of denied permissions means both permissions are already held.
            if (deniedPermissions != null && deniedPermissions.size() > 0)
            {
                PermissionHelper.requestPermissions(this, permissions, this);
            }
            else
            {
                WaitDialog.show(this, "saving", true);
                try
                {
                    // Names the file after the MD5 of the current path. Names longer than 10
                    // characters lose their first three characters.
                    String name = MyMD5.generator(pathsList.get(mPictureViewPager.getCurrentItem())) + ".png";
                    if (name.length() > 10)
                    {
                        name = name.substring(3);
                    }
                    // Ensures that an "image_share" folder exists under the external storage root.
                    File file = new File(Environment.getExternalStorageDirectory(), "image_share");
                    if (!file.exists())
                    {
                        file.mkdir();
                    }
                    // Takes the bitmap mBitmapList holds for the current page, inserts it into the
                    // system gallery, and turns the returned content URI into a file path.
                    file = BitmapUtils.getRealPathFromUri_AboveApi19(this, Uri.parse(LocalShareTool.insertImageToSystem(this, mBitmapList.get(mPictureViewPager.getCurrentItem()), name)));
                    // Broadcasting a media scan for the file lets gallery apps pick it up.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(com.lf.coupon.R.string.zc_material_imagepre_save));
                    Toast.makeText(this, App.string("share_image_save_saved"), Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                    Toast.makeText(this, App.string("share_save_fail"), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                // The dialog is cancelled whether the inner save succeeded or failed.
                WaitDialog.cancel(this);
            }
        }
        catch (Exception e)
        {
            WaitDialog.cancel(this);
            Toast.makeText(this, App.string("share_save_fail") + 9, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
        // Runs after every attempt, including failures and permission requests.
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(com.lf.coupon.R.string.zc_image_pre_click), "save");
    }

    /**
     * Closes with the same fade as the back button; the View parameter lets it serve as a click
     * handler.
     */
    public void finish(View v)
    {
        this.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
