/*
 * Lays out the entry group looked up by id as rows of two images inside one recycler item.
 * getDatas wraps the whole list as a single data item, and each bind rebuilds every row using the
 * context saved in getViewHolder. Tapping an image navigates to its entry through EntryManager. An
 * odd last entry leaves the second cell of its row invisible.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.os.Handler;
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

public class EntryH2Module extends RVModule<List<Entry>> {
	public static int tranY = -1;
	int mScreenWidth;
	String mId;
	private Context mContext;

	public EntryH2Module(String id) {
		mId = id.trim();
		mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
		new Handler().post(()->{
		});

	}

	@Override
	public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_entry_gride2_item2, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public ArrayList<List<Entry>> getDatas() {
		ArrayList<List<Entry>> list = new ArrayList<List<Entry>>();
		// The full list is one data item, so this module adds a single recycler row.
		List<Entry> entryList = EntryManager.getInstance(App.mContext).get(mId);
		list.add(entryList);

		return list;
	}

	@Override
	public int getItemType(List<Entry> entryList) {
		return RVItemType.MODULE_ENTRYS_COLUMN_2;
	}

	@Override
	public void onItemClick(View view, List<Entry> entry) {

	}

	@Override
	public int getSpan() {
		return 60;
	}

	public class MyViewHolder extends RVBaseViewHolder {
		private LinearLayout mLayout;

		public MyViewHolder(View itemView) {
			super(itemView);
			mLayout = (LinearLayout) itemView.findViewById(R.id.content);
		}

		@Override
		public void onBindViewHolder(final List<Entry> entryList) {
			// Rows from a previous bind on this reused holder are removed first.
			mLayout.removeAllViews();
			// 每行两个 img
			for (int i = 0; i < entryList.size(); i = i + 2) {


				LinearLayout itemview2 = (LinearLayout) LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_entry_h2_item, null);
				mLayout.addView(itemview2);
				ImageView item1 = (ImageView) itemview2.findViewById(R.id.griditem_image_1);
				ImageView item2 = (ImageView) itemview2.findViewById(R.id.griditem_image_2);
				String img = entryList.get(i).getImage();
				int padding = mContext.getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_padding_inner);
				int margin = mContext.getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_margin_out);
				// Each cell gets half the width left after both inner paddings and one outer
				// margin, e.g. (1080 − 60 − 40) / 2 = 490 px.
				int imgHeight = (mScreenWidth - padding * 2 - margin) / 2;
				Utils.refreshImageWithUrl(item1, img, imgHeight);
				Glide.with(mContext).load(img).into(item1);
				// A per-iteration local lets the lambda capture an effectively final value, since
				// i keeps changing.
				Entry entry = entryList.get(i);
				item1.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entry));

				// Example: 5 entries give rows (0,1), (2,3) and (4), and the last row's second
				// cell is made invisible.
				if (i + 1 < entryList.size()) {
					img = entryList.get(i + 1).getImage();
					Utils.refreshImageWithUrl(item2, img, imgHeight);
					Glide.with(mContext).load(img).into(item2);
					Entry entry2 = entryList.get(i + 1);
					item2.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entry2));
				} else {
					Utils.refreshImageWithUrl(item2, img, imgHeight);
					item2.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
}
