package com.briroza.findplug.tool;

import android.service.notification.NotificationListenerService;

/**
 * The find-coupon plug's notification listener. Notification access for it is one of the three
 * permissions the plug asks for (CouponPlugManager.notificationListenerEnable); the system lists
 * an app on its notification-access page only when it declares such a service. It reads no
 * notifications.
 */
public class CouponNotificationService extends NotificationListenerService {
}
