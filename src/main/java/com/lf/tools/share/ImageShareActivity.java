/*
 * Shows a share card (title, description and optional image, or a web page) with a QR code for the
 * share URL, above a grid of share channels. onCreate first resolves a ShareBean, falling back to
 * config-driven invite text when none is available. It then inflates the card and fills the grid.
 * It installs a default click handler that renders the card to a JPEG in the public Downloads
 * folder, attaches the file to the bean and copies an optional text extra to the clipboard. The QR
 * code is drawn at once, or later from a short-URL broadcast when "need_short" is set. A separate
 * download path queues a video with DownloadManager and reacts to its broadcasts only while the
 * activity is resumed.
 */
package com.lf.tools.share;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lf.app.App;
import com.lf.base.R;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.MyMD5;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.LoadingWaitDialog;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.activity.PermissionHelper;
import com.lf.view.tools.barcode.Code;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Subclasses customise the screen through the public hooks: getShareBean, getOverrideClick,
 * addShareChannel, initShareChannel, isShowShareChannelText, getShareView, getBitmapView and
 * onVedioDownComplete.
 */
public class ImageShareActivity extends AppCompatActivity implements PermissionHelper.PermissionCallBack {

    private View mShareContentView;
    /**
     * Static, so one value applies to every instance. 1 selects the title/image card layout, and
     * any other value selects the WebView layout.
     */
    public static int DEFAULT_SHARE_VIEW = 1;
    protected ShareBean mShareBean;
    /**
     * Registered in onCreate only when "need_short" is true, and unregistered in onDestroy under
     * the same condition.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ShortUrlLoader.getInstance(ImageShareActivity.this).getAction())) {
                String longUrl = mShareBean.getUrl();
                String shortUrl = ShortUrlLoader.getInstance(context).getShortUrl(longUrl);

                // With no short URL available, the broadcast is ignored. In the need_short path no
                // QR has been drawn yet, so the code image stays empty.
                if (shortUrl == null || shortUrl.length() <= 0) {
                    return;
                }
                Bitmap qrCode = null;
                // The "tuan_invite" source passes the launcher icon bitmap to the QR builder.
                // Every other source gets a plain 70 dp code.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("from_where")) && getIntent().getStringExtra("from_where").equals("tuan_invite")) {
                    qrCode = Code.create2DCode(shortUrl, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), UnitConvert.DpToPx(context, 70), UnitConvert.DpToPx(context, 20));

                    showShareCode(qrCode);
                } else {
                    qrCode = Code.create2DCode(shortUrl, UnitConvert.DpToPx(context, 70));
                    showShareCode(qrCode);
                }
            }
        }
    };
    /**
     * True only between onResume and onPause. CompleteReceiver drops broadcasts while it is false.
     */
    private boolean isAlive = false;

    public Context getContext() {
        return this;
    }

    /**
     * Empty hook, called after the text flag and channel list are set, so a subclass can adjust
     * the grid last.
     */
    public void addShareChannel(ShareGridView gridview) {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_image_share);

