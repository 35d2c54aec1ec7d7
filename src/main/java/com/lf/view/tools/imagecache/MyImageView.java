package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that shows an image of the app's assets.
 */
public class MyImageView extends ImageView {
    private static final String ASSETS = "assets/";

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param path "assets/dir/file"; the image stays empty when there is no such asset
     */
    public void setImagePath(String path) {
        String assetPath = path.startsWith(ASSETS) ? path.substring(ASSETS.length()) : path;
        try (InputStream in = getContext().getAssets().open(assetPath)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }
}
