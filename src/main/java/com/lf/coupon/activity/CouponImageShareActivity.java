/*
 * Runs an image-share screen on top of ImageShareActivity. It gathers image and video items into
 * mCategory, either from intent extras or from a goods bean's material, and preselects some of
 * them based on the selection type remembered in the "image_share_info" preferences. It then shows
 * them in a horizontal RecyclerView and composes a picture-plus-info image for the QR item. A
 * share-channel click collects the checked items and does one of three things: opens
 * SuperShareActivity, downloads a video, or calls beginShare. After beginShare, checkBitmap and
 * loadBitmap alternate until every checked item has a gallery URI or a "default" marker in
 * mShareUriList. Then a dialog or beginShareHasImage hands the URIs to the chosen platform and
 * puts the share text on the clipboard. showShareCode needs mRecyclerView from getShareView, and
 * checkBitmap needs the fresh mShareUriList that beginShare creates.
 */
package com.lf.coupon.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.briroza.findplug.PlugApplication;
import com.lf.activity.view.tools.BitmapReadyListener;
import com.lf.activity.view.tools.QrcodeGetListener;
import com.lf.activity.view.tools.ShareImageAdapter;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.MyMD5;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.Category;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ImageShareActivity;
import com.lf.tools.share.LocalShareTool;
import com.lf.tools.share.LocalShareTool2;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.my.ui.m.IncomeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponImageShareActivity extends ImageShareActivity implements View.OnClickListener {

    /**
     * mQrCodeBitmap holds the QR bitmap handed to showShareCode; initCodeLayout draws it into the
     * code layout.
     */
    private Bitmap mCodeBitmap, mQrCodeBitmap;
    /**
     * Holds the info-layout strip drawn by the latest setCodeImage run; each run replaces it.
     */
    public static Bitmap codeBitmap;
    /**
     * Maps an item's src to the gallery URI string it was saved under, or to "default" when
     * loading or inserting failed, so checkBitmap treats that item as done without sharing it;
     * beginShare replaces the map for every share.
     */
    private Map<String, String> mShareUriList;
    /**
     * Maps an item's src to its bitmap; showShareCode seeds preselected items with null values,
     * the adapter listeners fill them in, and checkBitmap loads any checked item whose value is
     * still null.
     */
    public HashMap<String, Bitmap> mBitmapList;
    public Category mCategory;
    /**
     * isSaveing makes the share-channel click do nothing while it is true; isShowCode is only
     * reported in the share analytics event.
     */
    private boolean isShowCode = true, isSaveing = false;
    private TextView mShareTv, mTklTv;
    private View ShareBtn2;
    private int curIndex = 0;
    /**
     * Stores bitmaps the adapter finishes loading, but only for keys already in mBitmapList and
     * never for QR items, whose entry comes from the composite built in setCodeImage.
     */
    BitmapReadyListener mBitmapListener = new BitmapReadyListener() {
        @Override
        public void onResourceReady(Category.Item item, Bitmap resource) {
            if (mBitmapList.containsKey(item.getSrc()) && item.getQrcode() != 1) {
                mBitmapList.put(item.getSrc(), resource);
            }
        }
    };

    /**
     * Selection types saved under "share_img_num_type"; DEFAULT_CODE is also the value read when
     * nothing has been saved yet, so a first visit preselects up to three images including the QR
     * one.
     */
    public static final int SHARE_IMG_TYPE_DEFAULT_CODE = -1;
    public static final int SHARE_IMG_TYPE_DEFAULT = 0;
    public static final int SHARE_IMG_TYPE_CODE = 1;
    public static final int SHARE_IMG_TYPE_ONE = 2;
    public static final int SHARE_IMG_TYPE_NINE = 3;
    private RecyclerView mRecyclerView;
    private String mShareText;
    /**
     * Tags that let DialogManager show and later cancel the same dialog instance.
     */
    private String DIALOG_COPY_TEXT = "DIALOG_COPY_TEXT";
    private Handler mHandler = new Handler();
    private String mDialog_Copy = "Dialog_Copy_WX_FRIEND";
    private String mDialog_Vedio = "Dialog_Vedio";
    /**
     * Platform chosen for a video share, kept because the share continues only after the download
     * finishes in onVedioDownComplete and showVedioDialog.
     */
    private Object mTag;
    /**
     * Request code that onActivityResult matches to pick up the edited title and link from
     * SuperShareActivity.
     */
    private int SUPER_SHARE_REQUEST_CODE = 13;


    /**
     * Records the screen-open analytics event after the base class has set up the screen.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_open));
    }

    /**
     * Releases the code bitmap's pixels when the screen is destroyed and drops the reference so it
     * is not reused.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCodeBitmap != null) {
            mCodeBitmap.recycle();
            mCodeBitmap = null;
        }
    }

    /**
     * Starts from the base channel list, adds MORE and takes SAVE out, so this screen offers no
     * plain save channel.
     */
    @Override
    public List initShareChannel() {
        List list = super.initShareChannel();
        list.add(SharePlatform.MORE);
        list.remove(SharePlatform.SAVE);
        return list;
    }

    /**
     * Receives the QR bitmap, builds mCategory, preselects items, attaches the adapter and then
     * fills the code layout; mBitmapList is created here, so the bitmap listener must not fire
     * before this runs.
     */
    @Override
    public void showShareCode(Bitmap bitmap) {
        mQrCodeBitmap = bitmap;
        mBitmapList = new HashMap<>();
        List<String> uris = getIntent().getStringArrayListExtra("imagepaths");
        if (uris == null) {
            uris = new ArrayList<>();
            uris.add(getIntent().getStringExtra("goods_image"));
        }
        // Only "tb" goods that carry a serialized GoodsBean can use the bean's material; every
        // other case builds items from the image paths.
        if ("tb".equals(getIntent().getStringExtra("goods_type")) && !TextUtils.isEmpty(getIntent().getStringExtra("good_bean"))) {
            GoodsBean goodsBean = JSON.parseObject(getIntent().getStringExtra("good_bean"), GoodsBean.class);
            // Goods whose promoted position matches the hot-material string still build from the
            // intent's image paths.
            if (getString(R.string.position_hotmaterial).equals(goodsBean.getPromoted_position())) {
                Log.i("ccc", "category from----material");
                createCategory();
            } else {
                // Merges all material groups into one category: totals are summed (groups of 3 and
                // 4 give 7) and each item is tagged with its group's file type, since the flat
                // list no longer records the group.
                if (goodsBean.getMaterial() != null && goodsBean.getMaterial().size() > 0) {
                    Log.i("ccc", "category from----couponDetail");
                    Category category = new Category();
                    category.setTitle(getString(R.string.super_share_img_label_all));
                    category.setTotal(0);
                    category.setResource(new ArrayList<Category.Item>());
                    for (Category item : goodsBean.getMaterial()) {
                        category.setTotal(category.getTotal() + item.getTotal());
                        List<Category.Item> items = item.getResource();
                        for (Category.Item item1 : items) {
                            item1.setFile_type(item.getFile_type());
                            category.getResource().add(item1);
                        }

                    }

                    this.mCategory = category;
                } else {
                    Log.i("ccc", "category from----else");
                    createCategory();
                }
            }
        } else {
            Log.i("ccc", "category from----otherDetail");
            createCategory();
        }
        // Reads the remembered selection type and checks items to match it; only image items (file
        // type 1) are ever preselected, and each one gets a null slot in mBitmapList.
        int type = getSharedPreferences("image_share_info", MODE_PRIVATE).getInt("share_img_num_type", SHARE_IMG_TYPE_DEFAULT_CODE);
        // CODE checks just the first QR image.
        if (type == SHARE_IMG_TYPE_CODE) {

            for (int i = 0; i < mCategory.getResource().size(); i++) {
                Category.Item item = mCategory.getResource().get(i);
                if (item.getFile_type() == 1 && item.getQrcode() == 1) {
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(), null);
                    break;
                }
            }
        } else if (type == SHARE_IMG_TYPE_ONE) {
            for (int i = 0; i < mCategory.getResource().size(); i++) {
                Category.Item item = mCategory.getResource().get(i);
                if (item.getFile_type() == 1 && item.getQrcode() != 1) {
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(), null);
                    break;
                }
            }
        } else if (type == SHARE_IMG_TYPE_NINE) {
            int number = 9;
            for (int i = 0; i < mCategory.getResource().size(); i++) {
                Category.Item item = mCategory.getResource().get(i);
                if (item.getFile_type() == 1 && number > 0) {
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(), null);
                    --number;
                }
            }
        } else if (type == SHARE_IMG_TYPE_DEFAULT_CODE) {
            int number = 3;
            for (int i = 0; i < mCategory.getResource().size(); i++) {
                Category.Item item = mCategory.getResource().get(i);
                if (item.getFile_type() == 1 && number > 0 ) {
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(), null);
                    --number;
                }
            }
        } else {
            int number = 3;
            for (int i = 0; i < mCategory.getResource().size(); i++) {
                Category.Item item = mCategory.getResource().get(i);
                if (item.getFile_type() == 1 && number > 0 && item.getQrcode() != 1) {
                    item.setChecked(true);
                    mBitmapList.put(item.getSrc(), null);
                    --number;
                }
            }
        }



        // The QR listener builds the composite share image for the QR item; the bitmap listener
        // fills mBitmapList for the other items.
        ShareImageAdapter shareImageAdapter = new ShareImageAdapter(this, mCategory, new QrcodeGetListener() {
            @Override
            public void onResourceReady(Category.Item item, Bitmap bitmap) {
                setCodeImage(item, bitmap);
            }
        });
        shareImageAdapter.setBitmapReadyListener(mBitmapListener);
        mRecyclerView.setAdapter(shareImageAdapter);
        // Must come after mCategory is built, because it fills layout_code, which setCodeImage
        // later measures and draws.
        initCodeLayout(this);
    }

    /**
     * Builds the category from the "imagepaths" extra, which this code expects to be present;
     * total stays 0.
     */
    private void createCategory() {
        List<String> uris = getIntent().getStringArrayListExtra("imagepaths");
        Category category = new Category();
        category.setTitle(getString(R.string.super_share_img_label_all));
        category.setTotal(0);
        category.setResource(new ArrayList<Category.Item>());
        int i = 0;
        // With a video, the first path is used only as its poster, and images start at index 1.
        // Example: a video plus four paths gives video, path1 (QR), path2, path3.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("video_url"))) {
            Category.Item item1 = category.createItem();
            item1.setFile_type(2);
            item1.setPoster(uris.get(0));    //默认以第一张显示
            item1.setSrc(getIntent().getStringExtra("video_url"));
            category.getResource().add(item1);
            i = 1;
        }
        for (int index = i; index < uris.size(); index++) {
            Category.Item item1 = category.createItem();
            // The first image item, whichever index it starts at, is flagged as the QR item.
            if (index == i) {
                item1.setQrcode(1);
            }
            item1.setFile_type(1);
            item1.setSrc(uris.get(index));
            category.getResource().add(item1);
        }

        this.mCategory = category;
    }

    /**
     * Inflates the gallery layout, turns its RecyclerView into a horizontal list, shows the share
     * text and link, and wires both copy buttons to onClick.
     */
    @Override
    public View getShareView() {
        View inflate = View.inflate(this, R.layout.activity_coupon_image_share_gallery, null);
        mRecyclerView = inflate.findViewById(R.id.recyclerview_horizontal);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);


        mShareText = getIntent().getStringExtra("share_text");
        // Publishes the share text to PlugApplication.mCurCopy only when it is not empty, so an
        // earlier value is kept otherwise.
        if (!TextUtils.isEmpty(mShareText)) {
            PlugApplication.mCurCopy = mShareText;
        }

        mShareTv = inflate.findViewById(R.id.tv_show);
        mTklTv = inflate.findViewById(R.id.tv_tkl);
        mShareTv.setText(mShareText);
        mTklTv.setText(getIntent().getStringExtra("share_link"));

        inflate.findViewById(R.id.tv_copy_content).setOnClickListener(this);
        inflate.findViewById(R.id.tv_copy_tkl).setOnClickListener(this);

        return inflate;
    }

    /**
     * Renders the picture block and the info block stacked into one ARGB bitmap and saves it to
     * url, only when the file does not exist yet.
     */
    @Override
    public void saveBitmap(File file, String url) {
        if (!file.exists()) {
            File dirPatr = file.getParentFile();
            dirPatr.mkdirs();
            View view = getBitmapView();
            View goodsLayout = view.findViewById(R.id.layout_goods);
            // Uses the goods layout's measured size minus 5 dp, so the layout must already be laid
            // out; Bitmap.createBitmap rejects a width or height of zero or less.
            Bitmap bitmap = Bitmap.createBitmap(goodsLayout.getWidth(), goodsLayout.getHeight() - UnitConvert.DpToPx(this, 5), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            PaintFlagsDrawFilter mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(mDrawFilter);
            View imageLayout = view.findViewById(R.id.layout_image);
            imageLayout.draw(canvas);
            // Moves the canvas down by the picture block's height so the info block is drawn
            // directly beneath it.
            canvas.translate(0, imageLayout.getHeight());

            View infoLayout = view.findViewById(R.id.layout_info);
            infoLayout.draw(canvas);
            canvas.translate(0, infoLayout.getHeight());
            BitmapUtils.saveBitmap(bitmap, url);
        }


    }

    /**
     * Copies the current share text or share link from the intent extras, which onActivityResult
     * may have replaced with edited values, and confirms with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_copy_content) {
            CouponManager.copy(this, getIntent().getStringExtra("share_text"), false);
            Toast.makeText(this, R.string.share_copy_copyed_wa, Toast.LENGTH_SHORT).show();
        } else if (view.getId() == R.id.tv_copy_tkl) {
            CouponManager.copy(this, getIntent().getStringExtra("share_link"), false);
            Toast.makeText(this, R.string.share_copy_copyed_pl, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the shared image for the QR item: the item's picture scaled to the goods layout
     * width, with the rendered info layout below it.
     */
    private void setCodeImage(final Category.Item item, final Bitmap bitmap) {
        // Runs 300 ms later on the main thread; the widths and heights read inside come from
        // layout_code's views, so those views must be laid out by then.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                View view = CouponImageShareActivity.this.findViewById(R.id.layout_code);
                View goodsLayout = view.findViewById(R.id.layout_goods);

                View infoLayout = view.findViewById(R.id.layout_info);
                codeBitmap = Bitmap.createBitmap(goodsLayout.getWidth(), infoLayout.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(codeBitmap);

                infoLayout.draw(canvas);

                // Keeps the picture's aspect ratio using integer maths. Example: goods width 735
                // and an 800x1000 picture give 735*1000/800 = 918 pixels of height.
                int height = goodsLayout.getWidth() * bitmap.getHeight() / bitmap.getWidth();
                Bitmap bitmap2 = Bitmap.createBitmap(goodsLayout.getWidth(), codeBitmap.getHeight() + height, Bitmap.Config.ARGB_8888);

                Canvas canvas2 = new Canvas(bitmap2);

                canvas2.drawBitmap(bitmap, null, new Rect(0, 0, goodsLayout.getWidth(), height), null);
                canvas2.translate(0, height);
                canvas2.drawBitmap(codeBitmap, null, new Rect(0, 0, goodsLayout.getWidth(), codeBitmap.getHeight()), null);
                // Stores the composite even if src was not preselected, so checkBitmap shares it
                // instead of the raw picture, and hands the same bitmap to SuperShareActivity.
                mBitmapList.put(item.getSrc(), bitmap2);
                SuperShareActivity.mCodeBitmap = bitmap2;
            }
        }, 300);

    }


    /**
     * Replaces the base channel-click handling; every path returns true, so the base class never
     * runs its own share.
     */
    @Override
    public ShareGridView.OverrideClick getOverrideClick(final ShareGridView shareGrid) {
        return new ShareGridView.OverrideClick() {
            @Override
            public boolean shouldOverrideClick(final Object o) {
                if (isSaveing) {
                    return true;
                }
                if (isShowCode) {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_has_code), "show");
                } else {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_has_code), "no");
                }
                // Passes the current share bean to the grid before any branch, so the platform
                // opened later sees the latest data.
                shareGrid.setShareBean(mShareBean);
                final List<Category.Item> resources = new ArrayList<>();
                for (Category.Item item : mCategory.getResource()) {
                    if (item.isChecked()) {
                        resources.add(item);
                    }
                }

                // With nothing checked, shows a toast and stops.
                if (resources.size() == 0) {
                    Toast.makeText(CouponImageShareActivity.this, "未选中任何图片", Toast.LENGTH_LONG).show();
                    isSaveing = false;
                    return true;
                }
                // The SUPER channel reuses this screen's own intent, so every extra carries over
                // to SuperShareActivity; the result comes back in onActivityResult.
                if (o == SuperSharePlatform.SUPER) {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "super");
                    Intent intent = getIntent();
                    intent.setClass(CouponImageShareActivity.this, SuperShareActivity.class);
                    if (mCodeBitmap != null) {
                        SuperShareActivity.mCodeBitmap = mCodeBitmap;
                    }
                    startActivityForResult(intent, SUPER_SHARE_REQUEST_CODE);
                    return true;
                }
                // Only the first checked item decides the route: a video starts a download and the
                // platform waits in mTag for onVedioDownComplete; otherwise the images are shared.
                if (resources.get(0).getFile_type() != 1) {     //如果第一个勾选的是视频
                    mTag = o;
                    downAD(resources.get(0).getSrc());

                } else {
                    beginShare(o);
                }
                return true;
            }
        };
    }


    /**
     * Asks the user to paste the copied text before opening the platform; posted to the handler so
     * it can be called from any step of the bitmap chain.
     */
    private void showCopyTextDialog(final List<String> imageList, final Object tag) {

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                View inflate = LayoutInflater.from(CouponImageShareActivity.this).inflate(R.layout.dialog_share_copy_close, null);

                TextView title = inflate.findViewById(R.id.dialog_title);
                title.setText(getString(R.string.layout_share_copy_text_dialog_title));
                TextView textView = inflate.findViewById(R.id.dialog_des);
                textView.setText(getString(R.string.layout_share_copy_text_dialog_des));
                inflate.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
                inflate.findViewById(R.id.dialog_des_2).setVisibility(View.VISIBLE);
                TextView textView2 = inflate.findViewById(R.id.dialog_des_2);
                textView2.setText(getString(R.string.layout_share_copy_text_dialog_des2));
                String name = ShareGridView.getShareName(tag);
                HashMap<Integer, String> texts = new HashMap<>();
                // The button label replaces "x" with the platform's display name.
                texts.put(R.id.authorize_submit, getString(R.string.layout_share_copy_text_dialog_btn).replace("x", name));
                texts.put(R.id.iv_close, "");
                CheckBox checkBox2 = inflate.findViewById(R.id.check_box_again);
                checkBox2.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The box state is saved as need_show_share_copy_text, and checkBitmap
                        // skips this dialog while it is true.
                        CouponImageShareActivity.this.getSharedPreferences("app_info", MODE_PRIVATE).edit().putBoolean("need_show_share_copy_text", isChecked).commit();
                    }
                });

                // Confirming closes the dialog and then shares; closing only dismisses it and
                // shares nothing.
                DialogManager.getDialogManager().onShow(CouponImageShareActivity.this, inflate, texts, DIALOG_COPY_TEXT, false, new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View item, String index) {
                        if (item.getId() == R.id.authorize_submit) {
                            DialogManager.getDialogManager().onCancel(CouponImageShareActivity.this, DIALOG_COPY_TEXT);
                            beginShareHasImage(imageList, tag);
                        } else if (item.getId() == R.id.iv_close) {
                            DialogManager.getDialogManager().onCancel(CouponImageShareActivity.this, DIALOG_COPY_TEXT);
                        }
                    }
                });
            }
        });

    }


    /**
     * Shows the wait dialog, saves a selection type matching what was checked, and starts the
     * bitmap chain for the checked items.
     */
    private void beginShare(final Object tag) {
        WaitDialog.show(this, "", true);
        int currentCode = 0;
        int imgNum = 0;
        // imgNum counts every checked item, videos included; currentCode becomes 1 if any checked
        // item is the QR one.
        for (Category.Item item : mCategory.getResource()) {
            if (item.isChecked()) {
                ++imgNum;
                if (item.getQrcode() == 1) {
                    currentCode = 1;
                }
            }
        }
        SharedPreferences sp = getSharedPreferences("image_share_info", MODE_PRIVATE);

        // Image items are counted only when the last saved type was NINE, so count stays 0
        // otherwise and the first rule cannot match.
        int count = 0;
        if (sp.getInt("share_img_num_type", SHARE_IMG_TYPE_DEFAULT_CODE) == SHARE_IMG_TYPE_NINE) {
            for (Category.Item item : mCategory.getResource()) {
                if (item.getFile_type() == 1) {
                    ++count;
                }
            }
        }
        // Choice order: previously NINE with all images still checked keeps NINE (5 images, all 5
        // checked stays NINE); then a single QR item gives CODE; a single other item gives ONE;
        // exactly 9 gives NINE; any other count gives DEFAULT without QR or DEFAULT_CODE with it.
        if (count > 0 && imgNum >= count){
            sp.edit().putInt("share_img_num_type", SHARE_IMG_TYPE_NINE).commit();        //上次记录为九图，且本次勾选数量不少于全部图片数量
        } else if (currentCode != 0 && imgNum == 1) {
            sp.edit().putInt("share_img_num_type", SHARE_IMG_TYPE_CODE).commit();
        } else if (currentCode == 0 && imgNum == 1) {
            sp.edit().putInt("share_img_num_type", SHARE_IMG_TYPE_ONE).commit();
        } else if (imgNum == 9) {
            sp.edit().putInt("share_img_num_type", SHARE_IMG_TYPE_NINE).commit();
        } else {
            if (currentCode == 0) {
                sp.edit().putInt("share_img_num_type", SHARE_IMG_TYPE_DEFAULT).commit();
            } else {
                sp.edit().putInt("share_img_num_type", SHARE_IMG_TYPE_DEFAULT_CODE).commit();
            }
        }

        final List<Category.Item> resources = new ArrayList<>();
        for (int i = 0; i < mCategory.getResource().size(); i++) {
            Category.Item item = mCategory.getResource().get(i);
            if (item.isChecked()) {
                resources.add(item);
            }
        }

        // A new map per share, so URIs from an earlier share are looked up again rather than
        // reused.
        mShareUriList = new HashMap<>();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                checkBitmap(resources, tag);
            }
        });

    }


    /**
     * After a video download, shows the video hint dialog unless the user turned it off, then
     * copies the share text.
     */
    @Override
    public void onVedioDownComplete() {
        super.onVedioDownComplete();
        SharedPreferences sharedPreferences = getSharedPreferences("app_info", MODE_PRIVATE);
        boolean need_show_vedio_dialog = sharedPreferences.getBoolean("need_show_vedio_dialog", true);
        boolean noCopy = true;
        if (need_show_vedio_dialog) {
            showVedioDialog();
            noCopy = false;
        }
        String copyText = getIntent().getStringExtra("share_text");
        SharedPreferences sp = getSharedPreferences("app_info", MODE_PRIVATE);
        if (!TextUtils.isEmpty(copyText)) {
            // For MORE, WX_LOCAL and QQ_LOCAL, the link is appended below a separator read from
            // Config: text, newline, separator, newline, link.
            if (mTag == SharePlatform.MORE || mTag == SharePlatform.WX_LOCAL || mTag == SharePlatform.QQ_LOCAL) {
                if (!TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
                    String separtor = Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n";
                    copyText = copyText + "\n" + separtor + getIntent().getStringExtra("share_link");
                }
            }
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("label", copyText));
            Log.i("ccc", "SharePlatform copy_text   " + copyText);
            // Keeps the last copied text in the "copy_info" preferences under "copy_text".
            getSharedPreferences("copy_info", MODE_PRIVATE).edit().putString("copy_text", copyText).commit();
            // The toast appears only when the video dialog was not shown.
            if (noCopy) {
                Toast.makeText(getContext(), getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Makes sure every checked item has an entry in mShareUriList; the first item still missing
     * one is either saved from mBitmapList or loaded, and the loop stops there.
     */
    private void checkBitmap(final List<Category.Item> resources, final Object tag) {

        List<String> urls = new ArrayList<>();
        for (int i = 0; i < resources.size(); i++) {
            final Category.Item item = resources.get(i);
            if (TextUtils.isEmpty(mShareUriList.get(item.getSrc()))) {
                Bitmap bitmap = mBitmapList.get(item.getSrc());
                if (bitmap == null) {
                    // The load callbacks call this method again, which skips the finished items
                    // and moves to the next one, so items load one at a time. Each callback
                    // records an entry for its key, so the chain ends.
                    loadBitmap(item.getSrc(), resources, tag);
                    return;
                } else {
                    String url = getImageUrl(item.getSrc(), bitmap);
                    mShareUriList.put(item.getSrc(), url);
                }
            }
            // Items marked "default" are left out of the shared list, so a failed load shrinks the
            // share rather than stopping it.
            if (!TextUtils.isEmpty(mShareUriList.get(item.getSrc())) && !mShareUriList.get(item.getSrc()).equals("default")) {
                urls.add(mShareUriList.get(item.getSrc()));
            }

        }
        WaitDialog.cancel(CouponImageShareActivity.this);
        // WXCIRCLE_LOCAL and SINA_LOCAL always go through the copy dialog; the other channels show
        // the copy-text dialog until the user opts out.
        if (tag == SharePlatform.WXCIRCLE_LOCAL || tag == SharePlatform.SINA_LOCAL) {
            showCopyDialog(urls, tag);
            return;
        }
        SharedPreferences sharedPreferences = getSharedPreferences("app_info", MODE_PRIVATE);
        boolean copy = sharedPreferences.getBoolean("need_show_share_copy_text", false);
        if (!copy) {
            showCopyTextDialog(urls, tag);
            return;
        }
        beginShareHasImage(urls, tag);
    }

    /**
     * Saves the bitmap to the system gallery under a name taken from the MD5 of key; digests
     * longer than 10 characters are trimmed from index 6 to one before the end, so a 32-character
     * digest gives 25 characters.
     */
    private String getImageUrl(String key, Bitmap bitmap) {
        String MD5 = MyMD5.generator(key);
        String subMD5 = MD5;
        if (MD5.length() > 10) {
            subMD5 = MD5.substring(6, MD5.length() - 1);
        }
        String url = LocalShareTool.insertImageToSystem(CouponImageShareActivity.this, bitmap, subMD5);
        // Asks the media scanner to index the saved file only when the insert returned a URI; an
        // empty or null result is returned unchanged and becomes "default" in mShareUriList.
        if (!TextUtils.isEmpty(url)) {
            File file = BitmapUtils.getRealPathFromUri_AboveApi19(CouponImageShareActivity.this, Uri.parse(url));
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            sendBroadcast(intent);
        }
        return url;
    }

    /**
     * Loads key through Glide as a bitmap and continues the checkBitmap chain from whichever
     * callback fires.
     */
    private void loadBitmap(final String key, final List<Category.Item> resources, final Object tag) {
        Log.i("ccc", "loadBitmap -----  " + key);
        Glide.with(this).asBitmap().load(key).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failed load is marked "default" so checkBitmap skips this item instead of
                // trying it again.
                mShareUriList.put(key, "default");
                checkBitmap(resources, tag);
                // Returning false leaves Glide's normal target handling in place.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // a picture the gallery refused is marked failed like a failed load, not loaded again
                String url = getImageUrl(key, resource);
                mShareUriList.put(key, TextUtils.isEmpty(url) ? "default" : url);
                checkBitmap(resources, tag);

                return false;

            }
        }).submit();
    }

    /**
     * Starts the platform share 100 ms later with the gallery URIs, then copies the share text and
     * closes the wait dialog.
     */
    private void beginShareHasImage(final List<String> imageList, final Object tag) {
        Log.i("ccc", "beginShareHasImage -----  " + imageList.size());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSaveing = true;
                final Context context = CouponImageShareActivity.this;
                // An empty list, for example when every load failed, shows a toast and stops
                // without copying text.
                if (imageList.size() == 0) {
                    Toast.makeText(CouponImageShareActivity.this, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                    isSaveing = false;
                    return;
                }
                isSaveing = false;
                for (String str : imageList) {
                    Log.i("ccc", "String -----  " + str);
                }
                // Each local channel checks that its app's package is installed before sharing and
                // logs its own analytics label whether or not it is.
                if (tag == SharePlatform.WX_LOCAL) {
                    if (ApkUtil.isInstall(context, "com.tencent.mm")) {
                        LocalShareTool2.shareWXImages(context, imageList, "image_share", "com.tencent.mm.ui.tools.ShareImgUI");
                    } else {
                        Toast.makeText(context, getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx");

                } else if (tag == SharePlatform.QQ_LOCAL) {
                    if (ApkUtil.isInstall(context, "com.tencent.mobileqq")) {
                        LocalShareTool2.shareQQImages(context, imageList, "image_share", "com.tencent.mobileqq.activity.JumpActivity");
                    } else {
                        Toast.makeText(context, getString(R.string.layout_coupondetail_share_qqnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "qq");

                } else if (tag == SharePlatform.WXCIRCLE_LOCAL) {
                    // For more than one image, this only brings the app's main screen to the front
                    // with the images already in the gallery; a single image is sent to the
                    // timeline share screen with the share text.
                    if (imageList.size() > 1) {
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setComponent(comp);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.intent.action.VIEW");
                        startActivity(intent);
                    } else {
                        try {
                            LocalShareTool2.shareWXImage(context, imageList.get(0), getIntent().getStringExtra("share_text"), "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        } catch (Exception ex) {
                            Log.e("ccc", "shareWXImage failed", ex);
                            Toast.makeText(context, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                            WaitDialog.cancel(CouponImageShareActivity.this);
                            return;
                        }
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx_circle");

                } else if (tag == SharePlatform.SINA_LOCAL) {
                    Log.i("ccc", "shareWeiBoImages    " + imageList.size());
                    if (ApkUtil.isInstall(context, "com.sina.weibo")) {
                        LocalShareTool2.shareWeiBoImages(context, imageList, "image_share", getIntent().getStringExtra("share_text"));
                    } else {
                        Toast.makeText(context, getString(R.string.layout_coupondetail_share_sinanotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "sina");
                }else if (tag == SharePlatform.MORE) {
                    // MORE shares only the first URI.
                    LocalShareTool2.moreShare(context, imageList.get(0), "image_share", getIntent().getStringExtra("share_text"));
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "more");
                }

                String copyText = getIntent().getStringExtra("share_text");
                SharedPreferences sp = getSharedPreferences("app_info", MODE_PRIVATE);
                if (!TextUtils.isEmpty(copyText)) {
                    // Same clipboard rule as onVedioDownComplete: the link is appended under the
                    // separator for MORE, WX_LOCAL and QQ_LOCAL.
                    if (tag == SharePlatform.MORE || tag == SharePlatform.WX_LOCAL || tag == SharePlatform.QQ_LOCAL) {
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
                            String separtor = Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n";
                            copyText = copyText + "\n" + separtor + getIntent().getStringExtra("share_link");
                        }
                    }
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setPrimaryClip(ClipData.newPlainText("label", copyText));
                    Log.i("ccc", "SharePlatform copy_text   " + copyText);
                    getSharedPreferences("copy_info", MODE_PRIVATE).edit().putString("copy_text", copyText).commit();


                    // The toast appears only when the user has opted out of the copy-text dialog,
                    // which would otherwise have said the same thing.
                    boolean copy = sp.getBoolean("need_show_share_copy_text", false);
                    if (copy) {
                        Toast.makeText(context, getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
                    }
                }
                WaitDialog.cancel(CouponImageShareActivity.this);
            }
        }, 100);
    }

    /**
     * When the user comes back after the copy dialog's first button, hides that dialog's
     * second-step button once and forgets it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (ShareBtn2 != null) {
                ShareBtn2.setVisibility(View.GONE);
                ShareBtn2 = null;
            }
        } catch (Exception e) {

        }
    }


    /**
     * Offers two ways to share on WXCIRCLE_LOCAL or SINA_LOCAL: share the images, or copy the link
     * and open the app. Any open dialog with the same tag is cancelled first so only one shows.
     */
    public void showCopyDialog(final List<String> imageList, final Object tag) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("ccc", "showCopyDialog   ！！！！！");
                View xmlLayout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_share_circle, null);
                HashMap<Integer, String> texts = new HashMap<>();
                texts.put(R.id.share_btn_1, getString(R.string.zhongcao_share_circle_btn1).replace("x", ShareGridView.getShareName(tag)));
                Log.i("ccc", "goods_type  " + getIntent().getStringExtra("goods_type"));
                String type = getIntent().getStringExtra("goods_type");
                String text = getString(R.string.zhongcao_share_circle_btn2);
                // "tb" goods get a different label for the second button.
                if (!TextUtils.isEmpty(type) && type.equals("tb")) {
                    text = getString(R.string.zhongcao_share_circle_btn3);
                }
                texts.put(R.id.share_btn_2, text);
                texts.put(R.id.share_btn_2_1, text);
                texts.put(R.id.iv_close, "");
                DialogManager.getDialogManager().onCancel(CouponImageShareActivity.this, mDialog_Copy);
                DialogManager.getDialogManager().onShow(CouponImageShareActivity.this, xmlLayout, texts, mDialog_Copy, new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View item, String index) {
                        // Sharing images keeps the dialog open and remembers share_btn_2_1 so
                        // onResume can hide it later.
                        if (item.getId() == R.id.share_btn_1) {
                            beginShareHasImage(imageList, tag);
                            ShareBtn2 = xmlLayout.findViewById(R.id.share_btn_2_1);
                        } else if (item.getId() == R.id.share_btn_2) {
                            CouponManager.copy(getContext(), getIntent().getStringExtra("share_link"));
                            ShareGridView.open(getContext(), tag);
                            DialogManager.getDialogManager().onCancel(CouponImageShareActivity.this, mDialog_Copy);
                        } else if (item.getId() == R.id.iv_close) {
                            DialogManager.getDialogManager().onCancel(CouponImageShareActivity.this, mDialog_Copy);
                        }
                    }
                });
            }
        });

    }


    /**
     * Tells the user the video is saved and offers to open the platform stored in mTag, which must
     * be set by this point; the two "again" views toggle need_show_vedio_dialog off and on.
     */
    public void showVedioDialog() {
        View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_share_vedio, null);
        HashMap<Integer, String> texts = new HashMap<>();
        texts.put(R.id.iv_close, "");
        texts.put(R.id.iv_again, "");
        texts.put(R.id.iv_again_true, "");

        // For MORE the button gets a fixed label and the close icon is hidden; other platforms get
        // a label with "**" replaced by the platform name.
        if (mTag.equals(SharePlatform.MORE)) {
            texts.put(R.id.authorize_submit, "好的");
            xmlLayout.findViewById(R.id.iv_close).setVisibility(View.GONE);
        } else {
            texts.put(R.id.authorize_submit, getString(R.string.share_video_dialog_des_3).replace("**", ShareGridView.getShareName(mTag)));
        }

        DialogManager.getDialogManager().onShow(this, xmlLayout, texts, mDialog_Vedio, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View item, String index) {
                if (item.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(CouponImageShareActivity.this, mDialog_Vedio);
                } else if (item.getId() == R.id.authorize_submit) {
                    ShareGridView.open(getContext(), mTag);
                    DialogManager.getDialogManager().onCancel(CouponImageShareActivity.this, mDialog_Vedio);
                } else if (item.getId() == R.id.iv_again) {
                    item.setVisibility(View.GONE);
                    xmlLayout.findViewById(R.id.iv_again_true).setVisibility(View.VISIBLE);
                    getSharedPreferences("app_info", MODE_PRIVATE).edit().putBoolean("need_show_vedio_dialog", false).commit();
                } else if (item.getId() == R.id.iv_again_true) {
                    item.setVisibility(View.GONE);
                    xmlLayout.findViewById(R.id.iv_again).setVisibility(View.VISIBLE);
                    getSharedPreferences("app_info", MODE_PRIVATE).edit().putBoolean("need_show_vedio_dialog", true).commit();
                }
            }
        });
    }

    /**
     * Click handler that closes the screen.
     */
    @Override
    public void finish(View v) {
        finish();
    }

    /**
     * Adds the SUPER channel, whose clicks the override handler sends to SuperShareActivity.
     */
    @Override
    public void addShareChannel(ShareGridView shareGrid) {
        shareGrid.addShareChannel(getString(R.string.super_share_channel), R.drawable.share_channel_super, SuperSharePlatform.SUPER);
    }

    @Override
    public boolean isShowShareChannelText() {
        return true;
    }

    /**
     * Before goodsNameText's next draw, sets text on textView with its first line indented by that
     * view's width plus 2 dp, so the text starts just after the view; later lines start at the
     * left edge.
     */
    public void calculateImage(final View goodsNameText, final TextView textView, final String text) {
        goodsNameText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                SpannableString spannableString = new SpannableString(text);
                int width = goodsNameText.getWidth();
                LeadingMarginSpan.Standard what = new LeadingMarginSpan.Standard(width + UnitConvert.DpToPx(goodsNameText.getContext(), 2), 0);
                spannableString.setSpan(what, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                textView.setText(spannableString);
                // The listener removes itself so this runs once; returning false cancels that draw
                // so the new text appears on the next pass.
                goodsNameText.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });

    }

    /**
     * Fills layout_code with the info card used by setCodeImage: QR image, goods name and price
     * fields, with the checkbox and picture block hidden.
     */
    private void initCodeLayout(Context context) {
        final View inflate = View.inflate(context, R.layout.activity_coupon_image_share_content, null);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.layout_code);
        relativeLayout.addView(inflate);
        int width = UnitConvert.DpToPx(context, 245);
        inflate.findViewById(R.id.check_box).setVisibility(View.GONE);
        ImageView imageView = inflate.findViewById(R.id.activity_classification_listitem_image); //商品图片
        inflate.findViewById(R.id.layout_image).setVisibility(View.GONE);
        ImageView qrCodeImage = inflate.findViewById(R.id.image_code);
        qrCodeImage.setImageBitmap(mQrCodeBitmap); //二维码图片
        // Without a goods name, the title comes from the share bean and the price fields keep
        // their layout defaults.
        if (TextUtils.isEmpty(getIntent().getStringExtra("goods_name"))) {
            ((TextView) inflate.findViewById(R.id.activity_classification_listitem_name)).setText(mShareBean.getTitle()); //商品名字
            return;
        }   //判断商品是否使用优惠券

        // Expects coupon_type to be set whenever goods_name is. Type "1" shows the post-coupon
        // price, the coupon value and the struck-through original price.
        if (getIntent().getStringExtra("coupon_type").equals("1")) {
            // This pattern prints at most two decimals and drops trailing zeros: 19.90 prints as
            // 19.9 and 20.00 as 20.
            DecimalFormat df = new DecimalFormat("###################.##");

            ((TextView) inflate.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(df.format(Double.parseDouble(getIntent().getStringExtra("coupons_money"))));    //优惠券后价格
            ((TextView) inflate.findViewById(R.id.activity_goods_listitem_conpouprice)).setText("券¥" + getIntent().getStringExtra("cut_money"));  //购物券面值
            ((TextView) inflate.findViewById(R.id.activity_goods_listitem_conpourebate)).setVisibility(View.GONE); //佣金
            TextView goodsPrice = inflate.findViewById(R.id.text_goods_price);
            // The original price is coupon plus post-coupon price summed in hundredths to avoid
            // float drift. Example: "5" and "19.9" give 500 + 1990 = 2490, which is passed to
            // IncomeUtils.divide100 and formatted.
            goodsPrice.setText("¥" + df.format(IncomeUtils.divide100((int) Math.round(Double.parseDouble(getIntent().getStringExtra("cut_money")) * 100) + (int) Math.round(Double.parseDouble(getIntent().getStringExtra("coupons_money")) * 100))));
            goodsPrice.getPaint().setFlags(goodsPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        } else if (getIntent().getStringExtra("coupon_type").equals("0")) {
            // Type "0" hides the coupon fields and shows only the price.
            inflate.findViewById(R.id.text_goods_price).setVisibility(View.GONE);
            inflate.findViewById(R.id.activity_goods_listitem_conpourebate).setVisibility(View.GONE);
            inflate.findViewById(R.id.activity_goods_listitem_conpouprice).setVisibility(View.GONE);
            DecimalFormat df = new DecimalFormat("###################.##");
            ((TextView) inflate.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(df.format(Double.parseDouble(getIntent().getStringExtra("coupons_money"))));    //优惠券后价格

        }
        ((TextView) inflate.findViewById(R.id.activity_classification_listitem_name)).setText(getIntent().getStringExtra("goods_name"));
    }

    /**
     * Takes the edited title and link from SuperShareActivity. It writes them back into this
     * screen's intent, so later copy and share steps use them, and updates the labels.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects a data intent whenever the result is RESULT_OK; an empty title or link keeps the
        // current value.
        if (requestCode == SUPER_SHARE_REQUEST_CODE && resultCode == RESULT_OK) {
            String changeTitle = data.getStringExtra("change_title");
            String changeTkl = data.getStringExtra("change_tkl");
            Log.i("ccc", "onActivityResult   " + changeTitle);
            Log.i("ccc", "onActivityResult   " + changeTkl);
            if (!TextUtils.isEmpty(changeTitle)) {
                getIntent().putExtra("share_text", changeTitle);
                mShareText = changeTitle;
                mShareTv.setText(changeTitle);
            }
            if (!TextUtils.isEmpty(changeTkl)) {
                getIntent().putExtra("share_link", changeTkl);
                mTklTv.setText(changeTkl);
            }
        }
    }

    /**
     * Tag object for the extra SUPER channel, compared by identity in the override click.
     */
    public enum SuperSharePlatform {
        SUPER
    }
}
