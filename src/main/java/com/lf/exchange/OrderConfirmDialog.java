/*
 * Shows a white, untitled confirmation dialog filled from a ConfirmData holder. show() builds the
 * content through getView(), sizes it to nine tenths of the screen width and only then opens the
 * window, so setConfirmData must be called before show(). With no data set, getView returns null
 * and show does nothing. Each button dismisses the dialog first and then calls its onClickOK or
 * onClickCancel hook, which are empty here and left for subclasses to override.
 */
package com.lf.exchange;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import lf.com.exchangemodule.R;

public class OrderConfirmDialog extends Dialog {
    private ConfirmData confirmData;
    /**
     * Kept because show() casts it to Activity to read the display width, so the dialog must be
     * built with an Activity context or show() throws ClassCastException.
     */
    private Context context;

	public OrderConfirmDialog(Context context) {
		super(context);
        this.context = context;
		// A touch outside closes the dialog without going through the buttons, so neither
		// onClickOK nor onClickCancel runs in that case.
		setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		// Requesting the feature must happen before content is added; content is only set later in
		// show(), so doing it here in the constructor keeps that order.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.WHITE));
	}

    /**
     * Runs after the cancel button has already dismissed the dialog; v is that button. It is not
     * called when the dialog is closed by touching outside it.
     */
    public void onClickCancel(View v){

    }

    /**
     * Runs after the OK button has already dismissed the dialog; v is that button.
     */
    public void onClickOK(View view){

    }

    /**
     * Inflates a new content view from the current confirmData on every call, so data changed
     * between two shows is picked up; returns null when no data is set.
     */
    private View getView() {
        if (null != confirmData){
            /* 内容view */
            View view = View.inflate (getContext (), R.layout.exchange_dialog_order_confirm, null);
            /* 消息一名字 */
            TextView txt_one_name = (TextView) view.findViewById (R.id.txt_one_name);
            /* 消息二名字 */
            TextView txt_two_name = (TextView) view.findViewById (R.id.txt_two_name);
            /* 消息一value */
            TextView txt_one_value = (TextView) view.findViewById (R.id.txt_one_value);
            /* 消息二value */
            TextView txt_two_value = (TextView) view.findViewById (R.id.txt_two_value);
            /* 消息三value */
            TextView txt_three_value = (TextView) view.findViewById (R.id.txt_three_value);
            /* 消息四value */
            TextView txt_four_value = (TextView) view.findViewById (R.id.txt_four_value);
            /* 说明 */
            TextView txt_explain = (TextView) view.findViewById (R.id.txt_explain);

            /* ok按钮 */
            Button btn_ok = (Button) view.findViewById (R.id.btn_ok);
            /* cal按钮 */
            Button btn_cal = (Button) view.findViewById (R.id.btn_cal);

            btn_ok.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // dismiss() comes before the hook, so code in onClickOK sees this dialog
                    // already closed and can open another one.
                    dismiss ();

                    onClickOK (v);
                }
            });

            btn_cal.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    dismiss ();

                    onClickCancel (v);
                }
            });

            txt_one_name.setText (confirmData.getOneMsgName ());
            txt_one_value.setText (confirmData.getOneMsgValue ());
            txt_two_name.setText (confirmData.getTwoMsgName ());
            txt_two_value.setText (confirmData.getTwoMsgValue ());
            txt_three_value.setText (confirmData.getThreeMsgValue ());

            // The fourth row and the explanation are shown or hidden together. Only null or
            // exactly "" hides them, so a value of " " still shows both rows.
            String str = confirmData.getFourMsgValue ();
            if ( (str == null) || str.equals ("") ) {
                view.findViewById (R.id.layout_four).setVisibility (View.GONE);
                view.findViewById (R.id.txt_explain).setVisibility (View.GONE);
            }
            else {
                txt_four_value.setText (str);
                // The explanation text is only set when a fourth value exists; otherwise its view
                // stays hidden.
                txt_explain.setText (confirmData.txt_explain);
            }

            return view;
        }

		return null;
	}

	@Override
	public void show() {
		View view = getView ();
        if (view != null) {
            int screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            // Multiplying before dividing keeps integer rounding to one step: a 1080 px wide
            // screen gives 9720 / 10 = 972 px of dialog width.
            int tempw = screenWidth * 9;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tempw / 10, LinearLayout.LayoutParams.WRAP_CONTENT);
            setContentView(view, params);
            // Reached only when getView produced a view, so a dialog without data never appears.
            super.show();
        }
	}

    public void setConfirmData(ConfirmData confirmData){
        this.confirmData = confirmData;
    }

    /**
     * Plain holder for two named messages, two further values and an explanation. Every field
     * starts as null and the setters store whatever they are given without checks.
     */
    public static class ConfirmData{
        /** 消息 一*/
        private String oneMsgName;
        private String oneMsgValue;

        /** 消息 二*/
        private String twoMsgName;
        private String twoMsgValue;

        /** 消息 三*/
        private String threeMsgValue;

        /** 消息 四*/
        private String fourMsgValue;

        /** 说明*/
        private String txt_explain;

        public String getOneMsgName() {
            return oneMsgName;
        }

        public void setOneMsgName(String oneMsgName) {
            this.oneMsgName = oneMsgName;
        }

        public String getOneMsgValue() {
            return oneMsgValue;
        }

        public void setOneMsgValue(String oneMsgValue) {
            this.oneMsgValue = oneMsgValue;
        }

        public String getTwoMsgName() {
            return twoMsgName;
        }

        public void setTwoMsgName(String twoMsgName) {
            this.twoMsgName = twoMsgName;
        }

        public String getTwoMsgValue() {
            return twoMsgValue;
        }

        public void setTwoMsgValue(String twoMsgValue) {
            this.twoMsgValue = twoMsgValue;
        }

        public String getThreeMsgValue() {
            return threeMsgValue;
        }

        public void setThreeMsgValue(String threeMsgValue) {
            this.threeMsgValue = threeMsgValue;
        }

        public String getFourMsgValue() {
            return fourMsgValue;
        }

        public void setFourMsgValue(String fourMsgValue) {
            this.fourMsgValue = fourMsgValue;
        }

        public String getTxt_explain() {
            return txt_explain;
        }

        public void setTxt_explain(String txt_explain) {
            this.txt_explain = txt_explain;
        }
    }
}
