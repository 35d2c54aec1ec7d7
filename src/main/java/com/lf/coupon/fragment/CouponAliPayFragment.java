/*
 * Lets the user exchange in-app balance for an Alipay payout of a chosen amount. On start it
 * registers one receiver for three loader broadcasts and requests the product's details. The
 * detail result fills a price grid sorted by price, and each selection re-checks the chosen
 * option's pay price against the in-memory income snapshot to enable or disable the confirm
 * action. Confirming validates the account and name, checks the network, shows an order
 * confirmation dialog and posts the exchange request. Its result broadcast either reports the
 * failure or refreshes income and moves to the exchange history screen, first offering to bind the
 * entered account when it differs from the stored one.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.NetWorkManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.ExchangeHistoryActivity;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.exchange.OrderConfirmDialog;
import com.lf.exchange.bean.GoodsBean;
import com.lf.exchange.bean.GoodsDetailBean;
import com.lf.exchange.bean.GoodsSelectorElementBean;
import com.lf.exchange.tool.ChargeAdapter;
import com.lf.exchange.tool.ExchangeGoodsDetailLoader;
import com.lf.exchange.tool.ExchangeLoader;
import com.lf.exchange.tool.RequestFailView;
import com.lf.view.tools.CustomToastShow;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CouponAliPayFragment extends Fragment {

    private View mEntryView;
    private ImageView mEntryImage;
    private GridView mPriceGrid;
    private ChargeAdapter mPriceAdapter;
    private EditText mPayCheckEditText;
    private EditText mEditTextName;
    private Button mSureButton;
    private RequestFailView mFailView;
    private TextView mTvSuccessTime;
    /**
     * Product this page exchanges; setGoodsBean must run before onStart, because both the detail
     * request there and the posted product_id read its id.
     */
    private GoodsBean mGoodsBean;
    /**
     * Price option currently selected, refreshed by checkFunds and read by the confirmation dialog
     * and by the posted product_formatId.
     */
    private GoodsSelectorElementBean mElementBean;

    private CustomToastShow mToast;
    /**
     * Set only by checkFunds; exchangeAlipay returns at once while it is false, so the button does
     * nothing before details load or when funds are short.
     */
    private boolean mIsCanExchange = false;
    private final int EXCHANGE_NUMBER = 1;
    private final String DIALOG_TAG = "exchange_success_dialog";
    /**
     * Entry id read from App.string; it is used to fetch cached entries and to filter EntryManager
     * broadcasts by their "id" extra.
     */
    private String mTitleEntry = "";
    /**
     * Lets onStop and onDestroy unregister only while a registration from onStart is active, so
     * the receiver is never unregistered twice.
     */
    private boolean mReceiverRegistered = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.exchange_fragment_alipay, null);
        mPriceGrid = (GridView) view.findViewById(R.id.exchange_alipay_grid);
        // A transparent selector stops the grid from drawing its default press highlight over the
        // price items.
        mPriceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mPriceGrid.setOnItemClickListener(itemClickListener);
        mPayCheckEditText = (EditText) view.findViewById(R.id.exchange_alipay_phone);
        mEditTextName = (EditText) view.findViewById(R.id.exchange_alipay_name);
        mPayCheckEditText.setHint(R.string.ssmm_exchange_typealipayaccount);
        mPayCheckEditText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mEditTextName.setHint(R.string.ssmm_exchange_alipayname);
        mEditTextName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        mPayCheckEditText.setTextColor(getResources().getColor(R.color.module_1_text_1));
        mPayCheckEditText.setHintTextColor(getActivity().getResources().getColor(R.color.module_1_text_3));
        mPayCheckEditText.setEllipsize(TextUtils.TruncateAt.END);
        mEditTextName.setTextColor(getActivity().getResources().getColor(R.color.module_1_text_1));
        mEditTextName.setHintTextColor(getActivity().getResources().getColor(R.color.module_1_text_3));
        mEditTextName.setEllipsize(TextUtils.TruncateAt.END);
        mTvSuccessTime = view.findViewById(R.id.tv_success_time);
        mEntryImage = view.findViewById(R.id.iv_entry);
        mEntryView = view.findViewById(R.id.layout_entry);
        mTitleEntry = App.string("entry_exchange_id");

        // Prefills account and name from the user's stored Alipay binding; the success branch of
        // the receiver later compares the entered account with this stored one.
        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getAlipay_account())) {
            mPayCheckEditText.setText(UserManager.getInstance().getUser().getAlipay_account());
        }

        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getAlipay_name())) {
            mEditTextName.setText(UserManager.getInstance().getUser().getAlipay_name());
        }
        TextView tvCurMoney = view.findViewById(R.id.tv_cur_money);
        IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
        // Replaces each "%" in the balance string with the snapshot's money, so a money value of
        // 12.5 turns "%" into "12.5".
        tvCurMoney.setText(getString(R.string.ssmm_cur_money).replace("%", snapshot.getMoney() + ""));

        // Restores the normal text colour on focus, undoing the error colour exchangeAlipay sets
        // when the account format is rejected.
        mPayCheckEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {

                if (hasFocus)
                {
                    mPayCheckEditText.setTextColor(getResources().getColor(R.color.module_1_text_1));
                }
            }
        });

        mSureButton = (Button) view.findViewById(R.id.lexchange_alipay_sure);
        mSureButton.setOnClickListener(onClickListener);

        mFailView = (RequestFailView) view.findViewById(R.id.exchange_telcharge_fail);
        // Stays hidden until loadFail runs after a failed detail load.
        mFailView.setVisibility(View.GONE);

        mToast = new CustomToastShow();

        // Uses cached entries when present; otherwise asks EntryManager to load them, and the
        // receiver's entry branch fills the banner once the matching broadcast arrives.
        ArrayList<Entry> exchangeList = EntryManager.getInstance(getContext()).get(mTitleEntry);
        if (exchangeList != null && exchangeList.size() > 0) {
            initEntryView(exchangeList.get(0));
        } else {
            EntryManager.getInstance(App.mContext).load(mTitleEntry);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // One filter covers the detail, exchange and entry actions, so a single receiver
        // dispatches all three by action string.
        IntentFilter intentFilter = new IntentFilter(ExchangeGoodsDetailLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(ExchangeLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        mReceiverRegistered = true;
        HashMap<String, String> params = new HashMap<String, String>();
        // The detail result comes back as a broadcast handled by mBroadcastReceiver, which calls
        // initData or loadFail.
        params.put("productId", mGoodsBean.getmId());
        ExchangeGoodsDetailLoader.getInstance(getContext()).loadResource(params);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mBroadcastReceiver);
            mReceiverRegistered = false;
        }
    }

    /**
     * Shows the banner with the entry's text and image and sends clicks to EntryManager.goTo for
     * that entry.
     */
    private void initEntryView(Entry entry) {
        mEntryView.setVisibility(View.VISIBLE);
        mTvSuccessTime.setText(entry.getText());
        Glide.with(getContext()).load(entry.getImage()).into(mEntryImage);
        mEntryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryManager.getInstance(App.mContext).goTo(App.mContext, entry);
            }
        });
    }

    public void setGoodsBean(GoodsBean bean)
    {
        mGoodsBean = bean;
    }

    /**
     * Order matters: the adapter must exist before checkFunds, which returns early without it, and
     * the inputs are revealed only after the funds state is set.
     */
    public void initData(GoodsDetailBean bean)
    {
        List<GoodsSelectorElementBean> elementBeans = bean.getmElements();

        // Sorts the list in place, so the adapter receives the options in ascending price order.
        sort(elementBeans);

        mPriceAdapter = new ChargeAdapter(getActivity(), elementBeans);
        mPriceGrid.setAdapter(mPriceAdapter);

        checkFunds();

        showAllContent();
    }

    /**
     * Hides all input controls and shows the failure view instead.
     */
    public void loadFail()
    {
        hideAllContent();
        mFailView.setVisibility(View.VISIBLE);
    }

    private void showAllContent()
    {
        mPriceGrid.setVisibility(View.VISIBLE);
        mPayCheckEditText.setVisibility(View.VISIBLE);
        mSureButton.setVisibility(View.VISIBLE);
        mEditTextName.setVisibility(View.VISIBLE);
    }

    private void hideAllContent()
    {
        mPriceGrid.setVisibility(View.GONE);
        mPayCheckEditText.setVisibility(View.GONE);
        mSureButton.setVisibility(View.GONE);
        mEditTextName.setVisibility(View.GONE);
    }

    /**
     * Sorts ascending by price parsed as an integer, so "10", "5", "50" become 5, 10, 50, where
     * string order would give 10, 5, 50; a price that is not an integer string makes
     * Integer.valueOf throw NumberFormatException.
     */
    private void sort(List<GoodsSelectorElementBean> beans)
    {
        Collections.sort(beans, new Comparator<GoodsSelectorElementBean>()
        {
            @Override
            public int compare(GoodsSelectorElementBean elementBean1, GoodsSelectorElementBean elementBean2)
            {
                return Integer.valueOf(elementBean1.getmPrice()).compareTo(Integer.valueOf(elementBean2.getmPrice()));
            }
        });
    }

    /**
     * Compares the chosen option's pay price, which can include a fee, with the in-memory balance:
     * a pay price of "10.5" against money 10.0 shows the insufficient-funds button and blocks
     * exchange. Only a strictly greater price blocks, so an equal balance is enough.
     */
    private void checkFunds()
    {
        if (mPriceAdapter == null) {
            return;
        }
        int choose = mPriceAdapter.getChoose();
        IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
        double funds = snapshot.getMoney();
        mElementBean = mPriceAdapter.getItem(choose);
        if (Double.valueOf(mElementBean.getmPayPrice()) > funds) {
            showNotSufficientFundsView();
            mIsCanExchange = false;
        } else {
            showSufficientFundsView();
            mIsCanExchange = true;
        }
    }

    /**
     * Checks in this order: funds state, empty account, empty name, account format, then network;
     * the first failure shows a toast and stops before any dialog.
     */
    private void exchangeAlipay() {
        if (!mIsCanExchange) {
            return;
        }

        String phone = mPayCheckEditText.getText().toString();

        if (mPayCheckEditText.getText() == null || mPayCheckEditText.getText().toString().equals("")) {
            mToast.showToast(getActivity(), getString(R.string.ssmm_exchange_alipay_account_null), Toast.LENGTH_SHORT);
            return;
        } else if (mEditTextName.getText() == null || mEditTextName.getText().toString().equals("")) {
            mToast.showToast(getActivity(), getString(R.string.ssmm_exchange_alipay_name_null), Toast.LENGTH_SHORT);
            return;
        } else if (TextUtils.isEmpty(phone) || (phone.length() != 11 && !phone.contains("@"))) {
            mPayCheckEditText.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mToast.showToast(getActivity(), getString(R.string.ssmm_exchange_alipay_account_err), Toast.LENGTH_SHORT);
            return;
        }

        if (!NetWorkManager.getInstance(getActivity()).isConnect()) {
            mToast.showToast(getActivity(), getString(R.string.network_connections_disconnection), Toast.LENGTH_SHORT);
            return;
        }
        //弹出确认窗口

        OrderConfirmDialog dialog = new OrderConfirmDialog(getActivity())
        {
            @Override
            public void onClickCancel(View view)
            {
                super.onClickCancel(view);
            }

            @Override
            public void onClickOK(View view)
            {
                super.onClickOK(view);
                WaitDialog.show(getActivity(), getString(R.string.data_load_loading), true);

                HashMap<String, String> headInfo = new HashMap<String, String>();
                HashMap<String, String> post = new HashMap<String, String>();

                post.put("codeversion", "1");
                post.put("product_formatId", mElementBean.getmId());
                post.put("number", mPayCheckEditText.getText().toString());
                post.put("pay_name", mEditTextName.getText().toString());
                post.put("num", "1");
                post.put("product_id", mGoodsBean.getmId());
                post.put("appKey", getString(R.string.app_key));

                ExchangeLoader.getInstance(getContext()).loadResource(headInfo, post);
            }
        };

        OrderConfirmDialog.ConfirmData data = new OrderConfirmDialog.ConfirmData();
        data.setOneMsgName("兑换金额：");
        data.setOneMsgValue(mElementBean.getmPrice());
        data.setTwoMsgName("支付宝账号：");
        data.setTwoMsgValue(mPayCheckEditText.getText().toString());
        data.setThreeMsgValue(mEditTextName.getText().toString());

        // Fee equals pay price minus price: pay 10.5 and price 10 give 0.5, which fills the fourth
        // row and replaces "x" in the explanation; with a fee of zero or less neither is set.
        double money_price = Double.parseDouble(mElementBean.getmPayPrice());
        double new_price = Double.parseDouble(mElementBean.getmPrice());
        double handlingCharge = money_price - new_price;

        if (handlingCharge > 0) {//有手续费
            data.setFourMsgValue(handlingCharge + "");
            data.setTxt_explain("说明：小额兑换需收取x元手续费，大额兑换无需收取".replace("x", handlingCharge + ""));
        }

        dialog.setConfirmData(data);
        dialog.show();

    }

    /**
     * Changes only the label and background; the click is still delivered, and mIsCanExchange is
     * what blocks the exchange.
     */
    private void showNotSufficientFundsView()
    {
        mSureButton.setText(getResources().getString(R.string.ssmm_exchange_notsufficientfunds));
        mSureButton.setBackgroundResource(R.drawable.button_unclick_bg);
    }

    private void showSufficientFundsView()
    {
        mSureButton.setText(getResources().getString(R.string.ssmm_exchange_sure));
        mSureButton.setBackgroundResource(R.drawable.button_1_bg);
    }

    /**
     * Dispatches on the intent action; each loader reports success through the boolean
     * "baseloader_status" extra, which defaults to false when absent.
     */
    protected BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (ExchangeGoodsDetailLoader.getInstance(getContext()).getAction().equals(intent.getAction()))
            {
                if (intent.getBooleanExtra("baseloader_status", false))
                {
                    GoodsDetailBean goodsDetailBean = (GoodsDetailBean) ExchangeGoodsDetailLoader.getInstance(getContext()).get();
                    initData(goodsDetailBean);
                } else
                {
                    loadFail();
                }
            } else if (ExchangeLoader.getInstance(getContext()).getAction().equals(intent.getAction()))
            {
                if (intent.getBooleanExtra("baseloader_status", false))
                {
                    WaitDialog.cancel(getActivity());
                    // Refreshes income so the balance reflects the exchange, then offers to bind
                    // the entered account when no account is stored or it differs; otherwise it
                    // opens the history screen and finishes the host activity.
                    IncomeLoader.getInstance(getContext()).refreshResource();
                    Toast.makeText(getActivity(), getString(R.string.exchange_applysuccess_des2), Toast.LENGTH_LONG).show();

                    String alipay = UserManager.getInstance().getUser().getAlipay_account();
                    if(TextUtils.isEmpty(alipay) || !alipay.equals(mPayCheckEditText.getText().toString())) {
                        showBindAlipayDialog(mPayCheckEditText.getText().toString(), mEditTextName.getText().toString());
                    } else {
                        Intent i = new Intent(context, ExchangeHistoryActivity.class);
                        startActivity(i);
                        getActivity().finish();
                    }
                } else
                {
                    WaitDialog.cancel(getActivity());
                    // On failure the loader's "message" extra is appended to the toast text.
                    Toast.makeText(getActivity(), "兑换失败:" + intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                if (intent.getBooleanExtra("baseloader_status", false)) {
                    String title = intent.getStringExtra("id");
                    // Ignores entry broadcasts for other entry ids.
                    if (!mTitleEntry.equals(title)) return;
                    ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mTitleEntry);
                    if (entries.size() > 0) {
                        Entry entry = entries.get(0);
                        initEntryView(entry);
                    }
                }
            }
        }
    };

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // Marks the tapped option, redraws the grid so the choice is shown, then re-evaluates
            // funds for the new option.
            mPriceAdapter.setChoose(position);
            mPriceAdapter.notifyDataSetChanged();
            checkFunds();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == mSureButton) {
                exchangeAlipay();
            }
        }
    };


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Runs only when onStop has not already unregistered; it also drops the receiver reference
        // after unregistering.
        if (mBroadcastReceiver != null && mReceiverRegistered)
        {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mReceiverRegistered = false;
            mBroadcastReceiver = null;
        }
    }

    DialogClickListener dialogListener = new DialogClickListener()
    {
        @Override
        public void onDialogItemClick(View view, String id)
        {
            DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_TAG);
        }
    };

    private String DIALOG_BIND_ALIPAY_NAME = "dialog_have_bind_wx";
    /**
     * Shows a success dialog with the cancel button hidden. The submit button binds the entered
     * account and name through UserManager before leaving. The close icon leaves without binding.
     * Both open the history screen and finish the host activity.
     */
    private void showBindAlipayDialog(final String num, final String name) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.dialog_fail_close, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(getString(R.string.dialog_exchange_alipay_success_title));
        ((TextView) view.findViewById(R.id.dialog_des)).setText(getString(R.string.dialog_exchange_alipay_success_des));
        view.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        view.findViewById(R.id.dialog_des_2).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.dialog_des_2)).setText(getString(R.string.dialog_exchange_alipay_success_des2));
        HashMap<Integer, String> ids = new HashMap<>();
        ids.put(R.id.authorize_submit, getString(R.string.dialog_exchange_alipay_success_btn));
        // The close icon is registered with empty text so its clicks still reach the listener
        // below.
        ids.put(R.id.iv_close, "");
        DialogManager.getDialogManager().onShow(getActivity(), view, ids, DIALOG_BIND_ALIPAY_NAME, false,
                new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View view, String id) {
                        if (view.getId() == R.id.authorize_submit){
                            DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_BIND_ALIPAY_NAME);
                            UserManager.getInstance().bindAlipayNum(num, name, true);
                            Intent intent = new Intent(getContext(), ExchangeHistoryActivity.class);
                            startActivity(intent);
                            getActivity().finish();

                        } else if (view.getId() == R.id.iv_close) {
                            DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_BIND_ALIPAY_NAME);
                            Intent intent = new Intent(getContext(), ExchangeHistoryActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                        }
                    }
                });
    }

}
