// Stand-in backend: goods (search by platform, categories, details, links), collections, footprint and rebate coupons.
package stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.ToDoubleFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The GOODS endpoints (goods.md 1.A). The catalogue is made by code at start: super categories
 * with subcategories, each holding Taobao, JD and PDD goods with prices, coupons, sales and shops.
 * Every platform is searched through /taobao/search.json, told apart by "platform"; lists page by
 * start_page (offset of the first item) and size, filter by word, coupon and Tmall, and sort by
 * the app's sort keys. Searches feed the hot words; collections (type 10), footprint (type 20),
 * PDD authorization and rebate coupons are kept per user.
 */
public class GoodsArea implements Area {

    /** The rebate coupon paths RebateCouponLoader, AllRebateCouponLoader, ReceiverCouponLoader, UserCouponLoader use. */
    static final String REBATE_COUPON = "/taobao/rebateCoupon/";

    private static final String[][] CATEGORIES = {
            {"女装", "连衣裙", "T恤", "半身裙"},
            {"男装", "衬衫", "夹克", "休闲裤"},
            {"美食", "坚果", "零食", "茶叶"},
            {"美妆", "口红", "面膜", "洗面奶"},
            {"数码", "耳机", "充电宝", "数据线"},
            {"家居", "抱枕", "收纳盒", "毛巾"},
    };
    private static final String[] BRANDS = {"优选", "良品", "极客", "森系", "简约", "国潮"};
    private static final String[] STYLES = {"爆款", "新款", "加厚", "轻薄", "高端", "经典"};
    private static final int TB_PER_SUB = 6;
    private static final int JD_PER_SUB = 3;
    private static final int PDD_PER_SUB = 3;

    /** A subcategory of a super category. */
    static final class Sub {
        int cid;
        String cname;
        int subcid;
        String subcname;
    }

    /** One goods of one platform ("tb", "jd" or "pdd"). */
    static final class Goods {
        String platform;
        long id;
        String sign;
        String name;
        Sub sub;
        double price;
        int cut;
        int sales;
        double rate;
        String shop;
        long shopId;
        boolean tmall;
        int order;

        double after() {
            return round(price - cut);
        }

        double rebate() {
            return round(after() * rate);
        }

        String key() {
            return platform + "_" + id;
        }
    }

    /** A collected or viewed goods of a user (the app's CollBean). */
    static final class Coll {
        int id;
        String user_id;
        String type;
        String coll_id;
        String coll_icon;
        String coll_title;
        String coll_url;
        String coll_info;
        String module_key;
        String cre_time;
        String upd_time;
        long updated;
    }

    /** A rebate coupon on offer, or (with receiveId) one a user holds. */
    static final class Coupon {
        String couponId;
        String name;
        String value;
        int days;
        String receiveId;
        String userId;
        long start;
        boolean used;
    }

    private final List<Sub> subs = new ArrayList<>();
    private final List<Goods> goods = new ArrayList<>();
    private final Map<String, Goods> byKey = new HashMap<>();
    private final Map<String, Goods> byTkl = new HashMap<>();
    private final Map<String, Integer> searchCounts = new LinkedHashMap<>();
    private final List<Coll> colls = new ArrayList<>();
    private final Map<String, Boolean> pddBound = new HashMap<>();
    private final List<Coupon> offers = new ArrayList<>();
    private final List<Coupon> held = new ArrayList<>();
    private int lastCollId;
    private int lastReceiveId = 500;
    /** The clock of collections, so two adds in one millisecond still keep their order. */
    private long lastCollTime;

    public GoodsArea() {
        seed();
    }

    @Override
    public void register(StubServer s) {
        s.on("/taobao/search.json", this::search);
        s.on("/taobao/dtk/dtkGoodsList", this::dtkList);
        s.on("/AppConfig/classes.json", this::classes);
        s.on("/AppConfig/classes_1.json", this::classes);
        s.on("/taobao/dtk/getSuperCategory", this::superCategory);
        s.on("/taobao/tbk/getGoodsDetails", c -> details(c, "tb"));
        s.on("/taobao/jd/getGoodsDetails", c -> details(c, "jd"));
        s.on("/taobao/itemRecommendGet.json", this::recommend);
        s.on("/taobao/searchWord/suggestionWord", this::suggestions);
        s.on("/taobao/searchWord/hotWordList", this::hotWords);
        s.on("/taobao/searchWord/indexWordList", this::indexWords);
        s.on("/goods/words.html", this::wordPage);
        s.on("/taobao/tbk/convert", this::tbConvert);
        s.on("/taobao/countersign.json", this::countersign);
        s.on("/taobao/dtk/dtkShopConvert", this::shopConvert);
        s.on("/taobao/jd/getPromotionUrl", this::jdUrl);
        s.on("/taobao/pdd/authority", this::pddAuthority);
        s.on("/pdd/authorize.html", this::pddAuthorize);
        s.on("/taobao/pdd/goodsUrlgenerate", this::pddUrl);
        s.onPrefix("/goods/item/", this::itemPage);
        s.on("/goods/shop.html", this::shopPage);
        s.on("/statistics/taobaoUserActionStatistic.json", this::userAction);
        s.on("/taobao/coll/add", this::collAdd);
        s.on("/taobao/coll/getCollByCollId", this::collGet);
        s.on("/taobao/coll/del", this::collDel);
        s.on("/taobao/coll/getCollList", this::collList);
        s.on(REBATE_COUPON + "list", this::couponOffers);
        s.on(REBATE_COUPON + "userCoupon", this::couponHeld);
        s.on(REBATE_COUPON + "receive", this::couponReceive);
        s.on(REBATE_COUPON + "use", this::couponUse);
        s.on("/stub/expireCoupon.json", this::couponExpire);
    }

