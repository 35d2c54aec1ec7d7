/*
 * Sends a rebate-record delete request built by RebateTaskUrl.delRebateTask and reduces the reply
 * to a simple success flag. It works through one shared instance that release discards.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class DelRebateLoader extends NetLoader {

    private Context mContext;
    /**
     * Public, so code elsewhere can read or reset the shared instance directly.
     */
    public static DelRebateLoader mDelRebateLoader;
    public static DelRebateLoader getInstance(Context context) {
        if(mDelRebateLoader == null) {
            mDelRebateLoader = new DelRebateLoader(context);
        }
        return mDelRebateLoader;
    }

    private DelRebateLoader(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    public String parse(String download, Object... params) {
        // Starts empty, so any reply other than a status of exactly "ok" yields "". A missing
        // status key, text that is not JSON, or "OK" in upper case all end with an empty string.
        String result = "";
        try {
            JSONObject root = new JSONObject(download);
            String status = root.getString("status");
            if ("ok".equals(status)) {
                result = "OK";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        return RebateTaskUrl.delRebateTask(mContext);
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        mDelRebateLoader = null;
    }
}
