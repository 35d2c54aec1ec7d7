/*
 * Singleton NetLoader that fetches shop news. Its only lasting effect is a timestamp: when the
 * reply's "data" array is non-empty, parse writes the current local time to the "app_info"
 * preferences under "last_time". parse always returns null. The task uses the files-dir cookie
 * file, and the constructor sets the refresh-time bean at build time.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastGetActivityMsgLoader extends NetLoader {

    private static LastGetActivityMsgLoader mShortUrlLoader;
    private String shortUrl;

    public static LastGetActivityMsgLoader getInstance(Context mContext) {
        if (null == mShortUrlLoader) {
            mShortUrlLoader = new LastGetActivityMsgLoader(mContext);
        }
        return mShortUrlLoader;
    }

    private LastGetActivityMsgLoader(Context context) {
        super(context);
        // As a side effect, this overwrites the shared App.mContext with the application context,
        // which initDownloadTask and parse then use.
        App.mContext = context.getApplicationContext();
        NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.None);
        bean.setContext(App.mContext);
        setRefreshTime(bean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/taobao/shopNews.json";
        task.addParams("appKey", App.string("appkey"));
        task.addParams("codeVersion", "1");
        LoadUtils.addUniversalParam(App.mContext, task);
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        return task;
    }

    @Override
    public String parse(String resultString, Object... args) {
        try {
            JSONObject jsonobj = new JSONObject(resultString);
            // getJSONArray throws when "data" is missing or is not an array. The empty catch then
            // leaves the stored time unchanged.
            JSONArray arr = jsonobj.getJSONArray("data");
            if (arr != null && arr.length() > 0) {
                SharedPreferences sp = App.mContext.getSharedPreferences("app_info", Context.MODE_PRIVATE);
                // Local time at the moment of parsing, formatted as a 19-character string such as
                // "yyyy-MM-dd HH:mm:ss". commit writes it synchronously before parse returns.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String s = simpleDateFormat.format(new Date());
                sp.edit().putString("last_time", s).commit();
            }
        } catch (Exception e) {
        }
        // Always null, so a caller receives no parsed value, only the side effect on preferences.
        return null;
    }

    public String getShortUrl() {
        return shortUrl;
    }
}
