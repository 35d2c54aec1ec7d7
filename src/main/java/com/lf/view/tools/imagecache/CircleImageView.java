/*
 * Draws images inside a circle in two ways: the view clips its own drawing on every frame, while
 * the nested Glide transformation crops the bitmap itself before it is shown. The transformation
 * has no per-instance settings, so every instance counts as the same for Glide's caches.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * An ImageView that shows its image in a circle.
 */
public class CircleImageView extends ImageView {
    /**
     * Reused across draws so onDraw allocates no new path each frame.
     */
    private final Path mClip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        mClip.reset();
        // The circle takes the smaller side as its diameter, centred: a 200 x 100 view gets radius
        // 50 at (100, 50).
        mClip.addCircle(w / 2, h / 2, Math.min(w, h) / 2, Path.Direction.CW);
        // save and restore keep the clip to this view's image, so drawing after it is not clipped.
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }

    /**
     * Glide transformation that crops the loaded image to a circle.
     */
    public static class GlideCircleTransform extends BitmapTransformation {
        private static final String ID = "com.lf.view.tools.imagecache.CircleImageView.GlideCircleTransform";
        private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

        public GlideCircleTransform(Context context) {
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            // The fixed ID keys the disk cache, so crops made by any instance share entries.
            messageDigest.update(ID_BYTES);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GlideCircleTransform;
        }

        @Override
        public int hashCode() {
            return ID.hashCode();
        }
    }
}
