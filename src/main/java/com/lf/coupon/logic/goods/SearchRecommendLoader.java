/*
 * Shared paged loader for recommended goods. Its task comes from GoodsTaskUrl, and page size and
 * page number are sent to the server as size and start_page, starting from index 1. Each item
 * object is mapped field by field into a TaoKeBean. release clears the shared instance, so the
 * next getInstance builds a new loader with the context it is given.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：分页获取推荐商品
 */

public class SearchRecommendLoader extends FenYeMapLoader2<TaoKeBean> {
    private static SearchRecommendLoader mSearchRecommendLoader;

    private Context mContext;

    public static SearchRecommendLoader getInstance(Context context) {
        if (mSearchRecommendLoader == null) {
            mSearchRecommendLoader = new SearchRecommendLoader(context);
        }
        return mSearchRecommendLoader;
    }

    private SearchRecommendLoader(Context context) {
        super(context);
        mContext = context;
        setStartMethod(1);
        setStartIndex(1);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getRecommendTaoBaoKeTask(mContext);
    }

    /**
     * Reads the keys in order inside a single try. The first missing or mistyped key throws, every
     * later key is skipped, and the partly filled bean is still returned. For example, an item
     * without from_where gets neither from_where nor share_money set.
     */
    @Override
    public TaoKeBean onParseBean(JSONObject jo) {
        TaoKeBean tb = new TaoKeBean();
        try {
            tb.setItem_url(jo.getString("itemUrl"));
            tb.setNick(jo.getString("nick"));
            tb.setNum_iid(jo.getLong("numIid"));
            tb.setPict_url(jo.getString("pictUrl"));
            tb.setProvcity(jo.getString("provcity"));
            tb.setReserve_price(jo.getString("reservePrice"));
            tb.setSeller_id(jo.getInt("sellerId"));
            // smallImages is copied, in order, into a String array of the same length.
            JSONArray arr = jo.getJSONArray("smallImages");
            String[] all = new String[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                all[i] = arr.getString(i);
            }
            tb.setPreviewimage(all);
            tb.setTitle(jo.getString("title"));
            tb.setUser_type(jo.getInt("userType"));
            tb.setVolume(jo.getInt("volume"));
            tb.setZk_final_price(jo.getString("zkFinalPrice"));
            tb.setTkRate(jo.getString("tkRate"));
            tb.setFrom_where(jo.getString("from_where"));
            tb.setShare_money(jo.getDouble("share_money"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tb;
    }

    @Override
    public void release() {
        super.release();
        mSearchRecommendLoader = null;
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }
}
