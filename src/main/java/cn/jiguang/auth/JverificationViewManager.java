package cn.jiguang.auth;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;

public class JverificationViewManager {
    private Context mContext;

    public JverificationViewManager(Context context) {
        mContext = context;
    }

    /**
     * version becomes the large title text. intent is started when the agreement text is tapped.
     */
    public JVerifyUIConfig getFullScreenPortraitConfig(final Context context, String version, final Intent intent) {
        JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();

        builder.setSloganTextColor(0xFF999999);
        builder.setSloganTextSize(14);
        builder.setSloganOffsetY(190);
        // 号码栏文字
        builder.setNumberColor(0xFF222328);

        // logo
        builder.setLogoOffsetY(46);
        builder.setNumFieldOffsetY(220);
        builder.setLogoWidth(60);
        builder.setLogoHeight(60);
        // 隐私条款
        builder.setPrivacyState(false);
        builder.setLogoImgPath("ic_launcher");
        builder.setNavTransparent(true);
        builder.setNavReturnImgPath("back_light");
        builder.setCheckedImgPath(null);

        // 登录按钮
        builder.setLogBtnImgPath("selector_btn_normal");
        builder.setLogBtnTextColor(0xFFFFFFFF);
        builder.setLogBtnText("本机号一键注册登录");
        builder.setLogBtnOffsetY(276);
        builder.setLogBtnWidth(320);
        builder.setLogBtnHeight(45);

        // 隐私
        builder.setAppPrivacyColor(0xFFBBBCC5, 0xFFED4E17);
        builder.setPrivacyTopOffsetY(345);
        builder.setPrivacyText("我已经阅读并同意《", "", "", "》");
        builder.setPrivacyState(false);
        builder.setPrivacyOffsetX(40);
        builder.setPrivacyCheckboxSize(13);
        builder.setPrivacyTextCenterGravity(true);
        builder.setPrivacyTextSize(12);

        TextView title = new TextView(context);
        title.setText(version);
        title.setTextColor(0xFF333333);
        title.setTextSize(30);
        RelativeLayout.LayoutParams title_params =
                new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        title_params.setMargins(0, dp2Pix(mContext, 116), 0, 0);
        title.setLayoutParams(title_params);
        builder.addCustomView(title, false, new JVerifyUIClickCallback() {

            @Override
            public void onClicked(Context context, View view) {
            }
        });

        final TextView agreementText = new TextView(context);
        agreementText.setText(Html.fromHtml(context.getString(R.string.login_agreement)));
        agreementText.setTextSize(12);
        RelativeLayout.LayoutParams agreementText_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp2Pix(mContext, 33f));
        agreementText_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A 375 dp top margin places the agreement text below the privacy row at offset 345.
        agreementText_params.setMargins(0, dp2Pix(mContext, 375f), 0, 0);
        agreementText.setLayoutParams(agreementText_params);
        builder.addCustomView(agreementText, false, new JVerifyUIClickCallback() {

            @Override
            public void onClicked(Context context, View view) {
                context.startActivity(intent);
            }
        });
        // Runs 20 ms later so the agreement text is attached by then. The code casts its parent
        // and the button's parent to RelativeLayout.
        agreementText.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout main = (RelativeLayout) agreementText.getParent();

                // The lookup matches by substring, so the button text set on the login button must
                // keep containing "一键注册登录" or no view is found here.
                View textView = findChildByText(main, "一键注册登录");
                ((RelativeLayout.LayoutParams) textView.getLayoutParams()).width = LinearLayout.LayoutParams.MATCH_PARENT;
                // Setting the same params object again makes the view apply the new MATCH_PARENT
                // width.
                textView.setLayoutParams(textView.getLayoutParams());
                ((TextView) textView).setGravity(Gravity.CENTER);

                // overlay on the login button that blocks it until the agreement is checked
                final RelativeLayout relativeLayout = (RelativeLayout) textView.getParent();
                final View refuseView = new View(context);

                // The overlay shares the button's LayoutParams object, so it covers exactly the
                // button's area. Added after the button, it sits on top and takes taps until it is
                // hidden.
                relativeLayout.addView(refuseView, textView.getLayoutParams());
                refuseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(view.getContext(), R.string.login_no_agreement, Toast.LENGTH_LONG).show();
                    }
                });

                final CheckBox checkBox = findCheckBox(main);
                // Polls every 80 ms, hiding the overlay while the box is checked and showing it
                // again while it is unchecked.
                final Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        refuseView.setVisibility(checkBox.isChecked() ? View.GONE : View.VISIBLE);
                        agreementText.postDelayed(this, 80);
                    }
                };
                agreementText.postDelayed(r, 80);
            }
        }, 20);

        // Pinned 24 dp above the bottom edge and centred horizontally.
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams0.setMargins(0, 0, 0, dp2Pix(mContext, 24f));
        layoutParams0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams0.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        TextView custom0 = new TextView(context);
        custom0.setText("更换手机号");
        custom0.setTextColor(0xE5666666);
        custom0.setLayoutParams(layoutParams0);
        builder.addCustomView(custom0, true, new JVerifyUIClickCallback() {

            @Override
            public void onClicked(Context context, View view) {
                try {
                    // The target activity is looked up by name at click time. If the class is
                    // absent, the exception is only logged and nothing opens.
                    Intent intent1 = new Intent(mContext, Class.forName("com.my.ui.UserLoginActivity"));
                    intent1.putExtra("from_where","verification");
                    mContext.startActivity(intent1);
                } catch (Exception e) {
                    Log.i("ccc"," e:"+e.toString());
                }
            }
        });
        return builder.build();
    }

    private static final String TAG = "ccc";

    /**
     * Depth-first search returning the first TextView, including subclasses such as Button, whose
     * text contains str. Returns null when nothing matches or the group is empty.
     */
    private View findChildByText(ViewGroup viewGroup, String str) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof TextView) {
                CharSequence text = ((TextView) childAt).getText();
                if (text != null && text.toString().contains(str)) {
                    return childAt;
                }
            } else if (childAt instanceof ViewGroup) {
                View findChild = findChildByText((ViewGroup) childAt, str);
                if (findChild != null) {
                    return findChild;
                }
            }
        }
        return null;

    }

    /**
     * Depth-first search returning the first CheckBox found, or null if there is none.
     */
    private CheckBox findCheckBox(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childAt = viewGroup.getChildAt(i);
            if (childAt instanceof CheckBox) {
                return (CheckBox) childAt;
            } else if (childAt instanceof ViewGroup) {
                View findChild = findCheckBox((ViewGroup) childAt);
                if (findChild != null) {
                    return (CheckBox) findChild;
                }
            }
        }
        return null;
    }


    /**
     * Rounds to the nearest dp: 301 px at density 2.0 gives 150.5 + 0.5 = 151.
     */
    private int px2dip(Context context, int pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * LayoutParams and margins take pixels. For example, 24 dp at density 3.0 gives 72 + 0.5 =
     * 72.5, which truncates to 72. If reading the density throws, the unscaled dp value truncated
     * to int is used.
     */
    private int dp2Pix(final Context context, final float dpValue) {
        int pix = (int) dpValue;
        try {
            final float scale = context.getResources().getDisplayMetrics().density;
            pix = (int) (dpValue * scale + 0.5f);
        } catch (Exception e) {
            // keep the unscaled value
        }
        return pix;
    }
}
