package com.lf.coupon.detail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailScratchTest {
    @Test
    public void scratch() throws Exception {
        StubServer.ensureStarted();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CouponDetailActivity.class);
        i.putExtra("goods_id", "600000039595");
        ActivityController<CouponDetailActivity> c = Robolectric.buildActivity(CouponDetailActivity.class, i).setup();
        for (int k = 0; k < 200; k++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        CouponDetailActivity a = c.get();
        System.out.println("BTN " + ((TextView) a.findViewById(R.id.btn_coupon_buy)).getText());
        android.view.ViewGroup rv = a.findViewById(R.id.recycler_view);
        System.out.println("RV children " + rv.getChildCount() + " finishing " + a.isFinishing());
    }
}
