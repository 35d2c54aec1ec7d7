/*
 * Opens the app's web screens under Robolectric against a local stub server and checks them
 * through the WebView shadow. It covers the URL each screen loads, its action bar title, and how
 * back and home behave. It also covers the methods a page can call on the interface registered as
 * "myObject", and how links and downloads leave a page hosted in WebFragment. Each test first
 * calls startApp, which supplies the application context. Several bridge calls are followed by a
 * short idle before their effect is checked.
 */
package com.lf.view.tools.activity;

import static com.lf.coupon.GoodsScreens.draw;
import static com.lf.coupon.GoodsScreens.idle;
import static com.lf.coupon.GoodsScreens.login;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.activity.DaoweiWebActivity;
import com.activity.PrivacyWebActivity;
import com.lf.coupon.R;
import com.lf.coupon.activity.BonusWebActivity;
import com.lf.coupon.activity.CodeWebActivity;
import com.lf.coupon.activity.KfcWebActivity;
import com.lf.coupon.activity.PddWebActivity;
import com.lf.coupon.activity.TaobaoWebActivity;
import com.lf.coupon.fragment.WebFragment;
import com.lf.view.tools.JavaScriptObject;
import com.my.ui.UserLoginActivityWx;

import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The in-app web screens: the page each opens with its title and back, the JS bridge a
 * page calls, and a download a page starts.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * The web screens checked here keep their WebView under R.id.web_webview, so one lookup serves
     * them all.
     */
    private static WebView web(Activity a) {
        return a.findViewById(R.id.web_webview);
    }

    @Test
    public void webScreensOpenTheirPageWithTitleAndBack() throws Exception {
        Context app = startApp();
        String page = StubServer.baseUrl() + "/web/bridge.html";
        // a page link as entries, pushes and pages give it: the app's web scheme
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getString(R.string.my_url_web)
                + "?title=" + URLEncoder.encode("双十一会场", "UTF-8") + "&url=" + URLEncoder.encode(page, "UTF-8")));
        // The link names no class; the package manager resolves it, so the assertion shows
        // WebActivity is the screen declared for the app's web scheme.
        assertEquals(WebActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WebActivity screen = Robolectric.buildActivity(WebActivity.class, link).setup().get();
        // The decoded url parameter is loaded as given, and the title parameter becomes the action
        // bar title.
        assertEquals(page, shadowOf(web(screen)).getLastLoadedUrl());
        assertEquals("双十一会场", screen.getSupportActionBar().getTitle());
        // With history, back goes back inside the page once and keeps the screen open. With none,
        // back finishes the screen.
        shadowOf(web(screen)).setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        shadowOf(web(screen)).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // without a title the page's own title shows; "@appkey" in the link is the app key
        PrivacyWebActivity privacy = Robolectric.buildActivity(PrivacyWebActivity.class,
                new Intent(app, PrivacyWebActivity.class).putExtra("url", StubServer.baseUrl() + "/agreement.html?k=@appkey")).setup().get();
        // Only the "@appkey" marker changes; the rest of the URL is loaded unchanged.
        assertEquals(StubServer.baseUrl() + "/agreement.html?k=fanli", shadowOf(web(privacy)).getLastLoadedUrl());
        // Calls the chrome client the screen registered, as the WebView does when a page reports
        // its title.
        shadowOf(web(privacy)).getWebChromeClient().onReceivedTitle(web(privacy), "用户协议和隐私政策");
        assertEquals("用户协议和隐私政策", privacy.getSupportActionBar().getTitle());
        // The toolbar's home item finishes the screen.
        privacy.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(privacy.isFinishing());

        BonusWebActivity bonus = Robolectric.buildActivity(BonusWebActivity.class,
                new Intent(app, BonusWebActivity.class).putExtra("url", page).putExtra("type", "72")).setup().get();
        // With no title extra, the bonus screen for type "72" shows the title asserted here and
        // loads the url unchanged.
        assertEquals("年分红", bonus.getSupportActionBar().getTitle());
        assertEquals(page, shadowOf(web(bonus)).getLastLoadedUrl());
    }

    @Test
    public void aPageReachesTheAppThroughTheBridge() throws Exception {
        Context app = startApp();
        WebActivity screen = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", StubServer.baseUrl() + "/web/bridge.html")).setup().get();
        // The object a page reaches as myObject. Its methods are called directly here, as a page's
        // JavaScript would call them.
        JavaScriptObject page = (JavaScriptObject) shadowOf(web(screen)).getJavascriptInterface("myObject");

        // getCommonParameters returns a JSON string carrying at least the app key, the package
        // name and the platform.
        JSONObject common = new JSONObject(page.getCommonParameters());
        assertEquals("fanli", common.getString("appKey"));
        assertEquals(app.getPackageName(), common.getString("package_name"));
        assertEquals("android", common.getString("askSrc"));

        // copy puts the text on the system clipboard and also stores it in the "coupon_clipboard"
        // preferences under "clipboard".
        page.copy("￥Ab12Cd34￥");
        assertEquals("￥Ab12Cd34￥", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("￥Ab12Cd34￥", app.getSharedPreferences("coupon_clipboard", 0).getString("clipboard", ""));

        // The receiver stores the broadcast it gets here so the assertions can read it after the
        // idle.
        final Intent[] got = new Intent[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                got[0] = i;
            }
        }, new IntentFilter("com.lf.page.test"), Context.RECEIVER_NOT_EXPORTED);
        // The second argument is a comma-separated list of key:value pairs. Each pair becomes a
        // string extra of a broadcast with the given action.
        page.execSendBroadCast("com.lf.page.test", "goods_id:601,from:page");
        idle(50);
        assertEquals("601", got[0].getStringExtra("goods_id"));
        assertEquals("page", got[0].getStringExtra("from"));

        // setMenu names the menu the page wants. After the idle, the screen's options menu holds
        // one item for it.
        page.setMenu("share");
        idle(50);
        Menu menu = new RoboMenu(screen);
        screen.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());
        screen.onOptionsItemSelected(menu.getItem(0));
        // Selecting that item calls back into the page with the same name through a javascript:
        // URL.
        assertEquals("javascript:onMenuClick('share')", shadowOf(web(screen)).getLastLoadedUrl());

        // a page opens one of the app's screens by its class
        page.openActivity("{\"class\":\"" + CodeWebActivity.class.getName() + "\",\"extra\":[{\"key\":\"url\",\"value\":\"" + StubServer.baseUrl() + "/help/find_coupon.html\"}]}");
        idle(50);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(CodeWebActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(StubServer.baseUrl() + "/help/find_coupon.html", opened.getStringExtra("url"));
        // one by its action and data alone, and one of another app, open as asked
        page.openActivity("{\"action\":\"" + Intent.ACTION_VIEW + "\",\"data\":\"" + StubServer.baseUrl() + "/help/find_coupon.html\"}");
        idle(50);
        assertEquals(StubServer.baseUrl() + "/help/find_coupon.html", shadowOf(screen).getNextStartedActivity().getDataString());
        // A package and class of another app are put into the started intent's component as given.
        page.openActivity("{\"package\":\"com.example.shop\",\"class\":\"com.example.shop.MainActivity\"}");
        idle(50);
        assertEquals("com.example.shop", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());

        page.login();
        Intent loginPage = shadowOf(screen).getNextStartedActivity();
        // login starts an intent that the package manager resolves to UserLoginActivityWx.
        assertEquals(UserLoginActivityWx.class.getName(), app.getPackageManager().resolveActivity(loginPage, 0).activityInfo.name);

        // closeWeb finishes the hosting screen.
        page.closeWeb();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theCommonParametersCarryTheDeviceOnlyAfterTheAgreement() throws Exception {
        Context app = startApp();
        WebActivity screen = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra("url", StubServer.baseUrl() + "/web/bridge.html")).setup().get();
        JavaScriptObject page = (JavaScriptObject) shadowOf(web(screen)).getJavascriptInterface("myObject");
        // A stored agreement version of 0 leaves "imei" out. Storing the version held in
        // privacy_policy_version makes getCommonParameters add it.
        app.getSharedPreferences("app_info", 0).edit().putInt("user_agreement", 0).commit();
        assertFalse(new JSONObject(page.getCommonParameters()).has("imei"));
        app.getSharedPreferences("app_info", 0).edit().putInt("user_agreement", Integer.parseInt(app.getString(R.string.privacy_policy_version))).commit();
        assertTrue(new JSONObject(page.getCommonParameters()).has("imei"));
    }

    @Test
    public void theTaobaoPageAsksForLoginAndThenGetsTheUser() throws Exception {
        Context app = startApp();
        TaobaoWebActivity screen = Robolectric.buildActivity(TaobaoWebActivity.class,
                new Intent(app, TaobaoWebActivity.class).putExtra("url", StubServer.baseUrl() + "/web/bridge.html?status=true")).setup().get();
        Object page = shadowOf(web(screen)).getJavascriptInterface("myObject");
        // The bridge methods are looked up by name on the interface object's runtime class and
        // invoked by reflection.
        Method showLogin = page.getClass().getMethod("showLoginDialog", boolean.class);
        Method userInfo = page.getClass().getMethod("getUserInfo");
        showLogin.setAccessible(true);
        userInfo.setAccessible(true);

        // Logged out, getUserInfo returns an empty string, and showLoginDialog(true) returns true
        // and shows a dialog.
        assertEquals("", userInfo.invoke(page));
        assertTrue((Boolean) showLogin.invoke(page, true));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        String userId = login(app);
        // After login, showLoginDialog returns false and getUserInfo returns JSON whose user_id is
        // the logged-in user's id.
        assertFalse((Boolean) showLogin.invoke(page, true));
        assertEquals(userId, new JSONObject((String) userInfo.invoke(page)).getString("user_id"));
        // the login broadcast is answered on the page
        idle(100);
        // The answer is a javascript: URL calling onLoginCompleted with 'success' and '1'.
        assertEquals("javascript:onLoginCompleted('success','1')", shadowOf(web(screen)).getLastLoadedUrl());
    }

    /** A page in a WebFragment (the search screen's guide) on its host screen. */
    private static WebView fragmentPage(FragmentActivity host) {
        // The fragment gets its URL before it is added. commitNow runs the transaction at once, so
        // getView is non-null when the WebView is looked up.
        WebFragment fragment = new WebFragment();
        fragment.setUri(StubServer.baseUrl() + "/web/bridge.html");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment.getView().findViewById(R.id.web_webview);
    }

    @Test
    public void aDownloadStartedByAPageGoesToTheSystem() throws Exception {
        startApp();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView view = fragmentPage(host);
        String file = StubServer.baseUrl() + "/image/poster_750x1334.png";
        // Fires the download callback the fragment registered, for a PNG on the stub server.
        shadowOf(view).getDownloadListener().onDownloadStart(file, "Inner", "attachment", "image/png", 100);
        // The view intent for the file is started through the application, while the host screen
        // starts nothing.
        Intent download = shadowOf(host.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(file, download.getDataString());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A fragment page keeps its own site's links and the bridge; a link to another site opens outside. */
    @Test
    public void aFragmentPageOpensOtherSitesOutside() throws Exception {
        startApp();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        WebView view = fragmentPage(host);
        String own = StubServer.baseUrl() + "/help/find_coupon.html";
        // A link on the stub server's own site is loaded in the same WebView.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, own);
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
        String shop = "https://shop.example.com/item/1.html";
        // A link to another host is not loaded there. The last loaded URL stays the own link, and
        // the host screen starts a view intent for the other host instead.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, shop);
        assertEquals(own, shadowOf(view).getLastLoadedUrl());
        assertEquals(shop, shadowOf(host).getNextStartedActivity().getDataString());

        // the bridge opens a screen a page names by its action and data alone
        ((WebFragment.JavaScriptObject) shadowOf(view).getJavascriptInterface("myObject")).openActivity("{\"action\":\"" + Intent.ACTION_VIEW + "\",\"data\":\"" + own + "\"}");
        idle(50);
        assertEquals(own, shadowOf(host).getNextStartedActivity().getDataString());
    }

    /** A page that asks for the login (JavaScript login()) opens the login screen. */
    @Test
    public void aPageAsksForTheLogin() throws Exception {
        startApp();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ((WebFragment.JavaScriptObject) shadowOf(fragmentPage(host)).getJavascriptInterface("myObject")).login();
        // The fragment bridge's login starts, from the host screen, an intent that resolves to
        // UserLoginActivityWx.
        Intent asked = shadowOf(host).getNextStartedActivity();
        assertEquals(UserLoginActivityWx.class.getName(), host.getPackageManager().resolveActivity(asked, 0).activityInfo.name);
        // The login screen built from that intent draws a non-empty result.
        assertFalse(draw(Robolectric.buildActivity(UserLoginActivityWx.class, asked).setup().get(), null).isEmpty());
    }

    @Test
    public void shopPagesNeedALoginAndHandOnWithoutTheirApp() throws Exception {
        Context app = startApp();
        // logged out: the fuel and meal pages ask for a login, whose "home" closes them
        KfcWebActivity kfc = Robolectric.buildActivity(KfcWebActivity.class).setup().get();
        // The login prompt is the latest dialog, and its home button finishes the KFC screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_account_logout_home).performClick();
        assertTrue(kfc.isFinishing());
        DaoweiWebActivity daowei = Robolectric.buildActivity(DaoweiWebActivity.class).setup().get();
        // DaoweiWebActivity shows a toast instead of a dialog and finishes.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(daowei.isFinishing());

        // logged in: the meal page signs the user's login link (every parameter, no trailing "&")
        login(app);
        // Location permissions are granted before the KFC screen is built again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        kfc = Robolectric.buildActivity(KfcWebActivity.class).setup().get();
        Uri signed = Uri.parse(shadowOf(web(kfc)).getLastLoadedUrl());
        // The signed link carries a 13-character timestamp, the length of a millisecond epoch
        // time, and a 32-character sign.
        assertEquals(13, signed.getQueryParameter("timestamp").length());
        assertEquals(32, signed.getQueryParameter("sign").length());

        // no Pinduoduo app: its page opens in the app's web screen
        String page = StubServer.baseUrl() + "/goods/item/pdd/300000000085.html";
        PddWebActivity pdd = Robolectric.buildActivity(PddWebActivity.class, new Intent(app, PddWebActivity.class).putExtra("url", page)).setup().get();
        // PddWebActivity hands the same url to WebActivity and finishes itself.
        Intent shown = shadowOf(pdd).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(page, shown.getStringExtra("url"));
        assertTrue(pdd.isFinishing());
    }
}
