/*
 * Loads the user's friend list page by page from userFriend.json with method friendGet, keeping
 * each item as a raw JSONObject. onParse replaces the base parsing. It records pageCount into
 * mTotal, treats a data value of null as an empty but successful page, and reports the server
 * message or exception text on failure. getInstance shares one loader until release clears it,
 * though the public constructor also allows separate ones.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.Result;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnderLineLoader extends FenYeMapLoader2
{
    /**
     * Read before status is checked, so any reply carrying pageCount updates it even when status
     * is not ok. A reply without pageCount throws and leaves the old value.
     */
    public int mTotal = 0;

    private Context mContext;
    
	private static UnderLineLoader mUnderLineLoader;
	
	public UnderLineLoader(Context context)
	{
        super(context);
        mContext = context.getApplicationContext();
	}

    public static UnderLineLoader getInstance(Context context) {
        if (mUnderLineLoader == null) {
        	mUnderLineLoader = new UnderLineLoader(context);
        }
        return mUnderLineLoader;
    }
 
	@Override
	protected DownloadCheckTask initDownloadTask()
	{
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/userFriend.json?";
        task.addParams("codeVersion", "1");
        task.addParams("appKey", App.string("appkey"));
        LoadUtils.addUniversalParam(mContext, task);
		task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
		task.cookieStatus = 2;
        task.addParams("method", "friendGet");
        return task;
	}
	
	@Override
	public void release()
	{
		mContext = null;
		mUnderLineLoader = null;
	    super.release();
	}
	
	@Override
	public Object onParseBean(JSONObject object) {
		return object;
	}
	
	public int getTotal(){
		return mTotal;
	}
	
	@Override
	protected Result<ArrayList<JSONObject>> onParse(String object)
	{
	    Result<ArrayList<JSONObject>> result = new Result<ArrayList<JSONObject>>();
	    result.mBean = new ArrayList<JSONObject>();
	    try
	    {
            JSONObject jsonObject = new JSONObject(object);
            mTotal = jsonObject.getInt("pageCount");
            String status = jsonObject.getString("status");
            if ("ok".equals(status))
            {
                // A JSON null in data reads back as the text "null" through getString. In that
                // case the page stays empty and is still marked successful.
                if(!"null".equals(jsonObject.getString("data"))){
                	
                	JSONArray jsonArray = jsonObject.getJSONArray("data");
                	for (int i = 0; i < jsonArray.length(); i++) {
                		// onParseBean returns the item unchanged, so every item is added. The null
                		// check only takes effect if an override returns null.
                		JSONObject bean = (JSONObject) onParseBean(jsonArray.getJSONObject(i));
                		if (bean != null) {
                			result.mBean.add(bean);
                		}
                	}
                }
                result.mIsSuccess = true;
            }
            else
            {
                result.mIsSuccess = false;
                result.mMessage = jsonObject.getString("message");
            }
	    }
	    catch (Exception e)
	    {
	        result.mIsSuccess = false;
            result.mMessage = e.toString();
            e.printStackTrace();
	    }
	    return result;
	}
	
	@Override
	protected String getPageCountNameOnWeb()
	{
	    return "size";
	}
	
	@Override
	protected String getPageIndexNameOnWeb()
	{
	    return "start_page";
	}
	
}
