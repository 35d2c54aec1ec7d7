/*
 * Builds the material tab screen. onActivityCreated sets up the toolbar with a message view and a
 * search hint, adds a MaterialTabFragment into layout_content, registers mReceiver and asks
 * EntryManager for the "source_material" entries. When that entry list arrives, the receiver shows
 * its first entry as a clickable image. Login broadcasts start the material data, and onResume
 * does the same for a user who is already logged in. isInit keeps these two paths from calling
 * initMaterialData more than once. The receiver registered in onActivityCreated must be
 * unregistered in onDestroyView.
 */
package com.zc.coupon.zc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.chat.view.MessageView;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.my.m.user.UserManager;

import java.util.ArrayList;

/**
 * Hosts the toolbar, the material tabs and an optional banner entry. Material data is loaded only
 * once both the app user and the Taobao account are logged in: at onResume, or when the broadcasts
 * handled in mReceiver report the login.
 */
public class ZhongCaoFragment extends Fragment implements View.OnClickListener {
    private MessageView mMessageView;
    /**
     * Set only in initMaterialData and never cleared here, so onResume and mReceiver start the
     * material data at most once per fragment instance.
     */
    private boolean isInit;
    /**
     * Used both as the id to load and as the filter for EntryManager broadcasts, so the two uses
     * must match.
     */
    private String mTitleEntry="source_material";
    /**
     * Null until onActivityCreated runs, which is why onResume checks it before loading.
     */
    private MaterialTabFragment mMaterialTabFragment;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_zhong_cao_2,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 设置toobar
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        // The base menu needs at least one item, since item 0 receives the message view as its
        // action view.
        toolbar.inflateMenu(R.menu.base);
        mMessageView = new MessageView(getContext());
        toolbar.getMenu().getItem(0).setActionView(mMessageView);
        
        // Full width and 32dp tall, converted to pixels for the current screen density.
        Toolbar.LayoutParams layoutParams=new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(),32));
        layoutParams.gravity= Gravity.CENTER;
        
        // A zero inset lets the search hint start right after the navigation icon, with no default
        // gap.
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(),R.layout.qq_layout_search_hint,null),layoutParams);

        mMaterialTabFragment=new MaterialTabFragment();

        // Added through the activity's fragment manager, so the tab fragment belongs to the
        // activity rather than to this fragment's child manager.
        getActivity().getSupportFragmentManager().beginTransaction().add(R.id.layout_content,mMaterialTabFragment).commit();

        getView().findViewById(R.id.layout_zc_help).setOnClickListener(this);
        getView().findViewById(R.id.btn_how_money).setOnClickListener(this);
        mEntryImage=(ImageView)getView().findViewById(R.id.image_entry);
        // Four actions share one receiver: the entry load result and three login actions, which
        // onReceive tells apart by action string.
        IntentFilter intentFilter=new IntentFilter() ;
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        intentFilter.addAction(UserManager.getInstance().getLoginAction());
        intentFilter.addAction(UserManager.getInstance().getRegistAndLoginAction());
        intentFilter.addAction("com.zc.conpon.tb.login");
        getActivity().registerReceiver(mReceiver,intentFilter);
        
        // Requested after registerReceiver, so the result broadcast arrives while the receiver is
        // already listening.
        EntryManager.getInstance(App.mContext).load(mTitleEntry);
    }
    /**
     * Marks the data as started and hands off to the tab fragment. mMaterialTabFragment must
     * already exist, so this only works after onActivityCreated.
     */
    public void initMaterialData(){
        isInit=true;
        mMaterialTabFragment.initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMessageView!=null) {
            mMessageView.refreshMsg();
        }
        // a user already logged in gets no login broadcast: load the materials here
        if (!isInit && mMaterialTabFragment != null && UserManager.getInstance().isLogin() && AlibcLogin.getInstance().isLogin()) {
            initMaterialData();
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onActivityCreated, keeping one registration per created
        // view.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
    private ImageView mEntryImage;
    private BroadcastReceiver mReceiver=new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                // Failed loads are ignored, and the id check below drops results for other entry
                // ids that arrive on the same action.
                boolean isSuceess=intent.getBooleanExtra("baseloader_status", false);
                if (isSuceess) {
                    String eid=intent.getStringExtra("id");
                    if (!mTitleEntry.equals(eid)) {
                        return;
                    } else {
                        ArrayList<Entry> entrys=EntryManager.getInstance(getContext()).get(mTitleEntry);
                        // An empty list leaves the image as the layout set it; otherwise only the
                        // first entry is shown.
                        if (entrys.size()>0){
                            // Final so the click listener can capture it; a click opens this entry
                            // through EntryManager.
                            final Entry bean=entrys.get(0);

                            mEntryImage.setVisibility(View.VISIBLE);
                            // The width is the screen width, element 0 of the pair that
                            // ScreenParameter returns.
                            Utils.refreshImageWithUrl(mEntryImage,bean.getImage(), ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0]);
                            Glide.with(getContext()).load(bean.getImage()).into(mEntryImage);
                            mEntryImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    EntryManager.getInstance(App.mContext).goTo(App.mContext,bean);
                                }
                            });

                        }
                    }

                }
            }else if (intent.getAction().equals("com.zc.conpon.tb.login")||intent.getAction().equals(UserManager.getInstance(context).getRegistAndLoginAction())||intent.getAction().equals(UserManager.getInstance().getLoginAction())){
                // load the materials once both the app user and the Taobao account are logged in
                if (!isInit){
                    if (UserManager.getInstance().isLogin()&&AlibcLogin.getInstance().isLogin()){
                        initMaterialData();
                    }
                }
            }
        }
    };
    @Override
    public void onClick(View v) {
        // Each help button opens its own help URL string resource; clicks from any other view do
        // nothing.
        if (v.getId() == R.id.layout_zc_help) {
            CouponManager.openHelp(getContext(), getContext().getString(R.string.org_url_invite_help_1));
        }else  if (v.getId() == R.id.btn_how_money){
            CouponManager.openHelp(getContext(), getContext().getString(R.string.org_url_invite_help_2));
        }
    }
}
