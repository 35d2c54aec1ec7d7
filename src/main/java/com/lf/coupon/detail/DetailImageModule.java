/*
 * A list module with exactly one item: the image URL given to the constructor. Its holder loads
 * the URL as a bitmap with Glide and, once it is ready, posts work to the main thread. That work
 * sizes the item to the full screen width at the image's aspect ratio, then shows the bitmap.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;

import java.util.ArrayList;

public class DetailImageModule extends RVModule<String> {

    private String mImage;
    /**
     * Posting through the main looper keeps the view changes on the UI thread, whatever thread
     * Glide calls the listener on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public DetailImageModule(String image) {
        mImage = image;
    }

    /**
     * Builds a new one-element list on every call, so the module always shows a single row.
     */
    @Override
    public ArrayList<String> getDatas() {
        ArrayList<String> list = new ArrayList<>();
        list.add(mImage);
        return list;
    }

    /**
     * Taps on the image are ignored.
     */
    @Override
    public void onItemClick(View view, String data) {

    }

    @Override
    public RVModule<String>.RVBaseViewHolder getViewHolder(ViewGroup viewGroup, Context context, int itemViewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_detail_image, viewGroup, false);
        return new MyViewHolder(context, view);
    }


    public class MyViewHolder extends RVModule<String>.RVBaseViewHolder {
        private Context mContext;
        private View mView;

        public MyViewHolder(Context context, View view) {
            super(view);
            mView = view;
            mContext = context;
        }

        @Override
        public void onBindViewHolder(String url) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(url).listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object o, Target<Bitmap> target, boolean b) {
                    // Returning false leaves failure handling to Glide; the image view stays empty
                    // and keeps its inflated height.
                    return false;
                }

                @Override
                public boolean onResourceReady(final Bitmap resource, Object o, Target<Bitmap> target, DataSource dataSource, boolean b) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            int w = resource.getWidth();
                            int h = resource.getHeight();
                            // Height = screenWidth × h / w in integer maths; for example, a
                            // 750×1000 image on a 1080-pixel-wide screen gives 1080 × 1000 / 750 =
                            // 1440.
                            int screenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
                            ImageView netImageView = (ImageView) mView.findViewById(R.id.image);
                            ViewGroup.LayoutParams lp = mView.getLayoutParams();
                            lp.height = screenWidth * h / w;
                            mView.setLayoutParams(lp);
                            netImageView.setImageBitmap(resource);
                        }
                    });
                    // Returning false lets Glide finish its own delivery of the resource as well.
                    return false;
                }
            }).submit();
        }
    }
}
