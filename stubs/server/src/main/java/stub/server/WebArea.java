// Stand-in backend: the web area's endpoints and pages (activity codes, help pages, a page using the JS bridge).
package stub.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The WEB and COUPON-FINDER endpoints (share-web.md J3, J13, J17):
 * <ul>
 * <li>/entrance/activityApplyCode.json (ActicityCodeLoader, on entry_host): code = a copied
 * activity code, either "→CODE←" (arrows kept, as the app sends it) or a code of config
 * universal_code_match; data = {url, link} of its activity page; an unknown or ended code fails
 * with its message;</li>
 * <li>/web/activity/CODE.html: the activity page a code opens (CodeWebActivity);</li>
 * <li>/web/bridge.html: a page that uses the app's JS bridge "myObject" (common parameters, login,
 * copy, share, menu, close) and the callbacks the app calls back (onMenuClick, onLoginCompleted,
 * onTBAuthCompleted);</li>
 * <li>/help/NAME.html: the help pages the app opens as org_url + path (CouponManager.openHelp).</li>
 * </ul>
 * Config keys of the area (find_coupon_default) are added when absent.
 */
public class WebArea implements Area {

    /** An activity code: its page title and whether the activity has ended. */
    static final class Code {
        final String title;
        final boolean ended;
        int opened;

        Code(String title, boolean ended) {
            this.title = title;
            this.ended = ended;
        }
    }

    private final Map<String, Code> codes = new LinkedHashMap<>();

    private static final Map<String, String> HELP = new LinkedHashMap<>();

    static {
        HELP.put("find_coupon", "如何查券");
        HELP.put("tb_login_reason", "为什么需要淘宝授权");
        HELP.put("pdd_login_reason", "为什么需要拼多多授权");
        HELP.put("rebate_bijia", "比价说明");
        HELP.put("rebate_coupon_rule", "返利券规则");
        HELP.put("tuan_rc_power", "团长权益");
        HELP.put("tuan_share", "邀请好友，组建团队");
    }

    @Override
    public void register(StubServer s) {
        codes.put("FANLI888", new Code("新人专享红包", false));
        codes.put("HB2025", new Code("年货节红包雨", false));
        codes.put("DOUBLE11", new Code("双十一预售会场", true));
        State.get().config().putIfAbsent("find_coupon_default", StubServer.baseUrl() + "/goods/item/tb/1");
        s.on("/entrance/activityApplyCode.json", this::activityCode);
        s.onPrefix("/web/activity/", this::activityPage);
        s.on("/web/bridge.html", this::bridgePage);
        s.onPrefix("/help/", this::helpPage);
    }

    /** code: "→CODE←" or CODE; data = {url, link} of the activity's page. */
    private Reply activityCode(Call c) {
        String code = c.param("code", "").trim();
        if (code.startsWith("→") && code.endsWith("←")) {
            code = code.substring(1, code.length() - 1).trim();
        }
        if (code.isEmpty()) {
            return Reply.fail("请输入活动码");
        }
        Code found = codes.get(code.toUpperCase());
        if (found == null) {
            return Reply.fail("活动码不存在");
        }
        if (found.ended) {
            return Reply.fail("活动已结束");
        }
        found.opened++;
        Map<String, String> data = new LinkedHashMap<>();
        data.put("url", c.baseUrl() + "/web/activity/" + code.toUpperCase() + ".html");
        data.put("link", c.baseUrl() + "/web/activity/" + code.toUpperCase() + ".html?from=link");
        return Reply.ok(data);
    }

    /** /web/activity/CODE.html: the activity's page, with how often its code was opened. */
    private Reply activityPage(Call c) {
        String code = c.path.substring("/web/activity/".length()).replaceFirst("\\.html$", "");
        Code found = codes.get(code);
        if (found == null) {
            return Reply.text(404, "text/html; charset=utf-8", "<html><body>活动不存在</body></html>");
        }
        return html(found.title, "<h1>" + found.title + "</h1><p>活动码 " + code + " 已被打开 " + found.opened + " 次</p>"
                + "<button onclick=\"myObject.copy('→" + code + "←')\">复制活动码</button>"
                + "<button onclick=\"myObject.closeWeb()\">关闭</button>");
    }

    /** A page that calls the bridge as the app's web pages do. */
    private Reply bridgePage(Call c) {
        return html(c.param("title", "网页工具"),
                "<p id=\"params\"></p><p id=\"result\"></p>"
                        + "<button onclick=\"myObject.login()\">登录</button>"
                        + "<button onclick=\"myObject.copy(document.title)\">复制</button>"
                        + "<button onclick=\"myObject.share(document.title,'" + c.baseUrl() + "/image/bridge_200x200.png',location.href,'来看看这个页面')\">分享</button>"
                        + "<button onclick=\"myObject.closeWeb()\">关闭</button>"
                        + "<script>"
                        + "document.getElementById('params').innerText=window.myObject?myObject.getCommonParameters():'';"
                        + "if(window.myObject){myObject.setMenu('share');}"
                        + "function onMenuClick(m){document.getElementById('result').innerText='menu '+m;}"
                        + "function onLoginCompleted(s,m){document.getElementById('result').innerText='login '+s+' '+m;}"
                        + "function onTBAuthCompleted(s,m,code){document.getElementById('result').innerText='auth '+s+' '+m;}"
                        + "</script>");
    }

    /** /help/NAME.html: a help page (its title from the table, a generic one otherwise). */
    private Reply helpPage(Call c) {
        String name = c.path.substring("/help/".length()).replaceFirst("\\.html$", "");
        String title = HELP.getOrDefault(name, "帮助中心");
        return html(title, "<h1>" + title + "</h1><p>有疑问可联系客服。</p>");
    }

    private static Reply html(String title, String body) {
        return Reply.text(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"/><title>" + title
                + "</title></head><body>" + body + "</body></html>");
    }
}
