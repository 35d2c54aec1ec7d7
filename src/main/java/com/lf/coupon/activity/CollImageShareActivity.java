/*
 * Builds a shareable poster for a collection of goods images and hands it to the share platform
 * the user picks. getShareView sizes a DorriNor gallery from the first image path in the launching
 * intent, and showShareCode then gives it a SampleAdapter page showing the QR code bitmap, the
 * user's name and avatar, and up to five of the images. A tap on the share grid goes through
 * getOverrideClick, which may first show a copy-text dialog. beginShare and beginShareHasImage
 * then render the current page to a bitmap, insert it into the system image store and start the
 * platform share with a template text whose #link# is replaced by a short URL. The isSaveing flag
 * is shared between the tap handler and the rendering step, so taps made while a poster is
 * rendering are dropped.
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
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.briroza.findplug.PlugApplication;
import com.lf.app.App;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.MyMD5;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ImageShareActivity;
import com.lf.tools.share.LocalShareTool;
import com.lf.tools.share.LocalShareTool2;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.user.UserManager;
import com.dorrinor.android.DorriNor;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollImageShareActivity extends ImageShareActivity implements DorriNor.OnGalleryPageSelectListener, View.OnClickListener
{
    /**
     * Chooses between the two poster variants: when true the rendered height loses 5dp and the
     * image mark is the hash of the first path; when false the full height is kept and the hash
     * input gets a "no_code" suffix, so the two variants never share a mark.
     */
    private boolean isShowCode = true;

    interface CheckedChangedListener
    {
        public void onCheckedChanged(int index, boolean checked);
    }

    private int curIndex = 0;
    public HashMap<Integer, Bitmap> mBitmapList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // The superclass must have set up its content view by now, otherwise findViewById below
        // returns null and setBackgroundColor throws.
        super.onCreate(savedInstanceState);
        mBitmapList = new HashMap<Integer, Bitmap>();
        findViewById(R.id.share_grid).setBackgroundColor(getResources().getColor(R.color.background));
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_open));
    }

    @Override
    public ShareBean getShareBean()
    {
        try
        {
            ShareBean bean = new ShareBean();

            // The template may carry a #link# placeholder; here it is kept as is, and only
            // beginShareHasImage swaps it for a short URL.
            String share = Config.getConfig().getString("multi_share_template", "【这些商品你肯定会喜欢】，点击链接#link# 即可查看！");
            // Escaping every % as %25 first makes decode turn them back into literal percent signs
            // instead of reading them as escape sequences, which URLDecoder would reject with an
            // exception when malformed.
            share = share.replaceAll("%", "%25");
            share = URLDecoder.decode(share, "utf-8");
            bean.setContent(share);
            bean.setTitle(share);
            bean.setUrl(getIntent().getStringExtra("coll_url"));
            return bean;
        } catch (Exception e)
        {
            // Any failure, including an unsupported encoding or a malformed template, makes the
            // whole bean null rather than a partly filled one.
            return null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mCodeBitmap != null)
        {
            mCodeBitmap.recycle();
            mCodeBitmap = null;
        }
    }

    @Override
    public List initShareChannel()
    {
        // MORE is appended at the end of the inherited channel list and SAVE is taken out, so this
        // screen offers a generic share target but no plain save button.
        List<SharePlatform> mChanels = super.initShareChannel();
        mChanels.add(SharePlatform.MORE);
        mChanels.remove(SharePlatform.SAVE);
        return mChanels;
    }

    private DorriNor dorriNor;
    private String mShareText;

    @Override
    public View getShareView()
    {
        // A new layout is inflated on every call, but the gallery is looked up and sized only the
        // first time, while dorriNor is still null.
        View shareView = View.inflate(this, R.layout.activity_coupon_image_share_gallery3, null);
        if (dorriNor == null)
        {
            dorriNor = (DorriNor) shareView.findViewById(R.id.dorrinor);
            // The intent must carry a non-empty "imagepaths" list; get(0) throws on an empty list
            // and a missing extra gives null.
            List<String> paths = getIntent().getStringArrayListExtra("imagepaths");
            int w = 245;
            // The page width is fixed at 245dp and the height comes from the first image. For
            // example, a measured 300 gives 300 + 190 = 490dp; a result of -1 falls back to 245,
            // giving 435dp.
            int h = Utils.MeasureWithUrl(paths.get(0), w);
            if (h == -1)
            {
                h = 245;
            }
            h = h + 190;
            dorriNor.initViewPager(this, UnitConvert.DpToPx(this, w), UnitConvert.DpToPx(this, h));

            dorriNor.setOnGalleryPageSelectListener(this);
        }
        mShareText = getIntent().getStringExtra("share_text");
        // The share text is published through PlugApplication only when it is non-empty, so an
        // earlier value stays in place otherwise.
        if(!TextUtils.isEmpty(mShareText)) PlugApplication.mCurCopy = mShareText;
        return shareView;
    }

    @Override
    public View getBitmapView()
    {
        // Works only after showShareCode has installed a SampleAdapter, and returns null until the
        // pager has reported a primary page through setPrimaryItem.
        SampleAdapter adapter = (SampleAdapter) dorriNor.getViewPager().getAdapter();
        return adapter.getPrimaryItem();
    }

    @Override
    public void saveBitmap(File file, String name)
    {
        // 保存图片
        if (!file.exists())
        {
            // 创建文件夹
            file.getParentFile().mkdirs();
            // Only the image and info sections are drawn, stacked: the image section first, then
            // the canvas is shifted down by its height before the info section is drawn. The
            // bitmap is 5dp shorter than the whole goods layout; if 5dp comes to 15px, a 900px
            // layout gives an 885px bitmap.
            View shareView = getBitmapView();
            View item = shareView.findViewById(R.id.layout_goods);
            Bitmap b = Bitmap.createBitmap(item.getWidth(), item.getHeight() - UnitConvert.DpToPx(this, 5.0F),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            // The draw filter turns on anti-aliasing and bitmap filtering for everything drawn
            // onto this canvas, which smooths scaled images in the saved file.
            PaintFlagsDrawFilter setfil = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            canvas.setDrawFilter(setfil);
            View goodsImage = shareView.findViewById(R.id.layout_image);
            goodsImage.draw(canvas);
            canvas.translate(0, goodsImage.getHeight());
            View infoImage = shareView.findViewById(R.id.layout_info);
            infoImage.draw(canvas);
            canvas.translate(0, infoImage.getHeight());
            // The target is chosen by name; the file argument is only used for the existence check
            // and to create its parent folders.
            BitmapUtils.saveBitmap(b, name);
        }
    }

    @Override
    public ShareGridView.OverrideClick getOverrideClick(final ShareGridView shareGrid)
    {
        return new ShareGridView.OverrideClick()
        {

            @Override
            public boolean shouldOverrideClick(final Object tag)
            {
                // 判断是否在保存中
                if (isSaveing)
                    return true;
                // Logs whether the poster being shared carries the code ("show") or not ("no")
                // before any share work starts.
                if (isShowCode)
                {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext,
                            getString(R.string.zc_image_share_has_code), "show");
                } else
                {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext,
                            getString(R.string.zc_image_share_has_code), "no");
                }
                // 重新设置分享的数据
                shareGrid.setShareBean(mShareBean);
                // 判断点中的是否为新浪微博
                if (tag == SharePlatform.SINA_LOCAL)
                {
                    beginShare(tag);
                } else
                {
                    SharedPreferences sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
                    // The flag defaults to false, so a fresh install always gets the dialog before
                    // its first non-SINA share.
                    boolean isShowCopyDialog = sharedPreferences.getBoolean("need_show_share_copy_text", false);
                    if (!isShowCopyDialog)
                    {
                        showCopyTextDialog(tag);
                    } else
                    {
                        beginShare(tag);
                    }

                }
                return true;
            }
        };
    }

    /**
     * 显示复制文案的dialog
     */
    private void showCopyTextDialog(final Object tag)
    {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_copy_close, null);
        TextView mDialogTitle = (TextView) contentView.findViewById(R.id.dialog_title);
        mDialogTitle.setText(getString(R.string.layout_share_copy_text_dialog_title));
        TextView mDialogDes = (TextView) contentView.findViewById(R.id.dialog_des);
        mDialogDes.setText(R.string.layout_share_copy_text_dialog_des);
        contentView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        contentView.findViewById(R.id.dialog_des_2).setVisibility(View.VISIBLE);
        ((TextView) contentView.findViewById(R.id.dialog_des_2)).setText(R.string.layout_share_copy_text_dialog_des2);

        String shareName = ShareGridView.getShareName(tag);
        HashMap<Integer, String> map = new HashMap<>();
        // The button label gets every "x" in the string resource replaced by the platform name
        // from ShareGridView, so the label names the chosen target.
        map.put(R.id.authorize_submit, getString(R.string.layout_share_copy_text_dialog_btn).replace("x", shareName));
        // The map pairs each clickable view id with its text; the close icon gets an empty string
        // because it shows no label.
        map.put(R.id.iv_close, "");

        CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.check_box_again);
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stores the box state straight away on each change, so unchecking it again brings
                // the dialog back on the next share.
                getSharedPreferences("app_info", MODE_PRIVATE).edit().putBoolean("need_show_share_copy_text", isChecked).commit();
            }
        });
        // DIALOG_COPY_TEXT is the key that onCancel uses below to close this exact dialog.
        DialogManager.getDialogManager().onShow(this, contentView, map, DIALOG_COPY_TEXT, false, new DialogClickListener()
        {
            @Override
            public void onDialogItemClick(View item, String text)
            {
                if (item.getId() == R.id.authorize_submit)
                {
                    // The dialog is closed before sharing starts, so it is gone before the wait
                    // dialog appears; closing with the icon cancels the share entirely.
                    DialogManager.getDialogManager().onCancel(CollImageShareActivity.this, DIALOG_COPY_TEXT);
                    beginShare(tag);
                } else if (item.getId() == R.id.iv_close)
                {
                    DialogManager.getDialogManager().onCancel(CollImageShareActivity.this, DIALOG_COPY_TEXT);
                }
            }
        });
    }

    /**
     * 开始分享的流程
     */
    private void beginShare(final Object tag)
    {
        // The wait dialog is shown here and closed by beginShareHasImage on each of its exits:
        // render failure, a failed single-image timeline share, or the normal end.
        WaitDialog.show(this, "正在保存...", true);
        mImgPaths = getIntent().getStringArrayListExtra("imagepaths");
        beginShareHasImage(tag);
    }

    /**
     * 开始分享带有图片的分享
     *
     * @param tag 分享的平台
     */
    private void beginShareHasImage(final Object tag)
    {
        // The handler is created on the thread that handles the tap, so the posted work runs on
        // that same thread 100 ms later. This lets the current call return first, giving the wait
        // dialog a chance to draw before the rendering below runs.
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Set before rendering so that the tap handler ignores further share taps until
                // the flag is cleared below.
                isSaveing = true;
                List<String> imagePaths = new ArrayList<String>();
                Intent intent = getIntent();
                View shareView = getBitmapView();
                View goodsLayout = shareView.findViewById(R.id.layout_goods);
                // The with-code variant leaves the bottom 5dp out of the bitmap, matching the
                // height cut used by saveBitmap.
                int height = isShowCode ? goodsLayout.getHeight() - UnitConvert.DpToPx(CollImageShareActivity.this, 5.0F) : goodsLayout.getHeight();
                List<String> goodsImagePaths = intent.getStringArrayListExtra("imagepaths");
                Bitmap b = Bitmap.createBitmap(goodsLayout.getWidth(), height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                goodsLayout.draw(canvas);
                // The mark is a hash of the first image path, so rendering the same collection
                // again reuses the same mark for the same variant.
                String mark = isShowCode ? MyMD5.generator(goodsImagePaths.get(0)) : MyMD5.generator(goodsImagePaths
                        .get(0) + "no_code");
                if (mark.length() > 10)
                {
                    // Keeps characters 6 up to the one before last. If the hash is 32 characters
                    // long, this keeps indexes 6 to 30, giving 25 characters; hashes of 10
                    // characters or fewer are used whole.
                    mark = mark.substring(6, mark.length() - 1);
                }
                // An empty or null result means the image could not be stored, and it is then
                // reported below as a share failure.
                String url = LocalShareTool.insertImageToSystem(CollImageShareActivity.this, b, mark);
                if (!TextUtils.isEmpty(url))
                {
                    File imageFile = BitmapUtils.getRealPathFromUri_AboveApi19(CollImageShareActivity.this,
                            Uri.parse(url));
                    // The scanner broadcast for the real file path makes the new image show up in
                    // gallery apps right away.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile)));
                    // imagePaths is a fresh list and gets at most this one entry, so the branches
                    // below see either one path or none.
                    imagePaths.add(url);
                }
                // With nothing stored the share is abandoned: the wait dialog closes, a failure
                // toast is shown and isSaveing is cleared so the user can try again.
                if (imagePaths.size() == 0)
                {
                    WaitDialog.cancel(CollImageShareActivity.this);
                    Toast.makeText(CollImageShareActivity.this, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                    isSaveing = false;
                    return;
                }
                isSaveing = false;
                // The share text is the config template with #link# replaced by the short form of
                // the bean's URL; this text is what the clipboard gets below.
                String share = Config.getConfig()
                        .getString("multi_share_template", "【这些商品你肯定会喜欢】，点击链接#link#即可查看！")
                        .replace("#link#", ShortUrlLoader.getInstance(CollImageShareActivity.this).getShortUrl(mShareBean.getUrl()));
                // Each platform branch checks that the target app is installed, starts its share
                // or shows a not-installed toast, and then logs the click with a platform label. A
                // click is logged even when the app is missing.
                if (tag == SharePlatform.WX_LOCAL)
                {
                    if (com.lf.controler.tools.ApkUtil.isInstall(CollImageShareActivity.this, "com.tencent.mm"))
                    {
                        LocalShareTool2.shareWXImages(CollImageShareActivity.this, imagePaths, "image_share",
                                "com.tencent.mm.ui.tools.ShareImgUI");
                    } else
                    {
                        Toast.makeText(CollImageShareActivity.this,
                                getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx");
                } else if (tag == SharePlatform.QQ_LOCAL)
                {
                    if (com.lf.controler.tools.ApkUtil.isInstall(CollImageShareActivity.this,
                            "com.tencent.mobileqq"))
                    {
                        LocalShareTool2.shareQQImages(CollImageShareActivity.this, imagePaths, "image_share",
                                "com.tencent.mobileqq.activity.JumpActivity");
                    } else
                    {
                        Toast.makeText(CollImageShareActivity.this,
                                getString(R.string.layout_coupondetail_share_qqnotinstall), Toast.LENGTH_SHORT).show();

                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "qq");
                } else if (tag == SharePlatform.WXCIRCLE_LOCAL)
                {
                    // With at most one stored path, this check falls through to the single-image
                    // timeline share below.
                    if (imagePaths.size() > 1)
                    {
                        showCopyDialog();
                    } else
                    {
                        // If this share call throws, a message is shown, the wait dialog is closed
                        // and the click is not counted.
                        try
                        {
                            LocalShareTool2.shareWXImage(CollImageShareActivity.this, imagePaths.get(0), share,
                                    "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        } catch (Exception e)
                        {
                            WaitDialog.cancel(CollImageShareActivity.this);
                            Toast.makeText(CollImageShareActivity.this, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx_circle");
                } else if (tag == SharePlatform.SINA_LOCAL)
                {
                    Log.i("ccc", "shareWeiBoImages    " + imagePaths.size());
                    if (com.lf.controler.tools.ApkUtil.isInstall(CollImageShareActivity.this, "com.sina.weibo"))
                    {
                        LocalShareTool2.shareWeiBoImages(CollImageShareActivity.this, imagePaths, "image_share", share);
                    } else
                    {
                        Toast.makeText(CollImageShareActivity.this, getString(R.string.layout_coupondetail_share_sinanotinstall), Toast.LENGTH_SHORT)
                                .show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "sina");
                } else if (tag == SharePlatform.MORE)
                {
                    // MORE shares only the first stored image with the share text and does no
                    // install check.
                    LocalShareTool2.moreShare(CollImageShareActivity.this, imagePaths.get(0), "image_share", share);
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "more");
                }
                SharedPreferences sharedPreferences = getSharedPreferences("app_info", Context.MODE_PRIVATE);
                // The text is copied even when the target app is missing, and it is also saved
                // under copy_text in the copy_info preferences.
                if (!TextUtils.isEmpty(share))
                {
                    // 将分享的文案保存到剪切板
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", share);
                    clipboard.setPrimaryClip(clip);
                    getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", share).commit();
                    //判断是否要显示复制textToast
                    boolean isShowCopyDialog = sharedPreferences.getBoolean("need_show_share_copy_text", false);
                    // Users who turned off the copy-text dialog get this short toast instead, so
                    // they still learn the text is on the clipboard.
                    if (isShowCopyDialog)
                    {
                        Toast.makeText(CollImageShareActivity.this, getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
                    }
                }
                WaitDialog.cancel(CollImageShareActivity.this);
            }
        }, 100L);
    }

    /**
     * Replaced by a new Handler each time beginShareHasImage runs.
     */
    private Handler mHandler = new Handler();

    /**
     * 显示分享微信朋友圈失败的提示对话框
     */
    public void showCopyDialog()
    {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_share_wx_circle_fail, null);
        HashMap<Integer, String> map = new HashMap<>();
        map.put(R.id.authorize_cancle, getString(R.string.zhongcao_share_wx_circle_btn_1));
        map.put(R.id.authorize_submit, getString(R.string.zhongcao_share_wx_circle_btn_2));
        // mDialog_Copy is the key that onCancel uses to close this dialog from either button.
        DialogManager.getDialogManager().onShow(this, contentView, map, mDialog_Copy, new DialogClickListener()
        {

            @Override
            public void onDialogItemClick(View item, String tag)
            {
                if (item.getId() == R.id.authorize_cancle)
                {
                    DialogManager.getDialogManager().onCancel(CollImageShareActivity.this, mDialog_Copy);
                } else if (item.getId() == R.id.authorize_submit)
                {
                    Intent intent = new Intent();
                    // The second button opens the launcher activity of the com.tencent.mm package
                    // in a new task, clearing any activities above it, and then closes the dialog.
                    ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setComponent(cn);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("android.intent.action.VIEW");
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(CollImageShareActivity.this, mDialog_Copy);
                }
            }
        });
    }

    /**
     * Key that pairs the onShow and onCancel calls for the timeline-failure dialog.
     */
    private String mDialog_Copy = "Dialog_Copy_WX_FRIEND";

    /**
     * 分享图片的适配器
     */
    class SampleAdapter extends PagerAdapter
    {
        /**
         * Drives getCount; showShareCode always passes a one-item list, so the pager holds a
         * single page.
         */
        public List<String> mPicturePaths;
        private Context mContext;
        private Bitmap mCodeBitmap;
        public CheckedChangedListener mCheckedChangedListener;
        private View mCurrentView;
        private View mCurView;

        public SampleAdapter(Context context, List<String> picturePaths, Bitmap codeBitmap, CheckedChangedListener listener)
        {
            mPicturePaths = picturePaths;
            mContext = context;
            mCodeBitmap = codeBitmap;
            mCheckedChangedListener = listener;
        }

        @Override
        public int getCount()
        {
            return mPicturePaths.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            super.setPrimaryItem(container, position, object);
            // The pager calls this with the object that instantiateItem returned, which is the
            // page view itself, so getPrimaryItem can hand that view to the rendering code.
            mCurrentView = (View) object;
        }

        public View getPrimaryItem()
        {
            return mCurrentView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View childView = View.inflate(mContext, R.layout.layout_image_coll_content, null);
            int width = UnitConvert.DpToPx(mContext, 245.0F);
            // Adding at index 0 puts the new page view below existing children in the container's
            // drawing order.
            container.addView(childView, 0);
            ImageView mCodeImage = (ImageView) childView.findViewById(R.id.image_code);
            mCodeImage.setImageBitmap(mCodeBitmap);

            TextView nameTv = (TextView) childView.findViewById(R.id.tv_name);
            nameTv.setText(UserManager.getInstance().getUser().getName());
            TextView descTv = (TextView) childView.findViewById(R.id.tv_des);
            // The count comes from the outer mImagePaths, the full list, not from this adapter's
            // one-item list. For example, three images turn "x" into "3".
            descTv.setText(getString(R.string.activity_coll_share_des1).replace("x", "" + mImagePaths.size()));

            CircleImageView iconImageTView = (CircleImageView) childView.findViewById(R.id.fragment_myaccount_login_image);
            String imgUrl = UserManager.getInstance().getUser().getIcon_url();
            // Without an avatar URL the launcher icon is loaded with the same circle transform, so
            // the avatar slot is never left blank.
            if (!TextUtils.isEmpty(imgUrl))
            {
                Glide.with(mContext).load(imgUrl).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new CircleImageView.GlideCircleTransform(mContext)).into(iconImageTView);
            } else
            {
                Glide.with(mContext).load(R.drawable.ic_launcher).transform(new CircleImageView.GlideCircleTransform(mContext)).into(iconImageTView);
            }

            ImageView bigImage = (ImageView) childView.findViewById(R.id.activity_classification_listitem_image);
            ImageView imageOne = (ImageView) childView.findViewById(R.id.iv_image_1);
            ImageView imageTwo = (ImageView) childView.findViewById(R.id.iv_image_2);
            ImageView imageThree = (ImageView) childView.findViewById(R.id.iv_image_3);
            ImageView imageFour = (ImageView) childView.findViewById(R.id.iv_image_4);
            // The big image view is sized for the first path at 245dp width before Glide loads the
            // same path into it.
            Utils.refreshImageWithUrl(bigImage, mPicturePaths.get(0), width);
            Glide.with(mContext).asBitmap().load(mImagePaths.get(0)).into(bigImage);
            // Thumbnails fill cards 1 to 4 from paths 2 to 5. For example, three paths make card_1
            // and card_2 visible with paths at indexes 1 and 2, and any paths after the fifth are
            // not shown.
            if (mImagePaths.size() > 1)
            {
                childView.findViewById(R.id.card_1).setVisibility(View.VISIBLE);
                Glide.with(mContext).asBitmap().load(mImagePaths.get(1)).into(imageOne);

            }
            if (mImagePaths.size() > 2)
            {
                childView.findViewById(R.id.card_2).setVisibility(View.VISIBLE);
                Glide.with(mContext).asBitmap().load(mImagePaths.get(2)).into(imageTwo);

            }
            if (mImagePaths.size() > 3)
            {
                childView.findViewById(R.id.card_3).setVisibility(View.VISIBLE);
                Glide.with(mContext).asBitmap().load(mImagePaths.get(3)).into(imageThree);

            }
            if (mImagePaths.size() > 4)
            {
                childView.findViewById(R.id.card_4).setVisibility(View.VISIBLE);
                Glide.with(mContext).asBitmap().load(mImagePaths.get(4)).into(imageFour);
            }
            TextView mLongTv = (TextView) childView.findViewById(R.id.tb_goods_qr_desc);
            mLongTv.setText("扫描/长按识别二维码\n查看所有商品");
            return childView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // The instanceof check already rejects null, so only real page views are removed from
            // the container.
            if (object != null && object instanceof View)
            {
                View childView = (View) object;
                container.removeView(childView);
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes the pager treat every page as gone whenever the data set
            // changes, so pages are rebuilt instead of reused.
            return POSITION_NONE;
        }
    }

    private Bitmap mCodeBitmap;

    @Override
    public void showShareCode(Bitmap codeImage)
    {
        // Requires getShareView to have run first, since dorriNor is used here. The adapter always
        // gets a single page holding the first image path.
        mQrCodeBitmap = codeImage;
        List<String> imagePaths = new ArrayList<String>();
        Intent intent = getIntent();
        // mImagePaths must be set before the adapter is installed, because instantiateItem reads
        // it for the description count and the thumbnails.
        mImagePaths = intent.getStringArrayListExtra("imagepaths");
        imagePaths.add(mImagePaths.get(0));
        dorriNor.setAdapter(new SampleAdapter(this, imagePaths, codeImage, mCheckedChangedListener));
    }

    private List<String> mImagePaths;

    /**
     * A listener with an empty body; the adapter receives and stores it.
     */
    public CheckedChangedListener mCheckedChangedListener = new CheckedChangedListener()
    {

        @Override
        public void onCheckedChanged(int index, boolean checked)
        {
        }
    };
    private List<String> mImgPaths;
    private boolean isSaveing;
    private Bitmap mQrCodeBitmap;

    /**
     * Required by the gallery listener interface; page changes trigger no action here.
     */
    @Override
    public void onGalleryPageSelected(final int position)
    {

    }

    @Override
    public void finish(View v)
    {
        // Ignores the given view and finishes the activity.
        finish();
    }

    /**
     * Key that pairs the onShow and onCancel calls for the copy-text dialog.
     */
    private String DIALOG_COPY_TEXT = "DIALOG_COPY_TEXT";

    @Override
    public boolean isShowShareChannelText()
    {
        // Always true, so the share grid is asked to show text with its channels.
        return true;
    }

    @Override
    public void onClick(View v)
    {
    }

}
