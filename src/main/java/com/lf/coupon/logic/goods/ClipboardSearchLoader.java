/*
 * Pages through goods results from GoodsTaskUrl.getNewGoodsTask, turning each JSON item into a
 * GoodsBean with fastjson. getInstance returns a single instance that lives until release.
 * Keywords passed to addAction are appended to the base action string, so getAction changes as
 * keywords accumulate.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;

import org.json.JSONObject;

public class ClipboardSearchLoader extends FenYeMapLoader2<GoodsBean> {

    private Context mContext;
    private static ClipboardSearchLoader mSearchFenyeLoader;
    private String TAG = "SearchFenyeLoader";
    private StringBuilder mActionString;

    /**
     * The first caller's context sets mContext; contexts passed later are ignored until release
     * clears the instance.
     */
    public static ClipboardSearchLoader getInstance(Context context) {
        if (mSearchFenyeLoader == null) {
            mSearchFenyeLoader = new ClipboardSearchLoader(context);
        }
        return mSearchFenyeLoader;
    }

    private ClipboardSearchLoader(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        mActionString = new StringBuilder();

    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getNewGoodsTask(mContext);
    }

    @Override
    public void loadResource(LoadParam loadParam) {
        super.loadResource(loadParam);
    }

    @Override
    public GoodsBean onParseBean(JSONObject jsonObject) {
        return JSON.parseObject(jsonObject.toString(), GoodsBean.class);
    }

    @Override
    public String getAction() {
        // Example: with base action "X" and the keywords "shoe" then "bag" added, this returns
        // "Xshoebag".
        return super.getAction() + mActionString.toString();
    }

    /**
     * Appends a keyword once; nothing but release followed by a new instance clears the text.
     */
    public void addAction(String keyWord) {
        // This is a substring test, so once "shoes" has been added, "shoe" is skipped too.
        if (mActionString.indexOf(keyWord) < 0)
            mActionString.append(keyWord);
    }

    @Override
    public void release() {
        super.release();
        mContext = null;
        // Clearing the static field lets the next getInstance build a loader with an empty keyword
        // string.
        mSearchFenyeLoader = null;
    }

    /**
     * The page count goes under the name "size" and the page index under "start_page".
     */
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
