/*
 * Shows a toast through the application context, so the toast holds no reference to the calling
 * activity.
 */
package com.lf.view.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short message.
 */
public class CustomToastShow {

    public static void showToast(Context context, String text, int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
