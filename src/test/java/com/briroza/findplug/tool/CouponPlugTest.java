package com.briroza.findplug.tool;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.read;
import static com.lf.coupon.GoodsScreens.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.briroza.findplug.TopLeftView;
import com.lf.coupon.R;
import com.lf.coupon.activity.AutoSearchHistoryActivity;
import com.lf.coupon.activity.FunctionSettingActivity;
import com.lf.coupon.activity.PremissionSettingActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The find-coupon plug: switched on in its settings it shows the floating
 * icon, which finds the goods of a text copied in another app; the find goes into the history,
 * whose screen switches the plug off again.
 */
@RunWith(RobolectricTestRunner.class)
public class CouponPlugTest {

    private static View icon(Context app) throws Exception {
        Field f = TopLeftView.class.getDeclaredField("mView");
        f.setAccessible(true);
        return (View) f.get(TopLeftView.getInstance(app));
    }

    @Test
    public void theSwitchedOnPlugFindsTheCopiedGoodsOnItsIcon() throws Exception {
        Context app = startApp();
        // without the permissions the switch stays off and the permission screen opens
        FunctionSettingActivity settings = Robolectric.buildActivity(FunctionSettingActivity.class).setup().get();
        settings.findViewById(R.id.sc_auto).performClick();
        assertFalse(TopLeftView.getInstance(app).isShowing());
        assertEquals(PremissionSettingActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // the user grants them: notification access, the accessibility service, the overlay
        ContentResolver cr = app.getContentResolver();
        Settings.Secure.putString(cr, "enabled_notification_listeners", app.getPackageName() + "/" + CouponNotificationService.class.getName());
        Settings.Secure.putInt(cr, Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(cr, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, app.getPackageName() + "/" + CouponPlugService.class.getName());
        ShadowSettings.setCanDrawOverlays(true);
        settings.findViewById(R.id.sc_auto).performClick();
        assertTrue(TopLeftView.getInstance(app).isShowing());
        assertTrue(PlugSwitchManager.getSwitch(app, "spf_plug_auto"));

        // the system binds the enabled service; a code copied in Taobao is looked up
        CouponPlugService service = Robolectric.setupService(CouponPlugService.class);
        service.onServiceConnected();
        String tkl = JSON.parseObject(JSON.parseObject(read("/taobao/countersign.json?goods_id=600000000000")).getString("data"))
                .getJSONObject("tbk_tpwd_create_response").getJSONObject("data").getString("model");
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("label", "【淘宝】优选爆款连衣裙 " + tkl + " 打开手机淘宝"));
        final TextView text = icon(app).findViewById(R.id.tv_right);
        await(() -> text.getVisibility() == View.VISIBLE && text.getText().length() > 0);
        assertEquals("领3元券", text.getText().toString());
        // a tap opens the coupon in Taobao
        TopLeftView.getInstance(app).onSingleTapUp(null);
        Intent taobao = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals("com.taobao.taobao", taobao.getPackage());
        assertTrue(taobao.getDataString().endsWith("/goods/item/tb/600000000000.html"));
        // with nothing found a tap opens the plug's settings of this app
        TopLeftView.getInstance(app).onSingleTapUp(null);
        Intent setup = shadowOf(settings.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName(app, FunctionSettingActivity.class), setup.getComponent());

        // the history lists the find; its close mode switches the plug off
        AutoSearchHistoryActivity history = Robolectric.buildActivity(AutoSearchHistoryActivity.class).setup().get();
        ListView rows = history.findViewById(R.id.listview);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("优选爆款连衣裙 1号", ((TextView) row.findViewById(R.id.dialog_clipboard_search_name)).getText().toString());
        history.findViewById(R.id.layout_close_find).performClick();
        assertFalse(TopLeftView.getInstance(app).isShowing());
        assertFalse(PlugSwitchManager.getSwitch(app, "spf_plug_auto"));
        service.onDestroy();
    }
}
