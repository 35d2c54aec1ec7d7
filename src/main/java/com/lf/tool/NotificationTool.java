/*
 * Posts a notification that opens an activity when tapped. Some overloads resolve a class name,
 * falling back to SQWelcome, and one also copies map entries into the intent's extras. Others take
 * a ready Intent. All of them end in the six-argument notify, which builds a PendingIntent,
 * creates a channel named after the package on Android O and later, and posts with a random id so
 * that earlier notifications stay. Exceptions are swallowed, so a failure shows nothing.
 */
package com.lf.tool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lf.coupon.R;
import com.my.ui.SQWelcome;

import java.util.Map;
import java.util.Random;

public class NotificationTool {
    /**
     * Uses the launcher icon as the small icon.
     */
    public static void notify(Context context, String title, String text, CharSequence tickerText, String className) {
        notify(context, title, text, tickerText, R.drawable.ic_launcher, className);
    }

    public static void notify(Context context, String title, String text, CharSequence tickerText, Intent intent) {
        notify(context, title, text, tickerText, R.drawable.ic_launcher, intent);
    }

    public static void notify(Context context, String title, String text, CharSequence tickerText, int resAudio, String className) {
        Class cls = null;
        try {
            // An unknown or null class name throws and is caught, so the tap opens SQWelcome
            // instead.
            cls = Class.forName(className);
        } catch (Exception e) {
            cls = SQWelcome.class;
        }
        Intent intent = new Intent(context, cls);
        // NEW_TASK is required when an activity is started from a context outside an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notify(context, title, text, tickerText, R.drawable.ic_launcher, intent);
    }

    public static void notify(Context context, String title, String text, CharSequence tickerText, String className, Map<String, String> params) {
        Class cls = null;
        try {
            cls = Class.forName(className);
        } catch (Exception e) {
            cls = SQWelcome.class;
        }
        Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A null map skips the extras, and the notification still goes out.
        if (params != null) {
            try {
                if (params.size() > 0) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        String keyStr = entry.getKey();
                        Object valuObj = entry.getValue();
                        // A value is added as an extra only if it is a String, Integer, Double or
                        // Boolean. A null value matches no branch and is left out.
                        if (valuObj instanceof String) {
                            intent.putExtra(keyStr, (String) valuObj);
                        } else if (valuObj instanceof Integer) {
                            intent.putExtra(keyStr, ((Integer) valuObj).intValue());
                        } else if (valuObj instanceof Double) {
                            intent.putExtra(keyStr, ((Double) valuObj).doubleValue());
                        } else if (valuObj instanceof Boolean) {
                            intent.putExtra(keyStr, (Boolean) valuObj);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        notify(context, title, text, tickerText, R.drawable.ic_launcher, intent);
    }

    public static void notify(Context context, String title, String text, CharSequence tickerText, int resAudio, Intent intent) {
        try {
            // Every overload ends here, and nothing is thrown to the caller.
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT means a new notification cancels the
            // PendingIntent of an earlier one for the same target. A mutability flag is required
            // from Android 12 on (targetSdk 31+), or getActivity throws.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel id is the package name, the same id passed to the channel created
                // below. Without a matching channel, Android O and later do not show the
                // notification.
                Notification.Builder builder = new Notification.Builder(context, context.getPackageName());
                builder.setContentTitle(title)
                        .setContentText(text)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setSmallIcon(resAudio);
                // tickerText becomes the channel's user-visible name. Creating a channel that
                // already exists again does not change its importance.
                NotificationChannel channel = new NotificationChannel(context.getPackageName(), tickerText, NotificationManager.IMPORTANCE_DEFAULT);
                manager.createNotificationChannel(channel);
                builder.setContentIntent(contentIntent);
                // A random id keeps each post from replacing an earlier one, unlike a fixed id
                // would.
                manager.notify((new Random()).nextInt(), builder.build());
            } else {
                // Before Android O there are no channels, so the compat builder is used without
                // one.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(title)
                        .setContentText(text)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setSmallIcon(resAudio);
                builder.setContentIntent(contentIntent);
                manager.notify((new Random()).nextInt(), builder.build());
            }
        } catch (Exception e) {
        }
    }
}
