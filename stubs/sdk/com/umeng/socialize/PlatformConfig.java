// Stand-in for Umeng Share (com.umeng.socialize): the app id and key of each platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> APP_IDS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        set(SHARE_MEDIA.WEIXIN, appId);
    }

    public static void setQQZone(String appId, String appKey) {
        set(SHARE_MEDIA.QQ, appId);
    }

    private static synchronized void set(SHARE_MEDIA platform, String appId) {
        APP_IDS.put(platform, appId);
    }

    /**
     * The app id set for the platform, or null.
     */
    static synchronized String appId(SHARE_MEDIA platform) {
        return APP_IDS.get(platform);
    }
}
