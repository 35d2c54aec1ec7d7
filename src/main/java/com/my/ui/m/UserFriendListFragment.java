/*
 * Shows the invited friends as a paged list on SimpleFenYeFragment3. getLoader returns the shared
 * UserFriendListLoader instance, and getRVModule wraps each LoadParam in a MyModule. MyModule
 * inflates the item layout into a SimpleViewHolder bound to UserFriend. Taps on items do nothing.
 */
package com.my.ui.m;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.my.app.R;
import com.my.m.userfriend.UserFriend;
import com.my.m.userfriend.UserFriendListLoader;

/**
 * 我邀请的好友列表，分页由 UserFriendListLoader 加载；每项按字段名显示在同名的控件上
 */
public class UserFriendListFragment extends SimpleFenYeFragment3<UserFriend> {

    @Override
    protected FenYeMapLoader2<UserFriend> getLoader() {
        return UserFriendListLoader.getInstance();
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam loadParam) {
        return new MyModule(loadParam);
    }

    public class MyModule extends BaseFenYeModule {

        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public RVModule<UserFriend>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            // With a null parent, View.inflate does not apply the layout params of the item's
            // root.
            return new SimpleViewHolder(View.inflate(getContext(), R.layout.base_layout_user_friend_item, null), UserFriend.class);
        }

        @Override
        public void onItemClick(View view, UserFriend data) {
        }
    }
}
