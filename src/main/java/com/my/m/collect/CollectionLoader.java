/*
 * Builds the request that loads the user's collection list from the coll.json endpoint with method
 * set to select, and serves one shared instance of it. Parsing and refresh handling pass straight
 * through to the FenYeMapLoader2 superclass unchanged, so this class only sets up the request and
 * names its action.
 */
package com.my.m.collect;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.Result;
import com.my.m.R;

import java.io.File;
import java.util.ArrayList;

public class CollectionLoader extends FenYeMapLoader2<Collection> {

	private static final String ACTION = "collection_loader";

	private static CollectionLoader mInstance;

	/**
	 * The first call creates the instance from App.mContext, and every later call returns that
	 * same object.
	 */
	public static CollectionLoader getInstance() {
		if (mInstance == null)
			mInstance = new CollectionLoader(App.mContext);
		return mInstance;
	}

	public CollectionLoader(Context context) {
		super(context);
	}

	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadTask = new DownloadCheckTask();
		downloadTask.mIsSimple = true;
		// This is the same coll.json endpoint that CollectionOperateLoader posts add and del to;
		// the method parameter picks the operation.
		downloadTask.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/coll.json";
		downloadTask.addMustParams("method");
		downloadTask.addParams("method", "select");
		// The cookie file sits in the same path as in the other loaders here, so all of them send
		// and store the same session cookies.
		downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
		downloadTask.cookieStatus = 2;
		LoadUtils.addUniversalParam(App.mContext, downloadTask);
		// 需要传递的参数-----不一定每个都要传---单独处理
		downloadTask.addParams("appKey", App.mContext.getString(R.string.app_key));
		return downloadTask;
	}

	@Override
	protected void onDataRefresh(LoadParam loadParam,
								 ArrayList<Collection> newList,
								 Object... args) {
		// This adds nothing beyond the superclass behaviour.
		super.onDataRefresh(loadParam, newList, args);
	}

	@Override
	protected Result<ArrayList<Collection>> onParse(String content) {
		return super.onParse(content);
	}

	@Override
	public String getAction() {
		return ACTION;
	}
}
