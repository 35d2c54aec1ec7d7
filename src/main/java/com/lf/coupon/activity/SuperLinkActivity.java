/*
 * Turns pasted shopping text into the user's own promotion text by finding the links and keyword
 * codes in it and replacing them with converted links or share commands. A click on the convert
 * button first follows short links through an off-screen WebView. Links on the configured pdd or
 * jd hosts then go through searchLink and the two link loaders; otherwise keywords are pulled from
 * the text and go through searchTkl, the clipboard search, SpecialUrlLoader and TaoKouLingLoader.
 * Each stage walks its list with an index field and a timeout Runnable on the main-thread handler,
 * while replies arrive through one BroadcastReceiver or loader callbacks, store results in per-run
 * maps and advance the index. When an index passes the end of its list, linkSearchOver or
 * tklSearchOver rewrites the EditText and shows the success state, or parseLinkFail shows the
 * failure state.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.JDGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.JDUrlCallBackLoader;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.logic.goods.PddGoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.PddUrlCallBackLoader;
import com.lf.coupon.logic.goods.SpecialUrlLoader;
import com.lf.coupon.logic.goods.share.TaoKouLingLoader;
import com.lf.tool.RegularMatchTool;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

/**
 * All run state lives in fields: super_link, searchLink and searchTkl each reset the maps and
 * index of their stage before starting, and replies are matched against whatever list is current
 * when they arrive.
 */
public class SuperLinkActivity extends BaseTitleActivity {

    /**
     * Gates the convert button: parseLinkFail sets it false so the failed text is not sent again,
     * and it turns true on a paste that grows the text by more than 5 characters, on a search_word
     * extra, or when checkClipBoard fills the box.
     */
    private boolean canParse = true;
    private EditText mCopyTv;
    private TextView mCopyDes;
    private View mBg;

    /**
     * Main-looper handler that runs the three timeout Runnables and linkSearchOver's UI step;
     * onDestroy drops everything still queued on it.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Text as it stood before the latest edit, kept by the TextWatcher so afterTextChanged can
     * measure how many characters one change added.
     */
    private String beforEditChange;
    /**
     * Every URL found in the last converted text, in order of appearance and including short
     * links; changeShortLink hands it to super_link_after once resolution ends.
     */
    private List<String> mContansLinkList;
    /**
     * Full text of the run started by super_link, handed on together with the link list.
     */
    private String mCurText;
    /**
     * Long links of the current link run; linkIndex points at the one being converted, and
     * linkParamMap and linkResultMap are keyed by these same strings.
     */
    private List<String> searchLinklist;
    /**
     * Keywords of the current keyword run; tklIndex points at the one being searched, and
     * tklParamMap and tklResultMap are keyed by these strings.
     */
    private List<String> searchTkllist;
    private int tklIndex;
    private int linkIndex;
    /**
     * Milliseconds a keyword may take (search, link and command together) before mRunable skips
     * it; linkOutTime below plays the same part for each link and each short-link page.
     */
    private int tklOutTime = 4000;
    private int linkOutTime = 4000;
    /**
     * Goods whose converted link and share command are being requested; link and command replies
     * are accepted only when their goods_id equals this goods' id, and the keyword timeout clears
     * it.
     */
    private GoodsBean mCurShareBean;
    /**
     * Request params per keyword, used to read the clipboard search result for that exact request
     * back out of the shared loader.
     */
    private HashMap<String, LoadParam> tklParamMap;
    /**
     * Share command per keyword that received one; its size decides between success and failure
     * and picks the wording in tklSearchOver.
     */
    private HashMap<String, String> tklResultMap;
    /**
     * Request params per link, used to read the pdd or jd goods search result back out of the
     * loader.
     */
    private HashMap<String, LoadParam> linkParamMap;
    /**
     * Converted short URL per link that got one; linkSearchOver decides success and wording from
     * it.
     */
    private HashMap<String, String> linkResultMap;
    /**
     * First single goods matched for a pdd link in this run, used for the share-money message and
     * the goods card when only one link was searched.
     */
    private PddGoodsBean mPddGoodsBean;
    /**
     * Same as mPddGoodsBean for jd links.
     */
    private JDGoodsBean mJDGoodsBean;
    /**
     * First goods passed to getTkl in a keyword run; tklSearchOver takes the rebate and card from
     * it.
     */
    private GoodsBean mCurGoodsBean;
    /**
     * Off-screen WebView, never added to the layout, used only to follow short links to the
     * address they redirect to.
     */
    private WebView mWebView;

    /**
     * Short link as found in the text mapped to the address it redirected to; super_link_after
     * classifies and searches that target instead of the short link.
     */
    private HashMap<String, String> shortLinkMap;
    /**
     * Reverse of shortLinkMap, so linkSearchOver can find the short link, the form that actually
     * stands in the EditText.
     */
    private HashMap<String, String> longLinkMap;
    /**
     * Links of the current text with fewer than two query parameters, resolved one by one through
     * mWebView.
     */
    private List<String> shortList;
    /**
     * Keyword timeout: skips the keyword whose search, link or command reply has not all arrived
     * within tklOutTime.
     */
    Runnable mRunable = new Runnable() {
        @Override
        public void run() {
            // The goods of the skipped keyword is dropped, so late link and command replies for
            // it are not taken for the next keyword.
            mCurShareBean = null;
            tklIndex++;
            searchTkl();
        }
    };
    /**
     * Link timeout: skips the link at linkIndex when its goods search or short-URL request has not
     * answered within linkOutTime.
     */
    Runnable mLinkRunable = new Runnable() {
        @Override
        public void run() {
            linkIndex++;
            searchLink();
        }
    };
    /**
     * Timeout step for the short links: it moves on from the link whose page did not redirect in
     * time.
     */
    Runnable mShortLinkRunable = new Runnable() {
        @Override
        public void run() {
            shortLinkIndex++;
            changeShortLink();
        }
    };

