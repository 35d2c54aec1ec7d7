/*
 * Shows a sequence of guide images read from the "home_guide" assets folder, one at a time in a
 * single image view, each placed according to its file name. Each tap on the image advances the
 * shared index to the next file, and a tap on the last one closes the screen. The path array and
 * the index are both set up in onCreate before the first image is shown.
 */
package com.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;
import com.lf.view.tools.imagecache.MyImageView;
import com.my.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

public class GuideActivity extends BaseActivity {

    private MyImageView mMyImageView;
    /**
     * Index into datas of the image currently shown.
     */
    private int i;
    private String[] datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_guide);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mMyImageView = (MyImageView) findViewById(R.id.image_guide);
        i = 0;
        initGuideImage();
        setImage(i);
        mMyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advance while another file remains: with three files, the first two taps show
                // index 1 and then index 2, and the third tap finishes.
                if (datas.length > i + 1) {
                    i++;
                    setImage(i);
                } else {
                    finish();
                }
            }
        });
    }

    private void initGuideImage() {
        try {
            datas = getAssets().list("home_guide");
            for (int i = 0; i < datas.length; i++) {
                // Turns the bare names returned by list() into "assets/home_guide/<name>" paths;
                // the folder needs at least one entry, since onCreate shows index 0
                // unconditionally.
                datas[i] = "assets/home_guide" + File.separator + datas[i];
            }
        } catch (IOException e) {
            Toast.makeText(this, "not found floder!", Toast.LENGTH_SHORT).show();
        }
    }

    private void setImage(int i) {
        String s = datas[i];
        // the file name before the last "_" holds "-"-separated parts: [1] is the position (t, b or c), [2] the margin in dp
        String s1 = s.substring(s.lastIndexOf("/") + 1, s.lastIndexOf("_"));
        String[] s1Split = s1.split("-");

        mMyImageView.setImagePath(s);
        // The image is sized to the display width minus 10 dp.
        Utils.refreshImageWithUrl(mMyImageView, s, ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0] - UnitConvert.DpToPx(GuideActivity.this, 10));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMyImageView.getLayoutParams();
        // The same layout params object is reused for every image, so a bottom rule left by an
        // earlier "b" image is cleared first.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        if (s1Split[1].equals("t")) {
            layoutParams.setMargins(0, UnitConvert.DpToPx(GuideActivity.this, Integer.parseInt(s1Split[2])), 0, 0);
        } else if (s1Split[1].equals("b")) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            layoutParams.setMargins(0, 0, 0, UnitConvert.DpToPx(GuideActivity.this, Integer.parseInt(s1Split[2])));
        } else if (s1Split[1].equals("c")) {
            layoutParams.setMargins(0, 0, 0, 0);
            // A "c" image drops all margins and pins the view to the parent's top-right corner.
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        }
        mMyImageView.setLayoutParams(layoutParams);
    }
}
