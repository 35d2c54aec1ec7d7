/*
 * Builds and runs the user's account screen: a swipe-refreshable page showing login state, avatar,
 * balance, invitation code, predicted income and a server-supplied list of entry banners, plus
 * many shortcut rows that open other screens. onCreateView inflates the layout and sends each
 * row's clicks to the single mOnClickListener, which branches on the clicked view and, for most
 * targets, checks login first and shows a toast otherwise. onActivityCreated registers mAccountBr
 * for income, entry-list and user-update broadcasts. Those broadcasts, onResume and the swipe
 * gesture all lead to refreshView or to direct text updates. refreshView reads the cached user and
 * income snapshot and, when logged in, starts an asynchronous predicted-income load. The receiver
 * is registered on the host activity and unregistered in onDestroy, so those two calls must stay
 * paired.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.com.chinatelecom.account.api.CtAuth;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lf.activity.view.tools.SettingsView;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.coupon.activity.ApplyRebateActivity;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.activity.CollActivity;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.FootprintActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.activity.SuperLinkActivity;
import com.lf.coupon.activity.TaobaoWebActivity;
import com.lf.coupon.activity.TuanActivity;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.coupon.logic.money.PredictIncomeCallBackLoader;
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
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.lf.view.tools.update.UpdateManager;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseMainActivity;
import com.my.ui.UserAccountActivity;
import com.my.ui.m.IncomeListActivity;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 个人中心
 */

