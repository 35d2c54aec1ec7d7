/*
 * Shows a guide image and offers to open a configured item link in an external app. Image paths
 * come from the find_coupon asset folder, and the first one is displayed. Tapping the background
 * closes the screen. The button launches the external activity, records a "goto" event and closes
 * the screen only if the launch succeeds.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.imagecache.MyImageView;
import com.my.ui.BaseActivity;

import java.io.File;
import java.io.IOException;

/**
 * 找相似欠使用指南
 */
public class FindCouponGuideActivity extends BaseActivity implements View.OnClickListener {
	private MyImageView mMyImageView;
	//图片
	private String[] datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_findcoupon_guide);

		// The translucent status bar flag lets the guide layout draw under the status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		mMyImageView = findViewById(R.id.image_guide);

		initGuideImage();
		mMyImageView.setImagePath(datas[0]);

		findViewById(R.id.layout_bg).setOnClickListener(this);
		findViewById(R.id.btn_goto).setOnClickListener(this);

		DataCollect.getInstance(App.mContext).addEvent(this, this.getString(R.string.statistics_find_coupon_guide), "open");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_bg) {
			//所有事件完毕之后直接关闭改界面
			this.finish();
		} else if (v.getId() == R.id.btn_goto) {
			try {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// A value stored under find_coupon_default in Config replaces the built-in default
				// link.
				Uri content_url = Uri.parse(
						Config.getConfig().getString(
								"find_coupon_default",
								"https://item.taobao.com/item.htm?spm=a217f.8051907.844400-0.7.66713308ZhiKxz&id=571144817627&scm=1007.12144.81309.70094_0&pvid=9fc184cc-7f5e-4744-8b48-cdd13665a51a&utparam=%7B%22x_hestia_source%22%3A%2270094%22%2C%22x_object_type%22%3A%22item%22%2C%22x_mt%22%3A8%2C%22x_src%22%3A%2270094%22%2C%22x_pos%22%3A4%2C%22x_pvid%22%3A%229fc184cc-7f5e-4744-8b48-cdd13665a51a%22%2C%22x_object_id%22%3A571144817627%7D"
						)
				);
				intent.setData(content_url);
				// The intent names an explicit package and activity, so startActivity throws when
				// that app is absent; the catch then shows the not-installed message and keeps the
				// screen open.
				intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
				startActivity(intent);
				Toast.makeText(this, "点击“分享->复制链接”试一下吧", Toast.LENGTH_LONG).show();
				DataCollect.getInstance(App.mContext).addEvent(this, this.getString(R.string.statistics_find_coupon_guide), "goto");
				this.finish();
			} catch (Exception e) {
				//未安装淘宝
				Toast.makeText(this, "您还未安装淘宝", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void initGuideImage() {
		try {
			datas = getAssets().list("find_coupon");
			for (int i = 0; i < datas.length; i++) {
				// Each asset name gets the folder prefix; for example, "a.png" becomes
				// "assets/find_coupon/a.png".
				datas[i] = "assets/find_coupon" + File.separator + datas[i];
			}
		} catch (IOException e) {
			Toast.makeText(this, "not found floder!", Toast.LENGTH_SHORT).show();
		}
	}
}
