/*
 * Fetches keyword suggestions from the suggestionWord path and turns the reply into a list of
 * strings. Construction stores the callback listener and sets refresh to None. initDownloadTask
 * builds the request with appKey, common parameters and the shared cookie file. parse then fills
 * words from the "kw" entry of each item in "data", and callers read it through getWords.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssociationSearchCallBackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    /**
     * Replaced by a new list on each "ok" reply and null before the first one. A reply that fails
     * before "data" is read leaves it as it was, while a failure inside the loop leaves a partly
     * filled new list.
     */
    private List<String> words;

    public AssociationSearchCallBackLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        mLoaderListener = loaderListener;

        NetRefreshBean netRefreshBean = new NetRefreshBean(NetEnumRefreshTime.None);
        netRefreshBean.setContext(context.getApplicationContext());
        setRefreshTime(netRefreshBean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask downloadCheckTask = new DownloadCheckTask();
        downloadCheckTask.mIsSimple = true;
        downloadCheckTask.mUrl = App.string("app_host") + "/taobao/searchWord/suggestionWord";
        downloadCheckTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        downloadCheckTask.cookieStatus = 2;


        // The appKey here comes from the R.string.app_key resource.
        downloadCheckTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        LoadUtils.addUniversalParam(App.mContext, downloadCheckTask);
        return downloadCheckTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String msg, Object... objects) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            String status = jsonObject.getString("status");

            if ("ok".equals(status)) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                words = new ArrayList<>();

                // Order follows the JSON array. For data [{"kw":"a"},{"kw":"b"}], words becomes
                // [a, b], and an empty array gives an empty list together with "OK".
                for (int i = 0; i < jsonArray.length(); i++) {
                    words.add(jsonArray.getJSONObject(i).getString("kw"));
                }
                return "OK";
            } else {
                // A non-ok reply returns the server's "message". Any exception, such as a missing
                // "kw" or "message", returns the exception text instead.
                return jsonObject.getString("message");
            }
        } catch (Exception e) {
            return e.toString();
        }
    }

    /**
     * Returns the raw List holding the strings, or null if no "ok" reply has been parsed.
     */
    public List getWords() {
        return words;
    }

}
