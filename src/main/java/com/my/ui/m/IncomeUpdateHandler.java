/*
 * Reacts to an income message by parsing its JSON content, asking IncomeLoader to refresh its
 * resource, and posting a notification titled with the "info" field and showing the "money"
 * amount, which opens IncomeListActivity when tapped. On API 26 and later it uses a channel whose
 * id is the package name and creates that channel each time; older versions use
 * NotificationCompat. The refresh happens only if the content parses, and a missing "info" or
 * "money" field then stops the notification after the refresh. Only JSONException is caught and
 * printed.
 */
package com.my.ui.m;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class IncomeUpdateHandler implements MyMsgHandler.MsgListener {

    public static final String DO_WHAT = "income_msg";

    private Context mContext;

    public IncomeUpdateHandler(Context context) {
        mContext = context;
    }

    @Override
    public void onMsg(MsgBean msgBean) {
        try {
            // Parsing comes first, so malformed content throws before the loader refresh.
            JSONObject obj = new JSONObject(msgBean.getContent());
            // The refresh uses the application context from App, not the context given to this
            // handler.
            IncomeLoader.getInstance(App.mContext).refreshResource();

            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context
                            .NOTIFICATION_SERVICE);

            Intent intent = new Intent(mContext, IncomeListActivity.class);
            // NEW_TASK lets the activity start from a context that may not be an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // With request code 0 and FLAG_UPDATE_CURRENT, every income notification shares one
            // PendingIntent, which is updated in place; FLAG_IMMUTABLE is required for
            // PendingIntents on newer Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // The channel id is the package name and must equal the id of the
                // NotificationChannel created below.
                Notification.Builder builder = new Notification.Builder(mContext, mContext.getPackageName());//与channelId对应
                // The amount is scaled to hundredths and truncated by the int cast before
                // formatting, e.g. a money of 2.5 becomes 250.
                builder.setContentTitle(obj.getString("info"))
                        .setContentText(IncomeUtils.toIncomeUnit((int) (obj
                                .getDouble("money") * 100)) + mContext.getString(com.my.app.R.string
                                .income_unit))
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                        .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                        .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                        .setSmallIcon(R.drawable.ic_launcher);

                NotificationChannel notificationChannel = new NotificationChannel(mContext.getPackageName(),//与builder 对应
                        "会话消息",
                        NotificationManager.IMPORTANCE_DEFAULT);//用户可见的名称
                // Creating a channel that already exists with the same values does nothing, so
                // repeating this on each message is harmless.
                notificationManager.createNotificationChannel(notificationChannel);

                builder.setContentIntent(pendingIntent);
                Notification notification = builder.build();

                // A random id makes each message a separate notification instead of replacing the
                // previous one, though two ids can collide.
                notificationManager.notify(new Random().nextInt(), notification);


            } else {

                // The builder without a channel id is only used below API 26, where channels do
                // not exist.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
                builder.setContentTitle(obj.getString("info"))
                        .setContentText(IncomeUtils.toIncomeUnit((int) (obj
                                .getDouble("money") * 100)) + mContext.getString(com.my.app.R.string
                                .income_unit))
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                        .setAutoCancel(true)//设置这个标志当用户单击面板就可以让通知将自动取消
                        .setOngoing(false)//ture，设置他为一个正在进行的通知。他们通常是用来表示一个后台任务,用户积极参与(如播放音乐)或以某种方式正在等待,因此占用设备(如一个文件下载,同步操作,主动网络连接)
                        .setSmallIcon(R.drawable.ic_launcher);

                builder.setContentIntent(pendingIntent);

                notificationManager.notify(new Random().nextInt(), builder.build());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
