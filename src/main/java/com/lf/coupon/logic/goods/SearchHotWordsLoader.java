/*
 * One shared loader fetches entrance/config.json from LocalConsts.HOST and keeps its data object
 * for getResult. The first getInstance call fixes the context used for the refresh bean and the
 * universal params; later calls ignore their argument. parse stores the data whenever it can,
 * otherwise keeps the earlier value, and reports OK either way.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;

import org.json.JSONObject;

public class SearchHotWordsLoader extends NetLoader {

    private static SearchHotWordsLoader mSearchHotWordsLoader;
    private JSONObject json;

    private SearchHotWordsLoader(Context context) {
        super(context);
        NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.None);
        bean.setContext(context);
        this.setRefreshTime(bean);
    }

    public static SearchHotWordsLoader getInstance(Context context) {

        if (mSearchHotWordsLoader == null) {
            mSearchHotWordsLoader = new SearchHotWordsLoader(context);
        }
        return mSearchHotWordsLoader;
    }

    /**
     * Passes both the query params and the post params of the LoadParam to the base loader.
     */
    public void loadResource(LoadParam loadParam) {
        loadWithParams(loadParam.getParams(), loadParam.getPostParams());
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/entrance/config.json";
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        LoadUtils.addUniversalParam(getContext(), task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    /**
     * The data value is read as text and parsed again. For example, {"data":"{\"a\":1}"} makes
     * getResult return {"a":1}. A failure at either step is ignored, and "OK" is still returned.
     */
    @Override
    public String parse(String fileName, Object... params) {
        try {
            JSONObject jsonObject = new JSONObject(fileName);
            json =  new JSONObject(jsonObject.getString("data"));
        } catch (Exception e) {
        }
        return "OK";
    }

    /**
     * Null until a parse succeeds; after a failed parse it still holds the previous result.
     */
    public JSONObject getResult(){
        return json;
    }
}