public class MyAccountFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Tag under which the logout dialog is tracked by DialogManager; mDialogClickListener closes
     * that dialog by this same tag.
     */
    private String mDialog_Logout = "Dialog_Logout";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // With a null parent, the root's XML layout attributes are not resolved against the
        // container; the fragment machinery attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_myaccount_2, null);

        {
            Toolbar toolbar = view.findViewById(R.id.toolbar);
            // The menu resource must provide at least two items: index 0 gets a settings view and
            // index 1 the message view. mMessageView is kept in a field so onResume can call
            // refreshMsg on it.
            toolbar.inflateMenu(R.menu.me_fragment);
            mMessageView = new MessageView(getContext());

            toolbar.getMenu().getItem(0).setActionView(new SettingsView(getContext()));
            toolbar.getMenu().getItem(1).setActionView(mMessageView);
        }
        // The update and feedback rows are kept in fields because the click handler identifies
        // them by reference rather than by id.
        mUpdateLayout = (RelativeLayout) view.findViewById(R.id.fragment_more_update_layout);
        mUpdateLayout.setOnClickListener(mOnClickListener);
        mFeedBackLayout = (RelativeLayout) view.findViewById(R.id.fragment_more_feedback_layout);
        mFeedBackLayout.setOnClickListener(mOnClickListener);

        view.findViewById(R.id.tv_account_invite_copy).setOnClickListener(mOnClickListener);


        mNameText = (TextView) view.findViewById(R.id.fragment_myaccount_taobaoname);
        mLoginImage = (ImageView) view.findViewById(R.id.fragment_myaccount_login_image);
        mDefaultImage = (ImageView) view.findViewById(R.id.fragment_myaccount_login_image_defult);
        // mLoginLayout is also matched by reference in the click handler. Tapping it either starts
        // login or opens the account screen.
        mLoginLayout = (RelativeLayout) view.findViewById(R.id.fragment_myaccount_login_layout);
        mLoginLayout.setOnClickListener(mOnClickListener);

        // These three text views receive the today, seven-day and thirty-day predicted figures
        // from refreshPredict.
        mTvToday = view.findViewById(R.id.tv_predie_today);
        mTv7Day = view.findViewById(R.id.tv_predie_7day);
        mTvMounth = view.findViewById(R.id.tv_predie_mounth);


        view.findViewById(R.id.iv_income_question).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.layout_income_des).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_balance).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.income_rebate_list).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.income_rebate_buy).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.income_rebate_share).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.income_rebate_tuan).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.layout_my_tool_1).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_2).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_3).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_4).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_5).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_6).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_superlink).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_coll).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_my_tool_foot).setOnClickListener(mOnClickListener);


        view.findViewById(R.id.layout_xieyi).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_hezuo).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_about).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_invite_people).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.layout_exchange).setOnClickListener(mOnClickListener);

        // Starts loading the entry list identified by entry_me_list_id. The result arrives later
        // as an EntryManager broadcast, which mAccountBr turns into banner views; that receiver is
        // registered only in onActivityCreated.
        EntryManager.getInstance(App.mContext).load(getString(R.string.entry_me_list_id));

        return view;
    }


    /**
     * Created in onCreateView and placed in the toolbar menu; onResume null-checks it before
     * refreshing messages.
     */
    private MessageView mMessageView;
    /**
     * Built lazily by showSharePopWindow on first use and reused after that. The cancel button
     * that dismisses it exists only inside this popup's view.
     */
    private PopupWindow mSharePop;

    /**
     * Looked up in onActivityCreated, so onRefresh and mAccountBr rely on that having run before
     * they fire.
     */
    private SwipeRefreshLayout mSwipeRefresh;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUpdateManager = new UpdateManager(MyAccountFragment.this.getActivity());
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        mSwipeRefresh = getView().findViewById(R.id.simple_fenye_swipe);
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);

        // One filter covers four sources: a plain income-refresh action, IncomeLoader's action,
        // EntryManager's action and UserManager's user-update action. mAccountBr tells them apart
        // by comparing the action string.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lf.income.refresh");
        filter.addAction(IncomeLoader.getInstance(getActivity()).getAction());
        filter.addAction(EntryManager.getInstance(App.mContext).getAction());
        filter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());
        // Registered on the host activity rather than on the fragment, so onDestroy unregisters
        // through getActivity() as well.
        getActivity().registerReceiver(mAccountBr, filter);


        // First fill of the screen from cached user and income data; onResume calls the same
        // method again each time the fragment resumes.
        refreshView();
    }

    /**
     * When logged in, asks IncomeLoader to reload. The spinner keeps turning until mAccountBr sees
     * IncomeLoader's action or the income-refresh action and clears it. When logged out there is
     * nothing to load, so the spinner is stopped at once.
     */
    @Override
    public void onRefresh() {
        if (UserManager.getInstance(getActivity()).isLogin()) {
            IncomeLoader.getInstance(getContext()).refreshResource();

        } else {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    /**
     * One listener serves every clickable row on the page and the cancel button in the share
     * popup. Branches are tested in order: the exchange row by the id App.id resolves from its
     * name, the update, feedback and login rows by view reference, and the rest by comparing R.id
     * constants with v.getId(). Most branches gate on login, some through isLogin and others by
     * requiring a non-null, non-empty user id; a failed check shows the loginfirst toast.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (v.getId() == App.id("layout_exchange")) {
                // Login is judged here by the user id, not by isLogin: a null id and an id of
                // length 0 both count as logged out.
                if (UserManager.getInstance(getContext()).getUser().getUser_id() != null && UserManager.getInstance(getContext()).getUser().getUser_id().length() > 0) {
                    Intent intent = new Intent(getContext(), CouponExchangeActivity.class);
                    getContext().startActivity(intent);
                } else
                    Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();

            } else if (v == mUpdateLayout) {
                mUpdateManager.checkUpdate(BaseMainActivity.getUpdateDownloadTask(), false);
            } else if (v == mFeedBackLayout) {

                if (UserManager.getInstance().isLogin()) {
                    // Feedback opens a conversation screen from the IM kit; without login only the
                    // toast is shown.
                    Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }


            } else if (v == mLoginLayout) {
                // When the app has no logged-in user but the Alibaba trade SDK still holds a
                // session, that session is logged out before UserManager.login is called. Both
                // logout callbacks are empty, and the login call runs right away without waiting
                // for them.
                if (!UserManager.getInstance(getActivity()).isLogin()) {
                    AlibcLogin alibcLogin = AlibcLogin.getInstance();
                    if (alibcLogin.isLogin()) {
                        alibcLogin.logout(new AlibcLoginCallback() {
                            @Override
                            public void onSuccess(int loginResult, String openId, String nickName) {

                            }

                            @Override
                            public void onFailure(int code, String msg) {

                            }
                        });
                    }

                    UserManager.login(getContext());
                } else {

                    // A user who is already logged in and taps the header goes to the account
                    // screen instead.
                    Intent intent = new Intent(getActivity(), UserAccountActivity.class);
                    startActivity(intent);

                }
            } else {
                if (R.id.iv_income_question == v.getId()) {
                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.url_income_des));
                } else if (R.id.layout_income_des == v.getId()) {
                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.url_income_rebate_des));
                } else if (R.id.income_rebate_list == v.getId() ||
                        R.id.fragment_myaccount_balance == v.getId()) {
                    // The balance text and the rebate list row both lead to the same income list,
                    // gated by the user id.
                    if (UserManager.getInstance(getActivity()).getUser().getUser_id() != null
                            && UserManager.getInstance(getActivity()).getUser().getUser_id().length() > 0) {
                        Intent intent = new Intent(getActivity(), IncomeListActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (R.id.income_rebate_buy == v.getId()) {

                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        Intent intent = new Intent(getActivity(), RebateActivity.class);
                        intent.putExtra("selected_page", 0);
                        getActivity().startActivity(intent);

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
                                .show();
                    }

                } else if (R.id.income_rebate_share == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        Intent intent = new Intent(getActivity(), TuanActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                    }
                } else if (R.id.income_rebate_tuan == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        CouponShare share = new CouponShare();
                        // shareApp is called here with false as its second argument, whereas the
                        // share-to-friend branch calls the one-argument form.
                        share.shareApp(getActivity(), false);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                    }
                } else if (R.id.layout_my_tool_1 == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        Intent intent = new Intent(getContext(), TaobaoWebActivity.class);
                        intent.putExtra("url", "https://coupon.example/activity/shop_mode/index.html");
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                    }

                } else if (R.id.layout_my_tool_2 == v.getId()) {

                    String appId = getString(R.string.share_channel_wechat_id);
                    // Opens a WeChat mini program through the WeChat open SDK, using the app id
                    // from share_channel_wechat_id. This row does no login check, and sendReq
                    // hands the request to the WeChat app.
                    IWXAPI api = WXAPIFactory.createWXAPI(getContext(), appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = "YOUR_MINI_PROGRAM_ID";//这里填写微信小程序原始id

                    req.miniprogramType = 0;//可选打开 开发版，体验版和正式版
                    api.sendReq(req);
                } else if (R.id.layout_my_tool_3 == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        Intent intent = new Intent(getActivity(), ApplyRebateActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                    }
                } else if (R.id.layout_my_tool_4 == v.getId()) {
                    // Rows 4 to 6, the agreement row and the about row each open a help page from
                    // a URL string resource through CouponManager.openHelp, with no login check.
                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.url_normal_question));

                } else if (R.id.layout_my_tool_5 == v.getId()) {

                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.url_teacher));

                } else if (R.id.layout_my_tool_6 == v.getId()) {

                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.url_wuliao));

                } else if (R.id.layout_my_tool_6 == v.getId()) {

                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.url_wuliao));

                } else if (R.id.layout_xieyi == v.getId()) {

                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.org_url_agreement));

                } else if (R.id.layout_hezuo == v.getId()) {

                    // The cooperation row opens a fixed external web address in the generic
                    // WebActivity, with no login check.
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("url", "https://www.wenjuan.com/s/2meey2r/");
                    startActivity(intent);
                } else if (R.id.layout_about == v.getId()) {

                    CouponManager.openHelp(getContext(), MyAccountFragment.this.getString(R.string.org_url_about));

                } else if (R.id.fragment_myaccount_profit_layout == v.getId()) {
                    // 我的分成
                    if (UserManager.getInstance(getActivity()).getUser().getUser_id() != null
                            && UserManager.getInstance(getActivity()).getUser().getUser_id().length() > 0) {
                        // Before the income list opens, prompt_account_profit is set to true in
                        // the private "coupon" preferences. Because apply writes asynchronously,
                        // the flag is visible in memory at once but may reach disk later.
                        SharedPreferences spref = getActivity().getSharedPreferences("coupon", Context.MODE_PRIVATE);
                        spref.edit().putBoolean("prompt_account_profit", true).apply();
                        Intent intent = new Intent(getActivity(), IncomeListActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (R.id.fragment_myaccount_bindphone_layout == v.getId()) {
                    // 绑定手机号
                    if (UserManager.getInstance(getActivity()).getUser().getPhone() != null && UserManager.getInstance(getActivity()).getUser().getPhone().length() != 0) {
                        //提示手机号已绑定，是否需要更换手机号

                        showBindPhoneDialog();

                    } else if (UserManager.getInstance(getActivity()).getUser().getUser_id() != null
                            && UserManager.getInstance(getActivity()).getUser().getUser_id().length() > 0) {
                        // Reached only when no phone is bound but a user id exists. A non-empty
                        // phone goes to showBindPhoneDialog instead, and a missing user id gives
                        // the login toast.
                        Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                        getActivity().startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                    }
                } else if (R.id.fragment_myaccount_shareapptofriend_layout == v.getId()) {

                    // With teamSwitch on, shareApp runs only when CouponManager.showLoginDialog
                    // returns false. With it off, the custom share popup is toggled instead.
                    if(CouponManager.teamSwitch()) {
                        if(!CouponManager.showLoginDialog(getActivity())) {
                            CouponShare share = new CouponShare();
                            share.shareApp(getActivity());
                        }
                    } else {
                        showSharePopWindow();
                    }
                } else if (R.id.layout_share_app_tofriend_cancel == v.getId()) {
                    // The cancel button lives inside the popup's view, so mSharePop has already
                    // been built by the time this branch runs.
                    mSharePop.dismiss();

                } else if (R.id.layout_invite_people == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        //邀请
                        String code = UserManager.getInstance(getActivity()).getUser().getFriend_code();
                        // A user who already has a friend code gets a toast showing it, and the
                        // handler returns early. A null or empty code opens
                        // BindInviteCodeActivity.
                        if (code != null && code.length() > 0) {
                            Toast.makeText(getActivity(), getString(R.string.activity_bindphone_havebind) + ":" + code, Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        } else {
                            Intent intent = new Intent(getContext(), BindInviteCodeActivity.class);
                            startActivity(intent);

                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                    }
                    // Because of that early return, this analytics event is recorded only when no
                    // friend code exists or the user is logged out.
                    MobclickAgent.onEvent(getActivity(),
                            MyAccountFragment.this.getString(R.string.statistics_invite),
                            MyAccountFragment.this.getString(R.string.statistics_click_invite));
                } else if (R.id.fragment_myaccount_auto_search == v.getId()) {
                    //跳转到自动查券页面
                    Intent intent = new Intent(getContext(), AutoSearchHistoryActivity.class);
                    // Opens the auto-search history without any login check.
                    startActivity(intent);

                } else if (R.id.tv_account_invite_copy == v.getId()) {

                    // Copies the user's own invitation code. refreshView makes this button visible
                    // only when that code is non-empty.
                    CouponManager.copy(getContext(), UserManager.getInstance().getUser().getInvitation_code());
                } else if (R.id.layout_my_tool_superlink == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        Intent intent = new Intent(getActivity(), SuperLinkActivity.class);
                        getActivity().startActivity(intent);
                        // The super link, collection and footprint rows each log a DataCollect
                        // event with source "me" after starting their screen, and only when logged
                        // in.
                        DataCollect.getInstance(getContext()).addEvent(getContext(), MyAccountFragment.this.getString(R.string.super_link_open), "me");
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (R.id.layout_my_tool_coll == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        Intent intent = new Intent(getActivity(), CollActivity.class);
                        getActivity().startActivity(intent);
                        DataCollect.getInstance(getContext()).addEvent(getContext(), MyAccountFragment.this.getString(R.string.coll_open_me), "me");
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else if (R.id.layout_my_tool_foot == v.getId()) {
                    if (UserManager.getInstance(getActivity()).isLogin()) {
                        Intent intent = new Intent(getActivity(), FootprintActivity.class);
                        getActivity().startActivity(intent);
                        DataCollect.getInstance(getContext()).addEvent(getContext(), MyAccountFragment.this.getString(R.string.history_open_me), "me");
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }

        }
    };


    /**
     * mLoginImage receives either the avatar or the launcher icon from refreshView.
     */
    private ImageView mLoginImage, mDefaultImage;
    private TextView mNameText;
    private RelativeLayout mLoginLayout;
    private RelativeLayout mUpdateLayout;// 版本更新
    private RelativeLayout mFeedBackLayout;// 意见反馈
    private UpdateManager mUpdateManager;//版本更新

    /**
     * Filled by the Runnable posted in refreshPredict when the predicted total is above zero.
     */
    private TextView mTvToday, mTv7Day, mTvMounth;


    /**
     * Dispatches on the intent action. The income actions stop the spinner and copy the cached
     * balance into the balance text. The entry action rebuilds the banner list, and the
     * user-update action reruns refreshView.
     */
    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.lf.income.refresh")
                    || intent.getAction().equals(IncomeLoader.getInstance(getActivity()).getAction())) {
                // The spinner is stopped before the view check, so it is cleared even when the
                // fragment's view is already gone.
                mSwipeRefresh.setRefreshing(false);

                if (getView() == null) {
                    return;
                }
                IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
                TextView textView = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
                // Concatenating with "" turns the snapshot amount into its string form; for
                // example, a value of 12.5 shows as 12.5.
                textView.setText("" + snapshot.getMoney());
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {

                // Any exception thrown while rebuilding is caught and ignored, so a failure leaves
                // the list as far as it had been built.
                try {
                    // Only successful loads (baseloader_status true) for this screen's list id are
                    // handled. Other lists loaded through the shared EntryManager broadcast the
                    // same action and are dropped by the id check.
                    if (intent.getBooleanExtra("baseloader_status", false)) {
                        String id = intent.getStringExtra("id");

                        if (!getString(R.string.entry_me_list_id).equals(id)) {
                            return;
                        }

                        List<Entry> list = EntryManager.getInstance(App.mContext).get(getString(R.string.entry_me_list_id));
                        if (getView() == null) {

                            return;
                        }
                        LinearLayout linearLayout = getView().findViewById(R.id.entry_list);

                        // The container is made visible only for a non-empty list; an empty list
                        // leaves its visibility as it was. Calling removeAllViews before adding
                        // stops repeated loads from stacking duplicate banners.
                        if (list.size() > 0) {
                            linearLayout.setVisibility(View.VISIBLE);
                        }
                        linearLayout.removeAllViews();
                        for (Entry entry : list) {
                            linearLayout.addView(getEntryView(entry));
                        }
                    }
                } catch (Exception e) {

                }
            } else if (intent.getAction().equals(UserManager.getInstance(App.mContext).getUpdateUserAction())) {
                // A successful user update reruns refreshView, and any exception it throws is
                // caught and ignored here.
                try {
                    if (intent.getBooleanExtra("baseloader_status", false)) {
                        refreshView();

                    }
                } catch (Exception e) {

                }
            }
        }
    };


    /**
     * Loads predicted income for the current user id through a callback loader. On success, the
     * view work is posted to CtAuth.mHandler as a Runnable, which rechecks getView() because it
     * may run after the view is destroyed. A total above zero swaps the description row for the
     * three-figure row; zero or less shows the description row. A failed load changes nothing on
     * screen.
     */
    private void refreshPredict() {
        PredictIncomeCallBackLoader loader = new PredictIncomeCallBackLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean result, String msg,
                                   HashMap<String, String> newParams, final BaseCallBackLoader callBackLoader) {
                if (result) {
                    CtAuth.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) {
                                return;
                            }
                            // The figures are read from the loader passed into the callback, cast
                            // back to PredictIncomeCallBackLoader.
                            PredictIncomeCallBackLoader loader = (PredictIncomeCallBackLoader) callBackLoader;
                            if (loader.getmAllIncome() > 0) {
                                getView().findViewById(R.id.layout_income_des).setVisibility(View.GONE);
                                getView().findViewById(R.id.layout_day_predict).setVisibility(View.VISIBLE);
                                mTvToday.setText("" + loader.getmTodayIncome());
                                mTv7Day.setText("" + loader.getmSevendayIncome());
                                mTvMounth.setText("" + loader.getmThirtydayIncome());
                            } else {
                                getView().findViewById(R.id.layout_income_des).setVisibility(View.VISIBLE);
                                getView().findViewById(R.id.layout_day_predict).setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        });
        HashMap<String, String> params = new HashMap<>();
        // refreshView calls this method only in its logged-in branch, so a user id is normally
        // present when the request is built.
        params.put("user_id", UserManager.getInstance().getUser().getUser_id());
        loader.loadWithParams(params);
    }

    @Override
    public void onResume() {
        // MobclickAgent.onResume here and onPause below bracket the period in which the screen is
        // visible, for analytics.
        MobclickAgent.onResume(getActivity());
        refreshView();
        if (mMessageView != null) {
            mMessageView.refreshMsg();
        }
        super.onResume();
    }

    /**
     * Builds one banner: a full-width ImageView scaled to fill, loaded from the entry image at the
     * screen width (element 0 of getDisplayWidthAndHeight), and added to an EntryItemView that
     * receives the entry. The image is given id 1, the same value passed to setEntry together with
     * 2.
     */
    public EntryItemView getEntryView(Entry entry) {
        EntryItemView entryItemView = new EntryItemView(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        imageView.setId(1);
        Utils.refreshImageWithUrl(imageView, entry.getImage(), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
        entryItemView.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.
                LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        entryItemView.setEntry(entry, 1, 2);
        return entryItemView;
    }

    // 设置布局
    private void refreshView() {
        // Reads everything from the cached UserManager user and the IncomeLoader memory snapshot;
        // only refreshPredict goes to the network. getView() is used without a null check, so
        // callers must run this while the view exists: onActivityCreated, onResume and the
        // receiver's user-update branch.
        String invitation_code = UserManager.getInstance(getActivity()).getUser().getInvitation_code();
        // The invite code text and copy button are only made visible here when the code is
        // non-empty; this method never hides them.
        if (invitation_code != null && invitation_code.length() > 0) {
            TextView textView = (TextView) getView().findViewById(R.id.fragment_myaccount_invite_code);

            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(R.string.fragment_myaccount_bindinvite)
                    + ":" + invitation_code);

            getView().findViewById(R.id.tv_account_invite_copy).setVisibility(View.VISIBLE);
        }
        if (UserManager.getInstance(getActivity()).isLogin()) {
            mNameText.setText(UserManager.getInstance(getActivity()).getUser().getName());
            mLoginImage.setVisibility(View.VISIBLE);
            String iconUrl = UserManager.getInstance(getContext()).getUser().getIcon_url();
            // A null or empty icon URL falls back to the launcher icon, still cropped into a
            // circle. RESOURCE disk caching stores the transformed result.
            if (!TextUtils.isEmpty(iconUrl)) {
                Glide.with(getContext())
                        .load(iconUrl)
                        .transform(new CircleImageView.GlideCircleTransform(getContext()))
                        .into(mLoginImage);
            } else {
                Glide.with(getContext())
                        .load(R.drawable.ic_launcher)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .transform(new CircleImageView.GlideCircleTransform(getContext()))
                        .into(mLoginImage);
            }

            // The balance shows whatever IncomeLoader currently holds in memory, until its next
            // broadcast makes mAccountBr overwrite the text.
            IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
            TextView textView = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            textView.setText("" + snapshot.getMoney());

                // Each refresh while logged in also starts a new predicted-income load, so every
                // onResume sends a request.
                getView().findViewById(R.id.layout_predict).setVisibility(View.VISIBLE);
                // 设置预收益
                refreshPredict();

        } else {
            // The logged-out state resets the name, shows a 0.0 balance, hides the predictions and
            // loads the launcher icon; mLoginImage visibility is left as it was.
            mNameText.setText(getResources().getString(R.string.fragment_myaccount_taobaoname));
            TextView textView = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            textView.setText("0.0");

            getView().findViewById(R.id.layout_predict).setVisibility(View.GONE);
            Glide.with(getContext())
                    .load(R.drawable.ic_launcher)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transform(new CircleImageView.GlideCircleTransform(getContext()))
                    .into(mLoginImage);

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(getActivity());

        super.onPause();
    }


    //是否绑定了手机号
    public void showBindPhoneDialog() {
        // Shows the already-bound phone number with two buttons whose labels come from the map,
        // keyed by their view ids. DialogManager tracks the dialog by TAG_CLIPBOARD_BINDPHONE, and
        // mNoResultDialogClickListener receives the taps.
        View schemeView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_has_binded, null);

        TextView tv = schemeView.findViewById(R.id.text_phone);
        tv.setText(UserManager.getInstance(getActivity()).getUser().getPhone());
        HashMap<Integer, String> map = new HashMap<>();
        map.put(R.id.dialog_clipboard_search_first, getString(R.string.dialog_phone_has_binded_close));
        map.put(R.id.dialog_clipboard_search_second, getString(R.string.dialog_phone_has_binded_new));
        //更换手机号
        DialogManager.getDialogManager().onShow(getActivity(), schemeView,
                map, TAG_CLIPBOARD_BINDPHONE, mNoResultDialogClickListener);

    }

    /**
     * onShow and both onCancel calls use this same tag to refer to the bind-phone dialog.
     */
    private String TAG_CLIPBOARD_BINDPHONE = "tag_clipboard_bind_phone";


    DialogClickListener mNoResultDialogClickListener = new DialogClickListener() {

        @Override
        public void onDialogItemClick(View view, String tag) {
            // The first button only closes the dialog. The second closes it and then opens
            // BindPhoneActivity with change set to change_phone.
            if (view.getId() == R.id.dialog_clipboard_search_first) {

                DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);
            } else if (view.getId() == R.id.dialog_clipboard_search_second) {

                Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                intent.putExtra("change", "change_phone");
                DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);
                getActivity().startActivity(intent);
            }

        }
    };

    /**
     * Handles the logout dialog: quit logs out through UserManager and then closes the dialog
     * tracked as mDialog_Logout, while cancel only closes it.
     */
    DialogClickListener mDialogClickListener = new DialogClickListener() {

        @Override
        public void onDialogItemClick(View view, String tag) {
            if (view.getId() == R.id.dialog_account_logout_quit) {
                UserManager.getInstance(getActivity()).logout();
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
            } else if (view.getId() == R.id.dialog_account_logout_cancel) {
                DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
            }
        }
    };


    /**
     * Toggles the share popup. The first call builds it once, at full screen width from the
     * display metrics, with four share channels and a ShareBean whose URL comes from Config's
     * share_app_url, using a string resource as the default. Later calls show it dimmed at the
     * bottom if it is hidden, or dismiss it if it is showing.
     */
    private void showSharePopWindow() {


        if (mSharePop == null) {
            WindowManager wm = this.getActivity().getWindow().getWindowManager();
            final DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_app_tofriend, null);
            ShareGridView shareGridView = view.findViewById(App.id("share_grid"));

            List<Object> channel = new ArrayList<>();
            channel.add(SharePlatform.QQ);
            channel.add(SharePlatform.QQ_ZONE);
            channel.add(SharePlatform.WEIXIN);
            channel.add(SharePlatform.WEIXIN_FRIEND);
            shareGridView.setShareChannel(channel);
            ShareBean shareBean = new ShareBean();
            shareBean.setUrl(Config.getConfig().getString("share_app_url", getString(R.string.layout_share_app_tofriend_shareurl)));
            shareBean.setImage(new ShareImage(getActivity(), R.drawable.ic_launcher_share));

            shareBean.setContent(getString(R.string.layout_share_app_tofriend_content));
            shareBean.setTitle(getString(R.string.layout_share_app_tofriend_sharetitle));
            shareGridView.setShareBean(shareBean);
            view.findViewById(R.id.layout_share_app_tofriend_cancel).setOnClickListener(mOnClickListener);
            // Being focusable with a non-null background lets the popup take focus and be
            // dismissed by touching outside it or pressing back.
            mSharePop = new PopupWindow(view, metrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            // Every dismissal, whether by button, outside touch or toggle, runs
            // recoverSharePopWindow to undo the dimming.
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }


        if (mSharePop != null && !mSharePop.isShowing()) {

            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // Dims the whole activity window to 70% opacity while the popup is up;
            // recoverSharePopWindow sets it back to 1.
            lp.alpha = 0.7f;
            getActivity().getWindow().setAttributes(lp);

            View view = getActivity().getWindow().getDecorView();
            // Anchored to the decor view at the bottom of the window, with no offset.
            mSharePop.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        } else {
            if (mSharePop != null && mSharePop.isShowing())
                mSharePop.dismiss();
        }

    }

    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    /**
     * Restores full window opacity. It is guarded by mSharePop, so it acts only once the popup has
     * been built.
     */
    private void recoverSharePopWindow() {
        if (mSharePop != null) {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.alpha = 1f;
            getActivity().getWindow().setAttributes(lp);

        }
    }


    @Override
    public void onDestroy() {
        // Unregisters from the same activity that registered the receiver in onActivityCreated.
        // Because this happens in onDestroy, mAccountBr keeps receiving while the fragment is
        // paused or stopped, and its handlers check getView() before touching views.
        getActivity().unregisterReceiver(mAccountBr);

        super.onDestroy();
    }
}
