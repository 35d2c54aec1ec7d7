/*
 * Shows entries in a list, creating item views that hold one image view with id 1 and reusing
 * recycled ones. Each view gets its entry together with the image and text ids, which subclasses
 * may override together with the view builder.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lf.entry.Entry;

import java.util.List;

public class EntryAdapter extends ArrayAdapter<Entry> {
    public EntryAdapter(Context context,List<Entry> objects) {
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EntryItemView view ;
        if(convertView == null){
            view = getView();
        }else {
            // Recycled views are cast directly, so every view this adapter hands out must be an
            // EntryItemView.
            view = (EntryItemView) convertView;
        }
        view.setEntry(getItem(position),getImageId(),getTextId());
        return view;
    }

    /**
     * The image view's id must match getImageId; an override of either must keep them in step.
     */
    protected EntryItemView getView() {
        EntryItemView itemView = new EntryItemView(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setAdjustViewBounds(true);
        // The image view is added with full width and height that wraps its content.
        imageView.setId(1);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.addView(imageView,lp);
        return itemView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    protected int getImageId(){
        return 1;
    }
    protected int getTextId(){
        return 2;
    }
}