    // ---- the catalogue

    private void seed() {
        int cid = 0;
        int subcid = 100;
        int n = 0;
        for (String[] cat : CATEGORIES) {
            cid++;
            for (int i = 1; i < cat.length; i++) {
                Sub sub = new Sub();
                sub.cid = cid;
                sub.cname = cat[0];
                sub.subcid = ++subcid;
                sub.subcname = cat[i];
                subs.add(sub);
                for (int k = 0; k < TB_PER_SUB; k++) {
                    add(make("tb", sub, n++, k));
                }
                for (int k = 0; k < JD_PER_SUB; k++) {
                    add(make("jd", sub, n++, k));
                }
                for (int k = 0; k < PDD_PER_SUB; k++) {
                    add(make("pdd", sub, n++, k));
                }
            }
        }
        String[][] offer = {{"1", "新人返利券", "3", "7"}, {"2", "新人返利券", "5", "7"}, {"3", "新人专享券", "10", "15"}};
        for (String[] o : offer) {
            Coupon c = new Coupon();
            c.couponId = o[0];
            c.name = o[1];
            c.value = o[2];
            c.days = Integer.parseInt(o[3]);
            offers.add(c);
        }
    }

    private static Goods make(String platform, Sub sub, int n, int k) {
        Goods g = new Goods();
        g.platform = platform;
        g.sub = sub;
        g.order = n;
        long mix = (n * 2654435761L) & 0xffffffL;
        g.id = "tb".equals(platform) ? 600000000000L + n * 7919L : "jd".equals(platform) ? 100000000L + n * 13L : 300000000L + n * 17L;
        g.sign = "pdd".equals(platform) ? "Y9" + Long.toString(mix * 31 + n, 36) + "_pdd" : "";
        g.name = BRANDS[(n + k) % BRANDS.length] + STYLES[(n / 2 + k) % STYLES.length] + sub.subcname + " " + (k + 1) + "号";
        g.price = round(9.9 + (mix % 2900) / 10.0);
        g.cut = n % 4 == 3 ? 0 : (int) Math.min(g.price / 3, 5 + mix % 40);
        g.sales = (int) (mix % 9000) + 12;
        g.rate = 0.04 + (n % 9) * 0.015;
        g.shop = sub.cname + BRANDS[n % BRANDS.length] + ("jd".equals(platform) ? "京东自营店" : "pdd".equals(platform) ? "拼多多店" : "旗舰店");
        g.shopId = 7000 + (n % 40);
        g.tmall = "tb".equals(platform) && n % 3 == 0;
        return g;
    }

    private void add(Goods g) {
        goods.add(g);
        byKey.put(g.key(), g);
        byTkl.put(tkl(g), g);
    }

