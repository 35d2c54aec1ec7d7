package com.lf.entry.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;

/**
 * A row or cell showing one entry in the child views the caller added: the image in the
 * ImageView with imageViewId, the text in the TextView with textViewId (either may be absent).
 * A tap opens the entry.
 */
public class EntryItemView extends RelativeLayout {

    private Entry mEntry;

    public EntryItemView(Context context) {
        super(context);
    }

    public EntryItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEntry(final Entry entry, int imageViewId, int textViewId) {
        mEntry = entry;
        View image = findViewById(imageViewId);
        if (image instanceof ImageView) {
            if (!TextUtils.isEmpty(entry.getImage())) {
                Glide.with(image).load(entry.getImage()).into((ImageView) image);
            } else {
                Glide.with(image).clear(image);
                ((ImageView) image).setImageDrawable(null);
            }
        }
        View text = findViewById(textViewId);
        if (text instanceof TextView) {
            ((TextView) text).setText(entry.getText());
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EntryManager.getInstance(getContext()).goTo(getContext(), entry);
            }
        });
    }
}
