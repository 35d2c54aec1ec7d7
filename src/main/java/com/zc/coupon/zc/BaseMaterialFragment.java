/*
 * Fragment built on LabelMaterialFragment that shows paged material items from ZcInfoFenYeLoader
 * and helps share them. GeneralAdapter fills an image grid of at most nine cells, marks videos and
 * puts a "+N" count over the last cell when more images exist. getCompleteUrl swaps each URL in a
 * text for a colored, tappable placeholder that opens WebActivity with that URL. copyCommentText
 * fills the invite-code, app-name and download-link tokens before copying. When no short link is
 * cached in CouponShare, it fetches one first, and the copy reruns from the fetch callback through
 * mHandler.
 */
package com.zc.coupon.zc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.CouponManager;
import com.lf.coupon.CouponShare;
import com.lf.coupon.R;
import com.lf.tools.share.ShortUrlCallBackLoader;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.activity.WebActivity;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseMaterialFragment extends LabelMaterialFragment {

    /**
     * Created without a Looper, so it posts to the thread that constructs the fragment; the rerun
     * after the short-link fetch goes through it.
     */
    private Handler mHandler = new Handler();
    /**
     * True between onResume and onStop.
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout_ attributes on the layout's root element are
        // not applied as layout params.
        return View.inflate(getContext(), R.layout.fragment_rebate_detail, null);
    }

    @Override
    protected SimpleFenYeFragment3<MaterialBean>.BaseFenYeModule getRVModule(LoadParam loadParam) {
        return null;
    }

    @Override
    public FenYeMapLoader2<MaterialBean> getLoader() {
        return ZcInfoFenYeLoader.getInstance(getActivity());
    }

    @Override
    public void goToLoad(LoadParam iLoadParam) {
        super.goToLoad(iLoadParam);
    }

    public class GeneralAdapter extends ArrayAdapter<MaterialBean.MaterialImage> {

        public List<MaterialBean.MaterialImage> mList;
        public MaterialBean mMaterialBean;
        /**
         * Cell cap: getCount never reports more than nine, and the cell at index 8 carries the
         * overflow count.
         */
        private int MAX = 9;


        public GeneralAdapter(Context context, List<MaterialBean.MaterialImage> list, MaterialBean materialBean) {
            super(context, 0, list);
            mList = list;
        }

        @Override
        public int getCount() {
            // With 12 images this returns 9; with 4 it returns 4.
            return super.getCount() > MAX ? MAX : super.getCount();
        }

        @Override
        public View getView(int position, @Nullable View convertView, ViewGroup parent) {
            // A new view is inflated only when none is recycled; the big layout is used when there
            // is exactly one cell.
            if (convertView == null) {
                if (getCount() ==  1) {
                    convertView = View.inflate(getContext(), R.layout.fragment_image_item_big, null);
                } else {
                    convertView = View.inflate(getContext(), R.layout.fragment_image_item, null);
                }
            }
            ImageView image = convertView.findViewById(R.id.image);
            MaterialBean.MaterialImage item = getItem(position);

            // Both branches set the video tag, so a recycled view does not keep the previous
            // item's tag.
            if ("video".equals(item.getType())) {
                convertView.findViewById(R.id.iv_vedio_tag).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.iv_vedio_tag).setVisibility(View.GONE);
            }
            if (position == 0) {
                Glide.with(getContext()).load(item.getImage()).into(image);
            } else {
                Glide.with(getContext()).load(item.getImage()).into(image);
            }
            // With 12 images, the cell at index 8 shows "+3", the 12 - 9 images not shown. Every
            // other cell hides both overlay views, so a recycled cell drops the overlay.
            if (position == MAX - 1 && mList.size() > MAX) {
                convertView.findViewById(R.id.image_more).setVisibility(View.VISIBLE);
                TextView tv_more_img_des = convertView.findViewById(R.id.tv_more_img_des);
                tv_more_img_des.setVisibility(View.VISIBLE);
                tv_more_img_des.setText("+" + (mList.size() - MAX));
            } else {
                convertView.findViewById(R.id.image_more).setVisibility(View.GONE);
                convertView.findViewById(R.id.tv_more_img_des).setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public Bitmap getQrCodeBitmap(String url) {
        return null;
    }

    /**
     * Collects every URL match first, then replaces each one in content with the five-character
     * placeholder 链接详情§. Each placeholder is then spanned in order with a color and a click that
     * opens WebActivity with the matching URL. Placeholders are found left to right, so the i-th
     * span gets the i-th URL. The spanned text goes into tvContent with LinkMovementMethod so the
     * spans receive taps, and the plain placeholder text is returned.
     */
    public String getCompleteUrl(String content, TextView tvContent) {
        Pattern p = Pattern.compile("((http|ftp|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?", Pattern.CASE_INSENSITIVE);
        Matcher matcher = p.matcher(content);
        List<String> list = new ArrayList<>();
        while (matcher.find()) {
            list.add(matcher.group());
        }
        for (String value: list) {
            // String.replace swaps every copy of a URL, so a URL seen twice leaves two
            // placeholders and its second replace finds nothing; the list still holds it twice, so
            // each placeholder still gets a URL.
            content = content.replace(value, "链接详情§");
        }
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        spannableBuilder.append(content);
        int subEnd = 0;
        int start, end;
        for (String url: list) {
            start = content.indexOf("链接详情§", subEnd);
            // The five characters are the four Chinese characters plus §. With placeholders at 3
            // and 12: the first span covers 3 to 8, subEnd drops to 7 after the decrement below,
            // and the next search from 7 lands at 12.
            subEnd = end = start + 5;
            spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#23A664")), start, end, 33);
            // onClick opens the URL of the current loop element, captured when the span is
            // created.
            spannableBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Log.i("ccc", "=======================" + " " + url);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
            }, start, end, 33);//SPAN_EXCLUSIVE_EXCLUSIVE
            subEnd = subEnd - 1;
        }
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(spannableBuilder);
        return content;
    }

    /**
     * Copies the text after filling in its tokens. If {下载链接} is present and no short link is
     * cached, it fetches one and returns without copying or showing a toast. The copy then runs
     * when the fetch succeeds, if the fragment is still added.
     */
    public void copyCommentText(String ccc) {
        String commentText = replaceText(ccc);
        // Only {下载链接} needs the network; replaceText has already filled the invite code and app
        // name locally.
        if (commentText.contains("{下载链接}")) {
            if (TextUtils.isEmpty(CouponShare.mShortShareUrl)) {
                getShareAppLink(getContext(), commentText);
                return;
            } else {
                // The cached short link sits in a static field on CouponShare and is reused for
                // every later copy.
                commentText = commentText.replace("{下载链接}", CouponShare.mShortShareUrl);
            }
        }
        CouponManager.copy(getContext(), commentText, false);
        Toast.makeText(getContext(), getString(R.string.copy_faquan_success), Toast.LENGTH_LONG).show();
    }

    // {邀请码} 替换
    public String replaceText(String text) {
        // Wraps the invite code in # marks. The bare text app_name, not a braced token, is swapped
        // for the app's name. Both use String.replace, so every occurrence changes.
        if (text.contains("{邀请码}")) {
            text = text.replace("{邀请码}", "#" + UserManager.getInstance().getUser().getInvitation_code() + "#");
        }
        if (text.contains("app_name")) {
            text = text.replace("app_name", getContext().getString(R.string.app_name));
        }
        return text;
    }

    public void getShareAppLink(Context context, String text) {
        // The URL template comes from config, falling back to a bundled string; if it lacks
        // needParams=1, nothing is fetched and no callback follows.
        String agentShareUrl = Config.getConfig().getString("agentShareUrl", App.string("layout_share_app_agent_shareurl"));

        if (agentShareUrl.contains("needParams=1")) {
            // Starting the added parameters with & works because the template already carries
            // needParams=1 in its query.
            String longLink = agentShareUrl + "&user_id=" + UserManager.getInstance(context).getUser().getUser_id() + "&packageName=" + context.getPackageName() + "&app_key=" + context.getString(R.string.app_key);
            ShortUrlCallBackLoader downSuccessLoader = new ShortUrlCallBackLoader(context, new BaseCallBackLoader.LoaderListener() {
                @Override
                public void onloadOver(boolean success, String message, HashMap<String, String> paramsMap, BaseCallBackLoader loader) {
                    if (success) {
                        // Cached before the post, so the rerun of copyCommentText takes the
                        // replace branch instead of fetching again.
                        CouponShare.mShortShareUrl = ((ShortUrlCallBackLoader) loader).getShortUrl();
                        // The copy reruns through mHandler, unless the user has left the screen
                        // by then. Its other tokens are already filled in, so replaceText has
                        // nothing left to change.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) return;
                                copyCommentText(text);
                            }
                        });
                    } else if (isAdded()) {
                        // The failure toast shows only while the fragment is added, since
                        // getContext needs a host.
                        Toast.makeText(getContext(), "下载链接获取失败，请重试", Toast.LENGTH_LONG).show();
                    }
                }
            });

            HashMap<String, String> map = new HashMap<>();
            map.put("long_link", longLink);
            downSuccessLoader.loadWithParams(map);
        }
    }

    /**
     * Asks PackageManager for the package's info; a NameNotFoundException, or any RuntimeException
     * from the lookup, counts as not installed.
     */
    public boolean checkPddInstalledApp(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean isInstalled = false;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS);
            isInstalled =true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            isInstalled =false;
        }
        return isInstalled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
    }
}
