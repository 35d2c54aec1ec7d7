/*
 * Runs the main tabbed screen. onCreate builds the tab pages from a comma-separated resource
 * config, registers one receiver for logout and ad-entry broadcasts, and forwards any "uri" extra
 * as a browsable intent, as onNewIntent also does. Popup ad entries reach mEntryList through the
 * receiver, and showActivityDialog shows them one at a time, waiting while a clipboard dialog is
 * open. onPageSelected starts loading the rebate, classification and xianbao tabs when they are
 * shown. onDestroy undoes the registrations unless recycleRestart cleared needDestory, which skips
 * cleanup once and then re-arms it.
 */
package com.my.coupon;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.bumptech.glide.Glide;
import com.lf.activity.view.tools.FindCouponBaseActivity;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.NetWorkManager;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.FindCouponGuideActivity;
import com.lf.coupon.consts.AutoFindHistoryDButil;
import com.lf.coupon.fragment.ClassificationFragment3;
import com.lf.coupon.fragment.MBAccountFragment;
import com.lf.coupon.fragment.RebateFragment;
import com.lf.coupon.fragment.TabRebateFragment;
import com.lf.coupon.fragment.TabXBFragment;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.tool.ReadCouponSize;
import com.lf.tools.datacollect.ApkRecord;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.view.tools.CommonDialog;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.lf.view.tools.activity.PermissionHelper;
import com.lf.view.tools.update.UpdateManager;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseMainActivity;
import com.my.ui.MyApplication;
import com.my.ui.SearchActivity;
import com.my.ui.TabActivity;
import com.my.ui.UserAccountActivity;
import com.my.ui.UserLoginActivity;
import com.my.ui.WelcomeActivity;
import com.zc.coupon.zc.loader.TeamInfoLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面
 *
 */
public class MyMainActivity extends BaseMainActivity implements NetWorkManager.IMobileDataListener, NetWorkManager.IWifiListener, PermissionHelper.PermissionCallBack {

