/*
 * Fills a horizontal strip of recommended goods inside the view held by RVNoDataModule. setData
 * reveals the title and RecyclerView and attaches a new GalleryAdapter over the given list. Each
 * adapter cell shows a price and an image and opens CouponDetailActivity for its goods when the
 * image is tapped. The module's own getViewHolder only defers to the parent.
 */
package com.lf.coupon.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.RecommendBean;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

import java.util.ArrayList;
import java.util.List;

public class RecommendModule extends RVNoDataModule {
	
	public RecommendModule(View view) {
		super(view);
	}
	
	private RecyclerView mRecyclerView;
    public  void setData(Context context,ArrayList<RecommendBean> recommendList){
    	// Null or empty input changes nothing, so the title and list keep whatever visibility the
    	// layout gave them; each non-empty call replaces the layout manager and the adapter.
    	if(recommendList!=null && recommendList.size()!=0){
	    	mView.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
	    	mView.findViewById(R.id.recyclerview_horizontal).setVisibility(View.VISIBLE);
    	    mRecyclerView = (RecyclerView) mView.findViewById(R.id.recyclerview_horizontal);
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
	        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
	        
	        mRecyclerView.setLayoutManager(linearLayoutManager);
	        GalleryAdapter adapter = new GalleryAdapter(context, recommendList);
	        mRecyclerView.setAdapter(adapter);
    	}


    }

	@Override
	public RVModule<Object>.RVBaseViewHolder getViewHolder(ViewGroup parent, Context context,
			int viewType) {
		return super.getViewHolder(parent, context, viewType);
	}

	public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
	    private LayoutInflater mInflater;
	    /**
	     * This is the caller's list itself, and getItemCount reads its size on each call.
	     */
	    private List<RecommendBean> mDatas;
	    private Context mContext;
	 
	    public GalleryAdapter(Context context, List<RecommendBean> datats) {
	        mInflater = LayoutInflater.from(context);
	        mDatas = datats;
	        mContext = context;
	    }
	 
		@Override
	    public int getItemCount() {
	        return mDatas.size();
	    }
	 
	    public class ViewHolder extends RecyclerView.ViewHolder {
	        public ViewHolder(View itemView) {
	            super(itemView);
	        }
	 
	        /**
	         * Filled once in onCreateViewHolder, so binding needs no view lookups.
	         */
	        ImageView mImg;
	        TextView mTxt;
	    }

	 
	    @Override
	    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = mInflater.inflate(R.layout.item_goods_recommend,parent, false);
	        ViewHolder viewHolder = new ViewHolder(view);
	 
	        viewHolder.mImg = (ImageView) view.findViewById(R.id.class_1_icon);
	        viewHolder.mTxt = (TextView) view.findViewById(R.id.class_1_title);
	        return viewHolder;
	    }
	 
	    @Override
	    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
			RecommendBean goods = mDatas.get(position);
			// The "¥" sign is prefixed here; the price string itself comes from the bean.
			viewHolder.mTxt.setText("¥"+goods.getZkFinalPrice());
			// Same image choice as RecommendImageModule: the first small image, otherwise the main
			// picture URL.
			if (goods.getSmallImages() != null && goods.getSmallImages().size() != 0) {
				Glide.with(mContext).load(goods.getSmallImages().get(0)).into(viewHolder.mImg);
			} else {
				Glide.with(mContext).load(goods.getPictUrl()).into(viewHolder.mImg);
			}
						
	        // A new listener is set on every bind, replacing the one from the holder's previous
	        // item; when tapped it reads the id from mDatas at the bound position.
	        viewHolder.mImg.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	        		Intent intent = new Intent(mContext, CouponDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("goods_id", "" + mDatas.get(position).getNumIid());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				    
	            }
	        });
	    }

	}

}
