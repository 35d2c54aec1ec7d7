// Stand-in backend: users and sessions (register, log in, bind, unbind, profile, SMS codes, invite code, one-click login).
package stub.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * The user endpoints of com/my/m/user (under app_absolute_host + "/account"), AccountTaskUrl
 * (/taobao/...) and UserFriendCodeLoader. A login answers the user and sets the session cookie;
 * the endpoints that act on "the current user" need that cookie.
 */
public class UserArea implements Area {

    private static final String PHONE = "1\\d{10}";

    /** The phone number of each device (the imei the app sends): set by /stub/devicePhone.json, else made on its first one-click login. */
    private final Map<String, String> devicePhones = new HashMap<>();
    private final Random random = new Random();

    @Override
    public void register(StubServer s) {
        s.on("/account/userLogin.json", this::login);
        s.on("/account/userRegister.json", this::register);
        s.on("/account/userRegisterAndLogin.json", this::registerAndLogin);
        s.on("/account/userBind.json", this::bind);
        s.on("/account/untying.json", this::unbind);
        s.on("/account/userPhoneUpd.json", this::changePhone);
        s.on("/account/userInfo.json", this::userInfo);
        s.on("/user/userServerGetByUserId", this::userCard);
        s.on("/taobao/shopUserLogin.json", this::taobaoLogin);
        s.on("/taobao/shopUserUpd.json", this::update);
        s.on("/taobao/obtainGet.json", this::sendCode);
        s.on("/userCode.json", this::inviteCode);
        s.on("/stub/smsCode.json", this::readCode);
        s.on("/stub/userBan.json", this::ban);
        s.on("/taobao/account/loginTokenVerify", this::loginTokenVerify);
        s.on("/stub/devicePhone.json", this::devicePhone);
    }

    // ---- log in and register

    /** POST wechat_app_id/wechat/unionid | qq | taobao_id | phone+obtain: an existing user only. */
    private Reply login(Call c) {
        String[] id = identity(c, false);
        if (id == null) {
            return Reply.fail("缺少账号信息");
        }
        Reply bad = checkPhone(c, id);
        if (bad != null) {
            return bad;
        }
        UserRecord u = lookup(c, id);
        if (u == null) {
            return Reply.fail("no_user", "该账号尚未注册");
        }
        return startSession(c, u);
    }

    /** POST wechat | qq | phone+obtain: a new user only. */
    private Reply register(Call c) {
        String[] id = identity(c, false);
        if (id == null || "taobao_id".equals(id[0])) {
            return Reply.fail("缺少账号信息");
        }
        Reply bad = checkPhone(c, id);
        if (bad != null) {
            return bad;
        }
        if (lookup(c, id) != null) {
            return Reply.fail("registered", "该账号已注册，请直接登录");
        }
        return startSession(c, create(c, id));
    }

    /** POST wechat | qq | phone+obtain | phone+verifyToken | guest: the user, made if new. */
    private Reply registerAndLogin(Call c) {
        String[] id = identity(c, true);
        if (id == null) {
            return Reply.fail("缺少账号信息");
        }
        Reply bad = checkPhone(c, id);
        if (bad != null) {
            return bad;
        }
        if ("guest".equals(id[0]) && "null".equals(id[1])) {
            // A device without a stored guest id gets a new guest account.
            id[1] = "guest" + java.util.UUID.randomUUID().toString().substring(0, 8);
        }
        UserRecord u = lookup(c, id);
        return startSession(c, u != null ? u : create(c, id));
    }

    /** GET taobao_id (+utdid): the Taobao login; a new Taobao id registers. */
    private Reply taobaoLogin(Call c) {
        if (!c.has("taobao_id")) {
            return Reply.fail("缺少淘宝账号");
        }
        String[] id = {"taobao_id", c.param("taobao_id")};
        UserRecord u = lookup(c, id);
        return startSession(c, u != null ? u : create(c, id));
    }

    private Reply startSession(Call c, UserRecord u) {
        if (u.banned) {
            return Reply.fail("banned", State.BAN_MESSAGE);
        }
        c.setCookie(State.SESSION_COOKIE, State.get().openSession(u));
        return Reply.ok(u);
    }

    /** {field, value} of the account the request names, or null. */
    private static String[] identity(Call c, boolean guest) {
        if (c.has("wechat") || c.has("wechat_app_id")) {
            return new String[]{"wechat", c.param("wechat", c.param("wechat_app_id"))};
        }
        for (String f : new String[]{"qq", "taobao_id", "phone"}) {
            if (c.has(f)) {
                return new String[]{f, c.param(f)};
            }
        }
        if (guest && c.param("guest") != null) {
            return new String[]{"guest", c.param("guest", "null")};
        }
        return null;
    }

