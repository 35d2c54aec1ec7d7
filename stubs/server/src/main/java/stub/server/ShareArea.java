// Stand-in backend: sharing and materials (short links, share landing pages, the materials feed, its labels and link conversion).
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SHARING and MATERIALS endpoints (share-web.md table E):
 * <ul>
 * <li>/projectadmin/link: the short link of long_link, the same code for the same link, served
 * under /s/&lt;code&gt; (a page that forwards to the long link);</li>
 * <li>/share.html (a goods' share page: goods_id|gi, user_id|ui, platform) and
 * /activity/partner/share.html (the invite page: user_id), the pages QR codes and short links
 * lead to;</li>
 * <li>/taobao/material/get: the materials feed by type (1 daily goods, 2 pictures, 4 articles, 6
 * xianbao), filtered by labelJson, paged by start_page (offset) and size; /material/article/N.html
 * is an article's page, /material/video/ID.mp4 a video (placeholder bytes);</li>
 * <li>/taobao/material/getLabelList: the labels of a module_key (cheapGoods 1, shareImage 2,
 * school 4, tipOff 6), each with the labelJson the feed filters by;</li>
 * <li>/taobao/convert/xbConvert: turns each entry of text_list into the session user's own short
 * link (goods ids into the goods' share page of the user, links into the link marked with the
 * user).</li>
 * </ul>
 * The materials are made once from the goods catalogue, read over HTTP from /taobao/search.json
 * (GoodsArea) by a helper thread the first time the feed is asked for.
 */
public class ShareArea implements Area {

    private static final String[] POSTER_LABELS = {"邀请海报", "节日海报"};
    private static final String[] ARTICLE_LABELS = {"新手入门", "推广技巧"};
    private static final String[] ARTICLES = {"三分钟学会领券购物", "如何把商品分享给好友", "返利什么时候到账",
            "朋友圈文案怎么写", "新人必看：邀请好友的奖励", "淘口令和短链接的用法"};

    /** One material; json is the object the app's ZcInfoFenYeLoader reads. */
    private static final class Material {
        int type;
        String label;
        JsonObject json;
    }

    private final Map<String, String> shortByLong = new HashMap<>();
    private final Map<String, String> longByCode = new HashMap<>();
    /** goods id -> platform (taobao, jd, pdd) of the goods the materials name */
    private final Map<String, String> goodsPlatform = new HashMap<>();
    private final Map<String, List<String>> labels = new LinkedHashMap<>();
    private List<Material> materials;
    private boolean seeding;

    @Override
    public void register(StubServer s) {
        // the invite text names the user's code and the invite link carries the user (the app adds
        // user_id when the link asks for needParams=1, then shortens it); FrameworkArea seeded the
        // rest of the config before this area
        State.get().config().put("share_agent_content", "我在app_name领券购物还能拿返利，注册时填写我的邀请码code，一起省钱～");
        State.get().config().put("agentShareUrl", StubServer.baseUrl() + "/activity/partner/share.html?needParams=1");
        s.on("/projectadmin/link", this::shortLink);
        s.onPrefix("/s/", this::forward);
        s.on("/share.html", this::goodsSharePage);
        s.on("/activity/partner/share.html", this::invitePage);
        s.on("/taobao/material/get", this::materialList);
        s.on("/taobao/material/getLabelList", this::labelList);
        s.onPrefix("/material/article/", this::articlePage);
        s.onPrefix("/material/video/", this::video);
        s.on("/taobao/convert/xbConvert", this::xbConvert);
    }

    // ---- short links and the pages they lead to

    private Reply shortLink(Call c) {
        String longLink = c.param("long_link", "").trim();
        if (longLink.isEmpty()) {
            return Reply.fail("链接不能为空");
        }
        Map<String, String> b = new LinkedHashMap<>();
        b.put("short_link", shorten(longLink));
        b.put("long_link", longLink);
        return Reply.ok(b);
    }

    private String shorten(String longLink) {
        String code = shortByLong.get(longLink);
        if (code == null) {
            code = Integer.toString(shortByLong.size() + 1 + 46655, 36);
            shortByLong.put(longLink, code);
            longByCode.put(code, longLink);
        }
        return StubServer.baseUrl() + "/s/" + code;
    }

    private Reply forward(Call c) {
        String target = longByCode.get(c.path.substring("/s/".length()));
        if (target == null) {
            return page(404, "链接已失效", "<p>链接不存在或已失效</p>");
        }
        return Reply.text(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                + esc(target) + "\"></head><body><a href=\"" + esc(target) + "\">" + esc(target) + "</a></body></html>");
    }

    /** The page a goods' share QR code or short link opens: the goods, recommended by the user. */
    private Reply goodsSharePage(Call c) {
        String id = c.param("goods_id", c.param("gi", "")).trim();
        if (id.isEmpty()) {
            return page(404, "商品不存在", "<p>商品不存在</p>");
        }
        String platform = c.param("platform", goodsPlatform.getOrDefault(id, "tb"));
        String item = StubServer.baseUrl() + "/goods/item/" + ("taobao".equals(platform) ? "tb" : platform) + "/" + id + ".html";
        UserRecord u = State.get().userById(c.param("user_id", c.param("ui", "")));
        return page(200, "好物分享", (u != null ? "<p>" + esc(u.name) + " 推荐给你</p>" : "")
                + "<p><a href=\"" + esc(item) + "\">查看商品，领券下单</a></p>");
    }

    /** The invite page: the inviter's code to fill in after installing the app. */
    private Reply invitePage(Call c) {
        UserRecord u = State.get().userById(c.param("user_id", ""));
        String code = u != null ? u.invitation_code : "";
        return page(200, "邀请你一起省钱", "<p>下载App，领券购物还能拿返利</p>"
                + (code.isEmpty() ? "" : "<p>注册时填写邀请码 <b>" + esc(code) + "</b></p>"));
    }

    private Reply articlePage(Call c) {
        int n = parseInt(c.path.substring("/material/article/".length()).replace(".html", ""), -1);
        if (n < 0 || n >= ARTICLES.length) {
            return page(404, "文章不存在", "<p>文章不存在</p>");
        }
        return page(200, ARTICLES[n], "<p>" + esc(ARTICLES[n]) + "：打开App，搜索或粘贴商品链接，领券后下单，确认收货后返利到账。</p>");
    }

    /** A material's video: placeholder bytes (no real video is made). */
    private Reply video(Call c) {
        return Reply.bytes(200, "video/mp4", ("stand-in video " + c.path).getBytes(StandardCharsets.UTF_8));
    }

    // ---- the materials feed

    private Reply materialList(Call c) throws InterruptedException {
        int type = parseInt(c.param("type", "6"), 6);
        String label = labelOf(c.param("labelJson", ""));
        List<JsonObject> list = new ArrayList<>();
        for (Material m : materials()) {
            if (m.type == type && (label.isEmpty() || label.equals(m.label))) {
                list.add(m.json);
            }
        }
        int from = Math.max(0, parseInt(c.param("start_page", "0"), 0));
        int size = Math.max(1, parseInt(c.param("size", "20"), 20));
        return Reply.ok(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    private Reply labelList(Call c) throws InterruptedException {
        materials();
        List<String> words = labels.get(c.param("module_key", ""));
        if (words == null) {
            return Reply.fail("没有这个模块");
        }
        List<Map<String, String>> data = new ArrayList<>();
        for (String w : words) {
            Map<String, String> b = new LinkedHashMap<>();
            b.put("key_word", w);
            JsonObject j = new JsonObject();
            j.addProperty("label", w);
            b.put("labelJson", j.toString());
            data.add(b);
        }
        return Reply.ok(data);
    }

    private static String labelOf(String labelJson) {
        if (labelJson.isEmpty() || "null".equals(labelJson)) {
            return "";
        }
        try {
            JsonElement e = JsonParser.parseString(labelJson);
            return e.isJsonObject() && e.getAsJsonObject().has("label") ? e.getAsJsonObject().get("label").getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * The materials; the first call starts the helper thread that reads the catalogue and waits
     * for it (waiting gives up State's lock, so the helper's requests are answered meanwhile).
     */
    private List<Material> materials() throws InterruptedException {
        State st = State.get();
        if (materials == null && !seeding) {
            seeding = true;
            Thread t = new Thread(this::seed, "stub-server-share-seed");
            t.setDaemon(true);
            t.start();
        }
        long until = System.currentTimeMillis() + 15000;
        while (materials == null && System.currentTimeMillis() < until) {
            st.wait(100);
        }
        if (materials == null) {
            throw new Call.Answer(Reply.fail("素材加载失败，请稍后再试"));
        }
        return materials;
    }

    private void seed() {
        List<Material> made = null;
        try {
            JsonArray tb = fetch("tb", 8);
            JsonArray jd = fetch("jd", 4);
            JsonArray pdd = fetch("pdd", 4);
            // make shortens links, which the endpoints share
            synchronized (State.get()) {
                made = make(tb, jd, pdd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (State.get()) {
            materials = made;
            seeding = false;
            State.get().notifyAll();
        }
    }

    private static JsonArray fetch(String platform, int size) throws Exception {
        URL url = new URL(StubServer.baseUrl() + "/taobao/search.json?platform=" + platform
                + "&has_coupon=false&start_page=0&size=" + size + "&from_where=material");
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        try (InputStream in = con.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            return o.getAsJsonArray("data");
        } finally {
            con.disconnect();
        }
    }

    private List<Material> make(JsonArray tb, JsonArray jd, JsonArray pdd) {
        List<Material> out = new ArrayList<>();
        List<JsonObject> goods = new ArrayList<>();
        List<String> platforms = new ArrayList<>();
        for (JsonArray a : new JsonArray[]{tb, jd, pdd}) {
            for (JsonElement e : a) {
                goods.add(e.getAsJsonObject());
                platforms.add(a == tb ? "tb" : a == jd ? "jd" : "pdd");
            }
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        List<String> goodsLabels = List.of("淘宝", "京东", "拼多多");
        for (int i = 0; i < goods.size(); i++) {
            JsonObject g = goods.get(i);
            String p = platforms.get(i);
            String id = str(g, "jd".equals(p) ? "skuId" : "goods_id");
            String name = str(g, "jd".equals(p) ? "skuName" : "goods_name");
            String label = goodsLabels.get("tb".equals(p) ? 0 : "jd".equals(p) ? 1 : 2);
            List<String> images = images(g, p);
            String itemPlatform = "tb".equals(p) ? "taobao" : p;
            goodsPlatform.put(id, itemPlatform);
            String price = str(g, "coupons_money");
            // the post's coupon link is a short link: the app swaps each item's replace in the
            // whole text in turn, so the link must not hold the goods id of the item before it
            String link = shorten(StubServer.baseUrl() + "/goods/item/" + p + "/" + id + ".html");

            // the daily goods card (type 1)
            JsonObject c1 = new JsonObject();
            c1.addProperty("text", "今日推荐：" + name + "，券后只要" + price + "元");
            c1.addProperty("commentText", "");
            c1.addProperty("goods_id", id);
            c1.addProperty("platform", p);
            c1.addProperty("title", name);
            c1.addProperty("content", g.toString());
            c1.add("images", imageArray(images));
            c1.add("text_list", textList(item(1, name + "👉详情：" + id, id, itemPlatform, 2)));
            if ("tb".equals(p)) {
                c1.add("material", categories(images));
            }
            // a goods with a video (GoodsArea's video_url) shows it in its card, with the goods' video poster
            if (!str(g, "video_url").isEmpty()) {
                c1.add("videos", videos(str(g, "video_url"), StubServer.baseUrl() + "/image/video_" + p + "_" + id + "_400x400.png"));
            }
            out.add(material(1, label, c1, f.format(new Date(now - i * 3_600_000L))));

            // the xianbao post (type 6): words, a goods id and a link the user's copy turns into his own
            JsonObject c6 = new JsonObject();
            c6.addProperty("text", "【" + label + "】" + name);
            c6.addProperty("goods_id", id);
            c6.add("images", imageArray(images.subList(0, 1 + i % images.size())));
            c6.add("text_list", textList(item(1, "【" + label + "】" + name + "，券后" + price + "元", "", itemPlatform, 3),
                    item(2, "👉详情：" + id, id, itemPlatform, 2),
                    item(3, "领券下单：" + link, link, itemPlatform, 4)));
            if (i == 0) {
                c6.add("videos", videos(StubServer.baseUrl() + "/material/video/" + id + ".mp4", images.get(0)));
            }
            out.add(material(6, label, c6, f.format(new Date(now - i * 1_800_000L))));
        }
        for (int i = 0; i < 6; i++) {
            String label = POSTER_LABELS[i % 2];
            JsonObject c2 = new JsonObject();
            c2.addProperty("text", label + " " + (i + 1) + "：扫码下载，领券购物还能拿返利");
            c2.addProperty("commentText", "🔸领券购物拿返利，下载👉{下载链接}\n🔸注册填写邀请码{邀请码}");
            c2.addProperty("image_title", "省钱又赚钱");
            c2.addProperty("image_des", "长按识别二维码");
            c2.add("images", imageArray(List.of(StubServer.baseUrl() + "/image/poster_" + (i + 1) + "_750x1142.png")));
            c2.add("text_list", textList(item(1, c2.get("text").getAsString(), "", "", 3)));
            out.add(material(2, label, c2, f.format(new Date(now - i * 7_200_000L))));
        }
        for (int i = 0; i < ARTICLES.length; i++) {
            String label = ARTICLE_LABELS[i % 2];
            JsonObject c4 = new JsonObject();
            c4.addProperty("text", ARTICLES[i]);
            c4.addProperty("commentText", "");
            c4.addProperty("title", ARTICLES[i]);
            c4.addProperty("url", StubServer.baseUrl() + "/material/article/" + i + ".html");
            c4.add("images", imageArray(List.of(StubServer.baseUrl() + "/image/article_" + (i + 1) + "_690x300.png")));
            c4.add("text_list", textList(item(1, ARTICLES[i], "", "", 3)));
            out.add(material(4, label, c4, f.format(new Date(now - i * 86_400_000L))));
        }
        labels.put("cheapGoods", goodsLabels);
        labels.put("tipOff", goodsLabels);
        labels.put("shareImage", List.of(POSTER_LABELS));
        labels.put("school", List.of(ARTICLE_LABELS));
        return out;
    }

    private static List<String> images(JsonObject g, String p) {
        List<String> list = new ArrayList<>();
        if ("jd".equals(p)) {
            for (JsonElement e : g.getAsJsonObject("imageInfo").getAsJsonArray("imageList")) {
                list.add(str(e.getAsJsonObject(), "url"));
            }
        } else if ("pdd".equals(p)) {
            for (JsonElement e : g.getAsJsonArray("goods_gallery_urls")) {
                list.add(e.getAsString());
            }
        } else {
            list.add(str(g, "goods_image"));
            for (JsonElement e : g.getAsJsonArray("small_images")) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    private static Material material(int type, String label, JsonObject content, String time) {
        Material m = new Material();
        m.type = type;
        m.label = label;
        m.json = new JsonObject();
        m.json.addProperty("content", content.toString());
        m.json.addProperty("label", label);
        m.json.addProperty("type", type);
        m.json.addProperty("create_time", time);
        return m;
    }

    private static JsonObject item(int id, String text, String replace, String platform, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("text", text);
        o.addProperty("replace", replace);
        o.addProperty("platform", platform);
        o.addProperty("type", type);
        return o;
    }

    private static JsonArray textList(JsonObject... items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** A material's videos: the one video, its source and its cover picture. */
    private static JsonArray videos(String src, String cover) {
        JsonObject v = new JsonObject();
        v.addProperty("videosrc", src);
        v.addProperty("coverimg", cover);
        JsonArray a = new JsonArray();
        a.add(v);
        return a;
    }

    private static JsonArray imageArray(List<String> urls) {
        JsonArray a = new JsonArray();
        for (String u : urls) {
            JsonObject o = new JsonObject();
            o.addProperty("imgsrc", u);
            a.add(o);
        }
        return a;
    }

    /** The goods' share materials: one category of its pictures, each a JSON string. */
    private static JsonArray categories(List<String> images) {
        JsonObject cat = new JsonObject();
        cat.addProperty("title", "商品图");
        cat.addProperty("total", images.size());
        cat.addProperty("file_type", 1);
        JsonArray res = new JsonArray();
        for (String u : images) {
            JsonObject r = new JsonObject();
            r.addProperty("src", u);
            r.addProperty("poster", u);
            r.addProperty("file_type", 1);
            r.addProperty("qrcode", 0);
            res.add(r);
        }
        cat.add("resource", res);
        JsonArray a = new JsonArray();
        a.add(cat.toString());
        return a;
    }

    // ---- link conversion

    /**
     * Each entry of text_list ({id,text,replace,platform,type}) with its convert: a goods id
     * (types 1, 2) becomes the short link of the goods' share page of the user, a link (type 4)
     * the short link of the link marked with the user; plain words (type 3) and unknown goods keep
     * convert_status 0.
     */
    private Reply xbConvert(Call c) throws InterruptedException {
        UserRecord u = c.requireUser();
        materials();
        JsonArray items;
        try {
            items = JsonParser.parseString(c.param("text_list", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return Reply.fail("文案格式错误");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            String replace = str(o, "replace");
            int type = o.has("type") ? o.get("type").getAsInt() : 3;
            String convert = "";
            if ((type == 1 || type == 2) && goodsPlatform.containsKey(replace)) {
                String p = goodsPlatform.get(replace);
                convert = shorten(StubServer.baseUrl() + "/share.html?goods_id=" + replace + "&user_id=" + u.user_id
                        + "&platform=" + ("taobao".equals(p) ? "tb" : p));
            } else if (type == 4 && replace.startsWith("http")) {
                convert = shorten(replace + (replace.contains("?") ? "&" : "?") + "user_id="
                        + URLEncoder.encode(u.user_id, StandardCharsets.UTF_8));
            }
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("text", str(o, "text"));
            b.put("replace", replace);
            b.put("convert", convert);
            b.put("convert_status", convert.isEmpty() ? 0 : 1);
            out.add(b);
        }
        return Reply.ok(out);
    }

    // ---- small helpers

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static Reply page(int code, String title, String body) {
        return Reply.text(code, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