    /**
     * Set only when the tab config contains "class"; onPageSelected calls initData on it each time
     * that tab is shown.
     */
    private ClassificationFragment3 mClassificationFragment;
    /**
     * Holds the TabRebateFragment created for the "rebate" key; onPageSelected calls init on it
     * when the rebate tab is selected and the login check passes.
     */
    private RebateFragment mRebateTabFragment;
    /**
     * Created for the "xianbao" key; onPageSelected asks it to load with type "6" on every
     * selection of its tab.
     */
    private TabXBFragment mXbFragment;
    private AutoFindHistoryDButil mAutoFindHistoryDButil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_activity_main_home_tab);

        //设置透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //注册登出和广告加载的广播
        IntentFilter filter = new IntentFilter();
        // Logout and entry-load actions share one receiver, which tells them apart by action; it
        // is unregistered in onDestroy only when needDestory is still true.
        filter.addAction(UserManager.getInstance().getActionLogout());
        filter.addAction(EntryManager.getInstance(App.mContext).getAction());
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(mReceiver, filter);
        // Resetting both read counters to -1 means onDestroy's maxMainReadSize > 0 check reports
        // only reads recorded after this screen was created.
        ReadCouponSize.mainReadSize = -1;
        ReadCouponSize.maxMainReadSize = -1;
        //处理外部app带过来的信息
        try {
            // A "uri" extra from another app is opened as an implicit BROWSABLE intent; a parse
            // failure or a missing handler is caught and shown as a toast with the exception text,
            // so the screen still starts.
            String url = getIntent().getStringExtra("uri");
            if (url != null) {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
        //加载广告数据
        EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);

        // While registered, connectivity changes reach onSwitch, which reloads the ad entries;
        // onDestroy removes both listeners.
        NetWorkManager.getInstance(this).addMobileDataListener(this);
        NetWorkManager.getInstance(this).addWifiListener(this);

        //tab的定制
        List<TabActivity.Page> list = new ArrayList<>();
        // The config lists tab keys in display order, and empty items and unknown keys are
        // skipped. For example "home,,rebate,me" gives three tabs: home, rebate, me. "me" and
        // "me2" share a title and icon but use different fragments. A repeated key adds a second
        // page, and the field keeps the last fragment created.
        String tabs = getString(R.string.tab_config);
        String[] ds = tabs.split(",");
        for (String d : ds) {
            if (!TextUtils.isEmpty(d)) {
                if (d.equals("home")) {
                    list.add(new TabActivity.Page(getString(R.string.main_tab_1), R.drawable.goods_favor_light, new MyHomeFragment()));
                } else if (d.equals("goods")) {
                    list.add(new TabActivity.Page(getString(R.string.home_class_recommend), R.drawable.gift_light, new ClassFragment()));
                } else if (d.equals("rebate")) {
                    mRebateTabFragment = new TabRebateFragment();
                    list.add(new TabActivity.Page(getString(R.string.main_tab_8), R.drawable.hm_money_light, mRebateTabFragment));
                } else if (d.equals("class")) {
                    mClassificationFragment = new ClassificationFragment3();
                    mClassificationFragment.setIsTabContent(true);
                    list.add(new TabActivity.Page(getString(R.string.main_tab_2), R.drawable.gift_light, mClassificationFragment));
                } else if (d.equals("xianbao")) {
                    mXbFragment = new TabXBFragment();
                    list.add(new TabActivity.Page(getString(R.string.main_tab_9), R.drawable.form_light, mXbFragment));
                } else if (d.equals("me")) {
                    list.add(new TabActivity.Page(getString(R.string.main_tab_4), R.drawable.my_light, new MyAccountFragment()));
                }else if (d.equals("me2")) {
                    list.add(new TabActivity.Page(getString(R.string.main_tab_4), R.drawable.my_light, new MBAccountFragment()));
                }
            }
        }
        setupViewPager(list);

        //Android 10 及以上稍后再读取剪贴板
        if (Build.VERSION.SDK_INT >= 29) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkClipBoard("main");
                }
            }, 300L);
        } else {
            checkClipBoard("main");
        }
        // The guide opens only on exactly the fifth start, and only when "open_num" in the
        // "coupon_clipboard" preferences is 0 or absent.
        if (ApkRecord.getStartCount() == 5) {
            SharedPreferences sp = getSharedPreferences("coupon_clipboard", MODE_PRIVATE);
            if (sp.getInt("open_num", 0) == 0) {
                startActivity(new Intent(this, FindCouponGuideActivity.class));
            }
        }
        TokenManager.getInstance(MyMainActivity.this).refreshToken();

    }


    /**
     * Handles the two actions registered in onCreate: a logout restarts at the welcome screen, and
     * a successful "popup" entry load queues the entries and shows the first one.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The status defaults to false, so an entry broadcast without the extra is ignored.
            boolean statu = intent.getBooleanExtra("baseloader_status", false);
            if (action.equals(UserManager.getInstance().getActionLogout())) {
                // mIsRestart is set before finish so onDestroy does not release EntryManager a
                // second time after this call already did.
                EntryManager.getInstance(App.mContext).release();
                //退出登录则跳转到WelcomeActivity
                Intent i = new Intent();
                i.setClass(MyMainActivity.this, WelcomeActivity.class);
                startActivity(i);
                mIsRestart = true;
                finish();


            } else if (intent.getAction().equals(EntryManager.getInstance(context).getAction())) {
                if (statu) {
                    // Only the "popup" id shows the dialog, and the loaded list replaces any
                    // entries still queued; an empty or null list leaves the queue untouched.
                    if (intent.getStringExtra("id").equals("popup")) {
                        List<Entry> list = EntryManager.getInstance(context).get("popup");
                        if (list != null && list.size() != 0) {
                            mEntryList = list;
                            showActivityDialog();
                        }
                    }
                }
            }
        }
    };

    boolean mIsRestart;

    public void showAbout(View v) {
    }

    public void showSettings(View v) {
    }


    /**
     * Cleared by recycleRestart so that the next onDestroy skips all cleanup; that onDestroy then
     * sets it back to true.
     */
    private boolean needDestory = true;

    /**
     * Queue of popup entries; showActivityDialog removes from the front, so each entry is shown at
     * most once.
     */
    private List<Entry> mEntryList;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);


        //处理外部app带过来的信息
        try {
            // Same forwarding as in onCreate, for intents delivered to an instance that is already
            // running.
            String url = intent.getStringExtra("uri");
            if (url != null) {
                Intent tmp = new Intent();
                tmp.setData(Uri.parse(url));
                tmp.addCategory(Intent.CATEGORY_BROWSABLE);
                this.startActivity(tmp);
            }
        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the error code is 10, the blocking account dialog is shown, and its button finishes
        // the activity. Otherwise each resume asks for popup ads again, unless an invite dialog is
        // open.
        if (CouponManager.accountErrow == 10) {
            showAccountErrorDialog();
        } else {
            onInviteCodeDialogCancel();
        }
        // The IM login is requested again on every resume.
        ImManager.getInstance().login();
    }

    @Override
    public void onInviteCodeDialogCancel() {
        // The load result comes back as a broadcast to mReceiver, which then shows the popup
        // dialog.
        if (!isInviteDialogShowing) {
            //加载广告
            EntryManager.getInstance(this).load("popup");
        }
    }

    @Override
    public void onPageSelected(int position) {


        super.onPageSelected(position);


        Log.i("ccc", "entry_test " + getFragment(position));
// 返利页面为RebateFragment
        if (getFragment(position) instanceof RebateFragment) {
            if (!CouponManager.showLoginDialog(this)) {
                mRebateTabFragment.init();
            }
        }
// 分类页面为ClassificationFragment3
        else if (getFragment(position) instanceof ClassificationFragment3) {
            mClassificationFragment.initData();
        }
        else if (getFragment(position) instanceof TabXBFragment) {
            // Each selection of the xianbao tab builds a new parameter set with type "6" and
            // starts a load.
            LoadParam param = new LoadParam();
            param.addParams("type", "6");
            mXbFragment.goToLoad(param);
        }


    }


    private final String mActivityEntry = "popup";

    /**
     * Bound to the main looper so the delayed clipboard check runs on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Shows the queued entries one at a time. The dialog's cancel listener calls this method again
     * for the next entry, and it returns once the queue is empty. For example, with two entries
     * the first is removed and shown, cancelling shows the second, and the next cancel returns. If
     * a clipboard dialog is open, a one-shot listener clears itself on that dialog's cancel and
     * retries.
     */
    public void showActivityDialog() {
        // Any exception ends this attempt silently, and an entry already removed from the queue is
        // not put back.
        try {
            final FindCouponBaseActivity.ClipBoardDialogMangger dm = getClipBoardDialogMangger();
            if (dm.isShowing()) {
                dm.setmClipBoardDialogListener(new FindCouponBaseActivity.ClipBoardDialogListener() {
                    @Override
                    public void onCancle() {
                        dm.setmClipBoardDialogListener(null);
                        showActivityDialog();
                    }
                });
                return;
            }
            if (mEntryList == null || mEntryList.size() == 0) {
                return;
            }
            final View view = LayoutInflater.from(this).inflate(R.layout.view_coupon_activity_dialog, null);
            HashMap<Integer, String> texts = new HashMap<Integer, String>();
            texts.put(R.id.image_close, getString(R.string.dialog_rebate_remind_first));
            ImageView entry_image = (ImageView) view.findViewById(R.id.entry_image);
            final Entry entry = mEntryList.get(0);
            // The entry is removed before it is shown, so a retry triggered by cancel moves on to
            // the next entry instead of repeating this one.
            mEntryList.remove(0);
            // Reports the display to EntryManager before the dialog is built.
            EntryManager.getInstance(this).onShow(entry);

            entry_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the image opens the entry's target first and then cancels the
                    // dialog by its tag.
                    EntryManager.getInstance(MyMainActivity.this).goTo(MyMainActivity.this, entry);
                    DialogManager.getDialogManager().onCancel(MyMainActivity.this, ACTIVITY_DIALOG_TAG);
                }
            });
            Utils.refreshImageWithUrl(entry_image, entry.getImage(), UnitConvert.DpToPx(this, 310));
            Glide.with(this)
                    .load(entry.getImage())
                    .into(entry_image);

            com.lf.view.tools.CommonDialog commonDialog = DialogManager.getDialogManager().init(this, view, texts, ACTIVITY_DIALOG_TAG, mActivityDialogClickListener);
            // Not cancelable by the user, so the close view (image_close) is the intended way out
            // and goes through mActivityDialogClickListener.
            commonDialog.setCancelable(false);
            commonDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    showActivityDialog();
                }
            });
            commonDialog.onShow();
        } catch (Exception e) {

        }
    }

    private String ACTIVITY_DIALOG_TAG = "activity_dialog_tag";
    /**
     * Only the close view reacts; cancelling by tag fires the cancel listener above, which moves
     * on to the next queued entry.
     */
    DialogClickListener mActivityDialogClickListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String tag) {
            if (view.getId() == R.id.image_close) {
                DialogManager.getDialogManager().onCancel(MyMainActivity.this, ACTIVITY_DIALOG_TAG);
            }
        }
    };


    private String mDialog_RebateLogin = "Dialog_RebateLogin";


    /**
     * Used by the account error dialog; its button ends the activity, and other views do nothing.
     */
    private DialogClickListener mDialogListener = new DialogClickListener() {

        @Override
        public void onDialogItemClick(View view, String tag) {
            switch (view.getId()) {
                case R.id.update_dialog_text_button:
                    finish();
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    public void onSwitch(boolean isWifiNetwork) {
        // Any network switch with a live connection reloads every id in ENTRY_IDS, popup included.
        if (NetWorkManager.getInstance(App.mContext).isConnect()) {
            EntryManager.getInstance(App.mContext).load(MyApplication.ENTRY_IDS);
        }
    }


    @Override
    public void onStateChange(int state) {

    }

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {


    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {
    }

    @Override
    public void recycleRestart() {
        super.recycleRestart();
        // Marks the next onDestroy as part of a recycle restart, so receivers, listeners and
        // loaders stay in place.
        needDestory = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (needDestory) {
                // All cleanup is inside the try, so a failure, for example unregistering a
                // receiver that is not registered, skips the remaining steps without crashing.
                Config.setNeedRefresh();
                unregisterReceiver(mReceiver);
                if (!mIsRestart) {
                    EntryManager.getInstance(App.mContext).release();
                }
                NetWorkManager.getInstance(this).removeMobileDataListener(this);
                NetWorkManager.getInstance(this).removeWifiListener(this);
                TeamInfoLoader.getInstance(this).release();
                // Events are only sent when a read position was recorded; the value has the form
                // main-<source>-<count>, for example mainFromWhere "home" and mainReadSize 12 give
                // "main-home-12".
                if (ReadCouponSize.maxMainReadSize > 0) {
                    DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_main_coupon_read_position), "main" + "-" + ReadCouponSize.mainFromWhere + "-" + ReadCouponSize.mainReadSize);

                    DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_main_coupon_maxread_position), "main" + "-" + ReadCouponSize.mainFromWhere + "-" + ReadCouponSize.maxMainReadSize);
                }
            } else {
                // Re-arms cleanup so only the one destroy that follows recycleRestart is skipped.
                needDestory = true;
            }
        } catch (Exception e) {
        }
    }

    /**
     * A dialog that cannot be cancelled; its one button, labelled "知道了", finishes the activity
     * through mDialogListener.
     */
    private void showAccountErrorDialog() {
        final View dialog_view = LayoutInflater.from(this).inflate(R.layout.dialog_account_error, null);
        HashMap<Integer, String> texts = new HashMap<Integer, String>();
        texts.put(R.id.update_dialog_text_button, "知道了");


        CommonDialog commonDialog = DialogManager.getDialogManager().init(this, dialog_view, texts, DIALOG_TAG, mDialogListener);
        commonDialog.setCancelable(false);
        commonDialog.onShow();
    }

    private final String DIALOG_TAG = "account_error_dialog";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // checkLogin runs only for the message item because of the short-circuit &&; if it fails,
        // the item falls through to the superclass.
        if (id == R.id.message && UserLoginActivity.checkLogin(this, "main")) {
            startActivity(ImManager.getInstance().getIMKit().getConversationActivityIntent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void inviteFriend(View v) {
        DataCollect.getInstance(App.mContext).addEvent(this, "click_share");
        ShareBean bean = new ShareBean();
        // The shared link is the configured "host" value, or the org_url resource when none is
        // set.
        String url = Config.getConfig().getString("host", getString(R.string.org_url));
        bean.setUrl(url);
        bean.setImage(new ShareImage(this, R.mipmap.ic_launcher));
        bean.setContent(getString(R.string.me_share_content));
        bean.setTitle(getString(R.string.me_share_title));
        ShareManager.getInstance(this).openShare(this, bean, null);
    }

    public void feedback(View v) {
        DataCollect.getInstance(App.mContext).addEvent(this, "click_feedback");
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY"));
        // If no app handles the link, startActivity throws and the exception is ignored, so the
        // tap does nothing.
        try {
            startActivity(intent);
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
        }

    }

    public void checkUpdate(View v) {

        DataCollect.getInstance(App.mContext).addEvent(this, "click_update");
        // The UpdateManager is created on the first check and reused after that; the toast shows
        // at once, before any result.
        if (mManager == null) {
            mManager = new UpdateManager(this);
        }
        mManager.checkUpdate(getUpdateDownloadTask(), false);
        Toast.makeText(this, R.string.check_update_check, Toast.LENGTH_SHORT).show();
    }


    /**
     * 点击用户头像，登录后以共享元素动画打开用户信息页
     */
    public void onClickHead(View v) {

        if (!UserLoginActivity.checkLogin(this, "main_click_head")) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, UserAccountActivity.class);

        List<Pair<View, String>> transitionList = new ArrayList<Pair<View, String>>();
        transitionList.add(Pair.create(v, "transitionPic"));

        // The single pair is turned into an array because makeSceneTransitionAnimation takes
        // varargs.
        Pair<View, String>[] transitionArray = transitionList.toArray(new Pair[transitionList.size()]);

        // The cast needs the clicked view to belong to an Activity context; the "transitionPic"
        // name must match the shared element in UserAccountActivity.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) v.getContext(), transitionArray);
        ActivityCompat.startActivity(v.getContext(), intent, options.toBundle());
    }

    public void goToSearch(View v) {
        DataCollect.getInstance(App.mContext).addEvent(this, "show_search");
        Intent intent = new Intent();
        intent.setClass(this, SearchActivity.class);
        startActivity(intent);
    }


}
