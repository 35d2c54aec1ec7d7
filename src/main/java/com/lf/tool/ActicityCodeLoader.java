/*
 * Looks up the link for an activity code. loadCodeUrl clears earlier results and sends the decoded
 * code as a parameter. The base loader then fetches the request built by initDownloadTask, and
 * parse stores the "url" and optional "link" from the response's data object for getCodeUrl and
 * getCodeLink. One shared instance holds these results, so each lookup overwrites the last.
 */
package com.lf.tool;

import android.content.Context;
import android.text.TextUtils;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 根据活动码获取对应链接
 */
public class ActicityCodeLoader extends NetLoader {

    private static ActicityCodeLoader mCodeLoader;
    private String codeUrl;
    private String codelink;

    /**
     * Creates the shared instance lazily from the first context passed, and ignores the context on
     * later calls.
     */
    public static ActicityCodeLoader getInstance(Context mContext) {
        if (mCodeLoader == null)
            mCodeLoader = new ActicityCodeLoader(mContext);
        return mCodeLoader;
    }

    private ActicityCodeLoader(Context context) {
        super(context);
        NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.None);
        // The refresh bean keeps the application context rather than the one passed in, so it does
        // not hold on to an activity.
        bean.setContext(context.getApplicationContext());
        setRefreshTime(bean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        // The host comes from the "entry_host" string, with the app key and the universal
        // parameters added to every request.
        task.mUrl = App.string("entry_host") + "/entrance/activityApplyCode.json";
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        LoadUtils.addUniversalParam(App.mContext, task);
        // Cookies are read from and written to a "cookie" file in the app's files directory.
        String path = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookiePath = path;
        task.cookieStatus = 2;
        return task;
    }

    @Override
    public String parse(String data, Object... params) {
        try {
            JSONObject json = new JSONObject(data);
            // The "data" field is itself a JSON string and is parsed a second time. An empty value
            // clears both results.
            data = json.getString("data");
            if (!TextUtils.isEmpty(data)) {
                JSONObject dataJson = new JSONObject(data);
                codeUrl = dataJson.getString("url");
                // When "link" is absent, codelink keeps its prior value, which loadCodeUrl has
                // already set to null.
                if (dataJson.has("link")) {
                    codelink = dataJson.getString("link");
                }
            } else {
                codeUrl = null;
                codelink = null;
            }
            // "OK" signals success. Any failure, such as a missing "data" or "url" key, returns
            // null instead.
            return "OK";
        } catch (Exception e) {
            return null;
        }
    }

    public void loadCodeUrl(String code) {
        try {
            // Clearing first means both getters return null until a new response has been parsed.
            codeUrl = null;
            codelink = null;
            HashMap<String, String> map = new HashMap<String, String>();
            // The code is URL-decoded before sending. A malformed escape leaves the code as given.
            String decoded;
            try {
                // For example, "a%20b" becomes "a b", and a "+" also decodes to a space.
                decoded = URLDecoder.decode(code, "utf-8");
            } catch (IllegalArgumentException e) {
                decoded = code;
            }
            map.put("code", decoded);
            // Any exception thrown while sending is swallowed, so a failed lookup leaves both
            // results null.
            this.loadWithParams(map);
        } catch (Exception e) {
        }
    }

    public String getCodeUrl() {
        return codeUrl;
    }
    public String getCodeLink(){
        return codelink;
    }
}
