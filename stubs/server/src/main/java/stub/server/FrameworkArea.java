// Stand-in backend: the framework's endpoints (entries, config, home decoration, statistics, placeholder images).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * EntryManager's lists (/entrance/entry.json), Config (/entrance/config.json), ViewConfig
 * (/entrance/decorate.json), DataCollect (/statistics/event.json), UploadUserActionLoad
 * (/statistics/userActionRecord.json), and the placeholder art and pages the entries point at.
 */
public class FrameworkArea implements Area {

    private static final Pattern SIZE = Pattern.compile(".*_(\\d+)x(\\d+)\\.\\w+$");

    /** module_key to its decoration pages. */
    private final Map<String, JsonArray> pages = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    /** userid (or imei) to the user actions recorded for it. */
    private final Map<String, List<Map<String, String>>> actions = new HashMap<>();

    @Override
    public void register(StubServer s) {
        String base = StubServer.baseUrl();
        if (State.get().config().isEmpty()) {
            seedEntries(base);
            seedConfig(base);
        }
        seedPages();
        s.on("/entrance/entry.json", this::entries);
        s.on("/entrance/config.json", this::config);
        s.on("/entrance/decorate.json", this::decorate);
        s.on("/statistics/event.json", this::event);
        s.on("/statistics/userActionRecord.json", this::userAction);
        s.on("/stub/userActions.json", this::recordedActions);
        s.onPrefix("/image/", this::image);
        s.onPrefix("/page/", this::page);
    }

