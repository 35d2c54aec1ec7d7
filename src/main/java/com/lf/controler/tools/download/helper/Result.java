package com.lf.controler.tools.download.helper;

/**
 * What a loader's onParse made of a reply: the bean, whether the reply was a success, and the
 * server's message when it was not.
 */
public class Result<T> {
	public T mBean;
	public boolean mIsSuccess;
	public String mMessage;
}
