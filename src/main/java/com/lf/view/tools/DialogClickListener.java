package com.lf.view.tools;

import android.view.View;

/**
 * A tap on a view of a DialogManager dialog.
 */
public interface DialogClickListener {
    /**
     * @param view the tapped view
     * @param tag  the tag the dialog was shown under
     */
    void onDialogItemClick(View view, String tag);
}
