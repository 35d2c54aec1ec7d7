/*
 * A single-row RecyclerView module whose one data item is the whole category list. The row holds a
 * nested horizontal RecyclerView, fed by GalleryAdapter. Each category cell shows a name and an
 * icon, and the name is tinted from a fixed colour table. Tapping the icon opens GoodsActivity
 * with the category's name and description as extras.
 */
package com.my.coupon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.view.tools.RVModule;

import java.util.ArrayList;
import java.util.List;

public class ClassModule extends RVModule<List<ClassifyBean>>
{
    /**
     * Holds the list that was passed in. GalleryAdapter gets the same reference, not a copy.
     */
    private List<ClassifyBean> objects;
    private RecyclerView mRecyclerView;

    public ClassModule(List<ClassifyBean> _objects)
    {
        objects = _objects;
    }

    @Override
    public int getItemType(List<ClassifyBean> t)
    {
        // Every data item reports view type 88.
        return 88;
    }

    @Override
    public ArrayList<List<ClassifyBean>> getDatas()
    {
        // Wraps the list in a one-element list, so the outer RecyclerView gets exactly one row for
        // all categories.
        ArrayList<List<ClassifyBean>> list = new ArrayList<List<ClassifyBean>>();
        list.add(objects);
        return list;
    }

    @Override
    public RVBaseViewHolder getViewHolder(ViewGroup parent, final Context context,
                                          int layoutRes)
    {
        View view = LayoutInflater.from(context).inflate(
                R.layout.qq_layout_class, parent, false);
        RVBaseViewHolder holder = new RVBaseViewHolder(view)
        {

            @Override
            public void onBindViewHolder(List<ClassifyBean> t)
            {
                // Binding ignores the bound item t and uses the objects field. Each bind creates a
                // new layout manager and a new adapter, and mRecyclerView ends up pointing at the
                // last row bound.
                mRecyclerView = (RecyclerView) mView
                        .findViewById(R.id.recyclerview_horizontal);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(
                        context);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                mRecyclerView.setLayoutManager(linearLayoutManager);
                GalleryAdapter adapter = new GalleryAdapter(context, objects);

                mRecyclerView.setAdapter(adapter);
            }
        };

        return holder;
    }

    @Override
    public void onItemClick(View view, List<ClassifyBean> t)
    {

    }

    public class GalleryAdapter extends
            RecyclerView.Adapter<GalleryAdapter.ViewHolder>
    {
        private LayoutInflater mInflater;
        private List<ClassifyBean> mDatas;
        private Context mContext;
        /**
         * Text colours indexed by position modulo 16 in onBindViewHolder.
         */
        private int colors[] = {0xFFE36368, 0xFFAA8065,
                0xFFDC9241, 0xFF00B8B6, 0xFFFF3995, 0xFF1E9ACB, 0xFF9E77FF,
                0xFF707EE5, 0xFF5493D8, 0xFFD6704D, 0xFF818FAD, 0xFFB0863E,
                0xFF6397A1, 0xFFE36368, 0xFFAA8065, 0xFFDC9241,
                0xFF00B8B6,};

        public GalleryAdapter(Context context, List<ClassifyBean> datats)
        {
            mInflater = LayoutInflater.from(context);
            mDatas = datats;
            mContext = context;
        }

        @Override
        public int getItemCount()
        {
            return mDatas.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {

            ImageView mImg;
            TextView mTxt;

            public ViewHolder(View itemView)
            {
                super(itemView);
            }

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view = mInflater.inflate(R.layout.qq_item_class_1, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            viewHolder.mImg = (ImageView) view
                    .findViewById(R.id.class_1_icon);
            viewHolder.mTxt = (TextView) view
                    .findViewById(R.id.class_1_title);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position)
        {
            viewHolder.mTxt.setText(mDatas.get(position).getName());
            // The index wraps every 16 positions: position 16 uses colors[0] and position 17 uses
            // colors[1].
            viewHolder.mTxt.setTextColor(colors[position % 16]);
            Glide.with(mContext).load(mDatas.get(position).getIcon())
                    .into(viewHolder.mImg);

            // 点击图标打开该分类的商品列表
            viewHolder.mImg.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(mContext, GoodsActivity.class);
                    intent.putExtra("title", mDatas.get(position).getName());
                    intent.putExtra("word", mDatas.get(position).getDes());
                    // GoodsActivity receives the category name as "title", its description as
                    // "word", and the fixed source "classification".
                    intent.putExtra("fromwhere", "classification");
                    mContext.startActivity(intent);
                }
            });
        }
    }

}
