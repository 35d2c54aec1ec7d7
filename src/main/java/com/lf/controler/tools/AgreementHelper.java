/*
 * Checks whether the stored agreement version reaches the current policy version.
 */
package com.lf.controler.tools;

import android.content.Context;

import com.lf.app.App;

public class AgreementHelper {
    public static boolean get(Context context) {
        // A missing preference counts as 0.
        return context.getSharedPreferences("app_info", Context.MODE_PRIVATE).getInt("user_agreement", 0) >= Integer.parseInt(App.string("privacy_policy_version"));
    }
}
