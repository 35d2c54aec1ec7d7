/*
 * Shows a paged list of shareable material items and wires each row's copy, open and share
 * actions. ZcInfoFenYeLoader supplies the pages, and MyModule binds each item to a row: first
 * image, text with URLs turned into tappable placeholders, label, time and an optional comment
 * block. The share button fills one lazily built bottom popup that dims the window while it is
 * open, and its dismiss listener restores the dimming. Copy actions put text on the clipboard
 * through CouponManager. When the comment needs a download link that is not cached yet, a
 * short-link request runs first and, on success, posts a retry of the copy through mHandler.
 */
package com.zc.coupon.zc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.tool.TimeFormat;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlCallBackLoader;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 素材网络列表页
 */
public class MaterialWebListFragment extends LabelMaterialFragment {

    /**
     * Built on the first share tap and then reused; shareGrid is assigned in the same block, so it
     * is non-null whenever mSharePop is.
     */
    private PopupWindow mSharePop;// 分享面板
    private ShareGridView shareGrid;
    /**
     * Runs however the popup closes (cancel button, outside touch, back key or a platform tap) and
     * puts the window alpha back to full.
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    /**
     * isActivity is true only between onResume and onStop.
     */
    @Override
    public void onResume() {
        super.onResume();
        isActivity = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivity = false;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so layout parameters on the XML root are not resolved against
        // the container.
        return View.inflate(getContext(), R.layout.fragment_rebate_detail, null);
    }
    @Override
    public FenYeMapLoader2<MaterialBean> getLoader() {
        // The loader comes from getInstance, so paging state is held by that instance rather than
        // by this fragment.
        return ZcInfoFenYeLoader.getInstance(getActivity());
    }

    @Override
    protected SimpleFenYeFragment3<MaterialBean>.BaseFenYeModule getRVModule(LoadParam lp) {
        return new MyModule(lp);
    }

    @Override
    public void goToLoad(LoadParam lp) {
        super.goToLoad(lp);
    }

