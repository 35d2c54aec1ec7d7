/*
 * Shows the user's team as a header built from cached team info and, below it, a paged grid of
 * team members loaded through TeamMemberLoader. Optional entry modules, read from the config key
 * "entry_list_tuan", can sit above the grid. When those entries are already cached, onViewCreated
 * adds them and starts the member load at once; otherwise it asks EntryManager to load them and
 * mReceiver finishes the setup when that load's broadcast arrives. The same receiver refreshes the
 * list after a WeChat-binding request succeeds, and that request comes either from a member row or
 * from showBindWxDialog. entryList, spanMap and isInit are shared between setup, the receiver and
 * refreshTeamInfo.
 */
package com.lf.coupon.fragment.tuan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.appbar.AppBarLayout;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.coupon.activity.BonusWebActivity;
import com.lf.coupon.activity.RebateActivity;
import com.lf.coupon.modules.EntryModule;
import com.lf.entry.EntryManager;
import com.lf.tool.RegularMatchTool;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.imagecache.CircleImageView;
import com.my.m.user.UserManager;
import com.my.ui.m.IncomeListActivity;
import com.zc.coupon.zc.loader.BindWxLoader;
import com.zc.coupon.zc.loader.GradeBean;
import com.zc.coupon.zc.loader.TeamBean;
import com.zc.coupon.zc.loader.TeamInfoLoader;
import com.zc.coupon.zc.loader.TeamMemberBean;
import com.zc.coupon.zc.loader.TeamMemberLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Paged fragment over TeamMemberBean rows; it also acts as the click listener for the header views
 * wired up in init.
 */
public class ZcTuanFragment extends SimpleFenYeFragment3<TeamMemberBean> implements View.OnClickListener {
    /**
     * Supplied from outside through setSwipeRefreshLayout and toggled by the app bar offset
     * listener; it stays null until set, so the listener checks for null.
     */
    private SwipeRefreshLayout mSwipe;
    /**
     * Entry ids in config order; joined with commas, they form the single key used both to query
     * EntryManager and to match its broadcast.
     */
    private List<String> entryList = new ArrayList<>();
    /**
     * Maps each entry id to the span parsed from its "id-span" token, applied to that entry's
     * module.
     */
    private HashMap<String, Integer> spanMap = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout's root ignores the container's layout
        // params.
        return inflater.inflate(R.layout.fragment_zhong_cao_tuan, null);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Resets the guard so init rebuilds the header for this new view; init reads getView(), so
        // it must run after the view exists.
        isInit = false;
        init();

