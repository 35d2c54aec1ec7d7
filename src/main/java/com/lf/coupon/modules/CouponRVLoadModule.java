/*
 * Serves as the load footer of a RecyclerView list and shows one of four views (loading, failed,
 * finished or no data) according to a status code. The no-data view can carry a message and a
 * button that starts an activity and may record a statistics event. Tapping the footer asks the
 * load listener for another load, but only while the status is failed.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.RVLoadModule;

public class CouponRVLoadModule extends RVLoadModule {
    private Context mContext;
    public CouponRVLoadModule(Context context, int layout) {
        super(context, layout);
        mContext = context;
    }

    /**
     *  设置自己需要展示的状态
     */
    @Override
    public boolean setStatus(int status) {
        // An unchanged status returns false and leaves the views alone, so the caller can tell
        // whether anything changed.
        if (mStatus == status) {
            return false;
        }

        mStatus = status;
        // Codes map as 0 loading, 2 failed, 1 finished and 3 no data, and each branch shows
        // exactly one of the four views. Any other code is stored and returns true but leaves the
        // views as they were.
        if (mStatus == 0) {
            mView.findViewById(R.id.load_progress_loading).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.load_text_load_failed).setVisibility(View.GONE);
            mView.findViewById(R.id.load_text_load_over).setVisibility(View.GONE);
            mView.findViewById(R.id.load_no_data).setVisibility(View.GONE);
        } else if (mStatus == 2) {
            mView.findViewById(R.id.load_progress_loading).setVisibility(View.GONE);
            mView.findViewById(R.id.load_text_load_failed).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.load_text_load_over).setVisibility(View.GONE);
            mView.findViewById(R.id.load_no_data).setVisibility(View.GONE);
        } else if (mStatus == 1) {
            mView.findViewById(R.id.load_progress_loading).setVisibility(View.GONE);
            mView.findViewById(R.id.load_text_load_failed).setVisibility(View.GONE);
            mView.findViewById(R.id.load_text_load_over).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.load_no_data).setVisibility(View.GONE);
        } else if (mStatus == 3) {
            mView.findViewById(R.id.load_progress_loading).setVisibility(View.GONE);
            mView.findViewById(R.id.load_text_load_failed).setVisibility(View.GONE);
            mView.findViewById(R.id.load_text_load_over).setVisibility(View.GONE);
            mView.findViewById(R.id.load_no_data).setVisibility(View.VISIBLE);
        }

        return true;
    }

    /**
     * 无数据的时候显示
     * @param text 无数据的描述
     * @param beanName 跳转按钮名称
     * @param intent 跳转的页面
     */
    public void setNodataShow(String text, String beanName, Intent intent){
        setNodataShow(text,  beanName,  intent,  null,  null);
    }
    /**
     * The text is always set. The button is shown and wired only when beanName is non-empty; the
     * early return never hides a button shown by an earlier call.
     */
    public void setNodataShow(String text, String beanName, final Intent intent, final String label, final String instance) {
        TextView textv = (TextView) mView.findViewById(R.id.text_nodata);
        textv.setText(text);
        if (beanName==null||beanName.length()<=0) {
            return;
        }
        TextView btn = (TextView) mView.findViewById(R.id.text_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText(beanName);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(intent);
                // The activity starts first. The event is recorded only for a non-empty label, and
                // instance may be null.
                if (label!=null && label.length()>0) {
                    DataCollect.getInstance(mContext).addEvent(mContext, label, instance);
                }
            }
        });
    }

    @Override
    public void onItemClick(View v, Object arg) {
        // A retry needs both a listener and the failed status (2); taps in the other states do
        // nothing.
        if (mOnLoadListener != null && mStatus == 2) {
            mOnLoadListener.onLoad();
        }
    }
}
