/*
 * Shows a category's share items (images with file type 1, all other types shown as videos) as
 * RecyclerView cells with a checkbox, a thumbnail and an optional caption. The adapter binds from
 * mDatas but applies its selection rules across mAllDatas, so one selection can cover more items
 * than this list shows. Checked and QR-code images are loaded as bitmaps, and the two listeners
 * receive them on the main thread. Checkbox clicks keep images and videos apart, cap the selection
 * at 9 and tell the host through mCheckChangeListener. Tapping a thumbnail opens a video or image
 * preview screen.
 */
package com.lf.activity.view.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lf.app.App;
import com.lf.coupon.R;
import com.lf.coupon.activity.SuperShareActivity.CheckedChangedListener;
import com.lf.coupon.activity.VideoPreActivity;
import com.lf.coupon.logic.goods.Category;
import com.lf.coupon.logic.goods.Category.Item;
import com.lf.tools.datacollect.DataCollect;
import com.zc.coupon.zc.SuperShareImagePreActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareImageAdapter extends RecyclerView.Adapter<ShareImageAdapter.ViewHolder> {

	/**
	 * Gets every bitmap loaded for a checked or QR-code image, whether or not its row is still on
	 * screen.
	 */
	private BitmapReadyListener mBitmapReadyListener;
	private LayoutInflater mInflater;
	/**
	 * The list returned by category.getResource(); rows are bound from it and counted from it, and
	 * unchecking in the "selected" category removes items from it.
	 */
	private List<Item> mDatas;
	private Context mContext;
	private Handler mHandler;
	private QrcodeGetListener mListener;
	private CheckedChangedListener mCheckChangeListener;
	/**
	 * Scope for the exclusivity and 9-item checks; it is the same list as mDatas unless the
	 * four-argument constructor supplies a wider one.
	 */
	private List<Item> mAllDatas;
	private Category mCategory;

	public ShareImageAdapter(Context context, Category category, QrcodeGetListener listener) {
		mInflater = LayoutInflater.from(context);
		mDatas = category.getResource();
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		mListener = listener;
		mAllDatas = mDatas;
		mCategory = category;
	}

	/**
	 * Runs the main constructor, then replaces the default mAllDatas (this category's own list)
	 * with the caller's list.
	 */
	public ShareImageAdapter(Context context, Category category, List<Item> alldata, QrcodeGetListener listener) {
		this(context, category, listener);
		mAllDatas = alldata;
	}

	@Override
	public int getItemCount() {

		return mDatas.size();
	}

	public void setCheckChangeListener(CheckedChangedListener checkChangeListener) {
		mCheckChangeListener = checkChangeListener;
	}

	public void setBitmapReadyListener(BitmapReadyListener bitmapReadyListener) {
		mBitmapReadyListener = bitmapReadyListener;
	}

	public class ViewHolder extends RecyclerView.ViewHolder {

		public ViewHolder(View itemView) {
			super(itemView);
		}

		ImageView mImg;
		ImageView mVedioTag;
		TextView mDes;
		CheckBox mCheckBox;

	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		View view = mInflater.inflate(R.layout.layout_item_share_image, arg0, false);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.mImg = (ImageView) view.findViewById(R.id.class_1_icon);
		viewHolder.mVedioTag = (ImageView) view.findViewById(R.id.iv_vedio_tag);
		viewHolder.mDes = (TextView) view.findViewById(R.id.tv_bitmap_des);
		viewHolder.mCheckBox = (CheckBox) view.findViewById(R.id.check_box);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
		final Item mItem = mDatas.get(position);
		final String src = mDatas.get(position).getSrc();
		if (mItem.getFile_type() == 1) {
			if (mItem.isChecked() || mItem.getQrcode() == 1) {
				// Uses submit() instead of into(), so nothing is drawn by Glide; the listener must
				// set the image itself.
				Glide.with(mContext).asBitmap().load(src).listener(new RequestListener<Bitmap>() {
					@Override
					public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						// Glide may call back off the main thread, so view updates and listener
						// calls are posted to the main looper.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								int pos = viewHolder.getAdapterPosition();
								// The holder may have been recycled for another item while
								// loading, so the bitmap is shown only if the holder still holds
								// this exact item; the listeners get it either way.
								if (pos != RecyclerView.NO_POSITION && pos < mDatas.size() && mDatas.get(pos) == mItem) {
									viewHolder.mImg.setImageBitmap(resource);
								}
								if (null != mBitmapReadyListener) {
									mBitmapReadyListener.onResourceReady(mItem, resource);
								}
								if (mItem.getQrcode() == 1 && null != mListener) {
									mListener.onResourceReady(mItem, resource);
								}
							}
						});

						// Returning false leaves the result unconsumed, so Glide still finishes
						// the submitted request normally.
						return false;

					}

					@Override
					public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						return false;
					}
				}).submit();
			} else {
				// Unchecked, non-QR images go straight into the view, with the decoded result kept
				// in the disk cache.
				Glide.with(mContext).load(src).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder.mImg);
			}
		} else {
			String mStr = mItem.getPoster();
			// Videos prefer their poster URL; without one, the video's frame at 4,000,000
			// microseconds is used, with the loading drawable as placeholder and error image.
			if (!TextUtils.isEmpty(mItem.getPoster()) && mItem.getFile_type() != 1) {
				Glide.with(mContext).load(mStr).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(viewHolder.mImg);
			} else {
				Glide.with(mContext).load(src).apply(new RequestOptions().frame(4000000L).centerCrop().error(R.drawable.image_loading).placeholder(R.drawable.image_loading)).into(viewHolder.mImg);
			}

		}

		if (mItem.getFile_type() != 1) {
			viewHolder.mVedioTag.setVisibility(View.VISIBLE);
			viewHolder.mDes.setVisibility(View.VISIBLE);
			viewHolder.mDes.setText(mContext.getString(R.string.super_share_vedio_des));
		} else {
			// Only QR-code images get a caption; plain images hide both the caption and the video
			// tag.
			if (mItem.getFile_type() == 1 && mDatas.get(position).getQrcode() == 1) {
				viewHolder.mVedioTag.setVisibility(View.GONE);
				viewHolder.mDes.setVisibility(View.VISIBLE);
				viewHolder.mDes.setText(mContext.getString(R.string.super_share_codebitmap_des));
			} else {
				viewHolder.mVedioTag.setVisibility(View.GONE);
				viewHolder.mDes.setVisibility(View.GONE);
			}
		}
		viewHolder.mCheckBox.setChecked(mItem.isChecked());
		viewHolder.mCheckBox.setTag(position);
		viewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the position captured at bind time; the notifyDataSetChanged below rebinds
				// every row, so each listener is recreated with a current position.
				Item item = mDatas.get(position);
				boolean isChecked = viewHolder.mCheckBox.isChecked();
				item.setChecked(isChecked);
				// Images and videos can't be selected together; a video excludes every other item
				if (item.getFile_type() == 1) {
					// Stops at the first checked non-image item it clears, so a single toast is
					// shown.
					for (Item mItem : mAllDatas) {
						if (mItem.getFile_type() != 1) {
							if (mItem != item && mItem.isChecked()) {
								mItem.setChecked(false);
								Toast.makeText(mContext, mContext.getString(R.string.image_share_check_err), Toast.LENGTH_SHORT).show();
								break;
							}
						}
					}
				} else {
					boolean isToast = false;
					// A checked video clears every other checked item in mAllDatas, images and
					// videos alike.
					for (Item mItem : mAllDatas) {
						if (mItem != item && mItem.isChecked()) {
							mItem.setChecked(false);
							isToast = true;
						}
					}
					if (isToast) {
						Toast.makeText(mContext, mContext.getString(R.string.image_share_check_err), Toast.LENGTH_SHORT).show();
					}
				}
				if (isChecked) {
					// Counts across mAllDatas. For example, with 9 items already checked, checking
					// a tenth gives 10 > 9, so that item and its box are reset and the toast
					// shows.
					int checkedsize = 0;
					for (int i = 0; i < mAllDatas.size(); i++) {
						Item item2 = mAllDatas.get(i);
						if (item2.isChecked()) {
							checkedsize++;
						}
					}

					// At most 9 items may be selected
					if (checkedsize > 9) {
						mDatas.get(position).setChecked(false);
						viewHolder.mCheckBox.setChecked(false);
						Toast.makeText(mContext, mContext.getString(R.string.image_share_check_err), Toast.LENGTH_SHORT).show();
					}
				} else {
					// In the "selected" category, unchecking an item removes it from the displayed
					// list, so the grid shrinks.
					if (mContext.getString(R.string.super_share_img_label_selected).equals(mCategory.getTitle())) {
						mDatas.remove(item);
					}
				}
				// The host is notified even when the check was reverted, so it can recount from
				// the items' state.
				if (null != mCheckChangeListener) {
					mCheckChangeListener.onCheckedChanged();
				}
				notifyDataSetChanged();
			}
		});
		viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> mList = new ArrayList<String>();
				int mIndex = position;
				// Any non-image item opens the video preview with its source URL instead of the
				// image gallery.
				if (mDatas.get(position).getFile_type() != 1) {
					Intent intent = new Intent();
					intent.setClass(mContext, VideoPreActivity.class);
					intent.putExtra("vedio_url", mDatas.get(position).getSrc());
					mContext.startActivity(intent);
					return;
				}
				for (Item item : mDatas) {
					if (item.getFile_type() == 1) {
						mList.add(item.getSrc());
					}
				}
				// Converts the adapter position to an index among image sources only. For example,
				// with [video, imgA, imgB], tapping imgB (position 2) gives mList [A, B] and index
				// 1; duplicate URLs resolve to the first match.
				mIndex = mList.indexOf(mDatas.get(position).getSrc());
				Intent mIntent = new Intent();
				mIntent.setClass(mContext, SuperShareImagePreActivity.class);
				mIntent.putExtra("from_where", "super_share");
				mIntent.putExtra("task_big_image_index", mIndex);
				mIntent.putStringArrayListExtra("imagepaths", mList);
				List<Pair<View, String>> pairs = new ArrayList<Pair<View, String>>();
				pairs.add(Pair.create(v, "transitionPic"));
				// Casts mContext to Activity for the shared-element transition on the tapped view,
				// so the adapter must be built with an Activity context.
				ActivityOptionsCompat transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, pairs.toArray(new Pair[pairs.size()]));
				ActivityCompat.startActivity(mContext, mIntent, transitionActivityOptions.toBundle());
				DataCollect.getInstance(App.mContext).addEvent(App.mContext, mContext.getString(R.string.zc_material_goods_click));
			}
		});
	}

}
