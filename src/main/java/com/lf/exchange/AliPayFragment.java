/*
 * Lets the user pick an Alipay cash-out option, checks it against the in-memory income balance,
 * and submits an exchange request after a confirmation dialog. The host must call setGoodsBean
 * before the fragment starts, because onStart sends that goods id to the detail loader. Results
 * from the detail, exchange and entry loaders all arrive as broadcasts to one receiver, which is
 * registered in onStart and unregistered in onStop. A detail result fills the price grid and runs
 * checkFunds. checkFunds sets mIsCanExchange and mElementBean, and exchangeAlipay relies on both
 * when the confirm button is tapped.
 */
package com.lf.exchange;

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
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import lf.com.exchangemodule.R;

public class AliPayFragment extends Fragment {
    // 是否可以兑换
    private boolean mIsCanExchange = false;
    private final int EXCHANGE_NUMBER = 1;
    // 兑换成功弹窗标识
    private final String DIALOG_TAG = "exchange_success_dialog";
    // 入口id
    private String mTitleEntry = "166";

    /**
     * Stays null until the goods detail broadcast arrives, so checkFunds returns early and the
     * grid has no adapter before then.
     */
    private ChargeAdapter mPriceAdapter;

    private CustomToastShow mToast;// 自定义toast

    /**
     * Must be set through setGoodsBean before onStart, which reads its id for the detail request
     * and later for the exchange request.
     */
    private GoodsBean mGoodsBean;

    /**
     * The account field and the name field are read at confirm time, and again when the OK button
     * builds the request.
     */
    private EditText mPayCheckEditText, mEditTextName;

    private Button mSureButton;
    // 请求数据失败
    private RequestFailView mFailView;

    private GridView mPriceGrid;
    // 提示信息
    private TextView mTvSuccessTime;
    // 广告入口
    private ImageView mEntryImage;
    // 广告入口背景
    private View mEntryView;
    // 商品
    private GoodsSelectorElementBean mElementBean;
    // 广播是否已注册
    private boolean mReceiverRegistered = false;