    /**
     * 处理超链接
     */
    public String getCompleteUrl(String text, TextView mTextView) {
        String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";


        Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(text);
        List<String> urls = new ArrayList<>();
        // All matches are gathered before any replacement, because replacing would change the
        // string the matcher is scanning.
        while (matcher.find()) {
            urls.add(matcher.group());
        }

        for (String url : urls) {
            text = text.replace(url, "链接详情§");
        }
        SpannableStringBuilder spannable = new SpannableStringBuilder();
        spannable.append(text);
        // Each search starts after the previous placeholder, so the i-th placeholder in the text
        // gets the span for the i-th collected URL.
        int lastIndex = 0;
        for (final String url : urls) {
            int start = text.indexOf("链接详情§", lastIndex);
            int stop = start + "链接详情§".length();
            // The color span and the click span cover the same range; EXCLUSIVE_EXCLUSIVE keeps
            // text typed at either edge outside them.
            spannable.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#23A664")),
                    start,
                    stop,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A tap opens WebActivity with the matched URL in the "url" extra.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.i("ccc", "======================= " + url);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }, start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            lastIndex = stop - 1;
        }
        // Without LinkMovementMethod the TextView would not send taps to the ClickableSpans.
        mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mTextView.setText(spannable);
        // Returns the placeholder text, not the spannable; callers in this class ignore the
        // result.
        return text;
    }

    /**
     * 适配器
     */
    public static class GeneralAdapter extends ArrayAdapter<MaterialBean.MaterialImage> {

        /**
         * Stays null until the first Glide load succeeds; after that getView loads each image
         * straight into its ImageView. getBitmap exposes the last bitmap stored here.
         */
        private Bitmap bitmap;

        public GeneralAdapter(Context context, List<MaterialBean.MaterialImage> objects) {
            super(context, 0, objects);
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; only a missing one is inflated.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.fragment_image_item, null);
            }
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            MaterialBean.MaterialImage item = getItem(position);
            if (bitmap == null) {
                // While no bitmap is stored, each call starts its own bitmap request with
                // submit(), which has no view target, so the listener must place the image itself.
                Glide.with(getContext()).asBitmap().load(item.getImage()).listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        final Bitmap loaded = resource;
                        // Posting puts the update on the view's message queue, which runs on the
                        // UI thread.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(loaded);
                            }
                        });
                        // The shared field is set from this callback, so rows bound before the
                        // first result each start their own request.
                        bitmap = resource;
                        return false;
                    }
                }).submit();
            } else {

                // Loading into the view lets Glide cancel an earlier request bound to the same
                // recycled ImageView.
                Glide.with(getContext()).load(item.getImage()).into(imageView);
            }

            return convertView;
        }
    }

    /**
     * Binds MaterialBean items into rows inflated from fragment_material_item_web.
     */
    public class MyModule extends SimpleFenYeFragment3<MaterialBean>.BaseFenYeModule {


        public MyModule(LoadParam lp) {
            super(lp);
        }

        @Override
        public RVModule<MaterialBean>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context mContext, int viewType) {
            // viewType is ignored, so every row uses the same layout.
            return new MySimpleViewHolder(View.inflate(getContext(), R.layout.fragment_material_item_web, null), MaterialBean.class);
        }

        @Override
        public void onItemClick(View v, MaterialBean data) {

        }


        public class MySimpleViewHolder extends RVModule<MaterialBean>.SimpleViewHolder {


            public MySimpleViewHolder(View itemView, Class<MaterialBean> mCls) {
                super(itemView, mCls);

            }

            @Override
            public void onBindViewHolder(MaterialBean data) {
                super.onBindViewHolder(data);
                final MaterialBean item = data;
                // Expects at least one image, since get(0) on an empty list throws. The width
                // passed is the screen width minus twice the inner padding, e.g. 1080 − 2×30 =
                // 1020 px. Glide then loads the same URL into the same view.
                Utils.refreshImageWithUrl((ImageView) mView.findViewById(R.id.image), item.getImages().get(0).getImage(), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0] - getContext().getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_padding_inner) * 2);
                Glide.with(getContext()).load(item.getImages().get(0).getImage()).into(((ImageView) mView.findViewById(R.id.image)));
                // The item text is shown with its URLs replaced by tappable placeholders.
                getCompleteUrl(item.getText(), (TextView) mView.findViewById(R.id.text));
                mView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Any exception while building the share data or opening the panel is
                        // caught, so the tap then has no visible effect and no event is logged.
                        try {
                            ShareBean shareBean = new ShareBean();
                            shareBean.setImage(new ShareImage(getContext(), item.getImages().get(0).getImage()));
                            shareBean.setContent(item.getText());
                            shareBean.setTitle(item.getText());
                            shareBean.setUrl(item.getUrl());
                            showSharePopWindow(shareBean);
                            // The event is recorded only after showSharePopWindow returns without
                            // throwing.
                            DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_text_share_show));
                        } catch (Exception e) {

                        }
                    }
                });
                // Opens the item URL in WebActivity and logs a click; it is attached only to the
                // image.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("url", item.getUrl());
                        getContext().startActivity(intent);
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_text_click));
                    }
                };
                // Visibility is set in both branches because recycled rows keep the state of the
                // previous item.
                if (!TextUtils.isEmpty(item.getLabel())) {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.VISIBLE);
                    ((TextView) mView.findViewById(R.id.lable)).setText(item.getLabel());
                } else {
                    ((TextView) mView.findViewById(R.id.lable)).setVisibility(View.GONE);
                }

                // The creation time is formatted by TimeFormat and shown in tv_des.
                String time = TimeFormat.formatTime(item.getCreate_time());


                ((TextView) mView.findViewById(R.id.tv_des)).setText(time);
                mView.findViewById(R.id.image).setOnClickListener(onClickListener);
                // A long press copies the item text, or "" when it is null, shows a toast and
                // saves the same string under "copy_text" in "copy_info". commit() writes
                // synchronously.
                mView.findViewById(R.id.text).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CharSequence text1 = item.getText();
                        if (text1 == null) text1 = "";
                        String str = text1.toString();
                        CouponManager.copy(getContext(), str, false);
                        Toast.makeText(getContext(), "发圈文案已复制", Toast.LENGTH_LONG).show();
                        getContext().getSharedPreferences("copy_info", Context.MODE_PRIVATE)
                                .edit()
                                .putString("copy_text", str)
                                .commit();
                        // Returning false leaves the long click unconsumed.
                        return false;
                    }
                });

                // Both branches set the button color and block visibility, so a recycled row never
                // shows the previous item's state.
                TextView tv_copy_share_text = ((TextView) mView.findViewById(R.id.tv_copy_share_text));
                if (TextUtils.isEmpty(item.getCommentText())) {
                    tv_copy_share_text.setTextColor(getResources().getColor(R.color.module_1_text_3));
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.GONE);

                } else {
                    tv_copy_share_text.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    String commentText = item.getCommentText();
                    // The invitation code and app name are substituted before display, but
                    // "{下载链接}" stays as written; it is replaced only in copyCommentText.
                    commentText = replaceText(commentText);
                    getCompleteUrl(commentText, ((TextView) mView.findViewById(R.id.tv_copy_text)));
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                }
                mView.findViewById(R.id.tv_copy_share_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If CouponManager.showLoginDialog returns true, the copy is skipped.
                        boolean b = CouponManager.showLoginDialog(getContext());
                        if (b) return;
                        if (!TextUtils.isEmpty(item.getCommentText())) {
                            copyCommentText(item.getCommentText());
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.super_share_no_comment), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                mView.findViewById(R.id.tv_copy_text).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        boolean b = CouponManager.showLoginDialog(getContext());
                        // This handler returns true in every path, so the long press is always
                        // consumed.
                        if (b) return true;
                        if (!TextUtils.isEmpty(item.getCommentText())) {
                            copyCommentText(item.getCommentText());
                        } else {
                            Toast.makeText(getContext(), getContext().getString(R.string.super_share_no_comment), Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                });
                // Same copy as the long press on the text, but the string is saved under
                // "clipboard" in "coupon_clipboard".
                mView.findViewById(R.id.tv_copy_text_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CharSequence text1 = item.getText();
                        if (text1 == null) text1 = "";
                        String str = text1.toString();
                        CouponManager.copy(getContext(), str, false);
                        Toast.makeText(getContext(), "发圈文案已复制", Toast.LENGTH_LONG).show();
                        getContext().getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE)
                                .edit()
                                .putString("clipboard", str)
                                .commit();
                    }
                });

            }
        }
    }

    private boolean isActivity;

    /**
     * 分享
     */
    private void showSharePopWindow(ShareBean bean) {
        // Any WaitDialog on the activity is cancelled before the panel appears.
        WaitDialog.cancel(getActivity());
        // The popup and its grid are built only once; later calls only refresh the bean and click
        // hook.
        if (this.mSharePop == null) {
            WindowManager wm = getActivity().getWindow().getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);

            View shareLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_material_share, null);
            // The grid is looked up through App.id by resource name rather than through the R
            // class.
            shareGrid = (ShareGridView) shareLayout.findViewById(App.id("share_grid"));

            List<Object> ls = new ArrayList<Object>();
            ls.add(SharePlatform.WEIXIN);
            ls.add(SharePlatform.WEIXIN_FRIEND);
            ls.add(SharePlatform.QQ);
            ls.add(SharePlatform.QQ_ZONE);
            ls.add(SharePlatform.SINA_LOCAL);
            //这里只设置一些常用的分享引导图标
            shareGrid.setColumns(5);
            // Five platforms in five columns fit on a single row.
            shareGrid.setShareChannel(ls);

            shareLayout.findViewById(R.id.layout_coupondetail_share_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mSharePop && mSharePop.isShowing()) {
                        mSharePop.dismiss();
                    }
                }
            });
            // Full screen width and content height. Being focusable with a background set lets
            // outside touches and the back key close it.
            this.mSharePop = new PopupWindow(shareLayout, outMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.mSharePop.setFocusable(true);
            this.mSharePop.setBackgroundDrawable(new BitmapDrawable());
            this.mSharePop.setAnimationStyle(R.style.PopupAnimation);
            this.mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }
        // The bean and click hook are replaced on every call, so the reused panel always shares
        // the item tapped last.
        shareGrid.setShareBean(bean);
        shareGrid.setOverrideClick(new ShareGridView.OverrideClick() {
            @Override
            public boolean shouldOverrideClick(Object arg0) {
                // Logs the chosen platform's toString() value, then closes the panel.
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_text_share), arg0.toString());
                if (null != mSharePop && mSharePop.isShowing()) {
                    mSharePop.dismiss();
                }
                return false;
            }
        });
        // If the panel is closed, the window is dimmed to 0.7 alpha and the panel is shown at the
        // bottom of the decor view. If it is already open, the same call closes it.
        if ((null != mSharePop) && !mSharePop.isShowing()) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 0.7f;
            getActivity().getWindow().setAttributes(params);
            View rootview = getActivity().getWindow().getDecorView();
            mSharePop.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        } else if ((null != mSharePop) && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }

    /**
     * Alpha returns to 1.0 only when a popup has been built, because only the popup ever dims the
     * window.
     */
    private void recoverSharePopWindow() {
        if (null != mSharePop) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.alpha = 1.0f;
            getActivity().getWindow().setAttributes(params);
        }
    }

    /**
     * Every "{邀请码}" becomes the current user's invitation code wrapped in '#', e.g. "code {邀请码}"
     * with code AB12 gives "code #AB12#". Every "app_name" becomes the app name string. The first
     * replacement needs UserManager to return a user.
     */
    public String replaceText(String commentText) {
        if (commentText.contains("{邀请码}")) {
            commentText = commentText.replace("{邀请码}", "#" + UserManager.getInstance().getUser().getInvitation_code() + "#");
        }
        if (commentText.contains("app_name")) {
            commentText = commentText.replace("app_name", getContext().getString(R.string.app_name));
        }
        return commentText;
    }

    /**
     * If the text needs the download link and no short URL is cached, the copy stops here. The
     * short-link callback caches the URL and calls this method again, and the second pass takes
     * the replace branch.
     */
    public void copyCommentText(String commentText) {
        commentText = replaceText(commentText);
        if (commentText.contains("{下载链接}")) {
            if (TextUtils.isEmpty(CouponShare.mShortShareUrl)) {
                getShareAppLink(getContext(), commentText);
                return;
            } else {
                commentText = commentText.replace("{下载链接}", CouponShare.mShortShareUrl);
            }

        }

        // The copy and success toast happen only once every placeholder handled here has been
        // filled.
        CouponManager.copy(getContext(), commentText, false);
        Toast.makeText(getContext(), getString(R.string.copy_faquan_success), Toast.LENGTH_LONG).show();
    }

    /**
     * 获取分享下载链接
     */
    public void getShareAppLink(final Context context, final String text) {
        // The long link comes from the "agentShareUrl" config value, with a string resource as the
        // default. Only links containing "needParams=1" get user_id, packageName and app_key
        // appended and are sent for shortening; for any other link the method returns without
        // loading or copying.
        String longLinkUrl = Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl"));
        if (longLinkUrl.contains("needParams=1")) {//需要拼接参数
            longLinkUrl += "&user_id=" + UserManager.getInstance(context).getUser().getUser_id() + "&packageName=" + context.getPackageName() + "&app_key=" + context.getString(R.string.app_key);
            ShortUrlCallBackLoader loader = new ShortUrlCallBackLoader(context, new BaseCallBackLoader.LoaderListener() {
                @Override
                public void onloadOver(boolean isOver, String msg, HashMap<String, String> map, BaseCallBackLoader loader) {
                    if (isOver) {
                        // The short URL is kept in a static field, so later copies use it without
                        // another request.
                        CouponShare.mShortShareUrl = ((ShortUrlCallBackLoader) loader).getShortUrl();
                        // Posts the retry through the handler so the copy and its toast run on the
                        // handler's thread, unless the user has left the screen by then.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                copyCommentText(text);
                            }
                        });
                    } else if (isAdded()) {
                        // The failure toast is shown only while the fragment is still attached.
                        Toast.makeText(getContext(), "下载链接获取失败，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            });
            // The long link is sent under the "long_link" parameter.
            HashMap<String, String> map = new HashMap<>();
            map.put("long_link", longLinkUrl);
            loader.loadWithParams(map);
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * posted retries run there.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }
}
