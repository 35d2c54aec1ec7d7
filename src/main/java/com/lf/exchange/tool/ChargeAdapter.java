/*
 * Supplies grid cells for goods selector elements, each showing a name and a formatted pay price.
 * Cells are sized so three fit across the screen with a width-to-height ratio of 1.7. The single
 * position held in mChooseIndex gets the selected background and colours, and every other position
 * gets the plain style. setChoose only stores the index, so callers must refresh the adapter for a
 * new choice to show.
 */
package com.lf.exchange.tool;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.exchange.bean.GoodsSelectorElementBean;
import com.lf.view.tools.UnitConvert;

import java.util.List;

import lf.com.exchangemodule.R;

public class ChargeAdapter extends ArrayAdapter<GoodsSelectorElementBean> {
    /**
     * Starts on the first item. The value is not checked against the item count, so an
     * out-of-range index leaves every cell unselected.
     */
    private int mChooseIndex = 0;
    private int mItemWidth = 0;
    private int mItemHeight = 0;


    public ChargeAdapter(Context context, List<GoodsSelectorElementBean> items) {
        super(context, 0, items);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Removes two outer margins of 6 dp and 30 dp of gaps, then splits the rest into three.
        // For example, on a 1080 px display where the conversions come to 18 px and 90 px, (1080 -
        // 36 - 90) / 3 = 318 px.
        mItemWidth = dm.widthPixels
                - 2 * UnitConvert.DpToPx(getContext(), 6)
                - UnitConvert.DpToPx(getContext(), 5 * 6);
        mItemWidth /= 3;

        // Height is the width divided by 1.7 and truncated: 318 / 1.7 = 187.06, which becomes 187
        // px.
        mItemHeight = (int) ((double) mItemWidth / 1.7);
    }

    // 获取View
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so the size, texts and
        // selection style are always applied fresh.
        View contentView = LayoutInflater.from(getContext()).inflate(
                R.layout.exchange_layout_exchange_item, null);
        contentView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth,
                mItemHeight));

        GoodsSelectorElementBean item = getItem(position);

        TextView name = (TextView) contentView.findViewById(R.id.name);
        name.setText(item.getmName());

        TextView payPrice = (TextView) contentView.findViewById(R.id.pay_price);
        // The pay price is inserted into the sale format string from resources.
        payPrice.setText(String.format(getContext().getResources().getString(R.string.ssmm_exchange_sale), item.getmPayPrice()));

        // The style depends only on the position, so which cell looks selected follows the index
        // and not the item object.
        if (position == mChooseIndex) {
            selectChooseItem(contentView, name, payPrice);
        } else {
            selectUnChosenItem(contentView, name, payPrice);
        }

        return contentView;
    }

    // 选中
    private void selectChooseItem(View parent, TextView name, TextView payPrice) {
        parent.setBackgroundResource(R.drawable.exchange_item_selected_bg);
        name.setTextColor(getContext().getResources().getColor(R.color.module_1));
        payPrice.setTextColor(getContext().getResources().getColor(R.color.module_1));
    }

    // 未选中
    private void selectUnChosenItem(View parent, TextView name, TextView payPrice) {
        parent.setBackgroundResource(R.drawable.exchange_item_bg);
        name.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
        payPrice.setTextColor(getContext().getResources().getColor(R.color.module_1_text_3));
    }

    // 设置商品选择
    public void setChoose(int index) {
        mChooseIndex = index;
    }

    // 获取商品选择
    public int getChoose() {
        return mChooseIndex;
    }

    // 获取列表个数
    @Override
    public int getCount() {
        return super.getCount();
    }
}
