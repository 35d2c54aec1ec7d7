package com.lf.coupon;

import com.lf.controler.tools.download.DownloadCenter;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Before each test sets its application up: waits until the requests that an earlier test of the
 * same class left on DownloadCenter's workers have ended, so that their replies are posted before
 * Robolectric clears the main looper and don't run against the next test's application.
 */
public class RequestsOfEarlierTests implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        try {
            Field instance = DownloadCenter.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            Object center = instance.get(null);
            if (center == null) {
                return;
            }
            Field executor = DownloadCenter.class.getDeclaredField("mExecutor");
            executor.setAccessible(true);
            ThreadPoolExecutor workers = (ThreadPoolExecutor) executor.get(center);
            long end = System.currentTimeMillis() + 20000;
            while ((workers.getActiveCount() > 0 || !workers.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
