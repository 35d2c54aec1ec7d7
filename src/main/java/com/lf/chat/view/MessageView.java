package com.lf.chat.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.R;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

public class MessageView extends RelativeLayout {

	private View mPromptView;
	private TextView mPromptTv;
	
	public MessageView(Context context) {
		super(context);
		initView(context);
	}

	public MessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(final Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.view_title_message, null);
		mPromptView = view.findViewById(R.id.layout_prompt);
		mPromptTv =  (TextView)view.findViewById(R.id.tv_prompt);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserManager.getInstance().isLogin()){
					Intent conversationActivityIntent = ImManager.getInstance().getIMKit().getConversationActivityIntent();
					context.startActivity(conversationActivityIntent);
				}else{
					Toast.makeText(MessageView.this.getContext(), context.getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		addView(view);
		refreshMsg();
		
		try{
			IntentFilter filter=new IntentFilter();
			filter.addAction("com.briroza.msg.new.message");
			filter.addAction(UserManager.getInstance().getLoginAction());
			filter.addAction(UserManager.getInstance().getRegistAndLoginAction());
			context.registerReceiver(mReceiver, filter);
		}catch(Exception e){
		}
	}

	public void refreshMsg(){
		try {
			int count = ImManager.getInstance().getUnReadMsg();
			if(count > 0){
				if(count > 99){
					count = 99;
				}
				mPromptTv.setText(""+count);
				mPromptView.setVisibility(View.VISIBLE);
			}else{
				mPromptView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	private BroadcastReceiver mReceiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isLogin = intent.getBooleanExtra("baseloader_status", false);
			if(isLogin){
				refreshMsg();
			}
		}		
	};
}