        // getSupportActionBar returns null when the theme has no action bar. The resulting
        // exception is swallowed so the screen still opens.
        try {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {

        }

        mShareBean = getShareBean();

        // No bean was supplied, so an error event is logged with the "from_where" extra. An invite
        // bean is then built from config keys, each with a built-in default.
        if (mShareBean == null) {
            //分享出错了
            DataCollect.getInstance(App.mContext).addEvent(this, "image_share_err", "from:" + getIntent().getStringExtra("from_where"));
            //使用默认的邀请信息
            mShareBean = new ShareBean();
            mShareBean.setUrl(Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl")));

            String defaultImageTextTitle = "\u9080\u8bf7\u4f60\u52a0\u5165\u6211\u7684\u79cd\u8349\u56e2\uff0c\u7701\u94b1\u66f4\u8d5a\u94b1\uff0c\u65b0\u7528\u6237\u8fd8\u53ef\u9886\u53d6\u8d85\u5927\u7ea2\u5305\uff01";
            String agentShareImageTextTitle = Config.getConfig().getString("invite_image_text_title", defaultImageTextTitle);
            String defaultImageTextDes = "\u626b\u63cf/\u8bc6\u522b\u4e8c\u7ef4\u7801\uff0c\u548c\u6211\u4e00\u8d77\u8d2d\u7269\u7701\u94b1\uff5e";
            String agentShareImageTextDes = Config.getConfig().getString("invite_image_text_des", defaultImageTextDes);
            mShareBean.setTitle(agentShareImageTextTitle);
            mShareBean.setContent(agentShareImageTextDes);

        }


        // getShareView reads mShareBean, so it must run after the fallback above. showShareCode
        // looks up image_code inside this view, so it must be assigned before any QR is shown.
        mShareContentView = getShareView();
        ((LinearLayout) findViewById(R.id.layout_share_content)).addView(mShareContentView);

        final ShareGridView shareGrid = (ShareGridView) findViewById(R.id.share_grid);
        shareGrid.setIsShowChannelText(isShowShareChannelText());
        shareGrid.setShareChannel(initShareChannel());
        addShareChannel(shareGrid);
        ShareGridView.OverrideClick overrideClick = getOverrideClick(shareGrid);


        // A subclass returning null from getOverrideClick gets the default save-and-share handler.
        // Any other value replaces it entirely.
        if (overrideClick == null) {
            shareGrid.setOverrideClick(new ShareGridView.OverrideClick() {
                @Override
                public boolean shouldOverrideClick(Object share) {
                    // The file name is derived from the share URL, so repeated clicks for the same
                    // URL reuse one path.
                    String imageName = getShareImageName();
                    String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + imageName;
                    File imageFile = new File(filePath);

                    // saveBitmap renders only when the file does not exist yet, so an earlier
                    // render at this path is shared as is.
                    saveBitmap(imageFile, filePath);
                    mShareBean.setImage(new ShareImage(ImageShareActivity.this, imageFile));

                    shareGrid.setShareBean(mShareBean);

                    //拷贝淘口令到剪切板
                    String tbTAlt = getIntent().getStringExtra("share_text");
                    if (!TextUtils.isEmpty(tbTAlt)) {
                        //获取剪贴板管理器：
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 创建普通字符型ClipData
                        ClipData mClipData = ClipData.newPlainText("label", tbTAlt);
                        // 将ClipData内容放到系统剪贴板里。
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(ImageShareActivity.this, App.string("copy_tkl_success"), Toast.LENGTH_SHORT).show();
                    }
                    // Returns false, so the click is not reported as overridden to the grid.
                    return false;
                }
            });
        } else {
            shareGrid.setOverrideClick(overrideClick);
        }

        // Short-URL mode defers the QR code until ShortUrlLoader broadcasts its result.
        Boolean needShort = getIntent().getBooleanExtra("need_short", false);
        if (needShort) {
            String longUrl = mShareBean.getUrl();
            ShortUrlLoader.getInstance(ImageShareActivity.this).loadShortUrl(longUrl);
            IntentFilter filter = new IntentFilter(ShortUrlLoader.getInstance(ImageShareActivity.this).getAction());
            registerReceiver(mBroadcastReceiver, filter);
        } else if (!TextUtils.isEmpty(getIntent().getStringExtra("from_where")) && getIntent().getStringExtra("from_where").equals("tuan_invite")) {
            Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            Bitmap qrCode = Code.create2DCode(mShareBean.getUrl(), logo, UnitConvert.DpToPx(ImageShareActivity.this, 70), UnitConvert.DpToPx(ImageShareActivity.this, 20));
            showShareCode(qrCode);
        } else {
            showShareCode(Code.create2DCode(mShareBean.getUrl(), UnitConvert.DpToPx(ImageShareActivity.this, 70)));
        }

        // Storage permissions are requested after the UI is built. Refusal finishes the activity
        // through onRefusedPermissions.
        ArrayList<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        PermissionHelper.requestPermissions(this, permissions, this);
    }

    public ShareBean getShareBean() {
        return ShareManager.getInstance(this).getShareBean();
    }

    public ShareGridView.OverrideClick getOverrideClick(final ShareGridView shareGrid) {
        return null;
    }

    /**
     * Requires the "channel_list" extra, when present, to be an Object array, because of the cast
     * below. WEIXIN, WEIXIN_FRIEND, QQ and SINA map to their local variants. QQ_ZONE and any
     * unlisted value are dropped, and the local variants and MORE pass through unchanged.
     * Duplicates are kept. For example, [WEIXIN, QQ_ZONE, MORE] gives [WX_LOCAL, MORE, SAVE].
     */
    public List initShareChannel() {
        List dataList = new ArrayList();
        Object obj = getIntent().getSerializableExtra("channel_list");
        if (null != obj) {
            List<Object> tmp = Arrays.asList((Object[]) obj);
            for (Object platform : tmp) {
                if (platform == SharePlatform.WEIXIN) {
                    dataList.add(SharePlatform.WX_LOCAL);
                } else if (platform == SharePlatform.QQ_ZONE) {
                    // QQ空间不加入分享渠道
                } else if (platform == SharePlatform.WEIXIN_FRIEND) {
                    dataList.add(SharePlatform.WXCIRCLE_LOCAL);
                } else if (platform == SharePlatform.QQ) {
                    dataList.add(SharePlatform.QQ_LOCAL);
                } else if (platform == SharePlatform.SINA) {
                    dataList.add(SharePlatform.SINA_LOCAL);
                } else if (platform == SharePlatform.QQ_LOCAL || platform == SharePlatform.WX_LOCAL || platform == SharePlatform.QQZONE_LOCAL || platform == SharePlatform.WXCIRCLE_LOCAL || platform == SharePlatform.SINA_LOCAL || platform == SharePlatform.MORE) {
                    dataList.add(platform);
                }
            }
        } else {
            // Without the extra, the four local channels are used in this order.
            dataList.add(SharePlatform.QQ_LOCAL);
            dataList.add(SharePlatform.WX_LOCAL);
            dataList.add(SharePlatform.WXCIRCLE_LOCAL);
            dataList.add(SharePlatform.SINA_LOCAL);
        }
        //添加到相册的项
        dataList.add(SharePlatform.SAVE);

        // SAVE is always appended last, whichever branch ran.
        return dataList;
    }

    public boolean isShowShareChannelText() {
        return true;
    }

    /**
     * This is the view rendered into the shared image. An override must return a ViewGroup,
     * because saveBitmap casts it.
     */
    public View getBitmapView() {
        return mShareContentView;
    }


    /**
     * Parent directories are created before writing. When the file already exists, nothing is
     * rendered or written.
     */
    public void saveBitmap(File file, String filePath) {
        if (!file.exists()) {
            file.getParentFile().mkdirs();

            View view = getBitmapView();
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            Bitmap uploadBitmap = getBitmapByView((ViewGroup) view);
            BitmapUtils.saveBitmap(uploadBitmap, filePath);
        }
    }

    /**
     * The card view reads title, content and image from mShareBean. The web variant loads the
     * bean's URL with JavaScript enabled.
     */
    public View getShareView() {
        if (DEFAULT_SHARE_VIEW == 1) {
            View view = View.inflate(this, R.layout.base_activity_image_share_content_1, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView secondTitle = (TextView) view.findViewById(R.id.second_title);
            title.setText(mShareBean.getTitle());
            secondTitle.setText(mShareBean.getContent());

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            if (mShareBean.getImage() != null) {
                imageView.setImageBitmap(mShareBean.getImage().getImage());
            }
            return view;
        } else {
            View view = View.inflate(this, R.layout.base_activity_image_share_content_2, null);
            WebView wv = (WebView) view.findViewById(R.id.web);
            wv.getSettings().setJavaScriptEnabled(true);
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Non-http(s) schemes are handed to the system through ACTION_VIEW. When no
                    // app handles one, the exception is swallowed. Returning true keeps the
                    // WebView from loading it.
                    if (!url.startsWith("http:") && !url.startsWith("https:")) {
                        try {
                            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            // 防止没有安装的情况
                        }
                        return true;
                    }
                    // http and https links are loaded in the same WebView.
                    view.loadUrl(url);
                    return false;
                }
            });
            wv.loadUrl(mShareBean.getUrl());
            return view;
        }
    }

    public void showShareCode(Bitmap qr) {
        ((ImageView) mShareContentView.findViewById(R.id.image_code)).setImageBitmap(qr);
    }

    /**
     * The name is the MD5 of the share URL plus ".jpg". A null or empty URL falls back to the
     * current millisecond time, so each click then yields a new file.
     */
    private String getShareImageName() {
        String str = mShareBean.getUrl();
        if (str == null || str.equals("")) {
            str = "" + System.currentTimeMillis();
        }

        return MyMD5.generator(str) + ".jpg";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // API 21 and above use finishAfterTransition so a shared-element exit animation
                // can run.
                if (android.os.Build.VERSION.SDK_INT >= 21) {
                    finishAfterTransition();//android 5.0新增SharedElement时的finish方法
                } else {
                    finish();
                }
                return true;
        }
        return false;
    }

    /**
     * The bitmap height is the sum of the direct children's heights, not the layout's own height.
     * For example, children of 300 and 200 px give a 500 px tall bitmap at the layout's width.
     * RGB_565 has no alpha channel.
     */
    public Bitmap getBitmapByView(ViewGroup layout) {
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < layout.getChildCount(); i++) {
            h += layout.getChildAt(i).getHeight();
        }
        bitmap = Bitmap.createBitmap(layout.getWidth(), h, Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(bitmap);
        layout.draw(canvas);
        return bitmap;
    }

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {

    }

    /**
     * Refusing either storage permission closes the screen.
     */
    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {
        // 如果权限不成功，自动finish当前页面
        finish();
    }

    /**
     * View-argument overload, usable as an XML onClick target.
     */
    public void finish(View v) {
        finish();
    }


    /**
     * Id of the most recently queued download. It is used to remove that download when its
     * notification is clicked.
     */
    private long reference;

    private CompleteReceiver completeReceiver;// 广播接受者 用于在下载完成后进行操作

    private LoadingWaitDialog mDialog;

    /**
     * 执行下载
     *
     * @param url
     */
    public void downAD(String url) {
        // 获取系统下载器
        DownloadManager downloadManager = (DownloadManager) getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);

        mDialog = new LoadingWaitDialog();
        mDialog.show(this, true);
        //创建下载请求
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle("视频下载");
        request.setDescription("正在下载");

        // For a 32-character hash, characters 6 to 30 are kept, giving a 25-character name.
        String filename = MyMD5.generator(url);
        if (filename.length() > 10) {
            filename = filename.substring(6, filename.length() - 1);
        }
        // The file is saved as .mp4 in the public Music directory.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, filename + ".mp4");//下载的视频保存的位置
        //设置通知相关属性
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        // This second setter call replaces the visibility set just above, so this value is the one
        // in effect.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        // Each call overwrites reference, and its receiver replaces the earlier call's one.
        reference = downloadManager.enqueue(request);

        // An earlier receiver is unregistered before it is replaced, so only one CompleteReceiver
        // is ever registered.
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
        completeReceiver = new CompleteReceiver();
        /**
         * 注册接收者  过滤两种行为
         * 1 ACTION_NOTIFICATION_CLICKED：用户点击通知的跳转行为
         * 2 ACTION_DOWNLOAD_COMPLETE：完成下载的行为
         */
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(completeReceiver, intentFilter);

    }

    /**
     * 准备接收下载完成的广播
     */
    public class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is paused are ignored entirely.
            if (!getIsAlive()) {
                return;
            }
            String action = intent.getAction();
            // On completion, the subclass hook runs, then the wait dialog is cancelled and a toast
            // is shown.
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                onVedioDownComplete();
                mDialog.cancel(ImageShareActivity.this);
                Toast.makeText(getApplicationContext(), "下载完成", Toast.LENGTH_SHORT).show();
            }
            if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
                //删除download里面的
                DownloadManager dm = (DownloadManager) getBaseContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // Removing the download from DownloadManager also deletes its downloaded file.
                dm.remove(reference);
            }
        }
    }

    /**
     * Empty hook for subclasses, run when a download-complete broadcast arrives while resumed.
     */
    public void onVedioDownComplete() {

    }


    @Override
    protected void onPause() {
        super.onPause();
        isAlive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isAlive = true;
    }

    public boolean getIsAlive() {
        return isAlive;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check mirrors the registration condition in onCreate, so only a registered receiver
        // is unregistered.
        if (getIntent().getBooleanExtra("need_short", false)) {
            unregisterReceiver(mBroadcastReceiver);
        }
        if (completeReceiver != null) {
            unregisterReceiver(completeReceiver);
        }
    }
}
