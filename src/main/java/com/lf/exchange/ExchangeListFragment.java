/*
 * Shows the user's exchange history as a paged list. SimpleFenYeFragment3 drives paging with
 * ExchangeHistoryLoader as the loader, and MyModule supplies the view holders. Each row maps the
 * record's status text to a status label, a tip and an explanation. The product title is rebuilt
 * with the exchange word appearing once, and the order time is cut to the part before the first
 * space. onDestroy calls release.
 */
package com.lf.exchange;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.exchange.bean.ExchangeDetailBean;
import com.lf.exchange.tool.ExchangeHistoryLoader;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;

import java.text.SimpleDateFormat;
import java.util.Date;

import lf.com.exchangemodule.R;

public class ExchangeListFragment extends SimpleFenYeFragment3<ExchangeDetailBean> {

    @Override
    public SimpleFenYeFragment3<ExchangeDetailBean>.BaseFenYeModule getRVModule(LoadParam loadParam) {
        return new MyModule(loadParam);
    }

    @Override
    public FenYeMapLoader2<ExchangeDetailBean> getLoader() {
        return ExchangeHistoryLoader.getInstance(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the base class cleanup after the fragment itself is destroyed.
        release();
    }

    public class MyModule extends SimpleFenYeFragment3<ExchangeDetailBean>.BaseFenYeModule{

        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public void onItemClick(View view, ExchangeDetailBean exchangeDetailBean) {

        }

        @Override
        public RVModule<ExchangeDetailBean>.RVBaseViewHolder getViewHolder(ViewGroup viewGroup, Context context, int viewType) {
            // Inflates without a parent, and the holder looks up each child view again on every
            // bind.
            View root = View.inflate(ExchangeListFragment.this.getContext(), R.layout.exchange_history_item, null);
            return new MySimpleViewHolder(root);
        }

        public class MySimpleViewHolder extends RVModule<ExchangeDetailBean>.SimpleViewHolder{
            /**
             * Captured from the freshly inflated layout, so recycled rows can return to the
             * layout's own color after a success row set the warning color.
             */
            private final ColorStateList mDefaultStatusColor;

            public MySimpleViewHolder(View itemView) {
                super(itemView, ExchangeDetailBean.class);
                // The font is applied once per holder, so reused rows keep it without doing it
                // again on each bind.
                FontHelper.applyFont(ExchangeListFragment.this.getContext(),itemView,"app_font.ttf");
                mDefaultStatusColor = ((TextView) itemView.findViewById(R.id.exchange_history_text_status)).getTextColors();
            }

            @Override
            public void onBindViewHolder(ExchangeDetailBean t) {

                TextView title = (TextView) mView.findViewById(R.id.exchange_history_text_title);
                TextView time = (TextView) mView.findViewById(R.id.exchange_history_text_time);
                TextView phoneNum = (TextView) mView.findViewById(R.id.exchange_history_text_phone);
                TextView status = (TextView) mView.findViewById(R.id.exchange_history_text_status);
                TextView statusTip = (TextView) mView.findViewById(R.id.exchange_history_txt_tip);
                TextView statusExplain = (TextView) mView.findViewById(R.id.exchange_history_txt_content);

                // There are three known status strings. Any other value, including null, falls to
                // the last branch and is shown as a failure with its fail reason.
                if ("兑换成功".equals(t.getStatus())) {
                    status.setText("兑换成功");
                    status.setTextColor(ExchangeListFragment.this.getContext().getResources().getColor(R.color.warning_text_1));
                    statusTip.setText("到帐时间：");
                    String finishTime = null, orderTime = t.getOrderFinishTime();
                    // Reformats the finish time from full date-time to month-day hour:minute. A
                    // null or unparseable value leaves finishTime null.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd HH:mm");
                    try {
                        if (orderTime != null) {
                            Date dd = sdf.parse(orderTime);
                            finishTime = sdf2.format(dd);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String exp = "10分钟左右到账。";
                    // Without a parsed finish time, only the generic arrival text is shown.
                    if (finishTime != null) {
                        exp = finishTime + "充值，" + exp;
                    }
                    statusExplain.setText(exp);
                } else if ("兑换失败".equals(t.getStatus())) {
                    status.setText("兑换失败");
                    status.setTextColor(mDefaultStatusColor);
                    statusTip.setText("失败原因：");
                    statusExplain.setText(t.getFailReason());
                } else if ("审核中".equals(t.getStatus())) {
                    status.setText("审核中");
                    status.setTextColor(mDefaultStatusColor);
                    statusTip.setText("审核周期：");
                    statusExplain.setText("每周五充值到账。");
                } else {
                    status.setText("兑换失败");
                    status.setTextColor(mDefaultStatusColor);
                    statusTip.setText("失败原因：");
                    statusExplain.setText(t.getFailReason());
                }

                String exchange = ExchangeListFragment.this.getContext().getResources().getString(R.string.ssmm_exchange);
                // Removes every occurrence of the exchange word from the product format, then puts
                // it once at the front, so a format that already starts with it does not show it
                // twice.
                title.setText(ExchangeListFragment.this.getContext().getResources().getString(R.string.ssmm_exchange) + t.getProductFormat().replace(exchange, ""));
                try {
                    // Keeps the text before the first space. If there is no space, indexOf gives
                    // -1 and substring throws, so the full order time is shown instead.
                    time.setText(t.getOrderTime().substring(0, t.getOrderTime().indexOf(" ")));
                } catch (Exception e) {
                    time.setText(t.getOrderTime());
                }
                phoneNum.setText(t.getAddess());
            }
        }
    }
}
