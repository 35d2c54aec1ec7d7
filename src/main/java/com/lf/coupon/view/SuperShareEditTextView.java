/*
 * Builds a share-text editor panel whose four toggle buttons each add one segment (text, key, shop
 * text, invite text) to a preview. getView must run first: it sets the context and root view,
 * loads the toggles from SharedPreferences under keys for the given type, and calls refreshText.
 * refreshText restyles the buttons and rebuilds both the preview and mShareContent. The shop and
 * invite segments need short URLs. While a URL is missing, refreshText leaves that segment out and
 * starts a request, and a successful reply posts refreshText again through mHandler. saveStatue
 * writes the toggles back under the same type-specific keys.
 */
package com.lf.coupon.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.coupon.consts.ShareTextManager;
import com.lf.tools.share.ShortUrlCallBackLoader;
import com.my.m.user.UserManager;

import java.util.HashMap;

public class SuperShareEditTextView implements View.OnClickListener {

    /**
     * The type picks the preference key prefix, the default toggles and the hint shown when
     * nothing is selected.
     */
    public static String TYPE_TEXT = "TYPE_TEXT";
    public static String TYPE_COMMENT = "TYPE_COMMENT";

    private View mMainView;
    private Context mContext;
    private String mText; //拼音口令
    private String mKey; //口令
    private String mShop; //小店
    private String mInvite; //邀请码
    /**
     * Holds the preview from the last refreshText, taken before any empty-state hint, so it is an
     * empty string when no segment is selected.
     */
    private String mShareContent;

    //保存状态显示
    private boolean statue_text;    //拼音口令
    private boolean statue_key;     //口令
    private boolean statue_shop;    //小店
    private boolean statue_invite;  //邀请码

    private String mType;   //TYPE_TEXT/TYPE_COMMENT

    /**
     * The text, key and type passed here are kept for later rebuilds. A type other than the two
     * constants loads no preferences and leaves all four toggles off.
     */
    public View getView(Context context, String text, String key, String type) {
        mContext = context;
        mMainView = LayoutInflater.from(mContext).inflate(R.layout.view_super_share_edit_text, null);
        mText = text;
        mKey = key;
        mShop = ShareTextManager.getInstance().getShopText(context);
        mInvite = ShareTextManager.getInstance().getInviteText(context);

        mMainView.findViewById(R.id.tv_1).setOnClickListener(this);
        mMainView.findViewById(R.id.tv_2).setOnClickListener(this);
        mMainView.findViewById(R.id.tv_3).setOnClickListener(this);
        mMainView.findViewById(R.id.tv_4).setOnClickListener(this);

        mType = type;

        //获取保存状态
        SharedPreferences sp =mContext.getSharedPreferences("super_share_info",Context.MODE_PRIVATE);

        // Defaults differ by type: TYPE_TEXT starts with only the text segment on, and
        // TYPE_COMMENT starts with only the key segment on.
        if(mType.equals(TYPE_TEXT)){
            statue_text = sp.getBoolean("type_text_text",true);
            statue_key = sp.getBoolean("type_text_key",false);
            statue_shop = sp.getBoolean("type_text_shop",false);
            statue_invite = sp.getBoolean("type_text_invite",false);
        }else if(mType.equals(TYPE_COMMENT)){
            statue_text = sp.getBoolean("type_comment_text",false);
            statue_key = sp.getBoolean("type_comment_key",true); //默认打开口令的
            statue_shop = sp.getBoolean("type_comment_shop",false);
            statue_invite = sp.getBoolean("type_comment_invite",false);
        }

        refreshText();
        return mMainView;
    }

    /**
     * Replaces the text and key and re-reads the shop and invite templates but keeps the current
     * toggles. It relies on getView having already set mContext and mMainView.
     */
    public void refreshShow(Context context, String text, String key) {
        mText = text;
        mKey = key;
        mShop = ShareTextManager.getInstance().getShopText(context);
        mInvite = ShareTextManager.getInstance().getInviteText(context);
        refreshText();
    }

