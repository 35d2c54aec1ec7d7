/*
 * Sends add and delete requests for collection entries to coll.json and tracks which ids this
 * instance has seen succeed, which isColl answers from. add and cancel each build a map holding
 * method and coll_id, and pass it as the second argument to loadWithParams. parse then reads
 * params[0] as such a map to decide whether to record or drop the id. The list starts empty and
 * changes only on successful responses, so an item collected before this instance existed reports
 * false until it is added again.
 */
package com.my.m.collect;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CollectionOperateLoader extends NetLoader {

	private static final String ACTION = "coll_operate_loader";

	/**
	 * Ids are kept in the order they were added successfully. Duplicates are kept, and remove
	 * drops only the first match. So after two successful adds of "5" and one cancel, isColl("5")
	 * is still true.
	 */
	private List<String> mAddcolls = new ArrayList<>();

	private static CollectionOperateLoader mInstance;

	public static CollectionOperateLoader getInstance() {
		if (mInstance == null)
			mInstance = new CollectionOperateLoader(App.mContext);
		return mInstance;
	}

	public CollectionOperateLoader(Context context) {
		super(context);
	}

	public void add(String collid, String collicon, String colltitle, String url, String moduleKey) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method", "add");
		params.put("coll_id", collid);
		params.put("coll_icon", collicon);
		params.put("coll_title", colltitle);
		params.put("coll_url", url);
		params.put("module_key", moduleKey);
		// The first map is left empty, and every request value goes in the second map.
		loadWithParams(new HashMap<String, String>(), params);
	}

	public void cancel(String collid) {
		HashMap<String, String> params = new HashMap<>();
		params.put("method", "del");
		params.put("coll_id", collid);
		loadWithParams(new HashMap<String, String>(), params);
	}

	@Override
	public String parse(String netResult , Object... params) {
		try {
			JSONObject obj = new JSONObject(netResult);
			// Only a status of exactly "ok" counts as success; anything else returns the server's
			// message field.
			if ("ok".equals(obj.getString("status"))) {
				HashMap<String, String> paramMap = (HashMap<String, String>) params[0];
				// Any method other than "add", which in practice means "del", removes the id.
				if ("add".equals(paramMap.get("method"))) {
					mAddcolls.add(paramMap.get("coll_id"));
				} else {
					mAddcolls.remove(paramMap.get("coll_id"));
				}
				return "OK";
			} else {
				return obj.getString("message");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON, a missing status field or a params[0] that is not a map ends here,
			// and the exception text is returned as the result.
			return e.toString();
		}
	}

	@Override
	public DownloadCheckTask initDownloadTask() {
		DownloadCheckTask downloadTask = new DownloadCheckTask();
		downloadTask.mIsSimple = true;
		// The URL is the same as in CollectionLoader, but here the values go as post parameters,
		// including the universal ones added below.
		downloadTask.mUrl = getContext().getString(R.string.app_absolute_host) + "/coll.json";
		downloadTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
		downloadTask.cookieStatus = 2;
		LoadUtils.addPostUniversalParam(App.mContext, downloadTask);
		// 需要传递的参数-----不一定每个都要传---单独处理
		downloadTask.addPostParams("appKey", App.mContext.getString(R.string.app_key));
		return downloadTask;
	}

	@Override
	public String getAction() {
		return ACTION;
	}

	/**
	 * This is a linear scan of the list, reflecting only responses received by this shared
	 * instance.
	 */
	public boolean isColl(String collid) {
		return mAddcolls.contains(collid);
	}
}
