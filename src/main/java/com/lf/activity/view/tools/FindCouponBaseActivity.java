/*
 * Reads the clipboard when the app returns from the background and turns what it finds into a
 * coupon search, an invite-code binding or an activity-code page, then shows result dialogs with
 * buy, share and detail actions. checkClipBoard sorts the text and starts at most one loader;
 * mClipBoardSearchBroadcastReceiver receives that loader's broadcast and picks the matching
 * showClipBoardSearchDialog overload. Sharing and copying goods run either as a chain of loader
 * broadcasts (shareOrCopy, then mShortUrlReceiver) or through callback loaders (sharePdd, shareJD,
 * copyPddText, copyJDText), and both fill configurable text templates. Several SharedPreferences
 * entries record text the app copies itself, so the next clipboard check skips it. isActivity, set
 * in onResume and cleared in onPause, decides whether two of the receivers act at all.
 */
package com.lf.activity.view.tools;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.briroza.findplug.tool.CouponPlugManager;
import com.briroza.findplug.tool.CouponPlugService;
import com.norvetra.coupon.logic.coll.AddCollLoader;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.RebateCouponManager;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.CodeWebActivity;
import com.lf.coupon.activity.CollActivity;
import com.lf.coupon.activity.CouponImageShareActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.activity.OldUserLoginActivity;
import com.lf.coupon.activity.ReceiveNewCouponActivity;
import com.lf.coupon.activity.SuperLinkActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.account.SpecialIdLoader;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.JDGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.OpenJDManager;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.PddGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.PddUrlCallBackLoader;
import com.lf.coupon.logic.goods.SearchCouponByIdLoader;
import com.lf.coupon.logic.goods.SpecialUrlLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.coupon.view.FindResultCouponView;
import com.lf.tool.ActicityCodeLoader;
import com.lf.tool.RegularMatchTool;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlLoader;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.user.UserManager;
import com.my.ui.BaseSearchActivity;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.sdk.tool.bean.ImageList;
import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

/**
 * The onClick implementation further down is empty, so clicks routed to this activity as a
 * listener do nothing unless a subclass overrides onClick.
 */
