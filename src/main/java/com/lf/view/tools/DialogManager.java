package com.lf.view.tools;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows layouts as dialogs, kept per activity under a tag, and cancels them by that tag.
 */
public class DialogManager {
    private static DialogManager sDialogManager;

    private final WeakHashMap<Activity, HashMap<String, CommonDialog>> mDialogs = new WeakHashMap<>();

    private boolean mCallbacksRegistered;

    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks =
            new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    onDestory(activity);
                }
            };

    public static synchronized DialogManager getDialogManager() {
        if (sDialogManager == null) {
            sDialogManager = new DialogManager();
        }
        return sDialogManager;
    }

    /**
     * Builds the dialog under the tag without showing it.
     *
     * @param texts view id to its text: a TextView with a non-null text shows it; every listed
     *              view reports its taps to the listener
     */
    public CommonDialog init(Activity activity, View layout, Map<Integer, String> texts, final String tag,
                             final DialogClickListener listener) {
        if (!mCallbacksRegistered) {
            mCallbacksRegistered = true;
            activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }
        HashMap<String, CommonDialog> dialogs = mDialogs.get(activity);
        if (dialogs == null) {
            dialogs = new HashMap<>();
            mDialogs.put(activity, dialogs);
        }
        CommonDialog old = dialogs.get(tag);
        if (old != null && old.isShowing()) {
            old.getDialog().dismiss();
        }
        if (texts != null) {
            for (Map.Entry<Integer, String> entry : texts.entrySet()) {
                View view = layout.findViewById(entry.getKey());
                if (view == null) {
                    continue;
                }
                if (view instanceof TextView && entry.getValue() != null) {
                    ((TextView) view).setText(entry.getValue());
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDialogItemClick(v, tag);
                    }
                });
            }
        }
        CommonDialog dialog = new CommonDialog(activity, null, layout);
        dialogs.put(tag, dialog);
        return dialog;
    }

    public void onShow(Activity activity, View layout, Map<Integer, String> texts, String tag,
                       DialogClickListener listener) {
        onShow(activity, layout, texts, tag, true, listener);
    }

    /**
     * @param cancelable false for a dialog that must be answered through its own views
     */
    public void onShow(Activity activity, View layout, Map<Integer, String> texts, String tag,
                       boolean cancelable, DialogClickListener listener) {
        CommonDialog dialog = init(activity, layout, texts, tag, listener);
        dialog.setCancelable(cancelable);
        dialog.onShow();
    }

    /**
     * @param canceledOnTouchOutside whether a touch outside cancels the dialog
     * @param cancelListener         runs whenever the dialog is cancelled, also by onCancel
     */
    public void onShow(Activity activity, View layout, Map<Integer, String> texts, String tag,
                       boolean cancelable, DialogClickListener listener, boolean canceledOnTouchOutside,
                       DialogInterface.OnCancelListener cancelListener) {
        CommonDialog dialog = init(activity, layout, texts, tag, listener);
        dialog.setCancelable(cancelable);
        dialog.getDialog().setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.getDialog().setOnCancelListener(cancelListener);
        dialog.onShow();
    }

    /**
     * Cancels the activity's dialog of the tag; its OnCancelListener runs.
     */
    public void onCancel(Activity activity, String tag) {
        HashMap<String, CommonDialog> dialogs = mDialogs.get(activity);
        if (dialogs == null) {
            return;
        }
        // Removed first: a cancel listener may show a new dialog under the same tag.
        CommonDialog dialog = dialogs.remove(tag);
        if (dialog != null) {
            dialog.onCancel();
        }
    }

    /**
     * Drops every dialog of the activity.
     */
    public void onDestory(Activity activity) {
        HashMap<String, CommonDialog> dialogs = mDialogs.remove(activity);
        if (dialogs == null) {
            return;
        }
        for (CommonDialog dialog : dialogs.values()) {
            dialog.getDialog().dismiss();
        }
    }
}