    /**
     * Wires the views, the paste detector, the receiver for the five loader actions, an optional
     * prefilled search_word and the redirect-following WebView. The convert button starts dim and
     * not clickable until text arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_super_link);

        mCopyTv = findViewById(R.id.tv_show);
        mCopyTv.setGravity(Gravity.TOP);
        mCopyDes = findViewById(R.id.tv_change_des);
        mBg = findViewById(R.id.lauout_bg);
        shortLinkMap = new HashMap<>();
        longLinkMap = new HashMap<>();
        mContansLinkList = new ArrayList<>();

        findViewById(R.id.layout_super_link).setBackground(getResources().getDrawable(R.drawable.button_4_bg));
        findViewById(R.id.layout_super_link).setClickable(false);
        TextView tvSuperLink = findViewById(R.id.tv_super_link);
        tvSuperLink.setTextColor(getResources().getColor(R.color.module_1_text_3));
        // A single change that adds more than 5 characters counts as a paste and re-arms
        // conversion even after a failure. Example: an empty box receiving a 40-character paste
        // gives 40 − 0 = 40 > 5; typing one letter gives 1 and changes nothing.
        mCopyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforEditChange = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String curChange = s.toString();
                // An emptied box (see delete) keeps the look delete gave it.
                if (TextUtils.isEmpty(curChange)) {
                    return;
                }
                // The first edit can arrive with no earlier text recorded, so the length
                // difference is measured from an empty string.
                if (TextUtils.isEmpty(beforEditChange)) {
                    beforEditChange = "";
                }
                if (curChange.length() - beforEditChange.length() > 5) {
                    canParse = true;
                    findViewById(R.id.layout_super_link).setBackground(getResources().getDrawable(R.drawable.button_1_bg));
                    findViewById(R.id.layout_super_link).setClickable(true);
                    TextView tvSuperLink = findViewById(R.id.tv_super_link);
                    tvSuperLink.setTextColor(getResources().getColor(R.color.module_1));
                    findViewById(R.id.iv_change_des).setVisibility(View.GONE);
                    findViewById(R.id.iv_change_des2).setVisibility(View.GONE);
                    mCopyDes.setText(getString(R.string.super_link_copy_des2));
                    mCopyDes.setTextColor(getResources().getColor(R.color.main));
                }
            }
        });
        ImageView superLinkImageView = findViewById(R.id.iv_super_link);
        // The banner image is loaded only when the remote config holds super_link_image_path;
        // otherwise the layout's own image stays.
        String superLinkImage = Config.getConfig().getString("super_link_image_path", "");
        if (!TextUtils.isEmpty(superLinkImage)) {
            int widthScreen = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
            Utils.refreshImageWithUrl(superLinkImageView, superLinkImage, widthScreen);
            Glide.with(this).load(superLinkImage).into(superLinkImageView);
        }
        ClipboardSearchLoader.getInstance(this).release();
        // One receiver handles all five loaders and tells their replies apart by action; onDestroy
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ClipboardSearchLoader.getInstance(this).getAction());
        filter.addAction(TaoKouLingLoader.getInstance(this).getAction());
        filter.addAction(PddGoodsSortFenyeLoader.getInstance(this).getAction());
        filter.addAction(JDGoodsSortFenyeLoader.getInstance(this).getAction());
        filter.addAction(SpecialUrlLoader.getInstance(this).getAction());
        registerReceiver(mReceiver, filter);
        // A search_word extra prefills the box and arms the button at once; setText also runs the
        // TextWatcher.
        String searchWord = getIntent().getStringExtra("search_word");
        if (!TextUtils.isEmpty(searchWord)) {
            canParse = true;
            mCopyTv.setText(searchWord);
            findViewById(R.id.iv_change_des).setVisibility(View.GONE);
            findViewById(R.id.iv_change_des2).setVisibility(View.GONE);
            mCopyDes.setText(getString(R.string.super_link_copy_des2));
            mCopyDes.setTextColor(getResources().getColor(R.color.main));
            findViewById(R.id.layout_super_link).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_success_btn).setVisibility(View.GONE);
            findViewById(R.id.layout_super_link).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_super_link).setBackground(getResources().getDrawable(R.drawable.button_1_bg));
            findViewById(R.id.layout_super_link).setClickable(true);
            tvSuperLink.setTextColor(getResources().getColor(R.color.module_1));
        }
        // Scripts and DOM storage are on so that pages which redirect through JavaScript also
        // reach shouldOverrideUrlLoading.
        mWebView = new WebView(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        Log.i("ccc", "-----onCreate");
        mWebView.getSettings().setDomStorageEnabled(true);

         mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
         mWebView.getSettings().setUseWideViewPort(true);
         //自适应屏幕
         mWebView.getSettings().setLoadWithOverviewMode(true);
         // Pages are requested with the fixed user agent Inner instead of the WebView default.
         mWebView.getSettings().setUserAgentString("Inner");
         mWebView.getSettings().setDefaultTextEncodingName("utf-8");
    }

    /**
     * Takes the first navigation a loaded short-link page starts as that link's long form;
     * returning true stops the WebView from loading the target, so each short link costs one page
     * load.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A redirect that comes after the last short link timed out belongs to no link.
            if (shortLinkIndex >= shortList.size()) {
                return true;
            }
            Log.i("ccc", "shouldOverrideUrlLoading  " + shortList.get(shortLinkIndex) );
            Log.i("ccc", "shouldOverrideUrlLoading  " + url);
            // Both directions are stored: shortLinkMap lets the target be classified and searched,
            // longLinkMap lets linkSearchOver put the result where the short link stands in the
            // text.
            shortLinkMap.put(shortList.get(shortLinkIndex),url);
            longLinkMap.put(url,shortList.get(shortLinkIndex));
            // Moving on here also clears this link's timeout, because changeShortLink removes it
            // first.
            shortLinkIndex++;
            changeShortLink();
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }
    };
    /**
     * Position in shortList of the link loading in mWebView; it only rises until changeShortLink
     * reaches the end of the list.
     */
    private int shortLinkIndex = 0;

