/*
 * Shows the first entry of one EntryManager list as a centre-cropped image filling the frame.
 * While attached, a receiver calls refresh() after each successful load of a matching list, and
 * attaching refreshes too. refresh clears the picture when the list is empty; otherwise it loads
 * the first entry only when its id differs from the one shown, and reports it to EntryManager as
 * shown. getEntry() is null before the first refresh and while the list is empty.
 */
package com.lf.entry.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;

import java.util.ArrayList;

/**
 * The splash picture: shows the first entry of its list (attribute entry_id, default
 * R.string.entry_splash_id) as soon as EntryManager has it; getEntry() is that entry, or null.
 */
public class Splash extends FrameLayout {

    private String mEntryId;
    private final ImageView mImageView;
    private Entry mEntry;
    /**
     * Lets attach and detach pair up, so the receiver is registered at most once.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only successful loads of a list matching mEntryId lead to a refresh; a missing
            // status extra counts as failure.
            if (intent.getBooleanExtra("baseloader_status", false)
                    && EntryManager.entryContains(intent.getStringExtra("id"), mEntryId)) {
                refresh();
            }
        }
    };

    public Splash(Context context) {
        this(context, null);
    }

    public Splash(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EntryView);
            mEntryId = a.getString(R.styleable.EntryView_entry_id);
            a.recycle();
        }
        // Used when no attribute set was given or it has no entry_id.
        if (mEntryId == null) {
            mEntryId = context.getString(R.string.entry_splash_id);
        }
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is the only child and fills the frame.
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Entry getEntry() {
        return mEntry;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(EntryManager.getInstance(getContext()).getAction());
            // From API 33 the flag form is available; RECEIVER_NOT_EXPORTED keeps broadcasts from
            // other apps out.
            if (Build.VERSION.SDK_INT >= 33) {
                getContext().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getContext().registerReceiver(mReceiver, filter);
            }
            mReceiverRegistered = true;
        }
        // Picks up entries loaded before attach, whose broadcasts this view did not receive.
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    private void refresh() {
        ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mEntryId);
        // An empty list clears both the picture and the entry, so getEntry() returns null.
        if (entries.isEmpty()) {
            mEntry = null;
            mImageView.setImageDrawable(null);
            return;
        }
        Entry entry = entries.get(0);
        // The same first entry as before is neither reloaded nor reported again, so one picture
        // counts as one show.
        if (mEntry != null && mEntry.getId().equals(entry.getId())) {
            return;
        }
        mEntry = entry;
        mImageView.setContentDescription(entry.getText());
        Glide.with(mImageView).load(entry.getImage()).into(mImageView);
        EntryManager.getInstance(getContext()).onShow(entry);
    }
}
