// Stand-in backend: the rights area (new-user rights, limit-free goods).
package stub.server;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * <ul>
 * <li>/taobao/user/userRights (session; type firstorder|receiveTlj): {"userrights":bool}; a user has
 * both rights (new-user coupons, gift money) until their first rebate order;</li>
 * <li>/couponadmin/limitFreeGoods.json (session optional): {"header":{"image"},"items":[{name,
 * sub_title, goods_image, coupons_money, per_face, first_money, link}]}; first_money (the first-order
 * subsidy) is given only to a user without rebate orders.</li>
 * </ul>
 * The limit-free goods are made at start.
 */
public class RightsArea implements Area {

    /** name, sub title, price after coupon, gift money face value, first-order subsidy */
    private static final String[][] LIMIT_FREE = {
            {"保温杯", "316不锈钢 500ml", "39.9", "10", "20"},
            {"抽纸", "3层 24包整箱", "29.9", "10", "15"},
            {"数据线", "快充 1米 两条装", "19.9", "5", "10"},
            {"袜子", "纯棉 5双装", "25", "5", "15"},
    };

    @Override
    public void register(StubServer s) {
        s.on("/taobao/user/userRights", this::userRights);
        s.on("/couponadmin/limitFreeGoods.json", this::limitFreeGoods);
    }

    private Reply userRights(Call c) {
        UserRecord u = c.requireUser();
        String type = c.param("type", "");
        if (!type.equals("firstorder") && !type.equals("receiveTlj")) {
            return Reply.fail("未知的权益类型");
        }
        return Reply.ok(Map.of("userrights", isNewUser(u)));
    }

    private Reply limitFreeGoods(Call c) {
        UserRecord u = c.user();
        boolean newUser = u != null && isNewUser(u);
        List<Map<String, String>> items = new ArrayList<>();
        int n = 0;
        for (String[] g : LIMIT_FREE) {
            n++;
            String page = c.baseUrl() + "/goods/words.html?word=" + URLEncoder.encode(g[0], StandardCharsets.UTF_8);
            Map<String, String> item = new LinkedHashMap<>();
            item.put("name", g[0]);
            item.put("sub_title", g[1]);
            item.put("goods_image", c.baseUrl() + "/image/limit_free_" + n + "_300x300.png");
            item.put("coupons_money", g[2]);
            item.put("per_face", g[3]);
            item.put("first_money", newUser ? g[4] : "0");
            item.put("link", "couponweb://app/web?appkey=@appkey&title=" + URLEncoder.encode("限量购", StandardCharsets.UTF_8)
                    + "&url=" + URLEncoder.encode(page, StandardCharsets.UTF_8));
            items.add(item);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("header", new LinkedHashMap<>(Map.of("image", c.baseUrl() + "/image/limit_free_header_750x120.png")));
        data.put("items", items);
        return Reply.ok(data);
    }

    /** A user is new until their first rebate order. */
    private static boolean isNewUser(UserRecord u) {
        for (AccountArea.Rebate r : AccountArea.running.rebates) {
            if (r.user_id.equals(u.id)) {
                return false;
            }
        }
        return true;
    }
}
