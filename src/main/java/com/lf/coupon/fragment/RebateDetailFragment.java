/*
 * Shows a paged list of rebate order records, draws each record's status, times and rebate amount,
 * opens an order detail screen on tap, and lets the user delete a record. The paging base class
 * pulls pages from a shared record loader and builds a MyModule, whose view holder binds the rows.
 * Binding rewrites each record's status text, and the tap handler later matches that text to pick
 * a numeric status. Deletion takes three steps that share mCurDelRebateRecord: a row's delete link
 * stores the record and opens a confirm dialog, the dialog sends a delete request, and a broadcast
 * receiver registered in onActivityCreated and removed in onDestroy applies the result to the
 * list.
 */
package com.lf.coupon.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.OrderDetailActivity;
import com.lf.coupon.logic.rebate.DelRebateLoader;
import com.lf.coupon.logic.rebate.RebateOrder;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.coupon.modules.CouponRVLoadModule;
import com.lf.tool.TimeFormat;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.SodukuListView;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The generic type fixes what the loader, the module and the view holder pass between them: each
 * list item is one RebateRecord.
 */
public class RebateDetailFragment extends SimpleFenYeFragment3<RebateRecord>{

    /**
     * Holds the record waiting to be deleted. It is set when a delete link is tapped, read when
     * the request is built and when the result broadcast arrives, and cleared on success or when
     * the dialog is closed. While it is null, result broadcasts are ignored.
     */
    private RebateRecord mCurDelRebateRecord;
    /**
     * Dialog id used both to show and to cancel the delete confirmation through DialogManager, so
     * both calls must pass this same value.
     */
    private static String mDialog_Del_Order = "dialog_del_order";

    /**
     * Tags returned by getRebateType; onBindViewHolder compares against them to choose the auto or
     * the apply rendering path.
     */
    private final String REBATE_AUTO = "rebate_auto";
    private final String REBATE_APPLY = "rebate_apply";




    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base class builds the load module through initLoadModule, so after super it is a
        // CouponRVLoadModule and the cast holds.
        super.onActivityCreated(savedInstanceState);
        CouponRVLoadModule loadModule = (CouponRVLoadModule)getLoadModule();

        // The empty-list state offers a link that opens the rebate help page in WebActivity with
        // an empty title.
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title", "");
        intent.putExtra("url", getString(R.string.applyrebate_help));
        loadModule.setNodataShow(getString(R.string.layout_rebate_noorder), getString(R.string.activity_search_howtorebate), intent);

