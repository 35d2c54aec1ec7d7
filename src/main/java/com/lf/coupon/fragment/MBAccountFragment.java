/*
 * Runs the account page: user name and avatar, balance, predicted income, invite and agent rows, a
 * list of promotional entries, and tool rows that open other screens. onCreateView binds the rows
 * to the single mOnClickListener, whose branches mostly check login before starting an activity or
 * showing a toast. onActivityCreated registers mAccountBr for income, entry, login and user-update
 * broadcasts, and onDestroy unregisters it; each broadcast redraws part of the page, mostly
 * through refreshView. refreshView and refreshPredict read shared state from UserManager and
 * IncomeLoader and need the fragment's view to exist. Logout, bind-phone and share flows go
 * through DialogManager dialogs and a PopupWindow that is built once and then reused.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import cn.com.chinatelecom.account.api.CtAuth;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.bumptech.glide.Glide;
import com.lf.activity.view.tools.SettingsView;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.BindInviteCodeActivity;
import com.lf.coupon.activity.BindPhoneActivity;
import com.lf.coupon.activity.CollActivity;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.MyAgentActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.activity.ShareRebateActivity;
import com.lf.coupon.activity.SuperLinkActivity;
import com.lf.coupon.logic.account.TokenManager;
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
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.update.UpdateManager;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseMainActivity;
import com.my.ui.m.IncomeListActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MBAccountFragment extends Fragment {

	private TextView mNameText;
	private RelativeLayout mLoginLayout;
	private RelativeLayout mFeedBackLayout;
	private RelativeLayout mUpdateLayout;
	private ImageView mLoginImage;
	private ImageView mDefaultImage;
	private ImageView mRightArrow;
	private TextView mTvToday;
	private TextView mTv7Day;
	private TextView mTvMounth;
	/**
	 * Built on the first call to showSharePopWindow and reused after that; null until then.
	 */
	private PopupWindow mSharePop;
	/**
	 * Toolbar action view, kept so onResume can refresh its message state.
	 */
	private MessageView mMessageView;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myaccount_mb, null);
		Toolbar toolbar = view.findViewById(R.id.toolbar);
		// The menu resource must hold at least two items, because items 0 and 1 get custom action
		// views just below.
		toolbar.inflateMenu(R.menu.me_fragment);
		mMessageView = new MessageView(getContext());
		toolbar.getMenu().getItem(0).setActionView(new SettingsView(getContext()));
		toolbar.getMenu().getItem(1).setActionView(mMessageView);
		// Adds 26dp of top padding, converted to pixels for the current screen density.
		toolbar.setPadding(0, UnitConvert.DpToPx(getContext(), 26), 0, 0);
		mUpdateLayout = view.findViewById(R.id.fragment_more_update_layout);
		mUpdateLayout.setOnClickListener(mOnClickListener);
		mNameText = view.findViewById(R.id.fragment_myaccount_taobaoname);
		mLoginImage = view.findViewById(R.id.fragment_myaccount_login_image);
		mDefaultImage = view.findViewById(R.id.fragment_myaccount_login_image_defult);
		mLoginLayout = view.findViewById(R.id.fragment_myaccount_login_layout);
		mLoginLayout.setOnClickListener(mOnClickListener);
		mRightArrow = view.findViewById(R.id.fragment_myaccount_taobaoname_rightarrow);
		mTvToday = view.findViewById(R.id.tv_predie_today);
		mTv7Day = view.findViewById(R.id.tv_predie_7day);
		mTvMounth = view.findViewById(R.id.tv_predie_mounth);
		view.findViewById(R.id.layout_exchange).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.layout_income_des).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.layout_my_tool_superlink).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.layout_my_tool_coll).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.fragment_more_kefu_layout).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.fragment_myaccount_bindinvite_layout).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.income_rebate_buy).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.income_rebate_share).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.fragment_myaccount_invite_layout).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.fragment_myaccount_profit_layout).setOnClickListener(mOnClickListener);
		view.findViewById(R.id.iv_income_question).setOnClickListener(mOnClickListener);

		// When the string resource agent_switch is "0", the bind-invite row is hidden, so its
		// click branch cannot be reached.
		if (getString(R.string.agent_switch).equals("0")) {
			view.findViewById(R.id.fragment_myaccount_bindinvite_layout).setVisibility(View.GONE);
		}

		// Starts loading the entry list for this page; the result is drawn by mAccountBr when the
		// entry broadcast for the same id arrives.
		EntryManager.getInstance(App.mContext).load(getString(R.string.entry_me_list_id));
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The update branch of mOnClickListener uses this manager.
		mUpdateManager = new UpdateManager(getActivity());
		// Six actions go to one receiver; onReceive tells them apart by comparing the action
		// strings.
		IntentFilter _Filter = new IntentFilter();
		_Filter.addAction("com.lf.income.refresh");
		_Filter.addAction(IncomeLoader.getInstance(getActivity()).getAction());
		_Filter.addAction(EntryManager.getInstance(getActivity()).getAction());
		_Filter.addAction(UserManager.getInstance(getActivity()).getLoginAction());
		_Filter.addAction(UserManager.getInstance(getActivity()).getRegistAndLoginAction());
		_Filter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());
		// Registered on the host activity; onDestroy unregisters it, so the two calls must stay
		// paired.
		getActivity().registerReceiver(mAccountBr, _Filter);
		// refreshView calls getView(), which is non-null here because onCreateView has already
		// returned the view.
		refreshView();
	}

	/**
	 * Asks the server for predicted income for the current user. On success it either shows today,
	 * 7-day and 30-day figures or, when total income is zero or less, shows the income description
	 * row instead. A failed load changes nothing.
	 */
	private void refreshPredict() {
		PredictIncomeCallBackLoader loader = new PredictIncomeCallBackLoader(getContext(),
				new BaseCallBackLoader.LoaderListener() {
					@Override
					public void onloadOver(boolean isSuccess, String data, HashMap<String, String> errMsg,
										   BaseCallBackLoader loader) {
						if (isSuccess) {
							// The view work runs in a Runnable posted to CtAuth.mHandler, not
							// directly inside the loader callback.
							CtAuth.mHandler.post(new Runnable() {
								@Override
								public void run() {
									PredictIncomeCallBackLoader mLoader = (PredictIncomeCallBackLoader) loader;
									// The page may have been torn down before the Runnable runs,
									// so it stops here rather than touching views.
									if (getView() == null)
										return;
									// Example: all income 0 shows layout_income_des and hides the
									// predictions; all income 3.5 hides the description and writes
									// the three figures as text.
									if (mLoader.getmAllIncome() > 0) {
										getView().findViewById(R.id.layout_income_des).setVisibility(View.GONE);
										getView().findViewById(R.id.layout_day_predict).setVisibility(View.VISIBLE);
										mTvToday.setText(mLoader.getmTodayIncome() + "");
										mTv7Day.setText(mLoader.getmSevendayIncome() + "");
										mTvMounth.setText(mLoader.getmThirtydayIncome() + "");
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
		// Needs a current user object; refreshView only calls this method from its logged-in
		// branch.
		params.put("user_id", UserManager.getInstance().getUser().getUser_id());
		loader.loadWithParams(params);
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(getActivity());
		// Redrawn on every resume, so login and balance changes made in other screens show up when
		// the user comes back.
		refreshView();
		if (mMessageView != null)
			mMessageView.refreshMsg();
		super.onResume();
	}

	/**
	 * One listener for every clickable row. It dispatches on the view's id or on field identity.
	 * Most branches open an activity only when a user is logged in, and otherwise show the "log in
	 * first" toast.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View _View) {
			// This row is matched through App.id with the resource name, while most other branches
			// compare against R.id constants.
			if (_View.getId() == App.id("layout_exchange")) {
				if (UserManager.getInstance().isLogin()) {
					Intent it = new Intent(getContext(), CouponExchangeActivity.class);
					getContext().startActivity(it);
				} else {
					Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (_View == mUpdateLayout) {
				// Uses the download task held by BaseMainActivity.
				mUpdateManager.checkUpdate(BaseMainActivity.getUpdateDownloadTask(), false);
			} else if (_View == mFeedBackLayout) {
				// This default stays in place if the config has no qq_group_num entry or the
				// lookup throws.
				String key = "QA7aeKZdO6j7VpBD7im7zLgZf5-Br8FQ";
				try {
					key = Config.getConfig().getString("qq_group_num");
				} catch (Exception e) {
				}
				Intent it = new Intent();
				// The key is appended to the end of the already URL-encoded address inside the
				// deep link.
				it.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url="
						+ "http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
				// If no installed app handles the deep link, the exception is swallowed and the
				// click does nothing.
				try {
					startActivity(it);
				} catch (Exception e) {
				}
			} else if (_View == mLoginLayout) {
				// A logged-out user goes to the login flow. A logged-in user gets a logout
				// confirmation dialog tagged mDialog_Logout, whose buttons are handled by
				// mDialogClickListener.
				if (!UserManager.getInstance().isLogin()) {
					UserManager.login(getContext());
				} else {
					View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_account_logout, null);
					HashMap<Integer, String> items = new HashMap<>();
					items.put(R.id.dialog_account_logout_quit,
							getString(R.string.dialog_account_logout));
					items.put(R.id.dialog_account_logout_cancel,
							getString(R.string.dialog_account_logout_cancel));
					DialogManager.getDialogManager().onShow(getActivity(), view, items, mDialog_Logout,
							mDialogClickListener);
				}
			} else if (R.id.layout_share_app_tofriend_cancel == _View.getId()) {
				// Cancel button inside the share popup; its listener is attached in
				// showSharePopWindow.
				mSharePop.dismiss();
			} else if (R.id.fragment_myaccount_bindinvite_layout == _View.getId()) {

				if (UserManager.getInstance().isLogin()) {
					String bindKey = UserManager.getInstance().getUser().getFriend_code();
					// An existing friend code only shows a toast, and the early return also skips
					// the statistics event at the end of this branch.
					if (bindKey != null && bindKey.length() > 0) {
						Toast.makeText(getActivity(),
								getString(R.string.activity_bindphone_havebind) + ":" + bindKey,
								Toast.LENGTH_SHORT).show();
						return;
					} else {
						// 关系绑定
						Intent intent = new Intent(getContext(), BindInviteCodeActivity.class);
						startActivity(intent);
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.fragment_myaccount_loginfirst),
							Toast.LENGTH_SHORT).show();
				}
				// Recorded both after opening the bind screen and when the user is not logged in.
				MobclickAgent.onEvent(getActivity(),
						getString(R.string.statistics_invite),
						getString(R.string.statistics_click_invite));
			} else if (R.id.layout_my_tool_superlink == _View.getId()) {
				if (UserManager.getInstance(getActivity()).isLogin()) {
					Intent intent = new Intent(getActivity(), SuperLinkActivity.class);
					getActivity().startActivity(intent);
					DataCollect.getInstance(getContext()).addEvent(getContext(),
							getString(R.string.super_link_open), "me");
				} else {
					Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (R.id.layout_my_tool_coll == _View.getId()) {
				if (UserManager.getInstance(getActivity()).isLogin()) {
					Intent intent = new Intent(getActivity(), CollActivity.class);
					getActivity().startActivity(intent);
					DataCollect.getInstance(getContext()).addEvent(getContext(),
							getString(R.string.coll_open_me), "me");
				} else {
					Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (R.id.layout_income_des == _View.getId()) {
				CouponManager.openHelp(getContext(), getString(R.string.url_income_rebate_des));
			} else if (R.id.income_rebate_buy == _View.getId()) {
				if (UserManager.getInstance(getActivity()).isLogin()) {
					Intent intent = new Intent(getActivity(), RebateActivity.class);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (R.id.income_rebate_share == _View.getId()) {
				if (UserManager.getInstance(getActivity()).isLogin()) {
					Intent intent = new Intent(getActivity(), ShareRebateActivity.class);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (R.id.fragment_myaccount_profit_layout == _View.getId()) {
				// This row checks for a non-empty user id instead of calling isLogin.
				if (UserManager.getInstance(getActivity()).getUser().getUser_id() != null && UserManager
						.getInstance(getActivity()).getUser().getUser_id().length() > 0) {
					Intent intent = new Intent(getActivity(), IncomeListActivity.class);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (R.id.fragment_more_kefu_layout == _View.getId()) {
				if (UserManager.getInstance(getActivity()).isLogin()) {
					// Opens the customer-service conversation through the IM kit.
					Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT)
							.show();
				}
			} else if (R.id.iv_income_question == _View.getId()) {
				CouponManager.openHelp(getContext(), getString(R.string.url_income_des));
			} else if ( R.id.fragment_myaccount_invite_layout == _View.getId() || R.id.qq_image_invite_apply == _View.getId()) {
				if (UserManager.getInstance(getActivity()).isLogin()) {
					String invite = UserManager.getInstance(getActivity()).getUser().getInvitation_code();
					// An existing invitation code marks the user as an agent, who goes to the
					// agent screen; anyone else gets the application web page.
					if (invite != null && invite.length() > 0) {
						Intent intent = new Intent(getActivity(), MyAgentActivity.class);
						getActivity().startActivity(intent);
						DataCollect.getInstance(App.mContext).addEvent(App.mContext,
								App.string("statistics_my_agent"), "agent");
					} else {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("title", "申请代理");
						bundle.putString("showUri",
								Config.getConfig().getString("agent_url", getString(R.string.app_host) + "/activity/partner/index.html"));
						intent.putExtras(bundle);
						intent.setClass(getContext(), WebActivity.class);
						startActivity(intent);
						DataCollect.getInstance(App.mContext).addEvent(App.mContext,
								App.string("statistics_apply_agent"), "open_apply");
					}
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.fragment_myaccount_loginfirst),
							Toast.LENGTH_SHORT).show();
				}
				// Recorded on every click of these rows, whether or not the user is logged in.
				DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_agent"), "click");
			}
		}
	};

	/**
	 * The same tag goes to onShow and onCancel, so it must not change between the two calls.
	 */
	private String mDialog_Logout = "Dialog_Logout";
	DialogClickListener mDialogClickListener = new DialogClickListener() {

		@Override
		public void onDialogItemClick(View view, String dialogID) {
			if (view.getId() == R.id.dialog_account_logout_quit) {
				// Read before logout() so the push alias removal below gets the id of the account
				// being signed out, whatever logout() does to the user object.
				String userId = UserManager.getInstance().getUser().getUser_id();
				UserManager.getInstance().logout();
				//当前版本是阿里百川
				AlibcLogin alibcLogin = AlibcLogin.getInstance();
				// The Alibaba login is also signed out; both callbacks ignore the result.
				alibcLogin.logout(new AlibcLoginCallback() {
					@Override public void onSuccess(int i, String s, String s1) {
					}

					@Override public void onFailure(int i, String s) {

					}
				});
				TokenManager.getInstance(getContext()).deleteToken();
				new ImManager().logout();
				// Any exception from the push alias removal is swallowed, and the callback only
				// logs its result.
				try {
					PushAgent.getInstance(getContext())
							.deleteAlias(userId, "phone", new UTrack.ICallBack() {
								@Override
								public void onMessage(boolean b, String s) {
									//回调函数
									Log.i("ccc", "deleteAlias  "+b + " "+s);
								}
							});
				} catch (Exception e) {}
				// Finishes the host activity first and then dismisses the dialog by its tag.
				getActivity().finish();
				DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
			} else if (view.getId() == R.id.dialog_account_logout_cancel) {
				DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
			}

		}
	};

	/**
	 * Routes each registered broadcast to a partial redraw. Every branch that touches views first
	 * checks that the view still exists, except the login branch, which checks it before calling
	 * refreshView.
	 */
	BroadcastReceiver mAccountBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			if (arg1.getAction().equals("com.lf.income.refresh")
					|| arg1.getAction().equals(IncomeLoader.getInstance(getActivity()).getAction())) {
				// A broadcast can arrive after onDestroyView while the receiver stays registered
				// until onDestroy.
				if (getView() == null)
					return;
				// The balance comes from IncomeLoader's in-memory snapshot, not from the
				// broadcast's extras.
				IncomeSnapshot mSnapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
				((TextView) getView().findViewById(R.id.fragment_myaccount_balance))
						.setText(mSnapshot.getMoney() + "");
			} else if (arg1.getAction().equals(UserManager.getInstance(App.mContext).getUpdateUserAction())) {
				try {
					// A missing status extra reads as false, and then nothing is redrawn.
					boolean isSuccess = arg1.getBooleanExtra("baseloader_status", false);
					if (isSuccess) {
						refreshView();
					}
				} catch (Exception e) {}
			} else if (arg1.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
				try {
					boolean isSuccess = arg1.getBooleanExtra("baseloader_status", false);
					if (isSuccess) {
						String id = arg1.getStringExtra("id");
						// EntryManager broadcasts for every list it loads; ids other than this
						// page's list are ignored.
						if (getString(R.string.entry_me_list_id).equals(id)) {
							ArrayList<Entry> entrys = EntryManager.getInstance(App.mContext).get(getString(R.string.entry_me_list_id));
							if(getView() == null)
								return;
							LinearLayout entryList = getView().findViewById(R.id.entry_list);
							entryList.setVisibility(View.VISIBLE);
							// Cleared first so a repeated load replaces the rows instead of adding
							// a second copy of them.
							entryList.removeAllViews();
							for (Entry entry : entrys) {
								entryList.addView(getEntryView(entry));
							}
						}
					}
				} catch (Exception e) {}
			} else if (arg1.getAction().equals(UserManager.getInstance(App.mContext).getLoginAction()) || arg1
					.getAction().equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) {
				if (getView() != null) {
					refreshView();
				}
			}
		}
	};

	/**
	 * Wraps one entry in an EntryItemView holding a full-width image that keeps its aspect ratio;
	 * setEntry gets the image id 1 as its second argument.
	 */
	public EntryItemView getEntryView(Entry entry) {
		EntryItemView view = new EntryItemView(getContext());
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setAdjustViewBounds(true);
		iv.setId(1);
		// Index 0 of the display size array is passed as the screen width for the image request.
		Utils.refreshImageWithUrl(iv, entry.getImage(), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
		view.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		view.setEntry(entry, 1, 2);
		return view;
	}

	private UpdateManager mUpdateManager;
	private WaitDialog mWaitDialog;

	/**
	 * Redraws the invite text, user header and balance from UserManager and IncomeLoader. It must
	 * only run while getView() is non-null, because it looks up views without checking. The
	 * logged-in branch also starts refreshPredict.
	 */
	private void refreshView() {
		TextView tv_invite = getView().findViewById(R.id.tv_account_invite);
		String invite = UserManager.getInstance().getUser().getInvitation_code();
		if (invite != null && invite.length() > 0) {
			tv_invite.setText(App.string("fragment_myaccount_my_invite"));
		} else {
			tv_invite.setText(App.string("fragment_myaccount_apply_invite"));
		}

		// 绑定id
		if (invite != null && invite.length() > 0) {
			// This is the same tv_account_invite view, so a non-empty code replaces the text set
			// above. For example, code "AB12" ends up as the bind label followed by ":AB12".
			TextView bindTv = getView().findViewById(R.id.tv_account_invite);
			bindTv.setVisibility(View.VISIBLE);
			bindTv.setText(getString(R.string.fragment_myaccount_bindinvite) + ":" + invite);
		}
		if (UserManager.getInstance().isLogin()) {
			mNameText.setText(UserManager.getInstance().getUser().getName());
			mLoginImage.setVisibility(View.VISIBLE);
			Glide.with(getContext())
					.load(UserManager.getInstance().getUser().getIcon_url())
					.into(mLoginImage);
			mDefaultImage.setVisibility(View.INVISIBLE);
			mRightArrow.setVisibility(View.INVISIBLE);
			// Logged-in balance comes from the in-memory income snapshot; the broadcast receiver
			// keeps it current after this.
			IncomeSnapshot mSnapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
			((TextView) getView().findViewById(R.id.fragment_myaccount_balance))
					.setText(mSnapshot.getMoney() + "");
			refreshPredict();
		} else {
			mNameText.setText(getResources().getString(R.string.fragment_myaccount_taobaoname));
			mLoginImage.setVisibility(View.INVISIBLE);
			mDefaultImage.setVisibility(View.VISIBLE);
			mRightArrow.setVisibility(View.VISIBLE);

			// Logged out: the prediction row is hidden and the balance is shown as the literal
			// "0.0".
			getView().findViewById(R.id.layout_day_predict).setVisibility(View.GONE);
			((TextView) getView().findViewById(R.id.fragment_myaccount_balance)).setText("0.0");
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		// Pairs with MobclickAgent.onResume in onResume for session statistics.
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Removes the receiver registered in onActivityCreated.
		getActivity().unregisterReceiver(mAccountBr);
		super.onDestroy();
	}

	/**
	 * Shows the user's bound phone number with two buttons, close and bind a new number, handled
	 * by mNoResultDialogClickListener under TAG_CLIPBOARD_BINDPHONE.
	 */
	public void showBindPhoneDialog() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_phone_has_binded, null);
		((TextView) view.findViewById(R.id.text_phone)).setText(UserManager.getInstance().getUser().getPhone());
		HashMap<Integer, String> items = new HashMap<>();
		items.put(R.id.dialog_clipboard_search_first, getString(R.string.dialog_phone_has_binded_close));
		items.put(R.id.dialog_clipboard_search_second, getString(R.string.dialog_phone_has_binded_new));
		DialogManager.getDialogManager().onShow(getActivity(), view, items, TAG_CLIPBOARD_BINDPHONE, mNoResultDialogClickListener);
	}

	private String TAG_CLIPBOARD_BINDPHONE = "tag_clipboard_bind_phone";
	DialogClickListener mNoResultDialogClickListener = new DialogClickListener() {

		@Override
		public void onDialogItemClick(View view, String dialogID) {
			if (view.getId() == R.id.dialog_clipboard_search_first) {
				DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);
			} else if (view.getId() == R.id.dialog_clipboard_search_second) {
				Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
				// The "change" extra is set to "change_phone" for the new-number path.
				intent.putExtra("change", "change_phone");
				// The dialog is dismissed before the bind-phone activity starts.
				DialogManager.getDialogManager().onCancel(getActivity(), TAG_CLIPBOARD_BINDPHONE);
				getActivity().startActivity(intent);

			}
		}
	};

	/**
	 * Toggles the share-app popup. The first call builds it with QQ, QQ Zone, WeChat and WeChat
	 * Friend channels and the share content from config and resources. Later calls reuse it,
	 * showing it at the bottom with the window dimmed, or dismissing it if it is already showing.
	 */
	private void showSharePopWindow() {
		if (mSharePop == null) {
			WindowManager wm = (getActivity()).getWindow().getWindowManager();
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_share_app_tofriend, null);
			ShareGridView share_grid = view.findViewById(App.id("share_grid"));
			List<Object> list = new ArrayList<>();
			list.add(SharePlatform.QQ);
			list.add(SharePlatform.QQ_ZONE);
			list.add(SharePlatform.WEIXIN);
			list.add(SharePlatform.WEIXIN_FRIEND);
			share_grid.setShareChannel(list);
			ShareBean bean = new ShareBean();
			// The share link comes from the share_app_url config value, falling back to a string
			// resource.
			bean.setUrl(Config.getConfig()
					.getString("share_app_url",
							getString(R.string.layout_share_app_tofriend_shareurl)));
			bean.setImage(new ShareImage(getActivity(), R.drawable.ic_launcher_share));
			bean.setContent(getString(R.string.layout_share_app_tofriend_content));
			bean.setTitle(getString(R.string.layout_share_app_tofriend_sharetitle));
			share_grid.setShareBean(bean);
			// Returns true after showing the "not installed" toast when the QQ or WeChat package
			// is missing. It returns false when the app is present or the platform is some other
			// one.
			share_grid.setOverrideClick(_SharePlatform -> {
				if (_SharePlatform == SharePlatform.QQ || _SharePlatform == SharePlatform.QQ_ZONE) {
					if (!ApkUtil.isInstall(getContext(), "com.tencent.mobileqq")) {
						Toast.makeText(getContext(),
								getString(R.string.layout_coupondetail_share_qqnotinstall),
								Toast.LENGTH_SHORT).show();
						return true;
					}
					return false;
				}
				if (_SharePlatform == SharePlatform.WEIXIN || _SharePlatform == SharePlatform.WEIXIN_FRIEND) {
					if (!ApkUtil.isInstall(getContext(), "com.tencent.mm")) {
						Toast.makeText(getContext(),
								getString(R.string.layout_coupondetail_share_wxnotinstall),
								Toast.LENGTH_SHORT).show();
						return true;
					}
					return false;
				}
				return false;
			});
			view.findViewById(R.id.layout_share_app_tofriend_cancel).setOnClickListener(mOnClickListener);
			// The popup is as wide as the screen in pixels, and as tall as its content.
			mSharePop = new PopupWindow(view, outMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
			mSharePop.setFocusable(true);
			mSharePop.setBackgroundDrawable(new BitmapDrawable());
			mSharePop.setAnimationStyle(R.style.PopupAnimation);
			mSharePop.setOnDismissListener(mPopWindowDismissListener);
		}
		if (mSharePop != null && !mSharePop.isShowing()) {
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			// Dims the whole activity window while the popup is up; the dismiss listener sets the
			// alpha back.
			params.alpha = 0.7f;
			getActivity().getWindow().setAttributes(params);

			View parentLayout = getActivity().getWindow().getDecorView();
			mSharePop.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
		} else if (mSharePop != null && mSharePop.isShowing()) {
			// A second call while the popup is showing closes it, which also fires the dismiss
			// listener.
			mSharePop.dismiss();
		}
	}

	// 当点击别的地方时
	PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {

		// Fires on every dismissal, whether from outside touches, the cancel button or the toggle,
		// so the window alpha is always restored.
		@Override
		public void onDismiss() {
			recoverSharePopWindow();
		}
	};

	/**
	 * Sets the window alpha back to 1 after the 0.7 dimming; it does nothing until the popup has
	 * been built.
	 */
	private void recoverSharePopWindow() {
		if (mSharePop != null) {
			WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
			params.alpha = 1f;
			getActivity().getWindow().setAttributes(params);
		}
	}

}
