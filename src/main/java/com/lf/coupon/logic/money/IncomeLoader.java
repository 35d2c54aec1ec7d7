/*
 * Loads the user's income records, sums them by type into an IncomeSnapshot, and reloads when an
 * income-change message arrives. The shared instance starts with an empty snapshot and binds
 * itself to ControlManager under ADD_INCOME while being constructed. A message there calls
 * changeIncome, which calls refreshResource and shows a toast for a positive amount. onParse turns
 * the response into a Result whose bean is the computed snapshot, and computeIncome also stores
 * that snapshot for getMemorySnapshot. Call setUserId before a load, since initDownloadTask reads
 * mUserId.
 */
package com.lf.coupon.logic.money;

import android.content.Context;
import android.widget.Toast;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BeanNetLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.controler.tools.download.helper.Result;
import com.lf.coupon.logic.manager.ControlManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomeLoader extends BeanNetLoader {
    private Context mContext;
    private static IncomeLoader mIncomeLoader;
    public static final String INCOME_REFRESH = "com.lf.income.refresh";
    /**
     * Type codes found in the income records. Any other code counts as other income in
     * computeIncome.
     */
    public static final int INCOME_TYPE_FANLI = 10;
    public static final int INCOME_TYPE_HONGBAO = 20;
    public static final int INCOME_TYPE_DUIHUAN = 30;
    private String mUserId;//用户的ID
    private IncomeSnapshot mIncomeSnapshot;

    /**
     * 单例
     *
     * @param context
     * @return
     */
    public static IncomeLoader getInstance(Context context) {
        if (mIncomeLoader == null) {
            // The new empty IncomeSnapshot is handed to the base constructor as the starting
            // object.
            mIncomeLoader = new IncomeLoader(context, new IncomeSnapshot());
        }
        return mIncomeLoader;
    }

    public void initIncomeChangeListener() {
        ControlManager.getInstance(mContext).bindListener(ControlManager.ADD_INCOME, new ControlManager.ChangeListener() {
            @Override
            public void onChange(String content) {
                try {
                    // content must be JSON with numeric type and money fields, for example
                    // {type:10, money:1.5}. A malformed payload is only logged, and no reload
                    // happens.
                    JSONObject jsonObject = new JSONObject(content);
                    int type = jsonObject.getInt("type");
                    double money = jsonObject.getDouble("money");
                    changeIncome(type, money);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void changeIncome(int type, double money) {
        // type is not used here. The totals are reloaded from the server rather than adjusted
        // locally.
        refreshResource();
        // A zero or negative amount still reloads, but shows no toast.
        if (money > 0)
            Toast.makeText(mContext, "收益增加 " + money, Toast.LENGTH_SHORT).show();
    }

    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    public IncomeSnapshot getMemorySnapshot() {
        // Until a load completes, this returns a snapshot with all five amounts set to 0.
        if (mIncomeSnapshot == null) {
            mIncomeSnapshot = new IncomeSnapshot();
            mIncomeSnapshot.setDhMoney(0);
            mIncomeSnapshot.setFlMoney(0);
            mIncomeSnapshot.setHbMoney(0);
            mIncomeSnapshot.setMoney(0);
            mIncomeSnapshot.setHistoryMoney(0);
        }

        return mIncomeSnapshot;
    }

    private IncomeLoader(Context context, Object BaseSnapshot) {
        super(context, BaseSnapshot);
        mContext = context.getApplicationContext();
        // Uses the Activity refresh policy, with the application context attached.
        NetRefreshBean mRefreshTime = new NetRefreshBean
                (NetEnumRefreshTime.Activity);
        mRefreshTime.setContext(mContext);
        setRefreshTime(mRefreshTime);
        // Binding in the constructor means the listener already exists when getInstance first
        // returns.
        initIncomeChangeListener();
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // Uses whatever mUserId holds at the moment the task is built.
        return IncomeTaskCenter.getIncomeTask(mContext, mUserId);
    }

    @Override
    protected Result<Object> onParse(String s) {
        Result<Object> mResult = new Result<>();
        mResult.mBean = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(s);
            // A status of ok whose data is the text null still counts as success, with the empty
            // ArrayList left as the bean. For example, {status:ok, data:null} gives success and an
            // empty list.
            if ("ok".equals(jsonObject.getString("status"))) {
                String data = jsonObject.getString("data");
                if (!"null".equals(data)) {
                    mResult.mBean = computeIncome(jsonObject.getJSONArray("data"));
                }
                mResult.mIsSuccess = true;
            } else {
                // A non-ok status copies the server's message. An exception instead puts its own
                // text in mMessage.
                mResult.mIsSuccess = false;
                mResult.mMessage = jsonObject.getString("message");
            }

        } catch (Exception e) {
            mResult.mIsSuccess = false;
            mResult.mMessage = e.toString();
            e.printStackTrace();
        }
        return mResult;
    }

    /**
     * 计算总的收益
     *
     * @return
     */
    private IncomeSnapshot computeIncome(JSONArray jsonArray) {
        // Writes into the object returned by get(), cast to IncomeSnapshot, instead of building a
        // new snapshot.
        IncomeSnapshot snapshot = (IncomeSnapshot) get();
        int length = jsonArray.length();
        double money = 0;
        double allMoney = 0;
        double hbMoney = 0;
        double fanliMoney = 0;
        double dhMoney = 0;
        double otherMoney = 0;
        int type = 0;
        try {
            for (int i = 0; i < length; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                type = jsonObject.getInt("type");
                money = jsonObject.getDouble("money");
                // Example: records (10, 2.0), (20, 1.0), (30, 0.5) and (40, 0.3) give fanli 2.0,
                // hb 1.0, dh 0.5 and other 0.3.
                if (type == INCOME_TYPE_FANLI) {
                    fanliMoney += money;
                } else if (type == INCOME_TYPE_HONGBAO)
                    hbMoney += money;
                else if (type == INCOME_TYPE_DUIHUAN) {
                    dhMoney += money;
                } else {
                    otherMoney += money;
                }
            }
            // allMoney leaves out the type-30 sum, and setMoney adds it back. With the example
            // above, history is 3.3 and money is 3.8.
            allMoney = fanliMoney + hbMoney + otherMoney;//收益总的，不包括兑换出去的钱
            snapshot.setDhMoney(dhMoney);
            snapshot.setFlMoney(fanliMoney);
            snapshot.setHbMoney(hbMoney);
            snapshot.setMoney(allMoney + dhMoney);
            snapshot.setHistoryMoney(allMoney);
        } catch (Exception e) {
            snapshot.setDhMoney(0);
            snapshot.setFlMoney(0);
            snapshot.setHbMoney(0);
            snapshot.setMoney(0);
            snapshot.setHistoryMoney(0);
        }
        // Storing the snapshot here is what getMemorySnapshot returns later.
        mIncomeSnapshot = snapshot;
        return snapshot;
    }

}
