/*
 * Adds nothing to ImageView: both constructors pass their arguments straight through, so it
 * behaves like a plain ImageView.
 */
package com.lf.view.tools.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image view of the picture previews.
 */
public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
