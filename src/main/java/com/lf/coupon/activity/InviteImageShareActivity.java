/*
 * Builds an invite poster screen: a paged gallery of images, each with a QR code for the share URL
 * and invite or goods text, which the user can save to the system image store or share to a chosen
 * channel. onCreate takes the ShareBean from ShareManager (or builds one from Config), then either
 * renders the QR code at once or, when the need_short extra is set, asks ShortUrlLoader for a
 * short URL and renders the code when its broadcast arrives; both routes end in showShareCode,
 * which installs a new SampleAdapter. Each page's Glide load stores its bitmap in mBitmapList by
 * position, and onGalleryPageSelected keeps curIndex. beginShare and image_save both compose the
 * bitmap at curIndex with the visible page's info panel, insert it into the system image store and
 * then put text on the clipboard. Storage permissions are requested on create, and refusing them
 * closes the activity.
 */
package com.lf.coupon.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.briroza.findplug.PlugApplication;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.BitmapUtils;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.MyMD5;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.LocalShareTool;
import com.lf.tools.share.LocalShareTool2;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.PermissionHelper;
import com.lf.view.tools.barcode.Code;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;
import com.my.ui.m.IncomeUtils;
import com.dorrinor.android.DorriNor;
import com.dorrinor.android.DorriNor.OnGalleryPageSelectListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own gallery page listener, permission callback and click listener; its onClick and
 * onGetPermissions bodies are empty.
 */
public class InviteImageShareActivity extends BaseTitleActivity implements OnGalleryPageSelectListener, OnClickListener, PermissionHelper.PermissionCallBack {
    /**
     * Last QR code given to showShareCode; refreshVp passes it to the rebuilt adapter so pages
     * keep their code.
     */
    private Bitmap mQrCodeBitmap;
    private DorriNor dorriNor;
    private Handler mHandler;
    /**
     * Set to true at the start of each composing runnable in beginShare and image_save and reset
     * on every exit path; image_save and the share-grid override check it before starting.
     */
    private boolean isSaveing;
    /**
     * Page index last reported by onGalleryPageSelected; it starts at 0 so the first page works
     * before any selection event, and it keys both mBitmapList and the imagepaths entry used for
     * the file name.
     */
    private int curIndex = 0;
    /**
     * Decoded page images keyed by page position, written only from runnables on mHandler; a
     * missing key means that page's load has not finished or failed, and share or save then shows
     * a failure toast.
     */
    public HashMap<Integer, Bitmap> mBitmapList;
    protected ShareBean mShareBean;
    /**
     * Created once by showSharePopWindow and reused on later calls.
     */
    private PopupWindow mSharePop;
    private String mShareText;


    /**
     * Registered in onCreate only when the need_short extra is true, and onDestroy unregisters it
     * under the same check, so both places must read the same extra.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The short URL is looked up by the long URL from mShareBean, which onCreate sets
            // before registering this receiver.
            if (intent.getAction().equals(ShortUrlLoader.getInstance(InviteImageShareActivity.this).getAction())) {
                String longUrl = mShareBean.getUrl();
                String shortUrl = ShortUrlLoader.getInstance(context).getShortUrl(longUrl);
                // With no short URL this returns without calling showShareCode, so the gallery
                // gets no pages from this broadcast.
                if (shortUrl == null || shortUrl.length() <= 0)
                    return;
                Bitmap bitmap = null;
                // For from_where "tuan_invite" the launcher icon is passed into the code along
                // with the 70dp and 20dp sizes; any other source gets a plain 70dp code.
                if ( !TextUtils.isEmpty(getIntent().getStringExtra("from_where")) &&  getIntent().getStringExtra("from_where").equals("tuan_invite")){
                    bitmap = Code.create2DCode(shortUrl, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher), UnitConvert.DpToPx(context, 70), UnitConvert.DpToPx(context, 20));
                }else {
                    bitmap = Code.create2DCode(shortUrl, UnitConvert.DpToPx(context, 70));
                }
                showShareCode(bitmap);
            }
        }
    };
    /**
     * Only initialized to true in this class; while true each page shows layout_info, composed
     * images include that panel, and file names are hashed without the no_code suffix.
     */
    private boolean isShowCode = true;
    /**
     * Key under which DialogManager shows and later cancels the copy-text dialog.
     */
    private String DIALOG_COPY_TEXT = "DIALOG_COPY_TEXT";
    /**
     * Key for the dialog shown by showCopyDialog; the same key closes it.
     */
    private String mDialog_Copy = "Dialog_Copy_WX_FRIEND";

