package com.lf.daguan;

import static com.lf.coupon.GoodsScreens.await;
import static com.lf.coupon.GoodsScreens.read;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lf.controler.tools.DeviceData;
import com.lf.coupon.GoodsScreens;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The goods lists' user actions (UploadManager, UploadUserActionLoad) reach the stand-in server's
 * /statistics/userActionRecord.json: exposures ("show", "rec_show") go up in batches of ten, a
 * click at once, and a screen's pause (uploadShow) sends what is left of a batch.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActionUploadTest {

    @Test
    public void showsGoUpTenAtATimeAClickAtOnceAndThePauseSendsTheRest() throws Exception {
        Context c = GoodsScreens.startApp();
        UploadManager um = UploadManager.getInstance(c);
        um.uploadShow(c);
        String run = "t" + System.nanoTime() + "_";

        for (int i = 1; i <= 9; i++) {
            um.upload(c, um.createUserAction(c, run + i, "show", ""));
        }
        um.upload(c, um.createUserAction(c, run + "r", "rec_show", "req7"));
        um.upload(c, um.createUserAction(c, run + "c", "click", ""));
        await(() -> recorded(c, run).size() >= 1);
        assertEquals("[" + run + "c click]", recorded(c, run).toString());

        um.upload(c, um.createUserAction(c, run + 10, "show", ""));
        await(() -> recorded(c, run).size() >= 11);
        List<String> all = recorded(c, run);
        assertEquals(11, all.size());
        for (int i = 1; i <= 10; i++) {
            assertEquals(run + i + " show", all.get(i));
        }

        um.uploadShow(c);
        await(() -> recorded(c, run).size() >= 12);
        assertEquals(run + "r rec_show req7", recorded(c, run).get(11));
    }

    /**
     * This run's actions the server recorded for the device (the user is logged out), oldest
     * first: "itemid type[ requestid]".
     */
    private static List<String> recorded(Context c, String run) {
        List<String> list = new ArrayList<>();
        try {
            String key = URLEncoder.encode(DeviceData.getDid(c), "UTF-8");
            JSONArray data = new JSONObject(read("/stub/userActions.json?user=" + key)).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject a = data.getJSONObject(i);
                if (a.getString("itemid").startsWith(run)) {
                    String request = a.getString("rec_requestid");
                    list.add(a.getString("itemid") + " " + a.getString("action_type") + (request.isEmpty() ? "" : " " + request));
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return list;
    }
}
