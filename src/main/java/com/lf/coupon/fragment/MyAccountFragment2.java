/*
 * A screen for the signed-in user's account: it inflates one layout, sends every tappable row to a
 * single shared click listener, and fills the name, avatar, balance, invite labels and red dot
 * from UserManager, IncomeLoader and the "coupon" preferences. onCreateView builds the views and
 * starts the entry-list load. onActivityCreated registers mAccountBr and runs refreshView. That
 * receiver then reacts to loader broadcasts by rewriting the balance, re-running refreshView, or
 * appending entry tiles. Logout goes through a confirm dialog whose listener clears several
 * sessions and finishes the host activity. Sharing uses a popup that is built once, dims the
 * window while shown and restores it on dismiss.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.lf.activity.view.tools.SettingsView;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.coupon.CouponManager;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.activity.CollActivity;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.FootprintActivity;
import com.lf.coupon.activity.MyAgentActivity;
import com.my.ui.m.IncomeListActivity;
import com.lf.coupon.activity.SuperLinkActivity;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.EntryItemView;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.update.UpdateManager;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseMainActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Views kept in fields are matched by reference in mOnClickListener or changed by refreshView; the
 * other rows are matched only by their ids.
 */
public class MyAccountFragment2 extends Fragment {

    private MessageView mMessageView;

    private View mCoupon;

    private View mOrder;

    private View mCartList;

    private RelativeLayout mUpdateLayout;

    private RelativeLayout mFeedBackLayout;

    private UpdateManager mUpdateManager;

    private TextView mNameText;

    private ImageView mLoginImage;

    private ImageView mDefaultImage;

    private RelativeLayout mLoginLayout;

    private ImageView mRightArrow;

    private WaitDialog mWaitDialog;

    private ImageView mProfitPrompt;//收益红点提示

    private PopupWindow mSharePop;//分享app弹出窗

    /**
     * The same tag string is passed to DialogManager.onShow and to both onCancel calls, so all
     * three must keep using this field for the logout dialog to close.
     */
    private String mDialog_Logout = "Dialog_Logout";

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the superclass; visibility hints trigger no refresh here.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent; the fragment manager attaches the returned view itself.
        View layout = inflater.inflate(R.layout.fragment_myaccount2, null);

        Toolbar toolbar = layout.findViewById(R.id.toolbar);
        // Menu items are addressed by position, so the settings view lands on item 0 and the
        // message view on item 1; reordering R.menu.me_fragment would swap them.
        toolbar.inflateMenu(R.menu.me_fragment);
        // Kept in a field so onResume can call refreshMsg on the same instance that sits in the
        // toolbar.
        mMessageView = new MessageView(getContext());
        toolbar.getMenu().getItem(0).setActionView(new SettingsView(getContext()));
        toolbar.getMenu().getItem(1).setActionView(mMessageView);


        // The first three clickable views are stored so the listener can compare them by reference
        // before it falls through to the id checks.
        mCoupon = layout.findViewById(R.id.fragment_myaccount_mycoupon_layout);
        mCoupon.setOnClickListener(mOnClickListener);

        mOrder = layout.findViewById(R.id.fragment_myaccount_order_layout);
        mOrder.setOnClickListener(mOnClickListener);

        mCartList = layout.findViewById(R.id.fragment_myaccount_cartlist_layout);
        mCartList.setOnClickListener(mOnClickListener);

        // Update and feedback rows are also compared by reference; mUpdateManager, which the
        // update branch needs, is only created later in onActivityCreated.
        mUpdateLayout = (RelativeLayout) layout.findViewById(R.id.fragment_more_update_layout);
        mUpdateLayout.setOnClickListener(mOnClickListener);

        mFeedBackLayout = (RelativeLayout) layout.findViewById(R.id.fragment_more_feedback_layout);
        mFeedBackLayout.setOnClickListener(mOnClickListener);

