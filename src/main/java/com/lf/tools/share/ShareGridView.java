/*
 * Shows share channels as a grid of icon-and-label cells built in code, and acts on the channel
 * the user taps. setShareChannel and addShareChannel fill mChannels, the adapter draws the cells
 * from it, and a click passes the chosen tag to onChannelClick. The ShareBean, OverrideClick and
 * IShareListener are read only at click time, so they may be set in any order before the tap.
 * Without a ShareBean, platform clicks that get past the OverrideClick do nothing.
 */
package com.lf.tools.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentalix.tool.MyR;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A grid of share channels (icon and name). A click first goes to the OverrideClick, if any;
 * when that does not handle it, the grid shares the ShareBean on the channel: the local app
 * shares and MORE through ShareManager.directLocalShare, the platform shares through
 * ShareManager.directShare, COPY puts the text on the clipboard and SAVE puts the picture into the
 * gallery. Other items (IMAGE, items added with addShareChannel) do nothing by themselves.
 */
public class ShareGridView extends GridView {

    /**
     * Lets the host see each click first. It receives the channel's tag, which is either a
     * SharePlatform or the object given to addShareChannel.
     */
    public interface OverrideClick {
        /**
         * @return true when the click is handled, false to let the grid share on the item
         */
        boolean shouldOverrideClick(Object item);
    }

    /**
     * Applied only when the layout does not set numColumns itself.
     */
    private static final int DEFAULT_COLUMNS = 4;
    /** Names of the items added with addShareChannel, for getShareName. */
    private static final HashMap<Object, String> sAddedNames = new HashMap<Object, String>();

    /**
     * Cells in display order; an adapter position is the index into this list.
     */
    private final List<Channel> mChannels = new ArrayList<Channel>();
    private final ChannelAdapter mAdapter = new ChannelAdapter();
    private ShareBean mShareBean;
    private OverrideClick mOverrideClick;
    private IShareListener mShareListener;
    /**
     * Whether cells show their label under the icon; true until setIsShowChannelText changes it.
     */
    private boolean mShowChannelText = true;

    public ShareGridView(Context context) {
        this(context, null);
    }

