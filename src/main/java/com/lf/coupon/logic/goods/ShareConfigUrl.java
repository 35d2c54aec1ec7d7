/*
 * Builds a new simple download task for the share configuration JSON under LocalConsts.HOST on
 * each call, with no parameters added.
 */
package com.lf.coupon.logic.goods;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * 服务器分享的配置文件url
 */
public class ShareConfigUrl{

	public static DownloadCheckTask getShareConfigTask() {
		DownloadCheckTask download = new DownloadCheckTask();
		
		download.mIsSimple = true;
		download.mUrl = LocalConsts.HOST + "/AppConfig/taobao/shareUrl.json";
		return download;
	}

}
