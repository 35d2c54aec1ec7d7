package com.my.ui;

import android.os.Bundle;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.coupon.logic.update.UpdateTaskUrl;
import com.lf.view.tools.update.UpdateManager;

/**
 * The main screen: tabs, and the app's update check (silent at start: only a newer version shows).
 */
public class BaseMainActivity extends TabActivity {
    protected UpdateManager mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mManager = new UpdateManager(this);
        mManager.checkUpdate(getUpdateDownloadTask(), true);
    }

    /**
     * The request that asks for the newest version.
     */
    public static DownloadCheckTask getUpdateDownloadTask() {
        return UpdateTaskUrl.getCheckUpdateTask(App.mContext);
    }
}
