package com.lf.controler.tools.download;

import java.io.InputStream;

/**
 * Callbacks of DownloadCenter.start, all on the main thread.
 */
public interface DownloadListener {
	/** onDownloadOver result: the reply arrived, the body is readable. */
	int RESULT_SUCCESS = -3;
	/** onDownloadOver result: the server answered with an HTTP error status. */
	int RESULT_HTTP_ERROR = -4;
	/** onDownloadOver result: no answer (connection or I/O failure, or a missing must-parameter). */
	int RESULT_NET_ERROR = -5;

	void onDownloadStart(DownloadTask task);

	void onDownloadRefresh(DownloadTask task, int size);

	void onDownloadOver(int result, DownloadTask task, InputStream body);

	void onDownloadPause(DownloadTask task);
}