    /**
     * Order matters here: getShareView creates dorriNor before the else branch calls
     * showShareCode, which sets the adapter on it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_share_invite);
        // May be null; the fallback below covers that case.
        mShareBean = ShareManager.getInstance(this).getShareBean();
        ((LinearLayout) findViewById(R.id.layout_share_content)).addView(getShareView());
        mHandler = new Handler();
        ((TextView)findViewById(R.id.tv_invate_code)).setText( UserManager.getInstance().getUser().getInvitation_code());
        // Records an image_share_err event tagged with from_where, then builds a bean from Config
        // values with built-in defaults for URL, title and content.
        if (mShareBean == null) {
            DataCollect.getInstance(App.mContext).addEvent(this, "image_share_err", "from:" + getIntent().getStringExtra("from_where"));
            mShareBean = new ShareBean();
            mShareBean.setUrl(Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl")));
            mShareBean.setTitle(Config.getConfig().getString("invite_image_text_title", "邀请你加入我的白菜团，省钱更赚钱，新用户还可领取超大红包哦"));
            mShareBean.setContent(Config.getConfig().getString("invite_image_text_des", "扫描/识别二维码，和我一起购物省钱～"));
        }

        // In the short-URL branch nothing is drawn until the receiver gets a usable short URL.
        if (Boolean.valueOf(getIntent().getBooleanExtra("need_short", false))) {
            String longUrl = mShareBean.getUrl();
            ShortUrlLoader.getInstance(this).loadShortUrl(longUrl);
            IntentFilter intentFilter = new IntentFilter(ShortUrlLoader.getInstance(this).getAction());
            registerReceiver(mBroadcastReceiver, intentFilter);
        } else {
            // The launcher icon is embedded in the QR code for the long share URL.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            bitmap = Code.create2DCode(mShareBean.getUrl(), bitmap, UnitConvert.DpToPx(this, 70), UnitConvert.DpToPx(this, 20));
            showShareCode(bitmap);
        }
        String invite_method_des_img = Config.getConfig().getString("invite_method_des_img", "https://images.example/img/202103/20210329112243541_641x532.png");
        ImageView iv_invite_des = findViewById(R.id.iv_invite_des);
        // Sizes the image view to screen width minus 56dp before Glide loads the same URL into it.
        Utils.refreshImageWithUrl(iv_invite_des, invite_method_des_img, ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0] - UnitConvert.DpToPx(this, 56) );
        Glide.with(this).load(invite_method_des_img).into(iv_invite_des);
        // Created after the adapter may already be set; page callbacks only write to it from
        // runnables posted on mHandler, which run after onCreate returns.
        mBitmapList = new HashMap<>();

        // Copies the share_text extra through CouponManager, shows a toast, and stores the same
        // text under copy_text in the copy_info preferences.
        findViewById(R.id.layout_copy_invite).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String shareText =  getIntent().getStringExtra("share_text");
                CouponManager.copy(InviteImageShareActivity.this,shareText,false);
                Toast.makeText(InviteImageShareActivity.this, getString(R.string.share_copy_invite_copyed), Toast.LENGTH_SHORT).show();
                getSharedPreferences("copy_info", MODE_PRIVATE).edit().putString("copy_text", shareText).commit();

            }
        });
        // A refusal calls finish in onRefusedPermissions; a grant needs no further step.
        ArrayList<String> permissList = new ArrayList<>();
        permissList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionHelper.requestPermissions(this,permissList,this);
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_open));

    }

    @Override
    public void onGetPermissions(ArrayList<String> permissionList) {

    }

    /**
     * The activity cannot save images without storage access, so it closes.
     */
    @Override
    public void onRefusedPermissions(ArrayList<String> permissionList) {
        finish();
    }

    /**
     * Mirrors the registration condition in onCreate; unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getIntent().getBooleanExtra("need_short", false)) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onClick(View view) {

    }


    /**
     * Maps requested platforms to local share variants: WEIXIN to WX_LOCAL, WEIXIN_FRIEND to
     * WXCIRCLE_LOCAL, QQ to QQ_LOCAL, SINA to SINA_LOCAL; QQ_ZONE is dropped, local variants and
     * MORE pass through, and anything else is ignored. Example: {WEIXIN, QQ_ZONE, MORE} gives
     * [WX_LOCAL, MORE].
     */
    public List initShareChannel() {
        List channels = new ArrayList();
        // The extra must be an Object array; any other type fails the cast below with
        // ClassCastException.
        Object obj = getIntent().getSerializableExtra("channel_list");
        if (obj != null) {
            Object[] list = (Object[]) obj;
            List<Object> channellist = Arrays.asList(list);
            for (Object item : channellist) {
                if (item == SharePlatform.WEIXIN) {
                    channels.add(SharePlatform.WX_LOCAL);
                } else if (item == SharePlatform.QQ_ZONE) {
                    // QQ zone is not offered here
                } else if (item == SharePlatform.WEIXIN_FRIEND) {
                    channels.add(SharePlatform.WXCIRCLE_LOCAL);
                } else if (item == SharePlatform.QQ) {
                    channels.add(SharePlatform.QQ_LOCAL);
                } else if (item == SharePlatform.SINA) {
                    channels.add(SharePlatform.SINA_LOCAL);
                } else if (item == SharePlatform.QQ_LOCAL || item == SharePlatform.WX_LOCAL || item == SharePlatform.QQZONE_LOCAL || item == SharePlatform.WXCIRCLE_LOCAL || item == SharePlatform.SINA_LOCAL || item == SharePlatform.MORE
                ) {
                    channels.add(item);
                }
            }
        } else {
            // Without a channel_list extra these four local channels are offered in this order.
            channels.add(SharePlatform.QQ_LOCAL);
            channels.add(SharePlatform.WX_LOCAL);
            channels.add(SharePlatform.WXCIRCLE_LOCAL);
            channels.add(SharePlatform.SINA_LOCAL);
        }
        // SAVE is appended and the loop below removes the first SAVE entry, breaking straight
        // after the removal so the for-each iterator is not advanced over a changed list; the
        // returned list holds no SAVE entry.
        channels.add(SharePlatform.SAVE);
        for (Object channel : channels) {
            if (channel == SharePlatform.SAVE) {
                channels.remove(channel);
                break;
            }
        }
        return channels;
    }

