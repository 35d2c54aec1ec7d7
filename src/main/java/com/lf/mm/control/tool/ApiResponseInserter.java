/*
 * Reads a finished download's body and turns it into callbacks. On status -3 the text goes to
 * UserAuthor, whose outcome becomes onSuccess, onFail or onErr. Statuses -4 and -5 become onErr
 * with the same code. The JSON that UserAuthor reports is kept for getResponseJson. Subclasses
 * override onSuccess, onFail and onErr, whose base versions do nothing.
 */
package com.lf.mm.control.tool;

import com.lf.controler.tools.StringUtil;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.coupon.logic.account.UserAuthor;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class ApiResponseInserter implements DownloadListener, IPromise<JSONObject> {
    private JSONObject responseJson;

    /**
     * 供子类覆写
     */
    @Override
    public void onErr(int code, String msg) {
    }


    /**
     * 供子类覆写
     */
    @Override
    public void onSuccess(JSONObject responseJson) {
    }

    /**
     * 供子类覆写
     * 当业务返回失败时
     */
    public boolean onFail(JSONObject responseJson) {
        // Returning true tells the caller the subclass handled the business failure, which
        // suppresses the onErr(-9) call.
        return false;
    }

    @Override
    public void onDownloadOver(final int status, DownloadTask task, InputStream is) {
        String usefulData;
        try {
            // If reading fails, the body becomes an empty string and still goes through the status
            // checks below.
            usefulData = StringUtil.from(is);
        } catch (IOException e1) {
            e1.printStackTrace();
            usefulData = "";
        }

        // Only -3, -5 and -4 are handled, and any other status produces no callback.
        if (status == -3) {
            try {
                final UserAuthor author = new UserAuthor();
                author.next(usefulData, new UserAuthor.Promise() {
                    @Override
                    public void onStatusOk(JSONObject responseJson) {
                        ApiResponseInserter.this.responseJson = responseJson;
                        ApiResponseInserter.this.onSuccess(responseJson);
                    }

                    @Override
                    public void onStatusErr(JSONObject responseJson) {
                        ApiResponseInserter.this.responseJson = responseJson;
                        if (!ApiResponseInserter.this.onFail(responseJson)) {
                            // Code -9 marks a business failure and carries the message UserAuthor
                            // reports for it.
                            ApiResponseInserter.this.onErr(-9, author.getErrMsg());
                        }
                    }

                    @Override
                    public void onDefault(String content) {
                        // Content that UserAuthor does not recognize as either status is reported
                        // as -4.
                        ApiResponseInserter.this.onErr(-4, "加载失败");
                    }
                });
            } catch (Exception e) {
                onErr(-5, "加载失败");
                e.printStackTrace();
            }
        } else if (status == -5) {
            onErr(-5, "加载失败");
        } else if (status == -4) {
            onErr(-4, "加载失败");
        }
    }

    @Override
    public void onDownloadStart(DownloadTask task) {

    }

    @Override
    public void onDownloadPause(DownloadTask task) {

    }

    @Override
    public void onDownloadRefresh(DownloadTask task, int refreshCycleCount) {

    }

    /**
     * Stays null until a -3 response reaches onStatusOk or onStatusErr, and is replaced by each
     * later one.
     */
    public JSONObject getResponseJson() {
        return responseJson;
    }


}
