/*
 * Overrides the key lookup so that the "showUri" key yields a signed page address built from the
 * logged-in user's phone, while every other key falls through to the parent lookup.
 */
package com.activity;

import android.widget.Toast;

import com.lf.view.tools.activity.WebActivity;
import com.my.m.user.UserManager;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class DaoweiWebActivity extends WebActivity {

    @Override
    public String getEncoderData(String key) {
        // Only "showUri" is rewritten; when the user is not logged in, or signing throws, control
        // reaches the parent value at the end.
        if (key.equals("showUri")) {
            try {
                if (UserManager.getInstance().isLogin()) {
                    String userPhone = UserManager.getInstance().getUser().getPhone();
                    // the sign is the hex MD5 of the query parameters plus the channel secret
                    String md5Src = "channel=YOUR_CHANNEL_ID&phone=" + userPhone + "&" + "secret=" + "YOUR_CHANNEL_SECRET";
                    // Hex encoding of the 16-byte MD5 digest gives a 32-character lowercase
                    // string, which goes into the sign parameter.
                    String mySign = new String(Hex.encodeHex(DigestUtils.md5(md5Src.toString().getBytes("UTF-8"))));
                    return "https://www.daoway.cn/h5/?channel=YOUR_CHANNEL_ID&phone=" + userPhone + "&" + "sign=" + mySign + "&top=0";
                } else {
                    Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_LONG).show();
                    // The activity is finished, but the method still goes on to return the parent
                    // value below.
                    finish();
                }
            } catch (Exception e) {
            }
        }
        return super.getEncoderData(key);
    }
}