    /**
     * Inflates the gallery layout and sets up dorriNor only on the first call; later calls return
     * a new layout but keep the first gallery.
     */
    public View getShareView() {
        View contentView = View.inflate(this, R.layout.activity_coupon_image_share_gallery2, null);
        if (dorriNor == null) {
            dorriNor = (DorriNor) contentView.findViewById(R.id.dorrinor);
            // The height is measured from the first imagepaths entry for a 250 width; -1 means it
            // could not be measured and 250 is used.
            int imageheight = Utils.MeasureWithUrl(getIntent().getStringArrayListExtra("imagepaths").get(0), 250);
            if (imageheight == -1) {
                imageheight = 250;
            }
            // The gallery is 250dp wide and 95dp taller than the image height, leaving room under
            // each image. Example: a measured height of 300 gives 395dp.
            dorriNor.initViewPager(this, UnitConvert.DpToPx(this, 250), UnitConvert.DpToPx(this, imageheight + 95));
            dorriNor.setOnGalleryPageSelectListener(this);
        }
        // A non-empty share_text is also stored in PlugApplication.mCurCopy and
        // CouponManager.copyText.
        mShareText = getIntent().getStringExtra("share_text");
        if (!TextUtils.isEmpty(mShareText)) {
            PlugApplication.mCurCopy = mShareText;
            CouponManager.copyText = mShareText;
        }

        return contentView;
    }

    /**
     * Returns the page view the pager last marked as primary; it is null before any page has been
     * set as primary, and the share and save paths use it unchecked.
     */
    public View getBitmapView() {
        SampleAdapter adapter = (SampleAdapter) dorriNor.getViewPager().getAdapter();
        View currentView = adapter.getPrimaryItem();
        return currentView;
    }

    /**
     * A new adapter makes the pager build every page again; the current item is read first and
     * restored afterward so the user stays on the same page.
     */
    private void refreshVp() {
        int currentItem = dorriNor.getViewPager().getCurrentItem();
        List<String> mPicturePaths = getIntent().getStringArrayListExtra("imagepaths");
        // When there is no imagepaths extra the gallery shows a single page from goods_image.
        if (mPicturePaths == null) {
            mPicturePaths = new ArrayList<>();
            mPicturePaths.add(getIntent().getStringExtra("goods_image"));
        }
        dorriNor.setAdapter(new SampleAdapter(this, mPicturePaths, mQrCodeBitmap));
        dorriNor.getViewPager().setCurrentItem(currentItem);
    }

    /**
     * One page per picture path; each page shows the image plus the code panel and is backed by a
     * freshly inflated layout.
     */
    class SampleAdapter extends PagerAdapter {
        public List<String> mPicturePaths;
        private Context mContext;
        private Bitmap mCodeBitmap;


        public SampleAdapter(Context context, List<String> mPicturePaths, Bitmap codeBitmap) {
            this.mPicturePaths = mPicturePaths;
            this.mContext = context;
            this.mCodeBitmap = codeBitmap;
        }