        JSONObjectTool config = Config.getConfig();
        // entries are configured as comma separated "id-span" pairs
        String ids = config.getString("entry_list_tuan", "");
        entryList.clear();
        spanMap.clear();
        // Example: "a-2,b-4" gives entryList [a, b] and spanMap {a=2, b=4}. Parsing stops at the
        // first token without exactly one dash, so "a-2,b,c-1" keeps only a, and an empty config
        // (one empty token) leaves the list empty. A span that is not a number makes parseInt
        // throw, and nothing here catches it.
        for (String idAndSpan : ids.split(",")) {
            if (idAndSpan.contains("-")) {
                String[] split = idAndSpan.split("-");
                if (split.length == 2) {
                    entryList.add(split[0]);
                    spanMap.put(split[0], Integer.parseInt(split[1]));
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        Log.i("ccc", "---goToLoad(entryList   ) " + entryList.size());
        if (entryList.size() > 0) {
            // Rebuilds the comma key from the parsed ids, e.g. [a, b] becomes "a,b"; the receiver
            // builds it the same way, and the two must match.
            String entryIds = "";
            for (String id : entryList) {
                if (TextUtils.isEmpty(entryIds)) {
                    entryIds = id;
                } else {
                    entryIds = entryIds + "," + id;
                }
            }
            // Entry data is already cached for this key, so the modules are added in config order
            // before the first member load.
            if (EntryManager.getInstance(App.mContext).get(entryIds).size() > 0) {
                for (String id : entryList) {
                    EntryModule item = new EntryModule(id);
                    item.setSpan(spanMap.get(id));
                    addTopModule(item);
                }
                goToLoad(new LoadParam());
            } else {
                // Nothing is cached. If an earlier load of this key succeeded but returned
                // nothing, the list loads without entry modules. Otherwise an entry load starts
                // and the member load waits for EntryManager's broadcast in mReceiver.
                NetLoader.EnumLoadingStatus loadingStatus = EntryManager.getInstance(App.mContext).getLoadingStatus(entryIds);
                Log.i("ccc", "---goToLoad(getLoadingStatus   ) " + loadingStatus);
                if (EntryManager.getInstance(App.mContext).getLoadingStatus(entryIds) == NetLoader.EnumLoadingStatus.LoadSuccess) {
                    goToLoad(new LoadParam());
                } else {
                    EntryManager.getInstance(App.mContext).load(entryIds);
                }
            }
        } else {

            // No entries are configured, so the members load straight away.
            goToLoad(new LoadParam());
        }
        // Listens for both the binding result and entry loads on the hosting activity; onDestroy
        // unregisters it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BindWxLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getActivity().registerReceiver(mReceiver, intentFilter);

        AppBarLayout mAppBarLayout = view.findViewById(R.id.appbar);
        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                if (mSwipe != null) {
                    // The offset is 0 when the app bar is fully expanded and grows more negative
                    // as it collapses. Pull-to-refresh therefore stays on only while the bar is
                    // collapsed by less than 50 px: -30 enables it, -80 disables it.
                    if (offset > -50) {
                        mSwipe.setEnabled(true);
                    } else {
                        mSwipe.setEnabled(false);
                    }
                }
            }
        });
    }

    @Override
    public void goToLoad(LoadParam param) {
        Log.i("ccc", "---goToLoad(LoadParam param) ");
        super.goToLoad(param);
    }

    /**
     * Lets the parent hand over the refresh layout that the app bar listener enables and disables.
     */
    public void setSwipeRefreshLayout(SwipeRefreshLayout swipe) {
        mSwipe = swipe;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        SwipeRefreshLayout layout = (SwipeRefreshLayout) getView().findViewById(R.id.refresh_layout);
        layout.setEnabled(false);
        return layout;
    }

    /**
     * Rebuilds the header from whatever TeamInfoLoader holds now, then reloads the member pages;
     * it does not fetch team info itself.
     */
    public void refreshTeamInfo() {
        isInit = false;
        init();
        onRefresh();
    }

    /**
     * Guards init so the header is filled and its listeners are attached once per rebuild.
     */
    private boolean isInit = false;

    private void init() {
        if (!isInit) {
            // Uses the cached TeamBean without loading it, so team info and its GradeBean must be
            // available before the view is built. The progress fraction is scaled and truncated,
            // so 0.456 shows as 45.
            TeamBean teamBean = (TeamBean) TeamInfoLoader.getInstance(getContext()).get();
            GradeBean gradeBean = teamBean.getGradeBean();
            ((TextView) getView().findViewById(R.id.tv_name)).setText(gradeBean.getGrade_name() + getString(R.string.team_grade));
            ((TextView) getView().findViewById(R.id.tv_team_tequan)).setText(gradeBean.getGrade_name() + getString(R.string.team_power));
            ((TextView) getView().findViewById(R.id.tv_progress_des)).setText("" + gradeBean.getProgress_info());
            ((ProgressBar) getView().findViewById(R.id.progress_bar)).setProgress((int) (gradeBean.getProgress() * 100));
            // Grades 1 to 6 pick matching background and icon art; any other value, such as 0 or
            // 7, falls back to the grade 1 art.
            if (teamBean.getGrade() == 1) {
                getView().findViewById(R.id.layout_team).setBackgroundResource(R.drawable.image_team_grade_bg_1);
                getView().findViewById(R.id.iamge_team_icon).setBackgroundResource(R.drawable.image_team_grade_1);
            } else if (teamBean.getGrade() == 2) {
                getView().findViewById(R.id.layout_team).setBackgroundResource(R.drawable.image_team_grade_bg_2);
                getView().findViewById(R.id.iamge_team_icon).setBackgroundResource(R.drawable.image_team_grade_2);
            } else if (teamBean.getGrade() == 3) {
                getView().findViewById(R.id.layout_team).setBackgroundResource(R.drawable.image_team_grade_bg_3);
                getView().findViewById(R.id.iamge_team_icon).setBackgroundResource(R.drawable.image_team_grade_3);
            } else if (teamBean.getGrade() == 4) {
                getView().findViewById(R.id.layout_team).setBackgroundResource(R.drawable.image_team_grade_bg_4);
                getView().findViewById(R.id.iamge_team_icon).setBackgroundResource(R.drawable.image_team_grade_4);
            } else if (teamBean.getGrade() == 5) {
                getView().findViewById(R.id.layout_team).setBackgroundResource(R.drawable.image_team_grade_bg_5);
                getView().findViewById(R.id.iamge_team_icon).setBackgroundResource(R.drawable.image_team_grade_5);
            } else if (teamBean.getGrade() == 6) {
                getView().findViewById(R.id.layout_team).setBackgroundResource(R.drawable.image_team_grade_bg_6);
                getView().findViewById(R.id.iamge_team_icon).setBackgroundResource(R.drawable.image_team_grade_6);
            } else {
                getView().findViewById(R.id.layout_team).setBackgroundResource(R.drawable.image_team_grade_bg_1);
                getView().findViewById(R.id.iamge_team_icon).setBackgroundResource(R.drawable.image_team_grade_1);
            }
            ((TextView) getView().findViewById(R.id.tv_order_num)).setText("" + teamBean.getTeamorder_count());
            ((TextView) getView().findViewById(R.id.tv_team_income)).setText("" + teamBean.getTeam_income());
            ((TextView) getView().findViewById(R.id.team_monthincome)).setText("" + teamBean.getTeam_monthincome());
            ((TextView) getView().findViewById(R.id.team_yearincome)).setText("" + teamBean.getTeam_yearincome());


            ((TextView) getView().findViewById(R.id.tv_team_num)).setText(getString(R.string.team_next_grade_member_num).replace("x", "" + teamBean.getTeammember_count()));

            // A positive team income replaces the value set above with the number; zero or a
            // negative value shows a fixed text instead.
            if (teamBean.getTeam_income() > 0) {
                ((TextView) getView().findViewById(R.id.tv_team_income)).setText("" + teamBean.getTeam_income());
            } else {
                ((TextView) getView().findViewById(R.id.tv_team_income)).setText("还没有哦");
            }
            ((TextView) getView().findViewById(R.id.team_monthincome)).setText("" + teamBean.getTeam_monthincome());
            ((TextView) getView().findViewById(R.id.team_yearincome)).setText("" + teamBean.getTeam_yearincome());
            // The raise ratio becomes a whole percentage, so 0.15 gives "15". replace swaps every
            // "x" and "y" in the template, so the template may use those letters only as
            // placeholders; "y" takes a fixed literal.
            String des = getString(R.string.zhongcao_des_1).replace("x", "" + (int) (teamBean.getRaise_ratio() * 100)).replace("y", "27");

            ((TextView) getView().findViewById(R.id.tv_team_des)).setText(des);
            // Every click lands in onClick, which dispatches on the view id.
            getView().findViewById(R.id.btn_invite).setOnClickListener(this);
            getView().findViewById(R.id.layout_team_income).setOnClickListener(this);
            getView().findViewById(R.id.tv_progress_des).setOnClickListener(this);
            getView().findViewById(R.id.layout_team).setOnClickListener(this);
            getView().findViewById(R.id.layout_monthincome).setOnClickListener(this);
            getView().findViewById(R.id.layout_yearincome).setOnClickListener(this);

            isInit = true;
        }
    }

    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView view, int newState) {
        super.recyclerViewonScrollStateChanged(view, newState);
        // Assumes a GridLayoutManager. It checks only when the scroll state changes: a first
        // visible position of 5 or more hides the invite button, and 0 to 4 shows it.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) view.getLayoutManager();
        int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItem > 4) {
            hideInviteView();
        } else {
            showInviteView();
        }
    }

    /**
     * The visibility check keeps the animation from restarting on each state change. It slides up
     * from 400 px below its place; fillAfter holds the end position.
     */
    private void showInviteView() {
        View viewById = getView().findViewById(R.id.btn_invite);
        if (viewById != null && viewById.getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(1.0f, 1.0f, 400.0f, 0.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            viewById.startAnimation(animation);
            viewById.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors showInviteView: slides 400 px down, then removes the button from layout.
     */
    private void hideInviteView() {
        View viewById = getView().findViewById(R.id.btn_invite);
        if (viewById != null && viewById.getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(1.0f, 1.0f, 0.0f, 400.0f);
            animation.setDuration(500);
            animation.setFillAfter(true);
            viewById.startAnimation(animation);
            viewById.setVisibility(View.GONE);
        }
    }

    /**
     * Singleton loader that supplies the member pages the base class shows.
     */
    @Override
    public FenYeMapLoader2<TeamMemberBean> getLoader() {
        return TeamMemberLoader.getInstance(getContext());
    }

    @Override
    public BaseFenYeModule getRVModule(LoadParam loadParam) {
        // A new module is created for each load parameter set.
        return new MyModule(loadParam);
    }

    /**
     * Builds and binds member rows; row taps do nothing beyond the per-view listeners set in
     * binding.
     */
    public class MyModule extends BaseFenYeModule {
        public MyModule(LoadParam param) {
            super(param);
        }

        @Override
        public RVModule<TeamMemberBean>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            // Each row is inflated without a parent, like the fragment's own layout.
            return new MySimpleViewHolder(View.inflate(ZcTuanFragment.this.getContext(), R.layout.zc_item_team_member, null));
        }

        public class MySimpleViewHolder extends SimpleViewHolder {

            public MySimpleViewHolder(View mView) {
                super(mView, TeamMemberBean.class);
                // Applies the font once when the holder is created, not on every bind.
                FontHelper.applyFont(ZcTuanFragment.this.getContext(), mView, "app_font.ttf");
            }

            @Override
            public void onBindViewHolder(final TeamMemberBean data) {
                // The base binding runs first, then the avatar, badges and WeChat area are set
                // here. Rows are recycled, so each branch sets visibility explicitly to avoid
                // state carried over from a previous row.
                super.onBindViewHolder(data);
                ImageView viewById = mView.findViewById(R.id.iv_user_icon);
                // Loads the avatar URL when one exists, otherwise the default drawable; both are
                // center-cropped and drawn as circles.
                if (!TextUtils.isEmpty(data.getUser_icon())) {
                    Glide.with(ZcTuanFragment.this.getContext()).load(data.getUser_icon()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CircleImageView.GlideCircleTransform(ZcTuanFragment.this.getContext())).into(viewById);
                } else {
                    Glide.with(ZcTuanFragment.this.getContext()).load(R.drawable.fragment_myaccount_login_image).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new CircleImageView.GlideCircleTransform(ZcTuanFragment.this.getContext())).into(viewById);
                }
                // b marks the row as the current user's own; later branches choose edit versus
                // copy and the toggle from it.
                String user_id = UserManager.getInstance().getUser().getUser_id();
                boolean b = data.getUser_id().equals(user_id);//是否是自己
                // Grade 0 shows the leader badge. For other grades the badge is hidden, and on
                // other people's rows both WeChat layouts are hidden before the branches below set
                // them again.
                if (data.getUser_grade() == 0) {
                    mView.findViewById(R.id.image_team_leader).setVisibility(View.VISIBLE);
                } else {

                    if (data.getUser_id().equals(UserManager.getInstance().getUser().getUser_id())) {
                        mView.findViewById(R.id.image_team_leader).setVisibility(View.GONE);

                    } else {
                        mView.findViewById(R.id.image_team_leader).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_wx_info).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_wx_info_2).setVisibility(View.GONE);
                    }
                }

                // Own row gets the edit icon, others the copy icon; the click handler set below
                // follows the same rule.
                ImageView iv_copy = mView.findViewById(R.id.iv_copy);

                if (data.getUser_id().equals(UserManager.getInstance().getUser().getUser_id())) {
                    iv_copy.setImageResource(R.drawable.editor_light);
                } else {
                    iv_copy.setImageResource(R.drawable.copy_light);
                }

                // The member has a WeChat account, so the add prompt is hidden. The icon opens the
                // edit dialog on the user's own row; on other rows it copies the account and shows
                // a toast.
                if (!TextUtils.isEmpty(data.getWx_account())) {

                    mView.findViewById(R.id.layout_wx_info).setVisibility(View.GONE);
                    mView.findViewById(R.id.iv_copy).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (data.getUser_id().equals(UserManager.getInstance().getUser().getUser_id())) {
                                showBindWxDialog(data);
                            } else {
                                CouponManager.copy(getContext(), data.getWx_account(), false);
                                Toast.makeText(getContext(), App.string("copy_wx_success"), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    ((TextView) mView.findViewById(R.id.tv_wx)).setText("微信：" + data.getWx_account());
                    // Checked when wx_show is 0. The change listener is empty; a click sends the
                    // opposite value (0 sends "1", anything else "0") with the current account.
                    // The row's own wx_show is not changed here, so the new state shows only after
                    // the success broadcast triggers onRefresh.
                    RadioButton viewById2 = mView.findViewById(R.id.rb_show);
                    viewById2.setChecked(data.getWx_show() == 0);
                    viewById2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        }
                    });

                    viewById2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HashMap<String, String> para = new HashMap<>();
                            para.put("wx_account", data.getWx_account());
                            if (data.getWx_show() == 0) {
                                para.put("wx_show", "1");
                            } else {
                                para.put("wx_show", "0");
                            }
                            Log.i("ccc", "wx_show  " + para.get("wx_show"));
                            BindWxLoader.getInstance(getContext()).loadResource(para);
                        }
                    });
                    // On the user's own row the toggle and its description appear, worded by
                    // grade. Other people's rows show the account only when wx_show is 0 and never
                    // show the toggle.
                    mView.findViewById(R.id.layout_wx_info_2).setVisibility(View.VISIBLE);
                    if (b) {
                        mView.findViewById(R.id.tv_show_des).setVisibility(View.VISIBLE);
                        viewById2.setVisibility(View.VISIBLE);

                        if (data.getUser_grade() == 0) {
                            ((TextView) mView.findViewById(R.id.tv_show_des)).setText(getContext().getString(R.string.team_tuan_add_wx_des_5));
                        } else {
                            ((TextView) mView.findViewById(R.id.tv_show_des)).setText(getContext().getString(R.string.team_tuan_add_wx_des_6));
                        }
                    } else {
                        if (data.getWx_show() == 0) {
                            mView.findViewById(R.id.layout_wx_info_2).setVisibility(View.VISIBLE);
                        } else {
                            mView.findViewById(R.id.layout_wx_info_2).setVisibility(View.GONE);
                        }
                        mView.findViewById(R.id.tv_show_des).setVisibility(View.GONE);
                        viewById2.setVisibility(View.GONE);
                    }

                } else {

                    // No account yet: the user's own row gets an add prompt, worded by grade, that
                    // opens the bind dialog; other rows hide both WeChat layouts.
                    if (b) {
                        mView.findViewById(R.id.layout_wx_info).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.layout_wx_info_2).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_wx_info).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showBindWxDialog(data);
                            }
                        });

                        TextView tv_add_wx_des = mView.findViewById(R.id.tv_add_wx_des);
                        if (data.getUser_grade() == 0) {
                            tv_add_wx_des.setText(getContext().getString(R.string.team_tuan_add_wx_des));
                        } else {
                            tv_add_wx_des.setText(getContext().getString(R.string.team_tuan_add_wx_des_1));
                        }
                    } else {
                        mView.findViewById(R.id.layout_wx_info).setVisibility(View.GONE);
                        mView.findViewById(R.id.layout_wx_info_2).setVisibility(View.GONE);
                    }
                }
                // Shows the friend badge when this member's shifu_id equals the current user's id;
                // equals is called on the row's value, so a null shifu_id throws.
                if (data.getShifu_id().equals(user_id)) {
                    mView.findViewById(R.id.image_team_friend).setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.image_team_friend).setVisibility(View.GONE);
                }

                ((TextView) mView.findViewById(R.id.tv_order_num)).setText(getString(R.string.team_member_underline).replace("x", data.getUseroffline_count() + "") + "/" + getString(R.string.team_member_order).replace("x", "" + data.getUserorder_count()));
            }
        }

        /**
         * Intentionally empty: taps on a row body trigger nothing.
         */
        @Override
        public void onItemClick(View v, TeamMemberBean data) {

        }
    }

    /**
     * Dialog name that DialogManager uses to show and later cancel the same dialog.
     */
    private static String mDialog_Login = "Dialog_bind_wx";

    /**
     * Builds the bind dialog: two button ids mapped to cancel and confirm labels, a description
     * chosen by grade, and any existing account prefilled with the cursor at its end.
     */
    public void showBindWxDialog(TeamMemberBean tmm) {
        final View xmlLayout = LayoutInflater.from(ZcTuanFragment.this.getContext()).inflate(R.layout.dialog_bind_wx, null);

        HashMap<Integer, String> btnMap = new HashMap<>();
        btnMap.put(R.id.dialog_account_logout_home, getContext().getString(R.string.common_cancel));
        btnMap.put(R.id.dialog_account_logout_login, getContext().getString(R.string.common_sure));

        if (tmm.getUser_grade() == 0) {
            ((TextView) xmlLayout.findViewById(R.id.tv_bind_des)).setText(getContext().getString(R.string.team_tuan_add_wx_des_4));
        } else {
            ((TextView) xmlLayout.findViewById(R.id.tv_bind_des)).setText(getContext().getString(R.string.team_tuan_add_wx_des_1));
        }

        if (!TextUtils.isEmpty(tmm.getWx_account())) {
            ((EditText) xmlLayout.findViewById(R.id.edit_wx)).setText(tmm.getWx_account());
            ((EditText) xmlLayout.findViewById(R.id.edit_wx)).setSelection(tmm.getWx_account().length());
        }


        // Cancel just closes. Confirm submits the text with wx_show "0" and closes when it is a
        // valid mainland phone number, a valid WeChat id, or empty. Any other input shows a format
        // error and leaves the dialog open.
        DialogClickListener l = new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String dialogName) {
                if (view.getId() == R.id.dialog_account_logout_home) {
                    //取消

                    DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Login);
                } else if (view.getId() == R.id.dialog_account_logout_login) {
                    String src = ((EditText) xmlLayout.findViewById(R.id.edit_wx)).getText().toString();
                    if (RegularMatchTool.isChinaPhoneLegal(src) || RegularMatchTool.isWXNumber(src)) {
                        HashMap<String, String> para = new HashMap<>();
                        para.put("wx_account", src);
                        para.put("wx_show", "0");
                        BindWxLoader.getInstance(getContext()).loadResource(para);
                        DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Login);
                    } else {
                        if (TextUtils.isEmpty(src)){
                            HashMap<String, String> para = new HashMap<>();
                            para.put("wx_account", src);
                            para.put("wx_show", "0");
                            BindWxLoader.getInstance(getContext()).loadResource(para);
                            DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Login);
                        }else {
                            Toast.makeText(getContext(), "格式错误，请输入微信号或者手机号", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        };
        // Shows the dialog under mDialog_Login so the listener's onCancel calls close this one.
        DialogManager.getDialogManager().onShow(getActivity(), xmlLayout, btnMap, mDialog_Login, l);

    }

    /**
     * Reacts to the two actions registered in onViewCreated; any other action falls through both
     * branches.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BindWxLoader.getInstance(getContext()).getAction())) {

                // Reloads the member list only when the binding request reports success; a failed
                // request changes nothing.
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    onRefresh();
                }
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {

                try {
                    // With no configured entries no entry broadcast concerns this fragment.
                    if (entryList.size() == 0) {
                        return;
                    }
                    // Rebuilds the key and compares it to the broadcast's "id" extra. Only an
                    // exact match such as "a,b" adds the entry modules and starts the deferred
                    // member load; broadcasts for other keys are ignored, and any exception in
                    // this block is swallowed.
                    String entryIds = "";

                    for (String id : entryList) {
                        if (TextUtils.isEmpty(entryIds)) {
                            entryIds = id;
                        } else {
                            entryIds = entryIds + "," + id;
                        }
                    }
                    String id = intent.getStringExtra("id");
                    Log.i("ccc", "---BroadcastReceiver(entryList  load ) " + id);
                    Log.i("ccc", "---BroadcastReceiver(entryList  load ) " + entryIds);
                    if (!TextUtils.isEmpty(id) && id.equals(entryIds)) {
                        for (String id1 : entryList) {
                            EntryModule item = new EntryModule(id1);
                            item.setSpan(spanMap.get(id1));
                            addTopModule(item);
                        }
                        goToLoad(new LoadParam());

                    }

                } catch (Exception e) {

                }

            }
        }
    };


    /**
     * Unregisters inside try so a failed unregister cannot break teardown, nulls the receiver so
     * it is not unregistered twice, then lets the base class release its loader state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
            mReceiver = null;
        }
        release();
    }

    @Override
    public void onClick(View view) {
        // Dispatches header clicks by id. Invite shares the app; progress text and team card open
        // the same help page; total income opens the income list with type "70"; monthly and
        // yearly income open a web page at app_host plus the path, with types "71" and "72".
        if (view.getId() == R.id.btn_invite) {
            CouponShare couponShare = new CouponShare();
            couponShare.shareApp(getActivity());
        } else if (view.getId() == R.id.tv_progress_des) {

            CouponManager.openHelp(getContext(), getString(R.string.url_tuan_team_up));
        } else if (view.getId() == R.id.tv_order_num) {

            Intent intent = new Intent(getActivity(), RebateActivity.class);
            getActivity().startActivity(intent);
        } else if (view.getId() == R.id.layout_team) {

            CouponManager.openHelp(getContext(), getString(R.string.url_tuan_team_up));
        } else if (view.getId() == R.id.layout_team_income) {
            Intent intent = new Intent(getActivity(), IncomeListActivity.class);
            intent.putExtra("title", "累计提成详情");
            intent.putExtra("type", "70");
            getActivity().startActivity(intent);
        } else if (view.getId() == R.id.layout_monthincome) {
            Intent intent = new Intent(getContext(), BonusWebActivity.class);
            intent.putExtra("url", getContext().getString(R.string.app_host) + getString(R.string.url_tuan_month_income));
            intent.putExtra("type", "71");
            getContext().startActivity(intent);
        } else if (view.getId() == R.id.layout_yearincome) {
            Intent intent = new Intent(getContext(), BonusWebActivity.class);
            intent.putExtra("url", getContext().getString(R.string.app_host) + getString(R.string.url_tuan_year_income));
            intent.putExtra("type", "72");
            getContext().startActivity(intent);
        }
    }
}
