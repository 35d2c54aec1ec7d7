package com.lf.tools.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts shares. The platform shares (WEIXIN, WEIXIN_FRIEND, QQ, QQ_ZONE, SINA) hand the title,
 * text and link to the platform app's own share screen (LocalShareTool, no share SDK in between);
 * the local shares hand over the picture when there is one, else the text. The share picture
 * screens (ImageShareActivity and its subclasses) read the ShareBean kept here.
 */
public class ShareManager {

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
