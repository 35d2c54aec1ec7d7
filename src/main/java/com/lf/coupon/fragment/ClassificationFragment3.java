/*
 * Shows a two-pane category browser, with a vertical list of top-level categories on the left and
 * a three-column grid of their subcategories on the right. initData loads the whole tree through
 * SuperCategoryCallBackLoader. It then fills the left list on the main thread and shows the first
 * category's subcategories and name. Tapping a left row records it as CategoryAdapter's curItem,
 * redraws the highlight and swaps in a new ChildCategoryAdapter; tapping a subcategory opens
 * DTKGoodsActivity. The toolbar is always hidden, and when isTabContent is true onActivityCreated
 * sets up the lists but leaves loading to a later initData call.
 */
package com.lf.coupon.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lf.chat.view.MessageView;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.coupon.R;
import com.lf.coupon.activity.DTKGoodsActivity;
import com.lf.coupon.logic.super_category.CategoryBean;
import com.lf.coupon.logic.super_category.SubcategoriesBean;
import com.lf.coupon.logic.super_category.SuperCategoryCallBackLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClassificationFragment3 extends Fragment {
    private boolean isInit = false;
    /**
     * Bound to the main looper, so the loader callback can hand its view updates to the UI thread
     * whatever thread the callback runs on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private RecyclerView recy_left;
    private RecyclerView recy_right;

    private MessageView mMessageView;

    /**
     * Defaults to true and must be set before onActivityCreated, which reads it to decide whether
     * to load at once and whether to hide the title view.
     */
    private boolean isTabContent = true;

    public void setIsTabContent(boolean isTabContent) {
        this.isTabContent = isTabContent;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.GONE);

        recy_left = (RecyclerView) getView().findViewById(R.id.recyr_left);
        recy_right = (RecyclerView) getView().findViewById(R.id.recy_right);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recy_left.setLayoutManager(layoutManager);

        // Three subcategory cells per row in the right pane.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recy_right.setLayoutManager(manager);
        // Outside a tab the fragment loads straight away and hides its title; as a tab it keeps
        // the title and waits for initData to be called.
        if (!isTabContent) {
            initData();
            getView().findViewById(R.id.title).setVisibility(View.GONE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_classify, null);

        return view;
    }

    /**
     * 分类
     */
    public void initData() {
        // Set before the request starts and reset only when a result arrives after the view is
        // gone, so a later view can load again; otherwise one load is issued per instance.
        if (isInit) {
            return;
        }
        isInit = true;
        // A new loader is built per request; its listener receives a success flag and the loader
        // itself, from which the parsed list is read.
        SuperCategoryCallBackLoader loader = new SuperCategoryCallBackLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean b, String s, HashMap<String, String> hashMap, final BaseCallBackLoader baseCallBackLoader) {
                // Only a successful load touches the UI; when the flag is false the callback does
                // nothing.
                if (b) {
                    // The view work is posted through mHandler so it runs on the main thread after
                    // the callback returns.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getView() == null) {
                                isInit = false;
                                return;
                            }
                            // The loader handed back is the one built above, so the cast to
                            // SuperCategoryCallBackLoader holds.
                            ArrayList<CategoryBean> list = ((SuperCategoryCallBackLoader) baseCallBackLoader).getList();
                            CategoryAdapter adapter = new CategoryAdapter(getContext(), list);
                            recy_left.setAdapter(adapter);

                            // Opens on the first category, matching CategoryAdapter's curItem
                            // default of 0; the list must hold at least one category, since get(0)
                            // on an empty list throws.
                            ChildCategoryAdapter childAdapter = new ChildCategoryAdapter(getContext(), list.get(0).getSubcategories());
                            recy_right.setAdapter(childAdapter);
                            ((TextView) getView().findViewById(R.id.tv_name)).setText(list.get(0).getCname());
                        }
                    });
                }
            }
        });
        loader.loadWithParams(new HashMap<String, String>());
    }

    /**
     * Left-pane adapter; curItem is the selected row, starting at 0, and it decides both the
     * highlight and which subcategories the right pane shows.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<CategoryBean> mDatas;

        public CategoryAdapter(Context context, ArrayList<CategoryBean> mDatas) {
            this.mInflater = LayoutInflater.from(context);
            this.mDatas = mDatas;
            this.mContext = context;
        }

        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_super_category_sub, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.mTxt = (TextView) view.findViewById(R.id.text);
            holder.mBg = view.findViewById(R.id.layout_bg);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            CategoryBean categoryBean = mDatas.get(position);
            holder.mTxt.setText(categoryBean.getCname());
            // The selected row gets the background and main colours, every other row the module_1
            // colours; because all rows are rebound after a click, the highlight moves with the
            // selection.
            if (curItem == position) {
                holder.mBg.setBackgroundColor(getContext().getResources().getColor(R.color.background));
                holder.mTxt.setTextColor(getResources().getColor(R.color.main));
            } else {
                holder.mBg.setBackgroundColor(getContext().getResources().getColor(R.color.module_1));
                holder.mTxt.setTextColor(getResources().getColor(R.color.module_1_text_2));
            }

            holder.mBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The captured position stays valid because mDatas is never changed after
                    // construction; notifyDataSetChanged rebinds every row so the old selection
                    // loses its highlight.
                    curItem = position;
                    notifyDataSetChanged();
                    // A new adapter replaces the right pane rather than updating the old one, and
                    // the header text follows the chosen category.
                    ChildCategoryAdapter adapter = new ChildCategoryAdapter(getContext(), mDatas.get(position).getSubcategories());
                    recy_right.setAdapter(adapter);
                    ((TextView) getView().findViewById(R.id.tv_name)).setText(mDatas.get(position).getCname());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        private int curItem = 0;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTxt;
            View mBg;

            public ViewHolder(View view) {
                super(view);
            }
        }

    }

    /**
     * Right-pane adapter; each cell shows a subcategory name and its picture, loaded by Glide from
     * getScpic().
     */
    public class ChildCategoryAdapter extends RecyclerView.Adapter<ChildCategoryAdapter.ViewHolder> {
        private Context mContext;
        private LayoutInflater mInflater;
        private List<SubcategoriesBean> mDatas;

        public ChildCategoryAdapter(Context context, List<SubcategoriesBean> mDatas) {
            this.mInflater = LayoutInflater.from(context);
            this.mDatas = mDatas;
            this.mContext = context;
        }

        @Override
        public ChildCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_super_category_child, parent, false);
            ViewHolder holder = new ViewHolder(view);
            holder.mTxt = (TextView) view.findViewById(R.id.text);
            holder.mImage = (ImageView) view.findViewById(R.id.image);
            holder.mBg = view.findViewById(R.id.layout_bg);
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            SubcategoriesBean subcategoriesBean = mDatas.get(position);
            holder.mTxt.setText(subcategoriesBean.getSubcname());
            Glide.with(getContext()).load(subcategoriesBean.getScpic()).into(holder.mImage);
            holder.mBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    curItem = position;

                    Intent intent = new Intent(getActivity(), DTKGoodsActivity.class);
                    intent.putExtra("word", mDatas.get(position).getSubcname());
                    intent.putExtra("title", mDatas.get(position).getSubcname());
                    intent.putExtra("fromwhere", "classification");
                    // subcid is appended to an empty string so it travels as a String extra, while
                    // the subcategory name serves as both the search word and the title.
                    intent.putExtra("subcid", mDatas.get(position).getSubcid() + "");
                    getActivity().startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        private int curItem = 0;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTxt;
            ImageView mImage;
            View mBg;

            public ViewHolder(View view) {
                super(view);
            }
        }

    }
}
