package com.lf.controler.tools.download;

import java.util.ArrayList;

/**
 * A download task that can name parameters which must be present before it is sent.
 */
public class DownloadCheckTask extends DownloadTask {

	private final ArrayList<String> mMustParams = new ArrayList<String>();

	public void addMustParams(String key) {
		if (!mMustParams.contains(key)) {
			mMustParams.add(key);
		}
	}

	/**
	 * @return true when every must-parameter has a GET or POST value
	 */
	public boolean checkParams() {
		for (String key : mMustParams) {
			if (getParams().get(key) == null && getPostParams().get(key) == null) {
				return false;
			}
		}
		return true;
	}
}
