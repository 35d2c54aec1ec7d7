/*
 * Fetches a shop's income records from the host's shopIncomeGet.json and answers questions from
 * the loader's cache. One shared instance is built on demand by getInstance and dropped by
 * release. It owns a single lazily made LoadParam carrying method getvalue. loadAllIncomeComponent
 * and refreshAllIncomeComponent start network loads with that parameter. getAllIncomeComponent and
 * getAllIncome read back what the base loader holds for the same parameter.
 */
package com.my.m.income;

import android.content.Context;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 分页列表加载器
 */
public class IncomeLoader extends FenYeMapLoader2<Income> {
	
	public IncomeLoader(Context pContext){
		super(pContext);
	}
	
	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask task = new DownloadCheckTask();
		task.mIsSimple = true;
		// Every request goes to shopIncomeGet.json on the app_absolute_host resource, with the
		// universal parameters, appKey and the fixed method=select attached.
		task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/shopIncomeGet.json";
		LoadUtils.addUniversalParam(App.mContext, task);

		task.addParams("appKey", App.mContext.getString(R.string.app_key));

		// 固定的参数
		task.addParams("method", "select");//表示查询相关信息

		task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
		task.cookieStatus = 2;

		return task;
	}
	
	/**
	 * release sets this back to null, so the next getInstance builds a fresh loader.
	 */
	private static IncomeLoader mInstance = null;
	/**
	 * 获得唯一实例
	 */
	public static IncomeLoader getInstance(){
		if(mInstance == null){
			mInstance = new IncomeLoader(App.mContext);
		}
		return mInstance;
	}

	private LoadParam mAllIncomeParam;
	/**
	 * 从网络加载所有的数据，如果尚未加载成功
	 */
	public boolean loadAllIncomeComponent() {
		// Each public method repeats this setup, so whichever runs first creates the one LoadParam
		// they all share.
		if(mAllIncomeParam == null){
			mAllIncomeParam = new LoadParam();
			mAllIncomeParam.addParams("method", "getvalue");
		}
		
		// Returns true only when a load was started. Once this parameter's status is LoadSuccess,
		// it sends nothing and returns false.
		if(getLoadingStatus(mAllIncomeParam) != NetLoader.EnumLoadingStatus.LoadSuccess){
			loadResource(mAllIncomeParam);
			return true;
		}
		
		return false;
	}

	/**
	 * 强制刷新所有
	 */
	public boolean refreshAllIncomeComponent() {
		if(mAllIncomeParam == null){
			mAllIncomeParam = new LoadParam();
			mAllIncomeParam.addParams("method", "getvalue");
		}
		
		// Ignores the current status and always returns true.
		refreshResource(mAllIncomeParam);
		return true;
	}
	
	/**
	 * 从缓存中获取所有数据，如果有
	 */
	public ArrayList<Income> getAllIncomeComponent() {
		if(mAllIncomeParam == null){
			mAllIncomeParam = new LoadParam();
			mAllIncomeParam.addParams("method", "getvalue");
		}
		
		return get(mAllIncomeParam);
	}
	
	
	/**
	 * 从缓存的数据中获取特定类型的所有收入的金额之和
	 * @param status，按照类型筛选，如果为空，那么累加所有的金额
	 */
	public int getAllIncome(String status) {
		// Example: cached items of type a worth 5 and type b worth 3 give 5 for status a, and 8
		// for a null or empty status.
		int lAll = 0;
		ArrayList<Income> lTmp = getAllIncomeComponent();
		for(Income lTmp2 : lTmp){
			if(TextUtils.isEmpty(status) || lTmp2.type.equals(status))
				lAll += lTmp2.value;
		}
		return lAll;
	}
	

	@Override
	public void release() {
		super.release();
		
		mInstance = null;
	}

	@Override
	protected void onDataRefresh(LoadParam c, ArrayList<Income> result,
			Object... pReflect) {
		super.onDataRefresh(c, result, pReflect);
	}

}
