/*
 * Shows a grid of category icons fetched from GoodsManager and opens a goods search for the tapped
 * category. onCreateView wires the grid and a retry view, then calls initData, which shows a wait
 * dialog and asks GoodsManager for the list. The listener forwards the result as a Message to
 * mInitHandler, which closes the dialog and either fills the grid or reveals the retry view.
 * Tapping the retry view hides it and runs initData again. When setIsTabContent(true) is called
 * before onActivityCreated, the toolbar gets a search hint, a message icon and an inbox menu item;
 * otherwise the toolbar is hidden.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lf.chat.view.MessageView;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.goods.ClassificationBean;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.WaitDialog;
import com.my.m.im.ImManager;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class ClassificationFragment2 extends Fragment implements Toolbar.OnMenuItemClickListener
{
	private boolean mIsInit;
	private View mNodataView;
	private MessageView mMessageView;

	public ClassificationFragment2()
	{

	}

	private boolean isTabContent = false;


	/**
	 * Read only in onActivityCreated, so it must be set before the fragment's activity is created
	 * to have any effect on the toolbar.
	 */
	public void setIsTabContent(boolean isTabContent)
	{
		this.isTabContent = isTabContent;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		Toolbar toolbar = (Toolbar)getView().findViewById(R.id.toolbar);


		if (isTabContent)
		{
			toolbar.setTitle("");
			// The logo is shown only when the running app's package name is exactly com.lf.coupon;
			// any other package gets no navigation icon.
			if (getContext().getPackageName().equals("com.lf.coupon"))
			{
				toolbar.setNavigationIcon(R.drawable.main_logo_bc);
			}

			toolbar.inflateMenu(R.menu.base);
			mMessageView = new MessageView(getContext());
			// The first item of R.menu.base displays mMessageView, which onResume refreshes;
			// mMessageView stays null when the toolbar is hidden, which is why onResume checks it.
			toolbar.getMenu().getItem(0).setActionView(mMessageView);
			// The search hint spans the toolbar width at 32 dp converted to pixels, centred, with
			// no start inset after the navigation icon.
			Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32));
			layoutParams.gravity = Gravity.CENTER;
			toolbar.setContentInsetStartWithNavigation(0);

			toolbar.addView(android.view.View.inflate(getContext(), R.layout.base_layout_search_hint, null), layoutParams);
			toolbar.setOnMenuItemClickListener(this);
		}
		else
		{
			toolbar.setVisibility(View.GONE);
		}

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_classification, null);
		mGridView = view.findViewById(R.id.activity_classification_contentview);
		mGridView.setOnItemClickListener(mOnItemClickListener);
		mNodataView = view.findViewById(R.id.fragment_classification_notice);
		mNodataView.setOnClickListener(mOnClickListener);
		TextView textView = mNodataView.findViewById(R.id.text_nodata);
		// The notice view serves both as the load-failure message and as the tap target that
		// retries the load.
		textView.setText(getString(R.string.load_failed));
		initData();
		return view;
	}

	/**
	 * Receives results from mGoodsResultListener: arg1 1 carries the category list in obj, arg1 0
	 * means no list arrived. In both cases the wait dialog opened by initData is closed first.
	 */
	Handler mInitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			WaitDialog.cancel(getActivity());

			if (msg.arg1 == 1)
			{
				List<ClassificationBean> CategoryChildrenList = (List<ClassificationBean>)msg.obj;
				mAdapter = new ClassificationAdapter(getActivity(), CategoryChildrenList);
				mGridView.setAdapter(mAdapter);
			}
			else if (msg.arg1 == 0)
			{
				 mNodataView.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Opens a wait dialog that mInitHandler closes once a result arrives; runs on view creation
	 * and again on every retry tap.
	 */
	public void initData()
	{
		WaitDialog.show(getActivity(), getString(R.string.data_load_loading), true);
		final GoodsManager goodsManager = GoodsManager.getInstance(getActivity());
		goodsManager.requestClassification(mGoodsResultListener);
	}


	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The category name is used both as the search word and as the screen title for
			// GoodsActivity.
			ClassificationBean classificationBean = mAdapter.getItem(position);
			Intent intent = new Intent(getActivity(), GoodsActivity.class);
			intent.putExtra("word", classificationBean.getName());
			intent.putExtra("title", classificationBean.getName());
			intent.putExtra("fromwhere", "classification");
			getActivity().startActivity(intent);
		}
	};

	GoodsManager.ClassificationResultListener mGoodsResultListener = new GoodsManager.ClassificationResultListener()
	{

		@Override
		public void loadClassification(int rcode, ArrayList<ClassificationBean> list)
		{
			// Only rcode -3 passes the list on; every other code leads to the retry view.
			if (rcode == -3)
			{
				Message message = mInitHandler.obtainMessage();
				message.arg1 = 1;
				message.obj = list;
				mInitHandler.sendMessage(message);
			}
			else
			{
				Message message = mInitHandler.obtainMessage();
				message.arg1 = 0;
				mInitHandler.sendMessage(message);
			}

		}

		@Override
		public void loadClassificationFail()
		{
		}
	};

	GridView mGridView;
	ClassificationAdapter mAdapter;

	View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v == mNodataView)
			{
				mNodataView.setVisibility(View.GONE);
				initData();
			}
		}
	};

	@Override
	public boolean onMenuItemClick(MenuItem menuItem)
	{
		if (menuItem.getItemId() == R.id.base)
		{
			// Opening the conversation list requires a logged-in user; otherwise a toast asks the
			// user to log in and the click is reported as not handled.
			if (UserManager.getInstance().isLogin())
			{
				startActivity(ImManager.getInstance().getIMKit().getConversationActivityIntent());
				return true;
			}
			Toast.makeText(getContext(), getString(R.string.fragment_myaccount_loginfirst), Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	@Override
	public void onResume()
	{
		if (mMessageView != null)
		{
			mMessageView.refreshMsg();
		}
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		WaitDialog.cancel(getActivity());
		// Cancels any open dialog first, then releases the shared GoodsManager instance.
		GoodsManager.getInstance(getActivity()).release();
	}

	/**
	 * Passes layout resource 0 to ArrayAdapter because getView inflates its own item layout; only
	 * the icon is drawn, loaded by Glide from getIcon().
	 */
	public class ClassificationAdapter extends ArrayAdapter<ClassificationBean>
	{

		public ClassificationAdapter(Context context, List<ClassificationBean> objects)
		{
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// A recycled row already carries its ViewHolder as a tag, so findViewById runs only
			// once per inflated row.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.activity_classification_listitem, null);
				viewHolder.imageView = convertView.findViewById(R.id.activity_classification_listitem_image);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder)convertView.getTag();
			}

			ClassificationBean classificationBean = getItem(position);
			Glide.with(getContext()).load(classificationBean.getIcon()).into(viewHolder.imageView);

			return convertView;
		}

		class ViewHolder
		{
			ImageView imageView;
			TextView nametext;
			TextView destext;
		}

	}

}
