/*
 * Wraps a Dialog that has no title and a transparent window, showing a caller's layout and passing
 * show, cancel and cancelable calls through to it.
 */
package com.lf.view.tools;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * A dialog without title or frame that shows a given layout.
 */
public class CommonDialog {
    private Dialog mDialog;

    /**
     * @param theme unused; callers pass null
     */
    public CommonDialog(Context context, Object theme, View layout) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A view that still has a parent cannot be set as content. This detaches the layout, so
        // the same layout can be reused for a new dialog.
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        mDialog.setContentView(layout);
        // The transparent window lets the layout's own background and shape show without the
        // default frame.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void onShow() {
        mDialog.show();
    }

    /**
     * Cancels, so the dialog's OnCancelListener runs.
     */
    public void onCancel() {
        mDialog.cancel();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }

    public Dialog getDialog() {
        return mDialog;
    }
}
