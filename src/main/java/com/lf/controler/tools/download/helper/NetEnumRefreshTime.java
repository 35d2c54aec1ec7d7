package com.lf.controler.tools.download.helper;

/**
 * How long a loader may reuse a reply instead of asking the server again.
 */
public enum NetEnumRefreshTime {
	/** Always ask the server. */
	None,
	/** Reuse the reply while the process lives. */
	Activity,
	/** Reuse the reply as long as the server's Cache-Control max-age allows. */
	Server,
	/** Reuse the reply for NetRefreshBean.setTimeValue days. */
	Time_Day,
	/** Reuse the reply for NetRefreshBean.setTimeValue hours. */
	Time_Hour
}