        // Listens for the delete loader's action so the outcome of a delete request started from
        // the dialog reaches this fragment. This registration must stay paired with the unregister
        // in onDestroy.
        IntentFilter filter=new IntentFilter();
        filter.addAction(DelRebateLoader.getInstance(getActivity()).getAction());
        getActivity().registerReceiver(mBroadcastReceiver, filter);

    }

    @Override
    protected RVLoadModule initLoadModule() {
        // Supplies the load and empty-state view that the base class shows; onActivityCreated
        // relies on this concrete type.
        return new CouponRVLoadModule(getContext(), R.layout.layout_load);
    }

    @Override
    public FenYeMapLoader2<RebateRecord> getLoader() {
        // Pages come from a loader instance shared per activity.
        return RebateRecordFenYeLoader.getInstance(getActivity());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam param) {
        // A new module is created for each set of load parameters.
        return new MyModule(param);
    }

    @Override
    public void goToLoad(LoadParam param) {
        super.goToLoad(param);
    }

    public class MyModule extends BaseFenYeModule{

        /**
         * Status label chosen during the latest bind, written back into the record at the end of
         * onBindViewHolder. It is a single field for all rows, so it only has meaning within one
         * bind call.
         */
        private String statueString;
        public MyModule(LoadParam param) {
            super(param);
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            // Each row inflates the item layout with no parent and binds RebateRecord data.
            return new MySimpleViewHolder(View.inflate(getContext(),R.layout.fragment_rebate_detail_item,null), RebateRecord.class);
        }

        @Override
        public void onItemClick(View view, final RebateRecord data) {
            // Builds the detail screen's extras from the tapped record. The goods name is the
            // first auction's title, or the record's own goods name when the auction list is null
            // or empty.
            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
            intent.putExtra("shop_name", data.getGoods_name());
            if (data.getAuction_infos() == null || data.getAuction_infos().size() == 0) {
                intent.putExtra("goods_name", data.getGoods_name());
            } else {
                intent.putExtra("goods_name", data.getAuction_infos().get(0).getAuction_title());
            }
            intent.putExtra("num", data.getOrder_num());
            intent.putExtra("need_hide", "false");
            intent.putExtra("status_text", data.getStatus_text());
            intent.putExtra("create_time", data.getCreate_time());
            // The numeric status comes from matching status_text against the tab strings. Binding
            // has already rewritten status_text to one of these labels for the cases it
            // recognises: for example, an auto record with order_status 6 becomes the rebate-done
            // label and yields 1. When nothing matches, no status extra is set.
            if (getContext().getString(R.string.fragment_rebate_tab_waitrebate).equals(data.getStatus_text())) {
                intent.putExtra("status", 0);
            } else if (getContext().getString(R.string.fragment_rebate_tab_rebatedone).equals(data.getStatus_text())) {
                intent.putExtra("status", 1);
            } else if (getContext().getString(R.string.fragment_rebate_tab_expired).equals(data.getStatus_text())) {
                intent.putExtra("status", 2);
            }
            intent.putExtra("wait_rebate_money", data.getRebate_money() + "");
            intent.putExtra("rebate_money", data.getRebate_money() + "");
            intent.putExtra("update_time", data.getUpdate_time());
            // The whole record is also sent as fastjson JSON, so the detail screen can rebuild it.
            intent.putExtra("rebate_bean", JSON.toJSONString(data));
            ArrayList<RebateOrder> orderList = data.getAuction_infos();
            if (orderList != null && orderList.size() > 0) {
                for (RebateOrder rebateOrder : orderList) {
                    rebateOrder.getDeduction_price();
                }
            }
            getContext().startActivity(intent);
        }

        public class MySimpleViewHolder extends SimpleViewHolder{

            public MySimpleViewHolder(View itemView, Class<RebateRecord> dataClass) {
                super(itemView,dataClass);
            }

            @Override
            public void onBindViewHolder(final RebateRecord data) {
                super.onBindViewHolder(data);
                ((SodukuListView)mView.findViewById(R.id.auction_infos)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        mView.performClick();
                    }
                });
                TextView textContent = ((TextView) mView.findViewById(R.id.text_content));
                TextView textTime = ((TextView) mView.findViewById(R.id.text_time_2));
                TextView textStatue = ((TextView) mView.findViewById(R.id.text_statue));

                TextView rebate_des_text = ((TextView) mView.findViewById(R.id.rebate_des_text));

                TextView rebate_value_text = ((TextView) mView.findViewById(R.id.rebate_value_text));

                TextView rebate_detail = ((TextView) mView.findViewById(R.id.rebate_detail));
                // The marker is shown when any auction entry has order_type "10"; a null list or
                // empty types leave it hidden.
                boolean isBijia = false;
                if (data.getAuction_infos() != null) {
                    for(RebateOrder auction:data.getAuction_infos()) {
                        if (!TextUtils.isEmpty(auction.getOrder_type()) && auction.getOrder_type().equals("10")) {
                            isBijia = true;
                        }
                    }
                }
                if(isBijia) {
                    mView.findViewById(R.id.text_bijia).setVisibility(View.VISIBLE);
                } else {
                    mView.findViewById(R.id.text_bijia).setVisibility(View.GONE);
                }
                // The order time is always shown. The arrival time text is filled only when
                // update_time is non-empty, but the view is then hidden and is made visible again
                // only by the rebate-done branches below.
                textContent.setText("下单" + TimeFormat.formatTime(data.getCreate_time()));
                if (!TextUtils.isEmpty(data.getUpdate_time())) {
                    textTime.setVisibility(View.VISIBLE);
                    textTime.setText(" － 到账" + TimeFormat.formatTime(data.getUpdate_time()));
                } else {
                    textTime.setText("");
                }
                textTime.setVisibility(View.GONE);
                statueString = data.getStatus_text();
                // Auto records are those with a non-empty msg_id. Order status 4 or 8 is checked
                // first, so such records get the expired look whatever their is_true value.
                if (getRebateType(data).equals(REBATE_AUTO)) {
                    // order status 4 and 8 are failed orders
                    if (data.getOrder_status() == 4 || data.getOrder_status() == 8) {
                        textStatue.setVisibility(View.VISIBLE);
                        textStatue.setText(getContext().getString(R.string.fragment_rebate_tab_expired));
                        textStatue.setTextColor(getResources().getColor(R.color.module_1_text_3));
                        statueString = outer().getContext().getString(R.string.fragment_rebate_tab_expired);
                        // Failed amounts use two decimals and are struck through in grey, so a
                        // rebate of 3.5 shows as ¥3.50. The other branches append the raw value,
                        // so 3.5 shows as ¥3.5.
                        String money = "<font color='#999999'><s>¥" + new DecimalFormat("0.00").format(data.getRebate_money()) + "</s></font>";
                        rebate_des_text.setText(App.string("fragment_sharereward_recycleritem_faildes"));
                        rebate_value_text.setText(Html.fromHtml(money));
                    } else if (data.getIs_true() != 0 && data.getIs_true() != 2) {
                        textStatue.setVisibility(View.VISIBLE);
                        if (data.getOrder_status() == 2) {
                            textStatue.setText(getContext().getString(R.string.fragment_rebate_tab_waitrebate));
                            textStatue.setTextColor(getResources().getColor(R.color.color_green));
                            statueString = outer().getContext().getString(R.string.fragment_rebate_tab_waitrebate);
                            String money = "<font color=\"#23a664\">¥" + data.getRebate_money() + "</font>";
                            rebate_des_text.setText(getContext().getString(R.string.fragment_sharereward_recycleritem_waitdes));
                            rebate_value_text.setText(Html.fromHtml(money));
                        } else if (data.getOrder_status() == 6) {
                            textStatue.setText(getContext().getString(R.string.fragment_rebate_tab_rebatedone));
                            statueString = outer().getContext().getString(R.string.fragment_rebate_tab_rebatedone);
                            textTime.setVisibility(View.VISIBLE);
                            textStatue.setTextColor(getResources().getColor(R.color.module_1_text_6));
                            String money = "<font color=\"#ed4e17\">¥" + data.getRebate_money() + "</font>";
                            rebate_des_text.setText(getContext().getString(R.string.fragment_sharereward_recycleritem_arriveddes));
                            rebate_value_text.setText(Html.fromHtml(money));
                        } else if (data.getOrder_status() == 7) {
                            textStatue.setText(getContext().getString(R.string.fragment_rebate_tab_waitpay));
                            textStatue.setTextColor(getResources().getColor(R.color.color_green));
                            statueString = outer().getContext().getString(R.string.fragment_rebate_tab_waitpay);
                        } else if (data.getOrder_status() == 4 || data.getOrder_status() == 8) {
                            textStatue.setText(getContext().getString(R.string.fragment_rebate_tab_expired));
                            textStatue.setTextColor(getResources().getColor(R.color.module_1_text_3));
                            statueString = outer().getContext().getString(R.string.fragment_rebate_tab_expired);
                            String money = "<font color='#999999'><s>¥" + new DecimalFormat("0.00").format(data.getRebate_money()) + "</s></font>";
                            rebate_des_text.setText(App.string("fragment_sharereward_recycleritem_faildes"));
                            rebate_value_text.setText(Html.fromHtml(money));
                        }
                    } else {
                        // For is_true 0 or 2 the status label is hidden and only a description is
                        // set.
                        textStatue.setVisibility(View.GONE);
                        if (data.getIs_true() == 2) {
                            rebate_des_text.setText(getContext().getString(R.string.fragment_rebate_tab_child_compare_noorder_text));
                        } else if (data.getIs_true() == 0) {
                            rebate_des_text.setText(getContext().getString(R.string.fragment_rebate_tab_child_compare_order_text));
                        }
                    }
                } else if (getRebateType(data).equals(REBATE_APPLY)) {
                    // Apply records, which have no msg_id, are labelled by their own status field:
                    // 0 is waiting, and 1 is done and shows the arrival time. Other values leave
                    // the label text unchanged.
                    textStatue.setVisibility(View.VISIBLE);
                    if (data.getStatus() == 0) {
                        textStatue.setText(getContext().getString(R.string.fragment_rebate_tab_waitrebate));
                        textStatue.setTextColor(getResources().getColor(R.color.color_green));
                        statueString = outer().getContext().getString(R.string.fragment_rebate_tab_waitrebate);
                    } else if (data.getStatus() == 1) {
                        textStatue.setText(getContext().getString(R.string.fragment_rebate_tab_rebatedone));
                        textStatue.setTextColor(getResources().getColor(R.color.module_1_text_6));
                        statueString = outer().getContext().getString(R.string.fragment_rebate_tab_rebatedone);
                        textTime.setVisibility(View.VISIBLE);
                    }
                    // The description depends on is_true regardless of status; only values other
                    // than 0 and 2 show the amount, in red.
                    if (data.getIs_true() == 2) {
                        rebate_des_text.setText(getContext().getString(R.string.fragment_rebate_tab_child_compare_noorder_text));
                    } else if (data.getIs_true() == 0) {
                        rebate_des_text.setText(getContext().getString(R.string.fragment_rebate_tab_child_compare_order_text));
                    } else {
                        String money = "<font color=\"#cc0000\">¥" + data.getRebate_money() + "</font>";
                        rebate_des_text.setText(getContext().getString(R.string.fragment_sharereward_recycleritem_arriveddes));
                        rebate_value_text.setText(Html.fromHtml(money));
                    }
                }
                // Writes the chosen label back into the record, so onItemClick's string matching
                // and later binds see the status that is displayed.
                data.setStatus_text(statueString);
                rebate_detail.setText(getString(R.string.fragment_rebate_tab_expired_delete));
                // The delete link stores this row's record in the fragment before opening the
                // confirmation, because the dialog callback and the result receiver both read it
                // from there.
                rebate_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurDelRebateRecord = data;
                        showDelOrderDialog(getContext());
                    }
                });
            }
        }
        /**
         * Gives the inner classes an explicit handle on the enclosing fragment.
         */
        final  RebateDetailFragment outer() {
            return RebateDetailFragment.this;
        }
    }
    /**
     * Shows the delete confirmation. The context must be an Activity, because it is cast for
     * DialogManager. The dialog layout's image is hidden and its two buttons are relabelled by
     * view id.
     */
    public void showDelOrderDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fail, null);
        ((CircleImageView) view.findViewById(R.id.fragment_myaccount_login_image)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(context.getString(R.string.layout_dialog_del_order1));
        ((TextView) view.findViewById(R.id.dialog_des)).setText(context.getString(R.string.layout_dialog_del_order2));
        HashMap<Integer, String> strings = new HashMap<>();
        strings.put(R.id.authorize_cancle, context.getString(R.string.layout_dialog_authorize_button_sure));
        strings.put(R.id.authorize_submit, context.getString(R.string.layout_dialog_authorize_button_2));
        DialogManager.getDialogManager().onShow((Activity) context, view, strings, mDialog_Del_Order, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String dialogId) {
                // The authorize_cancle button carries the confirm label and starts the deletion.
                // It sends the stored record's user id, order number and order status, shows a
                // wait dialog that the receiver later closes, and dismisses the confirmation.
                // authorize_submit drops the stored record and only closes the dialog.
                if (v.getId() == R.id.authorize_cancle) {
                    //继续删除
                    HashMap<String, String> par = new HashMap<>();
                    par.put("user_id", mCurDelRebateRecord.getUser_id());
                    par.put("order_num", mCurDelRebateRecord.getOrder_num());
                    par.put("order_status", mCurDelRebateRecord.getOrder_status() + "");
                    DelRebateLoader.getInstance(getContext()).loadWithParams(par);
                    WaitDialog.show(getActivity(),getString(R.string.fragment_myaccount_wait),true);
                    DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Del_Order);
                } else if (v.getId() == R.id.authorize_submit) {
                    //关闭弹窗
                    mCurDelRebateRecord = null;
                    DialogManager.getDialogManager().onCancel((Activity) context, mDialog_Del_Order);
                }
            }
        });
    }

    /**
     * A msg_id that is non-null and non-empty means an auto rebate; a null or empty one means
     * apply.
     */
    public String getRebateType(RebateRecord rebateRecord) {
        if ((rebateRecord.getMsg_id() != null)
                && (rebateRecord.getMsg_id().length() > 0)) {
            return REBATE_AUTO;
        } else {
            return REBATE_APPLY;
        }
    }

    /**
     * Maps order_status to a tab index: 2 to 0, 6 to 1, 7 to 2, and 4 or 8 to 3. Any other status
     * falls back to 1, the same as 6.
     */
    public int getOrderType(RebateRecord rebateRecord) {
        if (rebateRecord.getOrder_status() == 2) {
            return 0;
        } else if (rebateRecord.getOrder_status() == 6) {
            return 1;
        } else if (rebateRecord.getOrder_status() == 7) {
            return 2;
        }
        else if (rebateRecord.getOrder_status() == 4 || rebateRecord.getOrder_status() == 8) {
            return 3;
        }
        return 1;
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the delete loader's action is handled. When no record is stored, the broadcast
            // is skipped and the wait dialog is left open.
            if (intent.getAction().equals(DelRebateLoader.getInstance(getActivity()).getAction())) {
                Log.i("ccc", "DelRebateLoader  action  " + mCurDelRebateRecord);
                if (mCurDelRebateRecord == null) {
                    return;
                }
                // A missing baseloader_status reads as false, so it counts as a failure. Success
                // removes the row and clears the stored record; failure shows a toast and keeps
                // the record.
                boolean re = intent.getBooleanExtra("baseloader_status", false);
                Log.i("ccc", "DelRebateLoader  action  " + re);
                WaitDialog.cancel(getActivity());
                if (re) {
                    deleteItem(mCurDelRebateRecord);
                    mCurDelRebateRecord = null;
                } else {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering mirrors the registration in onActivityCreated. unregisterReceiver throws
        // if the receiver was never registered, so the two must stay paired.
        getActivity().unregisterReceiver(mBroadcastReceiver);
        release();
    }
}
