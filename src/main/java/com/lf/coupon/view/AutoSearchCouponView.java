/*
 * Shows a prompt that a coupon may exist for a search word, and lets a logged-in user upload that
 * word with TklUpLoadLoader and wait for the result. mStatue moves through search, searching,
 * found, none and timeout, and refreshView and the button handler both branch on it. Two
 * broadcasts drive progress: the loader's own action starts a per-second countdown, and
 * BROADCAST_COUPON_AOTU_SEARCH carries the JSON result that ends it. The receiver is registered
 * when a search starts, registered again on reattach while still searching, and unregistered on
 * detach.
 */
package com.lf.coupon.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.TklUpLoadLoader;
import com.lf.tool.EmojiFilter;
import com.lf.tools.datacollect.DataCollect;
import com.my.m.user.UserManager;

import java.util.HashMap;

import org.json.JSONObject;

/*--------------------------------------------------------------------
 * 自动查找商品优惠券
 --------------------------------------------------------------------*/
public class AutoSearchCouponView extends RelativeLayout
{
	/**
	 * Action of the result broadcast; its "content" extra is a JSON string with an int "status"
	 * and, on success, a "coupon" array.
	 */
	public final static String BROADCAST_COUPON_AOTU_SEARCH = "com.lf.coupon.auto.search";
	private TextView mTextDes;
	private TextView mTextBtn;
	
	/**
	 * States held in mStatue; the numeric value is also what the tap event logs.
	 */
	private final int STATUE_SEARCH = 0;
	private final int STATUE_SEARCH_ING = 1;
	private final int STATUE_SEARCH_FIND = 2;
	private final int STATUE_SEARCH_NULL = 3;
	private final int STATUE_SEARCH_TIMEOUT = 4;
	
	private int mStatue = STATUE_SEARCH;
	private String mSearchWord;
	private GoodsBean mGoodsBean;
	
	public AutoSearchCouponView(Context context)
	{
		super(context);
		initView(context);
	}

