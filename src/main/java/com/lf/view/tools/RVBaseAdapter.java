/*
 * Flattens a list of RVModule objects into one list of RVItem rows for a RecyclerView. Each
 * module's itemCount records how many of its rows are already in mItems, so every refresh variant
 * appends only rows from index itemCount up to the module's data size. A module with null data
 * adds one row, obtained with index -1, while its itemCount is 0. View types, grid spans and
 * binding are all read back from the RVItem at a position. Holder creation asks each module in
 * turn until one returns a holder. Row add and delete methods keep itemCount in step so later
 * refreshes do not duplicate rows.
 */
package com.lf.view.tools;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("ALL")
public class RVBaseAdapter extends RecyclerView.Adapter<RVModule<?>.RVBaseViewHolder> implements Comparator<RVModule<?>.RVItem> {
    // 所有数据管理类
    public List<RVModule<?>> mModules;
    // 列表数据项管理
    protected List<RVModule<?>.RVItem> mItems;
    public static int tranY = -1;
    /**
     * Row threshold: when an append leaves more than size + 1 rows and the list was not empty, a
     * range insert is notified; otherwise the whole list is refreshed.
     */
    public int size = 36;
    /**
     * The caller's list object is kept as mModules, so addItems2 adds to that same list.
     */
    public RVBaseAdapter(List modules) {
        mModules = modules;
        mItems = new ArrayList<>();
        refresh();
    }

    public Object getItem(int position) {
        return mItems.get(position).data;
    }

