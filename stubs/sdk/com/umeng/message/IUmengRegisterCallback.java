// Stand-in for Umeng Push (com.umeng.message): the result of registering for push messages.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
