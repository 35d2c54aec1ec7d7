/*
 * Shows the friend-invitation screen: onCreate attaches a UserFriendListFragment with a header
 * view and empty load parameters, then starts at most one of two loads. inviteFriend logs a click
 * event, stops if the login check fails, and otherwise shares a link built from the configured
 * host, the user id and the app's identifiers. showHelp opens the configured help page in
 * WebActivity. Both handlers take a View, the signature that Android's android:onClick attribute
 * expects.
 */
package com.my.ui.m;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareImage;
import com.lf.tools.share.ShareManager;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.m.userfriend.UserFriendCodeLoader;
import com.my.m.userfriend.UserFriendDetailLoader;
import com.my.ui.BaseActivity;
import com.my.ui.UserLoginActivity;

public class UserFriendActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_activity_title);
        UserFriendListFragment fragment = new UserFriendListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        // commit() is asynchronous, so the header and parameters are set before the fragment
        // builds its view.
        fragment.addHead(View.inflate(this, R.layout.base_layout_user_friend_head, null));
        fragment.setLoadParam(new LoadParam());


        // If the detail has never loaded, only it is loaded; otherwise the code loader runs only
        // when the detail has no code and the code loader has never loaded either.
        if (UserFriendDetailLoader.getInstance().getLoadingStaus() == NetLoader.EnumLoadingStatus
                .UnLoad) {
            UserFriendDetailLoader.getInstance().loadWithParams(null, null);
        } else if (TextUtils.isEmpty(UserFriendDetailLoader.getInstance().getCode())
                && UserFriendCodeLoader.getInstance().getLoadingStaus() == NetLoader
                .EnumLoadingStatus
                .UnLoad) {
            UserFriendCodeLoader.getInstance().loadWithParams(null, null);
        }
    }

    public void inviteFriend(View view) {
        // The click is recorded before the login check, so it counts even when the user is not
        // logged in.
        DataCollect.getInstance(App.mContext).addEvent(this,"clicke_invite_friend");
        if (!UserLoginActivity.checkLogin(this,"invite_friend")) return;

        ShareBean shareBean = new ShareBean();

        String source_id = UserManager
                .getInstance().getUser().getUser_id();
        String appKey = getString(R.string.app_key);
        String packageName = getPackageName();
        String currVersion = SoftwareData.getAppliactionVersion(this);
        String channel = SoftwareData.getMetaData("UMENG_CHANNEL", this);


        // The configured "host" value wins, with the org_url resource as fallback; the help link
        // uses the same rule.
        String host = Config.getConfig().getString("host", getString(R.string.org_url));

        // The five values fill the invite format's placeholders in this order: user id, app key,
        // package name, version, channel.
        String url = host + String.format(getString(R.string.org_url_invite_friend), source_id,
                appKey, packageName, currVersion, channel);

        shareBean.setUrl(url);

        shareBean.setImage(new ShareImage(this, R.mipmap.ic_launcher));
        // The share text and title can be overridden through the "share_content" and "share_title"
        // config keys, falling back to string resources.
        shareBean.setContent(Config.getConfig().getString("share_content", getString(R.string.me_share_content)));
        shareBean.setTitle(Config.getConfig().getString("share_title", getString(R.string.me_share_title)));

        ShareManager.getInstance(this).openShare(this, shareBean, null);
    }

    public void showHelp(View view) {
        String host = Config.getConfig().getString("host", getString(R.string.org_url));
        // The help URL is the host plus a fixed path resource, with no user-specific parameters.
        String url = host + (getString(R.string.org_url_invite_help));
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

}
