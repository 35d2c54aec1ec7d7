/*
 * Fetches the category list from the app host through the download center and parses it into a
 * shared list, and keeps search terms in a SQLite "history" table. A single instance is shared
 * through getInstance. requestClassification passes the parsed list to a listener from the
 * download callback. addHistory, getSearchHistory and clearSearchHistory each open the database,
 * run their statements and close it. The category download and getSearchHistory both refill
 * instance lists that are handed out by reference, so a later call changes a list a caller already
 * holds.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.helper.LoadUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManager {
    public String TAG = "GoodsManager";
    private Context mContext;
    private DatabaseHelper mDataHelper;
    /**
     * Category list shared with every listener; it is refilled in place by each successful parse.
     */
    private ArrayList<ClassificationBean> mClassificationList = new ArrayList<>();
    /**
     * Created by the first getInstance call and set back to null by release.
     */
    private static GoodsManager mGoodsManager;
    /**
     * The list returned by getSearchHistory; it is emptied and refilled on each call, and emptied
     * by clearSearchHistory.
     */
    private ArrayList<SearchHistoryBean> mHistoryList = new ArrayList<>();

    /**
     * While an instance exists, the context passed in later calls is ignored.
     */
    public static GoodsManager getInstance(Context context) {
        if (mGoodsManager == null) {
            mGoodsManager = new GoodsManager(context);
        }
        return mGoodsManager;
    }



    public GoodsManager(Context context) {
        // The application context is kept so the manager does not hold a short-lived activity
        // context.
        mContext = context.getApplicationContext();
        mDataHelper = new DatabaseHelper(context, "coupon.db");
    }

    public void requestClassification(final ClassificationResultListener resultListener) {

        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(DownloadTask task) {

            }

            @Override
            public void onDownloadRefresh(DownloadTask task, int totalSize) {

            }

            @Override
            public void onDownloadOver(int result, DownloadTask task, InputStream inputStream) {
                // -3: download finished successfully
                if (result == -3) {
                    try {
                        // Reads the whole body as text; the expected shape is
                        // {"status":"ok","data":[{"id","name","des","icon"},...]}.
                        String response = StringUtil.from(inputStream);
                        JSONObject object = new JSONObject(response);
                        String status = (String) object.get("status");
                        if ("ok".equals(status)) {
                            JSONArray array = (JSONArray) object.get("data");
                            // Cleared only after status is "ok", so a reply with another status
                            // leaves the previous categories in place.
                            mClassificationList.clear();
                            for (int i = 0; i < array.length(); ++i) {
                                JSONObject obj = (JSONObject) array.get(i);
                                ClassificationBean bean = new ClassificationBean();
                                bean.setId(obj.getInt("id"));
                                bean.setName(obj.getString("name"));
                                bean.setDes(obj.getString("des"));
                                bean.setIcon(obj.getString("icon"));
                                // Parsed categories are added to the field list, which is emptied
                                // before each parse.
                                mClassificationList.add(bean);
                            }
                            // The listener gets the list when status is "ok". Any other status,
                            // or a JSON or read failure, is reported through loadClassificationFail().
                            resultListener.loadClassification(result, mClassificationList);
                        } else {
                            resultListener.loadClassificationFail();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        resultListener.loadClassificationFail();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultListener.loadClassificationFail();
                    }

                } else {
                    // For any result code other than -3, the listener still gets the code and the
                    // current list: empty before the first successful parse, otherwise the last
                    // parsed categories.
                    resultListener.loadClassification(result, mClassificationList);
                }
            }

            @Override
            public void onDownloadPause(DownloadTask task) {

            }
        };

        DownloadCheckTask task = new DownloadCheckTask();
        // The host comes from the app_host string resource. This path is classes_1.json, unlike
        // the classes.json task built in GoodsTaskUrl.
        task.mUrl = App.string("app_host") + "/AppConfig/classes_1.json";
        task.mIsSimple = true;
        // The start time in milliseconds serves as the task id, so requests started in different
        // milliseconds get distinct ids.
        task.mId = System.currentTimeMillis();
        LoadUtils.addUniversalParam(mContext, task);

        // The cookie file "cookie" in the app's files directory is the same one that every
        // GoodsTaskUrl builder except getClassificationTask uses.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        task.checkParams();
        DownloadCenter downloadCenter = DownloadCenter.getInstance(mContext);
        downloadCenter.start(task, downloadListener);
    }

    /**
     * loadClassification is called with both the success code -3 and other result codes, so
     * implementations must check resultCode.
     */
    public interface ClassificationResultListener {
        void loadClassification(int resultCode, ArrayList<ClassificationBean> list);

        void loadClassificationFail();
    }

    public interface GoodsResultListener {
        void loadGoodsFail();
    }

    /**
     * Null or empty names are skipped. In SQLite, "replace into" deletes any row that conflicts on
     * a unique key before inserting, so the effect of repeating a name depends on the history
     * table's keys.
     */
    public void addHistory(String name) {
        Log.d(TAG, "添加搜索记录" + name);
        if (name != null && name.length() > 0) {
            SearchHistoryBean history = new SearchHistoryBean();
            history.setHistoryName(name);
            history.setHistoryTime(System.currentTimeMillis());
            SQLiteDatabase db = mDataHelper.getWritableDatabase();
            Log.d(TAG, "插入的记录时间" + history.getHistoryTime());
            db.execSQL("replace into history(name,time)values(?,?) ", new Object[]{history.getHistoryName(), history.getHistoryTime()});
            db.close();
        }
    }

    public ArrayList<SearchHistoryBean> getSearchHistory() {
        mHistoryList.clear();
        SQLiteDatabase db = mDataHelper.getWritableDatabase();
        // "limit 0,5" means offset 0 and count 5, so at most the five newest rows are returned.
        // Column 0 is read as the name and column 1 as the time, so the table's column order
        // matters.
        Cursor cursor = db.rawQuery("select * from history order by time desc limit 0,5", null);
        while (cursor.moveToNext()) {
            SearchHistoryBean history = new SearchHistoryBean();
            history.setHistoryName(cursor.getString(0));
            Log.d(TAG, "名称--->" + history.getHistoryName());
            // The time column is read as text and parsed; a non-numeric value throws
            // NumberFormatException.
            history.setHistoryTime(Long.valueOf(cursor.getString(1)));
            Log.d(TAG, "时间--->" + history.getHistoryTime());
            mHistoryList.add(history);
        }
        Log.d(TAG, "共有几条记录-->" + mHistoryList.size());
        cursor.close();
        db.close();
        return mHistoryList;
    }

    public void clearSearchHistory() {
        Log.d(TAG, "清空数据库记录");
        SQLiteDatabase db = mDataHelper.getWritableDatabase();
        db.execSQL("delete from history");
        db.close();
        // Also empties the shared list, so a list returned earlier by getSearchHistory becomes
        // empty as well.
        mHistoryList.clear();
    }


    /**
     * After this call, the next getInstance builds a fresh manager with a new DatabaseHelper.
     */
    public void release() {
        mContext = null;
        if (mClassificationList != null) {
            mClassificationList.clear();
        }
        mGoodsManager = null;
    }
}
