/*
 * Shows the entries of one EntryManager list as a paging strip of images. While the view is
 * attached, a broadcast receiver calls refresh() after each successful load of a matching list,
 * and refresh rebuilds the adapter only when the order of entry ids has changed. A self-reposting
 * runnable moves one page every INTERVAL ms and wraps to the first page; a drag restarts that
 * countdown. Each page switch reports the shown entry to EntryManager, and tapping an image opens
 * its entry.
 */
package com.lf.entry.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;

import java.util.ArrayList;

/**
 * A ViewFlow of the entries of one list (attribute entry_id, default "banner"): it fills itself
 * from EntryManager whenever that list is loaded, turns to the next entry every few seconds, and
 * opens an entry when it is tapped.
 */
public class Banner extends ViewFlow {

    /**
     * Milliseconds between automatic page turns, and the pause that follows a drag.
     */
    private static final long INTERVAL = 4000;

    private String mEntryId = "banner";
    private ViewPager mViewPager;
    private ArrayList<Entry> mEntries = new ArrayList<>();
    /**
     * Lets attach and detach pair up, so the receiver is registered at most once and never
     * unregistered while it is not registered.
     */
    private boolean mReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status extra counts as a failed load, so only successful loads of a
            // matching list lead to a refresh.
            if (intent.getBooleanExtra("baseloader_status", false)
                    && EntryManager.entryContains(intent.getStringExtra("id"), mEntryId)) {
                refresh();
            }
        }
    };

    private final Runnable mAutoNext = new Runnable() {
        @Override
        public void run() {
            // With zero or one entry nothing moves, but the runnable still reposts itself, so
            // paging starts once more entries arrive. Example: 3 entries with item 2 shown gives
            // (2 + 1) % 3 = 0, back to the first.
            if (getCount() > 1) {
                snapToScreen((getSelectedItemPosition() + 1) % getCount());
            }
            postDelayed(this, INTERVAL);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EntryView);
            String id = a.getString(R.styleable.EntryView_entry_id);
            if (id != null) {
                mEntryId = id;
            }
            a.recycle();
        }
    }

    /**
     * The pager around the banner, kept from taking the drags that move the banner.
     */
    public void setmViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    @Override
    protected void onStartDrag() {
        if (mViewPager != null) {
            // Keeps the outer pager from intercepting the rest of this gesture, so the drag moves
            // the banner and not the pager.
            mViewPager.requestDisallowInterceptTouchEvent(true);
        }
        // Removing first leaves only one pending runnable, and the next turn comes a full INTERVAL
        // after the drag began.
        removeCallbacks(mAutoNext);
        postDelayed(mAutoNext, INTERVAL);
    }

    @Override
    protected void onSwitched(View view, int position) {
        // A position outside the held list reports nothing.
        if (position < mEntries.size()) {
            EntryManager.getInstance(getContext()).onShow(mEntries.get(position));
        }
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
        // Broadcasts sent while detached were missed, so the current list is read again on every
        // attach.
        refresh();
        removeCallbacks(mAutoNext);
        postDelayed(mAutoNext, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the runnable from reposting itself after the view has left the window.
        removeCallbacks(mAutoNext);
        if (mReceiverRegistered) {
            getContext().unregisterReceiver(mReceiver);
            mReceiverRegistered = false;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Shows the list's entries as EntryManager gives them now, if they changed.
     */
    private void refresh() {
        ArrayList<Entry> entries = EntryManager.getInstance(getContext()).get(mEntryId);
        // When the ids are unchanged, the adapter and the shown page stay as they are, so a
        // repeated load does not jump back to the first page.
        if (sameIds(entries, mEntries)) {
            return;
        }
        mEntries = entries;
        setAdapter(new EntryBannerAdapter(entries));
        // Jumps to the first page without animation; ViewFlow reports it through onSwitched even
        // if page 0 was already shown.
        setSelection(0);
    }

    /**
     * Lists are equal only when they have the same size and the ids match index by index, so a
     * change in order counts as a change.
     */
    private static boolean sameIds(ArrayList<Entry> a, ArrayList<Entry> b) {
        if (a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            if (!a.get(i).getId().equals(b.get(i).getId())) {
                return false;
            }
        }
        return true;
    }

    private class EntryBannerAdapter extends BaseAdapter {

        private final ArrayList<Entry> mItems;

        EntryBannerAdapter(ArrayList<Entry> items) {
            mItems = items;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Entry getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id that ViewFlow passes to performItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Entry entry = getItem(position);
            // ViewFlow always passes a null convertView, so in practice a new ImageView is made
            // for each page.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Together with adjustViewBounds and WRAP_CONTENT height, the image is stretched to
            // the full width.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            imageView.setContentDescription(entry.getText());
            Glide.with(imageView).load(entry.getImage()).into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EntryManager.getInstance(getContext()).goTo(getContext(), entry);
                }
            });
            return imageView;
        }
    }
}