    /**
     * Each enabled segment is appended in the fixed order text, key, shop, invite. The button is
     * styled as selected or unselected from its toggle on every call, so a click only has to flip
     * the flag and call this again.
     */
    private void refreshText() {
        TextView tv_1 = mMainView.findViewById(R.id.tv_1);
        TextView tv_2 = mMainView.findViewById(R.id.tv_2);
        TextView tv_3 = mMainView.findViewById(R.id.tv_3);
        TextView tv_4 = mMainView.findViewById(R.id.tv_4);

        String show = "";
        // Segments after the first are joined with a newline plus this separator line. For
        // example, text "A" and key "B" both on give "A\n<line>\nB".
        String line = ShareTextManager.getInstance().getLineText(mContext) + "\n";

        if (statue_text) {
            tv_1.setText(mContext.getString(R.string.super_share_btn_1));
            tv_1.setTextColor(mContext.getResources().getColor(R.color.main));
            tv_1.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn2));
            show = mText;
        } else {
            tv_1.setText(mContext.getString(R.string.super_share_btn_1_s));
            tv_1.setTextColor(mContext.getResources().getColor(R.color.module_1_text_2));
            tv_1.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn));
        }

        if (statue_key) {
            tv_2.setText(mContext.getString(R.string.super_share_btn_2));
            tv_2.setTextColor(mContext.getResources().getColor(R.color.main));
            tv_2.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn2));

            // Checking for an empty preview stops the first selected segment from getting a
            // leading separator.
            if (TextUtils.isEmpty(show)) {
                show = mKey;
            } else {
                show = show + "\n" + line + mKey;
            }
        } else {
            tv_2.setText(mContext.getString(R.string.super_share_btn_2_s));
            tv_2.setTextColor(mContext.getResources().getColor(R.color.module_1_text_2));
            tv_2.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn));
        }

        if (statue_shop) {
            tv_3.setText(mContext.getString(R.string.super_share_btn_3));
            tv_3.setTextColor(mContext.getResources().getColor(R.color.main));
            tv_3.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn2));
            // With no shop short URL yet, the shop segment is skipped on this pass and a request
            // starts. Its success callback runs refreshText again, and the shop text then appears
            // with its placeholders filled.
            if (TextUtils.isEmpty(mShopShortUrl)) {
                getShopShortUrl();
            } else {
                if (TextUtils.isEmpty(show)) {
                    show = replaceText(mShop);
                } else {
                    show = show + "\n" + line + replaceText(mShop);
                }
            }
        } else {
            tv_3.setText(mContext.getString(R.string.super_share_btn_3_s));
            tv_3.setTextColor(mContext.getResources().getColor(R.color.module_1_text_2));
            tv_3.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn));
        }

        if (statue_invite) {
            tv_4.setText(mContext.getString(R.string.super_share_btn_4));
            tv_4.setTextColor(mContext.getResources().getColor(R.color.main));
            tv_4.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn2));
            // The invite link lives in a static field on CouponShare, so once any instance has
            // fetched it, every later refresh uses it at once.
            if (TextUtils.isEmpty(CouponShare.mShortShareUrl)) {
                getShareAppLink(mContext);
            } else {
                if (TextUtils.isEmpty(show)) {
                    show = replaceText(mInvite);
                } else {
                    show = show + "\n" + line + replaceText(mInvite);
                }
            }
        } else {
            tv_4.setText(mContext.getString(R.string.super_share_btn_4_s));
            tv_4.setTextColor(mContext.getResources().getColor(R.color.module_1_text_2));
            tv_4.setBackground(mContext.getResources().getDrawable(R.drawable.selector_super_share_btn));
        }

        // Stored before the hint replacement below, so callers never receive the hint as share
        // content.
        mShareContent = show;

        TextView tv_show = mMainView.findViewById(R.id.tv_show);

        // When all four toggles are off, the preview shows a type-specific hint instead of
        // content. An empty type falls back to the TYPE_TEXT hint.
        if (!statue_text && !statue_key && !statue_shop && !statue_invite) {
            if (TextUtils.isEmpty(mType)) {
                mType = TYPE_TEXT;
            }

            if (mType.equals(TYPE_TEXT)) {
                show = mContext.getString(R.string.super_share_null_des);
            } else if (mType.equals(TYPE_COMMENT)) {
                show = mContext.getString(R.string.super_share_null_des4);
            }
        }
        tv_show.setText(show);
    }

    public String getmShareContent() {
        return mShareContent;
    }

    //替换文字
    private String replaceText(String text) {
        if (text.contains("{小店链接}")) {
            text = text.replace("{小店链接}", mShopShortUrl);
        }
        if (text.contains("{下载链接}")) {
            text = text.replace("{下载链接}", CouponShare.mShortShareUrl);
        }
        if (text.contains("{邀请码}")) {
            text = text.replace("{邀请码}", "#" + UserManager.getInstance().getUser().getInvitation_code() + "#");
        }

        if (text.contains("app_name")) {
            text = text.replace("app_name", mContext.getString(R.string.app_name));
        }

        return text;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this object. Loader
     * callbacks post refreshText through it so the views are updated on that thread.
     */
    private Handler mHandler = new Handler();

    //获取分享地址
    public void getShareAppLink(Context context) {
        //准备生成(短地址)分享链接
        //  获取(基础)下载链接
        String baseUrl = Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl"));//分享app的地址
        // A request is made only when the configured base URL contains "needParams=1". Otherwise
        // nothing is fetched and the invite segment stays hidden while the shared short URL is
        // empty. The long link appends user_id, packageName and app_key to the base URL.
        if (baseUrl.contains("needParams=1")) {
            String long_url = null;
            long_url = baseUrl + "&user_id=" + UserManager.getInstance(context).getUser().getUser_id() + "&packageName="
                    + context.getPackageName() + "&app_key=" + context.getString(R.string.app_key);
            BaseCallBackLoader.LoaderListener loadApkListner = new BaseCallBackLoader.LoaderListener() {
                @Override
                public void onloadOver(boolean success, String str, HashMap<String, String> params, BaseCallBackLoader loader) {
                    if (success) {
                        // Writing the shared static field lets other share views reuse this short
                        // link without a new request.
                        CouponShare.mShortShareUrl = ((ShortUrlCallBackLoader) loader).getShortUrl();

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshText();
                            }
                        });

                    } else {//短地址获取失败
                        // On failure the invite toggle stays on, so the next refreshText tries the
                        // request again.
                        Toast.makeText(mContext, "下载链接获取失败，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            };
            ShortUrlCallBackLoader callback = new ShortUrlCallBackLoader(context, loadApkListner);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("long_link", long_url);
            callback.loadWithParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Each button flips its own toggle, rebuilds the preview and then checks how many toggles
        // are on.
        int id = v.getId();
        if (id == R.id.tv_1) {
            statue_text = !statue_text;
            refreshText();
            checkSelectedNum();
        } else if (id == R.id.tv_2) {
            statue_key = !statue_key;
            refreshText();
            checkSelectedNum();
        } else if (id == R.id.tv_3) {
            statue_shop = !statue_shop;
            refreshText();
            checkSelectedNum();
        } else if (id == R.id.tv_4) {
            statue_invite = !statue_invite;
            refreshText();
            checkSelectedNum();
        }
    }

    //检测是否超过2条了
    private void checkSelectedNum() {
        int num = 0;
        if (statue_text) {
            num++;
        }
        if (statue_key) {
            num++;
        }
        if (statue_shop) {
            num++;
        }

        if (statue_invite) {
            num++;
        }

        if (num >= 3) {
            Toast.makeText(mContext, mContext.getString(R.string.super_share_check_des), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 退出的时候记录一下状态如何
     */
    public void saveStatue() {
        // Keys are chosen by the current type to match what getView read. For an unknown type
        // nothing is put, and commit writes synchronously.
        SharedPreferences.Editor spEditor = mContext.getSharedPreferences("super_share_info", Context.MODE_PRIVATE).edit();
        if(mType.equals(TYPE_TEXT)){
            spEditor.putBoolean("type_text_text", statue_text);
            spEditor.putBoolean("type_text_key", statue_key);
            spEditor.putBoolean("type_text_shop", statue_shop);
            spEditor.putBoolean("type_text_invite", statue_invite);
        }else if(mType.equals(TYPE_COMMENT)){
            spEditor.putBoolean("type_comment_text", statue_text);
            spEditor.putBoolean("type_comment_key", statue_key);
            spEditor.putBoolean("type_comment_shop", statue_shop);
            spEditor.putBoolean("type_comment_invite", statue_invite);
        }
        spEditor.commit();
    }

    /**
     * Cached per instance and null until a shop short-link request succeeds. refreshText treats
     * null or empty as not yet fetched.
     */
    private String mShopShortUrl;

    /**
     * Builds the long shop link from config plus codeVersion, appKey, user_id and the universal
     * parameters. The long_link sent is task.mUrl as read after checkParams, so it reflects
     * whatever that call leaves in mUrl.
     */
    public void getShopShortUrl() {

        String longUrl = Config.getConfig().getString("shop_link", "https://www.shop-host.example/shop.html");
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = longUrl;
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("app_key"));
        task.addParams("user_id", UserManager.getInstance().getUser().getUser_id());
        LoadUtils.addUniversalParam(mContext, task);
        task.checkParams();

        BaseCallBackLoader.LoaderListener loadShopListner = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String str, HashMap<String, String> params, BaseCallBackLoader loader) {
                if (success) {
                    mShopShortUrl = ((ShortUrlCallBackLoader) loader).getShortUrl();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshText();
                        }
                    });
                } else {//短地址获取失败
                    // Failure turns the shop toggle off, so later refreshes neither request again
                    // nor try to insert the shop segment.
                    statue_shop = false;
                    Toast.makeText(mContext, "店铺链接获取失败", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Unlike the invite request, this loader is given a day-level refresh time.
        ShortUrlCallBackLoader callback2 = new ShortUrlCallBackLoader(mContext, loadShopListner, NetEnumRefreshTime.Time_Day);
        HashMap<String, String> params2 = new HashMap<String, String>();
        params2.put("long_link", task.mUrl);
        callback2.loadWithParams(params2);
    }
}
