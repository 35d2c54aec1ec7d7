/*
 * Paged loader for income detail entries. Requests come from IncomeTaskCenter.getIncomeDetailTask
 * with no user or type filter, and each JSON item becomes an IncomeDetailBean. Paging uses the
 * server names size and start_page. A shared instance is created on demand and cleared by release.
 */
package com.lf.coupon.logic.money;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONObject;

public class IncomeDetailLoader extends FenYeMapLoader2<IncomeDetailBean> {
    private Context mContext;
    private static IncomeDetailLoader mIncomeDetailLoader;

    public static IncomeDetailLoader getInstance(Context context) {
        if (mIncomeDetailLoader == null) {
            mIncomeDetailLoader = new IncomeDetailLoader(context);
        }
        return mIncomeDetailLoader;
    }

    public IncomeDetailLoader(Context context) {
        super(context);
        // Keeps only the application context.
        mContext = context.getApplicationContext();
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return IncomeTaskCenter.getIncomeDetailTask(mContext);
    }

    @Override
    public IncomeDetailBean onParseBean(JSONObject jsonObject) {
        return new IncomeDetailBean(jsonObject);
    }

    @Override
    public void release() {
        super.release();
        this.mContext = null;
        // Nulling the static field makes the next getInstance call build a new loader.
        mIncomeDetailLoader = null;
    }

    /**
     * 页数的参数在服务器上的命名
     *
     * @return
     */
    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    /**
     * 当前页参数在服务器上的命名
     *
     * @return
     */
    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
