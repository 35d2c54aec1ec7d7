/*
 * A paged loader that fetches the user's collection list and turns each JSON item into a CollBean.
 * The page index and page size go to the server as start_page and size; the two override methods
 * at the end supply these names to the paging base class. initDownloadTask adds user_id only while
 * a user is logged in, so the parameter reflects login state when the task is built. release
 * clears the static instance, so the next getInstance call creates a new loader.
 */
package com.norvetra.coupon.logic.coll;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;

import java.io.File;

import org.json.JSONObject;

@SuppressWarnings("rawtypes")
public class SelectFenyeLoader extends FenYeMapLoader2<CollBean>{

	
	private static SelectFenyeLoader mSearchFenyeLoader;

	private Context mContext;
	
	public SelectFenyeLoader(Context context) {
		super(context);
		// Keeps the caller's context itself, not the application context. The constructor is
		// public, so instances can also be made outside getInstance.
		mContext = context;
		NetRefreshBean refreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
		refreshBean.setContext(context);
		setRefreshTime(refreshBean);
	}

	public static SelectFenyeLoader getInstance(Context context){
		if(mSearchFenyeLoader == null){
			mSearchFenyeLoader = new SelectFenyeLoader(context);
		}
		return mSearchFenyeLoader;
	}
	
	@Override
	protected DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
		downloadCheckTask.mIsSimple = true;
		downloadCheckTask.mUrl = LocalConsts.HOST + "/taobao/coll/getCollList";
		downloadCheckTask.addParams("codeVersion", "1");
		downloadCheckTask.addParams("appKey", App.string("app_key"));
		if(UserManager.getInstance().isLogin()){
			downloadCheckTask.addParams("user_id", UserManager.getInstance().getUser().getUser_id());
		}
		downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator +"cookie";
		downloadCheckTask.cookieStatus = 2;
		LoadUtils.addUniversalParam(mContext, downloadCheckTask);
		return downloadCheckTask;
	}
	
	@Override
	public CollBean onParseBean(JSONObject json) {
		// Turns the item back into a string so fastjson can bind it to CollBean by property name.
		CollBean collBean = JSON.parseObject(json.toString(), CollBean.class);
		return collBean;
	}

	@Override
	public void release() {
		super.release();
		mContext = null;
		mSearchFenyeLoader = null;
	}

	@Override
	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}

	@Override
	protected String getPageCountNameOnWeb() {
		return "size";
	}
}