	public AutoSearchCouponView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context)
	{
		View view = LayoutInflater.from(context).inflate(R.layout.view_coupon_auto_search, null);
		mTextDes = (TextView)view.findViewById(R.id.text_des);
		mTextBtn = (TextView)view.findViewById(R.id.text_btn);
		addView(view);
		
		mTextBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Logs the state at the moment of the tap, before the branch below may change it.
				DataCollect.getInstance(getContext()).addEvent(getContext(), App.string("statistics_auto_search_statue"), mStatue+"");
				
				if(mStatue == STATUE_SEARCH)
				{
					searchCoupon();
				}
				else if(mStatue == STATUE_SEARCH_ING)
				{
					// Cancelling stops the countdown but leaves the receiver registered; a later
					// result is dropped because the state is no longer SEARCH_ING.
					handler.removeCallbacks(runnable);
					mStatue = STATUE_SEARCH;
					refreshView();
				}
				else if(mStatue == STATUE_SEARCH_FIND)
				{
					// mGoodsBean is only set by the receiver when it moves to the found state, so
					// it is non-null in this branch.
					Intent intent = new Intent(getContext(), AliSdkWebViewProxyActivity.class);
					intent.putExtra("title", "商品详情");
					intent.putExtra("url", mGoodsBean.getPromote_links());
					intent.putExtra("goods_name", mGoodsBean.getGoods_name());
					intent.putExtra("goods_id", mGoodsBean.getGoods_id());
					intent.putExtra("from_where", "auto_search");
					getContext().startActivity(intent);
				}
			}
		});
		
		refreshView();
		
		try
		{
			// Object.toString gives "package.Class@hash", so for
			// "com.lf.coupon.activity.MainActivity@1a2b" this keeps "MainActivity"; if the indices
			// do not fit, the exception is swallowed and no show event is sent.
			String text = getContext().toString();
			text = text.substring(text.lastIndexOf(".")+1, text.indexOf("@"));
			
			DataCollect.getInstance(getContext()).addEvent(getContext(), App.string("statistics_auto_search_show"), text);
		}
		catch (Exception e)
		{
		}
	}
	
	/**--------------------------------------------------------------------
	 * 刷新界面
	 ---------------------------------------------------------------------*/
	public void refreshView()
	{
		// The found state has no branch here, because the receiver writes that text itself; the
		// searching branch leaves the button visible as before.
		if(mStatue == STATUE_SEARCH)
		{
			mTextDes.setText("这个商品可能有券哦");
			mTextBtn.setText("找券");
			// Needed because the none and timeout states hide the button and setSearchWord returns
			// to this state.
			mTextBtn.setVisibility(View.VISIBLE);
		}
		else if(mStatue == STATUE_SEARCH_ING)
		{
			mTextDes.setText("正在查找优惠券");
			mTextBtn.setText("取消");
		}
		else if(mStatue == STATUE_SEARCH_NULL || mStatue == STATUE_SEARCH_TIMEOUT)
		{
			mTextDes.setText("反复验证此商品无券，购买即可返利");
			mTextBtn.setVisibility(View.GONE);
		}
	}
	
	/**--------------------------------------------------------------------
	 * 设置搜索关键词
	 ---------------------------------------------------------------------*/
	public void setSearchWord(String word)
	{
		mSearchWord = word;
		// Any earlier result or timeout is discarded, so a new word can be searched again.
		mStatue = STATUE_SEARCH;
		refreshView();
	}
	
	/**--------------------------------------------------------------------
	 * 开始搜索优惠券
	 ---------------------------------------------------------------------*/
	private void searchCoupon()
	{
		// Without a login the state stays at search, so the user taps again after logging in.
		if(!UserManager.getInstance(getContext()).isLogin())
		{
			Toast.makeText(getContext(), App.string("fragment_myaccount_loginfirst"), Toast.LENGTH_SHORT).show();
			UserManager.login(getContext());
		}
		else
		{
			HashMap<String, String> params = new HashMap<>();
			params.put("user_id", UserManager.getInstance(getContext()).getUser().getUser_id());
            try
            {
                // If filtering throws, "words" is left out and the request is still sent.
                params.put("words", new EmojiFilter().filterEmoji(mSearchWord));
            }
            catch (Exception e)
            {
            }
			TklUpLoadLoader.getInstance(getContext()).loadWithParams(null, params);
			
			// The state must be SEARCH_ING before any broadcast arrives, or the receiver ignores
			// it.
			mStatue = STATUE_SEARCH_ING;
			refreshView();
			
			registerSearchReceiver();
		}
	}
	
	/**
	 * Tracks registration so it happens once and unregisterReceiver is only called for a
	 * registered receiver, which would otherwise throw IllegalArgumentException.
	 */
	private boolean mReceiverRegistered = false;
	
	private void registerSearchReceiver()
	{
		if(mReceiverRegistered)
		{
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(TklUpLoadLoader.getInstance(getContext()).getAction());
		filter.addAction(BROADCAST_COUPON_AOTU_SEARCH);
		// On API 33 and up the receiver is registered not exported, and below it asks senders for
		// the app's own signature permission, so broadcasts from other apps are not delivered.
		if(Build.VERSION.SDK_INT >= 33)
		{
			getContext().registerReceiver(mBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			getContext().registerReceiver(mBroadcastReceiver, filter, "com.lf.fanli.permission.C2D_MESSAGE", null);
		}
		mReceiverRegistered = true;
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// Detaching unregistered the receiver, so a search still running needs it back to get its
		// result.
		if(mStatue == STATUE_SEARCH_ING)
		{
			registerSearchReceiver();
		}
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(mReceiverRegistered)
		{
			getContext().unregisterReceiver(mBroadcastReceiver);
			mReceiverRegistered = false;
		}
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if(intent.getAction().equals(TklUpLoadLoader.getInstance(getContext()).getAction()))
			{
				intent.getBooleanExtra("baseloader_status", false);
				// Ignores the upload broadcast when the search was cancelled or already answered.
				if(mStatue != STATUE_SEARCH_ING)
				{
					return;
				}
				// The loader supplies the expected wait in seconds, and the first tick runs after
				// 100 ms.
				mTime = TklUpLoadLoader.getInstance(getContext()).getTime();
				handler.postDelayed(runnable, 100);
			}
			else if(intent.getAction().equals(BROADCAST_COUPON_AOTU_SEARCH))
			{
				if(mStatue != STATUE_SEARCH_ING)
				{
					return;
				}
				
				try
				{
					JSONObject obj = new JSONObject(intent.getStringExtra("content"));
					// Status 1 takes the first entry of "coupon" as the goods to open; any other
					// status ends in the no-coupon state.
					if(obj.getInt("status") == 1)
					{
						mStatue = STATUE_SEARCH_FIND;
						mGoodsBean = JSON.parseObject(obj.getJSONArray("coupon").get(0).toString(), GoodsBean.class);
						mTextDes.setText("已查找到"+mGoodsBean.getCut_money()+"元优惠券");
						mTextBtn.setText("领取");
					}
					else if(obj.getInt("status") == 0)
					{
						mStatue = STATUE_SEARCH_NULL;
						mTextDes.setText("反复验证此商品无券，购买即可返利");
						mTextBtn.setVisibility(View.GONE);
					}
					else
					{
						mStatue = STATUE_SEARCH_NULL;
						mTextDes.setText("反复验证此商品无券，购买即可返利");
						mTextBtn.setVisibility(View.GONE);
					}

					// Logs the raw status value, for example "1" or "0", as the result event.
					DataCollect.getInstance(getContext()).addEvent(getContext(), App.string("statistics_auto_search_result"), obj.getInt("status")+"");
				}
				catch (Exception e)
				{
				}
			}
		}
	};
	
	/**--------------------------------------------------------------------
	 * 搜索倒计时
	 ---------------------------------------------------------------------*/
	Handler handler = new Handler();
	/**
	 * Seconds left in the countdown, shown on each tick and then decremented.
	 */
	private int mTime;
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// A result that arrived first ends the ticking without a timeout.
			if(mStatue == STATUE_SEARCH_FIND || mStatue == STATUE_SEARCH_NULL)
			{
				return;
			}
			
			mTextDes.setText("正在查找优惠券，可能需要"+mTime+"s...");
			--mTime;
			// With mTime 3, ticks show 3s, 2s and 1s at about 0.1, 1.1 and 2.1 s; at 3.1 s "0s" is
			// overwritten at once by the timeout text.
			if(mTime < 0)
			{
				mStatue = STATUE_SEARCH_TIMEOUT;
				refreshView();
				
				DataCollect.getInstance(getContext()).addEvent(getContext(), App.string("statistics_auto_search_result"), "time_out");
			}
			else
			{
				// Schedules the next tick one second later on the same handler that cancel clears.
				handler.postDelayed(this, 1000);
			}
		}
	};

}
