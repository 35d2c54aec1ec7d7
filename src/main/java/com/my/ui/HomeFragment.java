/*
 * Shows the home layout and fills its toolbar in onActivityCreated, once the view from
 * onCreateView exists: an empty title with no navigation icon, a message icon on the first menu
 * item and a centred search hint. Tapping that item opens the IM conversation screen only after
 * the login check passes.
 */
package com.my.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.lf.view.tools.UnitConvert;
import com.my.app.R;
import com.my.m.im.ImManager;

public class HomeFragment extends Fragment implements Toolbar.OnMenuItemClickListener{


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Toolbar toolbar = (Toolbar) this.getView().findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setNavigationIcon(null);
        toolbar.inflateMenu(R.menu.base);
        toolbar.getMenu().getItem(0).setIcon(R.drawable.message_light);
        // The search hint fills the width at 32dp high, converted to pixels for the screen's
        // density.
        Toolbar.LayoutParams layoutParams  = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, UnitConvert.DpToPx(getContext(),32.0F));
        layoutParams.gravity = Gravity.CENTER;
        toolbar.setContentInsetStartWithNavigation(0);
        toolbar.addView(View.inflate(getContext(),R.layout.base_layout_search_hint,null),layoutParams);
        toolbar.setOnMenuItemClickListener(this);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_activity_home,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returning false when the login check fails or for any other item reports the click as
        // unhandled.
        if (item.getItemId() == R.id.base){
            if (UserLoginActivity.checkLogin(getContext(),"home")) {
                startActivity(ImManager.getInstance().getIMKit().getConversationActivityIntent());
                return true;
            }else {
                return  false;
            }
        } else {
            return  false;
        }

    }
}