    public RVModule<?>.RVItem getRVItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems == null ?0: mItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RVModule.RVBaseViewHolder holder, int position) {

        RVModule<?>.RVItem item = mItems.get(position);
        holder.bindViewHolder(item);
    }

    @NonNull
    @Override
    public RVModule<?>.RVBaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        RVModule<?>.RVBaseViewHolder viewHolder=null;
        // Modules are asked in list order and the first non-null holder wins; null is returned if
        // no module gives one for this viewType.
        for(RVModule<?> m : mModules){
            viewHolder= m.getBaseViewHolder(parent,parent.getContext(),viewType);
            if(viewHolder!=null){
                return viewHolder;
            }
        }
        return null;

    }

    /**
     * GridLayoutManager 布局时 设置每项所占列数
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Each row's span sets how many grid columns it fills.
                    return mItems.get(position).span;
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).itemType;
    }


    /**
     * The row is found with indexOf, so it is matched by equals; a row not in the list changes
     * nothing, including itemCount.
     */
    public void deleteItem(RVModule module, RVModule.RVItem rvItem){
        int index = mItems.indexOf(rvItem);
        if (index >= 0 ){
            mItems.remove(index);
            module.itemCount--;
            notifyItemRemoved(index);
        }
    }

    /**
     * Inserts before the module's second row when the module has more than one data item and that
     * row is listed. Otherwise the index falls back to mModules.size() - 2, for example 1 with
     * three modules. With fewer than two modules that index is negative and nothing is inserted.
     */
    public void addItem(RVModule module, RVModule.RVItem rvItem){
        int index = -1;
        if (module.getDatas().size() >1){
            index = mItems.indexOf(module.getRVItem(1));
        }
        if (index == -1){
            index = mModules.size() -2;
        }
        if (index >= 0 ){
            mItems.add(index,rvItem);
            module.itemCount++;
            notifyItemInserted(index);
        }

    }

    public void addItems2(List<RVModule> modules){
        for(RVModule m:modules){
            mModules.add(m);
        }
        refreshAdd2();
    }

    /**
     * Removes the row but leaves itemCount as is, so a later refresh does not add that row back.
     */
    public void updateItem(RVModule module, RVModule.RVItem rvItem){
        int index = mItems.indexOf(rvItem);
        if (index >= 0 ){
            mItems.remove(index);
            notifyItemRemoved(index);
        }
    }

    /**
     * Resetting every itemCount to 0 lets the next refresh rebuild all rows from the start.
     */
    public void clearData(){
        mItems.clear();

        for(RVModule<?> m:mModules){
            m.itemCount = 0;
        }
        notifyDataSetChanged();

    }
    /**
     * Same reset as clearData but with no notification; the caller must refresh or notify
     * afterwards.
     */
    public void resetData(){
        if(mItems != null && mModules!=null){
            mItems.clear();
        }
        for(RVModule<?> m:mModules){
            m.itemCount = 0;
        }

    }
    /**
     * itemCount on the given modules is kept, so a module shows all its rows only if its count is
     * 0, for example after resetData.
     */
    public void refresh(List<RVModule<?>> modules){
        mModules = modules;
        mItems = new ArrayList<>();
        refresh();
    }

    public void refresh(){


        for(RVModule<?>  m : mModules ){
            if(m.getDatas()==null){
                if(m.itemCount==0){
                    RVModule<?>.RVItem rvItem = m.getRVItem(-1);
                    mItems.add(rvItem);
                    m.itemCount++;
                }
            }else{
                // Example: itemCount 3 and 5 data items adds rows 3 and 4 and leaves itemCount at
                // 5.
                for(int i=m.itemCount;i<m.getDatas().size();i++){
                    RVModule<?>.RVItem rvItem = m.getRVItem(i);
                    mItems.add(rvItem);
                    m.itemCount++;
                }
            }

        }
        // Items with rank -1 come before the ranked ones, in the order they were added.
        Collections.sort(mItems,this);   //按rank、subRank排序

        // Sorting can move appended rows to any position, so the whole list is refreshed rather
        // than a range.
        notifyDataSetChanged();
    }

    public void setSize(int size){
        this.size = size;
    }
    /**
     * Unlike refresh this does not sort, so new rows keep their module order.
     */
    public void refreshAdd(){
        int num = mItems.size();
        for(RVModule<?>  m : mModules ){
            if(m.getDatas()==null ){
                if(m.itemCount==0){
                    RVModule<?>.RVItem rvItem = m.getRVItem(-1);
                    mItems.add(rvItem);
                    m.itemCount++;
                }
            }else{
                int newcount = m.getDatas().size();
                for(int i=m.itemCount;i<newcount;i++){
                    RVModule<?>.RVItem rvItem = m.getRVItem(i);
                    // 已有数据时插在最后一项(尾部)之前
                    if(num != 0){
                        mItems.add(mItems.size() - 1, rvItem);
                    }else{
                        mItems.add(rvItem);
                    }

                    m.itemCount++;
                }
            }

        }
        if(mItems.size()==num){
            return;
        }
        // Example: 40 rows, size 36, 10 new rows gives 50 > 37, so notifyItemRangeInserted(39,
        // 10); the range starts at num - 1 because the rows went in before the old last row at
        // index 39.
        if(num != 0 && mItems.size() > size +1){
            notifyItemRangeInserted(num-1,mItems.size() - num);
        }else{
            notifyDataSetChanged();
        }

    }


    /**
     * Appends new rows at the end without sorting and without keeping a last row in place.
     */
    public void refreshAdd2(){
        int num = mItems.size();

        for(RVModule<?>  m : mModules ){

            if(m.getDatas()==null ){
                if(m.itemCount==0){
                    RVModule<?>.RVItem rvItem = m.getRVItem(-1);
                    mItems.add(rvItem);
                    m.itemCount++;
                }
            }else{
                int newcount = m.getDatas().size();
                for(int i=m.itemCount;i<newcount;i++){
                    RVModule<?>.RVItem rvItem = m.getRVItem(i);
                    mItems.add(rvItem);
                    m.itemCount++;
                }
            }

        }
        if(mItems.size() == num){
            return;
        }
        // Example: 40 rows plus 10 appended gives notifyItemRangeInserted(40, 10), starting right
        // after the old last row.
        if(num != 0 && mItems.size() > size +1){
            notifyItemRangeInserted(num,mItems.size() - num);
        }else{
            notifyDataSetChanged();
        }

    }

    /**
     * Orders by rank and then by subRank, using int differences for the sign.
     */
    @Override
    public int compare(RVModule<?>.RVItem o1, RVModule<?>.RVItem o2) {
        if(o1.rank == -1 && o2.rank == -1){
            return 0;
        }
        if((o1.rank -o2.rank)!=0){
            return o1.rank -o2.rank;
        }
        if((o1.subRank -o2.subRank )==0){
            return 0;
        }
        return o1.subRank -o2.subRank;

    }

}
