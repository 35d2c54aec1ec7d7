package com.lf.tools.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The picture of a share: a web address, a local file or a drawable resource. A web picture is
 * fetched once into the cache folder the first time its bitmap or file is asked for (on a worker
 * thread, waited for, so it may be asked for on the main thread); a resource is written there as
 * PNG when a file is needed (the local shares send files). It is also the thumbnail of a mini
 * program share (UMMin.setThumb).
 */
public class ShareImage extends UMImage {

    private static final int FETCH_TIMEOUT_MS = 15000;

    private final Context mContext;
    private String mUrl;
    private File mFile;
    private int mResId;

    public ShareImage(Context context, String url) {
        mContext = context.getApplicationContext();
        if (url != null && url.startsWith("file://")) {
            mFile = new File(url.substring("file://".length()));
        } else if (url != null && url.startsWith("/")) {
            mFile = new File(url);
        } else {
            mUrl = url;
        }
    }

    public ShareImage(Context context, File file) {
        mContext = context.getApplicationContext();
        mFile = file;
    }

    public ShareImage(Context context, int resId) {
        mContext = context.getApplicationContext();
        mResId = resId;
    }

    /**
     * The picture, or null when it cannot be had (no address, fetch failed, not an image).
     */
    public Bitmap getImage() {
        if (mResId != 0 && mFile == null) {
            return BitmapFactory.decodeResource(mContext.getResources(), mResId);
        }
        File file = getImageFile();
        return file == null ? null : BitmapFactory.decodeFile(file.getPath());
    }

    /**
     * A file holding the picture, or null when it cannot be had.
     */
    public File getImageFile() {
        if (mFile != null && mFile.exists()) {
            return mFile;
        }
        if (mResId != 0) {
            mFile = writeResource();
        } else if (mUrl != null && mUrl.length() > 0) {
            mFile = fetch();
        }
        return mFile != null && mFile.exists() ? mFile : null;
    }

    private File cacheFile(String name) {
        File dir = new File(mContext.getCacheDir(), "share_image");
        dir.mkdirs();
        return new File(dir, name);
    }

    private File writeResource() {
        File file = cacheFile("res_" + mResId + ".png");
        if (file.exists()) {
            return file;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), mResId);
        if (bitmap == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (Exception e) {
            file.delete();
            return null;
        }
    }

    private File fetch() {
        final File file = cacheFile("url_" + Integer.toHexString(mUrl.hashCode()) + "_" + mUrl.length());
        if (file.exists()) {
            return file;
        }
        final boolean[] done = new boolean[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    connection.setConnectTimeout(FETCH_TIMEOUT_MS);
                    connection.setReadTimeout(FETCH_TIMEOUT_MS);
                    if (connection.getResponseCode() / 100 != 2) {
                        return;
                    }
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(part)) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            out.write(buf, 0, n);
                        }
                    }
                    done[0] = part.renameTo(file);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    part.delete();
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }, "share-image");
        worker.start();
        try {
            worker.join(2L * FETCH_TIMEOUT_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return done[0] && file.exists() ? file : null;
    }
}
