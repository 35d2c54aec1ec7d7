// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2): the profile of a user.
package com.tencent.imsdk.v2;

import java.util.HashMap;

public class V2TIMUserFullInfo {
    private String nickname;
    private String faceUrl;
    private HashMap<String, byte[]> customInfo = new HashMap<>();

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
    }

    public void setCustomInfo(HashMap<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }
}