public class FindCouponBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The search parameters are kept in fields because the receiver reads results back with the
     * same object: ClipboardSearchLoader.get(mCouponLp), PddGoodsSortFenyeLoader.get(mPddLp) and
     * JDGoodsSortFenyeLoader.get(mJDLp). mPddLp and mJDLp are replaced by a fresh LoadParam for
     * every search. mCouponLp is never recreated, and searchTkl adds to it on each call.
     */
    public LoadParam mCouponLp = new LoadParam();
    public LoadParam mPddLp = new LoadParam();
    public LoadParam mJDLp = new LoadParam();

    /**
     * This extra action is passed to ClipboardSearchLoader each time
     * initClipBoardSearchBroadcastReceiver runs.
     */
    private String ACTION_CLIPBOARD = "action_clipboard";
    /**
     * Holds the goods that shareOrCopy is working on. Each step of the broadcast chain in
     * mShortUrlReceiver reads this field, and the special-URL step also rewrites its links.
     */
    private GoodsBean mCurShareBean;

    private SearchCouponByIdLoader mSearchCouponByIdLoader;
    /**
     * onStop sets this only when the app has left the foreground. onStart reads it, runs one
     * clipboard check and clears it, so each return from the background triggers a single check.
     */
    private boolean mIsRunningBackground;
    /**
     * This Handler is created together with the activity on the main thread. Runnables posted from
     * loader callbacks therefore run on the main thread, where they can touch dialogs and start
     * activities.
     */
    private Handler mHandler = new Handler();
    /**
     * The short URL and the command text for the current share. mShortUrlReceiver fills them, and
     * getShareText, getShareLink and showSharePopWindow read them. Nothing here resets them when a
     * new share starts, so they keep their values until the next reply overwrites them.
     */
    private String mShortUrl;
    private String mTaoKouLing;
    /**
     * Holds the id of the collection request started from showPddBijia. mCollReceiver acts only
     * while this is set and clears it after the first matching reply.
     */
    private String mCurAddCollId;

    /**
     * An off-screen WebView used only to follow short links. checkShortLink loads a link into it,
     * and mWebViewClient inspects where the page tries to navigate.
     */
    private WebView mWebView;
    /**
     * True between onResume and onPause. mShortUrlReceiver and mCollReceiver drop every broadcast
     * while it is false.
     */
    private boolean isActivity;
    private ClipBoardDialogMangger mClipBoardDialogMangger;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The WebView is never added to a layout. JavaScript and DOM storage are switched on so
        // that pages which redirect through script still reach shouldOverrideUrlLoading.
        mWebView = new WebView(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // Every request from this WebView carries the fixed user agent string Inner instead of the
        // default one.
        mWebView.getSettings().setUserAgentString("Inner");
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");

        mClipBoardDialogMangger = new ClipBoardDialogMangger();

        // mCollReceiver is registered for the whole life of the activity and is unregistered in
        // onDestroy. While the activity is paused it ignores broadcasts through isActivity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AddCollLoader.getInstance(this).getAction());
        registerReceiver(mCollReceiver, filter);
    }

    public ClipBoardDialogMangger getClipBoardDialogMangger() {
        return mClipBoardDialogMangger;
    }

    /**
     * Tracks whether a clipboard dialog is on screen. Each result, text and no-result dialog calls
     * setShowing(true) right after onShow. Their cancel listeners call setCancle, which clears the
     * flag and then notifies the listener set through setmClipBoardDialogListener, if there is
     * one.
     */
    public class ClipBoardDialogMangger {
        private boolean isShowing = false;

        public boolean isShowing() {
            return isShowing;
        }

        public void setShowing(boolean showing) {
            isShowing = showing;
        }

        private ClipBoardDialogListener mClipBoardDialogListener;

        public void setmClipBoardDialogListener(ClipBoardDialogListener clipBoardDialogListener) {
            mClipBoardDialogListener = clipBoardDialogListener;
        }

        public void setCancle() {
            isShowing = false;
            if (mClipBoardDialogListener != null) {
                mClipBoardDialogListener.onCancle();
            }
        }
    }

    /**
     * setCancle calls this when a clipboard dialog is cancelled, after isShowing has already been
     * cleared.
     */
    public interface ClipBoardDialogListener {
        public void onCancle();
    }

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Each navigation target is passed to isJdOrPdd, which may start a Pdd or JD search.
            // Loading is then stopped and true is returned whatever isJdOrPdd decided, so the
            // WebView never follows the link and only one hop is inspected.
            Log.i("ccc", "shouldOverrideUrlLoading  " + url);
            isJdOrPdd(url);
            mWebView.stopLoading();
            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }
    };

    /**
     * Returns true when the text equals something the app copied itself. copyCouponText,
     * copyPddText and copyJDText store their text under clipboard, and showCopyCommandDialog
     * stores under clipboard_wx. A missing entry reads as the empty string, and checkClipBoard
     * never passes empty text here.
     */
    public boolean checkSelfClipBoard(String clipBoard) {
        SharedPreferences sp = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
        String clipboard_string = sp.getString("clipboard", "");
        String clipboard_wx_string = sp.getString("clipboard_wx", "");

        if (clipboard_string.equals(clipBoard))
            return true;
        if (clipboard_wx_string.equals(clipBoard))
            return true;
        return false;
    }

    /**
     * Offers to bind a code taken from the clipboard. For a logged-in user the method stops when a
     * friend code is already bound, when the code is the user's own invitation code, or when the
     * team info's rc_id equals the user's id. A logged-out user skips all three checks and goes
     * straight to the dialog or to binding.
     */
    private void showBindInviteCodeDialog(final String clipBoardContent) {
        if (TextUtils.isEmpty(clipBoardContent))
            return;
        if (UserManager.getInstance(this).isLogin()) {
            String invitation_code = UserManager.getInstance(this).getUser().getInvitation_code();
            String friend_code = UserManager.getInstance(this).getUser().getFriend_code();
            if (friend_code != null && friend_code.length() > 0) {
                return;
            }
            if (!TextUtils.isEmpty(clipBoardContent) && !TextUtils.isEmpty(invitation_code) && invitation_code.equals(clipBoardContent))
                return;
            try {
                // TeamInfoLoader.get may return null or another type, so the type is checked
                // before the cast. Any exception while reading team info is swallowed, and the
                // flow continues as if no team matched.
                Object rcUser = TeamInfoLoader.getInstance(this).get();
                if (rcUser != null && rcUser instanceof TeamBean) {
                    TeamBean teamBean = (TeamBean) rcUser;
                    if (!TextUtils.isEmpty(teamBean.getRc_id()) && teamBean.getRc_id().equals(UserManager.getInstance().getUser().getUser_id())) {
                        return;
                    }
                }
            } catch (Exception e) {
            }
        }
        // The clipboard is cleared first so the same code cannot reopen this dialog on the next
        // return. The code is then kept under copy_info/copy_code.
        clearClipBoard();
        getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_code", clipBoardContent).commit();

        // With teamSwitch on, the team-up layout is reused as a confirm dialog with replaced
        // texts. With it off, bindInviteCode runs at once without asking the user.
        if (CouponManager.teamSwitch()) {
            View view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_team_up, null);
            view.findViewById(R.id.tv_commit).setVisibility(View.VISIBLE);
            view.findViewById(R.id.iv_padding).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.title)).setText(getString(R.string.team_invite_des));
            ((TextView) view.findViewById(R.id.team_grade)).setText(getString(R.string.team_invite_des_2));
            ((TextView) view.findViewById(R.id.team_rebate_des)).setText(getString(R.string.team_invite_des_1));
            ((ImageView) view.findViewById(R.id.image_team_grade)).setBackgroundResource(R.drawable.image_team_grade_6);
            view.findViewById(R.id.layout_view).setBackgroundColor(getResources().getColor(R.color.transparent_color));
            // Closing the dialog clears isInviteDialogShowing and calls the
            // onInviteCodeDialogCancel hook before dismissing the dialog by its tag.
            view.findViewById(R.id.image_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isInviteDialogShowing = false;
                    onInviteCodeDialogCancel();
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, mDialog_bind_invite);
                }
            });
            HashMap<Integer, String> clickIds = new HashMap<>();
            clickIds.put(R.id.tv_commit, getString(R.string.team_upgrade_des_3));
            // The flag is set before onShow so callers can see it while the dialog is visible.
            // Both the commit handler and the close handler reset it.
            isInviteDialogShowing = true;
            DialogManager.getDialogManager().onShow(FindCouponBaseActivity.this, view, clickIds, mDialog_bind_invite, false, new DialogClickListener() {
                @Override
                public void onDialogItemClick(View view, String message) {
                    if (view.getId() == R.id.tv_commit) {
                        bindInviteCode(clipBoardContent);
                        isInviteDialogShowing = false;
                        DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, mDialog_bind_invite);
                    }
                }
            });
        } else {
            bindInviteCode(clipBoardContent);
        }
    }

    /**
     * Public flag that is true while the bind-invite dialog is shown.
     */
    public boolean isInviteDialogShowing = false;

    /**
     * A logged-in user without a friend code is sent to BindInviteCodeActivity with the code. A
     * logged-in user who already has one gets only the final event. A logged-out user sees a toast
     * and is sent to OldUserLoginActivity with the code as invite_code. The bind event is recorded
     * on every path.
     */
    private void bindInviteCode(String clipBoardContent) {
        if (UserManager.getInstance(this).isLogin()) {
            String mycode = UserManager.getInstance(this).getUser().getFriend_code();
            if (TextUtils.isEmpty(mycode)) {
                Intent intent = new Intent(this, BindInviteCodeActivity.class);
                intent.putExtra("invite_code", clipBoardContent);
                startActivity(intent);
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_bind_invitecode"), "star_bind");
            }
        } else {
            Toast.makeText(this, "登陆后才能绑定邀请码", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this, OldUserLoginActivity.class);
            intent.putExtra("invite_code", clipBoardContent);
            startActivity(intent);
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_bind_invitecode"), "login");
        }
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_bind_invitecode"), "bind");
    }

    private static String mDialog_bind_invite = "dialog_bind_invite";

    /**
     * Empty hook called when the invite dialog's close image is tapped. A subclass can override it
     * to react to the dismissal.
     */
    public void onInviteCodeDialogCancel() {

    }

    /**
     * Sorts the first clipboard item and starts at most one action; every return ends the scan.
     * The checks run in this order: empty, pure-number or pure-English text; invite codes;
     * activity codes; text the app copied itself; the app's own share links; Pdd or JD product
     * links; tb links; command-text marks; code-like tokens; short links; and last, plain text of
     * 21 to 59 characters. The where argument is used only as the event label when command text is
     * searched.
     */
    protected void checkClipBoard(String where) {
        Log.i("ccc", "-----checkClipBoard");
        ClipboardManager clipManager = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = clipManager.getPrimaryClip();
        if (clipData != null && clipData.getItemCount() > 0) {
            Log.i("ccc", "-----checkClipBoard text " + clipData.getItemAt(0).getText());
            // getText is null for clips that hold no text, such as a URI or an intent, and such
            // clips end the check here.
            if (clipData.getItemAt(0).getText() == null) {
                return;
            }
            String clipBoardContent = clipData.getItemAt(0).getText().toString();
            if (TextUtils.isEmpty(clipBoardContent))
                return;
            // RegularMatchTool decides which texts count as only digits or only English letters.
            // Such text is never treated as a search term.
            if (RegularMatchTool.isNumber(clipBoardContent) || RegularMatchTool.isEnglish(clipBoardContent)) {
                return;
            }

            // When agent_switch is 1, text that holds the app name and a '#' is cut between the
            // first and the last '#', so '… #AB12# …' gives AB12. With a single '#' the start
            // index passes the end index, substring throws, and the exception is swallowed. Either
            // way the scan ends here.
            if (App.string("agent_switch").equals("1")) {
                if (clipBoardContent.contains(App.string("app_name")) && clipBoardContent.contains("#")) {
                    try {
                        String code = clipBoardContent.substring(clipBoardContent.indexOf("#") + 1, clipBoardContent.lastIndexOf("#"));
                        showBindInviteCodeDialog(code);
                    } catch (Exception e) {
                    }
                    return;
                }
            }

            // checkActivityCode returns true only after it has started an activity-code lookup and
            // cleared the clipboard.
            if (checkActivityCode(clipBoardContent))
                return;
            Log.i("ccc", "-----checkClipBoard1");

            // Skips text that this app put on the clipboard through its own copy actions.
            if (checkSelfClipBoard(clipBoardContent))
                return;

            // When CouponManager.copyText is set, equal text is skipped as well.
            if (!TextUtils.isEmpty(CouponManager.copyText)) {
                if (clipBoardContent.equals(CouponManager.copyText)) {
                    return;
                }
            }
            // Links to the app's own share page or link endpoint are not searched. Neither is text
            // containing the order-link marker checked below.
            if (clipBoardContent.contains(getString(R.string.app_host) + "/share.html")) {
                return;
            }
            if (clipBoardContent.contains(getString(R.string.app_host) + "/link?")) {
                return;
            }
            if (clipBoardContent.contains("【下单链接 】")) {
                return;
            }
            Log.i("ccc", "-----checkClipBoard2");
            // copy_info/copy_text holds the last text built by getShareText, getShareLink or the
            // Pdd and JD text builders, so a pasted share text is not searched again.
            String copyText = getSharedPreferences("copy_info", Context.MODE_PRIVATE).getString("copy_text", "");
            if (!TextUtils.isEmpty(copyText)) {
                if (clipBoardContent.equals(copyText)) {
                    return;
                }
            }

            // The host lists pdd_link_hosts and jd_link_hosts are comma lists matched as
            // substrings. This direct branch does not count query parameters, unlike isJdOrPdd,
            // and Pdd is tried before JD.
            if (clipBoardContent.startsWith("http") && clipBoardContent.contains("")) {
                if (containsMore(clipBoardContent, Config.getConfig().getString("pdd_link_hosts", "mobile.yangkeduo.com"))) {
                    showSearching();
                    DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_pdd_find_begin));
                    try {
                        // A fresh LoadParam is built for each search, because the receiver later
                        // asks for results with this same object. The shared loader is released
                        // before every load.
                        mPddLp = new LoadParam();
                        mPddLp.addParams("word", String.valueOf(clipBoardContent.trim()));
                        mPddLp.addParams("platform", "pdd");
                        mPddLp.addParams("from_where", getString(R.string.statistics_clipboard_search));
                        mPddLp.addParams(FindCouponBaseActivity.this.getString(R.string.position_name), FindCouponBaseActivity.this.getString(R.string.position_clipboard));
                        // The receiver is registered before the load starts, so the result
                        // broadcast cannot arrive before anyone listens for it.
                        initClipBoardSearchBroadcastReceiver();
                        PddGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).release();
                        PddGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).loadResource(mPddLp);
                    } catch (Exception e) {
                    }
                    return;
                } else if (containsMore(clipBoardContent, Config.getConfig().getString("jd_link_hosts", "item.m.jd.com"))) {
                    showSearching();
                    try {
                        mJDLp = new LoadParam();
                        mJDLp.addParams("word", String.valueOf(clipBoardContent.trim()));
                        mJDLp.addParams("platform", "jd");
                        mJDLp.addParams("from_where", getString(R.string.statistics_clipboard_search));
                        mJDLp.addParams(FindCouponBaseActivity.this.getString(R.string.position_name), FindCouponBaseActivity.this.getString(R.string.position_clipboard));
                        initClipBoardSearchBroadcastReceiver();
                        JDGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).release();
                        JDGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).loadResource(mJDLp);
                    } catch (Exception e) {
                    }
                    return;
                }
            }

            // isTbUrl sends trimmed links that contain a tb_link_hosts entry to searchTkl and ends
            // the scan.
            if (isTbUrl(clipBoardContent))
                return;

            boolean isFind = false;
            boolean isTmall = false;
            String taokouling = getString(R.string.checkclipboard_taokouling);
            String taokouling1 = getString(R.string.checkclipboard_taokouling_1);
            String taokouling2 = getString(R.string.checkclipboard_taokouling_2);
            String tmall1 = getString(R.string.checkclipboard_taokouling_3);
            String tmall2 = getString(R.string.checkclipboard_taokouling_4);
            // Command-text detection. When tkl_app_mark is configured, any listed mark found in
            // the text sets isFind, and any mark from tkl_app_tmallMark sets isTmall. Without that
            // config, three string resources set isFind and two more set isTmall. Any exception in
            // this block ends the check with no search.
            try {
                JSONObjectTool config = Config.getConfig();
                if (config != null && config.getString("tkl_app_mark") != null && config.getString("tkl_app_mark").length() > 0) {
                    String tkl_app_mark = config.getString("tkl_app_mark");
                    String[] tkl_app_arr = tkl_app_mark.split(",");
                    for (String tkl_app_str : tkl_app_arr) {
                        if (clipBoardContent.contains(tkl_app_str)) {
                            Log.i("ccc", "clipBoardContent contains  " + String.valueOf(tkl_app_str));
                            isFind = true;
                        }
                    }

                    String tmall = config.getString("tkl_app_tmallMark");
                    if (tmall != null) {
                        String[] tmall_arr = tmall.split(",");
                        for (String tkl_app_str : tmall_arr) {
                            if (clipBoardContent.contains(tkl_app_str)) isTmall = true;
                        }
                    }
                } else {
                    if (clipBoardContent.contains(taokouling) || clipBoardContent.contains(taokouling1) || clipBoardContent.contains(taokouling2))
                        isFind = true;
                    if (clipBoardContent.contains(tmall1) || clipBoardContent.contains(tmall2))
                        isTmall = true;
                }
            } catch (Exception e) {
                return;
            }

            if (!isFind && !isTmall) {
                // Fallback: a link that carries every configured spare mark
                String tkl_app_spare = Config.getConfig().getString("tkl_app_spare", "null");
                if (!TextUtils.isEmpty(tkl_app_spare) && !tkl_app_spare.equals("null")) {
                    boolean isHasHttp = false;
                    if (clipBoardContent.contains("http://") || clipBoardContent.contains("https://")) {
                        isHasHttp = true;
                    }

                    boolean isHasAllSpare = true;
                    String[] tkl_spare_arr = tkl_app_spare.split(",");
                    for (String tkl_spare_str : tkl_spare_arr) {
                        if (!clipBoardContent.contains(tkl_spare_str)) {
                            isHasAllSpare = false;
                        }
                    }
                    if (isHasHttp && isHasAllSpare) {
                        isFind = true;
                    }
                }
            }

            // Either flag sends the whole clipboard text to searchTkl, not only the command part.
            // The where argument labels the open event.
            if (isFind || isTmall) {
                String content[] = clipBoardContent.split("，");
                Log.i("ccc", "淘口令搜索  ");
                searchTkl(clipBoardContent);
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.tkl_clipboard_open), where);
            } else {
                Log.i("ccc", "clipBoardContent  " + clipBoardContent);
                // Matches http, https or ftp links whose host is either a dotted name ending in 2
                // to 6 letters or an IPv4 address, with an optional port and path. Every match is
                // collected, both for stripping and for checkShortLink further down.
                String regex = "((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
                Pattern p = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(clipBoardContent);
                List<String> contansLinkList = new ArrayList<>();
                while (m.find()) {
                    contansLinkList.add(m.group());
                }
                // Links are stripped only for the code match below
                String content = clipBoardContent;
                for (String url : contansLinkList) {
                    Log.i("ccc", "contansLinkList  " + String.valueOf(url));
                    content = content.replace(url, "");
                }
                Log.i("ccc", "正则匹配  " + String.valueOf(content));

                // regex_match looks for code-like tokens in the text with links removed. The
                // default needs 3 to 8 letters or digits, then at least one letter, then 3 to 8
                // letters or digits. So ab12cdEF34gh matches, but abc123XYZ does not, because no
                // letter sits between two runs of three or more characters.
                String regular = Config.getConfig().getString("regex_match", "[a-zA-Z0-9]{3,8}[a-zA-Z]+[a-zA-Z0-9]{3,8}");
                Pattern r = Pattern.compile(regular);
                Matcher matcher = r.matcher(content);
                boolean isHasCode = false;

                while (matcher.find()) {
                    String matcher_str = matcher.group();
                    Log.i("ccc", "-----matcher.find  " + String.valueOf(matcher_str));
                    // Each match is looked up again in the original text with indexOf, so its
                    // first occurrence decides. It counts as a code only when it has a character
                    // on both sides and those neighbours differ by 0 to 2 (a pair of identical
                    // symbols, or '(' 40 and ')' 41), or when both are above space (32). For
                    // example, ￥ab12cdEF34gh￥ qualifies. A token with a space on its left and a
                    // Chinese character on its right does not. A token at the very start or end of
                    // the text never qualifies.
                    int start = clipBoardContent.indexOf(matcher_str);
                    if (start > 0 && (matcher_str.length() + start) < clipBoardContent.length()) {
                        char jiancha1 = clipBoardContent.charAt(start - 1);
                        char jiancha2 = clipBoardContent.charAt(matcher_str.length() + start);
                        int jiancha = jiancha2 - jiancha1;
                        if ((jiancha >= 0 && jiancha <= 2) || (jiancha1 > 32 && jiancha2 > 32)) {
                            isHasCode = true;
                        }
                    }
                }
                Log.i("ccc", "-----checkClipBoard4  " + String.valueOf(isHasCode));
                // A code sends the whole clipboard text to searchTkl, under its own event name.
                if (isHasCode) {
                    searchTkl(clipBoardContent);
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, "tkl_clipboard_rual_matcher", where);
                } else {
                    // Without a code, a short link is tried first. When checkShortLink loads one,
                    // nothing else happens here, and any search then starts from mWebViewClient.
                    if (checkShortLink(clipBoardContent, contansLinkList)) {

                    } else if (clipBoardContent.length() > 20 && clipBoardContent.length() < 60) {
                        Log.i("ccc", "-----checkClipBoard5");
                        // Plain text is offered as a search only when it is 21 to 59 characters
                        // long and contains none of the listed marks. The ' ？' entry matches only
                        // a full-width question mark that has a space in front of it.
                        String[] bandWords = {"，", "；", "。", "！", "：", " ？", "“", "”", "?", ",", "!", "\"", "{", "}", "<", ">"};
                        for (String bandWord : bandWords) {
                            if (clipBoardContent.contains(bandWord)) {
                                // 出现非法字符了
                                return;
                            }
                        }
                        // Order numbers are rejected three ways: as typed, with spaces removed and
                        // with hyphens removed. A number typed in groups separated by spaces or
                        // hyphens is therefore still caught.
                        boolean ismob = RegularMatchTool.isOrderNumber(clipBoardContent);
                        if (ismob) {
                            return;
                        }
                        ismob = RegularMatchTool.isOrderNumber(clipBoardContent.replaceAll(" ", ""));
                        if (ismob) {
                            return;
                        }
                        ismob = RegularMatchTool.isOrderNumber(clipBoardContent.replaceAll("-", ""));
                        if (ismob) {
                            return;
                        }
                        Log.i("ccc", "-----checkClipBoard5");
                        // The text dialog passes the text to CouponManager.copy with a trailing
                        // space. The text is then moved to the front of search_history, and any
                        // earlier copy is removed so it appears only once.
                        showClipBoardSearchTextDialog(clipBoardContent);
                        ArrayList<String> searchHistory = BaseSearchActivity.SearchHistory.getDataList(FindCouponBaseActivity.this, "search_history");
                        if (searchHistory.contains(clipBoardContent))
                            searchHistory.remove(clipBoardContent);
                        searchHistory.add(0, clipBoardContent);
                        BaseSearchActivity.SearchHistory.setDataList(FindCouponBaseActivity.this, "search_history", searchHistory);
                    }
                }
            }
        }
    }

    /**
     * Only the first collected link is looked at. A link with fewer than two query parameters,
     * such as one with no query at all or with one parameter, counts as short. It is loaded into
     * the hidden WebView and the method returns true. Parameters are only logged. Any exception,
     * for example from a URI that cannot give query names, returns false.
     */
    private boolean checkShortLink(String url, List<String> contansLinkList) {
        try {
            boolean openlink = false;
            Log.i("ccc", "checkShortLink  ");
            if (contansLinkList.size() > 0) {
                Uri uri = Uri.parse(contansLinkList.get(0));
                Set<String> paraNames = uri.getQueryParameterNames();
                for (String key : paraNames) {
                    String value = uri.getQueryParameter(key);
                    Log.i("ccc", "checkShortLink   " + key + "     " + value);
                }
                if (paraNames.size() < 2) {
                    openlink = true;
                    Log.i("ccc", "是短链接  ");
                    mWebView.loadUrl(contansLinkList.get(0));
                }
            }
            return openlink;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A trimmed text that starts with http and contains any tb_link_hosts entry goes to searchTkl,
     * and true ends the caller's scan. Exceptions, for example while reading the config, give
     * false.
     */
    private boolean isTbUrl(String clipBoardContent) {
        try {
            clipBoardContent = clipBoardContent.trim();
            if (clipBoardContent.startsWith("http")) {
                if (containsMore(clipBoardContent, Config.getConfig().getString("tb_link_hosts", "tb.cn"))) {
                    searchTkl(clipBoardContent);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Called from mWebViewClient with a navigation target. It requires at least two query
     * parameters, so a further short hop is ignored. Pdd hosts are checked before JD hosts, and a
     * match starts the same search as the direct clipboard branch and returns true.
     */
    private boolean isJdOrPdd(String clipBoardContent) {
        try {
            clipBoardContent = clipBoardContent.trim();
            if (clipBoardContent.startsWith("http") && clipBoardContent.contains("")) {
                Uri uri = Uri.parse(clipBoardContent);
                Set<String> paraNames = uri.getQueryParameterNames();
                if (paraNames.size() < 2)
                    return false;

                if (containsMore(clipBoardContent, Config.getConfig().getString("pdd_link_hosts", "mobile.yangkeduo.com"))) {
                    showSearching();
                    DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_pdd_find_begin));

                    try {
                        mPddLp = new LoadParam();
                        mPddLp.addParams("word", String.valueOf(clipBoardContent.trim()));
                        mPddLp.addParams("platform", "pdd");
                        mPddLp.addParams("from_where", getString(R.string.statistics_clipboard_search));
                        mPddLp.addParams(FindCouponBaseActivity.this.getString(R.string.position_name), FindCouponBaseActivity.this.getString(R.string.position_clipboard));
                        initClipBoardSearchBroadcastReceiver();
                        PddGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).release();
                        PddGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).loadResource(mPddLp);
                    } catch (Exception e) {
                    }

                    return true;
                } else if (containsMore(clipBoardContent, Config.getConfig().getString("jd_link_hosts", "item.m.jd.com"))) {
                    showSearching();

                    try {
                        mJDLp = new LoadParam();
                        mJDLp.addParams("word", String.valueOf(clipBoardContent.trim()));
                        mJDLp.addParams("platform", "jd");
                        mJDLp.addParams("from_where", getString(R.string.statistics_clipboard_search));
                        mJDLp.addParams(FindCouponBaseActivity.this.getString(R.string.position_name), FindCouponBaseActivity.this.getString(R.string.position_clipboard));
                        initClipBoardSearchBroadcastReceiver();
                        JDGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).release();
                        JDGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).loadResource(mJDLp);
                    } catch (Exception e) {
                    }

                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Searches by command text through ClipboardSearchLoader. mCouponLp gets the clipboard source,
     * has_coupon false, the clipboard adzone and the tkl search markers. The receiver is
     * registered and the toast is shown before the load starts. The text also moves to the front
     * of search_history, and any older copy is removed.
     */
    private void searchTkl(String clipBoardContent) {
        ClipboardSearchLoader.getInstance(this).release();
        mCouponLp.addParams("word", clipBoardContent);
        mCouponLp.addParams("from_where", getString(R.string.statistics_clipboard_search));
        mCouponLp.addParams("has_coupon", "false");
        mCouponLp.addParams("adzone_id", getString(R.string.ali_pid_clipboard));
        mCouponLp.addParams("search_tkl", "tkl");
        mCouponLp.addParams("search_type", "tkl");
        mCouponLp.addParams(getString(R.string.position_name), getString(R.string.position_clipboard));
        initClipBoardSearchBroadcastReceiver();
        showSearching();
        ClipboardSearchLoader.getInstance(this).loadResource(mCouponLp);
        ArrayList<String> searchHistory = BaseSearchActivity.SearchHistory.getDataList(FindCouponBaseActivity.this, "search_history");
        if (searchHistory.contains(clipBoardContent))
            searchHistory.remove(clipBoardContent);
        searchHistory.add(0, clipBoardContent);
        BaseSearchActivity.SearchHistory.setDataList(FindCouponBaseActivity.this, "search_history", searchHistory);
    }

    /**
     * link_hosts is a comma list, and the method returns true at the first entry found anywhere in
     * the text, so 'a,b' matches text that contains either one. The match is a plain substring
     * test, not a parsed host. Both log lines repeat for every entry checked.
     */
    private boolean containsMore(String clipBoardContent, String link_hosts) {
        String urls[] = link_hosts.split(",");
        for (String url : urls) {
            Log.i("ccc", "-----checkClipBoard   contains  " + String.valueOf(clipBoardContent));
            Log.i("ccc", "-----checkClipBoard   --------  " + String.valueOf(url));
            if (clipBoardContent.contains(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An activity code is text that holds both '→' and '←', or text exactly equal to one entry of
     * the universal_code_match comma list. Empty entries in that list never match.
     */
    private boolean checkActivityCode(final String clipBoardContent) {
        if (TextUtils.isEmpty(clipBoardContent))
            return false;
        String clip = clipBoardContent.trim();
        boolean hasCode = false;
        if (clip.contains("→") && clip.contains("←"))
            hasCode = true;

        if (!hasCode) {
            final String match_codes[] = Config.getConfig().getString("universal_code_match", "").split(",");
            for (String code : match_codes) {
                if (clip.equals(code) && !TextUtils.isEmpty(code)) {
                    hasCode = true;
                    break;
                }
            }
        }
        if (hasCode) {
            // With arrows present, the span from the first '→' up to and including the first '←'
            // is sent, so x→AB12←y sends →AB12←. Otherwise the whole trimmed text is sent.
            String param_code = clip;
            if (clip.contains("→") && clip.contains("←")) {
                param_code = clip.substring(clip.indexOf("→"), clip.indexOf("←") + 1);
            }
            final String final_clip = param_code;
            // mCodeUrlReceiver is registered before loadCodeUrl and unregisters itself when the
            // reply arrives.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ActicityCodeLoader.getInstance(FindCouponBaseActivity.this).getAction());
            registerReceiver(mCodeUrlReceiver, filter);
            ActicityCodeLoader.getInstance(getApplicationContext()).loadCodeUrl(final_clip);

            // Clearing the clipboard stops the same code from being looked up again on the next
            // return.
            clearClipBoard();
            return true;
        }
        return false;
    }

    /**
     * The loader is created before initClipBoardSearchBroadcastReceiver runs, because that method
     * adds this loader's action only when mSearchCouponByIdLoader is non-null. This loader is an
     * instance kept by the activity, not a shared getInstance one. Its result reaches the
     * receiver, which reads the goods from the loader.
     */
    private void loadGoodsId(String clipBoardContent) {
        if (mSearchCouponByIdLoader == null)
            mSearchCouponByIdLoader = new SearchCouponByIdLoader(FindCouponBaseActivity.this);
        initClipBoardSearchBroadcastReceiver();

        LoadParam loadParam = new LoadParam();
        loadParam.addParams("goods_id", clipBoardContent);
        loadParam.addParams("has_coupon", "false");
        loadParam.addParams("from_where", getString(R.string.statistics_clipboard_search));
        loadParam.addParams("adzone_id", getString(R.string.ali_pid_clipboard));
        loadParam.addParams(FindCouponBaseActivity.this.getString(R.string.position_name), FindCouponBaseActivity.this.getString(R.string.position_clipboard));

        mSearchCouponByIdLoader.addParam(loadParam);
        mSearchCouponByIdLoader.loadResource();
    }


    /**
     * Returns true only when the notification listener, the accessibility service and, where it
     * applies, the app-ops check all pass. permission2 stands in for the app-ops check and is set
     * to true where that check does not apply.
     */
    public boolean checkPermission() {
        boolean permission0 = CouponPlugManager.notificationListenerEnable(this);
        boolean permission1 = CouponPlugManager.isAccessibilitySettingsOn(this);

        boolean permission = CouponPlugManager.getAppOps(this);
        boolean permission2;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.BRAND.equals("OPPO") || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The app ops state only counts on OPPO or Android 6.0+
                permission2 = permission;
            } else {
                permission2 = true;
            }
        } else {
            permission2 = true;
        }
        return permission0 && permission1 && permission2;
    }

    /**
     * A single receiver listens for the id loader (when it exists), ClipboardSearchLoader,
     * PddGoodsSortFenyeLoader and JDGoodsSortFenyeLoader. The receiver tells the actions apart
     * itself and unregisters after it shows a result.
     */
    private void initClipBoardSearchBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        if (mSearchCouponByIdLoader != null)
            filter.addAction(mSearchCouponByIdLoader.getAction());
        ClipboardSearchLoader.getInstance(this).addAction(ACTION_CLIPBOARD);
        filter.addAction(ClipboardSearchLoader.getInstance(this).getAction());
        filter.addAction(PddGoodsSortFenyeLoader.getInstance(this).getAction());
        filter.addAction(JDGoodsSortFenyeLoader.getInstance(this).getAction());
        registerReceiver(mClipBoardSearchBroadcastReceiver, filter);
    }

    /**
     * The clipboard text captured by the last clearClipBoard or shown by the last no-result
     * dialog. gotoSuperLink passes it to SuperLinkActivity.
     */
    private String lastClipBoardString;

    /**
     * Saves the current text, then replaces the primary clip with an empty text clip, so
     * checkClipBoard stops at its empty-text check next time. A clip without a text item throws
     * inside the try, and then the clipboard is left as it was.
     */
    private void clearClipBoard() {
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboardManager != null) {
                ClipData clipData = clipboardManager.getPrimaryClip();
                if (clipData != null) {
                    lastClipBoardString = clipData.getItemAt(0).getText().toString();
                }
                // Creates a new text clip to put on the clipboard
                clipboardManager.setPrimaryClip(ClipData.newPlainText("label", ""));
            }
        } catch (Exception e) {

        }
    }

    public void showSearching() {
        Toast.makeText(FindCouponBaseActivity.this, "正在查找该商品优惠信息...", Toast.LENGTH_SHORT).show();
    }

    BroadcastReceiver mClipBoardSearchBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The id-loader check stands apart from the else-if chain below, so after it the
            // action is tested again against the other loaders. An id result needs a goods_id
            // extra and a GoodsBean from the loader. Otherwise the no-result dialog shows the
            // current clipboard text.
            if (mSearchCouponByIdLoader != null && intent.getAction().equals(mSearchCouponByIdLoader.getAction())) {
                String goods_id = intent.getStringExtra("goods_id");
                if (TextUtils.isEmpty(goods_id))
                    return;
                if (mSearchCouponByIdLoader.get() instanceof GoodsBean) {
                    GoodsBean goods = (GoodsBean) mSearchCouponByIdLoader.get();

                    showClipBoardSearchDialog(goods, 1);

                    unregisterReceiver(this);
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = cmb.getPrimaryClip();

                    if (clipData != null)
                        showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());

                    unregisterReceiver(this);
                }
            }

            // Command-text results show the first goods of any non-empty list, together with the
            // list size. An empty list shows the no-result dialog with the current clipboard text.
            if (ClipboardSearchLoader.getInstance(FindCouponBaseActivity.this).getAction().equals(intent.getAction())) {
                ArrayList<GoodsBean> goodss = ClipboardSearchLoader.getInstance(FindCouponBaseActivity.this).get(mCouponLp);
                if (goodss.size() > 0) {
                    GoodsBean goods = goodss.get(0);

                    showClipBoardSearchDialog(goods, goodss.size());

                    unregisterReceiver(this);
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = cmb.getPrimaryClip();
                    if (clipData != null)
                        // 没有搜索到,显示无结果对话框
                        showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());

                    unregisterReceiver(this);
                }
            } else if (PddGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).getAction().equals(intent.getAction())) {
                String from_where = intent.getStringExtra("from_where");
                // Results from other screens that use the same shared loader are ignored, and the
                // receiver stays registered for the clipboard search's own reply.
                if (TextUtils.isEmpty(from_where) || !from_where.equals(getString(R.string.statistics_clipboard_search)))
                    return;
                ArrayList<PddGoodsBean> goodss = PddGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).get(mPddLp);
                // Pdd and JD link searches must return exactly one goods. Zero or several goods
                // show the no-result dialog instead.
                if (goodss.size() == 1) {
                    PddGoodsBean goods = goodss.get(0);

                    showClipBoardSearchDialog(goods, goodss.size());

                    unregisterReceiver(this);
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = cmb.getPrimaryClip();
                    if (clipData != null)
                        // 没有搜索到,显示无结果对话框
                        showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());
                    // These two failure branches return before clearClipBoard. The no-result
                    // dialog has just copied the text back, and that copy stays on the clipboard.
                    unregisterReceiver(this);
                    return;
                }
            } else if (JDGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).getAction().equals(intent.getAction())) {
                String from_where = intent.getStringExtra("from_where");
                if (TextUtils.isEmpty(from_where) || !from_where.equals(getString(R.string.statistics_clipboard_search)))
                    return;
                ArrayList<JDGoodsBean> goodss = JDGoodsSortFenyeLoader.getInstance(FindCouponBaseActivity.this).get(mJDLp);
                if (goodss.size() == 1) {
                    JDGoodsBean goods = goodss.get(0);

                    showClipBoardSearchDialog(goods, goodss.size());

                    unregisterReceiver(this);
                } else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    ClipData clipData = cmb.getPrimaryClip();
                    if (clipData != null)
                        // 没有搜索到,显示无结果对话框
                        showClipBoardSearchNoResultDialog(clipData.getItemAt(0).getText().toString());
                    unregisterReceiver(this);
                    return;
                }
            }

            // Reached after an id result, after any command-text result, after a single Pdd or JD
            // result, and for any other action. The clipboard text is saved into
            // lastClipBoardString and then cleared.
            clearClipBoard();
        }
    };

    /**
     * Routes to the overload for the runtime type. An object of any other type shows nothing.
     */
    public void showClipBoardSearchDialog(Object object, int size) {
        if (object instanceof GoodsBean) {
            showClipBoardSearchDialog((GoodsBean) object, size);
        } else if (object instanceof PddGoodsBean) {
            showClipBoardSearchDialog((PddGoodsBean) object, size);
        } else if (object instanceof JDGoodsBean) {
            showClipBoardSearchDialog((JDGoodsBean) object, size);
        }
    }

    /**
     * lastClipBoardString is read when the row is clicked, not when the dialog is built, so it
     * holds the text saved by the latest clear or no-result dialog.
     */
    private void gotoSuperLink(View view) {
        view.findViewById(R.id.layout_super_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindCouponBaseActivity.this, SuperLinkActivity.class);
                intent.putExtra("search_word", lastClipBoardString);
                startActivity(intent);
                DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.super_link_open), "clipboard");
            }
        });
    }

    /**
     * One tag shared by every clipboard result dialog, so any of them can be dismissed with the
     * same onCancel call.
     */
    private String FIND_RESULT_DIALOG_TAG = "find_result_dialog_tag";

    /**
     * Needs a clip on the clipboard: its text becomes the view's command text, and with no clip
     * nothing is shown. getView receives mCouponLp even for Pdd goods. The detail row opens
     * PddDetailActivity with the goods as Gson JSON.
     */
    public void showClipBoardSearchDialog(final PddGoodsBean object, int size) {
        FindResultCouponView findResultCouponView = new FindResultCouponView(this);
        // Gets a handle to the clipboard service.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData == null)
            return;
        findResultCouponView.setTKl(clipData.getItemAt(0).getText().toString());
        View view = findResultCouponView.getView(object, size, mCouponLp);
        HashMap<Integer, String> clickIds = new HashMap<>();
        clickIds.put(R.id.image_close, null);

        gotoSuperLink(view);

        view.findViewById(R.id.layout_goods_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindCouponBaseActivity.this, PddDetailActivity.class);
                intent.putExtra("goods", new Gson().toJson(object));
                startActivity(intent);
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });

        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a login. The dialog is closed first only when pdd_auth_<user_id>
                // is true in app_info. sharePdd runs in both cases.
                if (CouponManager.showLoginDialog(FindCouponBaseActivity.this))
                    return;
                String jd_authorize_str = "pdd_auth_" + UserManager.getInstance().getUser().getUser_id();
                boolean isAuthorize = getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean(jd_authorize_str, false);
                if (isAuthorize) {
                    // 授权
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
                }
                sharePdd(object, object.getGoods_sign());
            }
        });

        view.findViewById(R.id.btn_coupon_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here login is checked through the two-argument showLoginDialog, unlike the JD
                // and tb dialogs.
                if (CouponManager.showLoginDialog(FindCouponBaseActivity.this, false))
                    return;
                // When RebateCouponManager allows a new coupon, the user needs a special id;
                // without one the authorize dialog opens instead. With a special id,
                // ReceiveNewCouponActivity opens with goods_type pdd.
                if (RebateCouponManager.getInstance().isCanReceiver()) {
                    if (TextUtils.isEmpty(UserManager.getInstance(FindCouponBaseActivity.this).getUser().getSpecial_id())) {
                        CouponManager.showAuthorizeDialog(FindCouponBaseActivity.this);
                        return;
                    }

                    Intent intent = new Intent(FindCouponBaseActivity.this, ReceiveNewCouponActivity.class);
                    intent.putExtra("goods_type", "pdd");
                    intent.putExtra("good_bean", JSON.toJSONString(object));
                    startActivity(intent);
                } else {
                    // pdd_risk_alert defaults to 1. With it on, goods whose goods_type is 10 go
                    // through the showPddBijia prompt first. All other goods are bought at once.
                    String pdd_risk_alert = Config.getConfig().getString("pdd_risk_alert", "1"); // 是否需要弹窗提示风控
                    if (pdd_risk_alert.equals("1") && !TextUtils.isEmpty(object.getGoods_type()) && object.getGoods_type().equals("10"))
                        showPddBijia(object);
                    else
                        pddGoodsBuy(object);
                }
            }
        });
        // When the dialog is cancelled, its listener calls setCancle, which clears the flag that
        // setShowing(true) sets right after onShow.
        DialogManager.getDialogManager().onShow(FindCouponBaseActivity.this, view, clickIds, FIND_RESULT_DIALOG_TAG, false, mDialogClickListener, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mClipBoardDialogMangger.setCancle();
            }
        });
        mClipBoardDialogMangger.setShowing(true);


        DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_pdd_find_finded), getString(R.string.statistics_clipboard_search_dialog_getresults));
    }

    /**
     * Requests buy links for goods_id and goods_sign. On success, if checkPddInstalledApp finds
     * the package, the launch_url query value of the mobile URL is appended to the app scheme and
     * opened with ACTION_VIEW. Otherwise WebActivity opens the app-web URL. A failed request does
     * nothing.
     */
    public void pddGoodsBuy(final PddGoodsBean object) {
        PddUrlCallBackLoader mCallBackLoader = new PddUrlCallBackLoader(FindCouponBaseActivity.this, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String errorMessage, HashMap<String, String> param, BaseCallBackLoader loader) {
                if (success) {
                    DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_pdd_find_buy));

                    PddUrlCallBackLoader pddUrlCallBackLoader = (PddUrlCallBackLoader) loader;
                    String mobileUrll = pddUrlCallBackLoader.getMobileUrll();

                    Uri uri = Uri.parse(mobileUrll);

                    if (checkPddInstalledApp(FindCouponBaseActivity.this, "com.xunmeng.pinduoduo")) {
                        String launchUrl = "pinduoduo://com.xunmeng.pinduoduo/" + uri.getQueryParameter("launch_url");
                        Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse(launchUrl));
                        startActivity(intent2);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(FindCouponBaseActivity.this, WebActivity.class);
                        intent.putExtra("url", pddUrlCallBackLoader.getAppWebUrl());
                        startActivity(intent);
                    }
                }
            }
        });

        HashMap<String, String> param = new HashMap<>();
        param.put("goods_id", "" + object.getGoods_id());
        param.put("goods_sign", object.getGoods_sign());
        // useCoupon is recorded at once, before the request answers. The result dialog is closed
        // here only for users whose pdd_auth flag is set.
        mCallBackLoader.loadWithParams(FindCouponBaseActivity.this, param);

        // 使用了优惠券
        RebateCouponManager.getInstance().useCoupon(getApplicationContext(), object.getGoods_sign(), object.getCoupons_money() + "", "pdd");

        if (getSharedPreferences("app_info", Context.MODE_PRIVATE).getBoolean("pdd_auth_" + UserManager.getInstance().getUser().getUser_id(), false))
            DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
    }

    /**
     * Tag of the price-compare prompt, used to dismiss it from every button.
     */
    private String Dialog_Pdd = "Dialog_pdd_bijia";

    /**
     * The prompt has three choices: btn_1 buys anyway, btn_2 saves the goods to the collection
     * list, and iv_close dismisses it. Texts are passed through clickIds, keyed by view id.
     */
    private void showPddBijia(final PddGoodsBean object) {
        View header = LayoutInflater.from(this).inflate(R.layout.dialog_pdd_bijia, null);
        HashMap<Integer, String> clickIds = new HashMap<>();
        clickIds.put(R.id.btn_1, getString(R.string.pdd_bj_btn_1));
        clickIds.put(R.id.btn_2, getString(R.string.pdd_bj_btn_2));
        clickIds.put(R.id.dialog_name, getString(R.string.pdd_bj_des_1));
        // Every 'x' in the pdd_bj_des_2 string is replaced by pdd_compare_interval.
        String des2 = getString(R.string.pdd_bj_des_2).replace("x", Config.getConfig().getString("pdd_compare_interval", "3小时"));
        clickIds.put(R.id.dialog_title, des2);
        clickIds.put(R.id.iv_close, "");

        CircleImageView imageViewUserImage = (CircleImageView) header.findViewById(R.id.fragment_myaccount_login_image);

        RequestManager requestManager = Glide.with(this);
        requestManager.load(R.drawable.ic_launcher).transform(new CircleImageView.GlideCircleTransform(this)).into(imageViewUserImage);

        TextView tvDesc = (TextView) header.findViewById(R.id.dialog_des_2);
        // Every 'x' in pdd_bj_des_3 becomes the coloured pdd_bj_des_4 text. Newlines are turned
        // into <br> because Html.fromHtml collapses plain newlines.
        String des3 = getString(R.string.pdd_bj_des_3).replace("x", "<font color='#FF4000'>" + getString(R.string.pdd_bj_des_4) + "</font>");
        CharSequence charSequence = Html.fromHtml(des3.contains("\n") ? des3.replaceAll("\n", "<br>") : des3);
        tvDesc.setText(charSequence);

        DialogManager.getDialogManager().onShow(this, header, clickIds, Dialog_Pdd, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String message) {
                if (view.getId() == R.id.btn_1) {
                    pddGoodsBuy(object);
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, Dialog_Pdd);
                } else if (view.getId() == R.id.btn_2) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    String id;
                    // Goods ids of 10 or less are treated as missing, and goods_sign is used
                    // instead, so an id of 0 falls back to the sign.
                    if (object.getGoods_id() > 10) id = object.getGoods_id() + "";
                    else id = object.getGoods_sign();
                    hashMap.put("coll_id", id);
                    hashMap.put("coll_icon", object.getGoods_image_url());
                    hashMap.put("coll_title", object.getGoods_name());
                    hashMap.put("coll_info", JSON.toJSONString(object));
                    hashMap.put("module_key", "pdd_goods");
                    hashMap.put("type", "10");
                    hashMap.put("from", "clipboard");
                    // mCurAddCollId keeps the same id that is sent as coll_id, so mCollReceiver
                    // can match the reply. The from value clipboard is what that receiver filters
                    // on.
                    mCurAddCollId = id;
                    AddCollLoader.getInstance(FindCouponBaseActivity.this).loadWithParams(hashMap);
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, Dialog_Pdd);
                } else if (view.getId() == R.id.iv_close) {
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, Dialog_Pdd);
                }
            }
        });
        tvDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponManager.openHelp(FindCouponBaseActivity.this, getString(R.string.url_pdd_bijia_des));
            }
        });
    }

    /**
     * Same layout as the Pdd dialog, and it also needs a clip with text. Sharing needs a login,
     * runs shareJD and closes the dialog. The detail row opens JdDetailActivity with the goods as
     * Gson JSON.
     */
    public void showClipBoardSearchDialog(final JDGoodsBean object, int size) {
        FindResultCouponView findResultCouponView = new FindResultCouponView(this);
        // Gets a handle to the clipboard service.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData == null)
            return;
        findResultCouponView.setTKl(clipData.getItemAt(0).getText().toString());
        View view = findResultCouponView.getView(object, size, mCouponLp);
        HashMap<Integer, String> clickIds = new HashMap<>();
        clickIds.put(R.id.image_close, null);

        gotoSuperLink(view);

        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CouponManager.showLoginDialog(FindCouponBaseActivity.this))
                    return;

                shareJD(object);
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });

        view.findViewById(R.id.layout_goods_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindCouponBaseActivity.this, JdDetailActivity.class);
                intent.putExtra("goods", new Gson().toJson(object));
                startActivity(intent);
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });

        view.findViewById(R.id.btn_coupon_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CouponManager.showLoginDialog(FindCouponBaseActivity.this))
                    return;
                // ReceiveNewCouponActivity opens when a new coupon can be received and the user
                // has a special id. Otherwise the buy link is requested and its click URL is
                // opened through OpenJDManager.
                if (RebateCouponManager.getInstance().isCanReceiver()) {
                    if (TextUtils.isEmpty(UserManager.getInstance(FindCouponBaseActivity.this).getUser().getSpecial_id())) {
                        CouponManager.showAuthorizeDialog(FindCouponBaseActivity.this);
                        return;
                    }
                    Intent intent = new Intent(FindCouponBaseActivity.this, ReceiveNewCouponActivity.class);
                    intent.putExtra("goods_type", "jd");
                    intent.putExtra("good_bean", JSON.toJSONString(object));
                    startActivity(intent);
                } else {
                    BaseCallBackLoader.LoaderListener loaderListener = new BaseCallBackLoader.LoaderListener() {
                        @Override
                        public void onloadOver(boolean success, String errorMessage, HashMap<String, String> param, BaseCallBackLoader loader) {
                            if (success) {
                                JDUrlCallBackLoader jdUrlCallBackLoader = (JDUrlCallBackLoader) loader;
                                String url = jdUrlCallBackLoader.getClickURL();

                                OpenJDManager.getInstance().open(FindCouponBaseActivity.this, url);
                            }
                        }
                    };
                    JDUrlCallBackLoader jdUrlCallBackLoader = new JDUrlCallBackLoader(FindCouponBaseActivity.this, loaderListener);
                    String couponUrl = null;
                    String materialUrl = "";
                    // The first coupon is a JSON string, and its link is sent as couponUrl. If
                    // parsing fails, the material URL is sent alone.
                    if (object.getCouponInfo().getCouponList().size() > 0) {
                        try {
                            String couponStr = object.getCouponInfo().getCouponList().get(0);
                            JDCouponBean jdCouponBean = JSON.parseObject(couponStr, JDCouponBean.class);
                            materialUrl = object.getMaterialUrl();
                            couponUrl = jdCouponBean.getLink();
                        } catch (Exception e) {
                            materialUrl = object.getMaterialUrl();
                        }
                    } else {
                        materialUrl = object.getMaterialUrl();
                    }
                    HashMap<String, String> param = new HashMap<>();
                    param.put("materialId", materialUrl);
                    if (!TextUtils.isEmpty(couponUrl))
                        param.put("couponUrl", couponUrl);
                    jdUrlCallBackLoader.loadWithParams(param);

                    // useCoupon is recorded with the sku id before the request answers.
                    RebateCouponManager.getInstance().useCoupon(getApplicationContext(), object.getSkuId() + "", object.getCoupons_money() + "", "jd");
                }
                // The dialog closes on every path except the login and authorize early returns.
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });
        DialogManager.getDialogManager().onShow(FindCouponBaseActivity.this, view, clickIds, FIND_RESULT_DIALOG_TAG, false, mDialogClickListener, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mClipBoardDialogMangger.setCancle();
            }
        });
        mClipBoardDialogMangger.setShowing(true);

        DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_jd_find_finded), getString(R.string.statistics_clipboard_search_dialog_getresults));
    }

    /**
     * Sends the same request as the JD buy button, but with materialId and couponUrl supplied by
     * the caller and the goods' promoted position added. The buy event is recorded before the
     * reply arrives.
     */
    public void openJD(JDGoodsBean object, String materialId, String couponUrl) {
        BaseCallBackLoader.LoaderListener loaderListener = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String errorMessage, HashMap<String, String> param, BaseCallBackLoader loader) {
                if (success) {
                    JDUrlCallBackLoader jdUrlCallBackLoader = (JDUrlCallBackLoader) loader;
                    String url = jdUrlCallBackLoader.getClickURL();

                    OpenJDManager.getInstance().open(FindCouponBaseActivity.this, url);
                }
            }
        };
        JDUrlCallBackLoader jdUrlCallBackLoader = new JDUrlCallBackLoader(FindCouponBaseActivity.this, loaderListener);
        HashMap<String, String> param = new HashMap<>();
        param.put("materialId", materialId);
        if (!TextUtils.isEmpty(couponUrl))
            param.put("couponUrl", couponUrl);
        param.put(getString(R.string.position_name), object.getPromoted_position() + "");
        jdUrlCallBackLoader.loadWithParams(param);

        DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_new_click_jdbuy), "jd_button");
    }

    /**
     * Also needs a clip with text. The detail row opens CouponDetailActivity by goods_id.
     */
    public void showClipBoardSearchDialog(final GoodsBean object, int size) {
        FindResultCouponView findResultCouponView = new FindResultCouponView(this);
        // Gets a handle to the clipboard service.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData == null)
            return;
        findResultCouponView.setTKl(clipData.getItemAt(0).getText().toString());
        View view = findResultCouponView.getView(object, size, mCouponLp);
        HashMap<Integer, String> clickIds = new HashMap<>();
        clickIds.put(R.id.image_close, null);

        gotoSuperLink(view);

        view.findViewById(R.id.layout_goods_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindCouponBaseActivity.this, CouponDetailActivity.class);
                intent.putExtra("goods_id", object.getGoods_id());
                startActivity(intent);
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });

        // Sharing goes through share(object), which is shareOrCopy with isShare true and the link
        // left out of share_text.
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CouponManager.showLoginDialog(FindCouponBaseActivity.this))
                    return;

                share(object);
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });

        view.findViewById(R.id.btn_coupon_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CouponManager.showLoginDialog(FindCouponBaseActivity.this))
                    return;
                // ReceiveNewCouponActivity opens with goods_type taobao when a new coupon can be
                // received and the user has a special id. Without a special id the authorize
                // dialog opens instead.
                if (RebateCouponManager.getInstance().isCanReceiver()) {
                    if (TextUtils.isEmpty(UserManager.getInstance(FindCouponBaseActivity.this).getUser().getSpecial_id())) {
                        CouponManager.showAuthorizeDialog(FindCouponBaseActivity.this);
                        return;
                    }
                    Intent intent = new Intent(FindCouponBaseActivity.this, ReceiveNewCouponActivity.class);
                    intent.putExtra("goods_type", "taobao");
                    intent.putExtra("good_bean", JSON.toJSONString(object));
                    startActivity(intent);
                } else {
                    // When no new coupon applies, openDetainActivity runs and useCoupon records
                    // the goods. The dialog stays open when the user has no special id.
                    CouponManager.openDetainActivity(FindCouponBaseActivity.this, object);
                    RebateCouponManager.getInstance().useCoupon(getApplicationContext(), object.getGoods_id(), object.getCoupons_money() + "", "tb");
                    if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getSpecial_id()))
                        DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
                }
            }
        });

        // Opens GoodsActivity with word, from_where and search_tkl read back from mCouponLp and
        // URL-decoded. Missing or empty values are left out.
        view.findViewById(R.id.btn_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindCouponBaseActivity.this, GoodsActivity.class);
                String word = mCouponLp.getParams().get("word");
                if (word != null && word.length() > 0) {
                    intent.putExtra("word", URLDecoder.decode(word));
                }
                intent.putExtra("title", "已为您搜索到以下商品");
                String from_where = mCouponLp.getParams().get("from_where");
                if (from_where != null && from_where.length() > 0) {
                    intent.putExtra("fromwhere", URLDecoder.decode(from_where));
                }
                String search_tkl = mCouponLp.getParams().get("search_tkl");
                if (search_tkl != null && search_tkl.length() > 0) {
                    intent.putExtra("search_tkl", URLDecoder.decode(search_tkl));
                }
                startActivity(intent);
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });
        DialogManager.getDialogManager().onShow(FindCouponBaseActivity.this, view, clickIds, FIND_RESULT_DIALOG_TAG, false, mDialogClickListener, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mClipBoardDialogMangger.setCancle();
            }
        });
        mClipBoardDialogMangger.setShowing(true);

        DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_clipboard_search_dialog_show), getString(R.string.statistics_clipboard_search_dialog_getresults));
    }

    /**
     * On success with a non-empty URL from ActicityCodeLoader, CodeWebActivity opens with it. In
     * every case the receiver unregisters itself, matching the registration in checkActivityCode.
     */
    BroadcastReceiver mCodeUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ActicityCodeLoader.getInstance(context).getAction())) {
                boolean success = intent.getBooleanExtra("baseloader_status", false);
                if (success) {
                    String url = ActicityCodeLoader.getInstance(context).getCodeUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Intent in = new Intent(FindCouponBaseActivity.this, CodeWebActivity.class);
                        in.putExtra("url", url);
                        startActivity(in);
                    }
                }
                unregisterReceiver(mCodeUrlReceiver);
            }
        }
    };

    /**
     * Drives the share chain that shareOrCopy starts. A special-URL reply leads to shareCoupon.
     * Its command-text reply leads to a short-URL request. The short-URL reply ends in the share
     * sheet or in copyCouponText.
     */
    BroadcastReceiver mShortUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the activity is paused are dropped.
            if (!isActivity)
                return;
            if (intent.getAction().equals(ShortUrlLoader.getInstance(context).getAction())) {
                ShortUrlLoader shortUrlLoader = ShortUrlLoader.getInstance(context);
                // The short URL is looked up by the same configShareUrl string used when it was
                // requested. Only a non-empty result cancels the wait dialog and continues: to the
                // share sheet when isShare is true, otherwise to copyCouponText.
                String url = configShareUrl(mCurShareBean);
                String shortUrl = shortUrlLoader.getShortUrl(url);
                if (shortUrl != null && shortUrl.length() > 0) {
                    mShortUrl = shortUrl;
                    WaitDialog.cancel(FindCouponBaseActivity.this);
                    if (isShare)
                        showSharePopWindow(mCurShareBean);
                    else
                        copyCouponText(mCurShareBean);
                }
            } else if (intent.getAction().equals(TaoKouLingLoader.getInstance(context).getAction())) {
                // 优惠券淘口令
                String goodsId = intent.getStringExtra("goods_id");
                // Command text for other goods, requested by another screen, is ignored. For the
                // current goods it is kept in mTaoKouLing, and a short URL is requested for the
                // share page.
                if (!mCurShareBean.getGoods_id().equals(goodsId)) {
                    return;
                }
                String codeTKL = TaoKouLingLoader.getInstance(context).getTKL();
                mTaoKouLing = codeTKL;

                ShortUrlLoader shortUrlLoader = ShortUrlLoader.getInstance(context);

                String url = configShareUrl(mCurShareBean);
                shortUrlLoader.loadShortUrl(url);
            } else if (intent.getAction().equals(SpecialIdLoader.getInstance(context).getAction())) {

            } else if (intent.getAction().equals(SpecialUrlLoader.getInstance(context).getAction())) {
                // Only replies made with do_what share are handled here. Other special-URL replies
                // pass through without effect.
                boolean success = intent.getBooleanExtra("baseloader_status", false);
                String do_what = intent.getStringExtra("do_what");
                if (success && !TextUtils.isEmpty(do_what) && do_what.equals("share")) {
                    // Replace the share link with the loaded click url
                    if (mCurShareBean != null) {
                        String clickUrl = SpecialUrlLoader.getInstance(FindCouponBaseActivity.this).getClickUrl(mCurShareBean.getGoods_id());

                        if (!TextUtils.isEmpty(clickUrl)) {
                            String relation_id = UserManager.getInstance(FindCouponBaseActivity.this).getUser().getRelation_id();
                            if (!TextUtils.isEmpty(relation_id)) {
                                // An existing relationId is cut off together with everything after
                                // it, and then the user's id is appended. So
                                // '…&a=1&relationId=7&b=2' with id 9 becomes '…&a=1&relationId=9'.
                                // When the text holds relationId without a leading '&', the cut
                                // starts at that word.
                                if (clickUrl.contains("relationId")) {
                                    int start = clickUrl.indexOf("&relationId");
                                    if (start < 0)
                                        start = clickUrl.indexOf("relationId");
                                    clickUrl = clickUrl.substring(0, start);
                                }
                                clickUrl += "&relationId=" + relation_id;
                            }
                            // cut_money above 0 marks goods with a coupon, the same test parseUrl
                            // uses for has_coupon. So the promote link is replaced for those
                            // goods, and goods_link for the others.
                            if (mCurShareBean.getCut_money() > 0)
                                mCurShareBean.setPromote_links(clickUrl);
                            else
                                mCurShareBean.setGoods_link(clickUrl);
                        }
                        shareCoupon(mCurShareBean);
                    }
                } else if (!success && !TextUtils.isEmpty(do_what) && do_what.equals("share")) {
                    // On failure the user's relation id is appended to the existing link without
                    // removing an earlier one, and sharing continues.
                    String relation_id = UserManager.getInstance(FindCouponBaseActivity.this).getUser().getRelation_id();
                    if (!TextUtils.isEmpty(relation_id)) {
                        if (mCurShareBean.getCut_money() > 0)
                            mCurShareBean.setPromote_links(mCurShareBean.getPromote_links() + "&relationId=" + relation_id);
                        else
                            mCurShareBean.setGoods_link(mCurShareBean.getGoods_link() + "&relationId=" + relation_id);
                    }
                    shareCoupon(mCurShareBean);
                }
            }
        }
    };
    /**
     * Handles only collection results started from showPddBijia.
     */
    BroadcastReceiver mCollReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean success = intent.getBooleanExtra("baseloader_status", false);
            if (intent.getAction().equals(AddCollLoader.getInstance(context).getAction())) {
                Log.i("ccc", "AddCollLoader   onReceive   " + String.valueOf(isActivity));
                if (!isActivity)
                    return;
                String coll_type = intent.getStringExtra("type");
                // Replies of type 20 are skipped, and so are replies from any source other than
                // clipboard.
                if ("20".equals(coll_type)) return;
                String from = intent.getStringExtra("from");
                if (!TextUtils.isEmpty(from) && from.equals("clipboard")) {
                    String coll_id = intent.getStringExtra("coll_id");
                    Log.i("ccc", "AddCollLoader   coll_id   " + coll_id);
                    Log.i("ccc", "AddCollLoader   mCurAddCollId   " + mCurAddCollId);
                    // A reply for a different coll_id is skipped. With no pending id there is
                    // nothing to act on.
                    if (!TextUtils.isEmpty(coll_id) && !TextUtils.isEmpty(mCurAddCollId) && !coll_id.equals(mCurAddCollId))
                        return;
                    if (TextUtils.isEmpty(mCurAddCollId)) return;

                    // Clearing the pending id makes the first matching reply the only one acted
                    // on. Success opens CollActivity with need_guide, and failure toasts the
                    // message from the reply.
                    mCurAddCollId = null;
                    if (success) {
                        Log.i("ccc", "AddCollLoader   CollActivity   ");
                        Intent collIntent = new Intent(FindCouponBaseActivity.this, CollActivity.class);
                        collIntent.putExtra("need_guide", "need");
                        startActivity(collIntent);
                    } else {
                        String message = intent.getStringExtra("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Shared by the result dialogs. Only the close image is handled, and it dismisses by
     * FIND_RESULT_DIALOG_TAG.
     */
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String message) {
            if (view.getId() == R.id.image_close) {
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        }
    };

    /**
     * Shows the offer to search plain text. The close image is registered in clickIds but hidden.
     * btn_share only dismisses, and tv_des opens the help page.
     */
    public void showClipBoardSearchTextDialog(final String clipBoardContent) {
        FindResultCouponView findResultCouponView = new FindResultCouponView(this);
        View view = findResultCouponView.getSearchTextView(clipBoardContent);
        HashMap<Integer, String> clickIds = new HashMap<>();
        clickIds.put(R.id.image_close, null);
        view.findViewById(R.id.image_close).setVisibility(View.GONE);
        view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);
            }
        });

        view.findViewById(R.id.tv_des).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CouponManager.openHelp(FindCouponBaseActivity.this, getString(R.string.url_find_coupon_des));
            }
        });

        view.findViewById(R.id.btn_coupon_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(FindCouponBaseActivity.this, GoodsActivity.class);
                // The search word is the text with every space removed.
                String content = clipBoardContent.replace(" ", "");
                if (content != null && content.length() > 0) {
                    intent.putExtra("word", content);
                }
                intent.putExtra("title", "已为您搜索到以下商品");
                String from_where = getString(R.string.statistics_clipboard_search);
                if (from_where != null && from_where.length() > 0) {
                    intent.putExtra("fromwhere", from_where);
                }
                startActivity(intent);
                DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, FIND_RESULT_DIALOG_TAG);

                DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.statistics_clipboard_search_content), "words");
            }
        });
        DialogManager.getDialogManager().onShow(FindCouponBaseActivity.this, view, clickIds, FIND_RESULT_DIALOG_TAG, false, mDialogClickListener, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mClipBoardDialogMangger.setCancle();
            }
        });
        mClipBoardDialogMangger.setShowing(true);

        Log.i("ccc", "find_copy :" + clipBoardContent + " --");
        // CouponManager.copy is given the text with a trailing space, so the clipboard entry
        // differs from the original text.
        CouponManager.copy(this, clipBoardContent + " ", false);
        DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_clipboard_search_dialog_show), "text");
    }

    /**
     * The copy happens first and the clipboard is read afterwards, so both setTKl and the view use
     * what is on the clipboard after the copy. With no clip nothing is shown.
     */
    public void showClipBoardSearchNoResultDialog(String clipBoardContent) {
        CouponManager.copy(this, clipBoardContent + " ", false);

        FindResultCouponView findResultCouponView = new FindResultCouponView(this);
        // Gets a handle to the clipboard service.
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        if (clipData == null)
            return;
        findResultCouponView.setTKl(clipData.getItemAt(0).getText().toString());
        View view = findResultCouponView.getNoResultView(clipData.getItemAt(0).getText().toString());
        HashMap<Integer, String> clickIds = new HashMap<>();
        clickIds.put(R.id.image_close, getString(R.string.dialog_rebate_remind_first));
        // lastClipBoardString keeps the original text, even though the super-link row is hidden in
        // this view.
        lastClipBoardString = clipBoardContent;

        view.findViewById(R.id.layout_super_link).setVisibility(View.GONE);

        DialogManager.getDialogManager().onShow(FindCouponBaseActivity.this, view, clickIds, FIND_RESULT_DIALOG_TAG, false, mDialogClickListener, true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                mClipBoardDialogMangger.setCancle();
            }
        });
        mClipBoardDialogMangger.setShowing(true);

        DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_clipboard_search_dialog_show), getString(R.string.statistics_clipboard_search_dialog_noresult));
    }

    /**
     * Looks for a foreground process whose name equals this app's process. For that process, the
     * app counts as in front when the accessibility service is off, when CouponPlugService has no
     * current package, or when that package equals this process name. With the service on and
     * another package current, it counts as background. Without a foreground match the result is
     * false.
     */
    private boolean isRunningForeground() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // 枚举进程
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                Log.i("ccc", "\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1f\uff1f\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d\uff1d  ");
                if (appProcessInfo.processName.equals(getApplicationInfo().processName)) {
                    return !CouponPlugManager.isAccessibilitySettingsOn(this)
                            || CouponPlugService.mCurPackageName == null
                            || CouponPlugService.mCurPackageName.equals(getApplicationInfo().processName);
                }
            }
        }

        return false;
    }

    /**
     * The clipboard is checked only on a return from the background flagged by onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 运行在Background
        if (mIsRunningBackground) {
            // On API 29 and later the clipboard can be read only while the app has input focus,
            // which may not hold yet in onStart. The check is therefore posted 100 ms later on the
            // main looper.
            if (Build.VERSION.SDK_INT >= 29) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkClipBoard("resume");
                    }
                }, 100);
            } else {
                checkClipBoard("resume");
            }
            // The flag is cleared at once, so a later onStart with no new background trip does not
            // check again.
            mIsRunningBackground = false;
        }
    }

    /**
     * Bound to the main looper and used only for the delayed clipboard check in onStart.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onStop() {
        super.onStop();

        // Moving between this app's own screens keeps its process in front, so the flag stays
        // false and no check follows.
        if (!isRunningForeground()) {
            mIsRunningBackground = true;
        }
    }

    /**
     * isActivity follows the resumed state. The two receivers read it when deciding whether to
     * act.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isActivity = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivity = false;
    }

    /**
     * Runs the same test as the String overload but reads the clipboard itself. A missing clip or
     * an item without text leaves clipBoard null, which equals neither stored string, so the
     * result is false.
     */
    private boolean checkSelfClipBoard() {
        SharedPreferences sp = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
        String clipboard_string = sp.getString("clipboard", "");
        String clipboard_wx_string = sp.getString("clipboard_wx", "");

        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = cmb.getPrimaryClip();
        String clipBoard = null;
        if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getText() != null) {
            clipBoard = clipData.getItemAt(0).getText().toString();
        }

        if (clipboard_string.equals(clipBoard))
            return true;
        if (clipboard_wx_string.equals(clipBoard))
            return true;
        return false;
    }

    /**
     * mCollReceiver was registered in onCreate. mShortUrlReceiver is registered only after a
     * share, so its unregister sits in a try that swallows IllegalArgumentException. The WebView
     * is destroyed and its field cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mCollReceiver);
        // Unregistering a receiver that was never registered throws IllegalArgumentException, and
        // that exception is ignored here.
        try {
            unregisterReceiver(mShortUrlReceiver);
        } catch (IllegalArgumentException e) {
        }
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Copies without sharing: both the description and the link part go into the text.
     * isMaterialCopy 1 picks the copy_faquan_success toast.
     */
    public void copyLink(final GoodsBean object) {
        isMaterialCopy = 1;
        isNeedLink = true;
        isNeedDes = true;
        isShare = false;
        shareOrCopy(object);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * type goes into isMaterialCopy. A value of 0 shows copy_tkl_success, and any other value
     * shows copy_faquan_success.
     */
    public void copyLink(final GoodsBean object, int type) {
        isMaterialCopy = type;
        isNeedLink = true;
        isNeedDes = true;
        isShare = false;
        shareOrCopy(object);
    }

    /**
     * Mode flags that getShareText, copyCouponText and showSharePopWindow read only when the last
     * broadcast of the chain arrives. Each entry point sets the flags it needs before calling
     * shareOrCopy.
     */
    private int isMaterialCopy = 1;
    private boolean isNeedLink = true;
    private boolean isNeedDes = true;

    /**
     * Lets the caller leave out the description part, while the link part stays in.
     */
    public void copyLink(final GoodsBean object, boolean isNeedDes) {
        isMaterialCopy = 1;
        isNeedLink = true;
        isShare = false;
        this.isNeedDes = isNeedDes;
        shareOrCopy(object);
    }

    /**
     * Shares with the link part left out of share_text. showSharePopWindow then sends getShareLink
     * separately as share_link.
     */
    public void share(final GoodsBean object) {
        isNeedLink = false;
        isNeedDes = true;
        isShare = true;
        shareOrCopy(object);
    }

    /**
     * With isNeedLink true, the link part is included in share_text and no share_link extra is
     * added.
     */
    public void share(final GoodsBean object, boolean isNeedLink) {
        isShare = true;
        this.isNeedLink = isNeedLink;
        isNeedDes = true;
        Log.i("ccc", "share isNeedLink---  " + isNeedLink);
        shareOrCopy(object);
    }

    /**
     * Decides how the chain in mShortUrlReceiver ends: the share sheet when true, copyCouponText
     * when false. It also gates the share events.
     */
    private boolean isShare = true;

    /**
     * Stores the goods, registers mShortUrlReceiver (once) and shows the wait dialog. With
     * tb_special_switch "0" the click URL is fetched at once. Otherwise a relation id is required,
     * and without one the wait dialog closes and the authorize dialog opens.
     */
    private void shareOrCopy(GoodsBean object) {
        mCurShareBean = object;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ShortUrlLoader.getInstance(this).getAction());
        filter.addAction(TaoKouLingLoader.getInstance(this).getAction());
        filter.addAction(SpecialIdLoader.getInstance(this).getAction());
        filter.addAction(SpecialUrlLoader.getInstance(this).getAction());
        try {
            // registered by an earlier share: once is enough, twice would deliver each result twice
            unregisterReceiver(mShortUrlReceiver);
        } catch (IllegalArgumentException e) {
        }
        registerReceiver(mShortUrlReceiver, filter);
        WaitDialog.show(FindCouponBaseActivity.this, "...", true);
        if (isShare)
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_share_begin));

        // tb_special_switch set to 0 skips the relation-id requirement.
        if (App.string("tb_special_switch").equals("0")) {
            parseUrl();
        } else {
            String relation_id = UserManager.getInstance(this).getUser().getRelation_id();
            if (TextUtils.isEmpty(relation_id)) {
                if (isShare)
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_share_no_relation_id));
                WaitDialog.cancel(FindCouponBaseActivity.this);
                CouponManager.showAuthorizeDialog(FindCouponBaseActivity.this, "rid");
            } else {
                if (isShare)
                    DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_share_relation_id));
                parseUrl();
            }
        }
    }

    /**
     * Requests the command text for the goods link: promote_links when it is non-empty, otherwise
     * goods_link. TaoKouLingLoader answers with a broadcast that mShortUrlReceiver turns into the
     * short-URL step.
     */
    private void shareCoupon(GoodsBean goods) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("text", goods.getGoods_name());
            String url;
            if (goods.getPromote_links() != null && goods.getPromote_links().length() > 0) {
                url = goods.getPromote_links();
            } else {
                url = goods.getGoods_link();
            }

            params.put("url", url);
            params.put("goods_id", goods.getGoods_id());
            params.put("logo", goods.getGoods_image());
            params.put("user_id", UserManager.getInstance(FindCouponBaseActivity.this).getUser().getUser_id());
            params.put("from_where", goods.getFrom_where());
            TaoKouLingLoader.getInstance(this).loadWithParams(params);
            // The no-relation event fires when the link being shared lacks relationId.
            String url1 = !TextUtils.isEmpty(goods.getPromote_links()) ? goods.getPromote_links() : goods.getGoods_link();
            if (!url1.contains("relationId")) {
                DataCollect.getInstance(FindCouponBaseActivity.this).addEvent(FindCouponBaseActivity.this, getString(R.string.statistics_share_no_relation));
            }
        } catch (Exception e) {

        }

        // uploadData records the share click even when the request above threw.
        CouponManager.uploadData(FindCouponBaseActivity.this, "click_share", goods.getGoods_id(), goods.getGoods_name(), goods.getFrom_where());
    }

    /**
     * Ends the copy chain and closes its wait dialog.
     */
    private void copyCouponText(GoodsBean object) {
        WaitDialog.cancel(FindCouponBaseActivity.this);
        String copy_text = getShareText(object);

        SharedPreferences sp = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The text is stored under coupon_clipboard/clipboard before it is copied, so the next
        // checkClipBoard recognises it as the app's own.
        editor.putString("clipboard", copy_text);
        editor.apply();
        CouponManager.copy(FindCouponBaseActivity.this, copy_text, false);
        // isMaterialCopy 0 picks the command-text toast, and any other value picks the faquan
        // toast.
        if (isMaterialCopy == 0) {
            Toast.makeText(FindCouponBaseActivity.this, getString(R.string.copy_tkl_success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(FindCouponBaseActivity.this, getString(R.string.copy_faquan_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the chain only for a logged-in user; for anyone else no request is sent.
     */
    private void parseUrl() {
        if (UserManager.getInstance(this).isLogin()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("goods_id", mCurShareBean.getGoods_id());
            if (mCurShareBean.getCut_money() > 0)
                params.put("has_coupon", "true");
            else
                params.put("has_coupon", "false");
            // The position gets a _share suffix, so position 5 becomes 5_share. The do_what value
            // share is what mShortUrlReceiver filters on.
            params.put(getString(R.string.position_name), mCurShareBean.getPromoted_position() + "_share");
            params.put("do_what", "share");

            SpecialUrlLoader.getInstance(FindCouponBaseActivity.this).loadSpecialUrlWithParams(params);
        }
    }

    /**
     * An optional image list for the next share. showSharePopWindow resets it to null after use,
     * so a preset list applies to one share only.
     */
    private ArrayList<String> mImageList;

    public void setImageList(ArrayList<String> imageList) {
        mImageList = imageList;
    }

    /**
     * Without a preset list the main image comes first, followed by each small image. For example,
     * a main image plus three small images gives four paths.
     */
    public ArrayList<String> getImageList(GoodsBean object) {
        ArrayList<String> imagePaths;
        if (mImageList == null) {
            imagePaths = new ArrayList<>();
            imagePaths.add(object.getGoods_image());
            String[] imgs = object.getSmall_images();
            if (imgs != null && imgs.length > 0) {
                for (String url : imgs) {
                    imagePaths.add(url);
                }
            }
        } else {
            imagePaths = mImageList;
        }
        return imagePaths;
    }

    /**
     * Packs the goods into extras for CouponImageShareActivity, with money values sent as strings.
     */
    private void showSharePopWindow(GoodsBean object) {
        if (isShare)
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_goods_share_open));
        Intent intent = new Intent();
        intent.setClass(this, CouponImageShareActivity.class);
        intent.putExtra("from_where", "findcouponbaseactivity");
        intent.putExtra("goods_type", "tb");
        intent.putExtra("coupons_money", object.getCoupons_money() + "");
        intent.putExtra("cut_money", object.getCut_money() + "");
        intent.putExtra("rebate_money", object.getRebate_money() + "");
        intent.putExtra("share_money", object.getShare_money() + "");
        intent.putExtra("goods_image", object.getGoods_image());
        intent.putExtra("goods_name", object.getGoods_name());
        intent.putExtra("goods_id", object.getGoods_id());
        // share_text2 falls back to the goods name when share_text is empty.
        if (TextUtils.isEmpty(object.getShare_text())) {
            intent.putExtra("share_text2", object.getGoods_name());
        } else {
            intent.putExtra("share_text2", object.getShare_text());
        }
        intent.putExtra("share_text", getShareText(object));
        intent.putExtra("good_bean", JSON.toJSONString(object));
        Log.i("ccc", "video_url---  " + object.getVideo_url());
        if (!TextUtils.isEmpty(object.getVideo_url()))
            intent.putExtra("video_url", object.getVideo_url());
        intent.putExtra("shortUrl", mShortUrl);
        intent.putExtra("tao_kou_ling", mTaoKouLing);

        // share_link is added only for shares that leave the link out of share_text.
        if (!isNeedLink)
            intent.putExtra("share_link", getShareLink(object));
        Log.i("ccc", "isNeedLink---  " + isNeedLink + "   " + getShareLink(object));

        Log.i("ccc", "begin getImageList---  ");
        // The list is taken first and the preset is reset afterwards, so a list set through
        // setImageList is used exactly once.
        ArrayList<String> dataList = getImageList(object);
        setImageList(null);

        intent.putStringArrayListExtra("imagepaths", dataList);
        Log.i("ccc", "imagepaths---  " + dataList.size());
        // coupon_type 1 marks goods with a coupon (cut_money above 0), and 0 marks goods without
        // one.
        if (object.getCut_money() > 0)
            intent.putExtra("coupon_type", "1");
        else
            intent.putExtra("coupon_type", "0");

        // These five platforms are the buttons the share screen offers.
        List<SharePlatform> platforms = new ArrayList<SharePlatform>();
        platforms.add(SharePlatform.WX_LOCAL);//添加要显示的按钮
        platforms.add(SharePlatform.WXCIRCLE_LOCAL);
        platforms.add(SharePlatform.QQ_LOCAL);
        platforms.add(SharePlatform.QQ_ZONE);
        platforms.add(SharePlatform.SINA_LOCAL);
        try {
            ShareBean shareBean = new ShareBean();
            String title = object.getGoods_name();
            // '%' is escaped as %25 before URLDecoder.decode so a literal percent sign survives. A
            // title of 50% comes back as 50% instead of making decode throw.
            title = title.replaceAll("%", "%25");
            shareBean.setContent(URLDecoder.decode(title, "utf-8"));
            shareBean.setTitle(URLDecoder.decode(title, "utf-8"));
            // When a short URL for the share page is cached, it is used and openShareImageActivity
            // receives false. Otherwise the full share URL is used and it receives true.
            String url = ShortUrlLoader.getInstance(FindCouponBaseActivity.this).getShortUrl(configShareUrl(mCurShareBean));
            if (!TextUtils.isEmpty(url)) {
                shareBean.setUrl(url);
                ShareManager.getInstance(this).openShareImageActivity(FindCouponBaseActivity.this, shareBean, false, intent, platforms);
            } else {
                shareBean.setUrl(configShareUrl(mCurShareBean));
                ShareManager.getInstance(this).openShareImageActivity(FindCouponBaseActivity.this, shareBean, true, intent, platforms);
            }
        } catch (Exception e) {
            Log.i("ccc", "exception " + String.valueOf(e.toString()));
        }
    }

    /**
     * Builds the share page URL from share_url (falling back to org_url) plus /share.html, with
     * the query values appended as they are, without encoding.
     */
    public String configShareUrl(GoodsBean object) {
        String shareUrl = Config.getConfig().getString("share_url", getString(R.string.org_url));
        shareUrl += "/share.html";
        String paramsUrl = "?goods_id=" + object.getGoods_id();
        paramsUrl += "&user_id=" + UserManager.getInstance().getUser().getUser_id();
        paramsUrl += "&app_key=" + getString(R.string.app_key);
        paramsUrl += "&askSrc=android";
        paramsUrl += "&packageName=" + getPackageName();
        paramsUrl += "&version=" + SoftwareData.getAppliactionVersion(this);
        paramsUrl += "&promoted_position=" + object.getPromoted_position() + "_share";
        // market comes from the UMENG_CHANNEL meta-data. The finished string is also the key given
        // to ShortUrlLoader, so the request and every later lookup must build it the same way.
        paramsUrl += "&market=" + SoftwareData.getMetaData("UMENG_CHANNEL", this);
        paramsUrl += "&web_source=app_android_share";
        return shareUrl + paramsUrl;
    }

    /**
     * The link is mShortUrl once a short URL exists, and otherwise the full share URL.
     */
    public String getShareText(GoodsBean object) {
        try {
            String link = null;
            link = mShortUrl;

            if (link == null) {
                link = configShareUrl(object);
            }
            // Prints numbers with no grouping and at most 11 decimals, dropping trailing zeros, so
            // 14.0 prints 14 and 9.5 prints 9.5.
            DecimalFormat df1 = new DecimalFormat("###################.###########");

            String title = object.getGoods_name();
            if (!TextUtils.isEmpty(object.getShare_text())) {
                title = object.getShare_text();
            }

            // The escape keeps percent signs intact when showCopyCommandDialog later URL-decodes
            // this text.
            title = title.replaceAll("%", "%25");

            // A price of 19.0 becomes 19, while 19.5 stays 19.5.
            String priceStr = object.getGoods_price() + "";
            if (priceStr.endsWith(".0"))
                priceStr = priceStr.substring(0, priceStr.length() - 2);

            String copy_text = "";
            Log.i("ccc", "getShareText  " + isNeedDes);
            // The description uses text_template, or the user's saved edit_share_text, with {宣传语}
            // replaced by share_text or the goods name.
            if (isNeedDes) {
                String default_text_template = Config.getConfig().getString("text_template", "🌱{宣传语}");
                SharedPreferences sp = getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
                if (sp.contains("edit_share_text")) {
                    default_text_template = sp.getString("edit_share_text", default_text_template);
                }
                if (default_text_template.contains("{宣传语}")) {
                    default_text_template = default_text_template.replace("{宣传语}", title);
                }
                copy_text += default_text_template;
            }
            // The separator line, framed by newlines, appears only when both parts are present.
            if (isNeedDes && isNeedLink) {
                copy_text += "\n" + Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n";
            }
            // {原价} gets priceStr. With cut_money above 0, {券后价} gets coupons_money and {优惠券} gets
            // cut_money; otherwise they get priceStr and 0. {淘口令} is filled only once mTaoKouLing
            // is known, and {下单链接} gets the link. For price 19.0, cut 5 and coupons_money 14.0 the
            // values are 19, 14 and 5.
            if (isNeedLink) {
                // 券后价模板
                String couponText = Config.getConfig().getString("tkl_template", "🔸原价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n复制这行话{淘口令}打开【Tao宝】即可查看");
                SharedPreferences sp = getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
                if (sp.contains("edit_share_tkl")) {
                    couponText = sp.getString("edit_share_tkl", couponText);
                }
                if (couponText.contains("{原价}")) {
                    couponText = couponText.replace("{原价}", priceStr);
                }
                // Template text comes from edit_share_tkl when the user saved one, otherwise from
                // the tkl_template config or the default.
                if (object.getCut_money() > 0) {
                    if (couponText.contains("{券后价}")) {
                        couponText = couponText.replace("{券后价}", df1.format(object.getCoupons_money()));
                    }
                    if (couponText.contains("{优惠券}")) {
                        couponText = couponText.replace("{优惠券}", df1.format(object.getCut_money()));
                    }
                } else {
                    if (couponText.contains("{券后价}")) {
                        couponText = couponText.replace("{券后价}", priceStr);
                    }
                    if (couponText.contains("{优惠券}")) {
                        couponText = couponText.replace("{优惠券}", "0");
                    }
                }
                // An unknown command text leaves {淘口令} in place.
                if (mTaoKouLing != null && mTaoKouLing.length() > 0) {
                    if (couponText.contains("{淘口令}"))
                        couponText = couponText.replace("{淘口令}", mTaoKouLing);
                }
                if (couponText.contains("{下单链接}")) {
                    couponText = couponText.replace("{下单链接}", link);
                }
                // Right after the separator's newline the part is joined as it is. On its own it
                // starts with a newline.
                if (isNeedDes && isNeedLink) {
                    copy_text += couponText;
                } else {
                    copy_text += "\n" + couponText;
                }
            }

            // Stored under copy_info/copy_text so checkClipBoard skips this text when it is pasted
            // back. Any exception returns an empty string instead.
            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", copy_text).commit();
            return copy_text;
        } catch (Exception e) {
            Log.i("ccc", "Exception   e  " + e.toString());
        }
        return "";
    }

    /**
     * Only the link part of getShareText, with no separator and no leading newline. It also
     * overwrites copy_info/copy_text.
     */
    public String getShareLink(GoodsBean object) {
        try {
            String link = null;
            link = mShortUrl;

            if (link == null) {
                link = configShareUrl(object);
            }
            DecimalFormat df1 = new DecimalFormat("###################.###########");

            String priceStr = object.getGoods_price() + "";
            if (priceStr.endsWith(".0"))
                priceStr = priceStr.substring(0, priceStr.length() - 2);

            String copy_text = "";
            // 券后价模板
            String couponText = Config.getConfig().getString("tkl_template", "🔸原价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n复制这行话{淘口令}打开【Tao宝】即可查看");
            SharedPreferences sp = getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
            if (sp.contains("edit_share_tkl")) {
                couponText = sp.getString("edit_share_tkl", couponText);
            }
            if (couponText.contains("{原价}")) {
                couponText = couponText.replace("{原价}", priceStr);
            }
            if (object.getCut_money() > 0) {
                if (couponText.contains("{券后价}")) {
                    couponText = couponText.replace("{券后价}", df1.format(object.getCoupons_money()));
                }
                if (couponText.contains("{优惠券}")) {
                    couponText = couponText.replace("{优惠券}", df1.format(object.getCut_money()));
                }
            } else {
                if (couponText.contains("{券后价}")) {
                    couponText = couponText.replace("{券后价}", priceStr);
                }
                if (couponText.contains("{优惠券}")) {
                    couponText = couponText.replace("{优惠券}", "0");
                }
            }
            if (mTaoKouLing != null && mTaoKouLing.length() > 0) {
                if (couponText.contains("{淘口令}"))
                    couponText = couponText.replace("{淘口令}", mTaoKouLing);
            }
            if (couponText.contains("{下单链接}")) {
                couponText = couponText.replace("{下单链接}", link);
            }
            copy_text += couponText;

            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", copy_text).commit();
            return copy_text;
        } catch (Exception e) {
            Log.i("ccc", "Exception   e  " + e.toString());
        }
        return "";
    }

    /**
     * Shows the decoded share text with two buttons. The first only dismisses. The second builds
     * the text again, copies it, records it under coupon_clipboard/clipboard_wx and starts the
     * component named in cmp as a new task.
     */
    public void showCopyCommandDialog(final GoodsBean object) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_copy_command, null);
        HashMap<Integer, String> clickIds = new HashMap<>();
        try {
            String copy_str = getShareText(object);
            // The shown text is URL-decoded, which turns the %25 escapes back into percent signs.
            copy_str = URLDecoder.decode(copy_str, "utf-8");
            clickIds.put(R.id.dialog_copy_command_content, copy_str);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        clickIds.put(R.id.dialog_copy_command_firstbtn, getString(R.string.dialog_copy_command_firstbtn));
        clickIds.put(R.id.dialog_copy_command_secondbtn, getString(R.string.dialog_copy_command_secondbtn));
        DialogManager.getDialogManager().onShow(FindCouponBaseActivity.this, view, clickIds, mDialog_CopyCommand, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String message) {
                if (view.getId() == R.id.dialog_copy_command_firstbtn) {
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, mDialog_CopyCommand);
                } else if (view.getId() == R.id.dialog_copy_command_secondbtn) {

                    // getShareText is built again when the button is clicked, so the copied text
                    // reflects the current short URL and command text.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    String copy_str = "";
                    ClipData clipData = null;
                    try {
                        copy_str = getShareText(object);
                        copy_str = URLDecoder.decode(copy_str, "utf-8");
                        clipData = ClipData.newPlainText("label", copy_str);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    cmb.setPrimaryClip(clipData);

                    // clipboard_wx is the second key that checkSelfClipBoard compares, so this
                    // copy is skipped on return.
                    SharedPreferences sp = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("clipboard_wx", copy_str);
                    editor.apply();

                    // ACTION_MAIN with the launcher category and FLAG_ACTIVITY_NEW_TASK opens that
                    // app's launcher screen.
                    Intent intent = new Intent();
                    ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cmp);
                    startActivity(intent);
                    DialogManager.getDialogManager().onCancel(FindCouponBaseActivity.this, mDialog_CopyCommand);
                }
            }
        });
    }

    /**
     * Tag of the copy-command dialog, used by both buttons to dismiss it.
     */
    private String mDialog_CopyCommand = "Dialog_CopyCommand";

    /**
     * Requests Pdd links together with a short URL, with source share and the position suffixed
     * _share. Only the app-web short URL is used afterwards.
     */
    public void sharePdd(final PddGoodsBean object, final String goods_sign) {
        WaitDialog.show(FindCouponBaseActivity.this, "...", true);
        BaseCallBackLoader.LoaderListener loaderListener = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String errorMessage, HashMap<String, String> param, final BaseCallBackLoader loader) {
                Log.i("ccc", "pdd---onloadOver");
                if (success) {
                    // The success work is posted to mHandler so it runs on the main thread: it
                    // cancels the wait dialog and opens sharePddGoods. A failed request only
                    // cancels the wait dialog.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.cancel(FindCouponBaseActivity.this);

                            PddUrlCallBackLoader pddUrlCallBackLoader = (PddUrlCallBackLoader) loader;
                            String mobileUrll = pddUrlCallBackLoader.getMobileUrll();
                            String appWebUrl = pddUrlCallBackLoader.getAppWebUrl();

                            Uri uri = Uri.parse(mobileUrll);
                            String shortUrl = ((PddUrlCallBackLoader) loader).getAppWebShortUrl();
                            sharePddGoods(object, shortUrl);
                        }
                    });
                } else {
                    WaitDialog.cancel(FindCouponBaseActivity.this);
                }
            }
        };
        PddUrlCallBackLoader callBackLoader = new PddUrlCallBackLoader(this, loaderListener);
        HashMap<String, String> param = new HashMap<>();
        param.put("goods_id", object.getGoods_id() + "");
        param.put("goods_sign", goods_sign);
        param.put("source", "share");
        param.put("generate_short_url", "true");
        param.put(getString(R.string.position_name), object.getPromoted_position() + "_share");
        callBackLoader.loadWithParams(this, param);
    }


    /**
     * Copies only the order text (flag false), with type 0 choosing the copy_link_success toast.
     */
    public void copyPddText(PddGoodsBean goods, String goods_sign) {
        copyPddText(goods, goods_sign, false, 0);
    }

    /**
     * Copies only the order text, and type picks the toast as in the four-argument form.
     */
    public void copyPddText(PddGoodsBean goods, String goods_sign, int type) {
        copyPddText(goods, goods_sign, false, type);
    }

    /**
     * Requests links with a short URL, like sharePdd, and builds the clipboard text on the main
     * thread once the request succeeds.
     */
    public void copyPddText(final PddGoodsBean object, final String goods_sign, final boolean flag, final int type) {
        WaitDialog.show(FindCouponBaseActivity.this, "...", true);
        BaseCallBackLoader.LoaderListener loaderListener = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String errorMessage, HashMap<String, String> param, final BaseCallBackLoader loader) {
                if (success) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.cancel(FindCouponBaseActivity.this);

                            PddUrlCallBackLoader pddUrlCallBackLoader = (PddUrlCallBackLoader) loader;
                            String mobileUrll = pddUrlCallBackLoader.getMobileUrll();
                            String appWebUrl = pddUrlCallBackLoader.getAppWebUrl();

                            Uri uri = Uri.parse(mobileUrll);
                            String copy_text = "";
                            String shortUrl = pddUrlCallBackLoader.getAppWebShortUrl();
                            // With flag true the text is the description (which ends with a
                            // newline), then the separator, a newline and the order text. With
                            // flag false only the order text is copied.
                            if (flag) {
                                copy_text = getShareText(object, shortUrl, flag) + Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n" +
                                        getShareText2(object, shortUrl, flag);
                            } else {
                                copy_text = getShareText2(object, shortUrl, flag);
                            }
                            // The text is stored under coupon_clipboard/clipboard before copying.
                            // Each builder also overwrites copy_info/copy_text, so that entry
                            // holds only the order text, and the combined copy is recognised
                            // through coupon_clipboard.
                            SharedPreferences sp = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("clipboard", copy_text);
                            editor.apply();
                            CouponManager.copy(FindCouponBaseActivity.this, copy_text, false);
                            // Type 0 shows copy_link_success, and any other value shows
                            // copy_faquan_success.
                            if (type == 0) {
                                Toast.makeText(FindCouponBaseActivity.this, getString(R.string.copy_link_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FindCouponBaseActivity.this, getString(R.string.copy_faquan_success), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    WaitDialog.cancel(FindCouponBaseActivity.this);
                }
            }
        };
        PddUrlCallBackLoader callBackLoader = new PddUrlCallBackLoader(this, loaderListener);
        HashMap<String, String> param = new HashMap<>();
        param.put("goods_id", object.getGoods_id() + "");
        param.put("goods_sign", goods_sign);
        param.put("source", "share");
        param.put("generate_short_url", "true");
        param.put(getString(R.string.position_name), object.getPromoted_position() + "_share");
        callBackLoader.loadWithParams(this, param);
    }

    /**
     * Opens the share screen for Pdd goods with the short URL already known, so
     * openShareImageActivity receives false.
     */
    public void sharePddGoods(PddGoodsBean object, String shortUrl) {
        Intent intent = new Intent();
        intent.setClass(this, CouponImageShareActivity.class);
        intent.putExtra("goods_type", "pdd");
        intent.putExtra("coupons_money", object.getCoupons_money() + "");
        // cut_money is taken from coupon_discount, and coupon_type below follows the same value.
        intent.putExtra("cut_money", object.getCoupon_discount() + "");
        intent.putExtra("rebate_money", object.getRebate_money() + "");
        intent.putExtra("share_money", object.getShare_money() + "");
        intent.putExtra("goods_image", object.getGoods_image_url());
        intent.putExtra("shortUrl", shortUrl);
        intent.putExtra("good_bean", JSON.toJSONString(object));
        intent.putExtra("goods_name", object.getGoods_name());
        intent.putExtra("goods_id", object.getGoods_id());
        intent.putExtra("share_text", getShareText(object, shortUrl, true));
        if (!TextUtils.isEmpty(object.getShare_text())) {
            intent.putExtra("share_text2", object.getShare_text());
        } else {
            intent.putExtra("share_text2", object.getGoods_name());
        }
        intent.putExtra("share_link", getShareText2(object, shortUrl, true));

        // The images are the main image followed by every gallery URL.
        ArrayList<String> dataList = new ArrayList<>();
        dataList.add(object.getGoods_image_url());
        List<String> list = object.getGoods_gallery_urls();
        if (list != null && list.size() > 0) {
            for (String url : list) {
                dataList.add(url);
            }
        }
        intent.putStringArrayListExtra("imagepaths", dataList);
        if (object.getCoupon_discount() > 0)
            intent.putExtra("coupon_type", "1");
        else
            intent.putExtra("coupon_type", "0");

        List<SharePlatform> platforms = new ArrayList<>();
        platforms.add(SharePlatform.WX_LOCAL);//添加要显示的按钮
        platforms.add(SharePlatform.WXCIRCLE_LOCAL);
        platforms.add(SharePlatform.QQ_LOCAL);
        platforms.add(SharePlatform.QQ_ZONE);
        platforms.add(SharePlatform.SINA_LOCAL);
        try {
            ShareBean shareBean = new ShareBean();
            String title = object.getGoods_name();
            title = title.replaceAll("%", "%25");
            shareBean.setContent(URLDecoder.decode(title, "utf-8"));
            shareBean.setTitle(URLDecoder.decode(title, "utf-8"));
            shareBean.setUrl(shortUrl);
            ShareManager.getInstance(FindCouponBaseActivity.this).openShareImageActivity(FindCouponBaseActivity.this, shareBean, false, intent, platforms);
        } catch (Exception e) {
        }
    }

    /**
     * Builds only the description part: pdd_text_template, or the user's saved
     * edit_share_text_pdd, with {宣传语} replaced by share_text or the name, plus a newline. shortUrl
     * is not used.
     */
    public String getShareText(PddGoodsBean object, String shortUrl, boolean isNeedDes) {
        try {
            DecimalFormat df1 = new DecimalFormat("###################.###########");

            String title = object.getGoods_name();
            if (!TextUtils.isEmpty(object.getShare_text())) {
                title = object.getShare_text();
            }

            // Percent signs are escaped the same way as in the GoodsBean builder.
            title = title.replaceAll("%", "%25");

            String priceStr = object.getMin_group_price() + "";
            if (priceStr.endsWith(".0"))
                priceStr = priceStr.substring(0, priceStr.length() - 2);

            String copy_text = "";
            String default_text_template;
            // With isNeedDes false the result is an empty string, and that empty string is also
            // written to copy_info/copy_text.
            if (isNeedDes) {
                default_text_template = Config.getConfig().getString("pdd_text_template", "🌱【拼多多】{宣传语}");
                SharedPreferences sp = getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
                if (sp.contains("edit_share_text_pdd")) {
                    default_text_template = sp.getString("edit_share_text_pdd", default_text_template);
                }
                if (default_text_template.contains("{宣传语}")) {
                    default_text_template = default_text_template.replace("{宣传语}", title);
                }
                copy_text += default_text_template + "\n";
            }


            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", copy_text).commit();
            return copy_text;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Builds the order part from pdd_order_template, or the user's saved edit_share_tkl_pdd. {原价}
     * is min_group_price, and {下单链接} gets shortUrl. This template has no command-text placeholder.
     */
    public String getShareText2(PddGoodsBean object, String shortUrl, boolean isNeedDes) {
        try {
            DecimalFormat df1 = new DecimalFormat("###################.###########");

            String title = object.getGoods_name();

            title = title.replaceAll("%", "%25");

            String priceStr = object.getMin_group_price() + "";
            if (priceStr.endsWith(".0"))
                priceStr = priceStr.substring(0, priceStr.length() - 2);

            // 券后价模板
            String couponText = Config.getConfig().getString("pdd_order_template", "🌱🌱🌱\n🔸拼多多价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n【下单】{下单链接}");
            SharedPreferences sp = getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
            if (sp.contains("edit_share_tkl_pdd")) {
                couponText = sp.getString("edit_share_tkl_pdd", couponText);
            }
            if (couponText.contains("{原价}")) {
                couponText = couponText.replace("{原价}", priceStr);
            }
            // With coupon_discount above 0, {券后价} gets coupons_money and {优惠券} gets the discount.
            // Otherwise they get the group price and 0.
            if (object.getCoupon_discount() > 0) {
                if (couponText.contains("{券后价}")) {
                    couponText = couponText.replace("{券后价}", df1.format(object.getCoupons_money()));
                }
                if (couponText.contains("{优惠券}")) {
                    couponText = couponText.replace("{优惠券}", df1.format(object.getCoupon_discount()));
                }
            } else {
                if (couponText.contains("{券后价}")) {
                    couponText = couponText.replace("{券后价}", priceStr);
                }
                if (couponText.contains("{优惠券}")) {
                    couponText = couponText.replace("{优惠券}", "0");
                }
            }
            // A null shortUrl would make replace throw, and the catch below then returns an empty
            // string.
            if (couponText.contains("{下单链接}")) {
                couponText = couponText.replace("{下单链接}", shortUrl);
            }

            String copy_text = "";
            copy_text += couponText;

            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", copy_text).commit();
            return copy_text;
        } catch (Exception e) {
        }
        return "";
    }

    /**
     * Requests JD links with the material URL, the position suffixed _share and source share. Only
     * success is handled: the runnable cancels the wait dialog and opens shareJDGoods with the
     * short URL on the main thread.
     */
    public void shareJD(final JDGoodsBean object) {
        WaitDialog.show(FindCouponBaseActivity.this, "...", true);
        BaseCallBackLoader.LoaderListener loaderListener = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String errorMessage, HashMap<String, String> param, final BaseCallBackLoader loader) {
                if (success) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.cancel(FindCouponBaseActivity.this);

                            JDUrlCallBackLoader jdUrlCallBackLoader = (JDUrlCallBackLoader) loader;
                            String shortUrl = jdUrlCallBackLoader.getShortURL();
                            shareJDGoods(object, shortUrl);
                        }
                    });
                }
            }
        };
        JDUrlCallBackLoader callBackLoader = new JDUrlCallBackLoader(this, loaderListener);
        HashMap<String, String> param = new HashMap<>();
        param.put("materialId", object.getMaterialUrl());
        param.put(getString(R.string.position_name), object.getPromoted_position() + "_share");
        // The first coupon's link is sent when its JSON parses and the link is non-empty. A parse
        // error is ignored and the request goes out without it.
        if (object.getCouponInfo().getCouponList().size() > 0) {
            try {
                String couponStr = object.getCouponInfo().getCouponList().get(0);
                JDCouponBean jdCouponBean = JSON.parseObject(couponStr, JDCouponBean.class);
                String couponUrl = jdCouponBean.getLink();
                if (!TextUtils.isEmpty(couponUrl))
                    param.put("couponUrl", couponUrl);
            } catch (Exception e) {
            }
        }
        param.put("source", "share");
        callBackLoader.loadWithParams(param);
    }

    /**
     * Copies only the order text, with type 0 choosing the copy_link_success toast.
     */
    public void copyJDText(final JDGoodsBean object) {
        copyJDText(object, false, 0);
    }

    public void copyJDText(final JDGoodsBean object, int type) {
        copyJDText(object, false, type);
    }

    /**
     * Same request as shareJD. On success it builds the text on the main thread, stores it under
     * coupon_clipboard/clipboard and copies it.
     */
    public void copyJDText(final JDGoodsBean object, final boolean isNeedDes, final int type) {
        WaitDialog.show(FindCouponBaseActivity.this, "...", true);
        BaseCallBackLoader.LoaderListener loaderListener = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String errorMessage, HashMap<String, String> param, final BaseCallBackLoader loader) {
                if (success) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WaitDialog.cancel(FindCouponBaseActivity.this);

                            JDUrlCallBackLoader jdUrlCallBackLoader = (JDUrlCallBackLoader) loader;
                            String shortUrl = jdUrlCallBackLoader.getShortURL();

                            String copy_text = "";
                            // With isNeedDes true the description, the separator, a newline and
                            // the order text are joined. Otherwise only the order text is copied.
                            if (isNeedDes) {
                                copy_text = getShareText(object, shortUrl, isNeedDes) +
                                        Config.getConfig().getString("super_share_separtor", "--------------------------") + "\n" +
                                        getShareText2(object, shortUrl, isNeedDes);
                            } else {
                                copy_text = getShareText2(object, shortUrl, isNeedDes);
                            }

                            SharedPreferences sp = getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("clipboard", copy_text);
                            editor.apply();
                            CouponManager.copy(FindCouponBaseActivity.this, copy_text, false);
                            if (type == 0) {
                                Toast.makeText(FindCouponBaseActivity.this, getString(R.string.copy_link_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FindCouponBaseActivity.this, getString(R.string.copy_faquan_success), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        };
        JDUrlCallBackLoader callBackLoader = new JDUrlCallBackLoader(this, loaderListener);
        HashMap<String, String> param = new HashMap<>();
        param.put("materialId", object.getMaterialUrl());
        param.put(getString(R.string.position_name), object.getPromoted_position() + "_share");
        if (object.getCouponInfo().getCouponList().size() > 0) {
            try {
                String couponStr = object.getCouponInfo().getCouponList().get(0);
                JDCouponBean jdCouponBean = JSON.parseObject(couponStr, JDCouponBean.class);
                String couponUrl = jdCouponBean.getLink();
                if (!TextUtils.isEmpty(couponUrl))
                    param.put("couponUrl", couponUrl);
            } catch (Exception e) {
            }
        }
        param.put("source", "share");
        callBackLoader.loadWithParams(param);
    }

    /**
     * Opens the share screen for JD goods with the short URL already known.
     */
    public void shareJDGoods(JDGoodsBean object, String shortUrl) {
        Intent intent = new Intent();
        intent.setClass(this, CouponImageShareActivity.class);
        intent.putExtra("goods_type", "jd");
        intent.putExtra("coupons_money", object.getCoupons_money() + "");
        // Goods count as having a coupon when the coupon list is non-empty, and the first coupon's
        // parsed discount becomes cut_money.
        if (object.getCouponInfo().getCouponList().size() > 0) {
            String couponStr = object.getCouponInfo().getCouponList().get(0);
            JDCouponBean jdCouponBean = JSON.parseObject(couponStr, JDCouponBean.class);
            intent.putExtra("cut_money", jdCouponBean.getDiscount() + "");
            intent.putExtra("coupon_type", "1");
        } else {
            intent.putExtra("coupon_type", "0");
        }
        intent.putExtra("rebate_money", object.getRebate_money() + "");
        intent.putExtra("share_money", object.getShare_money() + "");
        ArrayList<String> dataList = new ArrayList<>();
        // goods_image is the first URL of the image list. goods_id is the spuid and goods_name is
        // the skuName.
        List<ImageList> list = object.getImageInfo().getImageList();
        if (list != null && list.size() > 0) {
            for (ImageList url : list) {
                dataList.add(url.getUrl());
            }
        }
        intent.putExtra("goods_image", dataList.get(0));
        intent.putExtra("good_bean", JSON.toJSONString(object));
        intent.putExtra("goods_name", object.getSkuName());
        intent.putExtra("goods_id", object.getSpuid() + "");
        intent.putExtra("share_text", getShareText(object, shortUrl, true));
        if (!TextUtils.isEmpty(object.getShare_text())) {
            intent.putExtra("share_text2", object.getShare_text());
        } else {
            intent.putExtra("share_text2", object.getSkuName());
        }
        intent.putExtra("shortUrl", shortUrl);
        intent.putExtra("share_link", getShareText2(object, shortUrl, true));
        intent.putStringArrayListExtra("imagepaths", dataList);

        List<SharePlatform> platforms = new ArrayList<>();
        platforms.add(SharePlatform.WX_LOCAL);//添加要显示的按钮
        platforms.add(SharePlatform.WXCIRCLE_LOCAL);
        platforms.add(SharePlatform.QQ_LOCAL);
        platforms.add(SharePlatform.QQ_ZONE);
        platforms.add(SharePlatform.SINA_LOCAL);
        try {
            ShareBean shareBean = new ShareBean();
            String title = object.getSkuName();
            title = title.replaceAll("%", "%25");
            shareBean.setContent(URLDecoder.decode(title, "utf-8"));
            shareBean.setTitle(URLDecoder.decode(title, "utf-8"));
            shareBean.setUrl(shortUrl);
            ShareManager.getInstance(FindCouponBaseActivity.this).openShareImageActivity(FindCouponBaseActivity.this, shareBean, false, intent, platforms);
        } catch (Exception e) {
        }
    }

    /**
     * Builds only the description part: jd_text_template, or the user's saved edit_share_text_jd,
     * with {宣传语} replaced by share_text or skuName, plus a newline. isNeedDes false gives an empty
     * string.
     */
    public String getShareText(JDGoodsBean object, String shortUrl, boolean isNeedDes) {
        try {
            DecimalFormat df1 = new DecimalFormat("###################.###########");

            String title = object.getSkuName();
            if (!TextUtils.isEmpty(object.getShare_text())) {
                title = object.getShare_text();
            }

            title = title.replaceAll("%", "%25");

            // The price comes from priceInfo and is not used in this part.
            String priceStr = object.getPriceInfo().getPrice() + "";
            if (priceStr.endsWith(".0"))
                priceStr = priceStr.substring(0, priceStr.length() - 2);

            String copy_text = "";
            String default_text_template;
            if (isNeedDes) {
                default_text_template = Config.getConfig().getString("jd_text_template", "🌱【京东】{宣传语}");
                SharedPreferences sp = getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
                if (sp.contains("edit_share_text_jd")) {
                    default_text_template = sp.getString("edit_share_text_jd", default_text_template);
                }
                if (default_text_template.contains("{宣传语}")) {
                    default_text_template = default_text_template.replace("{宣传语}", title);
                }
                copy_text += default_text_template + "\n";
            }
            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", copy_text).commit();
            return copy_text;
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * Builds the order part from jd_order_template, or the user's saved edit_share_tkl_jd. {原价} is
     * the priceInfo price, and {下单链接} gets shortUrl.
     */
    public String getShareText2(JDGoodsBean object, String shortUrl, boolean isNeedDes) {
        try {
            DecimalFormat df1 = new DecimalFormat("###################.###########");

            String title = object.getSkuName();

            title = title.replaceAll("%", "%25");

            String priceStr = object.getPriceInfo().getPrice() + "";
            if (priceStr.endsWith(".0"))
                priceStr = priceStr.substring(0, priceStr.length() - 2);

            // 券后价模板
            String couponText = Config.getConfig().getString("jd_order_template", "🔸京东价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n【下单】{下单链接}");
            SharedPreferences sp = getSharedPreferences("super_share_info", Context.MODE_PRIVATE);
            if (sp.contains("edit_share_tkl_jd")) {
                couponText = sp.getString("edit_share_tkl_jd", couponText);
            }
            if (couponText.contains("{原价}")) {
                couponText = couponText.replace("{原价}", priceStr);
            }
            // With at least one coupon, {券后价} gets coupons_money and {优惠券} gets the discount
            // parsed from the first coupon's JSON. Otherwise they get the price and 0.
            if (object.getCouponInfo().getCouponList().size() > 0) {
                if (couponText.contains("{券后价}")) {
                    couponText = couponText.replace("{券后价}", df1.format(object.getCoupons_money()));
                }
                if (couponText.contains("{优惠券}")) {
                    String couponStr = object.getCouponInfo().getCouponList().get(0);
                    JDCouponBean jdCouponBean = JSON.parseObject(couponStr, JDCouponBean.class);
                    couponText = couponText.replace("{优惠券}", df1.format(jdCouponBean.getDiscount()));
                }
            } else {
                if (couponText.contains("{券后价}")) {
                    couponText = couponText.replace("{券后价}", priceStr);
                }
                if (couponText.contains("{优惠券}")) {
                    couponText = couponText.replace("{优惠券}", "0");
                }
            }
            if (couponText.contains("{下单链接}")) {
                couponText = couponText.replace("{下单链接}", shortUrl);
            }

            String copy_text = "";
            copy_text += couponText;

            getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", copy_text).commit();
            return copy_text;
        } catch (Exception e) {
        }
        return "";
    }


    /**
     * Returns true when getPackageInfo finds the package named by uri. NameNotFoundException, or a
     * runtime error from the package manager, gives false.
     */
    public boolean checkPddInstalledApp(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean isAvilible = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_GIDS);
            isAvilible = true;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (RuntimeException e) {
        }
        return isAvilible;
    }
}
