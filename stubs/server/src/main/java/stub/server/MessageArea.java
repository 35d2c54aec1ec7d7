// Stand-in backend: the messages area (the IM user signature, activity news).
package stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * <ul>
 * <li>/taobao/tencentIm/getUserSig (session; user_id): the IM signature of the session user,
 * {"userSig":...}, signed with this server's key and valid 7 days; another user's id is refused;</li>
 * <li>/taobao/shopNews.json (time "yyyy-MM-dd HH:mm:ss", user_id ignored): the activity news
 * published after the time, oldest first (the app keeps the time of its last fetch);</li>
 * <li>/stub/addNews.json (title, text; stand-in only): publishes a news item now.</li>
 * </ul>
 * Three news items are made at start, published one week, two days and one hour ago.
 */
public class MessageArea implements Area {

    static final int IM_APP_ID = 1400445131;
    static final long SIG_EXPIRE_SECONDS = 7 * 24 * 3600;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final byte[] sigKey = new byte[32];
    private final List<Map<String, Object>> news = new ArrayList<>();

    public MessageArea() {
        new SecureRandom().nextBytes(sigKey);
        long now = System.currentTimeMillis();
        addNews("新人专享", "新用户首单返利翻倍", now - 7 * 24 * 3600_000L);
        addNews("周末狂欢", "周末领券下单，返利加码", now - 2 * 24 * 3600_000L);
        addNews("限时秒杀", "今晚8点限时秒杀开抢", now - 3600_000L);
    }

    @Override
    public void register(StubServer s) {
        s.on("/taobao/tencentIm/getUserSig", this::userSig);
        s.on("/taobao/shopNews.json", this::shopNews);
        s.on("/stub/addNews.json", this::publish);
    }

    private Reply userSig(Call c) throws Exception {
        UserRecord u = c.requireUser();
        if (!c.has("user_id")) {
            return Reply.fail("缺少用户id");
        }
        if (!c.param("user_id").equals(u.user_id)) {
            return Reply.fail("用户不匹配");
        }
        long time = System.currentTimeMillis() / 1000;
        String content = u.user_id + "\n" + IM_APP_ID + "\n" + time + "\n" + SIG_EXPIRE_SECONDS;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(sigKey, "HmacSHA256"));
        Map<String, Object> sig = new LinkedHashMap<>();
        sig.put("TLS.identifier", u.user_id);
        sig.put("TLS.sdkappid", IM_APP_ID);
        sig.put("TLS.time", time);
        sig.put("TLS.expire", SIG_EXPIRE_SECONDS);
        sig.put("TLS.sig", Base64.getEncoder().encodeToString(mac.doFinal(content.getBytes(StandardCharsets.UTF_8))));
        String userSig = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(StubServer.GSON.toJson(sig).getBytes(StandardCharsets.UTF_8));
        Map<String, String> data = new LinkedHashMap<>();
        data.put("userSig", userSig);
        return Reply.ok(data);
    }

    /** The app sends the time with its space already written as %20, so it is decoded once more. */
    private Reply shopNews(Call c) {
        String raw = URLDecoder.decode(c.param("time", "1970-01-01 00:00:00"), StandardCharsets.UTF_8);
        long after;
        try {
            after = new SimpleDateFormat(TIME).parse(raw.trim()).getTime();
        } catch (ParseException e) {
            return Reply.fail("时间格式错误");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> item : news) {
            // whole seconds, as the time the app sends
            if ((Long) item.get("time") / 1000 * 1000 > after) {
                found.add(item);
            }
        }
        return Reply.ok(found);
    }

    private Reply publish(Call c) {
        if (!c.has("title")) {
            return Reply.fail("缺少标题");
        }
        return Reply.ok(addNews(c.param("title"), c.param("text", ""), System.currentTimeMillis()));
    }

    private Map<String, Object> addNews(String title, String text, long time) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", news.size() + 1);
        item.put("title", title);
        item.put("text", text);
        item.put("create_time", new SimpleDateFormat(TIME).format(new Date(time)));
        item.put("time", time);
        news.add(item);
        return item;
    }
}