    /**
     * Inflates without a parent and sets hints, colors and left-centered gravity in code. The
     * price grid, inputs and button stay in their layout state until a detail result calls
     * showAllContent or loadFail.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.exchange_fragment_alipay, null);

        mPriceGrid = root.findViewById(R.id.exchange_alipay_grid);
        // 去除第一项的高亮效果
        mPriceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mPriceGrid.setOnItemClickListener(itemClickListener);

        // 支付宝账号
        mPayCheckEditText = root.findViewById(R.id.exchange_alipay_phone);
        // 支付宝姓名
        mEditTextName = root.findViewById(R.id.exchange_alipay_name);

        mPayCheckEditText.setHint(R.string.ssmm_exchange_typealipayaccount);
        mPayCheckEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        mEditTextName.setHint(R.string.ssmm_exchange_alipayname);
        mEditTextName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        mPayCheckEditText.setTextColor(getResources().getColor(R.color.module_1_text_1));
        mPayCheckEditText.setHintTextColor(getActivity().getResources().getColor(R.color.module_1_text_3));
        mPayCheckEditText.setEllipsize(TextUtils.TruncateAt.END);

        mEditTextName.setTextColor(getActivity().getResources().getColor(R.color.module_1_text_1));
        mEditTextName.setHintTextColor(getActivity().getResources().getColor(R.color.module_1_text_3));
        mEditTextName.setEllipsize(TextUtils.TruncateAt.END);

        mTvSuccessTime = root.findViewById(R.id.tv_success_time);

        mEntryImage = root.findViewById(R.id.iv_entry);
        mEntryView = root.findViewById(R.id.layout_entry);
        // The resource string replaces the "166" default before the entry cache is queried, so all
        // entry lookups and broadcast checks use this id.
        mTitleEntry = App.string("entry_exchange_id");

        TextView tvCurMoney = root.findViewById(R.id.tv_cur_money);
        IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
        // Every "%" in the label template is replaced with the snapshot's money. For a balance of
        // 3.5, the text 3.5 appears where the "%" was. The label is set once here and is not
        // updated by the later income refresh.
        tvCurMoney.setText(getString(R.string.ssmm_cur_money).replace("%", snapshot.getMoney() + ""));

        mPayCheckEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Puts back the normal text color, which exchangeAlipay swaps for the error color
                // when the account format is rejected.
                if (hasFocus) {
                    mPayCheckEditText.setTextColor(getResources().getColor(R.color.module_1_text_1));
                }
            }
        });

        mSureButton = (Button) root.findViewById(R.id.lexchange_alipay_sure);
        mSureButton.setOnClickListener(onClickListener);

        mFailView = root.findViewById(R.id.exchange_telcharge_fail);
        mFailView.setVisibility(View.GONE);

        mToast = new CustomToastShow();

        // 加载入口数据
        ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mTitleEntry);
        // Cached entries are shown at once. Otherwise a load is started, and its result is handled
        // by the EntryManager branch of mBroadcastReceiver, as long as the receiver is registered
        // when the broadcast arrives.
        if (entries != null && entries.size() > 0) {
            initEntryView(entries.get(0));
        } else {
            EntryManager.getInstance(App.mContext).load(mTitleEntry);
        }

        return root;
    }


    @Override
    public void onStart() {
        super.onStart();
        // One filter covers the detail, exchange and entry actions, so the same receiver tells
        // them apart by action. The flag lets onStop and onDestroy skip unregistering a receiver
        // that is not registered.
        IntentFilter intentFilter = new IntentFilter(ExchangeGoodsDetailLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(ExchangeLoader.getInstance(getContext()).getAction());
        intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
        mReceiverRegistered = true;
        // 请求数据
        HashMap<String,String> params = new HashMap<>();
        params.put("productId", mGoodsBean.getmId());
        // The result is not returned here. It arrives as a detail broadcast, and each onStart
        // requests it again.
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
     * 初始化广告入口
     */
    private void initEntryView(final Entry entry) {
        // Also reuses the tip TextView for the entry text, so the entry's text replaces whatever
        // that view showed before.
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

    public void setGoodsBean(GoodsBean goodsBean) {
        this.mGoodsBean = goodsBean;
    }

    /**
     * Sorts the loader's element list in place before handing it to the adapter. It then runs
     * checkFunds, so the button state matches the adapter's current choice as soon as the grid
     * shows.
     */
    public void initData(GoodsDetailBean data) {
        List<GoodsSelectorElementBean> elements = data.getmElements();
        sort(elements);
        mPriceAdapter = new ChargeAdapter(getActivity(), elements);
        mPriceGrid.setAdapter(mPriceAdapter);
        checkFunds();
        showAllContent();
    }

    /**
     * Hides the grid, both inputs and the button so that only the failure view remains.
     */
    public void loadFail() {
        hideAllContent();
        mFailView.setVisibility(View.VISIBLE);
    }

    private void showAllContent() {
        mPriceGrid.setVisibility(View.VISIBLE);
        mPayCheckEditText.setVisibility(View.VISIBLE);
        mSureButton.setVisibility(View.VISIBLE);
        mEditTextName.setVisibility(View.VISIBLE);
    }

    private void hideAllContent() {
        mPriceGrid.setVisibility(View.GONE);
        mPayCheckEditText.setVisibility(View.GONE);
        mSureButton.setVisibility(View.GONE);
        mEditTextName.setVisibility(View.GONE);
    }


    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moves the choice to the tapped item and redraws the grid. It then rechecks funds,
            // because each option has its own pay price.
            mPriceAdapter.setChoose(position);
            mPriceAdapter.notifyDataSetChanged();
            checkFunds();
        }
    };


    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSureButton) {
                exchangeAlipay();
            }
        }
    };

    /**
     * 按价格从小到大排序
     */
    private void sort(List<GoodsSelectorElementBean> data) {
        Collections.sort(data, new Comparator<GoodsSelectorElementBean>() {
            @Override
            public int compare(GoodsSelectorElementBean o1, GoodsSelectorElementBean o2) {
                // Compares prices as parsed integers, not as strings. For example, "10", "5" and
                // "100" sort as 5, 10, 100 instead of "10", "100", "5". A price that is not a
                // whole number throws NumberFormatException.
                return Integer.valueOf(o1.getmPrice()).compareTo(Integer.valueOf(o2.getmPrice()));
            }
        });
    }


    private void checkFunds() {
        if (mPriceAdapter == null) {
            return;
        }
        int choose = mPriceAdapter.getChoose();
        IncomeLoader loader = IncomeLoader.getInstance(getActivity());
        IncomeSnapshot snapshot = loader.getMemorySnapshot();
        double money = snapshot.getMoney();
        // Caches the chosen element, which exchangeAlipay and the confirm dialog read later
        // without asking the adapter again.
        mElementBean = mPriceAdapter.getItem(choose);
        // Uses the pay price, which can include a fee, not the face price. A pay price of "10.5"
        // against a balance of 10.0 marks the choice insufficient, even if its face price is "10".
        double curAmount = Double.valueOf(mElementBean.getmPayPrice());
        if (curAmount > money) {
            showNotSufficientFundsView();
            mIsCanExchange = false;
        } else {
            showSufficientFundsView();
            mIsCanExchange = true;
        }
    }

    private void exchangeAlipay() {
        // When funds are insufficient, the tap does nothing. The button already shows the
        // not-sufficient text and the unclickable background set by checkFunds.
        if (!mIsCanExchange) {
            return;
        }
        String accountAlipay = mPayCheckEditText.getText().toString();
        // 有效性校验
        if (mPayCheckEditText.getText() == null || mPayCheckEditText.getText().toString().equals("")) {
            mToast.showToast(getActivity(), getString(R.string.ssmm_exchange_alipay_account_null), Toast.LENGTH_SHORT);
        } else if (mEditTextName.getText() == null || mEditTextName.getText().toString().equals("")) {
            mToast.showToast(getActivity(), getString(R.string.ssmm_exchange_alipay_name_null), Toast.LENGTH_SHORT);
        } else if (!TextUtils.isEmpty(accountAlipay) && (accountAlipay.length() == 11 || accountAlipay.contains("@"))) {
            if (!NetWorkManager.getInstance(getActivity()).isConnect()) {
                mToast.showToast(getActivity(), getString(R.string.network_connections_disconnection), Toast.LENGTH_SHORT) ;
            } else {

                OrderConfirmDialog dialog = new OrderConfirmDialog(getActivity()) {
                    @Override
                    public void onClickCancel(View v) {
                        super.onClickCancel(v);
                    }

                    @Override
                    public void onClickOK(View v) {
                        super.onClickOK(v);
                        // The wait dialog stays up until the exchange broadcast arrives. The
                        // receiver cancels it on both success and failure.
                        WaitDialog.show(getActivity(), getString(R.string.data_load_loading), true);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("codeversion", "1");
                        params.put("product_formatId", mElementBean.getmId());
                        params.put("number", mPayCheckEditText.getText().toString());
                        params.put("pay_name", mEditTextName.getText().toString());
                        params.put("num", "1");
                        params.put("product_id", mGoodsBean.getmId());
                        params.put("appKey", getString(R.string.app_key));
                        // The first map is passed empty, and all request fields go in the second.
                        ExchangeLoader.getInstance(getContext()).loadResource(new HashMap<String, String>(), params);
                    }
                };
                OrderConfirmDialog.ConfirmData data = new OrderConfirmDialog.ConfirmData();
                data.setOneMsgName("兑换金额：");
                data.setOneMsgValue(mElementBean.getmPrice());
                data.setTwoMsgName("支付宝账号：");
                data.setTwoMsgValue(mPayCheckEditText.getText().toString());
                data.setThreeMsgValue(mEditTextName.getText().toString());
                // The fee is pay price minus face price. It is shown only when positive, so with
                // no fee the fourth value and the explanation are left unset.
                double price = Double.parseDouble(mElementBean.getmPayPrice()) - Double.parseDouble(mElementBean.getmPrice());
                if (price > 0) {
                    // BigDecimal.valueOf works on each double's shortest decimal string, so a pay
                    // price of "1.1" and a price of "1" give "0.1". Plain double subtraction would
                    // give 0.10000000000000009.
                    String fee = BigDecimal.valueOf(Double.parseDouble(mElementBean.getmPayPrice())).subtract(BigDecimal.valueOf(Double.parseDouble(mElementBean.getmPrice()))).toPlainString();
                    data.setFourMsgValue(fee);
                    // Every "x" in the explanation text is replaced with the fee, for example
                    // "0.1".
                    data.setTxt_explain("说明：小额兑换需收取x元手续费，大额兑换无需收取".replace("x", fee));
                }
                dialog.setConfirmData(data);
                dialog.show();
            }
        } else {
            mPayCheckEditText.setTextColor(getResources().getColor(R.color.module_1_text_6));
            mToast.showToast(getActivity(), getString(R.string.ssmm_exchange_alipay_account_err), Toast.LENGTH_SHORT);
        }
    }

    private void showNotSufficientFundsView() {
        mSureButton.setText(getResources().getString(R.string.ssmm_exchange_notsufficientfunds));
        mSureButton.setBackgroundResource(R.drawable.button_unclick_bg);
    }


    private void showSufficientFundsView() {
        mSureButton.setText(getResources().getString(R.string.ssmm_exchange_sure));
        mSureButton.setBackgroundResource(R.drawable.button_1_bg);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The detail status comes from the "baseloader_status" extra. A missing extra counts
            // as failure and shows the failure view.
            if (ExchangeGoodsDetailLoader.getInstance(getContext()).getAction().equals(intent.getAction())) {
                boolean isLoadSuccess = intent.getBooleanExtra("baseloader_status", false);
                if (isLoadSuccess) {
                    GoodsDetailBean data = (GoodsDetailBean) ExchangeGoodsDetailLoader.getInstance(getContext()).get();
                    initData(data);
                } else {
                    loadFail();
                }
            } else if (ExchangeLoader.getInstance(getContext()).getAction().equals(intent.getAction())) {
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                // On success the income is reloaded so later checkFunds calls see the reduced
                // balance. The success dialog is tagged with DIALOG_TAG so dialogListener can
                // close it.
                if (status) {
                    // 兑换成功
                    WaitDialog.cancel(getActivity());
                    // 重新获取收益信息
                    IncomeLoader.getInstance(getContext()).refreshResource();
                    // 提示用户兑换成功
                    View root = LayoutInflater.from(getActivity()).inflate(R.layout.exchange_dialog_exchange_success, null);
                    HashMap<Integer, String> operations = new HashMap<>();
                    operations.put(R.id.btn_sure, "返回");
                    DialogManager.getDialogManager().onShow(getActivity(), root, operations, DIALOG_TAG, dialogListener);

                } else {
                    WaitDialog.cancel(getActivity());
                    // 提示用户兑换失败
                    Toast.makeText(getActivity(), "兑换失败:" + intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
            } else if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
                boolean isLoadSuccess = intent.getBooleanExtra("baseloader_status", false);
                if (isLoadSuccess) {
                    String id = intent.getStringExtra("id");
                    // Entry broadcasts for other entry ids are ignored, so only this fragment's
                    // entry id updates the entry view.
                    if (!mTitleEntry.equals(id)) return;
                    ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mTitleEntry);
                    if (entries.size() > 0) {
                        Entry entry = entries.get(0);
                        initEntryView(entry);
                    }
                }
            }
        }
    };

    // Dialog点击事件
    DialogClickListener dialogListener = new DialogClickListener() {
        @Override
        public void onDialogItemClick(View view, String dialogId) {
            // Any button in the success dialog closes it by tag.
            DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_TAG);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // onStop already clears the flag, so this only unregisters when the receiver is still
        // registered. It then drops the receiver reference.
        if (mBroadcastReceiver != null && mReceiverRegistered) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }
}
