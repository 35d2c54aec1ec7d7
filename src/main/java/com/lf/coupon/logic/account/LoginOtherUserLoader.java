/*
 * Looks up another user by server request and maps the returned data object into a User with Gson.
 * The caller supplies the post parameters through the base loader, and initDownloadTask adds only
 * appKey. After parse succeeds, getUser returns the result.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.m.user.User;

import org.json.JSONObject;

public class LoginOtherUserLoader extends NetLoader {

    private User mUser;

    public LoginOtherUserLoader(Context context) {
        super(context);
    }

    @Override
    public String parse(String results, Object... objects) {
        // Like the other loaders here, parse returns "OK" on success, the server's message on a
        // non-ok status, or the exception text.
        String message = results;
        try {
            JSONObject jsonObject = new JSONObject(results);
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                Gson gson = new Gson();
                // Gson maps the data object's fields onto User by field name. Keys with no
                // matching field are ignored.
                mUser = gson.fromJson(dataObject.toString(), User.class);
                message = "OK";
            } else {
                message = jsonObject.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            message = e.toString();
        }
        return message;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask loadTask = new DownloadCheckTask();
        loadTask.mIsSimple = true;
        // This loader uses the absolute host and sends appKey as a post parameter, unlike the
        // other loaders here, which send it with addParams.
        loadTask.mUrl = App.string("app_absolute_host") + "/user/userServerGetByUserId";
        loadTask.addPostParams("appKey", App.string("app_key"));
        return loadTask;
    }

    /**
     * Returns null until a successful parse. A later failed parse keeps the previous user.
     */
    public User getUser() {
        return mUser;
    }
}
