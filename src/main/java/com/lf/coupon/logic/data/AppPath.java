/*
 * Builds file paths: the cookie file under the app's private files directory and a browse-history
 * path on external storage. getCookiePath gives the same string the loaders build inline for their
 * cookiePath.
 */
package com.lf.coupon.logic.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppPath {
    public static String getCookiePath(Context con){
        return con.getFilesDir()
                + File.separator + "cookie";
    }

    public static String getBrowseHistoryPath(Context context) {
        return Environment.getExternalStorageDirectory()
                + File.separator + "History"
                + File.separator + "BrowseCouponHistory";
    }
}
