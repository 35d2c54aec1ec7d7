package com.my.ui;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.coupon.logic.update.UpdateTaskUrl;
import com.lf.view.tools.update.UpdateManager;

/**
 * The main screen: tabs, and the app's update check.
 */
public class BaseMainActivity extends TabActivity {
    protected UpdateManager mManager;

    /**
     * The request that asks for the newest version.
     */
    public static DownloadCheckTask getUpdateDownloadTask() {
        return UpdateTaskUrl.getCheckUpdateTask(App.mContext);
    }
}
