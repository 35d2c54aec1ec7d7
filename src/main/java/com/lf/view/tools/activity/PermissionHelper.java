/*
 * Runs a runtime permission request inside its own activity and reports the outcome to a callback.
 * The static requestPermissions checks which permissions are missing. If none are, or the device
 * is below API 23, it calls back at once; otherwise it stores the list and callback in static
 * fields and starts this activity. The activity requests the whole list, then checks every
 * permission again, calls one callback method and finishes.
 */
package com.lf.view.tools.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * 权限获取
 */
public class PermissionHelper extends Activity {
    /**
     * Static so the activity started by Intent can read the request and callback. Only one request
     * can be pending; a second call overwrites the first. Both are cleared when it finishes.
     */
    private static ArrayList<String> mPermissions;
    private static PermissionCallBack mCallBack;

    boolean resumeFromDetailSettings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity gets the result of the request already shown, so it asks nothing.
        if (Build.VERSION.SDK_INT >= 23 && savedInstanceState == null) {
            requestPermissions(mPermissions.toArray(new String[mPermissions.size()]), 127);
        }
    }

    /**
     * When nothing is missing, the callback runs synchronously inside this call. The stored list
     * is the full permissionsNeeded, not only the denied part.
     */
    public static void requestPermissions(Context mContext, ArrayList<String> permissionsNeeded, PermissionCallBack mCallBack) {
        if (Build.VERSION.SDK_INT >= 23) {
            ArrayList<String> mDeniedPermissions = getDeniedPermissions(mContext, permissionsNeeded);
            if (mDeniedPermissions.size() > 0) {
                //再次请求
                PermissionHelper.mPermissions = permissionsNeeded;
                PermissionHelper.mCallBack = mCallBack;

                Intent intent = new Intent();
                intent.setClass(mContext, PermissionHelper.class);
                mContext.startActivity(intent);

            } else {
                mCallBack.onGetPermissions(permissionsNeeded);
            }
        } else {
            mCallBack.onGetPermissions(permissionsNeeded);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults is not read; checkRequestResult asks the system again for every stored
        // permission.
        checkRequestResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set only when the settings screen was opened, so the first resume after onCreate does
        // not end the request early.
        if (resumeFromDetailSettings) {
            resumeFromDetailSettings = false;
            checkRequestResult();
        }
    }

    /**
     * Below API 23 nothing is reported denied, so the result is empty; an empty input also gives
     * an empty result.
     */
    public static ArrayList<String> getDeniedPermissions(Context mContext, ArrayList<String> permissionsNeeded) {
        ArrayList<String> mDeniedPermissions = new ArrayList<String>();
        for (String permission : permissionsNeeded) {
            if (Build.VERSION.SDK_INT >= 23 && mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                mDeniedPermissions.add(permission);
            }
        }
        return mDeniedPermissions;
    }

    private void checkRequestResult() {
        ArrayList<String> mDeniedPermissions = getDeniedPermissions(this, mPermissions);
        if (mDeniedPermissions.size() > 0) {
            // The callback gets the whole requested list, not just the denied entries, even when
            // some were granted.
            mCallBack.onRefusedPermissions(mPermissions);
            finish();
        } else {
            mCallBack.onGetPermissions(mPermissions);
            finish();
        }
    }

    //再次请求，这时候需要跳转到设置界面
    @TargetApi(23)
    private void doRequestPermissions() {
        ArrayList<String> mDeniedPermissions = getDeniedPermissions(this, mPermissions);
        boolean needShowSettings = true;
        // If any denied permission may still get the system prompt, all denied ones are requested
        // again. Otherwise the app's settings page is opened, and onResume checks again on return.
        for (String k : mDeniedPermissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, k)) {
                needShowSettings = false;
                requestPermissions(mDeniedPermissions.toArray(new String[mDeniedPermissions.size()]), 127);
                break;
            }
        }
        if (needShowSettings) {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    packageURI);
            startActivity(intent);
            resumeFromDetailSettings = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the static references so the caller's callback is not kept after this activity
        // ends; a recreated one (rotation) still needs them.
        if (isFinishing()) {
            mCallBack = null;
            mPermissions = null;
        }
    }

    public interface PermissionCallBack {
        void onGetPermissions(ArrayList<String> permissions);

        void onRefusedPermissions(ArrayList<String> permissions);
    }
}
