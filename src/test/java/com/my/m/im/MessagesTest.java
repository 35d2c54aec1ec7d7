/*
 * Exercises the messages area through Robolectric with the in-memory IM, the stub HTTP server and
 * the app's push handler. setUp uses reflection to clear the UserManager, ImManager and
 * TuiKitManager singletons and TUIKit's static listener list, then logs IM out, so each test
 * starts fresh. Most tests then call initThirdSdk, log in through login and wait for the IM login
 * that follows. Messages are injected with deliverC2CMessage, and msg wraps custom ones in the
 * server's envelope. Each delivery idles the main looper so handlers and views update before the
 * assertions, and findText finds rows by their text.
 */
package com.my.m.im;

import static com.lf.coupon.GoodsScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.MeizuReceiver;
import com.lf.coupon.R;
import com.lf.coupon.activity.AccountErrorActivity;
import com.lf.coupon.activity.OrderDetailActivity;
import com.lf.coupon.activity.PushActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.logic.account.LastGetActivityMsgLoader;
import com.my.m.im.tuikit.ChatActivity;
import com.my.m.im.tuikit.IMConversationActivity;
import com.my.m.user.UserManager;
import com.my.ui.SQWelcome;
import com.my.ui.m.IncomeListActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * The messages area as the app joins it: IM after the app's login, the unread badge, the
 * conversation list and the customer-service chat, the custom message rows, the server's do_what
 * messages and push. The IM cloud is the in-memory IM stand-in; V2TIMManager.deliverC2CMessage
 * stands for a message that reaches the user.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * The Robolectric application, also set as App.mContext for code that reaches the context
     * statically.
     */
    private CouponApplication mApp;
    /**
     * Conversation id of the customer-service peer, read from a string resource.
     */
    private String mKefu;
    /**
     * Conversation id of the notice peer, which sends the server's do_what messages.
     */
    private String mNoti;

    @Before
    public void setUp() throws Exception {
        // Starts the HTTP server if needed; the login and the loaders call it.
        StubServer.ensureStarted();
        mApp = (CouponApplication) RuntimeEnvironment.getApplication();
        App.mContext = mApp;
        // a new process: the singletons start again
        reset(UserManager.class, "mInstance");
        reset(ImManager.class, "mInstance");
        reset(TuiKitManager.class, "mTuiKitManager");
        // TUIKit keeps its listeners in a static list; left uncleared, listeners from earlier
        // tests would still receive this test's events.
        Field listeners = TUIKit.class.getDeclaredField("LISTENERS");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        // Logs out any IM login left from an earlier test; idle then runs what the logout posted
        // to the main looper.
        ImManager.getInstance().logout();
        idle();
        mKefu = mApp.getString(R.string.im_conver_kf);
        mNoti = mApp.getString(R.string.im_conver_noti);
    }

    /** The app's login logs into IM with the server's signature; new messages count on the badge. */
    @Test
    public void imFollowsTheAppLoginAndTheBadgeCountsNewMessages() {
        mApp.initThirdSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MessageView badge = new MessageView(host);
        // Before the app login, the badge's click only shows the login-first toast.
        badge.getChildAt(0).performClick();
        assertEquals(mApp.getString(R.string.fragment_myaccount_loginfirst), ShadowToast.getTextOfLatestToast());

        String userId = login();
        // The IM login follows the app login asynchronously, so it is awaited.
        await(() -> ImManager.getInstance().isLoginIM());
        assertEquals(userId, V2TIMManager.getInstance().getLoginUser());

        View prompt = badge.findViewById(R.id.layout_prompt);
        // Hidden while nothing is unread; the two texts from the customer-service peer make the
        // prompt visible with a count of 2.
        assertEquals(View.GONE, prompt.getVisibility());
        deliverText(mKefu, "您好");
        deliverText(mKefu, "订单已经查到了");
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertEquals("2", ((TextView) badge.findViewById(R.id.tv_prompt)).getText().toString());

        // Once logged in, the same click opens the conversation list instead of showing a toast.
        badge.getChildAt(0).performClick();
        assertEquals(IMConversationActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The order screen's customer-service button sends a consult and opens the chat; the
     * conversation list opens it again, and a typed text shows in the chat.
     */
    @Test
    public void consultOpensTheChatWhereATextIsSent() {
        mApp.initThirdSdk();
        login();
        await(() -> ImManager.getInstance().isLoginIM());
        // These order details are what the chat header shows later, so they must come through the
        // consult.
        Intent detail = new Intent(mApp, OrderDetailActivity.class).putExtra("goods_name", "夏季T恤")
                .putExtra("num", "TB20240501").putExtra("create_time", "2024-05-01 10:00:00");
        OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class, detail).setup().get();
        order.findViewById(R.id.tv_kefu).performClick();
        // Advances the looper clock 300 ms so delayed work posted by the click, the consult and
        // the chat start, gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent chatIntent = shadowOf(order).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());

        // Built from the kit's own conversation intent, so the list gets whatever extras the kit
        // adds.
        IMConversationActivity list = Robolectric.buildActivity(IMConversationActivity.class,
                ImManager.getInstance().getIMKit().getConversationActivityIntent()).setup().get();
        idle();
        // The row is found by the customer-service title text, and its click starts the chat
        // again.
        findText(list.findViewById(R.id.conversation_layout), mKefu).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());

        // Built from the list's intent, so the header's order number and goods name below prove
        // the consult reached the conversation.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        idle();
        ChatLayout layout = chat.findViewById(R.id.chat_layout);
        assertEquals("TB20240501", ((TextView) layout.findViewById(R.id.tv_order_num)).getText().toString());
        assertEquals("夏季T恤", ((TextView) layout.findViewById(R.id.shop_name)).getText().toString());
        // The input layout's first child is the text field and its second the send button.
        InputLayout input = layout.getInputLayout();
        ((EditText) input.getChildAt(0)).setText("请问什么时候返利？");
        input.getChildAt(1).performClick();
        idle();
        assertNotNull(findText(layout.getMessageLayout(), "请问什么时候返利？"));
        // the welcome message went to the notice conversation, which did not exist yet
        assertNotNull(V2TIMManager.getConversationManager().getConversation(mNoti));
    }

    /** The chat draws the custom messages from their JSON; a click opens their screen. */
    @Test
    public void customRowsShowTheirMessageAndOpenTheirScreen() {
        mApp.initThirdSdk();
        login();
        await(() -> ImManager.getInstance().isLoginIM());
        // All four custom kinds are delivered before the chat opens, so the chat draws them from
        // history. no_such_kind checks that an unknown kind still gets a row, left empty.
        deliverCustom(mNoti, "rebate_consult", consult("1", "6", "JD8899"));
        deliverCustom(mNoti, "income_msg", "{\"info\":\"返利到账\",\"order_num\":\"TB1\",\"create_time\":\"2024-05-01 10:00:00\",\"money\":1.5,\"type\":\"10\"}");
        deliverCustom(mNoti, "activity", "{\"text\":\"周末狂欢\",\"image\":\"http://127.0.0.1:18080/image/act_300x150.png\","
                + "\"intent\":{\"class\":\"" + IncomeListActivity.class.getName() + "\",\"extra\":[{\"key\":\"type\",\"value\":\"10\"}]}}");
        deliverCustom(mNoti, "no_such_kind", "{}");
        // Drops intents started during delivery so that the clicks below are the only ones seen.
        shadowOf(mApp).clearNextStartedActivities();

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ImManager.getInstance().getIMKit().getChattingActivityIntent(mNoti, "")).setup().get();
        idle();
        ViewGroup messages = ((ChatLayout) chat.findViewById(R.id.chat_layout)).getMessageLayout();
        // One row for each message: the fourth row, for the unknown kind, has no children.
        assertEquals(4, messages.getChildCount());
        assertEquals(0, ((ViewGroup) messages.getChildAt(3)).getChildCount());
        // A money of 1.5 is drawn as "+ ¥1.5".
        assertEquals("+ ¥1.5", ((TextView) messages.findViewById(R.id.money)).getText().toString());
        assertEquals("周末狂欢", ((TextView) findText(messages, "周末狂欢")).getText().toString());

        ((View) findText(messages, "JD8899").getParent()).performClick();
        Intent order = shadowOf(mApp).getNextStartedActivity();
        assertEquals(RebateActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("selected_page", -1));
        assertEquals(6, order.getIntExtra("selected_statue", -1));

        ((View) findText(messages, "周末狂欢").getParent()).performClick();
        Intent activity = shadowOf(mApp).getNextStartedActivity();
        assertEquals(IncomeListActivity.class.getName(), activity.getComponent().getClassName());
        assertEquals("10", activity.getStringExtra("type"));
    }

    /** A deduction in the chat shows one minus sign before the amount. */
    @Test
    public void negativeIncomeRowShowsOneMinusSign() {
        mApp.initThirdSdk();
        login();
        await(() -> ImManager.getInstance().isLoginIM());
        deliverCustom(mNoti, "income_msg", "{\"info\":\"退款扣回\",\"order_num\":\"TB2\",\"create_time\":\"2024-05-02 10:00:00\",\"money\":-1.5,\"type\":\"10\"}");

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                ImManager.getInstance().getIMKit().getChattingActivityIntent(mNoti, "")).setup().get();
        idle();
        ViewGroup messages = ((ChatLayout) chat.findViewById(R.id.chat_layout)).getMessageLayout();
        // For money -1.5 the sign is written once, before the currency: "- ¥1.5".
        assertEquals("- ¥1.5", ((TextView) messages.findViewById(R.id.money)).getText().toString());
    }

    /**
     * The server's messages go by do_what to their handlers: notifications, the order
     * counters, the logout screen; the user's own and broken messages do nothing. The login also
     * fetches the activity news and keeps the time.
     */
    @Test
    public void serverMessagesTurnIntoTheirEffects() {
        mApp.initThirdSdk();
        SharedPreferences info = mApp.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        String userId = login();
        // Also waits for last_time, since the login fetches the activity news and stores its time.
        // The notification count is read afterwards, so only this test's notifications are
        // counted.
        await(() -> ImManager.getInstance().isLoginIM() && info.contains("last_time"));
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).getAllNotifications().size();

        // An income of 2.5 is notified as "2.50元", with two decimals.
        deliverCustom(mNoti, "income_msg", "{\"info\":\"返利到账\",\"money\":2.5}");
        // A consult with order_type 0 and order_status 2 is notified as a new order carrying its
        // order number.
        deliverCustom(mNoti, "rebate_consult", consult("0", "2", "TB777"));
        // A consult without order_type or order_status yields no notification.
        deliverCustom(mNoti, "rebate_consult", "{\"order_num\":\"no type\"}");
        // shop_exchange is notified with its status as title and fail_reason as text.
        deliverCustom(mNoti, "shop_exchange", "{\"status\":\"兑换失败\",\"fail_reason\":\"支付宝账号有误\",\"product_format\":\"10元\"}");
        // Delivered from the user's own id, so it is ignored even though its do_what is
        // income_msg.
        V2TIMManager.getInstance().deliverC2CMessage(userId, V2TIMManager.getMessageManager()
                .createCustomMessage(msg("income_msg", "{\"info\":\"自己\",\"money\":1}").getBytes()));
        idle();

        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Five messages but three notifications: the untyped consult and the user's own message
        // add none.
        assertEquals(before + 3, all.size());
        List<String> texts = new ArrayList<>();
        // Only notifications added after before are compared. Their order is not assumed, so
        // matching uses contains.
        for (Notification n : all.subList(before, all.size())) {
            texts.add(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT));
        }
        assertTrue(texts.toString(), texts.contains("返利到账|2.50元"));
        assertTrue(texts.toString(), texts.contains("您有新订单|订单编号：TB777"));
        assertTrue(texts.toString(), texts.contains("兑换失败|支付宝账号有误"));

        shadowOf(mApp).clearNextStartedActivities();
        // logout starts AccountErrorActivity from the application context, passing msg as an
        // extra.
        deliverCustom(mNoti, "logout", "{\"title\":\"账号异常\",\"msg\":\"您的账号已在别处登录\",\"desc\":\"请重新登录\"}");
        Intent logout = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AccountErrorActivity.class.getName(), logout.getComponent().getClassName());
        assertEquals("您的账号已在别处登录", logout.getStringExtra("msg"));
    }

    /** The activity news: a fetch with news keeps the fetch time, one without leaves it. */
    @Test
    public void activityNewsKeepTheTimeOfTheLastFetch() {
        SharedPreferences info = mApp.getSharedPreferences("app_info", Context.MODE_PRIVATE);
        // Removing last_time first means its reappearance shows that this fetch stored it.
        info.edit().remove("last_time").commit();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", "1");
        // The time is sent already percent-encoded, with %20 for the space.
        params.put("time", "2017-08-17%2000:00:00");
        LastGetActivityMsgLoader.getInstance(mApp).loadWithParams(params);
        await(() -> info.contains("last_time"));

        // A stored and requested time this late finds no news, so the loader must leave last_time
        // as it is.
        info.edit().putString("last_time", "2999-01-01 00:00:00").commit();
        params.put("time", "2999-01-01%2000:00:00");
        LastGetActivityMsgLoader.getInstance(mApp).loadWithParams(params);
        // No preference change marks the end of this fetch, so the wait is on the loader leaving
        // the Loading state.
        await(() -> LastGetActivityMsgLoader.getInstance(mApp).getLoadingStaus() != NetLoader.EnumLoadingStatus.Loading);
        assertEquals("2999-01-01 00:00:00", info.getString("last_time", null));
    }

    /**
     * The push set up at start shows a message as a notification that opens its screen
     * (an unknown screen opens the start screen); the Meizu channel has its receiver; a vendor
     * channel's click opens PushActivity.
     */
    @Test
    public void pushMessageNotifiesAndItsClickOpens() {
        mApp.initThirdSdk();
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        int before = shadowOf(nm).getAllNotifications().size();

        UMessage message = new UMessage();
        message.title = "订单到账";
        message.text = "您的返利已到账";
        message.activity = RebateActivity.class.getName();
        message.extra = new HashMap<>();
        message.extra.put("order_num", "TB1");
        // The message handler set up by initThirdSdk turns each message into one notification.
        PushAgent.getInstance(mApp).getMessageHandler().handleMessage(mApp, message);
        UMessage unknown = new UMessage();
        unknown.title = "活动";
        unknown.text = "打开看看";
        // A class that does not exist makes the notification open SQWelcome instead.
        unknown.activity = "com.lf.coupon.activity.NoSuchActivity";
        PushAgent.getInstance(mApp).getMessageHandler().handleMessage(mApp, unknown);

        assertEquals(before + 2, shadowOf(nm).getAllNotifications().size());
        // The PendingIntent's saved intent shows the screen the notification opens; the message's
        // extra map becomes its string extras.
        Intent open = shadowOf(notification(nm, "订单到账").contentIntent).getSavedIntent();
        assertEquals(RebateActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("TB1", open.getStringExtra("order_num"));
        assertEquals(SQWelcome.class.getName(),
                shadowOf(notification(nm, "活动").contentIntent).getSavedIntent().getComponent().getClassName());

        // The vendor's message action, limited to this package, must resolve to MeizuReceiver
        // through the manifest.
        Intent meizu = new Intent("com.meizu.flyme.push.intent.MESSAGE").setPackage(mApp.getPackageName());
        assertEquals(MeizuReceiver.class.getName(),
                mApp.getPackageManager().queryBroadcastReceivers(meizu, 0).get(0).activityInfo.name);
        // A vendor click delivers the message JSON in the body extra; PushActivity must show
        // content and stay open.
        Intent vendorClick = new Intent(mApp, PushActivity.class).putExtra("body", "{\"title\":\"订单到账\"}");
        PushActivity push = Robolectric.buildActivity(PushActivity.class, vendorClick).setup().get();
        assertTrue(((ViewGroup) push.findViewById(android.R.id.content)).getChildCount() > 0);
        assertFalse(push.isFinishing());
    }

    /**
     * Returns the first notification with exactly this title; otherwise it throws AssertionError
     * naming the missing title.
     */
    private static Notification notification(NotificationManager nm, String title) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + title);
    }

    private String login() {
        // An eight-digit, zero-padded random suffix gives a new phone number each run, so
        // registration makes a new user; for example, nextInt 42 gives 13700000042.
        String phone = "137" + String.format("%08d", new Random().nextInt(100000000));
        UserManager um = UserManager.getInstance(mApp);
        um.registAndLoginByVerifyToken(phone, "one-click-token");
        // Registration and login run asynchronously, so the user id is read only after isLogin
        // turns true.
        await(um::isLogin);
        return um.getUser().getUser_id();
    }

    /**
     * Builds rebate_consult content, with all three fields as JSON strings.
     */
    private static String consult(String type, String status, String orderNum) {
        return "{\"order_type\":\"" + type + "\",\"order_status\":\"" + status + "\",\"order_num\":\"" + orderNum + "\"}";
    }

    /**
     * content must be JSON, since it is inserted unquoted as the envelope's content. send_id is
     * always the notice peer, whatever sender is passed to deliverC2CMessage.
     */
    private String msg(String doWhat, String content) {
        return "{\"do_what\":\"" + doWhat + "\",\"summary\":\"\",\"content\":" + content
                + ",\"send_time\":\"\",\"app_key\":\"fanli\",\"send_id\":\"" + mNoti + "\"}";
    }

    /**
     * Idles after delivery so the message's handlers and any started activities are done when this
     * returns.
     */
    private void deliverCustom(String sender, String doWhat, String content) {
        V2TIMManager.getInstance().deliverC2CMessage(sender,
                V2TIMManager.getMessageManager().createCustomMessage(msg(doWhat, content).getBytes()));
        idle();
    }

    private static void deliverText(String sender, String text) {
        V2TIMManager.getInstance().deliverC2CMessage(sender, V2TIMManager.getMessageManager().createTextMessage(text));
        idle();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals text, or null; partial
     * matches do not count.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Nulls a static field so the next getInstance builds the singleton again.
     */
    private static void reset(Class<?> cls, String field) throws Exception {
        Field f = cls.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main-looper tasks that are due now; delayed ones stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
