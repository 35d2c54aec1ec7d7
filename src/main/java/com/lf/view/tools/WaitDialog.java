/*
 * Keeps at most one wait dialog per activity in a static map keyed by the activity's toString, so
 * repeated show calls reuse one dialog and cancel removes it. The dialog is built on the first
 * show: a title-less window with a plain background and the wait layout at wrap-content size.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.fentalix.tool.MyR;

import java.util.HashMap;

public class WaitDialog {

    static public HashMap<String,Dialog> mWaitDialogs=new HashMap<String, Dialog>();

    public static void show(Activity act,String message,boolean canBack){
        String id = act.toString();
        Dialog mWaitDialog=mWaitDialogs.get(id);
        if (mWaitDialog == null) {
            View contentView = LayoutInflater.from(act).inflate(MyR.layout(act,"base_layout_wait_dialog"), null);
            mWaitDialog = new Dialog(act);
            Window window = mWaitDialog.getWindow();
            // The no-title feature has to be requested before setContentView adds content.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable());
            mWaitDialog.setContentView(contentView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            mWaitDialogs.put(id,mWaitDialog);
        }

        // Set on every call, so a reused dialog takes the latest canBack value.
        mWaitDialog.setCancelable(canBack);
        mWaitDialog.show();
    }

    public static void cancel(Activity mActivity){
        if (mActivity==null){
            return;
        }
        String id = mActivity.toString();
        Dialog mWaitDialog=mWaitDialogs.get(id);
        if (mWaitDialog!=null){
           if (mWaitDialog.isShowing()){
               mWaitDialog.cancel();
           }
            // The entry is removed even when the dialog was already hidden, so the next show
            // builds a new dialog.
            mWaitDialogs.remove(id);
        }
    }

    public static boolean isShowing(Activity act){
        String id = act.toString();
        Dialog mWaitDialog=mWaitDialogs.get(id);
        if (mWaitDialog!=null){
            return mWaitDialog.isShowing();
        }
        return false;
    }

    public static Dialog getDialog(Activity act){
        String id = act.toString();
        Dialog mWaitDialog=mWaitDialogs.get(id);
        return mWaitDialog;
    }
}
