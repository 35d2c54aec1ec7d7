/*
 * Requests the shopRebateUserBind endpoint through the NetLoader base and reduces the reply to one
 * string: "OK" when status is "ok", otherwise empty. One shared instance comes from getInstance
 * and is cleared by release.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.util.Log;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsTradeLoader extends NetLoader {
    private Context mContext;
    private static GoodsTradeLoader mGoodsTradeLoader;

    public static GoodsTradeLoader getInstance(Context context) {
        if (mGoodsTradeLoader == null) {
            mGoodsTradeLoader = new GoodsTradeLoader(context);
        }
        return mGoodsTradeLoader;
    }

    private GoodsTradeLoader(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    public String parse(String jsonStr, Object... obj) {
        // Logs the raw response under the tag "ccc".
        Log.i("ccc", "jsonStr   " + jsonStr);
        String resultInfo = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // Invalid JSON or a missing status is caught and logged. That leaves the empty string,
            // so a rejected status and a malformed reply look the same to callers.
            String resultCode = jsonObject.getString("status");
            if ("ok".equals(resultCode)) {
                resultInfo = "OK";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultInfo;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getGoodsTradeTask(mContext);
    }
    @Override
    public void release() {
        super.release();
        // The next getInstance call builds a new loader.
        mGoodsTradeLoader = null;
        mContext = null;
    }
}