    /**
     * Click handler of the convert button. Stops when the login dialog is shown, when canParse is
     * false, or on empty text; otherwise records the text and its links and either starts
     * short-link resolution or goes straight to super_link_after.
     */
    public void super_link(View view) {
        if (CouponManager.showLoginDialog(this)) {
            return;
        }
        Log.i("ccc", "super_link  begin  " + canParse);
        if (!canParse) {
            Toast.makeText(this, getString(R.string.super_link_copy_can_not_parse), Toast.LENGTH_SHORT).show();
            return;
        }
        String super_link = mCopyTv.getText().toString();
        mCurText = super_link;
        if (TextUtils.isEmpty(super_link)) {
            return;
        }
        DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_begin), "begin");

        Pattern pattern = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(super_link);
        List<String> linkList = new ArrayList<>();
        while (matcher.find()) {
            linkList.add(matcher.group());
        }
        mContansLinkList = linkList;

        // Any exception while sorting out short links ends the click with no message and no run.
        try {
            // 参数少于两个的链接视为短链，需先解析出跳转后的长链
            List<String> shortList = new ArrayList<>();
            for (String link : linkList) {
                Uri uri = Uri.parse(link);
                Set<String> set = uri.getQueryParameterNames();
                if (set.size() < 2) {
                    shortList.add(link);
                }
            }
            if (shortList.size() > 0) {
                this.shortList = shortList;
            } else {
                // With no short link the found links and text go straight to classification.
                super_link_after(linkList, super_link);
                return;
            }
            // Fresh maps so that redirects from an earlier run cannot leak into this run's
            // replacements.
            shortLinkMap = new HashMap<>();
            longLinkMap = new HashMap<>();
            shortLinkIndex = 0;
            changeShortLink();
        }catch (Exception e ){

        }
    }
    /**
     * Resolves shortList at shortLinkIndex; it is called to start, after each redirect and after
     * each timeout, and each call leaves at most one short-link timeout pending.
     */
    private void changeShortLink(){
        // Clears the previous link's timer before it can advance shortLinkIndex a second time.
        handler.removeCallbacks(mShortLinkRunable);
        // All short links resolved or timed out; the original full link list and text go on,
        // with resolved short links swapped via shortLinkMap.
        if(shortLinkIndex >= shortList.size()){
            super_link_after(mContansLinkList,mCurText);
            return;
        }
        // A page that does not redirect, or fails to load, gets the same 4 s as a link search.
        handler.postDelayed(mShortLinkRunable, linkOutTime);
        mWebView.loadUrl(shortList.get(shortLinkIndex));
    }

    /**
     * Splits the run into the link path or the keyword path. Each link is first swapped for its
     * resolved target, then sorted by the comma-separated host lists from Config: pdd and jd
     * targets take the link path, and tb targets are only used as keywords when no keyword is
     * found.
     */
    private void super_link_after(List<String> linkList, String super_link) {
        Log.i("ccc", "super_link_after  begin  ");
        List<String> pddLinkList = new ArrayList<>();
        List<String> tbLinkList = new ArrayList<>();
        for (String link : linkList) {
            String longUrl = link;
            if(shortLinkMap.containsKey(longUrl)){
                longUrl = shortLinkMap.get(longUrl);
            }
            // A link on a pdd or jd host joins the link search; the same link can also land in
            // tbLinkList if it contains a tb host entry too.
            if (containsMore(longUrl, Config.getConfig().getString("pdd_link_hosts", "mobile.yangkeduo.com"))
                    || containsMore(longUrl, Config.getConfig().getString("jd_link_hosts", "item.m.jd.com"))) {
                pddLinkList.add(longUrl);
            }
            if (containsMore(longUrl, Config.getConfig().getString("tb_link_hosts", "tb.cn"))) {
                tbLinkList.add(longUrl);
            }
        }

        if (pddLinkList.size() > 0) {
            Log.i("ccc", "super_link --searchLink ");
            searchLink(pddLinkList);
        } else {
            // Keyword path: every link is cut out of the text first, so parts of URLs cannot match
            // as keywords.
            List<String> keywords = new ArrayList<>();
            // Default pattern: 3–8 letters or digits, at least one letter, then 3–8 letters or
            // digits; Config can replace it with regex_match.
            Pattern wordPattern = Pattern.compile(Config.getConfig().getString("regex_match", "[a-zA-Z0-9]{3,8}[a-zA-Z]+[a-zA-Z0-9]{3,8}"));
            for (String link : linkList) {
                super_link = super_link.replace(link, "");
            }
            Matcher matcher2 = wordPattern.matcher(super_link);
            while (matcher2.find()) {
                String word = matcher2.group();
                // The position used is that of the first occurrence of the word in the text, not
                // that of this match.
                int index = super_link.indexOf(word);
                // A word is kept only with a character on each side, never at the very start or
                // end of the remaining text.
                if (index > 0 && word.length() + index < super_link.length()) {
                    char lastWord = super_link.charAt(index - 1);
                    char nextWord = super_link.charAt(index + word.length());
                    int wordInt = nextWord - lastWord;
                    // Kept when both neighbours are above 32 (not space or control characters), or
                    // when the right neighbour exceeds the left by 0 to 2. Example: " Ab12cDe3 "
                    // has 32 and 32, difference 0, so it is kept; a newline (10) before and a
                    // space (32) after give 22 and it is dropped.
                    if ((wordInt >= 0 && wordInt <= 2) || (lastWord > 32 && nextWord > 32)) {
                        keywords.add(word);
                    }
                }
            }
            // No keyword found: the tb links themselves are searched as keywords.
            if (keywords.size() == 0) {
                keywords = tbLinkList;
            }
            // isAdd tells tklSearchOver whether the single keyword is the whole leftover text,
            // whose command then goes in front of the text instead of replacing part of it.
            isAdd = false;
            if (keywords.size() > 0) {
                searchTkl(keywords);
            } else {
                // Still nothing: the fail event is logged and the whole text without its links is
                // searched as one keyword.
                DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_fail_null), "fail");
                Log.i("ccc", "super_link --改为搜文字");
                keywords.add(super_link);
                isAdd = true;
                searchTkl(keywords);
            }
        }
    }


    /**
     * Dispatches loader broadcasts by action. Clipboard, pdd and jd search replies are accepted
     * only with this screen's from_where, command and link replies only for mCurShareBean's goods,
     * and nothing is handled once the screen is no longer alive.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getIsAlive()) {
                return;
            }
            boolean result = intent.getBooleanExtra("baseloader_status", false);
            if (ClipboardSearchLoader.getInstance(SuperLinkActivity.this).getAction().equals(intent.getAction())) {
                if (TextUtils.isEmpty(intent.getStringExtra("from_where")) || !intent.getStringExtra("from_where").equals(getString(R.string.statistics_super_link))) {
                    return;
                }
                String word = intent.getStringExtra("word");
                // A late reply for a keyword the timeout already skipped is dropped.
                if (tklIndex >= searchTkllist.size() || !searchTkllist.get(tklIndex).equals(word)) {
                    return;
                }
                // The result is read with the exact LoadParam stored when this keyword was
                // requested.
                ArrayList<GoodsBean> data = ClipboardSearchLoader.getInstance(SuperLinkActivity.this).get(tklParamMap.get(word));

                // Only the first goods found is used for the keyword.
                if (data.size() > 0) {
                    GoodsBean goodsBean = data.get(0);
                    // Without a relation id the run stops here: the wait dialog and keyword
                    // timeout go and the authorise dialog is shown, so tklSearchOver is not
                    // reached for this run.
                    if (TextUtils.isEmpty(UserManager.getInstance(SuperLinkActivity.this).getUser().getRelation_id())) {
                        WaitDialog.cancel(SuperLinkActivity.this);
                        handler.removeCallbacks(mRunable);
                        CouponManager.showAuthorizeDialog(SuperLinkActivity.this, "rid");
                    } else {
                        parseUrl(goodsBean);
                    }
                } else {
                    // No goods: the keyword is skipped at once instead of waiting for its timeout.
                    tklIndex++;
                    searchTkl();
                }
            } else if (intent.getAction().equals(TaoKouLingLoader.getInstance(context).getAction())) {
                // Only the reply for the goods this screen asked a command for (see getTkl) is
                // handled, since other screens share the loader.
                if (mCurShareBean == null || !TextUtils.equals(mCurShareBean.getGoods_id(), intent.getStringExtra("goods_id"))) {
                    return;
                }
                if (result) {
                    String data = TaoKouLingLoader.getInstance(context).getTKL();
                    if (!TextUtils.isEmpty(data)) {
                        Log.i("ccc", "tklIndex  " + tklIndex + "   " + searchTkllist.size() + "    " + data);
                        // A command arriving after the list ended marks the run failed; the
                        // searchTkl call below then still ends in tklSearchOver, since the index
                        // stays past the end.
                        if (tklIndex >= searchTkllist.size()) {
                            parseLinkFail();
                        } else {
                            tklResultMap.put(searchTkllist.get(tklIndex), data);
                        }
                    }
                }
                // Each command reply, with or without data, moves to the next keyword and restarts
                // the timeout there.
                tklIndex++;
                searchTkl();
            } else if (PddGoodsSortFenyeLoader.getInstance(context).getAction().equals(intent.getAction())) {
                if (TextUtils.isEmpty(intent.getStringExtra("from_where")) || !intent.getStringExtra("from_where").equals(getString(R.string.statistics_super_link))) {
                    return;
                }
                String word = intent.getStringExtra("word");
                // Read back with the params stored for this link in searchLink.
                ArrayList<PddGoodsBean> data = PddGoodsSortFenyeLoader.getInstance(context).get(linkParamMap.get(word));

                // Exactly one match gives a goods-based request with its id, sign and position;
                // zero or several matches fall back to converting the URL alone.
                if (data.size() == 1) {
                    PddGoodsBean pddGoodsBean = data.get(0);
                    // Only the first matched goods of the run is kept for the summary and the
                    // goods card.
                    if (mPddGoodsBean == null) {
                        mPddGoodsBean = pddGoodsBean;
                    }
                    getPddLink(pddGoodsBean, word);
                } else {
                    getPddLink(word);
                }
            } else if (JDGoodsSortFenyeLoader.getInstance(context).getAction().equals(intent.getAction())) {
                if (TextUtils.isEmpty(intent.getStringExtra("from_where")) || !intent.getStringExtra("from_where").equals(getString(R.string.statistics_super_link))) {
                    return;
                }
                String word = intent.getStringExtra("word");
                ArrayList<JDGoodsBean> data = JDGoodsSortFenyeLoader.getInstance(context)
                        .get(linkParamMap.get(word));
                // Same split for jd: one goods sends its material URL and first coupon, otherwise
                // the link itself is sent as the material id.
                if (data.size() == 1) {
                    JDGoodsBean jdGoodsBean = data.get(0);
                    if (mJDGoodsBean == null) {
                        mJDGoodsBean = jdGoodsBean;
                    }
                    getJDLink(jdGoodsBean);
                } else {
                    getJDLink(word);
                }
            } else if (intent.getAction().equals(SpecialUrlLoader.getInstance(context).getAction())) {
                // Only the reply for the goods this screen asked a link for (see parseUrl) is
                // handled, as for the command reply.
                if (mCurShareBean == null || !TextUtils.equals(mCurShareBean.getGoods_id(), intent.getStringExtra("goods_id"))) {
                    return;
                }
                String doWhat = intent.getStringExtra("do_what");
                if (result && !TextUtils.isEmpty(doWhat) && doWhat.equals("super_link")) {
                    if (mCurShareBean != null) {
                        // Click URL the special-URL loader holds for this goods id; an empty one
                        // leaves the goods' links as they were.
                        String url = SpecialUrlLoader.getInstance(SuperLinkActivity.this).getClickUrl(mCurShareBean.getGoods_id());
                        if (!TextUtils.isEmpty(url)) {
                            String relationId = UserManager.getInstance(SuperLinkActivity.this).getUser().getRelation_id();
                            // The user's relation id is forced onto the URL: any existing
                            // relationId and all text after it are cut, then one &relationId= is
                            // appended. Example: …?a=1&relationId=9&b=2 with id 55 becomes
                            // …?a=1&relationId=55.
                            if (!TextUtils.isEmpty(relationId)) {
                                if (url.contains("relationId")) {
                                    int start = url.indexOf("&relationId");
                                    if (start < 0)
                                        start = url.indexOf("relationId");
                                    url = url.substring(0, start);
                                }
                                url = url + "&relationId=" + relationId;
                            }
                            // A goods with a coupon (cut_money > 0) takes the URL as its promotion
                            // link, one without as its goods link; getTkl reads the promotion link
                            // first and falls back to the goods link.
                            if (mCurShareBean.getCut_money() > 0) {
                                mCurShareBean.setPromote_links(url);
                            } else {
                                mCurShareBean.setGoods_link(url);
                            }
                        }
                        getTkl(mCurShareBean);
                    }
                } else if (!result && !TextUtils.isEmpty(doWhat) && doWhat.equals("super_link")) {
                    String relationId = UserManager.getInstance(SuperLinkActivity.this).getUser().getRelation_id();
                    if (!TextUtils.isEmpty(relationId)) {
                        if (mCurShareBean.getCut_money() > 0) {
                            mCurShareBean.setPromote_links(mCurShareBean.getPromote_links() + "&relationId=" + relationId);
                        } else {
                            mCurShareBean.setGoods_link(mCurShareBean.getGoods_link() + "&relationId=" + relationId);
                        }
                    }
                    getTkl(mCurShareBean);
                }
            }
        }
    };
    /**
     * True when the only keyword is the leftover text itself; set by super_link_after and read by
     * tklSearchOver.
     */
    private boolean isAdd = false;

    /**
     * Clears the box and returns description, border, buttons and goods card to their start look;
     * canParse keeps whatever value it had.
     */
    public void delete(View view) {
        mCopyTv.setText("");
        mCopyTv.setSelection(0);
        mCopyDes.setText(getString(R.string.super_link_copy_des));
        mCopyDes.setTextColor(getResources().getColor(R.color.module_1_text_3));
        mBg.setBackground(getResources().getDrawable(R.drawable.bg_background_radius_5));
        findViewById(R.id.iv_change_des).setVisibility(View.GONE);
        findViewById(R.id.iv_change_des2).setVisibility(View.GONE);
        findViewById(R.id.layout_super_link).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_success_btn).setVisibility(View.GONE);
        findViewById(R.id.layout_super_link).setVisibility(View.VISIBLE);
        findViewById(R.id.layout_super_link).setBackground(getResources().getDrawable(R.drawable.button_4_bg));
        findViewById(R.id.layout_super_link).setClickable(true);
        TextView tvSuperLink = findViewById(R.id.tv_super_link);
        tvSuperLink.setTextColor(getResources().getColor(R.color.module_1_text_3));
        findViewById(R.id.layout_goods).setVisibility(View.GONE);
    }

    /**
     * Starts a link run: resets results, index and matched goods, shows the wait dialog, searches
     * the first link and logs the run with its size, for example link_2 for two links.
     */
    private void searchLink(List<String> linkList) {
        linkParamMap = new HashMap<>();
        linkResultMap = new HashMap<>();
        searchLinklist = linkList;
        linkIndex = 0;
        mPddGoodsBean = null;
        mJDGoodsBean = null;
        WaitDialog.show(this, "", true);
        searchLink();
        DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_search), "searchLink");
        DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_search_num), "link_" + searchLinklist.size());

    }

    /**
     * Converts the link at linkIndex. Its timeout is cleared first so only one is ever pending,
     * then armed again; a pdd or jd host starts the matching goods search, whose broadcast
     * continues the chain, while any other link or an exception skips ahead at once.
     */
    private void searchLink() {
        handler.removeCallbacks(mLinkRunable);
        if (linkIndex >= searchLinklist.size()) {
            linkSearchOver();
            return;
        }
        handler.postDelayed(mLinkRunable, linkOutTime);
        String searchWord = searchLinklist.get(linkIndex);
        try {
            if (containsMore(searchWord, Config.getConfig().getString("pdd_link_hosts", "mobile.yangkeduo.com"))) {
                Uri.parse(searchWord);
                LoadParam paramPdd = new LoadParam();
                paramPdd.addParams("word", searchWord);
                paramPdd.addParams("platform", "pdd");
                paramPdd.addParams("from_where", getString(R.string.statistics_super_link));
                paramPdd.addParams(getString(R.string.position_name), getString(R.string.super_link_share));
                linkParamMap.put(searchWord, paramPdd);
                PddGoodsSortFenyeLoader.getInstance(this).release();
                PddGoodsSortFenyeLoader.getInstance(this).loadResource(paramPdd);
            } else if (containsMore(searchWord, Config.getConfig().getString("jd_link_hosts", "item.m.jd.com"))) {
                LoadParam paramJD = new LoadParam();
                paramJD.addParams("word", searchWord);
                paramJD.addParams("platform", "jd");
                paramJD.addParams("from_where", getString(R.string.statistics_super_link));
                paramJD.addParams(getString(R.string.position_name), getString(R.string.super_link_share));
                linkParamMap.put(searchWord, paramJD);
                JDGoodsSortFenyeLoader.getInstance(this).release();
                JDGoodsSortFenyeLoader.getInstance(this).loadResource(paramJD);
            } else {
                linkIndex++;
                searchLink();
            }
        } catch (Exception e) {
            linkIndex++;
            searchLink();
        }
    }

    /**
     * 根据拼多多商品获取推广短链
     */
    private void getPddLink(PddGoodsBean goodsBean, String searchWord) {

        BaseCallBackLoader.LoaderListener loader = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String message,
                                   HashMap<String, String> params, BaseCallBackLoader loader) {

                // On success the short URL is stored for the link linkIndex points at when the
                // reply arrives; the authorisation message instead ends the run with no summary,
                // and any other failure skips to the next link.
                if (success) {
                    if (linkIndex >= searchLinklist.size()) {
                        return;
                    }
                    String short_url = ((PddUrlCallBackLoader) loader)
                            .getAppWebShortUrl();
                    linkResultMap.put(searchLinklist.get(linkIndex), short_url);
                } else {
                    if (getString(R.string.pdd_authorize_des).equals(message)) {
                        linkIndex = 0;
                        handler.removeCallbacks(mRunable);
                        handler.removeCallbacks(mLinkRunable);
                        WaitDialog.cancel(SuperLinkActivity.this);
                        return;
                    }
                }
                linkIndex++;
                searchLink();
            }

        };

        // The request carries the goods id, sign, the original URL and the goods' promoted
        // position.
        PddUrlCallBackLoader pddLoader = new PddUrlCallBackLoader(this, loader);
        HashMap<String, String> params = new HashMap<>();
        params.put("goods_id", "" + goodsBean.getGoods_id());
        params.put("goods_sign", goodsBean.getGoods_sign());
        params.put("goods_url", searchWord);
        params.put(getString(R.string.position_name), "" + goodsBean.getPromoted_position());
        pddLoader.loadWithParams(this, params);
    }

    /**
     * 根据拼多多商品链接获取推广短链
     */
    private void getPddLink(String searchWord) {

        BaseCallBackLoader.LoaderListener loader = new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean success, String message,
                                   HashMap<String, String> params, BaseCallBackLoader loader) {

                if (success) {
                    if (linkIndex >= searchLinklist.size()) {
                        return;
                    }
                    String short_url = ((PddUrlCallBackLoader) loader)
                            .getAppWebShortUrl();
                    linkResultMap.put(searchLinklist.get(linkIndex), short_url);
                } else {
                    if (getString(R.string.pdd_authorize_des).equals(message)) {
                        linkIndex = 0;
                        handler.removeCallbacks(mRunable);
                        handler.removeCallbacks(mLinkRunable);
                        WaitDialog.cancel(SuperLinkActivity.this);
                        return;
                    }
                }
                linkIndex++;
                searchLink();
            }

        };

        PddUrlCallBackLoader pddLoader = new PddUrlCallBackLoader(this, loader);
        HashMap<String, String> params = new HashMap<>();
        // Only the URL is sent when no single goods matched the link.
        params.put("goods_url", searchWord);
        pddLoader.loadWithParams(this, params);
    }

    /**
     * Sends the goods' material URL and, if it has one, the link of its first coupon. A coupon
     * entry that fastjson cannot parse is ignored and the request goes out without couponUrl.
     */
    private void getJDLink(JDGoodsBean goodsBean) {
        String materialId = goodsBean.getMaterialUrl();
        String couponUrl = null;
        if (goodsBean.getCouponInfo().getCouponList().size() > 0) {
            try {
                JDCouponBean couponBean = JSON.parseObject(
                        goodsBean.getCouponInfo().getCouponList().get(0),
                        JDCouponBean.class);
                couponUrl = couponBean.getLink();
            } catch (Exception e) {
            }
        }

        BaseCallBackLoader.LoaderListener loader = new BaseCallBackLoader.LoaderListener() {

            @Override
            public void onloadOver(boolean success,
                                   String message, HashMap<String, String> params, BaseCallBackLoader loader) {

                // jd replies have no stop case: success or failure, each moves on to the next
                // link.
                if (success) {
                    if (linkIndex >= searchLinklist.size()) {
                        return;
                    }
                    String short_url = ((JDUrlCallBackLoader) loader)
                            .getShortURL();
                    linkResultMap.put(searchLinklist.get(linkIndex), short_url);

                }
                linkIndex++;
                searchLink();
            }

        };

        JDUrlCallBackLoader jdLoader = new JDUrlCallBackLoader(this, loader);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("materialId", materialId);

        if (!TextUtils.isEmpty(couponUrl)) {
            params.put("couponUrl", couponUrl);
        }
        params.put(getString(R.string.position_name), "" + goodsBean.getPromoted_position());
        jdLoader.loadWithParams(params);
    }

    /**
     * Fallback that sends the link itself as materialId.
     */
    private void getJDLink(String link) {
        String materialId = link;


        BaseCallBackLoader.LoaderListener loader = new BaseCallBackLoader.LoaderListener() {

            @Override
            public void onloadOver(boolean success,
                                   String message, HashMap<String, String> params, BaseCallBackLoader loader) {

                if (success) {
                    if (linkIndex >= searchLinklist.size()) {
                        return;
                    }
                    String short_url = ((JDUrlCallBackLoader) loader)
                            .getShortURL();
                    linkResultMap.put(searchLinklist.get(linkIndex), short_url);

                }
                linkIndex++;
                searchLink();
            }

        };

        JDUrlCallBackLoader jdLoader = new JDUrlCallBackLoader(this, loader);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("materialId", materialId);

        jdLoader.loadWithParams(params);
    }

    /**
     * Ends a link run on the main thread. With any result, each searched link in the text is
     * swapped for its converted short URL, or cut out if it got none, and the description and
     * goods card follow; with no result the run fails.
     */
    private void linkSearchOver() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                WaitDialog.cancel(SuperLinkActivity.this);
                String searchLink = mCopyTv.getText().toString();
                if (linkResultMap.size() > 0) {
                    DataCollect.getInstance(SuperLinkActivity.this).addEvent(SuperLinkActivity.this, getString(R.string.super_link_link_success), "link");
                    findViewById(R.id.layout_super_link).setVisibility(View.GONE);
                    findViewById(R.id.layout_success_btn).setVisibility(View.VISIBLE);
                    mBg.setBackground(getResources().getDrawable(R.drawable.dash_line_4));
                    boolean allReplace = true;
                    for (String link : searchLinklist) {
                        String shortLink = linkResultMap.get(link);
                        if (TextUtils.isEmpty(shortLink)) {
                            searchLink = searchLink.replace(link, "");
                            allReplace = false;
                        } else {
                            // A redirect target does not stand in the text, so its short link, the
                            // form the user pasted, is what gets replaced.
                            if(longLinkMap.containsKey(link)){
                                link = longLinkMap.get(link);

                            }
                            searchLink = searchLink.replace(link, shortLink);
                        }
                    }
                    mCopyTv.setText(searchLink);
                    // Wording: some link unconverted gives success2; several converted give
                    // success3; one converted with a matched goods gives the success text with x
                    // replaced by that goods' share money; otherwise success3.
                    if (!allReplace) {

                        mCopyDes.setText(getString(R.string.super_link_copy_des2_success2));
                    } else if (linkResultMap.size() > 1) {
                        mCopyDes.setText(getString(R.string.super_link_copy_des2_success3));
                    } else if (mPddGoodsBean != null) {
                        mCopyDes.setText(getString(R.string.super_link_copy_des2_success).replace("x", "" + mPddGoodsBean.getShare_money()));

                    } else if (mJDGoodsBean != null) {
                        mCopyDes.setText(getString(R.string.super_link_copy_des2_success).replace("x", "" + mJDGoodsBean.getShare_money()));

                    } else {
                        mCopyDes.setText(getString(R.string.super_link_copy_des2_success3));
                    }
                    findViewById(R.id.iv_change_des2).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_change_des).setVisibility(View.GONE);
                    // The goods card shows only for a one-link run with a matched goods: the
                    // coupon discount when above 0, otherwise the rebate.
                    if (searchLinklist.size() == 1 && mPddGoodsBean != null) {
                        findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                        ImageView goods_image = findViewById(R.id.goods_image);
                        Glide.with(SuperLinkActivity.this).load(mPddGoodsBean.getGoods_image_url()).into(goods_image);
                        TextView goodsName = findViewById(R.id.goods_name);
                        goodsName.setText(mPddGoodsBean.getGoods_name());
                        if (mPddGoodsBean.getCoupon_discount() > 0) {
                            TextView cut_money = findViewById(R.id.cut_money);
                            cut_money.setText("券¥" + mPddGoodsBean.getCoupon_discount());
                        } else {
                            findViewById(R.id.cut_money).setVisibility(View.GONE);
                            findViewById(R.id.rebate_money).setVisibility(View.VISIBLE);
                            TextView cut_money = findViewById(R.id.rebate_money);
                            cut_money.setText("返¥" + mPddGoodsBean.getRebate_money());
                        }
                        findViewById(R.id.layout_goods).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SuperLinkActivity.this,
                                        PddDetailActivity.class);
                                Gson gson = new Gson();
                                // The detail screen receives the goods as Gson JSON under the key
                                // goods.
                                intent.putExtra("goods", gson.toJson(mPddGoodsBean));
                                startActivity(intent);
                            }
                        });
                    } else if (searchLinklist.size() == 1 && mJDGoodsBean != null) {
                        findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                        ImageView goods_image = findViewById(R.id.goods_image);
                        // The card shows the first image of the jd goods.
                        Glide.with(SuperLinkActivity.this).load(mJDGoodsBean.getImageInfo().getImageList().get(0).getUrl()).into(goods_image);
                        TextView goodsName = findViewById(R.id.goods_name);
                        goodsName.setText(mJDGoodsBean.getSkuName());
                        if (mJDGoodsBean.getCouponInfo().getCouponList().size() > 0) {
                            JDCouponBean couponBean = JSON.parseObject(
                                    mJDGoodsBean.getCouponInfo().getCouponList().get(0),
                                    JDCouponBean.class);
                            TextView cut_money = findViewById(R.id.cut_money);
                            cut_money.setText("券¥" + couponBean.getDiscount());
                        } else {
                            findViewById(R.id.cut_money).setVisibility(View.GONE);
                            findViewById(R.id.rebate_money).setVisibility(View.VISIBLE);
                            TextView cut_money = findViewById(R.id.rebate_money);
                            cut_money.setText("返¥" + mJDGoodsBean.getRebate_money());
                        }
                        findViewById(R.id.layout_goods).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(SuperLinkActivity.this,
                                        JdDetailActivity.class);
                                Gson gson = new Gson();
                                intent.putExtra("goods", gson.toJson(mJDGoodsBean));
                                startActivity(intent);
                            }
                        });
                    }

                } else {
                    parseLinkFail();
                }
            }
        });


    }

    /**
     * Starts a keyword run the same way searchLink starts a link run: fresh param and result maps,
     * index 0, no remembered goods, then the first search and the count event, for example tkl_3.
     */
    private void searchTkl(List<String> tklList) {
        tklParamMap = new HashMap<>();
        tklResultMap = new HashMap<>();
        searchTkllist = tklList;
        tklIndex = 0;
        mCurGoodsBean = null;
        WaitDialog.show(this, "", true);
        searchTkl();

        DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_search), "searchTkl");
        DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_search_num), "tkl_" + searchTkllist.size());

    }

    /**
     * Searches the keyword at tklIndex under a fresh timeout. Replies pass through the receiver's
     * clipboard branch, parseUrl, the special-URL branch and getTkl, and the command branch calls
     * back here with the next index.
     */
    private void searchTkl() {
        handler.removeCallbacks(mRunable);
        if (tklIndex >= searchTkllist.size()) {
            tklSearchOver();
            return;
        }
        handler.postDelayed(mRunable, tklOutTime);
        Log.i("ccc", " searchTkl  " + searchTkllist.get(tklIndex) );
        ClipboardSearchLoader.getInstance(this).release();
        LoadParam param = new LoadParam();
        param.addParams("word", searchTkllist.get(tklIndex));
        param.addParams("from_where", getString(R.string.statistics_super_link));
        param.addParams("search_tkl", "tkl");
        param.addParams("search_type", "tkl");
        param.addParams(getString(R.string.position_name), getString(R.string.super_link_share));
        tklParamMap.put(searchTkllist.get(tklIndex), param);
        ClipboardSearchLoader.getInstance(this).loadResource(param);
    }

    /**
     * Requests a share command with the goods name as text and its promotion link, or goods link
     * when that is empty, as url. The first goods of the run becomes mCurGoodsBean for the
     * summary.
     */
    private void getTkl(GoodsBean bean) {
        if (mCurGoodsBean == null) {
            mCurGoodsBean = bean;
        }
        TaoKouLingLoader.getInstance(this).clearData();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("text", bean.getGoods_name());
        if (bean.getPromote_links() != null && bean.getPromote_links().length() > 0) {
            params.put("url", bean.getPromote_links());
        } else {
            params.put("url", bean.getGoods_link());
        }

        params.put("goods_id", bean.getGoods_id());
        params.put("logo", bean.getGoods_image());
        params.put("user_id", UserManager.getInstance(this).getUser().getUser_id());
        params.put("from_where", bean.getFrom_where());
        TaoKouLingLoader.getInstance(this).loadWithParams(params);
    }

    /**
     * Ends a keyword run: with any command, keywords in the text are swapped for their commands
     * and the success state is shown; with none the run fails.
     */
    private void tklSearchOver() {
        WaitDialog.cancel(this);
        String searchWord = mCopyTv.getText().toString();
        if (tklResultMap.size() > 0) {
            DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_tkl_success), "tkl");
            findViewById(R.id.layout_super_link).setVisibility(View.GONE);
            findViewById(R.id.layout_success_btn).setVisibility(View.VISIBLE);
            mBg.setBackground(getResources().getDrawable(R.drawable.dash_line_4));
            boolean allReplace = true;
            // Whole-text search: the trimmed command goes in front of the text with a space, and
            // the text itself stays.
            if (isAdd && searchTkllist.size() == 1) {
                String result = tklResultMap.get(searchTkllist.get(0));
                result = result.substring(1, result.length() - 1); // 去掉口令首尾各一个字符
                searchWord = result + " " + searchWord;
            } else {
                for (String tkl : searchTkllist) {
                    String result = tklResultMap.get(tkl);
                    if (TextUtils.isEmpty(result)) {
                        // A keyword without a command is cut out with one character on each side,
                        // only when a character also follows the right neighbour. Example: in
                        // x¥Ab12cDe3¥y the keyword sits at 2, giving the range 1 to 11 of 12, so
                        // ¥Ab12cDe3¥ is removed and xy is left.
                        if (searchWord.indexOf(tkl) - 1 >= 0 && searchWord.indexOf(tkl) + tkl.length() + 1 < searchWord.length()) {
                            searchWord = searchWord.replace(searchWord.substring(searchWord.indexOf(tkl) - 1, searchWord.indexOf(tkl) + tkl.length() + 1), "");
                        }
                        allReplace = false;
                    } else {
                        // Every occurrence of the keyword gets the trimmed command.
                        result = result.substring(1, result.length() - 1);
                        searchWord = searchWord.replace(tkl, result);
                    }
                }
            }

            mCopyTv.setText(searchWord);
            if (!allReplace) {

                mCopyDes.setText(getString(R.string.super_link_copy_des2_success2));
            } else if (tklResultMap.size() > 1) {
                mCopyDes.setText(getString(R.string.super_link_copy_des2_success3));
            } else {
                // One command only: the message shows mCurGoodsBean's rebate money in place of x.
                mCopyDes.setText(getString(R.string.super_link_copy_des2_success).replace("x", "" + mCurGoodsBean.getRebate_money()));

            }
            findViewById(R.id.iv_change_des2).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_change_des).setVisibility(View.GONE);
            // The goods card shows only for a one-keyword run: the coupon amount when cut_money is
            // above 0, otherwise the rebate.
            if (searchTkllist.size() == 1 && mCurGoodsBean != null) {
                findViewById(R.id.layout_goods).setVisibility(View.VISIBLE);
                ImageView goods_image = findViewById(R.id.goods_image);
                Glide.with(this).load(mCurGoodsBean.getGoods_image()).into(goods_image);
                TextView goodsName = findViewById(R.id.goods_name);
                goodsName.setText(mCurGoodsBean.getGoods_name());
                if (mCurGoodsBean.getCut_money() > 0) {
                    TextView cut_money = findViewById(R.id.cut_money);
                    cut_money.setText("券¥" + mCurGoodsBean.getCut_money());
                } else {
                    findViewById(R.id.cut_money).setVisibility(View.GONE);
                    findViewById(R.id.rebate_money).setVisibility(View.VISIBLE);
                    TextView cut_money = findViewById(R.id.rebate_money);
                    cut_money.setText("返¥" + mCurGoodsBean.getRebate_money());
                }
                findViewById(R.id.layout_goods).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets a title, the goods as fastjson JSON and its id.
                        Intent intent = new Intent(SuperLinkActivity.this,
                                CouponDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString(
                                "title",
                                getResources().getString(R.string.layout_taobaohtml_title));
                        bundle.putString(
                                "goods",
                                JSON.toJSONString(mCurGoodsBean));
                        bundle.putString(
                                "goods_id",
                                mCurGoodsBean.getGoods_id());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }

        } else {
            parseLinkFail();
        }
    }

    /**
     * Shows the failure state and sets canParse false, so the button only shows a toast until new
     * text arrives by paste, search_word or clipboard; the fail event is logged as well.
     */
    private void parseLinkFail() {
        mCopyDes.setText(getString(R.string.super_link_copy_des2_fail));
        mCopyDes.setTextColor(getResources().getColor(R.color.module_1_text_6));
        mBg.setBackground(getResources().getDrawable(R.drawable.dash_line_5));
        findViewById(R.id.iv_change_des).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_change_des2).setVisibility(View.GONE);
        canParse = false;
        findViewById(R.id.layout_super_link).setBackground(getResources().getDrawable(R.drawable.button_4_bg));
        TextView tvSuperLink = findViewById(R.id.tv_super_link);
        tvSuperLink.setTextColor(getResources().getColor(R.color.module_1_text_3));
        DataCollect.getInstance(this).addEvent(this, getString(R.string.super_link_fail), "fail");

    }

    /**
     * Asks the special-URL loader for this goods' converted link. has_coupon is true when
     * cut_money > 0, and the position name gets _share appended unless it is empty or already
     * contains it, so home becomes home_share.
     */
    private void parseUrl(GoodsBean bean) {
        mCurShareBean = bean;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("goods_id", bean.getGoods_id());
        if (bean.getCut_money() > 0) {
            params.put("has_coupon", "true");
        } else {
            params.put("has_coupon", "false");
        }
        if (!TextUtils.isEmpty(bean.getPromoted_position()) && !bean.getPromoted_position().contains("_share")) {
            params.put(getString(R.string.position_name), bean.getPromoted_position() + "_share");
        } else {
            params.put(getString(R.string.position_name), bean.getPromoted_position());
        }
        params.put("do_what", "super_link");
        SpecialUrlLoader.getInstance(this).loadSpecialUrlWithParams(params);

    }

    public void super_link_copy(View button) {
        String text = mCopyTv.getText().toString();
        CouponManager.copy(this, text);
    }

    /**
     * Opens a bottom sheet of four share targets for the text in the box. The circle target is
     * handled here by opening the chat app's launcher screen, with no text attached, or a toast
     * when that app is missing; the others fall through to ShareGridView's own handling.
     */
    public void super_link_share(View button) {
        String text = mCopyTv.getText().toString();
        ShareBean shareBean = new ShareBean();
        shareBean.setContent(text);
        List<Object> platforms = new ArrayList<Object>();
        platforms.add(SharePlatform.WX_LOCAL);
        platforms.add(SharePlatform.WXCIRCLE_LOCAL);
        platforms.add(SharePlatform.QQ_LOCAL);
        platforms.add(SharePlatform.SINA_LOCAL);

        final BottomSheetDialog dialog = new BottomSheetDialog(this);

        ShareGridView gridView = new ShareGridView(this);
        gridView.setNumColumns(5);
        gridView.setShareBean(shareBean);
        gridView.setShareListener(null);
        gridView.setOverrideClick(new ShareGridView.OverrideClick() {

            @Override
            public boolean shouldOverrideClick(Object object) {
                if (object == SharePlatform.WXCIRCLE_LOCAL) {
                    if (ApkUtil.isInstall(SuperLinkActivity.this, "com.tencent.mm")) {

                        Intent intent = new Intent();
                        ComponentName cmp = new ComponentName(
                                "com.tencent.mm",
                                "com.tencent.mm.ui.LauncherUI");
                        intent.setComponent(cmp);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setAction(Intent.ACTION_VIEW);
                        startActivity(intent);
                    } else {
                        Toast.makeText(
                                SuperLinkActivity.this,
                                getString(R.string.layout_coupondetail_share_wxnotinstall),
                                Toast.LENGTH_SHORT).show();
                    }
                    dialog.hide();

                    return true;
                } else {
                    dialog.hide();
                    return false;
                }
            }
        });
        gridView.setShareChannel(platforms);

        RelativeLayout mLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so these are 15 and 30 pixels, not dp.
        layoutParams.setMargins(15, 30, 15, 30);
        mLayout.addView(gridView, layoutParams);
        dialog.setContentView(mLayout);
        dialog.show();
    }

    /**
     * Fills an empty box from the clipboard and arms the button; a box that already holds text is
     * never overwritten. Clips that are empty, all digits or all English, rejected by
     * checkSelfClipBoard, or matching one of the app-specific checks below are ignored.
     */
    @Override
    protected void checkClipBoard(String gotText) {
        String searchWord = mCopyTv.getText().toString();
        if (!TextUtils.isEmpty(searchWord)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) this
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() <= 0) {
            return;
        }
        if (clip.getItemAt(0).getText() == null) {
            return;
        }
        String copyWord = clip.getItemAt(0).getText().toString();
        if (TextUtils.isEmpty(copyWord)) {
            return;
        }
        // 如果字符串中是纯数字或纯英文，跳过
        if (RegularMatchTool.isNumber(copyWord)) {
            return;
        }
        if (RegularMatchTool.isEnglish(copyWord)) {
            return;
        }

        // With agent_switch at 1, text naming the app and holding a # is not offered.
        if (App.string("agent_switch").equals("1")
                && copyWord.contains(App.string("app_name"))
                && copyWord.contains("#")) {
            return;
        }
        if (checkSelfClipBoard(copyWord))
            return;
        // The last text copied inside the app through CouponManager is not offered back.
        if (!TextUtils.isEmpty(CouponManager.copyText)) {
            if (copyWord.equals(CouponManager.copyText)) {
                return;
            }
        }
        // Links to the app's own host, share pages or link pages, are not offered.
        if (copyWord.contains(getString(R.string.app_host) + "/share.html")) {
            return;
        }
        if (copyWord
                .contains(getString(R.string.app_host) + "/link?")) {
            return;
        }
        if (copyWord.contains("【下单链接 】")) {
            return;
        }

        // copy_info/copy_text holds a previously handled clip; the same text is not filled in
        // again.
        SharedPreferences sp = getSharedPreferences("copy_info", Context.MODE_PRIVATE);
        String lastWord = sp.getString("copy_text", "");
        if (!TextUtils.isEmpty(lastWord)) {
            if (copyWord.equals(lastWord)) {
                return;
            }
        }
        canParse = true;
        mCopyTv.setText(copyWord);
        findViewById(R.id.layout_super_link).setBackground(getResources().getDrawable(R.drawable.button_1_bg));
        findViewById(R.id.layout_super_link).setClickable(true);
        TextView tvSuperLink = findViewById(R.id.tv_super_link);
        tvSuperLink.setTextColor(getResources().getColor(R.color.module_1));
        findViewById(R.id.iv_change_des).setVisibility(View.GONE);
        findViewById(R.id.iv_change_des2).setVisibility(View.GONE);
        mCopyDes.setText(getString(R.string.super_link_copy_des2));
        mCopyDes.setTextColor(getResources().getColor(R.color.main));
    }

    private boolean containsMore(String link, String host) {
        String[] hosts = host.split(",");
        for (String child : hosts) {
            if (link.contains(child)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops the receiver and every pending timeout or UI step before destroying the WebView, so no
     * handler callback reaches it afterwards; the clipboard is then replaced by an empty clip.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        handler.removeCallbacksAndMessages(null);
        mWebView.destroy();
        clearClipBoard();
    }

    /**
     * Replaces the primary clip with an empty plain-text clip labelled label; a missing clipboard
     * service is skipped.
     */
    private void clearClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) this
                .getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clipData = ClipData.newPlainText("label", "");
            clipboard.setPrimaryClip(clipData);
        }
    }

    /**
     * True for code points from U+4E00 to U+9FBB inclusive, inside the CJK Unified Ideographs
     * block.
     */
    public boolean checkChinese(char c) {
        return c >= 0x4E00 && c <= 0x9FBB;
    }
}