    /** The goods' taokouling code, as /taobao/countersign.json makes it and a pasted text carries it. */
    static String tkl(Goods g) {
        String code = Long.toString((g.id * 40503L + 97) % 2821109907456L, 36);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < code.length(); i++) {
            char ch = code.charAt(i);
            sb.append(i % 2 == 0 ? Character.toUpperCase(ch) : ch);
        }
        return sb.toString();
    }

    private Goods find(String platform, String id) {
        if (id == null) {
            return null;
        }
        Goods g = byKey.get(platform + "_" + id.trim());
        if (g == null && "pdd".equals(platform)) {
            for (Goods x : goods) {
                if (x.sign.equals(id)) {
                    return x;
                }
            }
        }
        return g;
    }

    private static final Pattern TKL = Pattern.compile("[￥$€₴¢](\\w{6,12})[￥$€₴¢]");
    private static final Pattern ITEM_LINK = Pattern.compile("/goods/item/(tb|jd|pdd)/(\\d+)");
    private static final Pattern ID_PARAM = Pattern.compile("[?&](?:id|goods_id|sku)=(\\d+)");

    /** The goods a pasted text names by its taokouling or its link, else null. */
    private Goods resolve(String platform, String text) {
        if (text == null) {
            return null;
        }
        Matcher m = TKL.matcher(text);
        while (m.find()) {
            Goods g = byTkl.get(m.group(1));
            if (g != null) {
                return g;
            }
        }
        m = ITEM_LINK.matcher(text);
        if (m.find()) {
            return find(m.group(1), m.group(2));
        }
        m = ID_PARAM.matcher(text);
        if (m.find()) {
            Goods g = find(platform, m.group(1));
            return g != null ? g : find("tb", m.group(1));
        }
        return null;
    }

    /** True when every space-separated token of the word is in the name or the category names. */
    private static boolean matches(Goods g, String word) {
        for (String token : word.trim().split("\\s+")) {
            if (!token.isEmpty() && !g.name.contains(token) && !g.sub.subcname.contains(token) && !g.sub.cname.contains(token)) {
                return false;
            }
        }
        return true;
    }

    // ---- goods lists

    /** Every platform's goods list, one goods by id, or the goods a pasted link or code names. */
    private Reply search(Call c) {
        String platform = c.param("platform", "tb");
        if (!"jd".equals(platform) && !"pdd".equals(platform)) {
            platform = "tb";
        }
        if (c.has("goods_id") || c.has("goods_sign")) {
            Goods g = find(platform, c.param("goods_id", c.param("goods_sign")));
            if (g == null && c.has("goods_sign")) {
                g = find(platform, c.param("goods_sign"));
            }
            return g == null ? Reply.ok("null") : Reply.ok(List.of(bean(g, c)));
        }
        String word = c.param("word", c.param("search_tkl", ""));
        Goods named = resolve(platform, word);
        if (named != null) {
            return Reply.ok(c.has("start_page") ? page(c, List.of(named)) : List.of(bean(named, c)));
        }
        List<Goods> list = new ArrayList<>();
        for (Goods g : goods) {
            if (g.platform.equals(platform) && (word.isEmpty() || matches(g, word))) {
                list.add(g);
            }
        }
        if (!word.isEmpty() && offset(c) == 0) {
            searchCounts.merge(word.trim(), 1, Integer::sum);
        }
        boolean classify = c.has("classify_id");
        if ("tb".equals(platform)) {
            if (!"false".equals(c.param("has_coupon"))) {
                list.removeIf(g -> g.cut <= 0);
            }
            if ("true".equals(c.param("is_tmall"))) {
                list.removeIf(g -> !g.tmall);
            }
            sortBy(list, c.param("sort", ""));
        } else if ("pdd".equals(platform)) {
            if ("true".equals(c.param(classify ? "has_coupon" : "with_coupon"))) {
                list.removeIf(g -> g.cut <= 0);
            }
            if (classify) {
                sortBy(list, c.param("sort", ""));
            } else {
                String t = c.param("sort_type", "0");
                sortBy(list, "6".equals(t) ? "sale" : "8".equals(t) ? "highpricecoupon" : "9".equals(t) ? "lowgoodprice" : "10".equals(t) ? "highgoodprice" : "");
            }
        } else {
            if (classify ? "true".equals(c.param("has_coupon")) : "1".equals(c.param("isCoupon"))) {
                list.removeIf(g -> g.cut <= 0);
            }
            if (classify) {
                sortBy(list, c.param("sort", ""));
            } else {
                String name = c.param("sortName", "");
                boolean asc = "asc".equals(c.param("sort"));
                sortBy(list, "inOrderCount30Days".equals(name) ? "sale" : "commissionShare".equals(name) ? "highpricecoupon"
                        : "price".equals(name) ? (asc ? "lowgoodprice" : "highgoodprice") : "");
            }
        }
        if (!c.has("start_page")) {
            // A lookup without paging (SearchCouponByIdLoader) wants the one goods, or "null".
            return list.isEmpty() ? Reply.ok("null") : Reply.ok(List.of(bean(list.get(0), c)));
        }
        return Reply.ok(page(c, list));
    }

    /** The goods of a subcategory (or of a word), sorted by DTK's numbers 0, 2, 4, 6, 5. */
    private Reply dtkList(Call c) {
        String subcid = c.param("subcid", "");
        String word = c.param("word", "");
        List<Goods> list = new ArrayList<>();
        for (Goods g : goods) {
            if ("tb".equals(g.platform) && (subcid.isEmpty() ? word.isEmpty() || matches(g, word) : subcid.equals(String.valueOf(g.sub.subcid)))) {
                list.add(g);
            }
        }
        if ("true".equals(c.param("has_coupon"))) {
            list.removeIf(g -> g.cut <= 0);
        }
        String sort = c.param("sort", "0");
        sortBy(list, "2".equals(sort) ? "sale" : "4".equals(sort) ? "highpricecoupon" : "6".equals(sort) ? "lowgoodprice" : "5".equals(sort) ? "highgoodprice" : "");
        return Reply.ok(page(c, list));
    }

    private static void sortBy(List<Goods> list, String sort) {
        Comparator<Goods> cmp;
        switch (sort) {
            case "total_sales_des":
            case "sale":
                cmp = Comparator.comparingInt((Goods g) -> g.sales).reversed();
                break;
            case "highpricecoupon":
                cmp = Comparator.comparingDouble((ToDoubleFunction<Goods>) Goods::rebate).reversed();
                break;
            case "price_asc":
            case "lowgoodprice":
                cmp = Comparator.comparingDouble(Goods::after);
                break;
            case "price_des":
            case "highgoodprice":
                cmp = Comparator.comparingDouble((ToDoubleFunction<Goods>) Goods::after).reversed();
                break;
            default:
                cmp = Comparator.comparingInt(g -> g.order);
        }
        list.sort(cmp);
    }

    private static int offset(Call c) {
        return Math.max(0, parseInt(c.param("start_page"), 0));
    }

    /** The beans of the list's page at start_page (an item offset) of size items. */
    private List<Map<String, Object>> page(Call c, List<Goods> list) {
        int from = offset(c);
        int size = Math.max(1, parseInt(c.param("size"), 20));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i < list.size() && i < from + size; i++) {
            out.add(bean(list.get(i), c));
        }
        return out;
    }

    private Map<String, Object> bean(Goods g, Call c) {
        return "jd".equals(g.platform) ? jdBean(g, c) : "pdd".equals(g.platform) ? pddBean(g, c) : tbBean(g, c);
    }

    private static String image(Goods g, int n) {
        return StubServer.baseUrl() + "/image/goods_" + g.key() + (n > 0 ? "_" + n : "") + "_400x400.png";
    }

    /** Every other Taobao goods has a video (served by ShareArea's /material/video/), the rest none. */
    private static String video(Goods g) {
        return "tb".equals(g.platform) && g.order % 2 == 0 ? StubServer.baseUrl() + "/material/video/" + g.id + ".mp4" : "";
    }

    private static String link(Goods g) {
        return StubServer.baseUrl() + "/goods/item/" + g.platform + "/" + g.id + ".html";
    }

    private static String now(String pattern, long at) {
        return new SimpleDateFormat(pattern).format(new Date(at));
    }

    /** The app's GoodsBean. */
    private Map<String, Object> tbBean(Goods g, Call c) {
        long day = 24 * 3600 * 1000L;
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", String.valueOf(g.id));
        b.put("goods_id", String.valueOf(g.id));
        b.put("goods_name", g.name);
        b.put("goods_image", image(g, 0));
        b.put("small_images", new String[]{image(g, 1), image(g, 2)});
        b.put("goods_link", link(g));
        b.put("goods_info_url", link(g));
        b.put("promote_links", link(g));
        b.put("shop_id", String.valueOf(g.shopId));
        b.put("shop_name", g.shop);
        b.put("shop_wang", g.shop);
        b.put("shop_type", g.tmall ? "天猫" : "淘宝");
        b.put("goods_type", "1");
        b.put("goods_price", g.price);
        b.put("goods_insales", g.sales);
        b.put("two_hours_sales", String.valueOf(g.sales / 60));
        b.put("cut_money", g.cut);
        b.put("coupons_money", g.after());
        b.put("coupons_id", g.cut > 0 ? "c" + g.id : "");
        b.put("coupons_link", g.cut > 0 ? link(g) + "?coupon=c" + g.id : "");
        b.put("coupons_denomination", g.cut > 0 ? "满" + (int) Math.ceil(g.price) + "元减" + g.cut + "元" : "");
        b.put("coupons_num", g.cut > 0 ? 10000 : 0);
        b.put("coupons_residual", g.cut > 0 ? 10000 - g.sales / 2 : 0);
        b.put("start_time", now("yyyy-MM-ddHH:mm:ss.0", System.currentTimeMillis() - day)); // the form CouponModule parses
        b.put("end_time", now("yyyy-MM-ddHH:mm:ss.0", System.currentTimeMillis() + 7 * day));
        b.put("rebate_money", g.rebate());
        b.put("commission", g.rebate());
        b.put("income_ratio", round(g.rate * 100));
        b.put("share_money", round(g.rebate() * 0.8));
        b.put("need_share", 0);
        b.put("pid", "");
        b.put("rec_requestid", "");
        b.put("video_url", video(g));
        b.put("share_text", "");
        common(b, c);
        return b;
    }

    /** The app's JDGoodsBean. */
    private Map<String, Object> jdBean(Goods g, Call c) {
        long now = System.currentTimeMillis();
        long day = 24 * 3600 * 1000L;
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("skuId", g.id);
        b.put("spuid", g.id);
        b.put("skuName", g.name);
        b.put("materialUrl", link(g));
        b.put("inOrderCount30Days", g.sales);
        b.put("comments", g.sales / 3);
        b.put("goodCommentsShare", 95 + g.order % 5);
        b.put("isHot", g.sales > 5000 ? 1 : 0);
        b.put("isJdSale", 1);
        b.put("owner", "g");
        b.put("brandCode", String.valueOf(g.shopId));
        b.put("brandName", g.shop);
        b.put("imageInfo", Map.of("imageList", List.of(Map.of("url", image(g, 0)), Map.of("url", image(g, 1)))));
        List<String> coupons = new ArrayList<>();
        if (g.cut > 0) {
            Map<String, Object> cp = new LinkedHashMap<>();
            cp.put("discount", g.cut);
            cp.put("quota", (int) Math.ceil(g.price));
            cp.put("link", link(g) + "?coupon=c" + g.id);
            cp.put("bindType", 1);
            cp.put("isBest", 1);
            cp.put("platformType", 0);
            cp.put("getStartTime", now - day);
            cp.put("getEndTime", now + 7 * day);
            cp.put("useStartTime", now - day);
            cp.put("useEndTime", now + 7 * day);
            coupons.add(StubServer.GSON.toJson(cp));
        }
        b.put("couponInfo", Map.of("couponList", coupons));
        b.put("priceInfo", Map.of("price", (int) Math.ceil(g.price), "lowestPrice", g.price, "lowestPriceType", 1));
        b.put("shopInfo", Map.of("shopName", g.shop, "shopId", g.shopId));
        b.put("commissionInfo", Map.of("commission", g.rebate(), "commissionShare", (int) Math.round(g.rate * 100)));
        b.put("categoryInfo", Map.of("cid1", g.sub.cid, "cid1Name", g.sub.cname, "cid2", g.sub.subcid, "cid2Name", g.sub.subcname,
                "cid3", g.sub.subcid, "cid3Name", g.sub.subcname));
        b.put("coupons_money", g.after());
        b.put("rebate_money", g.rebate());
        b.put("share_money", round(g.rebate() * 0.8));
        b.put("two_hours_sales", String.valueOf(g.sales / 60));
        b.put("share_text", "");
        common(b, c);
        return b;
    }

    /** The app's PddGoodsBean. */
    private Map<String, Object> pddBean(Goods g, Call c) {
        long now = System.currentTimeMillis();
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("goods_id", g.id);
        b.put("goods_sign", g.sign);
        b.put("goods_name", g.name);
        b.put("goods_image_url", image(g, 0));
        b.put("goods_thumbnail_url", image(g, 0));
        b.put("goods_gallery_urls", List.of(image(g, 0), image(g, 1), image(g, 2)));
        b.put("goods_type", "1");
        b.put("min_group_price", g.price);
        b.put("coupon_discount", (double) g.cut);
        b.put("coupons_money", g.after());
        b.put("coupon_start_time", g.cut > 0 ? now - 24 * 3600 * 1000L : 0);
        b.put("coupon_end_time", g.cut > 0 ? now + 7 * 24 * 3600 * 1000L : 0);
        b.put("sales_tip", g.sales > 10000 ? "1万+" : String.valueOf(g.sales));
        b.put("mall_name", g.shop);
        b.put("rebate_money", g.rebate());
        b.put("share_money", round(g.rebate() * 0.8));
        b.put("two_hours_sales", String.valueOf(g.sales / 60));
        b.put("share_text", "");
        common(b, c);
        return b;
    }

    /** from_where and promoted_position follow the request (the app checks from_where on every item). */
    private static void common(Map<String, Object> b, Call c) {
        b.put("from_where", c.param("from_where", "search"));
        b.put("promoted_position", c.param("promoted_position", ""));
    }

    // ---- categories

    private String classIcon(Sub s) {
        return StubServer.baseUrl() + "/image/class_" + s.subcid + "_120x120.png";
    }

    /** The goods tab's categories (ClassifyBean: name, icon, des = the search word), paged. */
    private Reply classes(Call c) {
        List<Map<String, Object>> all = new ArrayList<>();
        for (Sub s : subs) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", s.subcid);
            b.put("name", s.subcname);
            b.put("des", s.subcname);
            b.put("icon", classIcon(s));
            all.add(b);
        }
        if (!c.has("size")) {
            return Reply.ok(all);
        }
        int from = offset(c);
        int size = parseInt(c.param("size"), 20);
        return Reply.ok(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    /** Super categories with their subcategories (CategoryBean / SubcategoriesBean). */
    private Reply superCategory(Call c) {
        Map<Integer, Map<String, Object>> cats = new LinkedHashMap<>();
        for (Sub s : subs) {
            Map<String, Object> cat = cats.computeIfAbsent(s.cid, k -> {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("cid", s.cid);
                m.put("cname", s.cname);
                m.put("cpic", StubServer.baseUrl() + "/image/cat_" + s.cid + "_120x120.png");
                m.put("subcategories", new ArrayList<Map<String, Object>>());
                return m;
            });
            Map<String, Object> sub = new LinkedHashMap<>();
            sub.put("subcid", s.subcid);
            sub.put("subcname", s.subcname);
            sub.put("scpic", classIcon(s));
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> list = (List<Map<String, Object>>) cat.get("subcategories");
            list.add(sub);
        }
        return Reply.ok(new ArrayList<>(cats.values()));
    }

    // ---- details

    /** MoreDetailBean of a Taobao or JD goods by goods_id. */
    private Reply details(Call c, String platform) {
        Goods g = find(platform, c.param("goods_id"));
        if (g == null) {
            return Reply.fail("未找到该商品");
        }
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("title", g.name);
        b.put("dtitleList", List.of(g.sub.subcname + g.cut + "元券", BRANDS[g.order % BRANDS.length] + "品质"));
        b.put("desc", g.name + "，" + g.sub.cname + "好物，券后仅" + fmt(g.after()) + "元");
        b.put("mainPic", image(g, 0));
        b.put("video", video(g));
        b.put("videoPic", video(g).isEmpty() ? "" : StubServer.baseUrl() + "/image/video_" + g.key() + "_400x400.png");
        List<Map<String, String>> pics = new ArrayList<>();
        for (int i = 3; i <= 5; i++) {
            pics.add(Map.of("img", image(g, i)));
        }
        b.put("detailPics", StubServer.GSON.toJson(pics));
        b.put("imgs", image(g, 1) + "," + image(g, 2));
        b.put("shopLogo", StubServer.baseUrl() + "/image/shop_" + g.shopId + "_80x80.png");
        b.put("descScore", fmt(4.5 + (g.order % 5) / 10.0));
        b.put("serviceScore", fmt(4.6 + (g.order % 4) / 10.0));
        b.put("shipScore", fmt(4.7 + (g.order % 3) / 10.0));
        return Reply.ok(b);
    }

    /** Goods of the same subcategory as goods_id (RecommendBean), paged. */
    private Reply recommend(Call c) {
        Goods of = find("tb", c.param("goods_id"));
        List<Map<String, Object>> out = new ArrayList<>();
        if (of != null) {
            for (Goods g : goods) {
                if (g != of && "tb".equals(g.platform) && g.sub == of.sub) {
                    Map<String, Object> b = new LinkedHashMap<>();
                    b.put("numIid", g.id);
                    b.put("title", g.name);
                    b.put("pictUrl", image(g, 0));
                    b.put("smallImages", List.of(image(g, 1)));
                    b.put("itemUrl", link(g));
                    b.put("clickUrl", link(g));
                    b.put("nick", g.shop);
                    b.put("shopTitle", g.shop);
                    b.put("sellerId", (int) g.shopId);
                    b.put("provcity", "杭州");
                    b.put("reservePrice", fmt(g.price));
                    b.put("zkFinalPrice", fmt(g.after()));
                    b.put("zkFinalPriceWap", fmt(g.after()));
                    b.put("tkRate", fmt(g.rate * 100));
                    b.put("userType", g.tmall ? 1 : 0);
                    b.put("volume", g.sales);
                    out.add(b);
                }
            }
        }
        int from = offset(c);
        int size = parseInt(c.param("size"), 20);
        return Reply.ok(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size())));
    }

    // ---- search words

    /** Category and goods names containing the typed word ({"kw"}), those starting with it first. */
    private Reply suggestions(Call c) {
        String word = c.param("word", c.param("keyword", c.param("kw", ""))).trim();
        if (word.isEmpty()) {
            return Reply.ok(new ArrayList<>());
        }
        LinkedHashSet<String> starts = new LinkedHashSet<>();
        LinkedHashSet<String> contains = new LinkedHashSet<>();
        List<String> names = new ArrayList<>();
        for (Sub s : subs) {
            names.add(s.cname);
            names.add(s.subcname);
        }
        for (Goods g : goods) {
            names.add(g.name.substring(0, g.name.indexOf(' ')));
        }
        for (String n : names) {
            if (n.startsWith(word)) {
                starts.add(n);
            } else if (n.contains(word)) {
                contains.add(n);
            }
        }
        starts.addAll(contains);
        List<Map<String, String>> out = new ArrayList<>();
        for (String n : starts) {
            if (out.size() < 10) {
                out.add(Map.of("kw", n));
            }
        }
        return Reply.ok(out);
    }

    /** The most searched words (searches counted by /taobao/search.json), then the categories. */
    private Reply hotWords(Call c) {
        List<Map.Entry<String, Integer>> counted = new ArrayList<>(searchCounts.entrySet());
        counted.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        LinkedHashMap<String, Integer> words = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : counted) {
            words.put(e.getKey(), e.getValue());
        }
        for (Sub s : subs) {
            words.putIfAbsent(s.subcname, 0);
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map.Entry<String, Integer> e : words.entrySet()) {
            if (out.size() == 10) {
                break;
            }
            int rank = out.size() + 1;
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("theme", e.getKey());
            b.put("words", e.getKey());
            b.put("pic", StubServer.baseUrl() + "/image/hot_" + rank + "_60x60.png");
            b.put("wordDesc", e.getValue() + "人在搜");
            b.put("label", rank <= 3 ? "热" : "");
            b.put("hotValue", e.getValue());
            b.put("rankNum", rank);
            out.add(b);
        }
        return Reply.ok(out);
    }

    /** One word per super category, each opening a page of its goods. */
    private Reply indexWords(Call c) {
        List<Map<String, String>> out = new ArrayList<>();
        for (String[] cat : CATEGORIES) {
            out.add(Map.of("title", cat[0], "url", StubServer.baseUrl() + "/goods/words.html?word="
                    + URLEncoder.encode(cat[0], StandardCharsets.UTF_8)));
        }
        return Reply.ok(out);
    }

    private Reply wordPage(Call c) {
        String word = c.param("word", "");
        StringBuilder html = new StringBuilder("<html><body><h3>").append(esc(word)).append("</h3><ul>");
        for (Goods g : goods) {
            if ("tb".equals(g.platform) && matches(g, word)) {
                html.append("<li><a href=\"").append(link(g)).append("\">").append(esc(g.name)).append("</a> ¥")
                        .append(fmt(g.after())).append("</li>");
            }
        }
        return Reply.text(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    /** The goods page a converted link opens. */
    private Reply itemPage(Call c) {
        Matcher m = ITEM_LINK.matcher(c.path);
        Goods g = m.find() ? find(m.group(1), m.group(2)) : null;
        if (g == null) {
            return Reply.text(404, "text/html; charset=utf-8", "<html><body>商品不存在</body></html>");
        }
        return Reply.text(200, "text/html; charset=utf-8", "<html><body><h3>" + esc(g.name) + "</h3><p>券后价 ¥"
                + fmt(g.after()) + "</p><p>" + esc(g.shop) + "</p></body></html>");
    }

    /** The goods of a shop (the page a shop link opens). */
    private Reply shopPage(Call c) {
        StringBuilder html = new StringBuilder("<html><body><ul>");
        for (Goods g : goods) {
            if ("tb".equals(g.platform) && String.valueOf(g.shopId).equals(c.param("seller_id"))) {
                html.append("<li><a href=\"").append(link(g)).append("\">").append(esc(g.name)).append("</a></li>");
            }
        }
        return Reply.text(200, "text/html; charset=utf-8", html.append("</ul></body></html>").toString());
    }

    // ---- links for buying and sharing

    /** The buy (or share) link of a Taobao goods: {"click_url"}. */
    private Reply tbConvert(Call c) {
        Goods g = find("tb", c.param("goods_id"));
        if (g == null) {
            return Reply.fail("未找到该商品");
        }
        UserRecord u = c.user();
        String url = link(g) + "?do_what=" + c.param("do_what", "buy") + (g.cut > 0 && !"false".equals(c.param("has_coupon")) ? "&coupon=c" + g.id : "")
                + (u != null ? "&relation_id=" + u.user_id : "");
        return Reply.ok(Map.of("click_url", url));
    }

    /** A taokouling for a goods; data is JSON text as the app's TaoKouLingLoader reads it. */
    private Reply countersign(Call c) {
        Goods g = find("tb", c.param("goods_id"));
        if (g == null) {
            g = resolve("tb", c.param("url"));
        }
        if (g == null) {
            return Reply.fail("未找到该商品");
        }
        String data = StubServer.GSON.toJson(Map.of("tbk_tpwd_create_response", Map.of("data", Map.of("model", "￥" + tkl(g) + "￥"))));
        return Reply.ok(data);
    }

    private Reply shopConvert(Call c) {
        if (!c.has("sellerId")) {
            return Reply.fail("缺少店铺信息");
        }
        return Reply.ok(Map.of("shopLinks", StubServer.baseUrl() + "/goods/shop.html?seller_id=" + c.param("sellerId")));
    }

    /** JD promotion link of materialId (the goods link): {"clickURL","shortURL"}. */
    private Reply jdUrl(Call c) {
        Goods g = resolve("jd", c.param("materialId"));
        if (g == null || !"jd".equals(g.platform)) {
            return Reply.fail("未找到该商品");
        }
        String url = link(g) + "?union=1" + (c.has("couponUrl") ? "&coupon=c" + g.id : "");
        return Reply.ok(Map.of("clickURL", url, "shortURL", link(g)));
    }

    /** Whether the user has authorized PDD; before that, the page that does it. */
    private Reply pddAuthority(Call c) {
        UserRecord u = c.requireUser();
        boolean bound = pddBound.getOrDefault(u.user_id, false);
        String page = StubServer.baseUrl() + "/pdd/authorize.html?user_id=" + u.user_id;
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("bind", bound ? 1 : 0);
        b.put("mobileUrl", page);
        b.put("url", page);
        return Reply.ok(b);
    }

    private Reply pddAuthorize(Call c) {
        UserRecord u = c.user() != null ? c.user() : State.get().userById(c.param("user_id"));
        if (u == null) {
            return Reply.text(400, "text/html; charset=utf-8", "<html><body>请先登录</body></html>");
        }
        pddBound.put(u.user_id, true);
        return Reply.text(200, "text/html; charset=utf-8", "<html><body>授权成功</body></html>");
    }

    /** PDD promotion links of goods_id / goods_sign; mobileUrl carries launch_url. */
    private Reply pddUrl(Call c) {
        Goods g = find("pdd", c.param("goods_id"));
        if (g == null) {
            g = find("pdd", c.param("goods_sign"));
        }
        if (g == null) {
            return Reply.fail("未找到该商品");
        }
        String launch = "goods.html?goods_id=" + g.id + "&goods_sign=" + g.sign;
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("mobileUrl", link(g) + "?launch_url=" + URLEncoder.encode(launch, StandardCharsets.UTF_8));
        b.put("url", link(g));
        b.put("shortUrl", link(g));
        return Reply.ok(b);
    }

    private Reply userAction(Call c) {
        State.get().countEvent("goods_" + c.param("type", "action"));
        return Reply.ok(null);
    }

    // ---- collections (type 10) and footprint (type 20)

    private Reply collAdd(Call c) {
        UserRecord u = c.requireUser();
        if (!c.has("coll_id") || !c.has("module_key")) {
            return Reply.fail("参数错误");
        }
        String type = c.param("type", "10");
        Coll r = findColl(u, type, c.param("module_key"), c.param("coll_id"));
        if (r == null) {
            r = new Coll();
            r.id = ++lastCollId;
            r.user_id = u.user_id;
            r.type = type;
            r.module_key = c.param("module_key");
            r.coll_id = c.param("coll_id");
            r.cre_time = now("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
            colls.add(r);
        }
        r.coll_icon = c.param("coll_icon", "");
        r.coll_title = c.param("coll_title", "");
        r.coll_url = c.param("coll_url", "");
        r.coll_info = c.param("coll_info", "");
        lastCollTime = Math.max(lastCollTime + 1, System.currentTimeMillis());
        r.updated = lastCollTime;
        r.upd_time = now("yyyy-MM-dd HH:mm:ss", r.updated);
        return Reply.ok(null, "10".equals(type) ? "收藏成功" : "");
    }

    private Reply collGet(Call c) {
        UserRecord u = c.requireUser();
        Coll r = findColl(u, c.param("type", "10"), c.param("module_key"), c.param("coll_id"));
        return r == null ? Reply.ok("null") : Reply.ok(collBean(r));
    }

    /** Deletes the coll_list entries ([{"module_key","coll_id"}] as JSON text) of the type. */
    private Reply collDel(Call c) {
        UserRecord u = c.requireUser();
        List<?> list;
        try {
            list = StubServer.GSON.fromJson(c.param("coll_list", ""), List.class);
        } catch (RuntimeException e) {
            list = null;
        }
        if (list == null || list.isEmpty()) {
            return Reply.fail("请选择要删除的商品");
        }
        String type = c.param("type", "10");
        int removed = 0;
        for (Object o : list) {
            if (o instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) o;
                Coll r = findColl(u, type, String.valueOf(m.get("module_key")), String.valueOf(m.get("coll_id")));
                if (r != null && colls.remove(r)) {
                    removed++;
                }
            }
        }
        return removed == 0 ? Reply.fail("删除失败") : Reply.ok(null);
    }

    /** The user's collections or footprint of the type, newest change first, paged. */
    private Reply collList(Call c) {
        UserRecord u = c.requireUser();
        String type = c.param("type", "10");
        List<Coll> mine = new ArrayList<>();
        for (Coll r : colls) {
            if (r.user_id.equals(u.user_id) && r.type.equals(type)) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparingLong((Coll r) -> r.updated).reversed());
        int from = offset(c);
        int size = parseInt(c.param("size"), 20);
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = from; i < mine.size() && i < from + size; i++) {
            out.add(collBean(mine.get(i)));
        }
        return Reply.ok(out);
    }

    private Coll findColl(UserRecord u, String type, String moduleKey, String collId) {
        for (Coll r : colls) {
            if (r.user_id.equals(u.user_id) && r.type.equals(type) && r.module_key.equals(moduleKey) && r.coll_id.equals(collId)) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> collBean(Coll r) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("id", r.id);
        b.put("user_id", r.user_id);
        b.put("coll_id", r.coll_id);
        b.put("coll_icon", r.coll_icon);
        b.put("coll_title", r.coll_title);
        b.put("coll_url", r.coll_url);
        b.put("coll_info", r.coll_info);
        b.put("module_key", r.module_key);
        b.put("cre_time", r.cre_time);
        b.put("upd_time", r.upd_time);
        b.put("is_del", 0);
        return b;
    }

    // ---- new-user rebate coupons

    /** Every rebate coupon on offer to new users. */
    private Reply couponOffers(Call c) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Coupon o : offers) {
            out.add(couponBean(o, System.currentTimeMillis()));
        }
        return Reply.ok(out);
    }

    /** The coupons the user (session, else user_id) holds. */
    private Reply couponHeld(Call c) {
        UserRecord u = c.user() != null ? c.user() : State.get().userById(c.param("user_id"));
        return Reply.ok(heldBeans(u));
    }

    /** Claims the offered coupons once per user; answers the coupons the user now holds. */
    private Reply couponReceive(Call c) {
        UserRecord u = c.requireUser();
        for (Coupon h : held) {
            if (h.userId.equals(u.user_id)) {
                return Reply.fail("您已领取过新人返利券");
            }
        }
        long now = System.currentTimeMillis();
        for (Coupon o : offers) {
            Coupon h = new Coupon();
            h.couponId = o.couponId;
            h.name = o.name;
            h.value = o.value;
            h.days = o.days;
            h.receiveId = String.valueOf(++lastReceiveId);
            h.userId = u.user_id;
            h.start = now;
            held.add(h);
        }
        return Reply.ok(heldBeans(u), "领取成功");
    }

    /** Marks the user's coupon receive_coupon_id used (for goods_id on platform). */
    private Reply couponUse(Call c) {
        UserRecord u = c.requireUser();
        for (Coupon h : held) {
            if (h.userId.equals(u.user_id) && h.receiveId.equals(c.param("receive_coupon_id"))) {
                if (h.used) {
                    return Reply.fail("该优惠券已使用");
                }
                if (h.start + h.days * 24 * 3600 * 1000L < System.currentTimeMillis()) {
                    return Reply.fail("该优惠券已过期");
                }
                h.used = true;
                return Reply.ok(null);
            }
        }
        return Reply.fail("优惠券不存在");
    }

    /** Stand-in helper: the held coupon receive_coupon_id counts as claimed so long ago that it has expired. */
    private Reply couponExpire(Call c) {
        for (Coupon h : held) {
            if (h.receiveId.equals(c.param("receive_coupon_id"))) {
                h.start = System.currentTimeMillis() - (h.days + 1) * 24 * 3600 * 1000L;
                return Reply.ok(couponBean(h, h.start));
            }
        }
        return Reply.fail("优惠券不存在");
    }

    private List<Map<String, Object>> heldBeans(UserRecord u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Coupon h : held) {
            if (u != null && h.userId.equals(u.user_id)) {
                out.add(couponBean(h, h.start));
            }
        }
        return out;
    }

    /** The app's RebateCouponBean; limit lists are JSON-array text as RebateCouponManager reads them. */
    private static Map<String, Object> couponBean(Coupon o, long start) {
        Map<String, Object> b = new LinkedHashMap<>();
        b.put("receive_coupon_id", o.receiveId == null ? "" : o.receiveId);
        b.put("coupon_id", o.couponId);
        b.put("name", o.name);
        b.put("remarks", "下单返利时额外返" + o.value + "元");
        b.put("value", o.value);
        b.put("value_type", "1");
        b.put("time_des", "x前有效");
        b.put("time", o.days);
        b.put("start_time", now("yyyy-MM-dd HH:mm", start));
        b.put("end_time", now("yyyy-MM-dd HH:mm", start + o.days * 24 * 3600 * 1000L));
        b.put("type", 1);
        b.put("is_used", o.used ? 1 : 0);
        b.put("receive_type", 1);
        b.put("num", 1);
        b.put("receive_num", o.receiveId == null ? 0 : 1);
        b.put("can_share", "0");
        b.put("is_new", 1);
        b.put("limit_des", "全平台商品可用");
        b.put("limit_list", "");
        b.put("use_limit_list", "");
        return b;
    }

    // ---- helpers

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String fmt(double v) {
        String s = String.valueOf(round(v));
        return s.endsWith(".0") ? s.substring(0, s.length() - 2) : s;
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
