/*
 * Checks for a newer app version and offers it in a dialog. checkUpdate tags the task with the
 * installed version and hands it to the download center. The reply is read in onDownloadOver,
 * parsed as JSON and compared with the installed version, leading to the dialog, a toast or
 * nothing. The dialog's update button passes the download URL to the remote download handler.
 */
package com.lf.view.tools.update;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.lf.base.R;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadListener;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.RemoteDownloadHandle;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Asks the update URL for the newest version and offers its download when it is newer than the
 * installed one (sent as version_code). Reply: {"status":"ok","data":{"version_code":int,
 * "version_name":"..","des":"..","download_url":".."}}.
 */
public class UpdateManager {
    /**
     * One tag both shows the dialog and closes it from its buttons.
     */
    private static final String DIALOG_TAG = "update_dialog";

    private final Activity mActivity;

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    /**
     * @param silent false: also tells when there is no newer version or the check failed
     */
    public void checkUpdate(DownloadCheckTask task, final boolean silent) {
        // The server answers from the version asked about.
        task.addParams("version_code", String.valueOf(installedVersion()));
        DownloadCenter.getInstance(mActivity).start(task, new DownloadListener() {
            @Override
            public void onDownloadStart(DownloadTask task) {
            }

            @Override
            public void onDownloadRefresh(DownloadTask task, int size) {
            }

            @Override
            public void onDownloadOver(int result, DownloadTask task, InputStream body) {
                // The reply can arrive after the screen is closing; toasts and dialogs are skipped
                // then.
                if (mActivity.isFinishing()) {
                    return;
                }
                // data stays null on any failure: a failed download, an unreadable or non-JSON
                // body, a status other than ok, or no data object.
                JSONObject data = null;
                if (result == DownloadListener.RESULT_SUCCESS) {
                    try {
                        JSONObject root = new JSONObject(read(body));
                        if ("ok".equals(root.optString("status"))) {
                            data = root.getJSONObject("data");
                        }
                    } catch (IOException | JSONException e) {
                    }
                }
                if (data == null) {
                    if (!silent) {
                        Toast.makeText(mActivity, "检查更新失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (data.optInt("version_code") > installedVersion()) {
                    // Reached only when version_code beats the installed one, a missing code
                    // reading as 0 through optInt; with 12 installed, a reply of 13 shows the
                    // dialog, while 12 or no code takes the up-to-date branch.
                    showUpdateDialog(data);
                } else if (!silent) {
                    Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onDownloadPause(DownloadTask task) {
            }
        });
    }

    /**
     * Both the request and the comparison use this; 0 when the package cannot be found.
     */
    private int installedVersion() {
        try {
            return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    private void showUpdateDialog(JSONObject data) {
        final String url = data.optString("download_url");
        View view = LayoutInflater.from(mActivity).inflate(R.layout.base_layout_update_dialog, null);
        HashMap<Integer, String> texts = new HashMap<>();
        texts.put(R.id.update_dialog_text_title, "发现新版本 " + data.optString("version_name"));
        texts.put(R.id.update_dialog_text_message, data.optString("des"));
        texts.put(R.id.update_dialog_text_button, "立即更新");
        texts.put(R.id.update_dialog_text_cancel, "以后再说");
        // The texts map fills the layout's views by id: the title with the version name, the
        // message with the description, and the two buttons.
        DialogManager.getDialogManager().onShow(mActivity, view, texts, DIALOG_TAG, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                // Both buttons close the dialog; only the update button first starts the download
                // of the URL.
                if (view.getId() == R.id.update_dialog_text_button) {
                    RemoteDownloadHandle.notifyDownload(mActivity, url);
                    DialogManager.getDialogManager().onCancel(mActivity, DIALOG_TAG);
                } else if (view.getId() == R.id.update_dialog_text_cancel) {
                    DialogManager.getDialogManager().onCancel(mActivity, DIALOG_TAG);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads in 4 KB chunks until read reports no more bytes, then decodes the whole reply as
        // UTF-8.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