    /** ids (comma-separated list ids): data = {list id: [entry...]} for each, empty for an unknown id. */
    private Reply entries(Call c) {
        if (!c.has("ids")) {
            return Reply.fail("缺少入口id");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        for (String id : c.param("ids").split(",")) {
            if (!id.trim().isEmpty()) {
                data.put(id.trim(), State.get().entries(id.trim()));
            }
        }
        return Reply.ok(data);
    }

    /** data = the key/value object of the app's remote configuration. */
    private Reply config(Call c) {
        return Reply.ok(State.get().config());
    }

    /** module_key (default "app"): data = its pages, each {mark, modules:[{module_tag, attribute}]}. */
    private Reply decorate(Call c) {
        JsonArray p = pages.get(c.param("module_key", "app"));
        return Reply.ok(p != null ? p : new JsonArray());
    }

    /** event (+ value): counts the event; data = {event, count}. */
    private Reply event(Call c) {
        if (!c.has("event")) {
            return Reply.fail("缺少事件id");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("event", c.param("event"));
        data.put("count", State.get().countEvent("event:" + c.param("event")));
        return Reply.ok(data);
    }

    /**
     * userid, imei, itemid, action_type, ...: records the user's actions, one for each of the
     * comma-joined itemids of a batch (timestamp and rec_requestid joined alike); data = {count} of
     * that user's actions.
     */
    private Reply userAction(Call c) {
        if (!c.has("action_type")) {
            return Reply.fail("缺少行为类型");
        }
        List<Map<String, String>> list = actions.computeIfAbsent(c.param("userid", c.param("imei", "")), k -> new ArrayList<>());
        String[] items = c.param("itemid", "").split(",", -1);
        String[] times = c.param("timestamp", "").split(",", -1);
        String[] requests = c.param("rec_requestid", "").split(",", -1);
        for (int i = 0; i < items.length; i++) {
            Map<String, String> a = new LinkedHashMap<>();
            a.put("itemid", items[i]);
            a.put("action_type", c.param("action_type"));
            a.put("timestamp", i < times.length ? times[i] : "");
            a.put("rec_requestid", i < requests.length ? requests[i] : "");
            list.add(a);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", list.size());
        return Reply.ok(data);
    }

    /** user (a userid, else the imei the app sent): data = that user's recorded actions, oldest first. */
    private Reply recordedActions(Call c) {
        return Reply.ok(actions.getOrDefault(c.param("user", ""), new ArrayList<>()));
    }

    /** /image/NAME_WxH.png: a solid picture W by H (100 by 100 without a size), colour from the name. */
    private Reply image(Call c) throws IOException {
        byte[] png = images.get(c.path);
        if (png == null) {
            Matcher m = SIZE.matcher(c.path);
            int w = m.matches() ? Math.min(2000, Math.max(1, Integer.parseInt(m.group(1)))) : 100;
            int h = m.matches() ? Math.min(2000, Math.max(1, Integer.parseInt(m.group(2)))) : 100;
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (c.path.hashCode() & 0xbfbfbf);
            int[] row = new int[w];
            java.util.Arrays.fill(row, rgb);
            for (int y = 0; y < h; y++) {
                img.setRGB(0, y, w, 1, row, 0, w);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(c.path, png);
        }
        return Reply.bytes(200, "image/png", png);
    }

    /** /page/ENTRY_ID.html: a small page showing that entry (the web target of the seeded entries). */
    private Reply page(Call c) {
        String id = c.path.substring("/page/".length()).replaceFirst("\\.html$", "");
        EntryRecord e = State.get().findEntry(id);
        if (e == null) {
            return Reply.text(404, "text/html; charset=utf-8", "<html><body>not found</body></html>");
        }
        return Reply.text(200, "text/html; charset=utf-8", "<html><head><title>" + e.text + "</title></head><body>"
                + "<h1>" + e.text + "</h1><img src=\"" + e.image + "\" width=\"100%\"/></body></html>");
    }

    // ---- seed data, made at start

    private static EntryRecord entry(String list, String id, String text, String size) {
        EntryRecord e = new EntryRecord(id, text, StubServer.baseUrl() + "/image/" + id.replace("_", "") + "_" + size + ".png");
        State.get().addEntry(list, e);
        return e;
    }

    /** An entry opening its own page in the app's web screen. */
    private static EntryRecord webEntry(String list, String id, String text, String size) {
        return entry(list, id, text, size).activity("com.lf.view.tools.activity.WebActivity")
                .extra("url", StubServer.baseUrl() + "/page/" + id + ".html").extra("title", text);
    }

    private static void seedEntries(String base) {
        webEntry("31", "splash_1", "新人专享红包", "1080x1920")
                .filter("saleTime", "[{\"startDay\":\"2020/01/01 00:00:00\",\"endDay\":\"2099/12/31 23:59:59\"}]");
        webEntry("banner", "banner_1", "每日爆款 限时抢", "750x300");
        webEntry("banner", "banner_2", "品牌特卖 低至1折", "750x300");
        webEntry("banner", "banner_3", "年货节", "750x300")
                .filter("saleTime", "[{\"startDay\":\"2020/01/01 00:00:00\",\"endDay\":\"2099/12/31 23:59:59\"}]");
        entry("gride", "gride_1", "9块9包邮", "120x120").activity("com.lf.coupon.activity.GoodsActivity")
                .extra("fromwhere", "gride_1").extra("title", "9块9包邮");
        entry("gride", "gride_2", "超级链接", "120x120").activity("com.lf.coupon.activity.SuperLinkActivity");
        entry("gride", "gride_3", "我的收藏", "120x120").activity("com.lf.coupon.activity.CollActivity");
        entry("gride", "gride_4", "浏览足迹", "120x120").activity("com.lf.coupon.activity.FootprintActivity");
        entry("gride", "gride_5", "免费领", "120x120").activity("com.lf.coupon.activity.FreeBuyActivity")
                .extra("title", "免费领").extra("url", base + "/page/gride_5.html");
        webEntry("home_entry", "home_entry_1", "天天领券", "375x200");
        webEntry("home_entry", "home_entry_2", "返利攻略", "375x200");
        webEntry("popup", "popup_1", "今日红包待领取", "600x800").filter("day", "1");
        webEntry("homebutton", "homebutton_1", "签到", "120x120");
        webEntry("newcomer_activities", "newcomer_1", "新人0元购", "750x200");
        webEntry("newcomer_activities", "newcomer_2", "新人首单返现", "750x200");
        webEntry("margin", "margin_1", "品牌清仓 每满100减20", "750x240");
        webEntry("margin", "margin_2", "今日半价 限量抢", "750x240");
        webEntry("column_2", "column_2_1", "品牌馆", "375x240");
        webEntry("column_2", "column_2_2", "超值大牌", "375x240");
        webEntry("column_2", "column_2_3", "居家好物", "375x240");
        webEntry("column_2", "column_2_4", "每日必抢", "375x240");
        webEntry("group_2", "group_2_1", "羊毛专区", "750x300");
        webEntry("group_2", "group_2_2", "一元秒杀", "750x200");
        webEntry("group_2", "group_2_3", "天天特价", "375x200");
        webEntry("group_2", "group_2_4", "大牌好券", "375x200");
        entry("me_list", "me_list_1", "我的订单", "60x60").activity("com.lf.coupon.activity.RebateActivity");
        entry("me_list", "me_list_2", "我的收益", "60x60").activity("com.my.ui.m.IncomeListActivity");
        entry("me_list", "me_list_3", "我的收藏", "60x60").activity("com.lf.coupon.activity.CollActivity");
        entry("me_list", "me_list_4", "浏览足迹", "60x60").activity("com.lf.coupon.activity.FootprintActivity");
        entry("me_list", "me_list_5", "提现记录", "60x60").activity("com.lf.coupon.activity.ExchangeHistoryActivity");
        entry("me_list", "me_list_6", "我的好友", "60x60").activity("com.my.ui.m.UserFriendActivity");
        entry("me_list", "me_list_7", "邀请好友", "60x60").activity("com.lf.coupon.activity.InviteShareActivity");
        entry("life_service", "life_service_1", "肯德基", "750x240").activity("com.lf.coupon.activity.KfcWebActivity")
                .extra("title", "肯德基");
        entry("life_service", "life_service_2", "到位上门服务", "360x200").activity("com.activity.DaoweiWebActivity")
                .extra("title", "到位上门服务");
        entry("life_service", "life_service_3", "车主邦加油", "360x200").activity("com.lf.coupon.activity.CzbWebActivity");
        entry("mall_entry", "mall_entry_1", "京东特价", "360x160").activity("com.lf.coupon.activity.JdWebActivity")
                .extra("url", base + "/page/mall_entry_1.html");
        entry("mall_entry", "mall_entry_2", "拼多多特价", "360x160").activity("com.lf.coupon.activity.PddWebActivity")
                .extra("url", base + "/page/mall_entry_2.html");
        entry("mall_entry", "mall_entry_3", "全部分类", "360x160").activity("com.lf.coupon.activity.ClassificationActivity");
        webEntry("exchange", "exchange_1", "提现说明", "750x160");
        webEntry("search_tb", "search_tb_1", "淘宝搜券攻略", "750x160");
        webEntry("search_pdd", "search_pdd_1", "拼多多百亿补贴", "750x160");
        webEntry("search_jd", "search_jd_1", "京东秒杀", "750x160");
        webEntry("class_1", "class_1_1", "女装精选", "375x200");
        webEntry("class_2", "class_2_1", "数码家电", "375x200");
        webEntry("tuan_1", "tuan_1_1", "团长招募", "750x200");
        webEntry("goods_1", "goods_1_1", "今日上新", "375x200");
        webEntry("goods_2", "goods_2_1", "好物推荐", "375x200");
    }

    private static void seedConfig(String base) {
        Map<String, Object> c = State.get().config();
        c.put("host", base);
        c.put("share_url", base);
        c.put("agent_url", base + "/activity/partner/index.html");
        c.put("agentShareUrl", base + "/activity/partner/share.html");
        c.put("share_app_url", base + "/activity/download.html");
        c.put("shop_link", base + "/shop.html");
        c.put("share_title", "领券购物更省钱");
        c.put("share_content", "淘宝、京东、拼多多领券下单，还能拿返利");
        c.put("share_agent_content", "邀请好友一起省钱，一起赚返利");
        c.put("super_share_separtor", "--------------------------");
        c.put("tkl_template", "🔸原价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n复制这行话{淘口令}打开【Tao宝】即可查看");
        c.put("pdd_order_template", "🔸拼多多价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n【下单】{下单链接}");
        c.put("jd_order_template", "🔸京东价💰{原价}元❗️❗️\n🔸券后价💰{券后价}元❗️❗️\n【下单】{下单链接}");
        c.put("text_template", "🌱{宣传语}");
        c.put("pdd_text_template", "🌱【拼多多】{宣传语}");
        c.put("jd_text_template", "🌱【京东】{宣传语}");
        c.put("shop_template", "🎁优惠券小店\n{小店链接}");
        c.put("multi_share_template", "【这些商品你肯定会喜欢】，点击链接#link# 即可查看！");
        c.put("invitation_template", "🔸邀请您加入🌱app_name🌱\n🔸下载✅{下载链接}\n复制这条信息{邀请码}打开🌱app_name🌱注册领取免单");
        c.put("invite_image_text_title", "邀请你加入，省钱更赚钱，新用户还可领取红包");
        c.put("invite_image_text_des", "扫描/识别二维码，和我一起购物省钱～");
        c.put("invite_method_des_img", base + "/image/invitemethod_641x532.png");
        c.put("super_link_image_path", base + "/image/superlink_750x400.png");
        c.put("images_forteam_share", base + "/image/teamshare1_750x1142.png," + base + "/image/teamshare2_750x1142.png");
        c.put("tb_link_hosts", "tb.cn");
        c.put("pdd_link_hosts", "mobile.yangkeduo.com");
        c.put("jd_link_hosts", "item.m.jd.com");
        c.put("regex_match", "[a-zA-Z0-9]{3,8}[a-zA-Z]+[a-zA-Z0-9]{3,8}");
        c.put("universal_code_match", "FANLI888");
        c.put("tkl_app_mark", "【手机淘宝】,【淘宝】");
        c.put("tkl_app_tmallMark", "【天猫】");
        c.put("tkl_app_spare", "null");
        c.put("detail_jump", "0");
        c.put("auto_find_switch", "1_0");
        c.put("compute_time_detail", "0");
        c.put("pdd_risk_alert", "1");
        c.put("pdd_compare_interval", "3小时");
        c.put("wechat_service", "fanli_service");
        c.put("qq_group_num", "70010001");
        c.put("exchange_min", 3000);
        c.put("feedback_default_message2", "有问题可以在这里咨询哦。");
        c.put("classify_list", "class_1-30,class_2-30");
        c.put("entry_list_tuan", "tuan_1-60");
        c.put("entry_list_goods", "goods_1-30,goods_2-30");
    }

    private void seedPages() {
        JsonArray modules = new JsonArray();
        modules.add(module("banner", "banner", 0));
        modules.add(module("gride", "gride", 5));
        modules.add(module("module_rebate_info", null, 0));
        modules.add(module("new_user_coupon", null, 0));
        modules.add(module("free_buy", null, 0));
        modules.add(module("entry", "home_entry", 2));
        modules.add(attribute(module("entry_group_1", "life_service", 0), "ext", StubServer.baseUrl() + "/image/lifeservice_750x100.png"));
        modules.add(module("entry_gride_2", "mall_entry", 0));
        modules.add(attribute(module("limit_buy", null, 0), "ext", StubServer.baseUrl() + "/image/limitbuy_750x120.png"));
        modules.add(module("entry_margin", "margin", 0));
        modules.add(module("entry_column_2", "column_2", 0));
        modules.add(attribute(module("image", null, 0), "image", StubServer.baseUrl() + "/image/homeimage_750x200.png"));
        modules.add(attribute(module("entry_group_2", "group_2", 0), "ext", "1"));
        JsonObject home = new JsonObject();
        home.addProperty("mark", "home");
        home.add("modules", modules);
        JsonArray app = new JsonArray();
        app.add(home);
        pages.put("app", app);
    }

    /** The module with one more attribute (an ext or an image its branch reads). */
    private static JsonObject attribute(JsonObject module, String key, String value) {
        module.getAsJsonObject("attribute").addProperty(key, value);
        return module;
    }

    private static JsonObject module(String tag, String listId, int column) {
        JsonObject attribute = new JsonObject();
        if (listId != null) {
            attribute.addProperty("list_id", listId);
        }
        if (column > 0) {
            attribute.addProperty("column", column);
        }
        JsonObject m = new JsonObject();
        m.addProperty("module_tag", tag);
        m.add("attribute", attribute);
        return m;
    }
}
