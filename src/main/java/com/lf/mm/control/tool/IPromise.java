/*
 * Callback for an asynchronous call that reports either a typed result or an error code with a
 * message.
 */
package com.lf.mm.control.tool;

/**
 * 异步结果回调：成功给出结果，失败给出错误码和提示
 */
public interface IPromise<T> {

    void onErr(int code, String msg);

    void onSuccess(T t);
}