        @Override
        public int getCount() {
            return mPicturePaths.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        private View mCurView;
        private View mCurrentView;

        /**
         * Records the visible page so getBitmapView can measure and draw it when composing a share
         * image.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentView = (View) object;
        }

        public View getPrimaryItem() {
            return mCurrentView;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Each call inflates a new layout; the 250dp width is the target size for the first
            // image load.
            View view = View.inflate(mContext, R.layout.activity_tuan_image_share_content, null);
            int i = UnitConvert.DpToPx(mContext, 250);
            container.addView(view, 0);
            final ImageView mGoodsImage = (ImageView) view.findViewById(R.id.activity_classification_listitem_image);
            // The page first shows the first path through Utils; the Glide bitmap for this page's
            // own position then replaces it.
            Utils.refreshImageWithUrl(mGoodsImage, mPicturePaths.get(0), i);
            // submit() loads without a view target, so the image reaches the page only through the
            // listener; returning false on both callbacks leaves normal Glide handling in place.
            Glide.with(mContext).asBitmap().load(mPicturePaths.get(position)).listener(new RequestListener<Bitmap>() {

                @Override
                public boolean onResourceReady(final Bitmap resource, Object arg1, Target<Bitmap> arg2, DataSource arg3, boolean arg4) {
                    // The result is applied on mHandler's thread; storing it under the page
                    // position lets share and save find it by curIndex.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mGoodsImage.setImageBitmap(resource);
                            mBitmapList.put(position, resource);

                        }
                    });
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException arg0, Object arg1, Target<Bitmap> arg2, boolean arg3) {
                    return false;
                }
            }).submit();
            // The download button saves curIndex, the selected page, not the position this view
            // was built for.
            view.findViewById(R.id.layout_image_down).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    image_save(curIndex);

                }
            });

            if (isShowCode) {
                view.findViewById(R.id.layout_info).setVisibility(View.VISIBLE);
                ((ImageView) view.findViewById(R.id.image_code)).setImageBitmap(mCodeBitmap);
                // Without goods_name the panel shows the ShareBean title and content; with it,
                // coupon_type must be present because equals is called on it, and values other
                // than "1" or "0" leave the price views as inflated.
                if (TextUtils.isEmpty(getIntent().getStringExtra("goods_name"))) {
                    ((TextView) view.findViewById(R.id.activity_classification_listitem_name)).setText(mShareBean.getTitle());
                    ((TextView) view.findViewById(R.id.tv_code_des)).setText(mShareBean.getContent());

                } else {
                    if (getIntent().getStringExtra("coupon_type").equals("1")) {
                        // This pattern drops trailing zeros and keeps at most two decimals: 12.50
                        // shows as 12.5 and 12.0 as 12.
                        DecimalFormat df = new DecimalFormat("###################.##");
                        ((TextView) view.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(df.format(Double.parseDouble(getIntent().getStringExtra("coupons_money"))));
                        ((TextView) view.findViewById(R.id.activity_goods_listitem_conpouprice)).setText("券¥" + getIntent().getStringExtra("cut_money"));
                        ((TextView) view.findViewById(R.id.activity_goods_listitem_conpourebate)).setVisibility(View.GONE);
                        TextView tv_price = ((TextView) view.findViewById(R.id.text_goods_price));
                        // Both amounts are rounded to whole hundredths, summed and passed to
                        // divide100. Example: "5" and "20.5" give 500 + 2050
                        // = 2550.
                        tv_price.setText("淘宝价：" + df.format(IncomeUtils.divide100((int) Math.round(Double.parseDouble(getIntent().getStringExtra("cut_money")) * 100) + (int) Math.round(Double.parseDouble(getIntent().getStringExtra("coupons_money")) * 100))));
                        // The strike-through flag is OR-ed into the existing paint flags so the
                        // others are kept.
                        tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else if (getIntent().getStringExtra("coupon_type").equals("0")) {
                        // Type "0" hides the original price, rebate and coupon amount and shows
                        // only coupons_money.
                        view.findViewById(R.id.text_goods_price).setVisibility(View.GONE);
                        view.findViewById(R.id.activity_goods_listitem_conpourebate).setVisibility(View.GONE);
                        view.findViewById(R.id.activity_goods_listitem_conpouprice).setVisibility(View.GONE);
                        DecimalFormat df = new DecimalFormat("###################.##");
                        ((TextView) view.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(df.format(Double.parseDouble(getIntent().getStringExtra("coupons_money"))));

                    }

                    ((TextView) view.findViewById(R.id.activity_classification_listitem_name)).setText(getIntent().getStringExtra("goods_name"));


                }


            } else {
                view.findViewById(R.id.layout_info).setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only View objects were returned from instantiateItem, so only those are removed from
            // the container.
            if (object != null && object instanceof View) {
                container.removeView((View) object);
            }

        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on a data change and build it
         * again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

    }

    interface CheckedChangedListener {
        public void onCheckedChanged(int index, boolean ischecked);
    }

    /**
     * Intercepts every share-grid click and returns true on each path; while isSaveing is set it
     * does nothing else, otherwise it logs whether the code panel is shown, gives the grid the
     * current ShareBean and starts beginShare for the tapped channel.
     */
    public ShareGridView.OverrideClick getOverrideClick(final ShareGridView shareGrid) {
        return new ShareGridView.OverrideClick() {

            @Override
            public boolean shouldOverrideClick(Object tag) {
                if (isSaveing) {
                    return true;
                }
                if (isShowCode) {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_has_code), "show");
                } else {
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_has_code), "no");

                }
                shareGrid.setShareBean(mShareBean);

                beginShare(tag);