    private static UserRecord lookup(Call c, String[] id) {
        if ("wechat".equals(id[0]) && c.has("unionid")) {
            UserRecord u = State.get().findUser("unionid", c.param("unionid"));
            if (u != null) {
                return u;
            }
        }
        return State.get().findUser(id[0], id[1]);
    }

    private static UserRecord create(Call c, String[] id) {
        UserRecord u = State.get().newUser();
        set(u, id[0], id[1]);
        if ("wechat".equals(id[0])) {
            u.unionid = c.param("unionid", "");
        } else if ("phone".equals(id[0])) {
            u.name = "用户" + id[1].substring(7);
        } else if ("guest".equals(id[0])) {
            u.name = "游客" + u.id;
        }
        return u;
    }

    /**
     * For a phone account: the phone must be well formed and proven by its SMS code (obtain), a
     * one-click token (verifyToken), or a proof made in the last minutes. Null when fine.
     */
    private static Reply checkPhone(Call c, String[] id) {
        if (!"phone".equals(id[0])) {
            return null;
        }
        if (!id[1].matches(PHONE)) {
            return Reply.fail("手机号码格式不正确");
        }
        State st = State.get();
        if (c.has("obtain") ? st.checkCode(id[1], c.param("obtain")) : c.has("verifyToken") || st.phoneVerified(id[1])) {
            st.markPhoneVerified(id[1]);
            return null;
        }
        return Reply.fail("验证码错误或已过期");
    }

    // ---- bind, unbind, change phone, profile

    /** POST one account kind and status "true" (bind) or "false" (remove) for the session user. */
    private Reply bind(Call c) {
        UserRecord u = c.requireUser();
        boolean add = !"false".equals(c.param("status"));
        String[] id;
        String label;
        if (c.has("wechat") || c.has("wechat_app_id")) {
            id = new String[]{"wechat", c.param("wechat", c.param("wechat_app_id"))};
            label = "微信";
        } else if (c.has("qq")) {
            id = new String[]{"qq", c.param("qq")};
            label = "QQ";
        } else if (c.has("taobao_id")) {
            id = new String[]{"taobao_id", c.param("taobao_id")};
            label = "淘宝账号";
        } else if (c.has("phone")) {
            id = new String[]{"phone", c.param("phone")};
            label = "手机号";
        } else if (c.has("alipay_account")) {
            if (add) {
                u.alipay_account = c.param("alipay_account");
                u.alipay_name = c.param("alipay_name", u.alipay_name);
            } else {
                u.alipay_account = u.alipay_name = "";
            }
            return Reply.ok(u);
        } else if (c.has("wx_account")) {
            u.wx_account = add ? c.param("wx_account") : "";
            return Reply.ok(u);
        } else {
            return Reply.fail("缺少绑定信息");
        }
        if (!add) {
            set(u, id[0], "");
            if ("wechat".equals(id[0])) {
                u.unionid = "";
            }
            return Reply.ok(u);
        }
        Reply bad = checkPhone(c, id);
        if (bad != null) {
            return bad;
        }
        UserRecord other = lookup(c, id);
        if (other != null && other != u) {
            return Reply.fail("该" + label + "已绑定其他账号");
        }
        set(u, id[0], id[1]);
        if ("wechat".equals(id[0])) {
            u.unionid = c.param("unionid", u.unionid);
        }
        // A platform nick replaces the default name only.
        if (c.has("nick") && u.name.equals("用户" + u.id)) {
            u.name = c.param("nick");
        }
        return Reply.ok(u);
    }

    /** POST untyingtype: clears that account of the session user. */
    private Reply unbind(Call c) {
        UserRecord u = c.requireUser();
        String type = c.param("untyingtype", "");
        String[] fields;
        switch (type) {
            case "wechat_app_id":
            case "wechat":
                fields = new String[]{"wechat", "unionid"};
                break;
            case "alipay_account":
                fields = new String[]{"alipay_account", "alipay_name"};
                break;
            case "taobao_id":
                // the Taobao authorization (AccountArea's /taobao/pdum/get) set the other two
                fields = new String[]{"taobao_id", "special_id", "relation_id"};
                break;
            case "wx_account":
            case "qq":
                fields = new String[]{type};
                break;
            default:
                return Reply.fail("不支持的解绑类型");
        }
        if (get(u, fields[0]).isEmpty()) {
            return Reply.fail("未绑定该账号");
        }
        for (String f : fields) {
            set(u, f, "");
        }
        return Reply.ok(u);
    }

    /** POST phone+obtain: the session user's new phone; failures carry "error" (1006 code, 1007 taken). */
    private Reply changePhone(Call c) {
        UserRecord u = c.requireUser();
        String phone = c.param("phone", "");
        if (!phone.matches(PHONE)) {
            return Reply.fail("手机号码格式不正确").put("error", "1005");
        }
        if (!State.get().checkCode(phone, c.param("obtain", ""))) {
            return Reply.fail("验证码错误或已过期").put("error", "1006");
        }
        UserRecord other = State.get().findUser("phone", phone);
        if (other != null && other != u) {
            return Reply.fail("该手机号已绑定其他账号").put("error", "1007");
        }
        u.phone = phone;
        return Reply.ok(u);
    }

