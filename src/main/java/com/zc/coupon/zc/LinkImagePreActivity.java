package com.zc.coupon.zc;

import android.net.Uri;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The picture viewer as a link opens it: R.string.my_url_img_pre?imagepaths=a,b,&index=1, the link
 * a web page's viewImages starts. The link's comma-separated pictures and index become the extras
 * GoodsImagePreActivity reads.
 */
public class LinkImagePreActivity extends GoodsImagePreActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Uri data = getIntent().getData();
        if (data != null) {
            ArrayList<String> paths = new ArrayList<>();
            for (String path : data.getQueryParameter("imagepaths").split(",")) {
                if (path.length() > 0) {
                    paths.add(path);
                }
            }
            getIntent().putStringArrayListExtra("imagepaths", paths);
            getIntent().putExtra("task_big_image_index", Integer.parseInt(data.getQueryParameter("index")));
        }
        super.onCreate(savedInstanceState);
    }
}
