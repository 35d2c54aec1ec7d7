// Stand-in backend: the account area (income, withdrawals, rebate orders, share rewards, team, friends, bind phone, Taobao token, cancel).
package stub.server;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Money and orders of the session user. Income records make the balance (a withdrawal is a
 * negative record of type 30); orders come in through /stub/addOrder.json (a tracked purchase)
 * or the app's apply-by-order-number, and /stub/settleOrder.json settles them, paying the buyer
 * (type 10), the sharer (50) and the team leader (70). A user's team is led by the user when
 * someone bound the user's invite code, else by the user's inviter; a user with neither has none.
 * <p>
 * Paths (all but /taobao/oauth/token and /stub/* act on the session user):
 * /taobao/shopIncomeMoneyGet.json (balance by type), /taobao/income/effectincome (waiting money),
 * /taobao/shopIncomeGet.json (income records; type, start_page, size),
 * /LafengOrderReturn/getAllShop.json, getProductById.json (productId), taoBaoOrderAdd.json
 * (product_id, product_formatId, number, pay_name: the withdrawal), getOrderForm.json (withdrawals),
 * /taobao/shopRebateGet.json (order_status 0|2|6|4), shopRebateDel.json (order_num),
 * shopRebateAdd.json (order_num), /taobao/shopShare.json (method select|getShareMoneyAndNum|del),
 * /taobao/user/team/getteam, getteammember, updTeamMember (wx_account, wx_show), getteamorder (status),
 * /taobao/userFriend.json (method friendGet | friendAdd with code), /userFriend.json (method select:
 * friends | detail: own invite code), /shopExchange.json (method add: value, type, account, name),
 * /taobao/shopUserPhone.json (phone, obtain), /taobao/oauth/token (code, grant_type; the raw OAuth
 * token reply), /taobao/pdum/get (accesstoken, pdumtype), /taobao/account/userCancel,
 * /stub/addOrder.json and /stub/settleOrder.json (stand-in only, see their comments).
 */
public class AccountArea implements Area {

    static final String ORDER_FROM_SHARE = "分享有赏";
    static final String ORDER_FROM_INVITE = "邀请好友";

    /** One income record; type 10 rebate, 20 invite reward, 30 withdrawal, 50 share, 70 team. */
    static final class Income {
        String info;
        String order_num;
        String create_time;
        double money;
        String type;
        transient String owner;
    }

    /** A rebate order (RebateRecord); order_status 2 wait, 6 done, 4 failed; status 0 wait, 1 done, 2 failed. */
    static final class Rebate {
        int id;
        String user_id = "";
        String app_key = "";
        String pub_app_key = "";
        String icon_url = "";
        String auction_infos = "";
        String buyer_id = "";
        String create_time;
        String update_time = "";
        String failure_info = "";
        String from_where = "";
        String goods_name = "";
        double goods_price;
        int is_show = 1;
        String msg_id = "";
        String order_num;
        int order_status = 2;
        double rebate_money;
        int status;
        int is_true = 1;
        transient String platform = "tb";
        transient String goods_id = "";
    }

    /** A share-reward order of its owner (ShareRewardOrderBean); status 0 wait, 1 arrived, 2 expired. */
    static final class ShareOrder {
        String goods_id = "";
        String platform = "tb";
        String goods_name = "";
        String goods_image = "";
        String user_id;
        String order_num;
        String order_from;
        String create_time;
        String update_time = "";
        int status;
        double goods_price;
        double share_money;
    }

    /** An order of a team member as its team leader sees it (TeamOrderBean). */
    static final class TeamOrder {
        String order_num;
        String create_time;
        String update_time = "";
        String buyer_name;
        String click_user_id;
        int status;
        double share_money;
        transient String leader;
    }

    /** One withdrawal (ExchangeDetailBean keys). */
    static final class Exchange {
        String status;
        String product_format;
        String fail_reason = "";
        String img_url;
        String order_time;
        String order_finish_time = "";
        String address;
        transient String owner;
    }

    private final SecureRandom random = new SecureRandom();
    private final List<Income> incomes = new ArrayList<>();
    /** The registered account area (RightsArea reads its rebate orders). */
    static AccountArea running;
    final List<Rebate> rebates = new ArrayList<>();
    private final List<ShareOrder> shares = new ArrayList<>();
    private final List<TeamOrder> teamOrders = new ArrayList<>();
    private final List<Exchange> exchanges = new ArrayList<>();
    /** user id to {wx_account, wx_show, time of binding the inviter's code} */
    private final Map<String, String[]> members = new HashMap<>();
    /** issued Taobao access tokens */
    private final Map<String, Long> tokens = new HashMap<>();
    private int lastRebateId = 0;

    @Override
    public void register(StubServer s) {
        running = this;
        s.on("/taobao/shopIncomeMoneyGet.json", this::incomeTotals);
        s.on("/taobao/income/effectincome", this::predictIncome);
        s.on("/taobao/shopIncomeGet.json", this::incomeList);
        s.on("/LafengOrderReturn/getAllShop.json", this::exchangeGoods);
        s.on("/LafengOrderReturn/getProductById.json", this::exchangeGoodsDetail);
        s.on("/LafengOrderReturn/taoBaoOrderAdd.json", this::withdraw);
        s.on("/LafengOrderReturn/getOrderForm.json", this::withdrawals);
        s.on("/shopExchange.json", this::withdrawAdd);
        s.on("/taobao/shopRebateGet.json", this::rebateList);
        s.on("/taobao/shopRebateDel.json", this::rebateDelete);
        s.on("/taobao/shopRebateAdd.json", this::rebateApply);
        s.on("/taobao/shopShare.json", this::share);
        s.on("/taobao/user/team/getteamorder", this::teamOrderList);
        s.on("/taobao/user/team/getteam", this::team);
        s.on("/taobao/user/team/getteammember", this::teamMembers);
        s.on("/taobao/user/team/updTeamMember", this::teamMemberUpdate);
        s.on("/taobao/userFriend.json", this::friend);
        s.on("/userFriend.json", this::friendList);
        s.on("/taobao/shopUserPhone.json", this::bindPhone);
        s.on("/taobao/oauth/token", this::taobaoToken);
        s.on("/taobao/pdum/get", this::specialId);
        s.on("/taobao/account/userCancel", this::cancel);
        s.on("/stub/addOrder.json", this::addOrder);
        s.on("/stub/settleOrder.json", this::settleOrder);
    }

    // ---- income

    /** The balance by type: [{type, money}], summed over the user's income records. */
    private Reply incomeTotals(Call c) {
        UserRecord u = c.requireUser();
        Map<String, Double> sums = new LinkedHashMap<>();
        for (Income i : incomes) {
            if (i.owner.equals(u.id)) {
                sums.merge(i.type, i.money, Double::sum);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<String, Double> e : sums.entrySet()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("type", Integer.parseInt(e.getKey()));
            m.put("money", round(e.getValue()));
            data.add(m);
        }
        return Reply.ok(data);
    }

    /** Money still waiting (unsettled orders of the user, shares and team), by order age. */
    private Reply predictIncome(Call c) {
        UserRecord u = c.requireUser();
        long now = System.currentTimeMillis();
        double[] sums = new double[4];
        List<Object[]> waiting = new ArrayList<>();
        for (Rebate r : rebates) {
            if (r.user_id.equals(u.id) && r.order_status == 2) {
                waiting.add(new Object[]{r.create_time, r.rebate_money});
            }
        }
        for (ShareOrder o : shares) {
            if (o.user_id.equals(u.id) && o.status == 0) {
                waiting.add(new Object[]{o.create_time, o.share_money});
            }
        }
        for (TeamOrder o : teamOrders) {
            if (o.leader.equals(u.id) && o.status == 0) {
                waiting.add(new Object[]{o.create_time, o.share_money});
            }
        }
        String today = now().substring(0, 10);
        for (Object[] w : waiting) {
            double money = (Double) w[1];
            long age = now - parse((String) w[0]);
            if (((String) w[0]).startsWith(today)) {
                sums[0] += money;
            }
            if (age < 7 * 86400000L) {
                sums[1] += money;
            }
            if (age < 30 * 86400000L) {
                sums[2] += money;
            }
            sums[3] += money;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("today_effectincome", round(sums[0]));
        data.put("sevenday_effectincome", round(sums[1]));
        data.put("thirtyday_effectincome", round(sums[2]));
        data.put("all_effectincome", round(sums[3]));
        return Reply.ok(data);
    }

    /** The user's income records, newest first, by page; "type" filters; withdrawals are left out. */
    private Reply incomeList(Call c) {
        UserRecord u = c.requireUser();
        String type = c.param("type", "");
        List<Income> mine = newestFirst(incomes, i -> i.owner.equals(u.id) && !"30".equals(i.type)
                && (type.isEmpty() || type.equals(i.type)));
        return Reply.ok(page(c, "start_page", mine));
    }

    private Income addIncome(String owner, String type, double money, String info, String orderNum) {
        Income i = new Income();
        i.owner = owner;
        i.type = type;
        i.money = round(money);
        i.info = info;
        i.order_num = orderNum == null ? "" : orderNum;
        i.create_time = now() + ".0";
        incomes.add(i);
        return i;
    }

    private double balance(String userId) {
        double sum = 0;
        for (Income i : incomes) {
            if (i.owner.equals(userId)) {
                sum += i.money;
            }
        }
        return round(sum);
    }

    // ---- withdrawal

    private static final String ALIPAY_GOODS_ID = "1";
    /** The Alipay withdrawal amounts: {format id, name, price, pay price (with the small-sum fee)}. */
    private static final String[][] ALIPAY_FORMATS = {
            {"11", "10元", "10", "10.5"},
            {"12", "30元", "30", "30"},
            {"13", "50元", "50", "50"},
            {"14", "100元", "100", "100"},
    };

    private Map<String, Object> alipayGoods() {
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("id", ALIPAY_GOODS_ID);
        g.put("type", "6");
        g.put("name", "支付宝提现");
        return g;
    }

    private Reply exchangeGoods(Call c) {
        List<Map<String, Object>> goods = new ArrayList<>();
        goods.add(alipayGoods());
        return Reply.ok(page(c, "startPage", goods));
    }

    private Reply exchangeGoodsDetail(Call c) {
        if (!ALIPAY_GOODS_ID.equals(c.param("productId"))) {
            return Reply.fail("商品不存在");
        }
        Map<String, Object> g = alipayGoods();
        g.put("images", StubServer.baseUrl() + "/image/alipay_750x400.png");
        g.put("parameter", "到账方式：支付宝,到账时间：每周五");
        g.put("dispute_escription", "单笔最低提现" + (exchangeMin() / 100) + "元，小额提现收取手续费");
        g.put("info", "提现到支付宝账户");
        List<Map<String, String>> formats = new ArrayList<>();
        for (String[] f : ALIPAY_FORMATS) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id", f[0]);
            m.put("name", f[1]);
            m.put("price", f[2]);
            m.put("pay_price", f[3]);
            formats.add(m);
        }
        g.put("format_list", formats);
        return Reply.ok(g);
    }

    /** The smallest withdrawal in fen (config exchange_min). */
    private static int exchangeMin() {
        Object v = State.get().config().get("exchange_min");
        return v == null ? 3000 : Integer.parseInt(String.valueOf(v));
    }

    /**
     * POST product_id, product_formatId, number (Alipay account), pay_name: refused under
     * exchange_min or over the balance; otherwise the balance goes down by the pay price and a
     * withdrawal under review is recorded.
     */
    private Reply withdraw(Call c) {
        UserRecord u = c.requireUser();
        String[] format = null;
        for (String[] f : ALIPAY_FORMATS) {
            if (f[0].equals(c.param("product_formatId")) && ALIPAY_GOODS_ID.equals(c.param("product_id"))) {
                format = f;
            }
        }
        if (format == null) {
            return Reply.fail("提现金额不存在");
        }
        return withdraw(u, Double.parseDouble(format[2]), Double.parseDouble(format[3]),
                c.param("number", ""), c.param("pay_name", ""), "支付宝提现" + format[1], true);
    }

    /**
     * POST method=add, value (fen), type 10 Alipay | 20 WeChat, account, name (ExchangeAddLoader,
     * the older withdrawal screen): the same rules as taoBaoOrderAdd.json.
     */
    private Reply withdrawAdd(Call c) {
        UserRecord u = c.requireUser();
        if (!"add".equals(c.param("method"))) {
            return Reply.fail("不支持的操作");
        }
        double value = Integer.parseInt(c.param("value", "0")) / 100.0;
        boolean alipay = "10".equals(c.param("type"));
        String yuan = new DecimalFormat("0.##").format(value) + "元";
        return withdraw(u, value, value, c.param("account", ""), c.param("name", ""),
                (alipay ? "支付宝提现" : "微信提现") + yuan, alipay);
    }

    Reply withdraw(UserRecord u, double value, double pay, String account, String name, String format, boolean alipay) {
        if (account.isEmpty() || alipay && account.length() != 11 && !account.contains("@")) {
            return Reply.fail(alipay ? "支付宝账号格式不正确" : "请填写微信号");
        }
        if (alipay && name.isEmpty()) {
            return Reply.fail("请填写真实姓名");
        }
        if (Math.round(value * 100) < exchangeMin()) {
            return Reply.fail("单笔最低提现" + new DecimalFormat("0.##").format(exchangeMin() / 100.0) + "元");
        }
        if (pay > balance(u.id)) {
            return Reply.fail("余额不足");
        }
        addIncome(u.id, "30", -pay, format, null);
        Exchange e = new Exchange();
        e.owner = u.id;
        e.status = "审核中";
        e.product_format = format;
        e.img_url = StubServer.baseUrl() + "/image/alipay_120x120.png";
        e.order_time = now();
        e.address = account;
        exchanges.add(e);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("value", pay);
        return Reply.ok(data);
    }

    private Reply withdrawals(Call c) {
        UserRecord u = c.requireUser();
        return Reply.ok(page(c, "startPage", newestFirst(exchanges, e -> e.owner.equals(u.id))));
    }

    // ---- rebate orders

    /** order_status 0 all, 2 waiting, 6 done, 4 failed (4 or 8). */
    private Reply rebateList(Call c) {
        UserRecord u = c.requireUser();
        String s = c.param("order_status", "0");
        return Reply.ok(page(c, "start_page", newestFirst(rebates, r -> r.user_id.equals(u.id)
                && ("0".equals(s) || String.valueOf(r.order_status).equals(s)
                || "4".equals(s) && r.order_status == 8))));
    }

    private Reply rebateDelete(Call c) {
        UserRecord u = c.requireUser();
        String num = c.param("order_num", "");
        if (!rebates.removeIf(r -> r.user_id.equals(u.id) && r.order_num.equals(num))) {
            return Reply.fail("订单不存在");
        }
        return Reply.ok(null);
    }

    /**
     * POST order_num: claims the order for the user. The answer is the record: status 0 (accepted,
     * waiting) or 2 with failure_info (a malformed number, or an order already claimed).
     */
    private Reply rebateApply(Call c) {
        UserRecord u = c.requireUser();
        String num = c.param("order_num", "").trim();
        Rebate found = null;
        for (Rebate r : rebates) {
            if (r.order_num.equals(num)) {
                found = r;
            }
        }
        Rebate answer;
        if (!num.matches("\\d{12,20}")) {
            answer = refused(u, num, "订单号格式不正确，请复制完整的订单编号");
        } else if (found != null && found.user_id.equals(u.id)) {
            answer = refused(u, num, "该订单已申请，请勿重复提交");
        } else if (found != null && !found.user_id.isEmpty()) {
            answer = refused(u, num, "该订单已被其他账号申请");
        } else if (found != null) {
            // a tracked order nobody owned yet
            found.user_id = u.id;
            found.buyer_id = u.id;
            found.msg_id = "";
            answer = found;
        } else {
            answer = newRebate(u.id, num, "待核实订单", 0, 0, "tb", "");
            answer.from_where = "apply";
        }
        return Reply.ok(answer);
    }

    private Rebate refused(UserRecord u, String num, String why) {
        Rebate r = new Rebate();
        r.user_id = u.id;
        r.order_num = num;
        r.create_time = r.update_time = now();
        r.status = 2;
        r.order_status = 4;
        r.failure_info = why;
        return r;
    }

    private Rebate newRebate(String userId, String num, String goods, double price, double rebate, String platform, String goodsId) {
        Rebate r = new Rebate();
        r.id = ++lastRebateId;
        r.user_id = userId;
        r.buyer_id = userId;
        r.order_num = num;
        r.goods_name = goods;
        r.goods_price = price;
        r.rebate_money = round(rebate);
        r.platform = platform;
        r.goods_id = goodsId;
        r.app_key = r.pub_app_key = "fanli";
        r.icon_url = StubServer.baseUrl() + "/image/";
        r.create_time = now() + ".0";
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("detail_order_id", num + "1");
        info.put("auction_id", goodsId);
        info.put("real_pay", String.valueOf(price));
        info.put("auction_pict_url", "order" + r.id + "_200x200.png");
        info.put("auction_title", goods);
        info.put("auction_amount", "1");
        info.put("platform", platform);
        info.put("goods_id", goodsId);
        List<Object> infos = new ArrayList<>();
        infos.add(info);
        r.auction_infos = StubServer.GSON.toJson(infos);
        rebates.add(r);
        return r;
    }

    // ---- share rewards

    /** method select (paged; order_from, status or order_status), getShareMoneyAndNum, del. */
    private Reply share(Call c) {
        UserRecord u = c.requireUser();
        String method = c.param("method", "select");
        String from = c.param("order_from", "");
        if ("getShareMoneyAndNum".equals(method)) {
            int num = 0;
            double money = 0;
            for (ShareOrder o : shares) {
                if (o.user_id.equals(u.id) && (from.isEmpty() || from.equals(o.order_from))) {
                    num++;
                    money += o.status == 1 ? o.share_money : 0;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("num", num);
            data.put("share_money", round(money));
            return Reply.ok(data);
        }
        if ("del".equals(method)) {
            String num = c.param("order_num", "");
            if (!shares.removeIf(o -> o.user_id.equals(u.id) && o.order_num.equals(num) && ORDER_FROM_SHARE.equals(o.order_from))) {
                return Reply.fail("订单不存在");
            }
            return Reply.ok(null);
        }
        // "status" filters when given (-1 all); else a non-zero order_status does
        String status = c.param("status", "");
        if (status.isEmpty() && !"0".equals(c.param("order_status", "0"))) {
            status = c.param("order_status");
        }
        String st = "-1".equals(status) ? "" : status;
        return Reply.ok(page(c, "start_page", newestFirst(shares, o -> o.user_id.equals(u.id)
                && (from.isEmpty() || from.equals(o.order_from)) && (st.isEmpty() || st.equals(String.valueOf(o.status))))));
    }

    private Reply teamOrderList(Call c) {
        UserRecord u = c.requireUser();
        String status = c.param("status", "-1");
        return Reply.ok(page(c, "start_page", newestFirst(teamOrders, o -> o.leader.equals(u.id)
                && ("-1".equals(status) || status.equals(String.valueOf(o.status))))));
    }

    // ---- team

    private static final String[] GRADES = {"见习团长", "铜牌团长", "银牌团长", "金牌团长", "钻石团长", "皇冠团长"};
    /** Members needed for grades 2..6 */
    private static final int[] GRADE_MEMBERS = {3, 6, 10, 20, 50};

    /** The users who bound the code of this user. */
    private List<UserRecord> invited(UserRecord u) {
        List<UserRecord> l = new ArrayList<>();
        if (u.invitation_code.isEmpty()) {
            return l;
        }
        for (String id : new ArrayList<>(members.keySet())) {
            UserRecord m = State.get().userById(id);
            if (m != null && u.invitation_code.equals(m.friend_code)) {
                l.add(m);
            }
        }
        return l;
    }

    private static UserRecord inviter(UserRecord u) {
        return State.get().findUser("invitation_code", u.friend_code);
    }

    /** The leader of the user's team: the user when someone joined, else the inviter, else null. */
    private UserRecord leader(UserRecord u) {
        if (!invited(u).isEmpty()) {
            return u;
        }
        return inviter(u);
    }

    private static int grade(int memberCount) {
        int g = 1;
        for (int need : GRADE_MEMBERS) {
            if (memberCount >= need) {
                g++;
            }
        }
        return g;
    }

    private static double raiseRatio(int grade) {
        return round(0.1 + 0.02 * (grade - 1));
    }

    private Map<String, Object> teamBean(UserRecord u) {
        UserRecord l = leader(u);
        int count = l == null ? 0 : invited(l).size();
        int grade = grade(count);
        Map<String, Object> t = new LinkedHashMap<>();
        t.put("id", l == null ? 0 : Integer.parseInt(l.id));
        t.put("team_id", l == null ? "" : "T" + l.id);
        t.put("rc_id", l == null ? "" : l.id);
        t.put("grade", grade);
        t.put("is_effective", l == null ? 0 : 1);
        t.put("create_time", l == null ? "" : l.create_time);
        t.put("update_time", now());
        t.put("rc_name", l == null ? "" : l.name);
        t.put("rc_icon", l == null ? "" : l.icon_url);
        t.put("teammember_count", count);
        int orders = 0;
        double month = 0;
        double all = 0;
        long now = System.currentTimeMillis();
        for (TeamOrder o : teamOrders) {
            if (l != null && o.leader.equals(l.id)) {
                orders++;
                if (o.status == 1) {
                    all += o.share_money;
                    month += now - parse(o.create_time) < 30 * 86400000L ? o.share_money : 0;
                }
            }
        }
        t.put("teamorder_count", orders);
        t.put("raise_ratio", raiseRatio(grade));
        t.put("team_monthincome", round(month));
        t.put("team_yearincome", round(all));
        t.put("team_income", round(all));
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("grade", grade);
        g.put("grade_name", GRADES[grade - 1]);
        boolean top = grade == GRADES.length;
        int need = top ? 0 : GRADE_MEMBERS[grade - 1];
        g.put("progress_info", top ? "已是最高等级" : "再邀请" + (need - count) + "人升级为" + GRADES[grade]);
        g.put("progress", top ? 1.0 : round((double) count / need));
        g.put("is_translate", 0);
        g.put("next_gradename", top ? "" : GRADES[grade]);
        t.put("gradeBean", g);
        return t;
    }

    /** A user in no team gets a failure, on which the app shows the team share page. */
    private Reply team(Call c) {
        UserRecord u = c.requireUser();
        return leader(u) == null ? Reply.fail("暂无团队") : Reply.ok(teamBean(u));
    }

    private Reply teamMembers(Call c) {
        UserRecord u = c.requireUser();
        UserRecord l = leader(u);
        List<Map<String, Object>> list = new ArrayList<>();
        if (l != null) {
            for (UserRecord m : invited(l)) {
                String[] info = members.get(m.id);
                Map<String, Object> b = new LinkedHashMap<>();
                b.put("id", Integer.parseInt(m.id));
                b.put("team_id", "T" + l.id);
                b.put("user_id", m.id);
                b.put("user_name", m.name);
                b.put("user_icon", m.icon_url);
                b.put("useroffline_count", invited(m).size());
                int orders = 0;
                for (Rebate r : rebates) {
                    orders += r.user_id.equals(m.id) ? 1 : 0;
                }
                b.put("userorder_count", orders);
                b.put("create_time", info[2]);
                b.put("update_time", info[2]);
                b.put("user_grade", grade(invited(m).size()));
                b.put("is_effective", orders > 0 ? 1 : 0);
                b.put("shifu_id", l.id);
                b.put("wx_account", info[0]);
                b.put("wx_show", Integer.parseInt(info[1]));
                list.add(b);
            }
        }
        return Reply.ok(page(c, "start_page", list));
    }

    /** POST wx_account, wx_show: the WeChat number the user shows the team. */
    private Reply teamMemberUpdate(Call c) {
        UserRecord u = c.requireUser();
        String wx = c.param("wx_account", "").trim();
        if (wx.isEmpty()) {
            return Reply.fail("请输入微信号");
        }
        String[] info = members.computeIfAbsent(u.id, k -> new String[]{"", "0", ""});
        info[0] = wx;
        info[1] = c.param("wx_show", "1");
        u.wx_account = wx;
        return Reply.ok(teamBean(u));
    }

    // ---- friends

    /** method friendGet (the users who bound this user's code; pageCount = their number) or friendAdd (POST code). */
    private Reply friend(Call c) {
        UserRecord u = c.requireUser();
        if ("friendAdd".equals(c.param("method"))) {
            return bindInviteCode(c, u);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (UserRecord m : invited(u)) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("friend_name", m.name);
            f.put("create_time", members.get(m.id)[2]);
            f.put("friend_icon", m.icon_url);
            list.add(f);
        }
        return Reply.ok(page(c, "start_page", list)).put("pageCount", list.size());
    }

    /** The invite reward (config friend_money, yuan). */
    private static double friendMoney() {
        Object v = State.get().config().get("friend_money");
        return v == null ? 1.0 : Double.parseDouble(String.valueOf(v));
    }

    private Reply bindInviteCode(Call c, UserRecord u) {
        String code = c.param("code", "").trim();
        if (code.isEmpty()) {
            return Reply.fail("请输入邀请码");
        }
        if (!u.friend_code.isEmpty()) {
            return Reply.fail("您已绑定过邀请码");
        }
        UserRecord inviter = State.get().findUser("invitation_code", code);
        if (inviter == null) {
            return Reply.fail("邀请码不存在，请核对后再输入");
        }
        if (inviter == u) {
            return Reply.fail("不能绑定自己的邀请码");
        }
        for (UserRecord up = inviter; up != null && !up.friend_code.isEmpty(); up = inviter(up)) {
            if (up == u) {
                return Reply.fail("不能绑定下级好友的邀请码");
            }
        }
        u.friend_code = code;
        members.put(u.id, new String[]{u.wx_account, "0", now() + ".0"});
        double money = friendMoney();
        addIncome(u.id, "20", money, "绑定邀请码奖励", null);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("friend_money", money);
        return Reply.ok(data);
    }

    /**
     * method select: the friends as UserFriend items {friend_icon, friend_id, friend_name}; method
     * detail: data {code} = the user's own invite code (made on first request).
     */
    private Reply friendList(Call c) {
        UserRecord u = c.requireUser();
        if ("detail".equals(c.param("method"))) {
            while (u.invitation_code.isEmpty()) {
                String code = Long.toString(Long.parseLong(u.id) * 7919 + random.nextInt(4096), 36).toUpperCase();
                if (State.get().findUser("invitation_code", code) == null) {
                    u.invitation_code = code;
                }
            }
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("code", u.invitation_code);
            return Reply.ok(data);
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (UserRecord m : invited(u)) {
            Map<String, Object> f = new LinkedHashMap<>();
            f.put("friend_icon", m.icon_url);
            f.put("friend_id", m.id);
            f.put("friend_name", m.name);
            list.add(f);
        }
        return Reply.ok(page(c, "start_page", list));
    }

    // ---- bind phone

    /** POST phone, obtain: binds the phone to the session user. */
    private Reply bindPhone(Call c) {
        UserRecord u = c.requireUser();
        String phone = c.param("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return Reply.fail("手机号码格式不正确");
        }
        if (!State.get().checkCode(phone, c.param("obtain", ""))) {
            return Reply.fail("验证码错误或已过期");
        }
        UserRecord other = State.get().findUser("phone", phone);
        if (other != null && other != u) {
            return Reply.fail("该手机号已绑定其他账号");
        }
        u.phone = phone;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("phone", phone);
        return Reply.ok(data);
    }

    // ---- Taobao authorization

    /**
     * POST code, state, grant_type=authorization_code (AccessTokenLoader): the OAuth token reply
     * itself, without the envelope: access_token, refresh_token, expires_in, re_expires_in
     * (seconds); an error reply names error and error_description.
     */
    private Reply taobaoToken(Call c) {
        Map<String, Object> o = new LinkedHashMap<>();
        if (!"authorization_code".equals(c.param("grant_type"))) {
            o.put("error", "unsupported_grant_type");
            o.put("error_description", "grant_type must be authorization_code");
        } else if (!c.has("code")) {
            o.put("error", "invalid_request");
            o.put("error_description", "code is required");
        } else {
            String token = token();
            long expires = 30 * 86400L;
            tokens.put(token, System.currentTimeMillis() + expires * 1000);
            o.put("access_token", token);
            o.put("refresh_token", token());
            o.put("token_type", "Bearer");
            o.put("expires_in", expires);
            o.put("re_expires_in", expires);
        }
        return Reply.text(200, "application/json; charset=utf-8", StubServer.GSON.toJson(o));
    }

    private String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    /** accesstoken, pdumtype all|rid: the user's special_id and relation_id, made on first request. */
    private Reply specialId(Call c) {
        UserRecord u = c.requireUser();
        Long until = tokens.get(c.param("accesstoken", ""));
        if (until == null || until < System.currentTimeMillis()) {
            return Reply.fail("淘宝授权已失效，请重新授权");
        }
        if (u.special_id.isEmpty()) {
            u.special_id = String.valueOf(1000000000L + Long.parseLong(u.id) * 7L);
        }
        if (u.relation_id.isEmpty()) {
            u.relation_id = String.valueOf(2000000000L + Long.parseLong(u.id) * 13L);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("special_id", u.special_id);
        data.put("relation_id", u.relation_id);
        return Reply.ok(data);
    }

    // ---- cancel account

    /** The session user's account is closed: its logins and bindings are cleared. */
    private Reply cancel(Call c) {
        UserRecord u = c.requireUser();
        u.phone = u.wechat = u.unionid = u.qq = u.taobao_id = u.guest = "";
        u.alipay_account = u.alipay_name = u.wx_account = u.special_id = u.relation_id = "";
        u.name = "已注销用户";
        return Reply.ok(null);
    }

    // ---- stand-in only: orders arrive and settle

    /**
     * A tracked purchase: order_num, goods_name, goods_price, rebate_money, platform, goods_id;
     * user_id (the buyer; empty leaves the order for an apply by number), share_user_id (whose
     * shared link it came through). The inviter and the team leader see it as share and team
     * orders.
     */
    private Reply addOrder(Call c) {
        String num = c.param("order_num", "");
        for (Rebate r : rebates) {
            if (r.order_num.equals(num)) {
                return Reply.fail("订单已存在");
            }
        }
        UserRecord buyer = State.get().userById(c.param("user_id"));
        double price = Double.parseDouble(c.param("goods_price", "0"));
        double rebate = Double.parseDouble(c.param("rebate_money", "0"));
        String goods = c.param("goods_name", "商品");
        Rebate r = newRebate(buyer == null ? "" : buyer.id, num, goods, price, rebate,
                c.param("platform", "tb"), c.param("goods_id", ""));
        r.msg_id = "m" + r.id;
        UserRecord sharer = State.get().userById(c.param("share_user_id"));
        if (sharer != null) {
            addShare(sharer, r, ORDER_FROM_SHARE, rebate * 0.5);
        }
        if (buyer != null) {
            orderForTeam(buyer, r);
        }
        return Reply.ok(r);
    }

    private void orderForTeam(UserRecord buyer, Rebate r) {
        UserRecord inviter = inviter(buyer);
        if (inviter == null) {
            return;
        }
        addShare(inviter, r, ORDER_FROM_INVITE, r.rebate_money * 0.1);
        TeamOrder t = new TeamOrder();
        t.leader = inviter.id;
        t.order_num = r.order_num;
        t.create_time = r.create_time;
        t.buyer_name = buyer.name;
        t.click_user_id = buyer.id;
        t.share_money = round(r.rebate_money * raiseRatio(grade(invited(inviter).size())));
        teamOrders.add(t);
    }

    private void addShare(UserRecord owner, Rebate r, String from, double money) {
        ShareOrder o = new ShareOrder();
        o.user_id = owner.id;
        o.order_num = r.order_num;
        o.order_from = from;
        o.goods_name = r.goods_name;
        o.goods_price = r.goods_price;
        o.goods_id = r.goods_id;
        o.platform = r.platform;
        o.goods_image = r.icon_url + "order" + r.id + "_200x200.png";
        o.create_time = r.create_time;
        o.share_money = round(money);
        shares.add(o);
    }

    /**
     * order_num, result done|fail (failure_info), rebate_money (for an order applied by number):
     * settles the order; "done" pays the buyer, the sharer and the team leader.
     */
    private Reply settleOrder(Call c) {
        String num = c.param("order_num", "");
        Rebate r = null;
        for (Rebate x : rebates) {
            if (x.order_num.equals(num)) {
                r = x;
            }
        }
        if (r == null || r.order_status != 2) {
            return Reply.fail("没有待结算的该订单");
        }
        boolean done = !"fail".equals(c.param("result"));
        if (c.has("rebate_money")) {
            r.rebate_money = round(Double.parseDouble(c.param("rebate_money")));
            UserRecord buyer = State.get().userById(r.user_id);
            if (buyer != null && r.msg_id.isEmpty()) {
                orderForTeam(buyer, r);
            }
        }
        r.update_time = now() + ".0";
        r.order_status = done ? 6 : 4;
        r.status = done ? 1 : 2;
        r.failure_info = done ? "" : c.param("failure_info", "订单已失效");
        if (done && !r.user_id.isEmpty()) {
            addIncome(r.user_id, "10", r.rebate_money, "返利到账：" + r.goods_name, num);
        }
        for (ShareOrder o : shares) {
            if (o.order_num.equals(num)) {
                o.status = done ? 1 : 2;
                o.update_time = r.update_time;
                if (done && ORDER_FROM_SHARE.equals(o.order_from)) {
                    addIncome(o.user_id, "50", o.share_money, "分享奖励：" + o.goods_name, num);
                }
            }
        }
        for (TeamOrder t : teamOrders) {
            if (t.order_num.equals(num)) {
                t.status = done ? 1 : 2;
                t.update_time = r.update_time;
                if (done) {
                    addIncome(t.leader, "70", t.share_money, "团队奖励：" + t.buyer_name, num);
                }
            }
        }
        return Reply.ok(r);
    }

    // ---- helpers

    /**
     * One page of the list: the paged loaders (FenYeMapLoader2) send the index of the page's first
     * item (0, size, 2 * size...) in the param and the page size in "size".
     */
    private static <T> List<T> page(Call c, String indexName, List<T> all) {
        int size = Math.max(1, Integer.parseInt(c.param("size", "20")));
        int from = Math.min(all.size(), Math.max(0, Integer.parseInt(c.param(indexName, "0"))));
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static <T> List<T> newestFirst(List<T> all, Predicate<T> keep) {
        List<T> l = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (keep.test(all.get(i))) {
                l.add(all.get(i));
            }
        }
        return l;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
