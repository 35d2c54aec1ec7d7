// Stand-in for Umeng Share (com.umeng.socialize): the WeChat and QQ sign-ins are not rebuilt. For a
// platform whose app id is set, a sign-in answers at once with a stand-in user of that platform,
// so the app's own login code runs.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class UMShareAPI {
    private static final int ACTION_GET_PROFILE = 2;

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(PlatformConfig.appId(platform))) {
            main.post(() -> listener.onError(platform, ACTION_GET_PROFILE,
                    new IllegalStateException("no app id set for " + platform)));
            return;
        }
        String name = platform.name().toLowerCase(Locale.ROOT);
        final Map<String, String> data = new HashMap<>();
        data.put("uid", "standin_" + name + "_uid");
        data.put("openid", "standin_" + name + "_openid");
        if (platform == SHARE_MEDIA.WEIXIN) {
            data.put("unionid", "standin_" + name + "_unionid");
        }
        data.put("name", name + "_user");
        data.put("screen_name", name + "_user");
        data.put("iconurl", "");
        main.post(() -> {
            listener.onStart(platform);
            listener.onComplete(platform, ACTION_GET_PROFILE, data);
        });
    }

    /**
     * The stand-in opens no screen of its own, so no result is waited for.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