    /** name, icon_url, gender, province, city, realName: each non-empty one replaces the stored value. */
    private Reply update(Call c) {
        UserRecord u = c.requireUser();
        for (String f : new String[]{"name", "icon_url", "gender", "province", "city", "realName"}) {
            if (c.has(f)) {
                set(u, f, c.param(f));
            }
        }
        return Reply.ok(u);
    }

    // ---- lookups

    /** phone | taobao_id | wechat | qq | user_id: the user owning it, for checks before a login or bind. */
    private Reply userInfo(Call c) {
        for (String f : new String[]{"phone", "taobao_id", "wechat", "qq", "user_id"}) {
            if (c.has(f)) {
                UserRecord u = State.get().findUser(f, c.param(f));
                return u != null ? Reply.ok(u) : Reply.fail("no_user", "用户不存在");
            }
        }
        return Reply.fail("缺少账号信息");
    }

    /** user_id: another user's name card (user_id, id, name, icon_url). */
    private Reply userCard(Call c) {
        UserRecord u = State.get().userById(c.param("user_id"));
        return u != null ? Reply.ok(u.publicCard()) : Reply.fail("no_user", "用户不存在");
    }

    /** The session user's own invite code, made on first request; it is the message. */
    private Reply inviteCode(Call c) {
        UserRecord u = c.requireUser();
        if (u.invitation_code.isEmpty()) {
            String code;
            do {
                code = Long.toString(Long.parseLong(u.id) * 7919 + (System.nanoTime() & 0xfff), 36).toUpperCase();
            } while (State.get().findUser("invitation_code", code) != null);
            u.invitation_code = code;
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("invitation_code", u.invitation_code);
        return Reply.ok(data, u.invitation_code);
    }

    // ---- one-click login

    /**
     * loginToken (the one-click SDK's login token; the SDK is a stand-in, so any non-empty value)
     * and imei: data {phone}, the number of the device's SIM, which counts as verified.
     */
    private Reply loginTokenVerify(Call c) {
        if (!c.has("loginToken")) {
            return Reply.fail("一键登录失败，请使用其他方式登录");
        }
        if (!c.has("imei")) {
            return Reply.fail("无法获取本机号码");
        }
        String phone = devicePhones.get(c.param("imei"));
        if (phone == null) {
            do {
                phone = "139" + String.format("%08d", random.nextInt(100000000));
            } while (State.get().findUser("phone", phone) != null || devicePhones.containsValue(phone));
            devicePhones.put(c.param("imei"), phone);
        }
        State.get().markPhoneVerified(phone);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("phone", phone);
        return Reply.ok(data);
    }

    /** Stand-in only: imei and phone, the number of that device's SIM (what one-click login proves). */
    private Reply devicePhone(Call c) {
        String phone = c.param("phone", "");
        if (!c.has("imei") || !phone.matches(PHONE)) {
            return Reply.fail("缺少设备或手机号码");
        }
        devicePhones.put(c.param("imei"), phone);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("imei", c.param("imei"));
        data.put("phone", phone);
        return Reply.ok(data);
    }

    // ---- SMS code

    /** phone: makes a new 4-digit code and "sends" it (it is logged, and /stub/smsCode.json reads it). */
    private Reply sendCode(Call c) {
        String phone = c.param("phone", "");
        if (!phone.matches(PHONE)) {
            return Reply.fail("手机号码格式不正确");
        }
        String code = State.get().sendCode(phone);
        System.out.println("stub server: SMS code for " + phone + " is " + code);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("phone", phone);
        return Reply.ok(data, "验证码已发送");
    }

    /** Stand-in only: the phone's valid code, as the phone owner would read it. */
    private Reply readCode(Call c) {
        String code = State.get().lastCode(c.param("phone", ""));
        if (code == null) {
            return Reply.fail("no_code", "没有发送给该号码的有效验证码");
        }
        Map<String, String> data = new LinkedHashMap<>();
        data.put("phone", c.param("phone"));
        data.put("code", code);
        return Reply.ok(data);
    }

    /** Stand-in only: user_id and banned=true|false; a banned user's logins answer the ban message. */
    private Reply ban(Call c) {
        UserRecord u = State.get().userById(c.param("user_id"));
        if (u == null) {
            return Reply.fail("no_user", "用户不存在");
        }
        u.banned = !"false".equals(c.param("banned"));
        return Reply.ok(u);
    }

    private static String get(UserRecord u, String field) {
        try {
            return (String) UserRecord.class.getField(field).get(u);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }

    private static void set(UserRecord u, String field, String value) {
        try {
            UserRecord.class.getField(field).set(u, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(field, e);
        }
    }
}
