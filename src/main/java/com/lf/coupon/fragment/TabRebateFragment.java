/*
 * Gives RebateFragment its own layout and toolbar. The toolbar gets the base menu, a MessageView
 * as the action view of its first item, and a rebate hint bar across its width.
 */
package com.lf.coupon.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.lf.chat.view.MessageView;
import com.lf.coupon.R;
import com.lf.view.tools.UnitConvert;

public class TabRebateFragment extends RebateFragment
{

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_tab_rebate_tab,null);
		return view;
	}

	@Override
	public void initToolbar() {
		Toolbar toolbar =(Toolbar) getView().findViewById(R.id.toolbar);
		toolbar.inflateMenu(R.menu.base);

		// The MessageView is handed to setmMessageView, then read back through getmMessageView
		// when it becomes the first menu item's action view.
		setmMessageView(new MessageView(getContext()));
		toolbar.getMenu().getItem(0).setActionView(getmMessageView());

		//添加 搜索框
		Toolbar.LayoutParams view_layoutParams = new Toolbar.LayoutParams(
                Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(), 32)
		);		
		view_layoutParams.gravity = Gravity.CENTER;
		toolbar.setContentInsetStartWithNavigation(0);
		View view = View.inflate(getContext(),R.layout.qq_layout_rebate_hint,null);
		toolbar.addView(view,view_layoutParams);

		// The hint bar is 32 dp high, full width and centred, and the 26 dp top padding pushes the
		// whole toolbar content down.
		toolbar.setPadding(0, UnitConvert.DpToPx(getContext() ,26),0,0);
	}
}
