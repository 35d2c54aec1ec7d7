/*
 * Shows a one-line summary of an item's property names and, on tap, a bottom popup listing each
 * property name with its value. The constructor parses the itemProps array from the detail bean's
 * item-info JSON once. That parse fills both the summary string and the list that backs the popup
 * adapter. The popup is built on the first tap and reused. While it is open the activity window is
 * dimmed, and its dismiss listener restores full opacity.
 */
package com.lf.coupon.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemPropsModule extends RVModule<CouponDetailBean> {

    private CouponDetailBean mBean;
    private Activity mActivity;
    private ArrayList<PropsBean> mPropsList;
    /**
     * Property names joined by three spaces, e.g. "品牌" and "产地" give "品牌   产地"; stays null when no
     * property is parsed.
     */
    private String names;

    public ItemPropsModule(Activity acvitity, CouponDetailBean bean) {
        this.mBean = bean;
        this.mActivity = acvitity;
        mPropsList = new ArrayList<>();
        // A parse failure stops the loop, but properties read before it stay in both the list and
        // the summary.
        try {
            JSONObject obj = new JSONObject(mBean.getItemInfo());
            JSONArray jarray = obj.getJSONArray("itemProps");

            for (int i = 0; i < jarray.length(); i++) {
                PropsBean propsBean = new PropsBean();
                String name = jarray.getJSONObject(i).getString("name");
                propsBean.setName(name);
                propsBean.setValue(jarray.getJSONObject(i).getString("value"));
                if (names == null) {
                    names = name;
                } else {
                    names += "   " + name;
                }

                mPropsList.add(propsBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each row tap toggles the popup and records a statistics event.
     */
    @Override
    public void onItemClick(View v, CouponDetailBean object) {
        showSharePopWindow();
        DataCollect.getInstance(mActivity).addEvent(mActivity, mActivity.getString(R.string.statistics_new_coupon_details), "details_parameter");
    }

    @Override
    public ArrayList<CouponDetailBean> getDatas() {
        // Always a single row, even when no properties were parsed.
        ArrayList<CouponDetailBean> datas = new ArrayList<>();
        datas.add(mBean);
        return datas;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
        View view = null;
        if (context.getString(R.string.code_name).equals("baicai")) {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.layout_goods_item_props, parent, false);
        } else {
            view = LayoutInflater.from(context)
                    .inflate(R.layout.qq_layout_goods_item_props, parent, false);
        }
        return new MyViewHolder(context, view);
    }

    public class MyViewHolder extends RVBaseViewHolder {

        public MyViewHolder(Context context, View v) {
            super(v);
        }

        /**
         * Shows only the joined names; the bound bean is not read.
         */
        @Override
        public void onBindViewHolder(CouponDetailBean propsBeans) {
            ((TextView) mView.findViewById(R.id.tv_props)).setText(names);
        }
    }

    /**
     * 弹框关闭监听
     */
    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {

        // Fires on any dismissal, including the confirm button and outside touches, so the dimming
        // is undone however the popup closes.
        @Override
        public void onDismiss() {
            recoverSharePopWindow();
        }
    };

    /**
     * Created lazily by showSharePopWindow and kept for the module's lifetime, so later property
     * changes are not picked up by a new adapter.
     */
    private PopupWindow mItemPropsPop;


    private void showSharePopWindow() {
        if (mItemPropsPop == null) {
            // The popup spans the full width reported by the default display and wraps its
            // content's height.
            DisplayMetrics mDisplayMetrics = new DisplayMetrics();
            WindowManager windowManager = mActivity.getWindow().getWindowManager();
            windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);

            //创建弹框视图
            View view = LayoutInflater.from(mActivity).inflate(R.layout.layout_goods_detail_props_pop, null);
            ListView listview = (ListView) view.findViewById(R.id.list_props);
            view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the field at click time; it is assigned below, before the popup can
                    // ever be shown.
                    mItemPropsPop.dismiss();
                }
            });
            // The adapter wraps the same list instance filled in the constructor.
            listview.setAdapter(new PropsAdapter(mActivity, mPropsList));

            mItemPropsPop = new PopupWindow(view, mDisplayMetrics.widthPixels, WindowManager.LayoutParams.WRAP_CONTENT);
            mItemPropsPop.setFocusable(true);
            mItemPropsPop.setBackgroundDrawable(new BitmapDrawable());
            //设置动画
            mItemPropsPop.setAnimationStyle(R.style.PopupAnimation);
            mItemPropsPop.setOnDismissListener(mPopWindowDismissListener);
        }

        // If not yet showing, dims the activity window to 70% opacity and anchors the popup at the
        // bottom of the decor view; if already showing, a second tap dismisses it.
        if (mItemPropsPop != null && !mItemPropsPop.isShowing()) {
            //当弹框出现时候需要将后面背景置灰色
            WindowManager.LayoutParams params = mActivity.getWindow()
                    .getAttributes();
            params.alpha = 0.7f;
            mActivity.getWindow().setAttributes(params);
            View parent = mActivity.getWindow().getDecorView();
            mItemPropsPop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else if (mItemPropsPop != null && mItemPropsPop.isShowing()) {
            mItemPropsPop.dismiss();
        }

    }

    /**
     * 恢复各种分享弹框的背景颜色
     */
    private void recoverSharePopWindow() {
        if (mItemPropsPop != null) {
            WindowManager.LayoutParams params = mActivity.getWindow()
                    .getAttributes();
            // Back to full opacity; runs on every dismissal through the listener.
            params.alpha = 1;
            mActivity.getWindow().setAttributes(params);
        }
    }

    class PropsAdapter extends ArrayAdapter<PropsBean> {

        public PropsAdapter(Context context, List<PropsBean> items) {
            // Resource id 0 is never used, because getView inflates its own row layout.
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: the holder stored in the view's tag saves the lookups on reuse.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.item_goods_detail_props, null);
                holder = new ViewHolder();
                holder.view = convertView;
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.value = (TextView) convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Bean2View runs first, so the name and value set on the next lines take precedence
            // for those two views.
            Bean2View.showView(getContext(), getItem(position), holder.view);
            holder.name.setText(getItem(position).getName());
            holder.value.setText(getItem(position).getValue());

            return convertView;
        }

        public class ViewHolder {
            public View view;
            public TextView name;
            public TextView value;
        }
    }
}
