/*
 * Loads pages of team member records from a server endpoint and turns each JSON item into a
 * TeamMemberBean with Gson. The paging base class FenYeMapLoader2 is configured by hooks:
 * initDownloadTask builds the POST request, the two name methods give the page index and page size
 * parameter names, and onParseBean converts each item. One shared instance sits in a static field,
 * and release clears it so the next getInstance builds a fresh loader.
 */
package com.zc.coupon.zc.loader;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.AppPath;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONObject;

/**
 * 团队成员查询
 * 
 */
public class TeamMemberLoader extends FenYeMapLoader2<TeamMemberBean> {
	/**
	 * Shared instance: null until the first getInstance call, and null again after release.
	 */
	private static TeamMemberLoader mIncomeDetailLoader;// 单例模式
	/**
	 * Holds the application context rather than the caller's, so a loader reachable from a static
	 * field does not keep an Activity alive; it is null after release.
	 */
	private Context mContext;

	/**
	 * 获取单例
	 * 
	 * @param context
	 *            上下文
	 * @return 单例
	 */
	public static TeamMemberLoader getInstance(Context context) {
		// Created lazily on the first call only, so the context passed to later calls is ignored.
		if (mIncomeDetailLoader == null) {
			mIncomeDetailLoader = new TeamMemberLoader(context);
		}
		return mIncomeDetailLoader;
	}

	/**
	 * 团队成员加载器
	 * 
	 * @param context
	 *            上下文
	 */
	public TeamMemberLoader(Context context) {
		super(context);
		// The superclass receives the context as given, while this field keeps only its
		// application context.
		this.mContext = context.getApplicationContext();
	}

	/**
	 * 处理请求
	 */
	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		task.mUrl = LocalConsts.HOST + "/taobao/user/team/getteammember";
		// The app key is read through App.string and sent with the package name on every request
		// this task builds.
		task.addPostParams("appKey",App.string("app_key"));
		task.addPostParams("packageName",mContext.getPackageName());
		task.cookiePath = AppPath.getCookiePath(mContext);
        task.cookieStatus = 2;
		// Shared parameters are added after the fixed ones and the cookie settings.
		LoadUtils.addUniversalParam(mContext, task);
		return task;
	}

	/**
	 * 网页传递页码参数的命名
	 */
	@Override
	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}

	/**
	 * 网页传递页长的命名
	 */
	@Override
	protected String getPageCountNameOnWeb() {
		return "size";
	}

	/**
	 * 解析JSON对象
	 */
	@Override
	public TeamMemberBean onParseBean(JSONObject object) {
		// The object is turned back into a string and reparsed, and Gson matches JSON keys to
		// TeamMemberBean fields by name.
		return new Gson().fromJson(object.toString(), TeamMemberBean.class);
	}

	/**
	 * 释放资源
	 */
	@Override
	public void release() {
		// The superclass is released first; clearing the static field afterwards makes the next
		// getInstance call construct a new loader.
		super.release();
		mContext = null;
		mIncomeDetailLoader = null;
	}
}