                return true;
            }
        };
    }

    /**
     * Builds a dialog with its cancel button hidden and a second description shown; confirming
     * closes it and runs beginShare with the same channel tag.
     */
    private void showCopyTextDialog(Object tag) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_share_copy_close, null);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(getString(R.string.layout_share_copy_text_dialog_title));
        ((TextView) dialogView.findViewById(R.id.dialog_des)).setText(getString(R.string.layout_share_copy_text_dialog_des));
        dialogView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        dialogView.findViewById(R.id.dialog_des_2).setVisibility(View.VISIBLE);
        ((TextView) dialogView.findViewById(R.id.dialog_des_2)).setText(getString(R.string.layout_share_copy_text_dialog_des2));

        HashMap<Integer, String> cancleOrOk = new HashMap<Integer, String>();
        String dialog_title= ShareGridView.getShareName(tag);
        // Every letter x in the button label is replaced by the channel name from
        // ShareGridView.getShareName.
        cancleOrOk.put(R.id.authorize_submit, getString(R.string.layout_share_copy_text_dialog_btn).replace("x",dialog_title));
        // The close icon gets an empty label; it only closes the dialog.
        cancleOrOk.put(R.id.iv_close, "");
        ((CheckBox) dialogView.findViewById(R.id.check_box_again)).setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // The checkbox state is written straight to need_show_share_copy_text in app_info
                // on each change.
                getSharedPreferences("app_info", MODE_PRIVATE).edit().putBoolean("need_show_share_copy_text", arg1).commit();

            }
        });
        DialogManager.getDialogManager().onShow(InviteImageShareActivity.this, dialogView, cancleOrOk, DIALOG_COPY_TEXT, false, new DialogClickListener() {

            @Override
            public void onDialogItemClick(View v, String name) {
                if (v.getId() == R.id.authorize_submit) {
                    DialogManager.getDialogManager().onCancel(InviteImageShareActivity.this, DIALOG_COPY_TEXT);
                    beginShare(tag);
                } else if (v.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(InviteImageShareActivity.this, DIALOG_COPY_TEXT);
                }
            }
        });
    }

    /**
     * Shows the wait dialog, then composes and shares in a runnable posted 100 ms later on the
     * thread that called this, so the dialog is shown before the drawing work starts.
     */
    private void beginShare(Object tag) {
        WaitDialog.show(this, "正在保存...", true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isSaveing = true;
                List<String> paths = new ArrayList();
                View bitmapView = getBitmapView();
                // layout_goods gives the output width and the info height; with the code shown,
                // 5dp is cut from that height.
                View view = bitmapView.findViewById(R.id.layout_goods);
                int info_height;
                if (isShowCode) {
                    info_height = view.getHeight() - UnitConvert.DpToPx(InviteImageShareActivity.this, 5);
                } else {
                    info_height = view.getHeight();
                }

                List<String> mPicturePaths = getIntent().getStringArrayListExtra("imagepaths");
                View laytou_image = bitmapView.findViewById(R.id.layout_image);

                // A page whose image has not arrived gives a failure toast, clears the flag and
                // closes the wait dialog.
                Bitmap bitmap = mBitmapList.get(curIndex);
                if (bitmap == null) {
                    WaitDialog.cancel(InviteImageShareActivity.this);
                    Toast.makeText(InviteImageShareActivity.this, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                    isSaveing = false;
                    return;
                }
                // Image scaled to the view width, with the info panel drawn below it
                int image_height = bitmap.getHeight() * laytou_image.getWidth() / bitmap.getWidth();
                // The output replaces the on-screen image height with the scaled height. Example:
                // a 800x1000 bitmap in a 600x600 image area gives image_height 1000*600/800 = 750;
                // with info_height 885, bitmap_height is 885 + 150 = 1035.
                int bitmap_height = info_height + (image_height - laytou_image.getHeight());
                Bitmap share_bitmap = Bitmap.createBitmap(view.getWidth(), bitmap_height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(share_bitmap);
                // The info panel is drawn below the scaled image; the following translates add up
                // to -image_height, so drawBitmap below starts again at the top.
                canvas.translate(0, image_height);
                if (isShowCode) {
                    View layout_info = bitmapView.findViewById(R.id.layout_info);
                    layout_info.draw(canvas);
                    canvas.translate(0, layout_info.getHeight());
                    canvas.translate(0, -(layout_info.getHeight() + image_height));
                } else {
                    canvas.translate(0, -(image_height));

                }
                // A null source rect draws the whole bitmap, stretched into the view width and the
                // scaled height.
                canvas.drawBitmap(mBitmapList.get(curIndex), null, new Rect(0, 0, laytou_image.getWidth(), image_height), null);
                // The name is a hash of the picture path, with no_code added when the code is
                // hidden, so the same page gives the same name; names longer than 10 characters
                // lose their first 6 and last character, so 32 characters become 25.
                String filename = isShowCode ? MyMD5.generator(mPicturePaths.get(curIndex)) : MyMD5.generator(mPicturePaths.get(curIndex) + "no_code");
                if (filename.length() > 10) {
                    filename = filename.substring(6, filename.length() - 1);
                }
                // The image goes into the system image store; the returned string is parsed as a
                // Uri, resolved to a file, and a media-scan broadcast is sent for that file.
                String path = LocalShareTool.insertImageToSystem(InviteImageShareActivity.this, share_bitmap, filename);
                File file = BitmapUtils.getRealPathFromUri_AboveApi19(InviteImageShareActivity.this, Uri.parse(path));
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                paths.add(path);
                if (paths.size() == 0) {
                    WaitDialog.cancel(InviteImageShareActivity.this);
                    Toast.makeText(InviteImageShareActivity.this, "分享失败，请稍后再试", Toast.LENGTH_LONG).show();
                    isSaveing = false;
                    return;
                }
                // With goods_name present, the number of shared images is stored as share_img_num
                // in image_share_info.
                if (!TextUtils.isEmpty(getIntent().getStringExtra("goods_name"))){
                    getSharedPreferences("image_share_info", MODE_PRIVATE).edit().putInt("share_img_num", paths.size()).commit();
                }
                // The flag is cleared before the channel app is opened, so a new share can start
                // while the target app is in front.
                isSaveing = false;
                InviteImageShareActivity context = InviteImageShareActivity.this;
                // Each channel checks that its target app package is installed before sharing,
                // shows a toast otherwise, and logs a click event named after the channel.
                if (tag == SharePlatform.WX_LOCAL) {
                    if (ApkUtil.isInstall(context, "com.tencent.mm")) {
                        LocalShareTool2.shareWXImages(context, paths, "image_share", "com.tencent.mm.ui.tools.ShareImgUI");
                    } else {
                        Toast.makeText(context, getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx");

                } else if (tag == SharePlatform.QQ_LOCAL) {
                    if (ApkUtil.isInstall(context, "com.tencent.mobileqq")) {
                        LocalShareTool2.shareQQImages(context, paths, "image_share", "com.tencent.mobileqq.activity.JumpActivity");
                    } else {
                        Toast.makeText(context, getString(R.string.layout_coupondetail_share_qqnotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "qq");

                } else if (tag == SharePlatform.WXCIRCLE_LOCAL) {
                    // More than one image goes to the copy dialog; a single image is shared with
                    // share_text, and any exception from that call is caught and ignored.
                    if (paths.size() > 1) {
                        showCopyDialog();
                    } else {
                        try {
                            LocalShareTool2.shareWXImage(context, paths.get(0), getIntent().getStringExtra("share_text"), "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        } catch (Exception e) {
                        }

                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "wx_circle");

                } else if (tag == SharePlatform.SINA_LOCAL) {
                    Log.i("ccc", "shareWeiBoImages    " + paths.size());
                    if (ApkUtil.isInstall(context, "com.sina.weibo")) {
                        LocalShareTool2.shareWeiBoImages(context, paths, "image_share", getIntent().getStringExtra("share_text"));
                    } else {
                        Toast.makeText(context, getString(R.string.layout_coupondetail_share_sinanotinstall), Toast.LENGTH_SHORT).show();
                    }
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "sina");

                } else if (tag == SharePlatform.MORE) {
                    // MORE shares only the first image path, with share_text.
                    LocalShareTool2.moreShare(context, paths.get(0), "image_share", getIntent().getStringExtra("share_text"));
                }
                String shareText = getIntent().getStringExtra("share_text");
                getIntent().getStringExtra("copy_success_text");
                getSharedPreferences("app_info", MODE_PRIVATE);
                Log.i("ccc", "！！！！！！！   shareText   " + shareText);
                // Share text goes to the clipboard and copy_info after dispatch; for WX_LOCAL a
                // non-empty share_link is added on a new line, so "text" and "link" become
                // "text\nlink".
                if (!TextUtils.isEmpty(shareText)) {
                    if (tag == SharePlatform.WX_LOCAL) {
                        if (!TextUtils.isEmpty(getIntent().getStringExtra("share_link"))) {
                            shareText = shareText + "\n" + getIntent().getStringExtra("share_link");
                        }
                    }
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", shareText);
                    clipboard.setPrimaryClip(clip);
                    getSharedPreferences("copy_info", MODE_PRIVATE).edit().putString("copy_text", shareText).commit();
                    Toast.makeText(context, getString(R.string.layout_share_copy_text_dialog_des), Toast.LENGTH_SHORT).show();
                }
                // On the success path the wait dialog is closed only after dispatch and copying
                // have run.
                WaitDialog.cancel(InviteImageShareActivity.this);

            }
        }, 100);

    }

    /**
     * Same composition as beginShare, with bitmap filtering and anti-aliasing on the canvas, but
     * the result is saved instead of shared; the event at the end is logged as soon as the
     * runnable is scheduled.
     */
    public void image_save(int index) {

        if (isSaveing) {

            return;

        }
        Handler mHandler = new Handler();
        WaitDialog.show(this, "正在保存...", true);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isSaveing = true;
                List<String> paths = new ArrayList();
                View bitmapView = getBitmapView();
                View view = bitmapView.findViewById(R.id.layout_goods);
                int info_height;
                if (isShowCode) {
                    info_height = view.getHeight() - UnitConvert.DpToPx(InviteImageShareActivity.this, 5);
                } else {
                    info_height = view.getHeight();
                }
                List<String> mPicturePaths = getIntent().getStringArrayListExtra("imagepaths");
                View laytou_image = bitmapView.findViewById(R.id.layout_image);
                Bitmap bitmap = mBitmapList.get(curIndex);
                if (bitmap == null) {
                    Toast.makeText(InviteImageShareActivity.this, App.string("share_save_fail"), Toast.LENGTH_SHORT).show();
                    isSaveing = false;
                    WaitDialog.cancel(InviteImageShareActivity.this);
                    return;
                }
                int image_height = bitmap.getHeight() * laytou_image.getWidth() / bitmap.getWidth();
                int bitmap_height = info_height + (image_height - laytou_image.getHeight());
                Bitmap share_bitmap = Bitmap.createBitmap(view.getWidth(), bitmap_height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(share_bitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
                canvas.translate(0, image_height);
                if (isShowCode) {
                    View layout_info = bitmapView.findViewById(R.id.layout_info);
                    layout_info.draw(canvas);
                    canvas.translate(0, layout_info.getHeight());
                    canvas.translate(0, -(layout_info.getHeight() + image_height));
                } else {
                    canvas.translate(0, -(image_height));
                }
                canvas.drawBitmap(mBitmapList.get(curIndex), null, new Rect(0, 0, laytou_image.getWidth(), image_height), null);
                ShareBean shareBean = new ShareBean();
                String filename = isShowCode ? MyMD5.generator(mPicturePaths.get(curIndex)) : MyMD5.generator(mPicturePaths.get(curIndex) + "no_code");
                // The .png suffix is added before the length check, so the trim below counts it
                // and cuts from it too.
                filename = filename + ".png";
                if (filename.length() > 10) {
                    filename = filename.substring(6, filename.length() - 1);
                }
                // Creates an image_share folder at the external storage root when it is absent;
                // mkdir makes only that one level.
                File file = new File(Environment.getExternalStorageDirectory(), "image_share");
                if (!file.exists()) {
                    file.mkdir();
                }
                // A failure while inserting or scanning is caught and shown as a toast; the saved
                // toast and clipboard step below still run.
                try {
                    String path = LocalShareTool.insertImageToSystem(InviteImageShareActivity.this, share_bitmap, filename);
                    File file2 = BitmapUtils.getRealPathFromUri_AboveApi19(InviteImageShareActivity.this, Uri.parse(path));
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file2)));
                } catch (Exception e) {
                    Toast.makeText(InviteImageShareActivity.this, App.string("share_save_fail"), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Toast.makeText(InviteImageShareActivity.this, App.string("invite_image_save_saved_copy"), Toast.LENGTH_SHORT).show();
                isSaveing = false;
                WaitDialog.cancel(InviteImageShareActivity.this);

                // goods_name is copied when present, otherwise share_text; unlike beginShare, the
                // clipboard is written even when both are empty.
                String shareText = getIntent().getStringExtra("goods_name");
                if (TextUtils.isEmpty(shareText)) {
                    shareText = getIntent().getStringExtra("share_text");
                }
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", shareText);
                clipboard.setPrimaryClip(clip);
                getSharedPreferences("copy_info", MODE_PRIVATE).edit().putString("copy_text", shareText).commit();

            }
        }, 100);


        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share_click), "all_save");
    }

    /**
     * Called by the gallery on page change; keeps curIndex in step with the visible page for share
     * and save.
     */
    @Override
    public void onGalleryPageSelected(int index) {
        Log.i("ccc", "onGalleryPageSelected    " + index);
        curIndex = index;
    }

    /**
     * Works only when the file does not exist yet: it makes the parent folders, stacks the image
     * area over the info panel in a bitmap 5dp shorter than layout_goods, and writes it under
     * filename; the file argument is used only for the existence check and the folders.
     */
    public void saveBitmap(File file, String filename) {
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            View bitmapView = getBitmapView();
            View view = bitmapView.findViewById(R.id.layout_goods);
            final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(),
                    view.getHeight() - UnitConvert.DpToPx(this, 5), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));

            View layout_image = bitmapView.findViewById(R.id.layout_image);
            layout_image.draw(canvas);
            canvas.translate(0, layout_image.getHeight());
            View layout_info = bitmapView.findViewById(R.id.layout_info);
            layout_info.draw(canvas);
            canvas.translate(0, layout_info.getHeight());
            BitmapUtils.saveBitmap(bitmap, filename);
        }
    }


    public boolean isShowShareChannelText() {

        return true;
    }

    /**
     * Shows a two-button dialog; the submit button opens a fixed launcher component of the target
     * chat app in a new task with FLAG_ACTIVITY_CLEAR_TOP, then both buttons close the dialog by
     * its key.
     */
    public void showCopyDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_share_wx_circle_fail, null);
        HashMap<Integer, String> cancleOrOk = new HashMap<Integer, String>();
        cancleOrOk.put(R.id.authorize_cancle, getString(R.string.zhongcao_share_wx_circle_btn_1));
        cancleOrOk.put(R.id.authorize_submit, getString(R.string.zhongcao_share_wx_circle_btn_2));

        DialogManager.getDialogManager().onShow(InviteImageShareActivity.this, dialogView, cancleOrOk, mDialog_Copy, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String tag) {
                if (v.getId() == R.id.authorize_cancle) {
                    DialogManager.getDialogManager().onCancel(InviteImageShareActivity.this, mDialog_Copy);
                } else if (v.getId() == R.id.authorize_submit) {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setComponent(comp);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("android.intent.action.VIEW");
                    InviteImageShareActivity.this.startActivity(intent);

                    DialogManager.getDialogManager().onCancel(InviteImageShareActivity.this, mDialog_Copy);
                }
            }
        });
    }
    /**
     * dorriNor must already exist, which getShareView ensures; the bitmap is kept for refreshVp
     * and every new page gets it as its code image.
     */
    public void showShareCode(Bitmap bitmap) {
        this.mQrCodeBitmap = bitmap;
        List<String> mPicturePaths = getIntent().getStringArrayListExtra("imagepaths");
        // Uses the same goods_image fallback as refreshVp so both build the same page list.
        if (mPicturePaths == null) {
            mPicturePaths = new ArrayList<>();
            mPicturePaths.add(getIntent().getStringExtra("goods_image"));
        }
        Log.i("ccc", "mPicturePaths  -=-=-=-= " + mPicturePaths.size());
        dorriNor.setAdapter(new SampleAdapter(this, mPicturePaths, bitmap));

    }

    /**
     * Toggles the share popup; the View argument is not read.
     */
    public void showshare(View v) {
        showSharePopWindow();
    }

    /**
     * The popup is built once, full display width and wrap-content high, with its channels from
     * initShareChannel and clicks routed through getOverrideClick.
     */
    private void showSharePopWindow() {
        if (mSharePop == null) {
            WindowManager wm = getWindow().getWindowManager();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;

            View view = LayoutInflater.from(this).inflate(R.layout.layout_share_app_tofriend, null);
            ShareGridView shareGrid = (ShareGridView) view.findViewById(App.id("share_grid"));
            shareGrid.setShareChannel(initShareChannel());
            shareGrid.setOverrideClick(getOverrideClick(shareGrid));
            shareGrid.setShareBean(mShareBean);
            view.findViewById(R.id.layout_share_app_tofriend_cancel).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSharePop.dismiss();
                }
            });

            mSharePop = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            // A background drawable is set along with focusable, which lets the popup close on a
            // back press or an outside touch.
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }
        // Opening dims the window to 0.7 alpha and shows the popup at the bottom; calling while it
        // is showing dismisses it instead.
        if (mSharePop != null && !mSharePop.isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.7f;
            getWindow().setAttributes(lp);
            View parent = getWindow().getDecorView();
            mSharePop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }

    /**
     * Each dismissal, from the cancel button, a touch or the toggle, restores full window alpha.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    /**
     * Only acts once the popup exists; sets the window alpha back to 1.0.
     */
    private void recoverSharePopWindow() {
        if (mSharePop != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 1.0f;
            getWindow().setAttributes(lp);
        }
    }


    /**
     * Dialog key shared by onShow and onCancel in showCopyWxSuccess.
     */
    private String Dialog_copy_wx_success = "Dialog_copy_wx_success";

    /**
     * Dialog with its cancel button and image hidden; submit opens the same fixed chat-app
     * component as showCopyDialog and then closes it, while the close icon only closes it.
     */
    private void showCopyWxSuccess() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_fail_close, null);
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(getString(R.string.wx_copy_success_title));
        ((TextView) dialogView.findViewById(R.id.dialog_des)).setText(getString(R.string.wx_copy_success_des));
        dialogView.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        dialogView.findViewById(R.id.fragment_myaccount_login_image).setVisibility(View.GONE);
        HashMap<Integer, String> cancleOrOk = new HashMap<Integer, String>();
        cancleOrOk.put(R.id.authorize_submit, getString(R.string.wx_copy_success_btn));
        cancleOrOk.put(R.id.iv_close, "");

        DialogManager.getDialogManager().onShow(InviteImageShareActivity.this, dialogView, cancleOrOk, Dialog_copy_wx_success, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String tag) {
                if (v.getId() == R.id.authorize_submit) {
                    Intent intent = new Intent();
                    ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setComponent(comp);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setAction("android.intent.action.VIEW");
                    InviteImageShareActivity.this.startActivity(intent);

                    DialogManager.getDialogManager().onCancel(InviteImageShareActivity.this, Dialog_copy_wx_success);
                } else if (v.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(InviteImageShareActivity.this, Dialog_copy_wx_success);
                }
            }
        });
    }

}
