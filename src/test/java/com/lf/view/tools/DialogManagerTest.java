/*
 * Tests DialogManager's dialogs on a bare Activity with the plain Application. Views listed in the
 * text map get their text and report taps to the DialogClickListener together with the tag.
 * onCancel(activity, tag) cancels the showing dialog so its cancel listener runs, and here that
 * listener shows a second dialog under the same tag. mEvents records the order of the tap and both
 * cancels.
 */
package com.lf.view.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * DialogManager's dialogs: the listed views report their taps with the tag, and onCancel cancels,
 * so the dialog's cancel listener runs (the main screen chains its popups through it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogManagerTest {
    /**
     * Both dialogs use this tag, so each onCancel reaches whichever one is showing.
     */
    private static final String TAG = "popup";
    /**
     * Set on a plain TextView by layout(); it only has to match the key in texts().
     */
    private static final int BUTTON_ID = 0x7f0a0001;

    /**
     * Event order log, checked as a whole at the end.
     */
    private final List<String> mEvents = new ArrayList<>();

    @Test
    public void onCancelRunsTheCancelListenerWhichMayShowTheNextPopup() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final DialogManager manager = DialogManager.getDialogManager();
        final CommonDialog[] second = new CommonDialog[1];
        final View first = layout(activity);
        // The first dialog's cancel listener builds the second dialog under the same tag, gives it
        // its own cancel listener and shows it.
        manager.onShow(activity, first, texts(), TAG, false, listener(), true, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mEvents.add("cancel 1");
                second[0] = manager.init(activity, layout(activity), texts(), TAG, listener());
                second[0].getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mEvents.add("cancel 2");
                    }
                });
                second[0].onShow();
            }
        });
        TextView button = (TextView) first.findViewById(BUTTON_ID);
        // The text comes from the texts() map.
        assertEquals("OK", button.getText().toString());
        button.performClick();

        manager.onCancel(activity, TAG);
        // Dialog cancellation is delivered through the main looper, so idle before checking the
        // listener's effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second[0].isShowing());

        // The same tag now reaches the second dialog.
        manager.onCancel(activity, TAG);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second[0].isShowing());
        // One tap, then the two cancels in order, each exactly once.
        assertEquals("[click popup, cancel 1, cancel 2]", mEvents.toString());
    }

    private static View layout(Activity activity) {
        LinearLayout layout = new LinearLayout(activity);
        TextView button = new TextView(activity);
        button.setId(BUTTON_ID);
        layout.addView(button);
        return layout;
    }

    private static HashMap<Integer, String> texts() {
        HashMap<Integer, String> texts = new HashMap<>();
        texts.put(BUTTON_ID, "OK");
        return texts;
    }

    private DialogClickListener listener() {
        return new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                mEvents.add("click " + tag);
            }
        };
    }
}
