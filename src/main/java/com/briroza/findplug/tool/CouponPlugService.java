package com.briroza.findplug.tool;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.briroza.findplug.PlugApplication;
import com.briroza.findplug.TopLeftView;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.consts.AutoFindHistoryDButil;
import com.lf.coupon.logic.goods.ClipboardSearchLoader;
import com.lf.coupon.logic.goods.GoodsBean;

import java.util.ArrayList;

/**
 * The find-coupon plug's accessibility service. It records the package of the app in front and,
 * while the plug's floating icon (TopLeftView) shows, looks up the goods of each text copied in
 * another app: the icon spins (broadcast com.briroza.plug.begin.search), then shows the coupon or
 * the rebate found, which a tap opens in Taobao, or that the goods is in no activity. Found goods
 * go into the auto-find history; with the mode's jump switch on they open at once.
 */
public class CouponPlugService extends AccessibilityService implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Package of the window that came to the front last; null until the service saw one.
     */
    public static String mCurPackageName;

    private static final String ACTION_BEGIN_SEARCH = "com.briroza.plug.begin.search";

    private ClipboardManager mClipboard;
    private LoadParam mLoadParam;
    private boolean mReceiverRegistered;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            mCurPackageName = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        mClipboard.addPrimaryClipChangedListener(this);
    }

    @Override
    public void onDestroy() {
        if (mClipboard != null) {
            mClipboard.removePrimaryClipChangedListener(this);
        }
        unregisterSearchReceiver();
        super.onDestroy();
    }

    /**
     * A copy made in another app while the icon shows starts a search; the app's own copies
     * (PlugApplication.mCurCopy) and copies made in the app itself are left to its clipboard check.
     */
    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = mClipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
            return;
        }
        String text = clip.getItemAt(0).getText().toString().trim();
        if (TextUtils.isEmpty(text) || text.equals(PlugApplication.mCurCopy.trim()) || getPackageName().equals(mCurPackageName)) {
            return;
        }
        if (!TopLeftView.getInstance(this).isShowing()) {
            return;
        }
        search(text);
    }

    /** The clipboard search of FindCouponBaseActivity.searchTkl, answered on the icon. */
    private void search(String word) {
        Intent begin = new Intent(ACTION_BEGIN_SEARCH);
        begin.setPackage(getPackageName());
        sendBroadcast(begin);

        mLoadParam = new LoadParam();
        mLoadParam.addParams("word", word);
        mLoadParam.addParams("from_where", getString(R.string.statistics_clipboard_search));
        mLoadParam.addParams("has_coupon", "false");
        mLoadParam.addParams("adzone_id", getString(R.string.ali_pid_clipboard));
        mLoadParam.addParams("search_tkl", "tkl");
        mLoadParam.addParams("search_type", "tkl");
        mLoadParam.addParams(getString(R.string.position_name), getString(R.string.position_clipboard));
        unregisterSearchReceiver();
        registerReceiver(mSearchReceiver, new IntentFilter(ClipboardSearchLoader.getInstance(this).getAction()));
        mReceiverRegistered = true;
        ClipboardSearchLoader.getInstance(this).refreshResource(mLoadParam);
    }

    private void unregisterSearchReceiver() {
        if (mReceiverRegistered) {
            unregisterReceiver(mSearchReceiver);
            mReceiverRegistered = false;
        }
    }

    private final BroadcastReceiver mSearchReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String word = mLoadParam.getParams().get("word");
            if (!TextUtils.equals(word, intent.getStringExtra("word"))) {
                return;
            }
            unregisterSearchReceiver();
            TopLeftView topView = TopLeftView.getInstance(CouponPlugService.this);
            ArrayList<GoodsBean> goods = ClipboardSearchLoader.getInstance(CouponPlugService.this).get(mLoadParam);
            if (!intent.getBooleanExtra("baseloader_status", false) || goods.isEmpty()) {
                topView.refreshView(TopLeftView.STATUE_NULL);
                return;
            }
            GoodsBean g = goods.get(0);
            if (g.getCut_money() > 0) {
                topView.setJumpUrl(g.getPromote_links());
                topView.refreshView(TopLeftView.STATUE_FIND, "领" + g.getCut_money() + "元券");
            } else {
                topView.setJumpUrl(g.getGoods_link());
                topView.refreshView(TopLeftView.STATUE_FANLI, "返" + g.getRebate_money() + "元");
            }
            addHistory(g, word, goods.size());
            String jump = PlugSwitchManager.getSwitch(CouponPlugService.this, "spf_plug_auto") ? "spf_plug_switch_auto" : "spf_plug_switch_self";
            if (PlugSwitchManager.getSwitch(CouponPlugService.this, jump)) {
                topView.onSingleTapUp(null);
            }
        }
    };

    /** A row of AutoSearchHistoryActivity: the goods with the search's word, from_where and search_tkl. */
    private void addHistory(GoodsBean g, String word, int count) {
        JSONObject row = JSON.parseObject(JSON.toJSONString(g));
        row.put("word", word);
        row.put("from_where", mLoadParam.getParams().get("from_where"));
        row.put("search_tkl", mLoadParam.getParams().get("search_tkl"));
        AutoFindHistoryDButil history = new AutoFindHistoryDButil();
        history.initDB(getFilesDir().getPath());
        history.insertDB(row.toJSONString(), count);
    }
}
