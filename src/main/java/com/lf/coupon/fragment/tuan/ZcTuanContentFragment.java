/*
 * Shows either a web page or a ZcTuanFragment in the container main_zc_tuan_content, chosen from
 * TeamInfoLoader's load status, and keeps a pull-to-refresh spinner in step with it.
 * onActivityCreated registers mReceiver for the loader's broadcast action and then calls initData.
 * initData either requests a load, shows a web page, or adds the team fragment. The receiver later
 * swaps content on success or failure. While the fragment is paused, the receiver only sets
 * needInitData, and onResume reruns initData. isInit keeps initData's one-time branches from
 * repeating, and the spinner is enabled only while the team fragment is shown.
 */
package com.lf.coupon.fragment.tuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.fragment.WebFragment;
import com.my.m.user.UserManager;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.util.HashMap;

public class ZcTuanContentFragment extends Fragment implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created lazily on the first successful status and then reused, so later loads refresh it in
     * place instead of adding another copy.
     */
    private ZcTuanFragment mZcTuanFragment;
    /**
     * Set at the end of every initData call. It stops the status -1 and 0 branches, and the add
     * path of status 1, from running twice. Only the receiver clears it, when a broadcast arrives
     * while paused.
     */
    private boolean isInit = false;
    /**
     * True only between onResume and onPause. The receiver reads it to decide between acting now
     * and deferring to onResume.
     */
    private boolean isOnActivity = false;

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Outside onResume..onPause this receiver touches no fragments. It clears isInit, sets
            // needInitData and stops the spinner, so onResume reruns initData.
            if (intent.getAction().equals(TeamInfoLoader.getInstance(getContext()).getAction())) {
                if (isOnActivity == false) {
                    mSwipeRefresh.setRefreshing(false);
                    needInitData = true;
                    isInit = false;
                    return;
                }
                // A missing extra counts as a failed load, because the default is false.
                boolean isLoaded = intent.getBooleanExtra("baseloader_status", false);
                if (isLoaded) {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    Fragment f = fm.findFragmentById(R.id.main_zc_tuan_content);
                    // A web page shown earlier, for example after a failed or not-logged-in state,
                    // is swapped out for the team fragment. Otherwise the fragment is added the
                    // first time and just refreshed after that.
                    if (f != null && f instanceof WebFragment) {
                        if (mZcTuanFragment == null)
                            mZcTuanFragment = new ZcTuanFragment();
                        fm.beginTransaction().replace(R.id.main_zc_tuan_content, mZcTuanFragment).commit();
                    } else {
                        if (mZcTuanFragment == null) {
                            mZcTuanFragment = new ZcTuanFragment();
                            fm.beginTransaction().add(R.id.main_zc_tuan_content, mZcTuanFragment).commit();
                        } else {
                            mZcTuanFragment.refreshTeamInfo();
                        }
                    }
                    if (mZcTuanFragment != null) {
                        // The swipe layout is handed over again after every swap, so the child
                        // fragment always holds the current layout.
                        mZcTuanFragment.setSwipeRefreshLayout(mSwipeRefresh);
                    }
                    mSwipeRefresh.setEnabled(true);
                } else {
                    // On failure, a new WebFragment always replaces whatever is in the container.
                    // Swipe is disabled because onRefresh would have nothing to refresh.
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    WebFragment webFragment = new WebFragment();
                    fm.beginTransaction().replace(R.id.main_zc_tuan_content, webFragment).commit();
                    webFragment.setUri(getContext().getString(R.string.org_url) + App.string("url_tuan_share"));
                    mSwipeRefresh.setEnabled(false);
                }
                // Runs for success and failure alike, so a spinner started by onRefresh always
                // stops.
                mSwipeRefresh.setRefreshing(false);
            }
        }
    };
    private SwipeRefreshLayout mSwipeRefresh;
    private MessageView mMessageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout parameters from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_zhong_cao_tuan_content, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is only non-null after onCreateView has
        // returned.
        mSwipeRefresh = (SwipeRefreshLayout) getView().findViewById(R.id.swipe_layout);
        mSwipeRefresh.setOnRefreshListener(this);
        mSwipeRefresh.setColorSchemeResources(R.color.colorAccent);
        IntentFilter filter = new IntentFilter();
        filter.addAction(TeamInfoLoader.getInstance(getContext()).getAction());
        // Registered before initData, so the broadcast from a load that initData starts is not
        // missed. It is registered on the activity and unregistered in onDestroy.
        getActivity().registerReceiver(mReceiver, filter);
        initData();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void initData() {
        // Only -1, 0 and 1 are handled. Any other value changes no content but still sets isInit.
        int getmLoadstatue = TeamInfoLoader.getInstance(getContext()).getmLoadstatue();
        if (getmLoadstatue == -1) {//未初始化
            if (isInit) {
                return;
            }
            // A logged-in user triggers a load keyed by user_id. The result comes back through
            // mReceiver, not from this call.
            if (UserManager.getInstance(getContext()).isLogin()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", UserManager.getInstance(getContext()).getUser().getUser_id());
                TeamInfoLoader.getInstance(App.mContext).loadResource(params);
            } else {
                // This path uses add rather than replace, so it expects nothing to be in the
                // container yet.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                WebFragment webFragment = new WebFragment();
                fm.beginTransaction().add(R.id.main_zc_tuan_content, webFragment).commit();
                webFragment.setUri(getContext().getString(R.string.org_url) + App.string("url_tuan_rc_power"));
                mSwipeRefresh.setEnabled(false);
            }
        } else if (getmLoadstatue == 0) {
            if (isInit) {
                return;
            }
            FragmentManager fm = getActivity().getSupportFragmentManager();
            WebFragment webFragment = new WebFragment();
            fm.beginTransaction().replace(R.id.main_zc_tuan_content, webFragment).commit();
            webFragment.setUri(getContext().getString(R.string.org_url) + App.string("url_tuan_rc_power"));
            mSwipeRefresh.setEnabled(false);
        } else if (getmLoadstatue == 1) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Fragment f = fm.findFragmentById(R.id.main_zc_tuan_content);
            // This replace runs even when isInit is already true, so a web page left over from an
            // earlier state is always swapped for the team fragment.
            if (f != null && f instanceof WebFragment) {
                if (mZcTuanFragment == null)
                    mZcTuanFragment = new ZcTuanFragment();
                fm.beginTransaction().replace(R.id.main_zc_tuan_content, mZcTuanFragment).commit();
            } else {
                if (isInit) {
                    return;
                }
                if (mZcTuanFragment == null) {
                    mZcTuanFragment = new ZcTuanFragment();
                    fm.beginTransaction().add(R.id.main_zc_tuan_content, mZcTuanFragment).commit();
                }
            }
            if (mZcTuanFragment != null) {
                mZcTuanFragment.setSwipeRefreshLayout(mSwipeRefresh);
            }
            mSwipeRefresh.setEnabled(true);
        }
        // Set even when a load was only requested, so a second initData call before the broadcast
        // arrives does not request again.
        isInit = true;
    }


    @Override
    public void onRefresh() {
        // A refresh is only requested once the team fragment exists. The broadcast that follows
        // stops the spinner. Otherwise the spinner is stopped at once.
        if (mZcTuanFragment != null) {
            TeamInfoLoader.getInstance(getContext()).refreshResource();
        } else {
            mSwipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. That is ignored here. Nulling mReceiver makes any later call skip this
        // block.
        if (mReceiver != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
            mReceiver = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // With a loaded TeamBean, every branch opens the contact page. With no bean, the other
        // help page opens. Any exception, such as a failed cast, is ignored and nothing opens.
        if (v.getId() == R.id.layout_zc_tuan_help) {
            //点击帮助页面
            try {
                Object obj = TeamInfoLoader.getInstance(getContext()).get();
                if (obj != null) {
                    TeamBean team = (TeamBean) obj;
                    if (team.getRc_id() == null) {
                        CouponManager.openHelp(getContext(), getContext().getString(R.string.url_tuan_contact));
                    } else if (UserManager.getInstance().getUser() != null && team.getRc_id().equals(UserManager.getInstance().getUser().getUser_id())) {
                        CouponManager.openHelp(getContext(), getContext().getString(R.string.url_tuan_contact));
                    } else {
                        CouponManager.openHelp(getContext(), getContext().getString(R.string.url_tuan_contact));
                    }
                } else {
                    CouponManager.openHelp(getContext(), getContext().getString(R.string.url_tuan_rc_power));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Set by the receiver while paused and cleared in onResume right after initData runs.
     */
    private boolean needInitData = false;

    @Override
    public void onResume() {
        super.onResume();
        isOnActivity = true;
        if (mMessageView != null)
            mMessageView.refreshMsg();
        if (needInitData) {
            initData();
            needInitData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnActivity = false;
    }
}
