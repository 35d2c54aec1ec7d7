/*
 * Lets a user ask for a rebate on an order by typing its number. The submit button or the
 * keyboard's GO action calls applyRebateOrder. It shows a wait dialog, registers
 * mBroadcastReceiver once for the loader's action, and starts ApplyRebateLoader with user_id and
 * order_num. The receiver closes the dialog and reads the "baseloader_status" extra, then shows a
 * success layout or a fail layout with the reason and a link to an IM conversation. onDestroy
 * unregisters the receiver only if it was registered, and releases the loader.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.R;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;
import com.my.ui.BaseTitleActivity;

import java.util.HashMap;

public class ApplyRebateActivity extends BaseTitleActivity {

	private EditText mOrderIdEdit;
	/**
	 * Set to true on the first submit once the receiver is registered. It prevents a second
	 * registration and tells onDestroy whether to unregister.
	 */
	private boolean mInitBr;
	/**
	 * The same tag shows and cancels the reminder dialog.
	 */
	private String mDialog_CopyCommand = "Dialog_CopyCommand";
	DialogClickListener mDialogClickListener = new DialogClickListener(){
		@Override
		public void onDialogItemClick(View v, String dialogTag) {
			// The first button only closes the dialog. The second button opens the order list page
			// in AliSdkWebViewProxyActivity, with a statistics source, and then closes the dialog.
			if (v.getId() == R.id.dialog_copy_command_firstbtn){
				DialogManager.getDialogManager().onCancel(ApplyRebateActivity.this, mDialog_CopyCommand);
			}else if (v.getId() == R.id.dialog_copy_command_secondbtn){
				Intent intent = new Intent(ApplyRebateActivity.this, AliSdkWebViewProxyActivity.class);
				intent.putExtra("title", getResources().getString(R.string.fragment_myaccount_order));
				intent.putExtra("url", "http://h5.m.taobao.com/mlapp/olist.html");
				intent.putExtra("fromwhere", getString(R.string.statistics_myorder));
				startActivity(intent);
				DialogManager.getDialogManager().onCancel(ApplyRebateActivity.this, mDialog_CopyCommand);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyrebate);
		findViewById(R.id.activity_applyrebate_submit).setOnClickListener(mOnClickListener);
		mOrderIdEdit = (EditText) findViewById(R.id.activity_applyrebate_editorder);
		mOrderIdEdit.setOnEditorActionListener(mOnEditActionListener);
		findViewById(R.id.activity_applyrebate_des_detail).setOnClickListener(mOnClickListener);
		DataCollect.getInstance(this).onceEvent(this, getString(R.string.statistics_enter_rebate));
	}

	/**
	 * Maps each button id to its label text. DialogManager shows the view under
	 * mDialog_CopyCommand and sends button clicks to mDialogClickListener.
	 */
	public void showDialog(){
		View view = LayoutInflater.from(ApplyRebateActivity.this).inflate(R.layout.dialog_rebate_remind, null);
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		map.put(R.id.dialog_copy_command_firstbtn, getString(R.string.dialog_rebate_remind_first));
		map.put(R.id.dialog_copy_command_secondbtn, getString(R.string.dialog_rebate_remind_second));
		DialogManager.getDialogManager().onShow(this, view, map, mDialog_CopyCommand, mDialogClickListener);
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This listener serves three views; the fail-contact view only gets it after
			// showApplyFailView runs.
			if (R.id.activity_applyrebate_submit == v.getId()) {
				applyRebateOrder();
			} else if (R.id.activity_applyrebate_des_detail == v.getId()) {
				Intent intent = new Intent(ApplyRebateActivity.this, WebActivity.class);
				intent.putExtra("title", getString(R.string.activity_applyrebate));
				intent.putExtra("showUri", getString(R.string.applyrebate_by_user));
				startActivity(intent);
			} else if (R.id.layout_activity_applyrebate_fail_contact == v.getId()) {
				Intent intent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
				startActivity(intent);
			}

		}
	};

	TextView.OnEditorActionListener mOnEditActionListener = new TextView.OnEditorActionListener(){
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only GO starts a submission, but returning true consumes every editor action.
			if (actionId == EditorInfo.IME_ACTION_GO){
				applyRebateOrder();
			}
			return true;
		}
	};

	private void applyRebateOrder(){
		// With empty input, a toast asks for an order id and no request is sent.
		if (mOrderIdEdit.getText().toString() != null && mOrderIdEdit.getText().toString().length() > 0) {
			// The dialog stays up until the receiver cancels it, whether the result is success or
			// failure.
			WaitDialog.show(this, getString(R.string.activity_applywait), true);
			HashMap<String, String> queryParamsMap = new HashMap<String, String>();
			queryParamsMap.put("user_id", UserManager.getInstance(ApplyRebateActivity.this).getUser().getUser_id());
			queryParamsMap.put("order_num", mOrderIdEdit.getText().toString().trim());
			queryParamsMap.put("order_num", mOrderIdEdit.getText().toString().trim());
			// The receiver is registered on first use, so leaving without submitting needs no
			// unregister.
			if (!mInitBr) {
				IntentFilter intentFilter = new IntentFilter(ApplyRebateLoader.getInstance(this).getAction());
				registerReceiver(mBroadcastReceiver, intentFilter);
				mInitBr = true;
			}
			DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_apply_rebate_frequency));
			DataCollect.getInstance(this).onceEvent(this, getString(R.string.statistics_apply_rebate_person));
			// The result does not come back here; it arrives later as a broadcast on the loader's
			// action.
			ApplyRebateLoader.getInstance(this).loadResource(null, queryParamsMap);
		} else {
			Toast.makeText(ApplyRebateActivity.this, getString(R.string.activity_applyrebate_typeorderid), Toast.LENGTH_SHORT).show();
		}
	}

	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra counts as false, so it shows the failure toast.
			boolean sucess = intent.getBooleanExtra("baseloader_status", false);
			WaitDialog.cancel(ApplyRebateActivity.this);
			if (sucess) {
				// After a successful load, the parsed record is read from the loader instance.
				RebateRecord record = (RebateRecord)ApplyRebateLoader.getInstance(ApplyRebateActivity.this).get();
				// Status 0 or 1 counts as success; any other status shows the fail view with its
				// failure info.
				if (record.getStatus() == 1 || record.getStatus() == 0){
					showApplySuccessView(record);
				} else {
					showApplyFailView(record);
				}
			}else {
				Toast.makeText(ApplyRebateActivity.this, getString(R.string.activity_applyrebate_applyfail), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void showApplySuccessView(RebateRecord record){
		findViewById(R.id.layout_activity_applyrebate_success).setVisibility(View.VISIBLE);
	}

	private void showApplyFailView(RebateRecord record){
		// The failure reason is filled in, and the contact text is wired to open the IM
		// conversation.
		findViewById(R.id.layout_activity_applyrebate_fail).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.layout_activity_applyrebate_fail_reason)).setText(record.getFailure_info());
		((TextView)findViewById(R.id.layout_activity_applyrebate_fail_contact)).setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if it was registered, because unregistering an unknown
		// receiver throws IllegalArgumentException.
		if (mInitBr) {
			unregisterReceiver(mBroadcastReceiver);
		}
		ApplyRebateLoader.getInstance(this).release();
	}
}
