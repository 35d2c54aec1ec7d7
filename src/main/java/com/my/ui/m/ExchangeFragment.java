/*
 * One exchange form, built from the "layout" and "type" arguments set by ExchangeActivity.
 * commitApply checks the amount, the account and an optional name, then submits the amount in
 * hundredths through ExchangeAddLoader while the apply button shows progress. The loader's result
 * broadcast is handled by a receiver registered in onActivityCreated and removed in onDestroy. It
 * stops the progress and then shows either a success dialog, whose button closes the activity, or
 * a toast with the failure message.
 */
package com.my.ui.m;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dd.CircularProgressButton;
import com.lf.controler.tools.Config;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.FontHelper;
import com.my.app.R;
import com.my.m.exchange.ExchangeAddLoader;

import java.util.HashMap;

public class ExchangeFragment extends Fragment implements DialogClickListener {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A positive "extra_value" from ExchangeActivity.start, given in hundredths, is shown
        // after division by 100. The field is made non-focusable so the preset amount cannot be
        // edited.
        int value = getActivity().getIntent().getIntExtra("extra_value", 0);
        if (value > 0) {
            EditText editText = (EditText) getView().findViewById(R.id.exchange_edit_value);
            editText.setText(IncomeUtils.divide100(value) + "");
            editText.setFocusable(false);
        }

        // 注册兑换申请结果广播
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(ExchangeAddLoader.getInstance().getAction());
        // Each page registers its own receiver; the visibility check in onReceive keeps hidden
        // pages from reacting.
        getContext().registerReceiver(mReceiver, iFilter);

        ((TextView) getView().findViewById(R.id.exchange_text_note))
                .setText(String.format(getString(R.string.exchange_err_min_exchange),
                        IncomeUtils.divide100(Config.getConfig().getInt("exchange_min", 3000))));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layout = getArguments().getInt("layout");
        View view = inflater.inflate(layout, null);
        FontHelper.applyFont(getContext(), view, "app_font.ttf");
        return view;
    }

    public void commitApply(View view) {
        EditText editTextValue = (EditText) getView().findViewById(R.id.exchange_edit_value);
        String valueStr = editTextValue.getText().toString();
        // Empty and non-numeric input both get the same no-value error.
        if (TextUtils.isEmpty(valueStr)) {
            editTextValue.setError(getString(R.string.exchange_err_no_value));
            return;
        }

        float inputValue;
        try {
            inputValue = Float.valueOf(valueStr);
        } catch (NumberFormatException e) {
            editTextValue.setError(getString(R.string.exchange_err_no_value));
            return;
        }

        // The minimum comes from config key "exchange_min" in hundredths, default 3000, and is
        // converted the same way as the preset amount before the comparison.
        float minValue = IncomeUtils.divide100(Config.getConfig().getInt("exchange_min", 3000));
        if (inputValue < minValue) {
            editTextValue.setError(String.format(getString(R.string.exchange_err_min_exchange), minValue));
            return;
        }

        EditText editTextAccount = (EditText) getView().findViewById(R.id.exchange_edit_account);
        String accountStr = editTextAccount.getText().toString();
        // The account must not be empty. On a type 10 page it must also be 11 characters long or
        // contain "@", so "a@b" passes and a 10-character string without "@" fails.
        if (TextUtils.isEmpty(accountStr) || (getArguments().getInt("type") == 10 && accountStr.length() != 11 && !accountStr.contains("@"))) {
            editTextAccount.setError(getString(R.string.exchange_err_account));
            return;
        }

        String name = null;
        EditText editTextName = (EditText) getView().findViewById(R.id.exchange_edit_name);
        // A layout without a name field leaves name null and skips this check.
        if (editTextName != null) {
            name = editTextName.getText().toString();
            if (TextUtils.isEmpty(name)) {
                editTextName.setError(getString(R.string.exchange_err_name));
                return;
            }
        }

        // The amount is sent in hundredths: "30.5" becomes 3050. Math.round absorbs float error in
        // the product.
        ExchangeAddLoader.getInstance().add(Math.round(Float.valueOf(valueStr) * 100), getArguments().getInt("type"), accountStr, name);
        showProgress(true);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every page receives the same broadcast, and only the page the user is viewing goes
            // on to handle it.
            if (!getUserVisibleHint()) {
                return;
            }

            String action = intent.getAction();
            boolean status = intent.getBooleanExtra("baseloader_status", false);

            // Progress is reset before the action and status are checked.
            showProgress(false);
            if (action.equals(ExchangeAddLoader.getInstance().getAction())) {
                if (status) {
                    HashMap<Integer, String> text = new HashMap<>();
                    text.put(R.id.base_dialog_text_title, getString(R.string.exchange_apply_success_title));
                    text.put(R.id.base_dialog_text_message, getString(R.string.exchange_apply_success_content));
                    text.put(R.id.base_dialog_text_button, getString(R.string.common_ok));

                    View dialog = View.inflate(getContext(), R.layout.base_layout_dialog, null);
                    // The fragment itself is the click listener, so the dialog's button reaches
                    // onDialogItemClick.
                    DialogManager.getDialogManager().onShow(getActivity(), dialog, text, "exchange", ExchangeFragment.this);
                } else {
                    // On failure, the loader's "message" extra is shown.
                    Toast.makeText(getContext(), intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public void onDialogItemClick(View view, String tag) {
        if (view.getId() == R.id.base_dialog_text_button) {
            // OK on the success dialog closes the whole exchange screen.
            getActivity().finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(boolean visible) {
        CircularProgressButton button = (CircularProgressButton) getView().findViewById(R.id.exchange_button_apply);
        if (visible) {
            // To show the busy state, indeterminate mode is set and progress goes from 0 to 50;
            // hiding only sets progress back to 0.
            button.setIndeterminateProgressMode(true);
            button.setProgress(0);
            button.setProgress(50);
        } else {
            button.setProgress(0);
        }
    }
}
