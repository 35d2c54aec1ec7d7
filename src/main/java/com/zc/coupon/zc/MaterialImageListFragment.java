/*
 * Shows a paged list of image-and-text promotion items, where each row binds an image grid, an
 * optional label, body text and optional comment text, with handlers to copy text, preview images
 * and open a share screen. While the view exists, a receiver listens for short-link results and
 * login broadcasts. After login, getShareCode builds the share URL. It either requests a short
 * link or uses the URL directly, and renders a QR bitmap that getQrCodeBitmap returns. mShort_link
 * and shareUrl also feed the preview intent for type-2 items.
 */
package com.zc.coupon.zc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.coupon.activity.MaterialImageShareActivity;
import com.lf.coupon.activity.NewMainActivity;
import com.lf.tools.datacollect.DataCollect;
import com.lf.tools.share.ShortUrlLoader;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.SodukuGridView;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.barcode.Code;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 素材-图文
 */
public class MaterialImageListFragment extends BaseMaterialFragment {
    /**
     * Replaced with a new empty map each time a row's share area is tapped.
     */
    public HashMap<Integer, Bitmap> mBitmapList;
    /**
     * Holds the item whose share area was tapped most recently; it stays null until the first
     * share tap.
     */
    public MaterialBean curShareData;
    /**
     * The link encoded in the QR code: equal to shareUrl when no parameters are needed, otherwise
     * the short URL looked up after a short-link broadcast.
     */
    private String mShort_link;
    /**
     * Long share URL built by getShareCode; short-link broadcasts are ignored while it is empty,
     * and the preview falls back to it when mShort_link is empty.
     */
    private String shareUrl;
    /**
     * Null until getShareCode or the receiver renders it at 70dp.
     */
    private Bitmap qrCodeBitmap;
    /**
     * True between onResume and onStop, false otherwise.
     */
    private boolean isActivity;
    @Override
    public void onResume() {
        super.onResume();
        isActivity = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActivity = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onActivityCreated, so the receiver does not outlive the
        // view.
        getContext().unregisterReceiver(mShortUrlReceiver);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // One filter covers short-link results and both login actions, so a login while this
        // fragment exists triggers getShareCode.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ShortUrlLoader.getInstance(getContext()).getAction());
        filter.addAction(UserManager.getInstance().getLoginAction());
        filter.addAction(UserManager.getInstance().getRegistAndLoginAction());
        getContext().registerReceiver(mShortUrlReceiver, filter);
        // When not yet logged in, the share code waits for a successful login broadcast instead.
        if (UserManager.getInstance().isLogin()){
            getShareCode();
        }
    }
    /**
     * Reads agentShareUrl from Config, defaulting to a string resource. If it contains
     * "needParams=1", user_id, packageName and app_key are appended, and a short link is
     * requested, and the QR is drawn later by the receiver. Otherwise the URL is used as both
     * share and short link, and the QR is drawn at once. It reads the current user's id, so it is
     * only called when logged in.
     */
    private void getShareCode(){
        String url = Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl"));
        if(url.contains("needParams=1")){//需要参数
            shareUrl = url + "&user_id="+ UserManager.getInstance(getContext()).getUser().getUser_id() +
                    "&packageName=" + getContext().getPackageName() + "&app_key="+ getString(R.string.app_key);

            HashMap<String, String> params = new HashMap<>();
            params.put("long_link", shareUrl);
            // Type "2" tags the request; the receiver only handles short-link results whose type
            // extra is "2".
            params.put("type", "2");
            ShortUrlLoader.getInstance(getContext()).loadWithParams(params);
        }else{
            shareUrl = url;
            mShort_link = shareUrl;
            qrCodeBitmap = Code.create2DCode(mShort_link, UnitConvert.DpToPx(getContext(), 70));
        }
    }
    /**
     * Short-link results of type "2" update mShort_link and redraw the QR from the short URL
     * stored for shareUrl. Login or register-and-login broadcasts rerun getShareCode when their
     * status extra is true.
     */
    BroadcastReceiver mShortUrlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                if(intent.getAction().equals(ShortUrlLoader.getInstance(context).getAction())){//短链回来 更新二维码
                    String type = intent.getStringExtra("type");
                    if(!TextUtils.isEmpty(type) && type.equals("2")){
                        if(TextUtils.isEmpty(shareUrl)){
                            return;
                        }
                        // Looks up the short URL by the same long URL that getShareCode sent as
                        // long_link.
                        String short_url = ShortUrlLoader.getInstance(context).getShortUrl(shareUrl);
                        mShort_link = short_url;
                        qrCodeBitmap = Code.create2DCode(mShort_link, UnitConvert.DpToPx(MaterialImageListFragment.this.getContext(), 70));
                        if(isActivity){
                            return;
                        }
                    }
                }else if(intent.getAction().equals(UserManager.getInstance(App.mContext).getLoginAction())
                || intent.getAction().equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())){
                    // Defaults to false, so a login broadcast without this extra does not rebuild
                    // the share code.
                    boolean status = intent.getBooleanExtra("baseloader_status", false);
                    if(status ){
                        getShareCode();
                    }
                }
        }
    };
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root view gets no layout params from container.
        return View.inflate(getContext(), R.layout.fragment_rebate_detail, null);
    }

    @Override
    public FenYeMapLoader2<MaterialBean> getLoader() {
        // Items come from ZcInfoFenYeLoader; the type filter arrives in the LoadParam, which
        // MaterialTabFragment sets to type 2 for this page.
        return ZcInfoFenYeLoader.getInstance(getActivity());
    }

    @Override
    protected BaseFenYeModule getRVModule(LoadParam param) {
        // initNoDataModule runs every time a module is created for a load parameter.
        initNoDataModule();
        return new MyModule(param);
    }

    @Override
    public void goToLoad(LoadParam param) {
        super.goToLoad(param);
    }

    /**
     * Binds each MaterialBean to fragment_material_item_image_text. Whole-row clicks do nothing;
     * all actions sit on child views.
     */
    public class MyModule extends BaseFenYeModule {
        public MyModule(LoadParam params) {
            super(params);
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup paramViewGroup, Context paramContext, int paramInt) {
            return new MySimpleViewHolder(View.inflate(getContext(), R.layout.fragment_material_item_image_text, null), MaterialBean.class);
        }

        @Override
        public void onItemClick(View view, MaterialBean bean) {
        }

        public class MySimpleViewHolder extends SimpleViewHolder {
            public MySimpleViewHolder(View view, Class<MaterialBean> clazz) {
                super(view, clazz);
            }

            /**
             * Runs on every bind, so each listener is set again and captures the current item,
             * replacing those from the holder's previous item.
             */
            @Override
            public void onBindViewHolder(MaterialBean data) {
                super.onBindViewHolder(data);
                SodukuGridView book_relate_goods_gv = (SodukuGridView) mView.findViewById(R.id.images_gridview);
                // The grid adapter gets both the image list and the whole item.
                book_relate_goods_gv.setAdapter(new GeneralAdapter(getContext(), data.getImages(), data));

                book_relate_goods_gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Preview needs read/write permission; when the check fails, the tap does
                        // nothing.
                        if (!((NewMainActivity) getActivity()).checkREAD_WRITE_permission()) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.setClass(getContext(), GoodsImagePreActivity.class);
                        intent.putExtra("task_big_image_index", position);
                        ArrayList<String> list = new ArrayList<>();
                        for (MaterialBean.MaterialImage mi : data.getImages()) {
                            list.add(mi.getImage());
                        }
                        // Only type-2 items carry code_text, preferring the short link; before any
                        // share code exists, both are null and shareUrl (null) is passed.
                        if(data.getType() == 2){
                            intent.putExtra("code_text",TextUtils.isEmpty(mShort_link)?shareUrl:mShort_link);
                        }
                        intent.putStringArrayListExtra("imagepaths", list);
                        intent.putExtra("des_text", data.getText());
                        // Title and description fall back to fixed texts when the item leaves them
                        // empty.
                        if(TextUtils.isEmpty(data.getImage_title())){
                            intent.putExtra("image_title","扫码下载" + getString(R.string.app_name));
                        }else{
                            intent.putExtra("image_title",data.getImage_title());
                        }
                        if(TextUtils.isEmpty(data.getImage_des())){
                            intent.putExtra("image_des","和我一起购物省钱～");
                        }else{
                            intent.putExtra("image_des",data.getImage_des());
                        }

                        List<Pair<View, String>> ps = new ArrayList<>();
                        // The tapped grid cell is the shared element, under the transition name
                        // "transitionPic".
                        ps.add(Pair.create(view, "transitionPic"));
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                                ps.toArray(new Pair[ps.size()]));
                        ActivityCompat.startActivity(getContext(), intent, options.toBundle());
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_image_click));
                    }
                });
                // Shared by title and text: a null text is copied as "", then saved under
                // copy_info/copy_text; returning false leaves the long press unconsumed.
                View.OnLongClickListener listener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        CharSequence  text = data.getText();
                        String temp = (text == null ? "" : text).toString();
                        CouponManager.copy(getContext(),temp, false);
                        Toast.makeText(getContext(), "发圈文案已复制", Toast.LENGTH_LONG).show();
                        getContext().getSharedPreferences("copy_info", Context.MODE_PRIVATE).edit().putString("copy_text", temp).commit();
                        return false;
                    }
                };
                if(!TextUtils.isEmpty(data.getLabel())){
                    ((TextView)mView.findViewById(R.id.lable)).setVisibility(View.VISIBLE);
                    ((TextView)mView.findViewById(R.id.lable)).setText(data.getLabel());
                }else{
                    ((TextView)mView.findViewById(R.id.lable)).setVisibility(View.GONE);
                }
                // The body text goes through getCompleteUrl with its target TextView.
                getCompleteUrl(data.getText(),((TextView)mView.findViewById(R.id.text)));
                TextView shareV = (TextView) mView.findViewById(R.id.tv_copy_share_text);
                // Without comment text, the share-copy button is dimmed and the comment block is
                // hidden; otherwise the comment goes through replaceText before display.
                if(TextUtils.isEmpty(data.getCommentText()) ){//没有推荐语
                    shareV.setTextColor(getResources().getColor(R.color.module_1_text_3));
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.GONE);
                }else{
                    shareV.setTextColor(getResources().getColor(R.color.module_1_text_1));
                    String str =  data.getCommentText();
                    String commentText = replaceText(str);
                    getCompleteUrl(commentText,(TextView)mView.findViewById(R.id.tv_copy_text));
                    mView.findViewById(R.id.layout_goods_2).setVisibility(View.VISIBLE);
                }
                mView.findViewById(R.id.tv_copy_text_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyCommentText(data.getCommentText());
                    }
                });
                mView.findViewById(R.id.tv_copy_share_text).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // showLoginDialog returning true means the user is not logged in, so the
                        // copy is skipped.
                        if (CouponManager.showLoginDialog(getContext())){
                            return;
                        }
                        if(TextUtils.isEmpty(data.getCommentText())){
                            Toast.makeText(getContext(), getContext().getString(R.string.super_share_no_comment),Toast.LENGTH_LONG).show();
                        }else{
                            copyCommentText(data.getCommentText());
                        }
                    }
                });
                mView.findViewById(R.id.tv_copy_text).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (CouponManager.showLoginDialog(getContext())){
                            // Returning true consumes the long press, including when login is
                            // required.
                            return true;
                        }
                        if(TextUtils.isEmpty(data.getCommentText())){
                            Toast.makeText(getContext(), getContext().getString(R.string.super_share_no_comment),Toast.LENGTH_LONG).show();
                        }else{
                            copyCommentText(data.getCommentText());
                        }
                        return true;
                    }
                });
                mView.findViewById(R.id.tv_copy_text_tv).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same copy as the long-press listener, but persisted under
                        // coupon_clipboard/clipboard instead of copy_info/copy_text.
                        CharSequence  text = data.getText();
                        String temp = (text == null ? "" : text).toString();
                        CouponManager.copy(getContext(),temp, false);
                        Toast.makeText(getContext(), "发圈文案已复制", Toast.LENGTH_LONG).show();
                        getContext().getSharedPreferences("coupon_clipboard", Context.MODE_PRIVATE).edit().putString("clipboard", temp).commit();
                    }
                });
                mView.findViewById(R.id.title).setOnLongClickListener(listener);
                mView.findViewById(R.id.text).setOnLongClickListener(listener);
                mView.findViewById(R.id.text_coupons_num).setVisibility(View.GONE);
                // Requires login, and read/write permission only when the host is NewMainActivity.
                // It then records curShareData, collects the image URLs and opens
                // MaterialImageShareActivity with text, video URL and the processed comment.
                mView.findViewById(R.id.layout_share).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CouponManager.showLoginDialog(getContext())) {
                            return;
                        }
                        if(getActivity() instanceof NewMainActivity && !((NewMainActivity)getActivity()).checkREAD_WRITE_permission()){
                            return;
                        }
                        curShareData = data;
                        ArrayList<String> list = new ArrayList<>();
                        for(MaterialBean.MaterialImage ms : data.getImages()){
                            list.add(ms.getImage());
                        }
                        mBitmapList = new HashMap<>();
                        Intent intent = new Intent();
                        intent.setClass(getContext(), MaterialImageShareActivity.class);
                        intent.putStringArrayListExtra("imagepaths", list);
                        intent.putExtra("share_text",data.getText());
                        intent.putExtra("video_url", data.getVideoUrl());
                        if(!TextUtils.isEmpty(data.getCommentText())){
                            String commentText = data.getCommentText();
                            commentText = replaceText(commentText);
                            // The placeholder is replaced only when CouponShare.mShortShareUrl is
                            // non-empty; otherwise "{下载链接}" stays in share_link as is.
                            if(commentText.contains("{下载链接}")){//替换下载链接
                                String url = "";
                                if(!TextUtils.isEmpty(CouponShare.mShortShareUrl)){
                                    url = CouponShare.mShortShareUrl;
                                    commentText =  commentText.replace("{下载链接}",url);
                                }
                            }
                            intent.putExtra("share_link",commentText);
                        }
                        getContext().startActivity(intent);
                        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_image_share));
                    }
                });
            }
        }
    }

    @Override
    public Bitmap getQrCodeBitmap(String url) {
        // Ignores url and returns the cached bitmap, which is null until a share code has been
        // built.
        return qrCodeBitmap;
    }

    public interface ShortLinkListener{
        void get(String url);
    }
}
