package com.zc.coupon.zc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.coupon.CouponApplication;
import com.lf.coupon.activity.NewMainActivity;
import com.my.m.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * The materials screens (issue 15): the main screen of the "baicai" build holds the materials
 * screen, whose four tabs load their materials for a user who is already logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialScreensTest {

    private Context mContext;

    @Before
    public void setUp() {
        StubServer.ensureStarted();
        mContext = RuntimeEnvironment.getApplication();
        ((CouponApplication) mContext).initThirdSdk();
        ((CouponApplication) mContext).setAppStatus(1);
    }

    @Test
    public void aUserLoggedInBeforeOpeningSeesTheFourMaterialTabsLoad() {
        login();
        NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
        MaterialTabFragment tabs = (MaterialTabFragment) main.getSupportFragmentManager().findFragmentById(com.lf.coupon.R.id.layout_content);
        await(() -> tabs.getView() != null && tabs.getViewPager().getAdapter() != null);
        assertEquals(4, tabs.getViewPager().getAdapter().getCount());
        String[] kinds = {"1", "6", "2", "4"};
        for (int i = 0; i < 4; i++) {
            tabs.getViewPager().setCurrentItem(i);
            LabelMaterialFragment page = (LabelMaterialFragment) tabs.getFragment(i);
            await(() -> page.getView() != null && page.getItemCounts() > 1);
            MaterialBean first = page.getItem(0);
            assertEquals(kinds[i], String.valueOf(first.getType()));
        }
    }

    private void login() {
        UserManager um = UserManager.getInstance(mContext);
        boolean[] done = new boolean[2];
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done[0] = true;
            }
        }, new IntentFilter(um.getRegistAndLoginAction()), Context.RECEIVER_NOT_EXPORTED);
        um.registAndLoginByVerifyToken("139" + String.format("%08d", new Random().nextInt(100000000)), "one-click-token");
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int code, String openId, String nick) {
                done[1] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        await(() -> done[0] && done[1]);
        assertTrue(um.isLogin());
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no result in time");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