    public ShareGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Looks at the raw attribute, so a column count given in XML wins over the default of 4.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "numColumns") == null) {
            setNumColumns(DEFAULT_COLUMNS);
        }
        setAdapter(mAdapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tag, not the Channel, so overrides see SharePlatform values or their
                // own tags.
                onChannelClick(mChannels.get(position).tag);
            }
        });
    }

    /**
     * Replaces the items with the given channels (SharePlatform values) in their order.
     */
    public void setShareChannel(List<?> channels) {
        // A null list just clears the grid. Null entries in the list are kept and get the fallback
        // icon.
        mChannels.clear();
        if (channels != null) {
            for (Object tag : channels) {
                mChannels.add(new Channel(getShareName(tag), iconOf(tag), tag));
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds an item of the caller's own; its clicks reach only the OverrideClick.
     */
    public void addShareChannel(String name, int iconRes, Object tag) {
        // Kept in the static map so getShareName can find the name from the tag alone. The map is
        // shared by every grid, and an equal tag added again replaces its name.
        sAddedNames.put(tag, name);
        // Appends after the current items; a later setShareChannel clears these along with the
        // rest.
        mChannels.add(new Channel(name, iconRes, tag));
        mAdapter.notifyDataSetChanged();
    }

    public void setShareBean(ShareBean shareBean) {
        mShareBean = shareBean;
    }

    public void setOverrideClick(OverrideClick overrideClick) {
        mOverrideClick = overrideClick;
    }

    public void setShareListener(IShareListener listener) {
        mShareListener = listener;
    }

    public void setIsShowChannelText(boolean show) {
        mShowChannelText = show;
        // Rebinds the cells so the change of label visibility shows at once.
        mAdapter.notifyDataSetChanged();
    }

    public void setColumns(int columns) {
        setNumColumns(columns);
    }

    /**
     * A grid whose height is not fixed shows all its rows (it sits in panels and dialogs, not in
     * a scrolling list).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under a wrap_content or unspecified height, measuring AT_MOST with a very large size
        // makes GridView lay out every row. The shift right by 2 keeps the size out of the two
        // high bits that MeasureSpec uses for the mode.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void onChannelClick(Object tag) {
        // The override runs before any other check, so it also sees clicks on non-platform items
        // and clicks made before a ShareBean is set.
        if (mOverrideClick != null && mOverrideClick.shouldOverrideClick(tag)) {
            return;
        }
        // Clicks on items added by addShareChannel, and any click without a ShareBean, stop here.
        if (!(tag instanceof SharePlatform) || mShareBean == null) {
            return;
        }
        SharePlatform platform = (SharePlatform) tag;
        Context context = getContext();
        switch (platform) {
            case WX_LOCAL:
            case WXCIRCLE_LOCAL:
            case QQ_LOCAL:
            case QQZONE_LOCAL:
            case SINA_LOCAL:
            case MORE:
                // The local channels and MORE all go to ShareManager.share with true as the fourth
                // argument; the listener is handed on, so its callbacks come from ShareManager.
                ShareManager.getInstance(context).share(context, mShareBean, platform, true, mShareListener);
                break;
            case WEIXIN:
            case WEIXIN_FRIEND:
            case QQ:
            case QQ_ZONE:
            case SINA:
                // Platform channels go through ShareManager.directShare, again handing on the
                // listener.
                ShareManager.getInstance(context).directShare(context, mShareBean, platform, mShareListener);
                break;
            case COPY:
                copy(context, platform);
                break;
            case SAVE:
                save(context, platform);
                break;
            // IMAGE and any other value reach here and do nothing.
            default:
                break;
        }
    }

    private void copy(Context context, SharePlatform platform) {
        StringBuilder text = new StringBuilder();
        // Joins the title, content and link with newlines and skips null or empty parts. For
        // example, title "A", no content and link "L" give "A", a newline, then "L".
        for (String part : new String[]{mShareBean.getTitle(), mShareBean.getContent(), mShareBean.getUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A bean whose parts are all empty still puts an empty string on the clipboard.
        cm.setPrimaryClip(ClipData.newPlainText("label", text.toString()));
        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
        if (mShareListener != null) {
            // In this method, copying reports success whenever a listener is set; onFail is not
            // called here.
            mShareListener.onSuccess(platform);
        }
    }

    private void save(Context context, SharePlatform platform) {
        // getImage may have to download a web picture and wait for it on this thread. When it
        // yields null, nothing is written and the save is reported as failed.
        Bitmap bitmap = mShareBean.getImage() == null ? null : mShareBean.getImage().getImage();
        String uri = bitmap == null ? null : LocalShareTool.insertImageToSystem(context, bitmap, "image_share");
        // Success is judged only by insertImageToSystem returning non-empty text.
        boolean saved = !TextUtils.isEmpty(uri);
        Toast.makeText(context, saved ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
        if (mShareListener != null) {
            if (saved) {
                mShareListener.onSuccess(platform);
            } else {
                mShareListener.onFail(platform);
            }
        }
    }

    /**
     * The name shown for a channel (also used in the app's "open x" texts).
     */
    public static String getShareName(Object tag) {
        // The local and platform variants of the same network share one label.
        if (tag instanceof SharePlatform) {
            switch ((SharePlatform) tag) {
                case WX_LOCAL:
                case WEIXIN:
                    return "微信";
                case WXCIRCLE_LOCAL:
                case WEIXIN_FRIEND:
                    return "朋友圈";
                case QQ_LOCAL:
                case QQ:
                    return "QQ";
                case QQZONE_LOCAL:
                case QQ_ZONE:
                    return "QQ空间";
                case SINA_LOCAL:
                case SINA:
                    return "微博";
                case COPY:
                    return "复制链接";
                case IMAGE:
                    return "分享图片";
                case MORE:
                    return "更多";
                case SAVE:
                    return "保存图片";
                default:
                    break;
            }
        }
        // Any other tag uses the name given to addShareChannel, or else its string form; a null
        // tag with no added name gives "null".
        String name = sAddedNames.get(tag);
        return name != null ? name : String.valueOf(tag);
    }

    /**
     * Opens the app of the channel (WeChat, QQ, Weibo) at its start screen, e.g. to paste copied
     * text there; a toast tells when it is not installed.
     */
    public static void open(Context context, Object tag) {
        String pkg = packageOf(tag);
        if (pkg == null) {
            return;
        }
        // getLaunchIntentForPackage gives null when the package has no launch intent, which the
        // toast reports as not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            Toast.makeText(context, "未安装" + getShareName(tag), Toast.LENGTH_SHORT).show();
            return;
        }
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Maps a channel to its app's package by identity comparison. COPY, SAVE, IMAGE, MORE and any
     * non-platform tag give null, so open() does nothing for them.
     */
    static String packageOf(Object tag) {
        if (tag == SharePlatform.WX_LOCAL || tag == SharePlatform.WEIXIN
                || tag == SharePlatform.WXCIRCLE_LOCAL || tag == SharePlatform.WEIXIN_FRIEND) {
            return "com.tencent.mm";
        } else if (tag == SharePlatform.QQ_LOCAL || tag == SharePlatform.QQ
                || tag == SharePlatform.QQZONE_LOCAL || tag == SharePlatform.QQ_ZONE) {
            return "com.tencent.mobileqq";
        } else if (tag == SharePlatform.SINA_LOCAL || tag == SharePlatform.SINA) {
            return "com.sina.weibo";
        }
        return null;
    }

    private int iconOf(Object tag) {
        String name;
        if (tag == SharePlatform.COPY) {
            name = "copy_light";
        } else if (tag == SharePlatform.MORE) {
            name = "more_android_light";
        } else if (tag == SharePlatform.IMAGE) {
            name = "share_light";
        } else if (tag == SharePlatform.SAVE) {
            name = "share_channel_save";
        } else if ("com.tencent.mm".equals(packageOf(tag))) {
            // WX_LOCAL and WEIXIN get the chat icon; the other two WeChat tags get the moments
            // icon. QQ is split the same way below.
            name = tag == SharePlatform.WX_LOCAL || tag == SharePlatform.WEIXIN ? "share_channel_wx" : "share_channel_wxcircle";
        } else if ("com.tencent.mobileqq".equals(packageOf(tag))) {
            name = tag == SharePlatform.QQ_LOCAL || tag == SharePlatform.QQ ? "share_channel_qq" : "share_channel_qzone";
        } else if ("com.sina.weibo".equals(packageOf(tag))) {
            name = "share_channel_sina";
        } else {
            name = "share_light";
        }
        // The id is looked up by resource name; getView shows no icon when the result is 0 or
        // less.
        return MyR.drawable(getContext(), name);
    }

    /**
     * One cell: its label, its drawable id and the tag handed back on click.
     */
    private static class Channel {
        final String name;
        final int icon;
        final Object tag;

        Channel(String name, int icon, Object tag) {
            this.name = name;
            this.icon = icon;
            this.tag = tag;
        }
    }

    private class ChannelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mChannels.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the tag, so callers of getItem get the same object that onChannelClick
            // receives.
            return mChannels.get(position).tag;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Recycled cells come from this method, so the cast and the child order (icon at 0,
            // label at 1) hold.
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                int pad = dp(context, 8);
                item = new LinearLayout(context);
                item.setOrientation(LinearLayout.VERTICAL);
                item.setGravity(Gravity.CENTER_HORIZONTAL);
                item.setPadding(0, pad, 0, pad);
                ImageView icon = new ImageView(context);
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                item.addView(icon, new LinearLayout.LayoutParams(dp(context, 40), dp(context, 40)));
                TextView text = new TextView(context);
                text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine(true);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(context, 4);
                item.addView(text, lp);
            }
            Channel channel = mChannels.get(position);
            ImageView icon = (ImageView) item.getChildAt(0);
            // A reused cell must have its old picture cleared when the new item has no icon.
            if (channel.icon > 0) {
                icon.setImageResource(channel.icon);
            } else {
                icon.setImageDrawable(null);
            }
            TextView text = (TextView) item.getChildAt(1);
            text.setText(channel.name);
            // GONE rather than INVISIBLE, so hidden labels take no space.
            text.setVisibility(mShowChannelText ? View.VISIBLE : View.GONE);
            return item;
        }
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel; for example, 4 dp at density 2.625 is 10.5, plus 0.5 gives
        // 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
