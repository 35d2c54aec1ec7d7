/*
 * Builds one recycler item from the entry group looked up by id. The item holds an optional title
 * banner, then the first entry at full padded width, then a row of up to three more entries.
 * getDatas wraps the whole list as a single data item, so the holder gets every entry at once and
 * lays them out itself in a LinearLayout. The context saved in getViewHolder is reused while
 * binding for resources, image loading and click navigation, so binding depends on a holder having
 * been created first. Entries after the fourth are not shown.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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

public class EntryGroupModule extends RVModule<List<Entry>> {
	public static int tranY = -1;
	int mScreenWidth;
	String mId;
	String mTitleImage;
	private Context mContext;

	public EntryGroupModule(String id, String titleImage) {
		mId = id.trim();
		mTitleImage = titleImage;
		// The screen width is read once, at construction, and every image size below is derived
		// from it.
		mScreenWidth = ScreenParameter.getDisplayWidthAndHeight(App.mContext)[0];
	}

	@Override
	public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
		// Kept for onBindViewHolder, which receives no context of its own.
		mContext = context;
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_entry_group_item, parent, false);
		return new MyViewHolder(view);
	}

	@Override
	public ArrayList<List<Entry>> getDatas() {
		ArrayList<List<Entry>> list = new ArrayList<List<Entry>>();
		// The whole group becomes one data item, so this module adds a single row however many
		// entries the group holds.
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
		return RVItemType.TYPE_ENTRY_GROUP_1;
	}

	public class MyViewHolder extends RVBaseViewHolder {
		private LinearLayout mLayout;

		public MyViewHolder(View itemView) {
			super(itemView);
			mLayout = (LinearLayout) itemView.findViewById(R.id.content);
		}

		@Override
		public void onBindViewHolder(final List<Entry> entryList) {
			// Holders are reused, so views from an earlier bind are removed before the layout is
			// rebuilt.
			mLayout.removeAllViews();
			int padding = mContext.getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_padding_inner);
			Log.i("entry_test" , "addTopModule 羊毛  margin "+padding);
			// The banner is added only when a title image URL was given, and it stays even when
			// the group turns out to be empty.
			if (!TextUtils.isEmpty(mTitleImage)) {
				RelativeLayout titleView = (RelativeLayout) LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_home_group_entry_item, null);
				ImageView image = (ImageView) titleView.findViewById(R.id.common_image);
				// The value passed is the screen width minus inner padding on both sides, e.g.
				// 1080 − 2×30 = 1020 px.
				int imgHeight = (mScreenWidth - padding * 2);

				Utils.refreshImageWithUrl(image, mTitleImage, imgHeight);
				Glide.with(mContext).load(mTitleImage).into(image);
				mLayout.addView(titleView);
			}

			// With no entries, only the title banner, if any, is left in the item.
			if(entryList.size() == 0){
				return;
			}
			//1. 添加第一行 img
			RelativeLayout itemView = (RelativeLayout) LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_home_header_entry_item4, null);
			ImageView image = (ImageView) itemView.findViewById(R.id.common_image);

			int imgHeight = (mScreenWidth - padding * 2);

			Utils.refreshImageWithUrl(image, entryList.get(0).getImage(), imgHeight);
			Glide.with(mContext).load(entryList.get(0).getImage()).into(image);
			// Tapping the first image navigates to the first entry through EntryManager.
			image.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entryList.get(0)));
			mLayout.addView(itemView);

			//2. 添加第二行 3个 imgs
			LinearLayout layout = (LinearLayout) LayoutInflater.from(mLayout.getContext()).inflate(R.layout.fragment_entry_griditem2, null);

			ImageView item1 = (ImageView) layout.findViewById(R.id.griditem_image_1);
			ImageView item2 = (ImageView) layout.findViewById(R.id.griditem_image_2);
			ImageView item3 = (ImageView) layout.findViewById(R.id.griditem_image_3);

			int imgPadding = mContext.getResources().getDimensionPixelSize(R.dimen.module_1_horizontal_padding_inner_half);
			// Each of the three cells gets a third of the width left after the outer padding and
			// two inner gaps, e.g. (1080 − 60 − 2×15) / 3 = 330 px with integer division.
			imgHeight = (mScreenWidth - padding * 2 - imgPadding * 2) / 3;
			// A cell is filled only when the list reaches its index. Cells with no entry keep
			// their inflated state and get no click listener.
			if (entryList.size() > 1) {
				Utils.refreshImageWithUrl(item1, entryList.get(1).getImage(), imgHeight);
				Glide.with(mContext).load(entryList.get(1).getImage()).into(item1);
				item1.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entryList.get(1)));
			}
			if (entryList.size() > 2) {
				Utils.refreshImageWithUrl(item2, entryList.get(2).getImage(), imgHeight);
				Glide.with(mContext).load(entryList.get(2).getImage()).into(item2);
				item2.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entryList.get(2)));
			}
			if (entryList.size() > 3) {
				Utils.refreshImageWithUrl(item3, entryList.get(3).getImage(), imgHeight);
				Glide.with(mContext).load(entryList.get(3).getImage()).into(item3);
				item3.setOnClickListener(v -> EntryManager.getInstance(mContext).goTo(mContext, entryList.get(3)));
			}

			mLayout.addView(layout);

		}
	}
}
