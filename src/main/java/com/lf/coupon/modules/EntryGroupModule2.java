/*
 * Builds one recycler item from the entry group looked up by id. It shows a full-screen-width
 * first entry, then up to mNum single wide entries, then the remaining entries two per row. mNum
 * comes from the "ext" field of the JSON config; if that field is absent or unparsable, mNum stays
 * 0 and everything after the first entry goes into two-column rows. The whole list is one data
 * item, and binding reuses the context captured in getViewHolder.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.ScreenParameter;
import com.lf.view.tools.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EntryGroupModule2 extends RVModule<List<Entry>> {
	public static int tranY = -1;
	int mScreenWidth;
	String mId;
	int mNum;
	private Context mContext;

	public EntryGroupModule2(String id, JSONObject json) {
		mId = id.trim();

		// Any failure here is swallowed, which leaves mNum at its default of 0.
		try {
			if (json.has("ext")) {
				mNum = Integer.parseInt(json.getString("ext"));
			}
		} catch (Exception e) {
		}


		mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
	}

	@Override
	public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_entry_group_item2, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public ArrayList<List<Entry>> getDatas() {
		ArrayList<List<Entry>> list = new ArrayList<List<Entry>>();
		List<Entry> entryList = EntryManager.getInstance(App.mContext).get(mId);
		list.add(entryList);
		return list;
	}

	@Override
	public int getSpan() {
		return 60;
	}

	@Override
	public void onItemClick(View view, List<Entry> entry) {

	}

	@Override
	public int getItemType(List<Entry> entry) {
		return RVItemType.TYPE_ENTRY_GROUP_2;
	}

	public class MyViewHolder extends RVBaseViewHolder {
		private LinearLayout mLayout;

		public MyViewHolder(View itemView) {
			super(itemView);
			mLayout = (LinearLayout) itemView.findViewById(R.id.content);
		}

		@Override
		public void onBindViewHolder(final List<Entry> entryList1) {
			mLayout.removeAllViews();

			int padding = mContext.getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_padding_inner);

			// An empty group yields an empty item, because the old views have already been
			// cleared.
			if (entryList1.size() == 0) {
				return;
			}
			//1. 添加第一行 img
			View itemView = LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_home_header_entry_item, null);
			ImageView image = (ImageView) itemView.findViewById(R.id.common_image);

			// The first image is sized against the full screen width with no padding subtracted,
			// unlike the rows below it.
			int imgHeight = mScreenWidth;
			Utils.refreshImageWithUrl(image, entryList1.get(0).getImage(), imgHeight);
			Glide.with(mContext).load(entryList1.get(0).getImage()).into(image);
			image.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entryList1.get(0)));
			mLayout.addView(itemView);

			// Index of the next entry to place. It carries over from the wide section into the
			// two-column section, so no entry is shown twice.
			int startSize = 1;
			Log.i("entry_test" , "addTopModule 羊毛   "+mNum);
			// At most mNum entries are added here, fewer if the list runs out first.
			if (mNum > 0) {
				//2. 添加子类型为 entry_item3 的 模块
				for (int index = 0; index < mNum && startSize < entryList1.size(); index++) {
					View layout3 = LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_home_header_entry_item3, null);
					ImageView image3 = (ImageView) layout3.findViewById(R.id.common_image);
					imgHeight = (mScreenWidth - padding * 2);
					Utils.refreshImageWithUrl(image3, entryList1.get(startSize).getImage(), imgHeight);
					Glide.with(mContext).load(entryList1.get(startSize).getImage()).into(image3);
					mLayout.addView(layout3);
					// A fresh local in each iteration gives each lambda its own entry. startSize
					// itself changes, so a lambda could not capture it.
					Entry entry = entryList1.get(startSize);
					image3.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entry));
					startSize++;
				}
			}

			//3. 剩余的按每行两个添加
			for (int i = startSize; i < entryList1.size(); i = i + 2) {
				// Example: with 6 entries and mNum 2, the wide section takes indices 1 and 2. This
				// loop then builds rows (3,4) and (5), and the last row's second cell is hidden.
				LinearLayout itemview2 = (LinearLayout) LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_entry_griditem3, null);
				mLayout.addView(itemview2);
				ImageView item1 = (ImageView) itemview2.findViewById(R.id.griditem_image_1);
				ImageView item2 = (ImageView) itemview2.findViewById(R.id.griditem_image_2);
				String img = entryList1.get(i).getImage();
				// Each cell gets half the padded width, e.g. (1080 − 60) / 2 = 510 px.
				imgHeight = (mScreenWidth - padding * 2) / 2;
				Utils.refreshImageWithUrl(item1, img, imgHeight);
				Glide.with(mContext).load(img).into(item1);
				Entry entry = entryList1.get(i);
				item1.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entry));

				Log.i("entry_test" , "onParseBean   "+img);

				// When the remaining count is odd, the last row has no partner. Its second cell is
				// set INVISIBLE rather than GONE, so it still takes its place in the row.
				if (i + 1 < entryList1.size()) {
					img = entryList1.get(i + 1).getImage();
					Utils.refreshImageWithUrl(item2, img, imgHeight);
					Glide.with(mContext).load(img).into(item2);
					Log.i("entry_test" , "onParseBean   "+img);

					Entry entry2 = entryList1.get(i + 1);
					item2.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entry2));
				} else {
					Utils.refreshImageWithUrl(item2, img, imgHeight);
					item2.setVisibility(View.INVISIBLE);
				}
			}

		}
	}
}
