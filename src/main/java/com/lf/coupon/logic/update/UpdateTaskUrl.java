/*
 * Builds a simple download task for the update check, with its URL read from the update_url
 * string; the context argument is unused.
 */
package com.lf.coupon.logic.update;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;

public class UpdateTaskUrl {
//检查更新
    public static DownloadCheckTask getCheckUpdateTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.string("update_url");

        return task;
    }
}
