// Stand-in backend: a stored user; its fields are the JSON keys of the app's com.my.m.user.User.
package stub.server;

/**
 * Written as the "data" of every user reply (Gson and fastjson read it into the app's User). id
 * and user_id carry the same number. Unset fields are "" so the app never meets a null.
 */
public final class UserRecord {

    public String user_id = "";
    public String id = "";
    public String name = "";
    public String icon_url = "";
    public String phone = "";
    public String invitation_code = "";
    public String friend_code = "";
    public String wechat = "";
    public String unionid = "";
    public String qq = "";
    public String taobao_id = "";
    public String special_id = "";
    public String relation_id = "";
    public String realName = "";
    public String gender = "";
    public String province = "";
    public String city = "";
    public String alipay_account = "";
    public String alipay_name = "";
    public String wx_account = "";
    public String guest = "";
    public String create_time = "";

    /** Set through /stub/userBan.json; logins and session calls then answer the ban message. */
    transient boolean banned;

    /** The few fields another user may see (name card). */
    public java.util.Map<String, String> publicCard() {
        java.util.Map<String, String> c = new java.util.LinkedHashMap<>();
        c.put("user_id", user_id);
        c.put("id", id);
        c.put("name", name);
        c.put("icon_url", icon_url);
        return c;
    }
}
