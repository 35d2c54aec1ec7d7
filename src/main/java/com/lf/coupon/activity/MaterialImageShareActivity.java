/*
 * Shows a sharing screen for the images, and an optional video, passed in the intent, lets the
 * user tick images, and sends them to the channel tapped in the share grid. showShareCode builds
 * the item list through createCategory, ticks up to nine images and hands the list to
 * ShareImageAdapter, whose mBitmapListener caches loaded bitmaps in mBitmapList. A channel tap
 * goes through getOverrideClick, which shares text only, hands a ticked video to downAD, or
 * reaches beginShare, sometimes after a copy dialog. beginShare drives checkBitmap, which inserts
 * every ticked image into the system gallery, loading uncached ones with Glide and re-entering
 * itself; beginShareHasImage then launches the target and copies the share text. Flags in the
 * "app_info" preferences decide whether the copy-text and video hint dialogs appear.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享页面
 *
 */
public class MaterialImageShareActivity extends ImageShareActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private TextView mShareTv;
    private TextView mTklTv;
    private Bitmap mQrCodeBitmap;
    public Category mCategory;
    /**
     * True from the moment a share starts until beginShareHasImage runs its posted task; while it
     * is true, shouldOverrideClick swallows further channel taps.
     */
    private boolean isSaveing;
    private boolean isShowCode = true;
    private int curIndex = 0;
    private String mShareText;
    /**
     * Keys are the src of the images ticked by showShareCode. Each value stays null until the
     * adapter reports that image's bitmap, so a key with a null value means the bitmap is not yet
     * cached.
     */
    public HashMap<String, Bitmap> mBitmapList;
    /**
     * Maps each ticked src to the gallery URI string it was saved under, or to "default" when
     * loading or saving failed. It is rebuilt empty by each beginShare, so results never carry
     * over between shares.
     */
    private Map<String, String> mShareUriList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records one open event for each creation of the screen.
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_open));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmap's pixel memory if one is held, and drops the reference so nothing draws
        // a recycled bitmap.
        if (mCodeBitmap != null) {
            mCodeBitmap.recycle();
            mCodeBitmap = null;
        }
    }

    @Override
    public List initShareChannel() {
        // Starts from the parent's channel list, adds a MORE entry and removes SAVE, so the grid
        // offers MORE but no save entry.
        List<Object> channelList = super.initShareChannel();
        channelList.add(SharePlatform.MORE);
        channelList.remove(SharePlatform.SAVE);
        return channelList;
    }

    private Bitmap mCodeBitmap;

    @Override
    public void showShareCode(Bitmap bitmap) {
        // Runs once the parent has a code bitmap; the bitmap is only stored here, and the work is
        // rebuilding the item list and the bitmap cache.
        mQrCodeBitmap = bitmap;
        mBitmapList = new HashMap<String, Bitmap>();
        List<String> imagePathList = getIntent().getStringArrayListExtra("imagepaths");
        if (imagePathList == null) {
            imagePathList = new ArrayList<String>();
            imagePathList.add(getIntent().getStringExtra("goods_image"));
        }
        createCategory();
        getSharedPreferences("image_share_info", Context.MODE_PRIVATE);
        // 默认最多选中 9 张图片
        int total = 9;
        // Walks the items in list order and ticks only images (file type 1) until nine are taken;
        // a video item (type 2) is never pre-ticked. For example, a video plus 12 paths gives one
        // video and 11 images, so images one to nine are ticked and the last two are not. Each
        // ticked src is put into mBitmapList with a null value so mBitmapListener knows which
        // bitmaps to keep.
        for (int i = 0; i < mCategory.getResource().size(); i++) {
            Category.Item item = mCategory.getResource().get(i);
            if (item.getFile_type() == 1 && total > 0) {
                mCategory.getResource().get(i).setChecked(true);
                mBitmapList.put(mCategory.getResource().get(i).getSrc(), null);
                total--;
            }
        }
        // The adapter shows the items; loaded bitmaps reach this class only through
        // mBitmapListener, set on the next line.
        ShareImageAdapter mClassifyAdapter = new ShareImageAdapter(this, mCategory, new QrcodeGetListener() {
            @Override
            public void onResourceReady(Category.Item item, Bitmap bitmap) {
            }
        });
        mClassifyAdapter.setBitmapReadyListener(mBitmapListener);
        mRecyclerView.setAdapter(mClassifyAdapter);
    }

    private void createCategory() {// 创建分类集合
        // Reads "imagepaths" from the intent, falling back to the single goods image as
        // showShareCode does.
        Log.i("ccc", "createCategory" + getIntent().getStringExtra("video_url"));
        List<String> imagePathList = getIntent().getStringArrayListExtra("imagepaths");
        if (imagePathList == null) {
            imagePathList = new ArrayList<String>();
            imagePathList.add(getIntent().getStringExtra("goods_image"));
        }
        Category allCatgory = new Category();
        allCatgory.setTitle(getString(R.string.super_share_img_label_all));
        allCatgory.setTotal(0);
        allCatgory.setResource(new ArrayList<Category.Item>());
        int start = 0;
        // With a video URL, the first path becomes the video's poster and is not also added as an
        // image, because start moves to 1. For example, paths [a, b, c] with a video give the
        // items video (poster a), b, c; without a video they give a, b, c. The video branch needs
        // at least one path. The fallback list always has exactly one entry, which is null when
        // "goods_image" is absent.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("video_url"))) {
            Category.Item item = allCatgory.createItem();
            item.setFile_type(2);
            item.setPoster(imagePathList.get(0));
            item.setSrc(getIntent().getStringExtra("video_url"));
            allCatgory.getResource().add(item);
            start++;
            Log.i("ccc", "添加了视频");
        }
        for (int i = start; i < imagePathList.size(); i++) {
            Category.Item item = allCatgory.createItem();
            item.setFile_type(1);
            item.setSrc(imagePathList.get(i));
            allCatgory.getResource().add(item);
        }
        mCategory = allCatgory;
    }

    @Override
    public View getShareView() {
        // Builds the panel above the share grid: a horizontal image strip, the share text, and the
        // optional link row with their copy buttons.
        View shareView = View.inflate(this, R.layout.activity_coupon_image_share_gallery, null);
        mRecyclerView = (RecyclerView) shareView.findViewById(R.id.recyclerview_horizontal);
        LinearLayoutManager mHorizontalManager = new LinearLayoutManager(this);
        mHorizontalManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mHorizontalManager);
        mShareText = getIntent().getStringExtra("share_text");
        if (!TextUtils.isEmpty(mShareText)) {
            // Publishes the share text on PlugApplication.mCurCopy, but only when it is non-empty,
            // so an empty extra never overwrites an earlier value.
            PlugApplication.mCurCopy = mShareText;
        }
        mShareTv = (TextView) shareView.findViewById(R.id.tv_show);
        mTklTv = (TextView) shareView.findViewById(R.id.tv_tkl);
        mShareTv.setText(mShareText);
        // Without a "share_link" extra the whole second text row is hidden, so its copy button
        // cannot be tapped.
        if (TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
            shareView.findViewById(R.id.layout_share_text_2).setVisibility(View.GONE);
        } else {
            mTklTv.setText(getIntent().getStringExtra("share_link"));
        }
        shareView.findViewById(R.id.tv_copy_content).setOnClickListener(this);
        shareView.findViewById(R.id.tv_copy_tkl).setOnClickListener(this);
        return shareView;
    }

    @Override
    public void saveBitmap(File saveFile, String path) {
        // Renders only when the target file is missing, so an existing file is never overwritten.
        // The bitmap takes layout_goods' width and its height minus 5 dp. createBitmap throws if
        // either size is zero or less, so the views must already be laid out.
        if (!saveFile.exists()) {
            saveFile.getParentFile().mkdirs();
            View view = getBitmapView();
            View contentLayout = view.findViewById(R.id.layout_goods);
            Bitmap bitmap = Bitmap.createBitmap(contentLayout.getWidth(), contentLayout.getHeight() - UnitConvert.DpToPx(this, 5),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            View layoutImages = view.findViewById(R.id.layout_image);
            layoutImages.draw(canvas);
            // Moves the canvas origin down by the image block's height, so layout_info is drawn
            // directly beneath the images, not on top of them.
            canvas.translate(0, layoutImages.getHeight());

            view.findViewById(R.id.layout_info).draw(canvas);
            canvas.translate(0, view.findViewById(R.id.layout_info).getHeight());

            BitmapUtils.saveBitmap(bitmap, path);
        }
    }

    @Override
    public void onClick(View v) {
        // Copies the raw intent extras, not the text shown on screen, although both come from the
        // same extras.
        if (v.getId() == R.id.tv_copy_content) {
            CouponManager.copy(this, getIntent().getStringExtra("share_text"));
        } else if (v.getId() == R.id.tv_copy_tkl) {
            CouponManager.copy(this, getIntent().getStringExtra("share_link"));
        }
    }

    @Override
    public boolean isShowShareChannelText() {
        return true;
    }

    @Override
    public ShareGridView.OverrideClick getOverrideClick(final ShareGridView v) {
        // Every path in this handler returns true, so the grid never runs its own share for a
        // tapped channel; this class does all the work.
        return new ShareGridView.OverrideClick() {

            @Override
            public boolean shouldOverrideClick(final Object tag) {
                // Ignores taps while an earlier share is still being prepared.
                if (isSaveing) {
                    return true;
                }
                if (isShowCode) {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_has_code), "show");
                } else {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_has_code), "no");
                }
                v.setShareBean(mShareBean);
                final List<Category.Item> imgList = new ArrayList<Category.Item>();
                for (Category.Item item : mCategory.getResource()) {
                    if (item.isChecked()) {
                        imgList.add(item);
                    }
                }
                // Nothing ticked: if showShareCode pre-ticked no image either (for example only a
                // video was passed), only the text is shared. Otherwise the user unticked
                // everything, and a toast asks them to pick an image.
                if (imgList.size() == 0) {
                    if (mBitmapList.size() == 0) {
                        String text = getIntent().getStringExtra("share_text");
                        LocalShareTool2.shareText(MaterialImageShareActivity.this, text, (SharePlatform) tag);
                    } else {
                        Toast.makeText(MaterialImageShareActivity.this, "未选中任何图片", Toast.LENGTH_LONG).show();
                        isSaveing = false;

                    }
                    return true;
                }
                // Only the first ticked item is tested. The video, when present, is always first
                // in the list, so ticking it turns the whole tap into a video share. The tag is
                // kept in mTag for onVedioDownComplete and showVedioDialog.
                if (imgList.get(0).getFile_type() != 1) {
                    mTag = tag;
                    downAD(imgList.get(0).getSrc());
                    return true;
                }
                // WXCIRCLE_LOCAL and SINA_LOCAL always get showCopyDialog. Every other channel
                // shares at once when "need_show_share_copy_text" is true, and otherwise first
                // sees the copy-text dialog, whose checkbox sets that flag.
                if (tag != SharePlatform.WXCIRCLE_LOCAL && tag != SharePlatform.SINA_LOCAL) {
                    if (getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean("need_show_share_copy_text", false)) {
                        beginShare(tag);
                    } else {
                        showCopyTextDialog(tag);
                    }
                } else {
                    showCopyDialog(tag);
                    return true;
                }
                return true;
            }
        };
    }

    private void showCopyTextDialog(final Object tag) {
        View vieww = LayoutInflater.from(MaterialImageShareActivity.this).inflate(R.layout.dialog_share_copy_close, null);
        TextView des_tv = vieww.findViewById(R.id.dialog_title);
        des_tv.setText(getString(R.string.layout_share_copy_text_dialog_title));
        des_tv = vieww.findViewById(R.id.dialog_des);
        des_tv.setText(getString(R.string.layout_share_copy_text_dialog_des));
        vieww.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        vieww.findViewById(R.id.dialog_des_2).setVisibility(View.VISIBLE);
        ((TextView) vieww.findViewById(R.id.dialog_des_2)).setText(getString(R.string.layout_share_copy_text_dialog_des2));
        // The confirm button's label comes from a template in which "x" is replaced by the
        // channel's display name.
        String shareName = ShareGridView.getShareName(tag);
        // Maps each clickable view id to the text DialogManager puts on it; an empty string is
        // given for the close icon.
        HashMap<Integer, String> colors = new HashMap<Integer, String>();
        colors.put(R.id.authorize_submit, getString(R.string.layout_share_copy_text_dialog_btn).replace("x", shareName));
        colors.put(R.id.iv_close, "");
        CheckBox checkBox = vieww.findViewById(R.id.check_box_again);
        // Writes the checkbox state on each change; once it is stored as true, getOverrideClick
        // skips this dialog and shares directly.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("need_show_share_copy_text", b).commit();
            }
        });
        DialogManager.getDialogManager().onShow(MaterialImageShareActivity.this, vieww, colors, DIALOG_COPY_TEXT, false, new DialogClickListener() {

            @Override
            public void onDialogItemClick(View view, String tag2) {
                // Closes the dialog before starting the share, so the wait dialog shown by
                // beginShare is not stacked under it.
                if (view.getId() == R.id.authorize_submit) {
                    DialogManager.getDialogManager().onCancel(MaterialImageShareActivity.this, DIALOG_COPY_TEXT);
                    beginShare(tag);
                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(MaterialImageShareActivity.this, DIALOG_COPY_TEXT);
                }
            }
        });
    }

    BitmapReadyListener mBitmapListener = new BitmapReadyListener() {
        @Override
        public void onResourceReady(Category.Item item, Bitmap bitmap) {
            // Keeps only bitmaps whose src was pre-ticked and whose item's qrcode value is not 1.
            // Images the user ticks later have no key, so checkBitmap loads them through Glide.
            if (mBitmapList.containsKey(item.getSrc()) && item.getQrcode() != 1) {
                mBitmapList.put(item.getSrc(), bitmap);
            }
        }
    };

    private String DIALOG_COPY_TEXT = "DIALOG_COPY_TEXT";

    /**
     * Created with the activity instance, so its posts run on the looper of the thread that built
     * the activity.
     */
    private Handler mHandler = new Handler();

    private String mDialog_Copy = "Dialog_Copy_WX_FRIEND";

    private String mDialog_Vedio = "Dialog_Vedio";

    /**
     * Channel tag saved for the video path. showVedioDialog calls equals on it, so it must be set
     * before that dialog is shown.
     */
    private Object mTag;

    private void beginShare(final Object tag) {
        // Sets the busy flag and shows the wait dialog at once. The collection work runs 100 ms
        // later on the handler's thread, after this method returns.
        isSaveing = true;
        WaitDialog.show(MaterialImageShareActivity.this, "正在保存...", true);
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                for (Category.Item item : mCategory.getResource()) {
                    if (item.isChecked()) {
                        item.getQrcode();
                    }
                }
                List<Category.Item> imgList = new ArrayList<Category.Item>();
                for (int i = 0; i < mCategory.getResource().size(); i++) {
                    Category.Item item = mCategory.getResource().get(i);
                    if (item.isChecked()) {
                        imgList.add(item);
                    }
                }
                // A fresh map for each share, so checkBitmap starts with no recorded URIs.
                mShareUriList = new HashMap<String, String>();
                checkBitmap(imgList, tag);
            }
        }, 100);


    }


    @Override
    public void onVedioDownComplete() {
        super.onVedioDownComplete();
        boolean isFirst = false;
        // The video hint dialog shows by default. Once the user turns it off in that dialog, a
        // short toast appears instead, after the text is copied.
        if (getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean("need_show_vedio_dialog", true)) {
            isFirst = false;
            showVedioDialog();
        } else {
            isFirst = true;
        }
        String shareTxt = getIntent().getStringExtra("share_text");
        getSharedPreferences("app_info", Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(shareTxt)) {
            // For MORE, WX_LOCAL and QQ_LOCAL with a link, the separator line and the link are
            // appended. For example, text "A", link "L" and the default separator give
            // "A\n--------------------------\nL".
            if ((mTag == SharePlatform.MORE || mTag == SharePlatform.WX_LOCAL || mTag == SharePlatform.QQ_LOCAL) &&
                    !TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
                String fenge = Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n";
                shareTxt = shareTxt + "\n" + fenge + getIntent().getStringExtra("share_link");
            }
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboardManager.setPrimaryClip(ClipData.newPlainText("label", shareTxt));
            Log.i("ccc", "SharePlatform copy_text" + "   " + shareTxt);
            // The copied text is also stored under "copy_text" in the "copy_info" preferences.
            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit()
                    .putString("copy_text", shareTxt).commit();
            if (isFirst) {
                Toast.makeText(getContext(), getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Re-entrant collection loop. Each item without a recorded result uses its cached bitmap, or
     * starts a Glide load and returns; the load callback records a result and calls this method
     * again. With three items where the second is not cached, pass one inserts item one and starts
     * loading item two; pass two skips item one, finds item two recorded, inserts item three, and
     * shares. Every load records a non-empty value, so each item causes at most one load.
     */
    private void checkBitmap(List<Category.Item> imgList, Object tag) {
        List<String> pathList = new ArrayList<String>();
        for (int i = 0; i < imgList.size(); i++) {
            Category.Item item = imgList.get(i);

            if (TextUtils.isEmpty(mShareUriList.get(item.getSrc()))) {
                Bitmap bitmap = mBitmapList.get(item.getSrc());
                if (bitmap == null) {
                    // 图片未加载，加载完成后重新检查
                    loadBitmap(item.getSrc(), imgList, tag);
                    return;
                }
                // If the gallery insert returns an empty string, the item is left out of this pass
                // and stays unrecorded, so a later re-entry tries the insert again.
                mShareUriList.put(item.getSrc(), getImageUrl(item.getSrc(), bitmap));
            }
            // Only real URIs are shared; "default" marks an image whose load or save failed.
            if (!TextUtils.isEmpty(mShareUriList.get(item.getSrc())) && !mShareUriList.get(item.getSrc()).equals("default")) {
                pathList.add(mShareUriList.get(item.getSrc()));
            }
        }
        beginShareHasImage(pathList, tag);

    }

    private String getImageUrl(String src, Bitmap bitmap) {
        // The name is derived from the src alone, so the same image always gets the same name.
        // Names longer than 10 characters drop their first six and last characters; a 32-character
        // digest keeps indices 6 to 30, which is 25 characters.
        String imageName = MyMD5.generator(src);
        if (imageName.length() > 10) {
            imageName = imageName.substring(6, imageName.length() - 1);
        }
        String imageUrl = LocalShareTool.insertImageToSystem(MaterialImageShareActivity.this, bitmap, imageName);
        // After a successful insert, the file behind the returned URI is broadcast to the media
        // scanner so gallery apps pick it up.
        if (!TextUtils.isEmpty(imageUrl)) {
            File file = BitmapUtils.getRealPathFromUri_AboveApi19(MaterialImageShareActivity.this, Uri.parse(imageUrl));
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        }
        return imageUrl;
    }

    private void loadBitmap(final String src, final List<Category.Item> imgList, final Object tag) {
        // submit() runs the load without a view target; the result arrives only through the
        // listener below, which returns false so Glide's default handling also runs.
        Glide.with(this).asBitmap().load(src).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                // A failed load is marked "default" so the next checkBitmap pass skips the image
                // rather than loading it again.
                mShareUriList.put(src, "default");
                checkBitmap(imgList, tag);
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // a picture the gallery refused is marked failed like a failed load, not loaded again
                String url = getImageUrl(src, resource);
                mShareUriList.put(src, TextUtils.isEmpty(url) ? "default" : url);
                checkBitmap(imgList, tag);
                return false;
            }
        }).submit();
    }

    private void beginShareHasImage(final List<String> pathList, final Object tag) {

        // Runs another 100 ms later; the busy flag is cleared inside the posted task on both the
        // success and failure paths.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSaveing = true;
                // If every image failed, the wait dialog closes and a failure toast replaces the
                // share.
                if (pathList.size() == 0) {
                    WaitDialog.cancel(MaterialImageShareActivity.this);
                    Toast.makeText(MaterialImageShareActivity.this, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                    isSaveing = false;
                    return;
                }
                isSaveing = false;
                // Each branch checks the tag by identity. Tags other than these five launch
                // nothing, but the clipboard step below still runs.
                if (tag == SharePlatform.WX_LOCAL) {
                    if (ApkUtil.isInstall(MaterialImageShareActivity.this, "com.tencent.mm")) {
                        LocalShareTool2.shareWXImages(MaterialImageShareActivity.this, pathList, "image_share", "com.tencent.mm.ui.tools.ShareImgUI");
                    } else {
                        Toast.makeText(MaterialImageShareActivity.this, getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx");
                } else if (tag == SharePlatform.QQ_LOCAL) {
                    if (ApkUtil.isInstall(MaterialImageShareActivity.this, "com.tencent.mobileqq")) {
                        LocalShareTool2.shareQQImages(MaterialImageShareActivity.this, pathList, "image_share", "com.tencent.mobileqq.activity.JumpActivity");
                    } else {
                        Toast.makeText(MaterialImageShareActivity.this, getString(R.string.layout_coupondetail_share_qqnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "qq");
                } else if (tag == SharePlatform.WXCIRCLE_LOCAL) {
                    Log.i("ccc", "WXCIRCLE_LOCAL" + "  ------------- " + pathList.size());
                    // With more than one image, the target app is only brought to the front and no
                    // image is passed to it; the images are already in the gallery. A single image
                    // is sent to its timeline screen, and any exception from that call is dropped.
                    if (pathList.size() > 1) {
                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setComponent(cmp);
                        startActivity(intent);
                        Log.i("ccc", "startActivity" + "  ------------- " + "com.tencent.mm.ui.LauncherUI");
                    } else {
                        try {
                            LocalShareTool2.shareWXImage(MaterialImageShareActivity.this, pathList.get(0), getIntent().getStringExtra("share_text"), "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        } catch (Exception e) {
                            // 分享失败时忽略
                        }

                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx_circle");
                } else if (tag == SharePlatform.SINA_LOCAL) {
                    Log.i("ccc", "shareWeiBoImages" + "    " + pathList.size());
                    if (ApkUtil.isInstall(MaterialImageShareActivity.this, "com.sina.weibo")) {
                        LocalShareTool2.shareWeiBoImages(MaterialImageShareActivity.this, pathList, "image_share", getIntent().getStringExtra("share_text"));
                    } else {
                        Toast.makeText(MaterialImageShareActivity.this, getString(R.string.layout_coupondetail_share_sinanotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "sina");
                } else if (tag == SharePlatform.MORE) {
                    // MORE passes only the first saved image, together with the share text.
                    LocalShareTool2.moreShare(MaterialImageShareActivity.this, pathList.get(0), "image_share", getIntent().getStringExtra("share_text"));
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "more");
                }
                String shareTxt = getIntent().getStringExtra("share_text");
                SharedPreferences sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
                if (!TextUtils.isEmpty(shareTxt)) {
                    // Builds the same text-plus-link clipboard string as onVedioDownComplete, for
                    // the same three channels.
                    if ((tag == SharePlatform.MORE || tag == SharePlatform.WX_LOCAL || tag == SharePlatform.QQ_LOCAL) &&
                            !TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
                        String fenge = Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n";
                        shareTxt = shareTxt + "\n" + fenge + getIntent().getStringExtra("share_link");
                    }
                    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("label", shareTxt));
                    Log.i("ccc", "SharePlatform copy_text" + "   " + shareTxt);
                    getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit()
                            .putString("copy_text", shareTxt).commit();
                    // The toast appears only for users who turned off the copy-text dialog, since
                    // they never saw its explanation.
                    if (sharedPreferences.getBoolean("need_show_share_copy_text", false)) {
                        Toast.makeText(MaterialImageShareActivity.this, getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
                    }
                }
                // Reached on every success path, so the wait dialog opened by beginShare always
                // closes here.
                WaitDialog.cancel(MaterialImageShareActivity.this);
            }
        }, 100);
    }

    private View xmlLayout;

    public void showCopyDialog(final Object tag) {
        // Kept in a field so the click handler can hide share_btn_2_1 after the first button is
        // used.
        xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_share_circle, null);
        HashMap<Integer, String> colors = new HashMap<Integer, String>();
        colors.put(R.id.share_btn_1, getString(R.string.zhongcao_share_circle_btn1).replace("x", ShareGridView.getShareName(tag)));
        colors.put(R.id.share_btn_2, getString(R.string.zhongcao_share_circle_btn2));
        colors.put(R.id.share_btn_2_1, getString(R.string.zhongcao_share_circle_btn2));
        colors.put(R.id.iv_close, "");
        // Without a link, both link buttons are hidden, and the first button takes the btn0
        // template in place of btn1.
        if (TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
            xmlLayout.findViewById(R.id.share_btn_2).setVisibility(View.GONE);
            xmlLayout.findViewById(R.id.share_btn_2_1).setVisibility(View.GONE);
            colors.put(R.id.share_btn_1, getString(R.string.zhongcao_share_circle_btn0).replace("x", ShareGridView.getShareName(tag)));
        }
        // Closes any copy dialog still open under the same tag before showing this one, so only
        // one can be open at a time.
        DialogManager.getDialogManager().onCancel(this, mDialog_Copy);
        DialogManager.getDialogManager().onShow(this, xmlLayout, colors, mDialog_Copy, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String color) {
                if (view.getId() == R.id.share_btn_1) {
                    beginShare(tag);
                    xmlLayout.findViewById(R.id.share_btn_2_1).setVisibility(View.GONE);
                    DialogManager.getDialogManager().onCancel(MaterialImageShareActivity.this, mDialog_Copy);
                } else if (view.getId() == R.id.share_btn_2) {
                    CouponManager.copy(MaterialImageShareActivity.this.getContext(), getIntent().getStringExtra("share_link"));
                    ShareGridView.open(getContext(), tag);
                    DialogManager.getDialogManager().onCancel(MaterialImageShareActivity.this, mDialog_Copy);
                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(MaterialImageShareActivity.this, mDialog_Copy);
                }
            }
        });
    }


    public void showVedioDialog() {
        View xmlLayout = LayoutInflater.from(this).inflate(R.layout.dialog_share_vedio, null);
        HashMap<Integer, String> colors = new HashMap<Integer, String>();
        colors.put(R.id.iv_close, "");
        colors.put(R.id.iv_again, "");
        colors.put(R.id.iv_again_true, "");
        // For MORE the confirm button shows fixed text and the close icon is hidden. For other
        // channels the label template has "**" replaced by the channel name.
        if (mTag.equals(SharePlatform.MORE)) {
            colors.put(R.id.authorize_submit, "好的");
            xmlLayout.findViewById(R.id.iv_close).setVisibility(View.GONE);
        } else {
            colors.put(R.id.authorize_submit, getString(R.string.share_video_dialog_des_3).replace("**", ShareGridView.getShareName(mTag)));
        }
        DialogManager.getDialogManager().onShow(this, xmlLayout, colors, mDialog_Vedio, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String color) {
                if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(MaterialImageShareActivity.this, mDialog_Vedio);
                } else if (view.getId() == R.id.authorize_submit) {
                    ShareGridView.open(getContext(), mTag);
                    DialogManager.getDialogManager().onCancel(MaterialImageShareActivity.this, mDialog_Vedio);
                } else if (view.getId() == R.id.iv_again) {
                    view.setVisibility(View.GONE);
                    xmlLayout.findViewById(R.id.iv_again_true).setVisibility(View.VISIBLE);
                    getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("need_show_vedio_dialog", false).commit();
                } else if (view.getId() == R.id.iv_again_true) {
                    view.setVisibility(View.GONE);
                    xmlLayout.findViewById(R.id.iv_again).setVisibility(View.VISIBLE);
                    getSharedPreferences("app_info", Context.MODE_PRIVATE).edit().putBoolean("need_show_vedio_dialog", true).commit();
                }
            }
        });
    }

    @Override
    public void finish(View view) {
        // Closes the activity; the view argument is not used.
        finish();
    }

    public enum SuperSharePlatform {
        SUPER,
    }
}
