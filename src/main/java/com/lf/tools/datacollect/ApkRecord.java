package com.lf.tools.datacollect;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;

/**
 * Records of this app's use on the device.
 */
public class ApkRecord {

    /**
     * @return how many times the user opened the app (the opens SoftwareData.userOpen counts)
     */
    public static int getStartCount() {
        return SoftwareData.getOpenCount(App.mContext);
    }
}
