/*
 * Builds the account page: a collapsing header with the user's name, avatar, balance and saved
 * amount, rows of shortcuts, and an entry list loaded at run time. onCreateView wires the views
 * and starts the entry load. onActivityCreated registers mAccountBr for income, entry and user
 * broadcasts and fills the header, and onDestroy unregisters it. refreshView is the one place that
 * copies login state and the in-memory income snapshot into the header; it runs again on resume,
 * after login and after a successful user update. One shared click listener handles the taps on
 * the page, checking login for most targets and logging statistics events.
 */
package com.my.coupon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.lf.activity.view.tools.SettingsView;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.Config;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.CollActivity;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.FootprintActivity;
import com.lf.coupon.activity.MyAgentActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.activity.ShareRebateActivity;
import com.lf.coupon.activity.SuperLinkActivity;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.EntryItemView;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;
import com.lf.view.tools.update.UpdateManager;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseMainActivity;
import com.my.ui.UserAccountActivity;
import com.my.ui.m.IncomeListActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAccountFragment extends Fragment {

    private WaitDialog mWaitDialog;
    private PopupWindow mSharePop;

    /**
     * Created in onActivityCreated and used by the update row's click branch, so that branch
     * relies on onActivityCreated having run.
     */
    private UpdateManager mUpdateManager;
    private View mCoupon;
    private View mOrder;
    private View mCartList;

    private RelativeLayout mUpdateLayout;
    private RelativeLayout mFeedBackLayout;
    private String mDialog_Logout = "Dialog_Logout";
    private TextView mNameText;
    private RelativeLayout mLoginLayout;
    private ImageView mLoginImage;
    /**
     * Created in onCreateView as the action view of the second toolbar item; onResume asks it to
     * reload its messages.
     */
    private MessageView mMessageView;

    /**
     * Only defers to the superclass; it adds no behaviour of its own.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent view, so the fragment framework attaches the returned root
        // itself.
        View view = inflater.inflate(R.layout.qq_fragment_myaccount, null);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // Menu item 0 gets the settings view and item 1 the message view, so these indices depend
        // on the item order in the inflated menu.
        toolbar.inflateMenu(R.menu.me_fragment);
        mMessageView = new MessageView(getContext());
        toolbar.getMenu().getItem(0).setActionView(new SettingsView(getContext()));
        toolbar.getMenu().getItem(1).setActionView(mMessageView);
        // The status bar height is a fixed 26dp, not a measured value. It is both the toolbar's
        // top padding and part of the scroll distance worked out below.
        int statueBarH = UnitConvert.DpToPx(getContext(),26);

        // Height of the collapsed title bar in pixels. It is used only to work out how far the
        // header can scroll.
        int titleHeight = UnitConvert.DpToPx(getContext(),56);
        toolbar.setPadding(0,statueBarH,0,0);
        View article_layout_title = view.findViewById(R.id.article_layout_title);
        View media_layout = view.findViewById(R.id.fragment_myaccount_login_layout);
        View tital_layout = view.findViewById(R.id.layout_login_layout);
        View user_name = view.findViewById(R.id.layout_title_name);
        View user_rebate = view.findViewById(R.id.layout_title_rebate);

        AppBarLayout app_bar = view.findViewById(R.id.app_bar);
        // Shrinks the login area and cross-fades the name line into the rebate line as the app bar
        // collapses. On a density-2 screen the two constants are 52 and 112 px, so a 364 px title
        // layout gives a scrollHeight of 200.
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Starts at -1 so that a first callback with offset 0 is not skipped. After that it
            // holds the last raw offset, which is zero or negative.
            private int old_verticalOffset = -1;
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Repeated calls with an unchanged offset return early, so the header is not laid
                // out again when nothing moved.
                if(old_verticalOffset == verticalOffset){
                    return;
                }

                old_verticalOffset = verticalOffset;
                ViewGroup.LayoutParams layoutParams = media_layout.getLayoutParams();

                // The distance the header can travel before it is fully collapsed: the title
                // layout height minus the title bar and status bar heights.
                Float scrollHeight = new Float(article_layout_title.getHeight()  - titleHeight - statueBarH);
                // AppBarLayout offsets run from 0 toward negative values as the bar collapses.
                // Negating turns the offset into a positive scrolled distance.
                verticalOffset = -verticalOffset;

                // The login area loses up to 56 pixels in proportion to the distance. With
                // scrollHeight 200 and distance 50, its height becomes the title layout height
                // minus 14.
                Float currHeight = new Float(tital_layout.getHeight() - (verticalOffset / scrollHeight) * 56f);

                layoutParams.height = currHeight.intValue();
                media_layout.setLayoutParams(layoutParams);

                // Past half the scroll range the rebate line replaces the name. With scrollHeight
                // 200 the switch happens after 100, and at distance 150 the rebate alpha is (150 -
                // 100) / 100 = 0.5.
                if (verticalOffset > scrollHeight / 2){
                    user_rebate.setVisibility(View.VISIBLE);
                    user_name.setVisibility(View.GONE);
                    user_rebate.setAlpha((verticalOffset - (scrollHeight / 2)) / (scrollHeight / 2));
                }else{
                    user_rebate.setVisibility(View.GONE);
                    user_name.setVisibility(View.VISIBLE);
                    // old_verticalOffset still holds the raw negative offset, so this works out to
                    // (half - distance) / half. With half 100 and distance 50 the alpha is 0.5; at
                    // distance 0 it is 1.
                    user_name.setAlpha((scrollHeight / 2 + old_verticalOffset) / (scrollHeight / 2));
                }

            }
        });

        // The coupon, order and cart rows are kept in fields because the click listener matches
        // them by view identity, not by id.
        mCoupon = view.findViewById(R.id.fragment_myaccount_mycoupon_layout);
        mCoupon.setOnClickListener(mOnClickListener);
        mOrder = view.findViewById(R.id.fragment_myaccount_order_layout);
        mOrder.setOnClickListener(mOnClickListener);
        mCartList = view.findViewById(R.id.fragment_myaccount_cartlist_layout);
        mCartList.setOnClickListener(mOnClickListener);

        // The update and feedback rows are also matched by identity in the click listener, so they
        // need to stay in fields.
        mUpdateLayout = (RelativeLayout) view.findViewById(R.id.fragment_more_update_layout);
        mUpdateLayout.setOnClickListener(mOnClickListener);
        mFeedBackLayout = (RelativeLayout) view.findViewById(R.id.fragment_more_feedback_layout);
        mFeedBackLayout.setOnClickListener(mOnClickListener);

        mNameText = (TextView) view.findViewById(R.id.fragment_myaccount_taobaoname);
        mLoginImage = (ImageView) view.findViewById(R.id.fragment_myaccount_login_image);
        // This is the same view as media_layout in the scroll listener, which changes its height.
        // Here a tap on it opens either login or the account screen.
        mLoginLayout = (RelativeLayout) view.findViewById(R.id.fragment_myaccount_login_layout);
        mLoginLayout.setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_collect_layout).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.layout_exchange).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.fragment_myaccount_profit_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_more_kefu_layout).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.income_rebate_buy).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.income_rebate_share).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_invite_layout).setOnClickListener(mOnClickListener);
        // The apply image goes through the same click branch as the invite row.
        view.findViewById(R.id.qq_image_invite_apply).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_bindinvite_layout).setOnClickListener(mOnClickListener);

        view.findViewById(R.id.fragment_myaccount_superlink).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_coll).setOnClickListener(mOnClickListener);
        view.findViewById(R.id.fragment_myaccount_history).setOnClickListener(mOnClickListener);

        // When the agent_switch resource is "0", the invite and bind-invite rows are hidden. Their
        // listeners stay attached, but a view that is gone receives no taps.
        if(getString(R.string.agent_switch).equals("0")) {
            view.findViewById(R.id.fragment_myaccount_invite_layout).setVisibility(View.GONE);
            view.findViewById(R.id.fragment_myaccount_bindinvite_layout).setVisibility(View.GONE);
        }
        // Starts loading this page's entry list. The result comes back later as an EntryManager
        // broadcast that mAccountBr handles once onActivityCreated has registered it.
        EntryManager.getInstance(App.mContext).load(getString(R.string.entry_me_list_id));



        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mUpdateManager = new UpdateManager(getActivity());


        // Most action strings come from the loaders and UserManager themselves. The fixed income
        // refresh action is handled exactly like the income loader's own action.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.lf.income.refresh");
        intentFilter.addAction(IncomeLoader.getInstance(getActivity()).getAction());

        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        intentFilter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());
        intentFilter.addAction(UserManager.getInstance(getActivity()).getLoginAction());
        intentFilter.addAction(UserManager.getInstance(getActivity()).getRegistAndLoginAction());
        intentFilter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());
        // Registered on the hosting activity, paired with the unregister call in onDestroy.
        getActivity().registerReceiver(mAccountBr, intentFilter);

        // First fill of the header. getView() is already set at this point, which refreshView
        // depends on.
        refreshView();
    }

    /**
     * Opens a URL through the Alibc trade SDK in native mode. It uses the client type and the
     * native-failure mode set below, and passes the pid resource in the taoke parameters with
     * empty tracking parameters.
     */
    private void openPage(String detailUrl) {
        String pid = getString(R.string.ali_pid_tb);
        AlibcTaokeParams taokeParams = new AlibcTaokeParams(pid, "", null);
        AlibcShowParams showParams = new AlibcShowParams();
        showParams.setOpenType(OpenType.Native);
        showParams.setClientType("taobao");
        showParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpDOWNLOAD);
        HashMap<String, String> trackParam = new HashMap<>();

        // The title is empty and the extra parameter map is null. Only a failure with code -1
        // shows a toast with the SDK's message; success and every other failure code are silent.
        AlibcTrade.openByUrl(getActivity(), "", detailUrl, null, new WebViewClient(), new WebChromeClient(), showParams, taokeParams, trackParam, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
            }

            @Override
            public void onFailure(int i, String s) {
                if( i == -1) {
                    Toast.makeText(getContext(),s, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Branches compare either the tapped view against the stored fields or its id against resource
     * ids. The first match wins, and a view that matches nothing does nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mCoupon) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_coupon));
                openPage("https://h5.m.taobao.com/awp/coupon/list.htm");
            } else if (v == mOrder) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_order));
                try {
                    // The page URI is parsed into an intent restricted by setPackage to a single
                    // app. Any exception, for example when no installed activity can take it, is
                    // swallowed, so the tap just does nothing.
                    Intent intent = Intent.parseUri("http://h5.m.taobao.com/mlapp/olist.html", Intent.URI_INTENT_SCHEME);
                    intent.setPackage("com.taobao.taobao");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (v == mCartList) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_cartlist));
                try {
                    // Same pattern as the order branch, with a different page. A failure here is
                    // silent as well.
                    Intent intent = Intent.parseUri("https://h5.m.taobao.com/mlapp/cart.html", Intent.URI_INTENT_SCHEME);
                    intent.setPackage("com.taobao.taobao");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                }
            } else if (R.id.fragment_myaccount_collect_layout == v.getId()) {
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_click_thirdweb), getString(R.string.statistics_click_thirdweb_collect));
                openPage("https://h5.m.taobao.com/fav/index.htm");
            } else if (v.getId() == App.id("layout_exchange")){
                if(UserManager.getInstance(getContext()).getUser().getUser_id() != null && UserManager.getInstance(getContext()).getUser().getUser_id().length() > 0) {
                    Intent intent = new Intent(getContext(), CouponExchangeActivity.class);

                    getContext().startActivity(intent);
                }else{
                    Toast.makeText(getContext(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            }else if (v == mUpdateLayout) {
                // The check uses the download task held by the main activity.
                mUpdateManager.checkUpdate(BaseMainActivity.getUpdateDownloadTask(), false);
            } else if (v == mFeedBackLayout) {
                // When logged out, the feedback row and the login row start the login flow. Most
                // other rows only show the login-first toast.
                if (!UserManager.getInstance(getActivity()).isLogin()) {
                    UserManager.login(getActivity());
                } else {
                    CouponManager.openHelp(getContext(),getContext().getString(R.string.url_kf_web));
                }
            } else if (v == mLoginLayout) {
                if (!UserManager.getInstance(getActivity()).isLogin()) {
                    UserManager.login(getActivity());
                } else {
                    Intent intent = new Intent(getActivity(), UserAccountActivity.class);
                    startActivity(intent);
                }
            } else if (R.id.fragment_myaccount_profit_layout == v.getId()){
                // Uses the same non-empty user id test as the exchange branch before opening the
                // income list.
                if(UserManager.getInstance(getActivity()).getUser().getUser_id() != null && UserManager.getInstance(getActivity()).getUser().getUser_id().length() > 0) {
                    Intent intent = new Intent(getActivity(), IncomeListActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.layout_share_app_tofriend_cancel == v.getId()) {
                mSharePop.dismiss();
            } else if (R.id.fragment_more_kefu_layout == v.getId()) {
                boolean isLogin = UserManager.getInstance(getActivity()).isLogin();
                if(isLogin){
                    // ImManager's kit supplies a ready intent for the conversation screen. Nothing
                    // is started when the user is logged out.
                    Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
                    getActivity().startActivity(intent);
                } else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            }else if (R.id.fragment_myaccount_bindinvite_layout == v.getId()){
                // A logged-in user who already has a friend code gets a toast naming that code,
                // and the branch returns early. In that one case the statistics event at the end
                // of the branch is not sent.
                if(UserManager.getInstance(getActivity()).isLogin()) {
                    String friend_code = UserManager.getInstance(getActivity()).getUser().getFriend_code();
                    if(friend_code != null && friend_code.length() > 0) {
                        Toast.makeText(getActivity(), getString(R.string.activity_bindphone_havebind)+":" + friend_code, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent(getContext(), BindInviteCodeActivity.class);
                    startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
                MobclickAgent.onEvent(getActivity(), getString(R.string.statistics_invite), getString(R.string.statistics_click_invite));
            }else if(R.id.income_rebate_buy == v.getId()){
                if(UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), RebateActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            }else if(R.id.income_rebate_share == v.getId()){
                if(UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), ShareRebateActivity.class);
                    getActivity().startActivity(intent);
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if(R.id.fragment_myaccount_superlink == v.getId()){
                if(UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), SuperLinkActivity.class);
                    getActivity().startActivity(intent);
                    // The collect event is recorded after the screen starts, and only on the
                    // logged-in path. The same holds for the next two branches.
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.super_link_open), "me");
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if(R.id.fragment_myaccount_coll == v.getId()){
                if(UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), CollActivity.class);
                    getActivity().startActivity(intent);
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.coll_open_me), "me");
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if(R.id.fragment_myaccount_history == v.getId()){
                if(UserManager.getInstance(getActivity()).isLogin()) {
                    Intent intent = new Intent(getActivity(), FootprintActivity.class);
                    getActivity().startActivity(intent);
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.history_open_me), "me");
                }else{
                    Toast.makeText(getActivity(),getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
            } else if(R.id.fragment_myaccount_invite_layout == v.getId() || R.id.qq_image_invite_apply == v.getId()) {
                // With a non-empty invitation code, the agent screen opens. Otherwise a
                // WebActivity shows a page whose URL comes from the agent_url config key,
                // defaulting to the app_host resource plus a fixed path.
                if (UserManager.getInstance(getActivity()).isLogin()) {
                    String invitation_code = UserManager.getInstance(getActivity()).getUser().getInvitation_code();
                    if(invitation_code != null && invitation_code.length() > 0) {
                        Intent intent = new Intent(getActivity(), MyAgentActivity.class);
                        getActivity().startActivity(intent);
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_my_agent"), "agent");
                    }else {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "申请代理");
                        bundle.putString("showUri", Config.getConfig().getString("agent_url",getString(R.string.app_host)+"/activity/partner/index.html"));
                        intent.putExtras(bundle);
                        intent.setClass(getContext(), WebActivity.class);
                        startActivity(intent);
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_apply_agent"), "open_apply");
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
                }
                // Sent on every tap in this branch, whether or not the user is logged in.
                DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_agent"), "click");
            }
        }
    };

    /**
     * Runs for each broadcast the filter admits and routes it by action string. The receiver stays
     * registered until onDestroy, which can be after the view is destroyed, so the handlers check
     * getView() before touching views.
     */
    BroadcastReceiver mAccountBr = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Balance-only update. It reads the snapshot the income loader already holds in memory
            // and changes nothing else in the header.
            if (intent.getAction().equals("com.lf.income.refresh") || intent.getAction().equals(IncomeLoader.getInstance(getActivity()).getAction())) {
                IncomeSnapshot incomeSnapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
                if (getView() == null) {
                    return;
                }
                TextView balanceTextView = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
                balanceTextView.setText(incomeSnapshot.getMoney() + "");
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())){
                // Any exception while building the list is swallowed, and whatever was shown
                // before stays on screen.
                try {
                    // baseloader_status carries the load result. A failed load leaves the current
                    // list as it is.
                    boolean isSucc = intent.getBooleanExtra("baseloader_status", false);
                    if (isSucc) {
                        String id = intent.getStringExtra("id");
                        // Broadcasts for other list ids are ignored, so only the list this page
                        // asked for in onCreateView is drawn.
                        if (!getString(R.string.entry_me_list_id).equals(id)) {
                            return;
                        }
                        // 列表数据集合
                        ArrayList<Entry> entryList = EntryManager.getInstance(App.mContext).get(getString(R.string.entry_me_list_id));

                        if (getView() == null) {
                            return;
                        }
                        LinearLayout entry_list_view = (LinearLayout) getView().findViewById(R.id.entry_list);
                        entry_list_view.setVisibility(View.VISIBLE);
                        // Clearing first stops a repeated broadcast from adding the same entries
                        // twice. An empty list still makes the container visible, with no rows.
                        entry_list_view.removeAllViews();
                        for (Entry entry : entryList) {
                            entry_list_view.addView(getEntryView(entry));
                        }
                    }
                } catch (Exception e) {
                }
            } else if (intent.getAction().equals(UserManager.getInstance(App.mContext).getUpdateUserAction())) {
                try {
                    // Only a successful user update refreshes the header. Exceptions are
                    // swallowed, just as in the entry branch.
                    boolean isSucc = intent.getBooleanExtra("baseloader_status", false);
                    if (isSucc) {
                        refreshView();
                    }
                } catch (Exception e) {
                }
            } else if(intent.getAction().equals(UserManager.getInstance(App.mContext).getLoginAction())
                    || intent.getAction().equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) {
                // Both login and register-and-login refresh the header, but only while the view
                // exists, because refreshView reads getView() without a check.
                if (getView() != null) {
                    refreshView();
                }
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to the analytics agent, paired with the pause reported in onPause.
        MobclickAgent.onResume(getActivity());
        // The header is rebuilt on every resume, in addition to the refreshes driven by
        // broadcasts.
        refreshView();
        if(mMessageView != null) {
            mMessageView.refreshMsg();
        }
    }

    /**
     * Builds one list row: an image as wide as the row, with adjustViewBounds so its height
     * follows the loaded picture, placed in an EntryItemView bound to the entry.
     */
    public EntryItemView getEntryView(Entry entry) {
        EntryItemView entryView = new EntryItemView(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setAdjustViewBounds(true);
        // The id 1 set here is the same value passed as the second argument to setEntry below.
        imageView.setId(1);
        // Index 0 of the display size array is given as the width the image is loaded for.
        Utils.refreshImageWithUrl(imageView, entry.getImage(), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
        entryView.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        entryView.setEntry(entry, 1, 2);
        return entryView;
    }

    /**
     * When logged in, it sets the name, a circular avatar through Glide, the balance and both
     * saved-money texts from the income snapshot. When logged out, it sets only the default name
     * and a balance of 0.0; the avatar, rebate texts and apply badge keep what they last showed.
     * Callers must make sure getView() is non-null.
     */
    private void refreshView() {
        if (UserManager.getInstance(getActivity()).isLogin()) {
            mNameText.setText(UserManager.getInstance(getActivity()).getUser().getName());
            Glide.with(getContext()).load(UserManager.getInstance(getActivity()).getUser().getIcon_url()).
                    transform(new CircleImageView.GlideCircleTransform(getContext())).into(mLoginImage);
            IncomeSnapshot incomeSnapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
            // The balance is the snapshot's money value turned into text by string concatenation.
            TextView balanceTextView = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            balanceTextView.setText(incomeSnapshot.getMoney() + "");

            String invitation_code =UserManager.getInstance(getActivity()).getUser().getInvitation_code();
            // The apply badge is hidden once an invitation code exists. This method never makes it
            // visible again.
            if(invitation_code != null && invitation_code.length() > 0) {
                getView().findViewById(R.id.qq_image_invite_apply).setVisibility(View.GONE);
            }

            ((TextView)getView().findViewById(R.id.fragment_myaccount_rebate)).setText("已为您节省了" + incomeSnapshot.getFlMoney() + "元");

            ((TextView)getView().findViewById(R.id.tv_rebate_value)).setText(incomeSnapshot.getFlMoney() + "元");

        } else {
            // The name falls back to the default string resource. The balance is reset to a fixed
            // 0.0.
            mNameText.setText(getResources().getString(R.string.fragment_myaccount_taobaoname));
            TextView balanceTextView = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
            balanceTextView.setText("0.0");
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        // The analytics pause is reported before super.onPause, mirroring onResume, where the
        // resume is reported after super.onResume.
        MobclickAgent.onPause(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same activity used in onActivityCreated. Because this happens in
        // onDestroy and not when the view is torn down, broadcasts can still arrive while
        // getView() is null.
        getActivity().unregisterReceiver(mAccountBr);
        super.onDestroy();
    }
}