        mNameText = (TextView) layout.findViewById(R.id.fragment_myaccount_taobaoname);
        mLoginImage = (ImageView) layout.findViewById(R.id.fragment_myaccount_login_image);
        mDefaultImage = (ImageView) layout.findViewById(R.id.fragment_myaccount_login_image_defult);

        mLoginLayout = (RelativeLayout) layout.findViewById(R.id.fragment_myaccount_login_layout);
        mLoginLayout.setOnClickListener(mOnClickListener);

        mRightArrow = (ImageView) layout.findViewById(R.id.fragment_myaccount_taobaoname_rightarrow);

        layout.findViewById(R.id.fragment_myaccount_profit_layout).setOnClickListener(mOnClickListener);//我的收益
        layout.findViewById(R.id.fragment_myaccount_bindphone_layout).setOnClickListener(mOnClickListener);//绑定手机

        layout.findViewById(R.id.fragment_myaccount_collect_layout).setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.fragment_myaccount_invite_layout).setOnClickListener(mOnClickListener);

        layout.findViewById(R.id.layout_exchange).setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.layout_my_tool_superlink).setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.layout_my_tool_coll).setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.layout_my_tool_foot).setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.fragment_myaccount_shareapptofriend_layout).setOnClickListener(mOnClickListener);//分享给朋友

        mProfitPrompt = (ImageView) layout.findViewById(R.id.fragment_myaccount_profit_prompt);
        layout.findViewById(R.id.fragment_myaccount_bindinvite_layout).setOnClickListener(mOnClickListener);//绑定邀请码

        // Only the exact string "0" hides the invite-binding row; every other value leaves it
        // visible.
        if (getString(R.string.agent_switch).equals("0")) {
            //申请代理开关。1:打开，0:关闭
            layout.findViewById(R.id.fragment_myaccount_bindinvite_layout).setVisibility(View.GONE);
        }


        // Only starts the load of the entry list; the entries arrive later through the
        // EntryManager broadcast, which mAccountBr checks against this same list id before adding
        // tiles.
        EntryManager.getInstance(App.mContext).load(getString(R.string.entry_me_list_id));//我的
        return layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, after the activity exists, because it is given the activity.
        mUpdateManager = new UpdateManager(getActivity());
        // The literal income-refresh action plus actions read from the loader singletons;
        // onReceive compares each incoming action with the same getters, so those getters must
        // keep returning the same strings.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lf.income.refresh");
        intentFilter.addAction(IncomeLoader.getInstance(getActivity()).getAction());
        intentFilter.addAction(EntryManager.getInstance(getActivity()).getAction());
        intentFilter.addAction(UserManager.getInstance(getActivity()).getLoginAction());
        intentFilter.addAction(UserManager.getInstance(getActivity()).getRegistAndLoginAction());
        intentFilter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());//更新用户信息
        // Registered on the host activity rather than tied to the view, so it outlives
        // onDestroyView; this is why onReceive checks getView() first, and why onDestroy must
        // unregister the same instance.
        getActivity().registerReceiver(mAccountBr, intentFilter);
        // Safe to read getView() inside refreshView here, because onCreateView has already
        // returned the layout.
        refreshView();
    }

    /**
     * One listener serves every row and the share popup's cancel button. The first three branches
     * compare view references and the rest compare ids; the first match wins. Most member-only
     * branches show the same login-first toast when UserManager reports no login.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mCoupon) {
                //我的优惠券
                String url = "https://h5.m.taobao.com/awp/coupon/list.htm";
                // Every third-party web entry logs the same event category with a per-target label
                // before it navigates.
                MobclickAgent.onEvent(
                        getActivity(),
                        getString(R.string.statistics_click_thirdweb),
                        getString(R.string.statistics_click_thirdweb_coupon)
                );
                // Routed through openPage, which opens the page with the trade SDK instead of a
                // plain intent.
                openPage(url);

            } else if (v == mOrder) {
                //我的订单
                MobclickAgent.onEvent(
                        getActivity(),
                        getString(R.string.statistics_click_thirdweb),
                        getString(R.string.statistics_click_thirdweb_order)
                );
                try {
                    // Parsing the http URL with URI_INTENT_SCHEME yields a view intent for that
                    // address, and setPackage limits resolution to the package com.taobao.taobao.
                    // If that package is absent, startActivity throws, the catch below takes it,
                    // and the tap has no visible effect.
                    Intent intent = Intent.parseUri("http://h5.m.taobao.com/mlapp/olist.html", Intent.URI_INTENT_SCHEME);
                    intent.setPackage("com.taobao.taobao");
                    // NEW_TASK makes the target open in its own task instead of on top of this
                    // activity's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }

            } else if (v == mCartList) {
                //购物车
                MobclickAgent.onEvent(
                        getActivity(),
                        getString(R.string.statistics_click_thirdweb),
                        getString(R.string.statistics_click_thirdweb_cartlist)
                );

                try {
                    // Same package-restricted launch as the order branch, here for the cart page;
                    // a launch failure is likewise caught and dropped.
                    Intent intent = Intent.parseUri("https://h5.m.taobao.com/mlapp/cart.html", Intent.URI_INTENT_SCHEME);
                    intent.setPackage("com.taobao.taobao");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }

            } else if (R.id.fragment_myaccount_collect_layout == v.getId()) {
                //我的收藏
                MobclickAgent.onEvent(
                        getActivity(),
                        getString(R.string.statistics_click_thirdweb),
                        getString(R.string.statistics_click_thirdweb_collect)
                );
                // The favourites page also goes through openPage, with the same analytics category
                // as the two branches above.
                openPage("https://h5.m.taobao.com/fav/index.htm");

            } else if (v.getId() == App.id("layout_exchange")) {
                //积分兑换
                if (UserManager.getInstance().isLogin()) {
                    Intent intent = new Intent(getContext(), CouponExchangeActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (v == mUpdateLayout) {
                //更新
                mUpdateManager.checkUpdate(BaseMainActivity.getUpdateDownloadTask(), false);
            } else if (v == mFeedBackLayout) {
                //意见反馈/联系客服
                String num = "YOUR_QQ_GROUP_KEY";
                try {
                    // A configured qq_group_num replaces the default; if the lookup throws, the
                    // default string stays in num.
                    num = Config.getConfig().getString("qq_group_num");
                } catch (Exception e) {
                }

                Intent intent = new Intent();
                // num is appended without encoding after the final k= of an inner URL that is
                // already percent-encoded, so it must not need encoding itself.
                intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + num));
                try {
                    // Implicit intent on a custom scheme; with no handler installed the exception
                    // is caught and nothing opens.
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (v == mLoginLayout) {
                //登录
                if (!UserManager.getInstance().isLogin()) {
                    // The header row toggles by state: logged out it starts login, logged in it
                    // offers logout.
                    UserManager.login(getContext());
                } else {
                    //显示退出登录提示框
                    View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_logout, null);
                    // Keys are view ids inside dialog_account_logout; they must match the ids that
                    // mDialogClickListener checks.
                    HashMap<Integer, String> itemIdAndStrings = new HashMap<Integer, String>();
                    itemIdAndStrings.put(R.id.dialog_account_logout_quit, getString(R.string.dialog_account_logout));
                    itemIdAndStrings.put(R.id.dialog_account_logout_cancel, getString(R.string.dialog_account_logout_cancel));
                    DialogManager.getDialogManager().onShow(getActivity(), dialogContent, itemIdAndStrings, mDialog_Logout, mDialogClickListener);
                }
            } else if (R.id.fragment_myaccount_profit_layout == v.getId()) {
                //我的收益
                if (UserManager.getInstance().isLogin()) {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("coupon", Context.MODE_PRIVATE);
                    // Marks the profit page as seen before it opens. On return, onResume runs
                    // refreshView, which hides the red dot only when this flag and
                    // prompt_profit_share are both true. For example, with this flag true and
                    // prompt_profit_share false, the dot stays visible.
                    sharedPreferences.edit().putBoolean("prompt_account_profit", true).apply();
                    Intent intent = new Intent(getActivity(), IncomeListActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    //未登录
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.fragment_myaccount_bindphone_layout == v.getId()) {
                //绑定手机
                if (UserManager.getInstance().isLogin()) {
                    // A null or empty phone opens the binding screen; any other value shows the
                    // bound number with a choice to change it.
                    if (UserManager.getInstance().getUser().getPhone() == null || UserManager.getInstance().getUser().getPhone().length() == 0) {
                        Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        showBindPhoneDialog();
                    }
                } else {
                    //未登录
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.fragment_myaccount_shareapptofriend_layout == v.getId()) {
                // teamSwitch picks the invite mode. In team mode, shareApp runs only when
                // showLoginDialog returns false; in the other mode the app-share popup toggles.
                if (CouponManager.teamSwitch()) {
                    //邀请好友是邀请团队模式
                    if (!CouponManager.showLoginDialog(getActivity())) {
                        CouponShare couponShare = new CouponShare();
                        couponShare.shareApp(getActivity());
                    }
                } else {
                    //邀请好友是分享给好友赚佣金模式
                    showSharePopWindow();
                }
            } else if (R.id.layout_share_app_tofriend_cancel == v.getId()) {
                // This button exists only inside the popup layout, and the listener is attached to
                // it in showSharePopWindow after mSharePop is built, so the field is set whenever
                // this branch runs.
                mSharePop.dismiss();
            } else if (R.id.fragment_myaccount_bindinvite_layout == v.getId()) {
                if (UserManager.getInstance().isLogin()) {
                    String code = UserManager.getInstance().getUser().getFriend_code();
                    // An already bound code is shown in a toast, and the return skips the
                    // analytics event at the end of this branch. Taps that open the binding screen
                    // or hit the login toast still record it.
                    if (code != null && code.length() > 0) {
                        Toast.makeText(getActivity(), getString(R.string.activity_bindphone_havebind) + ":" + code, Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent intent = new Intent(getContext(), BindInviteCodeActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
                //绑定邀请码
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_invite), getString(R.string.statistics_click_invite));
            } else if (R.id.fragment_myaccount_invite_layout == v.getId()) {
                //我的邀请码界面
                if (UserManager.getInstance().isLogin()) {
                    // Team mode always opens ApplyRebateActivity. Otherwise a non-empty invitation
                    // code opens the agent screen and an empty one opens the apply web page.
                    if (CouponManager.teamSwitch()) {
                        //是否是邀请团队功能
                        Intent intent = new Intent(getActivity(), ApplyRebateActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        //是否是代理
                        String code = UserManager.getInstance().getUser().getInvitation_code();
                        if (code != null && code.length() > 0) {//代理情况
                            Intent intent = new Intent(getActivity(), MyAgentActivity.class);
                            getActivity().startActivity(intent);
                            // On the agent path statistics_my_agent is recorded here and again
                            // right after this if-else, so that path sends the event twice.
                            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_my_agent"), "agent");
                        } else {
                            Intent intent = new Intent();
                            Bundle extras = new Bundle();
                            extras.putString("title", "申请代理");
                            // The configured agent_url wins; without it the page is app_host
                            // followed by the fixed partner path.
                            extras.putString("showUri", Config.getConfig().getString("agent_url", getString(R.string.app_host) + "/activity/partner/index.html"));
                            intent.putExtras(extras);
                            intent.setClass(getContext(), WebActivity.class);
                            startActivity(intent);
                            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_apply_agent"), "open_apply");
                        }
                        DataCollect
                                .getInstance(App.mContext)
                                .addEvent(
                                        App.mContext,
                                        App.string("statistics_my_agent"),
                                        "agent"
                                );
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
                // Recorded for every tap on this row, whether logged in or not.
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_agent"), "click");
            } else if (R.id.layout_my_tool_superlink == v.getId()) {
                // The three tool rows share one pattern: check login, open the activity, then log
                // an open event tagged "me".
                if (UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), SuperLinkActivity.class);
                    getActivity().startActivity(intent);
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.super_link_open), "me");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.layout_my_tool_coll == v.getId()) {
                if (UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), CollActivity.class);
                    getActivity().startActivity(intent);
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.coll_open_me), "me");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.layout_my_tool_foot == v.getId()) {
                if (UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), FootprintActivity.class);
                    getActivity().startActivity(intent);
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.history_open_me), "me");
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Handles both logout dialog buttons, told apart by view id. Quit tears down the sessions in
     * order and finishes the host activity; cancel only closes the dialog.
     */
    DialogClickListener mDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View v, String tag) {
            if (v.getId() == R.id.dialog_account_logout_quit) {
                // Read before UserManager.logout so the push alias removal below still has the id.
                String userId = UserManager.getInstance().getUser().getUser_id();
                UserManager.getInstance().logout();
                // The trade SDK logout result is ignored; both callbacks are empty.
                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                    @Override
                    public void onSuccess(int i, String s, String s1) {

                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                });
                // Clears the stored token and the IM session after the user and trade-SDK logouts.
                TokenManager.getInstance(getContext()).deleteToken();
                new ImManager().logout();
                try {
                    // Wrapped in try so a push SDK failure cannot stop the finish and dialog close
                    // below; the callback only logs the result.
                    PushAgent.getInstance(getContext()).deleteAlias(userId, "phone", new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean b, String s) {
                            Log.i("ccc", "deleteAlias  " + b + " " + s);
                        }
                    });
                } catch (Exception e) {
                }
                // The activity is finished before the dialog is cancelled; onCancel still gets the
                // same activity reference.
                getActivity().finish();
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
            } else if (v.getId() == R.id.dialog_account_logout_cancel) {
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
            }
        }
    };

    /**
     * Receives the actions registered in onActivityCreated. Each action updates the view in place:
     * both income actions rewrite the balance, the user-update and login actions re-run
     * refreshView, and the entry action appends tiles.
     */
    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every branch below needs the fragment view, which can be gone while this receiver
            // is still registered.
            if (getView() == null) {
                return;
            }
            // The literal refresh action and IncomeLoader's own action are handled the same way:
            // read the in-memory snapshot and write its money value into the balance text.
            if (intent.getAction().equals("com.lf.income.refresh")) {
                IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
                TextView income = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
                income.setText(snapshot.getMoney() + "");
            } else if (intent.getAction().equals(IncomeLoader.getInstance(getActivity()).getAction())) {
                IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
                TextView income = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
                income.setText(snapshot.getMoney() + "");
            } else if (intent.getAction().equals(UserManager.getInstance(App.mContext).getUpdateUserAction())) {
                try {
                    // A missing extra reads as false, so only broadcasts that explicitly report
                    // success trigger a refresh.
                    boolean success = intent.getBooleanExtra("baseloader_status", false);
                    if (success) {
                        refreshView();
                    }
                } catch (Exception e) {
                }
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                try {
                    boolean success = intent.getBooleanExtra("baseloader_status", false);
                    if (success) {
                        String id = intent.getStringExtra("id");
                        // EntryManager broadcasts for other list ids are dropped, because
                        // onCreateView loads only this one.
                        if (!getString(R.string.entry_me_list_id).equals(id)) {
                            return;
                        }
                        ArrayList<Entry> entries = EntryManager.getInstance(App.mContext).get(getString(R.string.entry_me_list_id));
                        // The view is checked again, because the receiver can run while the
                        // fragment has no view.
                        View view = getView();
                        if (view == null) {
                            return;
                        }
                        LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.entry_list);
                        mLayout.setVisibility(View.VISIBLE);
                        // Tiles are appended without clearing the container, so each successful
                        // broadcast for this id adds one more full set; a null list throws inside
                        // the try and is swallowed.
                        for (Entry entry : entries) {
                            mLayout.addView(getEntryView(entry));
                        }
                    }
                } catch (Exception e) {
                }
            } else if (intent.getAction().equals(UserManager.getInstance(App.mContext).getLoginAction()) ||
                    intent.getAction().equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) {
                refreshView();
            }
        }
    };

    /**
     * 获得宫格列表入口view
     */
    public EntryItemView getEntryView(Entry entry) {
        // Builds one tile: a full-width image inside an EntryItemView, bound to the entry with
        // setEntry(entry, 1, 2).
        EntryItemView entryItemView = new EntryItemView(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        // The image gets id 1, the same value as the second argument of setEntry below.
        imageView.setId(1);
        // Loads the entry image using the first value from getDisplayWidthAndHeight as the target
        // size.
        Utils.refreshImageWithUrl(imageView, entry.getImage(), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
        // MATCH_PARENT width with WRAP_CONTENT height and adjustViewBounds lets the tile height
        // follow the image's aspect ratio.
        entryItemView.addView(imageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        entryItemView.setEntry(entry, 1, 2);
        return entryItemView;
    }

    /**
     * Rebuilds every state-dependent part of the view, so getView() must be non-null; it is called
     * from onActivityCreated, onResume and mAccountBr. getUser() is dereferenced before the login
     * check, so it must return a user object when logged out too.
     */
    private void refreshView() {
        TextView mInvite_tv = (TextView) getView().findViewById(R.id.tv_account_invite);
        String code = UserManager.getInstance().getUser().getInvitation_code();
        // Team mode shows the fixed apply-rebate label. Otherwise the agent image is set and the
        // label depends on whether an invitation code exists.
        if (CouponManager.teamSwitch()) {
            mInvite_tv.setText(getString(R.string.fragment_myaccount_apply_rebate));
        } else {
            ImageView mInvite_iv = (ImageView) getView().findViewById(R.id.fragment_myaccount_invite_image);
            mInvite_iv.setImageResource(R.drawable.fragment_myaccount_agent_image);
            if (code != null && code.length() > 0) {
                mInvite_tv.setText(App.string("fragment_myaccount_my_invite"));
            } else {
                mInvite_tv.setText(App.string("fragment_myaccount_apply_invite"));
            }
        }
        // The invite code line is only made visible here, never hidden again, so it keeps its text
        // if a later call finds no code.
        if (code != null && code.length() > 0) {
            TextView mInviteCode = (TextView) getView().findViewById(R.id.fragment_myaccount_invite_code);
            mInviteCode.setVisibility(View.VISIBLE);
            mInviteCode.setText(getString(R.string.fragment_myaccount_bindinvite) + ":" + code);
        }
        if (UserManager.getInstance().isLogin()) {
            mNameText.setText(UserManager.getInstance().getUser().getName());
            mLoginImage.setVisibility(View.VISIBLE);
            // Glide loads the avatar URL asynchronously; the default image is hidden at once and
            // does not wait for the load.
            Glide.with(getContext()).load(UserManager.getInstance().getUser().getIcon_url()).into(mLoginImage);
            mDefaultImage.setVisibility(View.INVISIBLE);
            mRightArrow.setVisibility(View.INVISIBLE);

            // The balance comes from the loader's in-memory snapshot; a logged-out user always
            // sees "0.0".
            IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
            TextView income = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            income.setText(snapshot.getMoney() + "");
        } else {
            mNameText.setText(getResources().getString(R.string.fragment_myaccount_taobaoname));
            mLoginImage.setVisibility(View.INVISIBLE);
            mDefaultImage.setVisibility(View.VISIBLE);
            mRightArrow.setVisibility(View.VISIBLE);

            TextView income = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            income.setText("0.0");
        }

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("coupon", Context.MODE_PRIVATE);

        // The profit red dot is hidden only when both flags are true. IncomeListActivity launches
        // set prompt_account_profit; prompt_profit_share is set elsewhere. If either one is
        // missing, it reads as false and the dot stays visible.
        if (sharedPreferences.getBoolean("prompt_account_profit", false) &&
                sharedPreferences.getBoolean("prompt_profit_share", false)) {
            mProfitPrompt.setVisibility(View.GONE);
        } else {
            mProfitPrompt.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens a web URL through the trade SDK with native open type and the "taobao" client type,
     * using the PID from ali_pid_tb; the extra parameter map is empty.
     */
    private void openPage(String url) {
        String taoKeID = getString(R.string.ali_pid_tb);
        AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams(taoKeID, "", null);

        AlibcShowParams alibcShowParams = new AlibcShowParams();
        alibcShowParams.setOpenType(OpenType.Native);
        alibcShowParams.setClientType("taobao");
        // Sets what the SDK does when the native open fails, using the AlibcFailModeType value as
        // it stands.
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
        HashMap<String, String> exParams = new HashMap<>();

        AlibcTrade.openByUrl(getActivity(), "", url, null, new WebViewClient(), new WebChromeClient(), alibcShowParams, alibcTaokeParams, exParams,
                new AlibcTradeCallback() {
                    @Override
                    public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                    }

                    // Only code -1 shows the SDK's message as a toast; other failures, and every
                    // success, are silent.
                    @Override
                    public void onFailure(int code, String msg) {
                        //处理参数错误、协议错误、打开页面失败等错误事件
                        if (code == -1) {
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        // Paired with onPause so the analytics library can measure time on this screen.
        MobclickAgent.onResume(getActivity());
        // Re-reads login state and flags on every resume, for example after returning from login,
        // binding or IncomeListActivity.
        refreshView();
        if (mMessageView != null) {
            // Null-checked even though onCreateView always sets the field before onResume.
            mMessageView.refreshMsg();//Msg 小红点
        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only delegates, so showing or hiding this fragment does not refresh it; refreshView runs
        // on resume and on broadcasts.
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    /**
     * 显示已经绑定的手机号码
     */
    public void showBindPhoneDialog() {
        // Fills the dialog with the stored phone number. Its two buttons, close and change number,
        // use the dialog_clipboard_search ids that mNoResultDialogClickListener checks.
        View dialogContent = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_has_binded, null);
        TextView textPhone = dialogContent.findViewById(R.id.text_phone);
        textPhone.setText(UserManager.getInstance().getUser().getPhone());
        HashMap<Integer, String> itemIdAndStrings = new HashMap<Integer, String>();
        itemIdAndStrings.put(R.id.dialog_clipboard_search_first, getString(R.string.dialog_phone_has_binded_close));
        itemIdAndStrings.put(R.id.dialog_clipboard_search_second, getString(R.string.dialog_phone_has_binded_new));
        DialogManager.getDialogManager().onShow(getActivity(), dialogContent, itemIdAndStrings,
                TAG_CLIPBOARD_BINDPHONE, mNoResultDialogClickListener);
    }

    /**
     * Shared by onShow and both onCancel calls for the phone dialog; it is an instance field, so
     * it is set before any method can run.
     */
    private String TAG_CLIPBOARD_BINDPHONE = "tag_clipboard_bind_phone";

    DialogClickListener mNoResultDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View v, String tag) {
            // Close only cancels the dialog. Change cancels it first, then opens BindPhoneActivity
            // with the extra change=change_phone.
            if (v.getId() == R.id.dialog_clipboard_search_first) {
                DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);
            } else if (v.getId() == R.id.dialog_clipboard_search_second) {
                Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                intent.putExtra("change", "change_phone");
                DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);
                getActivity().startActivity(intent);
            }
        }
    };

    /**
     * Builds the popup once and reuses it after that. Each call toggles it: hidden becomes shown,
     * and shown becomes dismissed.
     */
    private void showSharePopWindow() {
        if (mSharePop == null) {
            WindowManager wm = getActivity().getWindow().getWindowManager();
            DisplayMetrics metrice = new DisplayMetrics();
            // The popup width is the full display width in pixels, read from the window's display
            // metrics.
            wm.getDefaultDisplay().getMetrics(metrice);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_app_tofriend, null);
            ShareGridView shareGridView = (ShareGridView) view.findViewById(App.id("share_grid"));

            // The grid shows the channels in this order: QQ, QQ zone, WeChat, WeChat friend.
            List<Object> channelList = new ArrayList<>();
            channelList.add(SharePlatform.QQ);
            channelList.add(SharePlatform.QQ_ZONE);
            channelList.add(SharePlatform.WEIXIN);
            channelList.add(SharePlatform.WEIXIN_FRIEND);

            shareGridView.setShareChannel(channelList);

            ShareBean shareBean = new ShareBean();
            // A configured share_app_url wins over the URL string resource.
            shareBean.setUrl(Config.getConfig().getString("share_app_url", getString(R.string.layout_share_app_tofriend_shareurl)));
            shareBean.setImage(new ShareImage(getActivity(), R.drawable.ic_launcher_share));
            shareBean.setContent(getString(R.string.layout_share_app_tofriend_content));
            shareBean.setTitle(getString(R.string.layout_share_app_tofriend_sharetitle));

            shareGridView.setShareBean(shareBean);
            view.findViewById(R.id.layout_share_app_tofriend_cancel).setOnClickListener(mOnClickListener);
            mSharePop = new PopupWindow(view, metrice.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);

            // A non-null background together with setFocusable lets a touch outside the popup
            // dismiss it, and that dismissal runs mPopWindowDismissListener.
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            mSharePop.setOnDismissListener(mPopWindowDismissListener);

            // Returns true right after showing the not-installed toast for a platform whose
            // package is missing. It returns false in every other case, including other platforms.
            shareGridView.setOverrideClick((e) -> {
                if (e == SharePlatform.QQ || e == SharePlatform.QQ_ZONE) {
                    boolean isInstall = ApkUtil.isInstall(getContext(), "com.tencent.mobileqq");
                    if (!isInstall) {
                        Toast.makeText(getContext(), getString(R.string.layout_coupondetail_share_qqnotinstall), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } else if (e == SharePlatform.WEIXIN || e == SharePlatform.WEIXIN_FRIEND) {
                    boolean isInstall = ApkUtil.isInstall(getContext(), "com.tencent.mm");
                    if (!isInstall) {
                        Toast.makeText(getContext(), getString(R.string.layout_coupondetail_share_wxnotinstall), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                }
                return false;
            });
        }


        if (mSharePop != null && !mSharePop.isShowing()) {
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            // The host window is dimmed to 0.7 alpha while the popup shows; recoverSharePopWindow
            // sets it back to 1 whenever the popup is dismissed.
            params.alpha = 0.7f;
            getActivity().getWindow().setAttributes(params);
            View parentView = getActivity().getWindow().getDecorView();
            // Anchored to the decor view at the bottom edge, with no offset.
            mSharePop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        } else if (mSharePop != null && mSharePop.isShowing()) {
            mSharePop.dismiss();
        }
    }

    private void recoverSharePopWindow() {
        if (mSharePop != null) {
            // Runs from the dismiss listener, so every way of closing the popup restores full
            // window alpha.
            WindowManager.LayoutParams para = getActivity().getWindow().getAttributes();
            para.alpha = 1f;
            getActivity().getWindow().setAttributes(para);
        }
    }

    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated; the receiver stays registered until
        // this point, even after the view is gone.
        getActivity().unregisterReceiver(mAccountBr);
        super.onDestroy();
    }
}
