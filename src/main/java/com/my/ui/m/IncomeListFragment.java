/*
 * Shows the user's income records as a paged list under a header with the balance and total income
 * taken from IncomeLoader's in-memory snapshot. The base SimpleFenYeFragment3 drives paging
 * through the IncomeDetailLoader singleton from getLoader and the MyModule built from the load
 * parameters. Each finished load re-reads the snapshot, so the header is redrawn together with the
 * list. The host must set load parameters before the view is created, because onViewCreated reads
 * "type" from them. Tapping a row opens a detail screen with that record's fields, and the
 * exchange area opens the exchange screen only for a user with a non-empty id.
 */
package com.my.ui.m;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.activity.CouponExchangeActivity;
import com.lf.coupon.activity.IncomeDetailActivity;
import com.lf.coupon.logic.money.IncomeDetailBean;
import com.lf.coupon.logic.money.IncomeDetailLoader;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.m.user.UserManager;

import java.util.ArrayList;

public class IncomeListFragment extends SimpleFenYeFragment3<IncomeDetailBean> {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {

        // The whole fragment view is this layout, inflated without a parent; super.onCreateView is
        // not called.
        View head = View.inflate(getContext(), R.layout.fragment_layout_income_list, null);
        return head;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fills the header from the snapshot already in memory, before any page has loaded.
        initIncomeView();
        getView().findViewById(R.id.layout_exchange).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user counts as logged in only when the id is both non-null and non-empty;
                // getUser() itself is assumed non-null.
                if (UserManager.getInstance(getContext()).getUser().getUser_id() != null &&
                        UserManager.getInstance(getContext()).getUser().getUser_id().length() > 0)
                {
                    Intent intent = new Intent(getContext(), CouponExchangeActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getString(R.string
                            .fragment_myaccount_loginfirst), Toast
                            .LENGTH_SHORT).show();
                }
            }
        });

        // A "type" of "70" hides the income title block; "type" is absent when the activity got no
        // non-empty type extra, so the block stays visible then.
        if(!TextUtils.isEmpty(getLoadParam().getParams().get("type")) &&
                getLoadParam().getParams().get("type").equals("70")){
            getView().findViewById(R.id.layout_income_title).setVisibility(View.GONE);
        }
    }

    @Override
    public void loadDataOver(ArrayList<IncomeDetailBean> datas) {
        super.loadDataOver(datas);
        // Redraws the header after every page load.
        initIncomeView();
    }

    private void initIncomeView() {
        IncomeSnapshot snapshot = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
        //获得余额
        TextView balance = (TextView) getView().findViewById(R.id.fragment_myaccount_balance);
        balance.setText(
                "" + snapshot.getMoney());
        //获得总收益
        TextView all = (TextView) getView().findViewById(R.id.fragment_all_balance);
        // String.replace swaps every "x" in the resource text for the total, not just the first
        // one.
        all.setText(getString(R.string
                .fragment_myaccount_income_all).replace("x", "" + snapshot
                .getHistoryMoney()));
    }

    @Override
    public FenYeMapLoader2<IncomeDetailBean> getLoader() {
        // The loader is a shared singleton, so all instances of this fragment page through the
        // same loader.
        return IncomeDetailLoader.getInstance(getContext());
    }

    @Override
    public BaseFenYeModule getRVModule(LoadParam loadParam) {
        return new MyModule(loadParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }

    /**
     * Builds the list rows and handles taps for the paging base class, using the load parameters
     * passed in.
     */
    public class MyModule extends BaseFenYeModule {

        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public RVBaseViewHolder getViewHolder(final ViewGroup parent, Context context, int
                viewType) {
            // The row layout is looked up by its name through App.layout rather than by an R
            // constant.
            return new MySimpleViewHolder(View.inflate(getContext(), App.layout
                    ("layout_item_income"), null));
        }

        @Override
        public void onItemClick(View view, IncomeDetailBean bean) {
            Intent intent = new Intent(getContext(), IncomeDetailActivity.class);
            // These four extras feed the detail screen; the amount is sent as a String through
            // concatenation rather than as a number.
            intent.putExtra("goods_name", bean.getInfo());
            intent.putExtra("num", bean.getOrder_num());
            intent.putExtra("create_time", bean.getCreate_time());
            intent.putExtra("rebate_money", bean.getMoney()+"");
            getContext().startActivity(intent);
        }

        public class MySimpleViewHolder extends SimpleViewHolder {

            public MySimpleViewHolder(View itemView) {

                super(itemView, IncomeDetailBean.class);
                // Applies the app font asset to each row once, when the holder is created.
                FontHelper.applyFont(getContext(), itemView, "app_font.ttf");
            }

            @Override
            public void onBindViewHolder(IncomeDetailBean data) {

                super.onBindViewHolder(data);

                // Zero counts as income and gets the plus sign; a negative amount is negated so
                // the minus sign appears only once.
                String quez = data.getMoney() >= 0 ? "+ ¥" + data.getMoney() : "- ¥" + (-data
                        .getMoney
                                ());

                TextView content = (TextView) mView.findViewById(R.id.content);
                content.setText(data.getInfo());
                TextView info = (TextView) mView.findViewById(R.id.info);
                // Types "10", "50" and "70" choose the order-number prefix; for any other type the
                // info text is not set here, and getType() must be non-null.
                if (data.getType().equals("10")) {
                    info.setText("自买单号：" + data.getOrder_num());
                } else if (data.getType().equals("50")) {
                    info.setText("分享单号：" + data.getOrder_num());
                } else if (data.getType().equals("70")) {
                    info.setText("团提成单号：" + data.getOrder_num());
                }
                IncomeValueText money = (IncomeValueText) mView.findViewById(R.id.money);

                money.setText(quez);

            }
        }
    }
}
