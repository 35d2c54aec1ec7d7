package com.lf.tools.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lf.app.App;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.media.UMMin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts shares. The platform shares (WEIXIN, WEIXIN_FRIEND, QQ, QQ_ZONE, SINA) hand the title,
 * text and link to the platform app's own share screen (LocalShareTool, no share SDK in between);
 * the local shares hand over the picture when there is one, else the text. A mini program is
 * shared to a WeChat chat through the WeChat SDK. The share picture screens (ImageShareActivity
 * and its subclasses) read the ShareBean kept here.
 */
public class ShareManager {

    /** WeChat refuses a mini program thumbnail over 128 KB. */
    private static final int MINI_PROGRAM_THUMB_WIDTH = 300;

    private static ShareManager mInstance;

    private ShareBean mShareBean;
    private IShareListener mShareListener;

    public static ShareManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    private ShareManager() {
    }

    public ShareBean getShareBean() {
        return mShareBean;
    }

    public void setShareBean(ShareBean shareBean) {
        mShareBean = shareBean;
    }

    /**
     * The listener of the shares started without one of their own (directLocalShare).
     */
    public void setShareListener(IShareListener listener) {
        mShareListener = listener;
    }

    /**
     * Keeps the bean for the share picture screen the intent names and starts it with
     * "need_short" (make a short link of the bean's url first) and "channel_list" (the
     * SharePlatform items of channels, as an array).
     */
    public void openShareImageActivity(Context context, ShareBean shareBean, boolean needShort, Intent intent,
                                       List<?> channels) {
        mShareBean = shareBean;
        intent.putExtra("need_short", needShort);
        if (channels != null) {
            ArrayList<SharePlatform> platforms = new ArrayList<SharePlatform>();
            for (Object channel : channels) {
                if (channel instanceof SharePlatform) {
                    platforms.add((SharePlatform) channel);
                }
            }
            intent.putExtra("channel_list", platforms.toArray(new SharePlatform[0]));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Shows the share panel (WeChat, Moments, QQ, QZone, Weibo, more) for the bean; the panel
     * closes when a channel is chosen. Needs an Activity.
     */
    public void openShare(Context context, ShareBean shareBean, IShareListener listener) {
        if (!(context instanceof Activity)) {
            return;
        }
        final BottomSheetDialog dialog = new BottomSheetDialog(context);
        ShareGridView grid = new ShareGridView(context);
        grid.setShareChannel(Arrays.asList(SharePlatform.WEIXIN, SharePlatform.WEIXIN_FRIEND, SharePlatform.QQ,
                SharePlatform.QQ_ZONE, SharePlatform.SINA, SharePlatform.MORE));
        grid.setShareBean(shareBean);
        grid.setShareListener(listener);
        grid.setOverrideClick(new ShareGridView.OverrideClick() {
            @Override
            public boolean shouldOverrideClick(Object item) {
                dialog.dismiss();
                return false;
            }
        });
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        grid.setPadding(pad, pad, pad, pad);
        dialog.setContentView(grid);
        dialog.show();
    }

    /**
     * Shares the bean's title, text and link on a platform app.
     */
    public void directShare(Context context, ShareBean shareBean, SharePlatform platform, IShareListener listener) {
        share(context, shareBean, platform, false, listener);
    }

    /**
     * Shares the bean on an app: its picture when it has one, else its text.
     */
    public void directLocalShare(Context context, ShareBean shareBean, SharePlatform platform) {
        share(context, shareBean, platform, true, mShareListener);
    }

    /**
     * Shares a picture already in the gallery (its content uri, may be empty) with a text.
     */
    public void directLocalShare(Context context, String imageUri, String text, SharePlatform platform) {
        IShareListener listener = mShareListener;
        if (listener != null) {
            listener.onStart();
        }
        if (platform == null) {
            failed(context, null, listener);
            return;
        }
        try {
            LocalShareTool2.doShare(context, imageUri, text, platform);
            if (listener != null) {
                listener.onSuccess(platform);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(context, platform, listener);
        }
    }

    /**
     * Shares a WeChat mini program (shown as its web page where mini programs can't open) to a
     * WeChat chat; the thumbnail is fetched off the main thread first. The result goes to the
     * listener of setShareListener: success once WeChat took the request.
     */
    public void doShareMiniProject(final Context context, final UMMin min) {
        final IShareListener listener = mShareListener;
        if (listener != null) {
            listener.onStart();
        }
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXMiniProgramObject program = new WXMiniProgramObject();
                program.webpageUrl = min.toUrl();
                program.userName = min.getUserName();
                program.path = min.getPath();
                program.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;
                WXMediaMessage message = new WXMediaMessage(program);
                message.title = min.getTitle();
                message.description = min.getDescription();
                if (min.getThumbImage() instanceof ShareImage) {
                    Bitmap thumb = ((ShareImage) min.getThumbImage()).getImage();
                    if (thumb != null) {
                        message.setThumbImage(scaleDown(thumb, MINI_PROGRAM_THUMB_WIDTH));
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "miniProgram" + System.currentTimeMillis();
                req.message = message;
                req.scene = SendMessageToWX.Req.WXSceneSession;
                IWXAPI api = WXAPIFactory.createWXAPI(app, App.string("share_channel_wechat_id"));
                final boolean sent = api.sendReq(req);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sent) {
                            if (listener != null) {
                                listener.onSuccess(SharePlatform.WEIXIN);
                            }
                        } else {
                            failed(context, SharePlatform.WEIXIN, listener);
                        }
                    }
                });
            }
        }, "share-mini-program").start();
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxWidth) {
        if (bitmap.getWidth() <= maxWidth) {
            return bitmap;
        }
        int height = Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, maxWidth, height, true);
    }

    /**
     * withImage: the picture of the bean if it has one (local shares); else title, text and link.
     */
    void share(Context context, ShareBean shareBean, SharePlatform platform, boolean withImage,
               IShareListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        if (platform == null || shareBean == null) {
            failed(context, platform, listener);
            return;
        }
        try {
            if (withImage) {
                LocalShareTool.doShare(context, shareBean, platform);
            } else {
                LocalShareTool.shareText(context, shareBean, platform);
            }
            if (listener != null) {
                listener.onSuccess(platform);
            }
        } catch (Exception e) {
            e.printStackTrace();
            failed(context, platform, listener);
        }
    }

    private static void failed(Context context, SharePlatform platform, IShareListener listener) {
        Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
        if (listener != null) {
            listener.onFail(platform);
        }
    }
}
