// Stand-in for JVerification (cn.jiguang.verifysdk.api): the result of a one-click login or token.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
