/*
 * Keeps a browse history of goods as Gson records appended to one file at
 * AppPath.getBrowseHistoryPath, each record followed by "-----". saveBrowseCouponHistory appends a
 * record. initBrowseCouponHistory reads all records, keeps one per goods id and sorts them newest
 * first. getBrowseCouponHistoryFromFile reads records in raw file order, and
 * checkNeedDelBrowseCouponHistory uses that read to trim the file. One instance, with a static
 * context, comes from getInstance.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lf.controler.tools.FileUtils;
import com.lf.controler.tools.StringUtil;
import com.lf.coupon.logic.data.AppPath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class HistoryManager {
    private static HistoryManager mHistoryManager;
    /**
     * Set by the constructor on the first getInstance call and used to locate the history file.
     */
    private static Context mContext;


    //获取实例对象
    public static HistoryManager getInstance(Context context) {
        if (mHistoryManager == null) {
            mHistoryManager = new HistoryManager(context);
        }
        return mHistoryManager;
    }

    private HistoryManager(Context context) {
        mContext = context;
    }

    /**
     * 保存浏览记录
     */
    public void saveBrowseCouponHistory(GoodsBean goodsBean) {
        Gson gson = new GsonBuilder().create();
        BrowseCouponHistoryBean browseCouponHistoryBean = new BrowseCouponHistoryBean();
        browseCouponHistoryBean.setId(goodsBean.getId());
        // The goods bean is stored as a JSON string inside the record, so each record is JSON
        // whose goodsBean field holds more JSON.
        browseCouponHistoryBean.setGoodsBean(gson.toJson(goodsBean));
        browseCouponHistoryBean.setBrowseCouponTime(System.currentTimeMillis());
        try {
            // Append mode is on, so viewing the same goods again adds another record;
            // initBrowseCouponHistory later collapses these by id.
            StringUtil.to(gson.toJson(browseCouponHistoryBean) + "-----", new File(AppPath.getBrowseHistoryPath(mContext)),true);
        } catch (IOException e) {
            Log.d("HistoryManager", "saveBrowseCouponHistory Exception--->" + e.toString());
            e.printStackTrace();
        }
    }

    Comparator<BrowseCouponHistoryBean> mBrowseCouponHistoryCompartor = new Comparator<BrowseCouponHistoryBean>() {
        @Override
        public int compare(BrowseCouponHistoryBean lhs, BrowseCouponHistoryBean rhs) {
            // A later browse time returns -1, so newer records sort first.
            return lhs.getBrowseCouponTime() > rhs.getBrowseCouponTime() ? -1 : 1;
        }
    };

    /**
     * 获取所有的浏览记录
     *
     * @return
     */

    public ArrayList<BrowseCouponHistoryBean> initBrowseCouponHistory() {
        ArrayList<BrowseCouponHistoryBean> browseCouponHistory = new ArrayList<>();
        Gson gson = new GsonBuilder().create();

        String json = null;
        try {
            // A read failure is logged and leaves json null, which yields an empty list.
            json = StringUtil.from(new File(AppPath.getBrowseHistoryPath(mContext)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return browseCouponHistory;
        }
        Log.d("HistoryManager", "getBrowseCouponHistory--json-->" + json);
        // String.split drops trailing empty strings, so "A-----B-----" gives ["A","B"] with no
        // empty last entry.
        String[] historyJson = json.split("-----");
        for (String jsonData : historyJson) {
            BrowseCouponHistoryBean bean = gson.fromJson(jsonData, BrowseCouponHistoryBean.class);
            // Earlier entries with the same id are removed before adding, so the last record in
            // the file wins. Records id1@t1, id2@t2, id1@t3 keep id2@t2 and id1@t3.
            for (Iterator<BrowseCouponHistoryBean> iterator = browseCouponHistory.iterator(); iterator.hasNext(); ) {
                BrowseCouponHistoryBean item = iterator.next();
                if (item.getId().equals(bean.getId())) {
                    iterator.remove();
                }
            }
            browseCouponHistory.add(bean);
            Log.d("HistoryManager", "每一个BrowseCouponHistoryBean" + bean.getGoodsBean());

        }
        // In the example above, sorting gives id1@t3, then id2@t2.
        Collections.sort(browseCouponHistory, mBrowseCouponHistoryCompartor);
        return browseCouponHistory;
    }

    /**
     * 检验是否需要删除浏览记录
     * 超过100条时删除前20条
     */

    public void checkNeedDelBrowseCouponHistory() {
        Gson gson = new GsonBuilder().create();
        ArrayList<BrowseCouponHistoryBean> browseCouponHistory = getBrowseCouponHistoryFromFile();
        ArrayList<BrowseCouponHistoryBean> reserveCoupons = new ArrayList<>();
        if (browseCouponHistory != null && browseCouponHistory.size() > 100) {
            for (int i = 20; i < browseCouponHistory.size(); i++) {
                reserveCoupons.add(browseCouponHistory.get(i));
            }
            // The file is deleted and rebuilt by appending each kept record in its original order.
            FileUtils.deleteFileOrFolder(new File(AppPath.getBrowseHistoryPath(mContext)));
            for (BrowseCouponHistoryBean reserveCoupon : reserveCoupons) {
                try {
                    StringUtil.to(gson.toJson(reserveCoupon) + "-----", new File(AppPath.getBrowseHistoryPath(mContext)), true);
                } catch (IOException e) {
                    Log.d("HistoryManager", "saveBrowseCouponHistory Exception--->" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * 从文件中获取浏览记录
     *
     * @return
     */

    public ArrayList<BrowseCouponHistoryBean> getBrowseCouponHistoryFromFile() {
        // Unlike initBrowseCouponHistory, this neither removes duplicate ids nor sorts, so records
        // come back in file order.
        ArrayList<BrowseCouponHistoryBean> browseCouponHistory = new ArrayList<>();
        Gson gson = new GsonBuilder().create();

        String json = null;
        try {
            json = StringUtil.from(new File(AppPath.getBrowseHistoryPath(mContext)));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return browseCouponHistory;
        }
        String[] historyJson = json.split("-----");
        for (String jsonData : historyJson) {
            BrowseCouponHistoryBean bean = gson.fromJson(jsonData, BrowseCouponHistoryBean.class);
            browseCouponHistory.add(bean);
            Log.d("HistoryManager", "每一个BrowseCouponHistoryBean" + bean.getGoodsBean());
        }
        return browseCouponHistory;
    }
}
