package com.briroza.findplug.tool;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The find-coupon plug's accessibility service; it records the package of the app in front.
 */
public class CouponPlugService extends AccessibilityService {

    /**
     * Package of the window that came to the front last; null until the service saw one.
     */
    public static String mCurPackageName;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED && event.getPackageName() != null) {
            mCurPackageName = event.getPackageName().toString();
        }
    }

    @Override
    public void onInterrupt() {
    }
}
