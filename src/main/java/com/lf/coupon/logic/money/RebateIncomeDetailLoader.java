/*
 * Paged list of rebate income entries for one user. It reuses the detail task from
 * IncomeTaskCenter and narrows it with user_id and type INCOME_TYPE_FANLI. Each item is parsed
 * into an IncomeDetailBean, and paging uses size and start_page. Unlike IncomeDetailLoader, it is
 * constructed per user instead of shared.
 */
package com.lf.coupon.logic.money;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeLoader;

import org.json.JSONObject;

/**
 * 返利的收益详情列表
 */
public class RebateIncomeDetailLoader extends FenYeLoader<IncomeDetailBean> {
    private Context mContext;
    private String mUserId;

    public RebateIncomeDetailLoader(Context context, String userId) {
        super(context);
        mContext = context.getApplicationContext();
        mUserId = userId;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // The two filters are added after the parameters the center has already put on the task.
        DownloadCheckTask task = IncomeTaskCenter.getIncomeDetailTask(mContext);
        task.addParams("user_id",mUserId);
        // The int constant is turned into the string 10 for the request.
        task.addParams("type",IncomeLoader.INCOME_TYPE_FANLI+"");
        return task;
    }

    @Override
    public IncomeDetailBean onParseBean(JSONObject jsonObject) {
        return new IncomeDetailBean(jsonObject);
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
