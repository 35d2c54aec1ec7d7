/*
 * Puts a toolbar over MaterialXBFragment's content. After the activity is created, it adds the
 * base menu, a MessageView on the first menu item, and a centred hint bar whose text reads 线报. The
 * setup matches TabRebateFragment's toolbar, except that the MessageView is kept in this class's
 * own field.
 */
package com.lf.coupon.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.lf.chat.view.MessageView;
import com.lf.coupon.R;
import com.lf.view.tools.UnitConvert;
import com.zc.coupon.zc.MaterialXBFragment;

public class TabXBFragment extends MaterialXBFragment
{

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Runs here rather than in onCreateView because initToolbar finds the toolbar through
		// getView(), which is set only after onCreateView returns.
		initToolbar();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = View.inflate(getContext(), R.layout.fragment_moban_xb,null);
		return view;

	}
 	/**
 	 * Holds the MessageView placed on the toolbar's first menu item by initToolbar.
 	 */
 	private MessageView mMessageView;
	public void initToolbar(){
		Toolbar toolbar =(Toolbar) getView().findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.base);

		mMessageView = new MessageView(getContext());
		toolbar.getMenu().getItem(0).setActionView(mMessageView);

		//添加 搜索框
		Toolbar.LayoutParams view_layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32)
		);		
		view_layoutParams.gravity = Gravity.CENTER;
		toolbar.setContentInsetStartWithNavigation(0);
		View view = View.inflate(getContext(),R.layout.qq_layout_rebate_hint,null);
		((TextView) (view.findViewById(R.id.search_hint_text))).setText("线报");

		toolbar.addView(view,view_layoutParams);

		toolbar.setPadding(0, UnitConvert.DpToPx(getContext() ,26),0,0);
	}
}
