/*
 * Shows an invitation card. Its text is a configurable template filled with the user's invitation
 * code and the app name, followed by a share link. When the configured link carries needParams=1,
 * user and app details are appended and a short link is requested. The text is set when that
 * request returns, using the short link on success and the long one otherwise. Tapping the card
 * opens a bottom share popup that is built once and reused; picking a channel, cancelling or
 * dismissing the popup all close the activity.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShareBean;
import com.lf.tools.share.ShareGridView;
import com.lf.tools.share.ShareManager;
import com.lf.tools.share.SharePlatform;
import com.lf.tools.share.ShortUrlCallBackLoader;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyAgentShareActivity extends Activity implements View.OnClickListener{

    private String shareUrl;
    private String shareContent;
    /**
     * Created during construction on the main thread, so runnables posted from the loader callback
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Built lazily on the first tap of the card and reused on later taps.
     */
    private PopupWindow mSharePop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_agent_hongbao);

        findViewById(App.id("layout_hongbao")).setOnClickListener(this);
        findViewById(App.id("image_close")).setOnClickListener(this);
        final TextView shareText = findViewById(App.id("tv_content"));

        // A missing or failing config value falls back to the bundled string below.
        try{
            shareContent = Config.getConfig().getString("share_agent_content");
        }catch(Exception e){
        }

        if(shareContent == null || shareContent.length()<1){
            shareContent = App.string("layout_share_app_agent_content");
        }
        //用用户口令替换
        shareContent = shareContent.replaceAll("code", "#" + UserManager.getInstance(this).getUser().getInvitation_code() + "#");
        shareContent = shareContent.replaceAll("app_name", App.string("app_name"));

        // The config value, with the bundled share URL string as the default.
        shareUrl = Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl"));
        //生成短链
        if(shareUrl.contains("needParams=1")){
            shareUrl = shareUrl + "&user_id="+UserManager.getInstance(this).getUser().getUser_id()+ "&packageName=" + getPackageName()+ "&app_key=" + getString(R.string.app_key);
            ShortUrlCallBackLoader loader = new ShortUrlCallBackLoader(this, new BaseCallBackLoader.LoaderListener() {
                @Override
                public void onloadOver(boolean bSuccess, String errorMsg, HashMap<String, String> map, BaseCallBackLoader loader) {
                    // On failure shareUrl stays the long link with its added parameters; the text
                    // is set in either case.
                    if(bSuccess){
                        ShortUrlCallBackLoader shortLoader = (ShortUrlCallBackLoader)loader;
                        String shortURl = shortLoader.getShortUrl();
                        MyAgentShareActivity.this.shareUrl = shortURl;
                    }
                    // The TextView update is posted to mHandler so it runs on the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            shareText.setText(shareContent + "\n" + shareUrl);
                        }
                    });
                }
            });
            HashMap<String, String> params = new HashMap<>();
            params.put("long_link", shareUrl);
            loader.loadWithParams(params);
        }else{
            shareText.setText(shareContent + "\n" + shareUrl);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == App.id("layout_hongbao")){
            showSharePopWindow();
            DataCollect.getInstance(App.mContext).addEvent(App.mContext, App.string("statistics_agent_share"), "click_share");
        }else if(v.getId() == App.id("layout_coupondetail_share_cancel")){
            // The cancel view exists only inside the popup, so mSharePop is already built when
            // this fires.
            mSharePop.dismiss();
        }else if(v.getId() == App.id("image_close")){
            finish();
        }
    }

    private void showSharePopWindow() {
        if(mSharePop == null){

            // Screen width in pixels, used to make the popup span the full display width.
            WindowManager wm = this.getWindow().getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            View v2 = LayoutInflater.from(this).inflate(R.layout.layout_coupondetail_share, null);
            v2.findViewById(R.id.layout_coupondetail_share_des).setVisibility(View.GONE);
            v2.findViewById(R.id.layout_coupondetail_share_cancel).setOnClickListener(this);
            ((TextView)v2.findViewById(R.id.tv_title)).setText("邀请下线");
            ShareGridView shareGrid = v2.findViewById(R.id.share_grid);

            List<Object> sharePlatforms = new ArrayList<>();
            sharePlatforms.add(SharePlatform.WX_LOCAL);
            sharePlatforms.add(SharePlatform.WEIXIN_FRIEND);
            sharePlatforms.add(SharePlatform.QQ_LOCAL);
            sharePlatforms.add(SharePlatform.QQ_ZONE);
            shareGrid.setShareChannel(sharePlatforms);
            shareGrid.addShareChannel("二维码", R.drawable.code_fill, AgentSharePlatform.CODE);
            shareGrid.setColumns(6);
            ShareBean shareBean = new ShareBean();
            shareBean.setUrl(shareUrl);
            shareBean.setContent(shareContent);
            shareBean.setTitle(getString(R.string.fragment_underline_invite_title));
            shareGrid.setShareBean(shareBean);
            shareGrid.setOverrideClick(new ShareGridView.OverrideClick(){
                @Override
                public boolean shouldOverrideClick(Object object){
                    // For QQ_ZONE and WEIXIN_FRIEND the share is replaced by copying shareContent,
                    // the text without the link, to the clipboard. True tells the grid the click
                    // was handled.
                    if(object == SharePlatform.QQ_ZONE || object == SharePlatform.WEIXIN_FRIEND){
                        if(object == SharePlatform.QQ_ZONE) {
                            Toast.makeText(MyAgentShareActivity.this, "口令已复制，去空间粘贴吧", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(MyAgentShareActivity.this, "口令已复制，去朋友圈粘贴吧", Toast.LENGTH_SHORT).show();
                        }
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        String content = shareContent;
                        String resUrl = content;
                        ClipData mClipData = ClipData.newPlainText("label", resUrl);
                        cm.setPrimaryClip(mClipData);
                        mSharePop.dismiss();
                        finish();
                        return true;
                    }else if(object == AgentSharePlatform.CODE){
                        ShareBean shareBeanLocal = new ShareBean();
                        shareBeanLocal.setUrl(shareUrl);
                        ShareManager.getInstance(MyAgentShareActivity.this).setShareBean(shareBeanLocal);
                        Intent intent = new Intent(MyAgentShareActivity.this, CodeShareActivity.class);
                        intent.putExtra("shareUrl", shareUrl);
                        startActivity(intent);
                        mSharePop.dismiss();
                        finish();
                        return true;
                    }
                    // For any other channel the popup closes and the activity finishes, then false
                    // is returned.
                    mSharePop.dismiss();
                    finish();
                    return false;
                }
            });
            // Full screen width, with height wrapping the content.
            mSharePop = new PopupWindow(v2, outMetrics.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Focusable, with a background drawable set, so touches outside the popup and the back
            // key dismiss it.
            mSharePop.setFocusable(true);
            mSharePop.setBackgroundDrawable(new BitmapDrawable());
            mSharePop.setAnimationStyle(R.style.PopupAnimation);
            // Every dismissal, including outside touches and the dismiss calls above, finishes the
            // activity.
            mSharePop.setOnDismissListener(mPopWindowDismissListener);
        }

        // Toggles the popup: if hidden it shows at the bottom of the decor view, otherwise it is
        // dismissed, which also finishes the activity through the listener.
        if (mSharePop != null && !mSharePop.isShowing()) {
            View rootView = getWindow().getDecorView();
            mSharePop.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
        } else {
            if (mSharePop != null && mSharePop.isShowing()) {
                mSharePop.dismiss();
            }
        }
    }

    PopupWindow.OnDismissListener mPopWindowDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            finish();
        }
    };

    /**
     * An extra channel marker added to the share grid and compared by identity in
     * shouldOverrideClick.
     */
    public enum AgentSharePlatform{
        CODE
    }
}
