/*
 * Base fragment for a paged list: a RecyclerView inside a SwipeRefreshLayout, whose rows come from
 * a FenYeMapLoader2 keyed by the current LoadParam. setLoadParam or goToLoad(LoadParam) store the
 * query. initAdapter then builds an RVBaseAdapter from the header, the top modules, the subclass's
 * data module and a trailing load module, and onLoad asks the loader for the next page. The loader
 * answers by broadcasting its action. The receiver registered in onActivityCreated matches that
 * broadcast against mLoadParam, reads the accumulated list, sets the load status and refreshes the
 * adapter.
 */
package com.lf.view.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lf.base.R;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.OperateLoader;

import java.util.ArrayList;

/**
 * 简单分页显示页
 * 1.多行显示
 */

public abstract class SimpleFenYeFragment3<T> extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RVLoadModule.OnLoadListener {

    /**
     * Current query. It stays null until setLoadParam succeeds, and while it is null initAdapter,
     * onLoad and the list-refresh part of the receiver do nothing.
     */
    private LoadParam mLoadParam;

    private RVBaseAdapter mRvBaseAdapter;

    /**
     * Optional header placed first (rank 0). While it exists, the load module keeps wrap_content
     * height even when there are no rows.
     */
    private RVNoDataModule mHeadModule;

    //顶部RVModule
    private ArrayList<RVModule<?>> mTopModules = new ArrayList<>();

    //中间主要RVModule
    private RVModule<T> mRVModule;
    //底部loadModule
    private RVLoadModule mLoadModule;

    /**
     * When scrolling stops and the list cannot scroll further down, canScrollVertically(1) is
     * false and the next page is requested if paging is on. The state change is then always passed
     * to recyclerViewonScrollStateChanged for the back-to-top button.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                boolean canScrollVertically = recyclerView.canScrollVertically(1);
                if (!canScrollVertically && isNeedFenYe()) {
                    onLoad();
                }
            }
            recyclerViewonScrollStateChanged(recyclerView, newState);
        }
    };

    /**
     * @Param 设置下拉加载参数
     * 可用 来判断两次加载是否有差别
     */
    public final boolean setLoadParam(LoadParam loadParam) {
        //先判断
        if (mLoadParam != null) {
            // Only keys of the new param are compared, and a null value there counts as a change.
            // For example, stored {a:1, b:2} and new {a:1} count as unchanged, so false is
            // returned and the old query stays.
            boolean check = true;
            for (String name : loadParam.getParams().keySet()) {
                if (loadParam.getParams().get(name) == null || !loadParam.getParams().get(name).equals(mLoadParam.getParams().get(name))) {
                    check = false;
                    break;
                }
            }
            if (check) return false;
            // A different query frees the loader's data for the old param before the old param is
            // replaced.
            getLoader().release(mLoadParam);
        }
        // Stores a new LoadParam holding the given param's entries rather than keeping the
        // caller's object.
        mLoadParam = new LoadParam();
        mLoadParam.getParams().putAll(loadParam.getParams());
        return true;
    }


    /**
     * 添加头部
     */
    public final void addHead(int ResourceLayout) {
        // Only one header is held, so a later addHead replaces the earlier one. It takes effect on
        // the next initAdapter.
        mHeadModule = new RVNoDataModule(ResourceLayout);
    }

    public final void addHead(View view) {
        mHeadModule = new RVNoDataModule(view);
    }

    public final View getHead() {
        if (mHeadModule != null) {
            return mHeadModule.getView();
        }
        return null;
    }

    /**
     * 添加顶部模型
     */
    public final void addTopModule(RVModule module) {
        // Top modules go after the header and before the data module the next time initAdapter
        // runs.
        mTopModules.add(module);
    }

    public void removeTopModules() {
        // Replaces the list instead of clearing it. An adapter already built is unaffected until
        // initAdapter runs again.
        mTopModules = new ArrayList<>();
    }

    /**
     * Created once through the overridable initLoadModule and reused across every adapter rebuild.
     */
    protected final RVLoadModule getLoadModule() {
        if (mLoadModule == null) {
            mLoadModule = initLoadModule();
        }
        return mLoadModule;
    }

    protected RVLoadModule initLoadModule() {
        return new RVLoadModule(getContext(), R.layout.base_layout_load);
    }

    /**
     * If an OperateLoader is supplied, a broadcast whose main-key extra equals mLoadParam's value
     * and whose method is PARAM_METHOD_ADD inserts that one item at the top and stops. Otherwise
     * every non-null value in mLoadParam must equal the extra of the same name. Any mismatch means
     * the broadcast is for another query and is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(getLoader().getAction())) {
                //判断是否当前 LoadParam 避免刷新冲突
                boolean check = true;
                //首先根据operaturLoader判断
                if (getOperateLoader() != null) {
                    String primaryKey = getOperateLoader().getMainKey();
                    String primaryValue = intent.getStringExtra(primaryKey);
                    if (primaryValue != null && mLoadParam != null && primaryValue.equals(mLoadParam.getParams().get(primaryKey))) {
                        String method = intent.getStringExtra("method");
                        if (OperateLoader.PARAM_METHOD_ADD.equals(method)) {
                            addItem(getOperateLoader().getData(intent.getStringExtra(primaryKey)));
                            return;
                        }
                    }

                }
                if (mLoadParam == null) return;
                for (String name : mLoadParam.getParams().keySet()) {
                    String paramValue = mLoadParam.getParams().get(name);
                    if (paramValue != null && !paramValue.equals(intent.getStringExtra(name))) {
                        check = false;
                        break;
                    }
                }
                if (!check) return;
                // A matching result stops the pull-to-refresh spinner.
                if (getSwipeRefreshLayout() != null) {
                    getSwipeRefreshLayout().setRefreshing(false);
                }
                ArrayList<T> datas = getLoader().get(mLoadParam);
                // The subclass hook gets the loader's full list for this param before the status
                // changes.
                loadDataOver(datas);

                //判断底线
                if (getLoader().isReachBottom(mLoadParam) || (datas.size() < 8)) {
                    // This branch runs when the bottom is reached or there are fewer than 8 rows:
                    // status 1 with rows, status 3 with none (status 3 also calls loadNoData).
                    // Otherwise the status is 2 if the last load failed and 0 if it did not. For
                    // example, 5 rows with more pages left still gives status 1.
                    if(datas.size() > 0){
                        setLoadStatus(1);
                    }else{
                        setLoadStatus(3);
                    }
                }else {
                    if (getLoader().getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.LoadFail) {
                        setLoadStatus(2);
                    } else {
                        setLoadStatus(0);
                    }
                }
                // The load module fills the parent (-1) only when there are no rows and no header.
                // In every other case it wraps its content (-2).
                if (mLoadModule != null) {
                    if ((mRVModule.getDatas() != null && mRVModule.getDatas().size() > 0) || mHeadModule != null) {
                        mLoadModule.setHeight(-2);//wrap_content
                    } else {
                        mLoadModule.setHeight(-1);//FillParent
                    }
                }
                mRvBaseAdapter.refreshAdd();

            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Registering the receiver needs getLoader(), so the subclass's loader must be ready by
        // now. The receiver is unregistered in onDestroy.
        super.onActivityCreated(savedInstanceState);
        //加入刷新监听
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getLoader().getAction());
        getContext().registerReceiver(mReceiver, intentFilter);
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main));
        }
        // The grid has 60 spans. initAdapter gives the data module 60 / getColumnCount() spans per
        // item, so 3 columns give 20 each.
        getRecyclerView().setLayoutManager(new MyGridLayoutManager(getContext(),60));
        getRecyclerView().addOnScrollListener(mOnScrollListener);
        if (getSwipeRefreshLayout() != null) {
            getSwipeRefreshLayout().setOnRefreshListener(this);
        }
        // Nothing is built while mLoadParam is null. A param set later needs goToLoad(LoadParam),
        // which rebuilds the adapter.
        initAdapter();

        if (isNeedAutoLoad()) goToLoad();
        if (getBackTopView() != null) {
            getBackTopView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Jumps to the first row and hides the button.
                    getRecyclerView().scrollToPosition(0);
                    hideTopView();
                }
            });
        }
    }

    /**
     * Does nothing when setLoadParam reports the same query. Otherwise the old rows are reset at
     * once, and a task posted to mHandler rebuilds the adapter for the new param and requests its
     * first page.
     */
    public void goToLoad(LoadParam loadParam) {
        if (setLoadParam(loadParam)) {
            if (mRvBaseAdapter != null) {
                mRvBaseAdapter.resetData();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initAdapter();
                    goToLoad();
                }
            });
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root of this layout is the SwipeRefreshLayout that getSwipeRefreshLayout casts
        // getView() to.
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }


    /**
     * getView() is null before onCreateView and after the view is destroyed, so these lookups work
     * only while the view exists.
     */
    public RecyclerView getRecyclerView() {
        return ((RecyclerView) getView().findViewById(R.id.simple_fenye_list));
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout) getView();
    }

    /**
     * position indexes the data module's list only, not the header or top-module rows. Returns
     * null before initAdapter has run.
     */
    public final T getItem(int position) {
        if (mRVModule == null) return null;
        return mRVModule.getDatas().get(position);
    }

    /**
     * 删除item
     * 删除指定双实例
     */
    public void deleteItem(T t) {
        // The item is found with indexOf, which uses equals. The adapter is told first, while
        // getRVItem(index) still refers to that item, and then the item leaves the list.
        int index = mRVModule.getDatas().indexOf(t);
        if (index >= 0) {
            mRvBaseAdapter.deleteItem(mRVModule, mRVModule.getRVItem(index));
            mRVModule.getDatas().remove(t);
        }
    }

    public void addItem(T t) {
        // Inserting at the front makes the new item index 0 before the adapter receives
        // getRVItem(0).
        mRVModule.getDatas().add(0, t);
        mRvBaseAdapter.addItem(mRVModule, mRVModule.getRVItem(0));
    }

    /**
     * 从列表中移除指定实例
     */
    public void updateItem(T t) {
        // Same steps as deleteItem: an item found by equals is removed from the adapter and from
        // the list, and nothing is added back.
        int index = mRVModule.getDatas().indexOf(t);
        if (index >= 0) {
            mRvBaseAdapter.deleteItem(mRVModule, mRVModule.getRVItem(index));
            mRVModule.getDatas().remove(t);
        }
    }


    /**
     * 获取view所在item的数据
     */
    public final T getItem(View view) {
        // Climbs parents up to the view whose parent is the RecyclerView, then reads the data
        // stored under base_tag_id. The given view must sit inside a row of a RecyclerView.
        View itemView = view;
        while (!(itemView.getParent() instanceof RecyclerView)) {
            itemView = (View) itemView.getParent();
        }
        return (T) itemView.getTag(R.id.base_tag_id);
    }

    public final int getItemCounts() {
        if (mRVModule ==null) return 0;
        return mRVModule.getDatas().size();
    }

    /**
     * Hook called with the loader's full list each time a broadcast matching the current param
     * arrives.
     */
    public void loadDataOver(ArrayList<T> list) {

    }

    /**
     * Hook called whenever status 3 is set, which happens when a matching result or a load request
     * finds the list empty.
     */
    public void loadNoData() {

    }

    /**
     * 获取分页map
     */
    protected abstract FenYeMapLoader2<T> getLoader();

    /**
     * Frees only the loader's entry for the current param; releaseAll calls the loader's
     * no-argument release instead. Both clear the adapter and null mLoadParam, so onLoad and
     * initAdapter do nothing until a new param is set.
     */
    public void release() {
        if (mLoadParam != null)
            getLoader().release(mLoadParam);
        if (mRvBaseAdapter != null)
            mRvBaseAdapter.clearData();
        mLoadParam = null;
    }

    public void releaseAll() {
        if (mLoadParam != null)
            getLoader().release();
        if (mRvBaseAdapter != null)
            mRvBaseAdapter.clearData();
        mLoadParam = null;
    }

    /**
     * Overrides must still reach onLoad, which starts the page request.
     */
    @CallSuper
    public void goToLoad() {
        onLoad();
    }

    /**
     * 初始化 getWapperAdapter
     * 可进行重写
     */
    protected RecyclerView.Adapter getWapperAdapter(RVBaseAdapter adapter) {
        // initAdapter assigns mRvBaseAdapter before calling this, so the field and the argument
        // are the same adapter. An override can return a wrapping adapter that becomes the
        // RecyclerView's adapter.
        return mRvBaseAdapter;
    }

    protected RecyclerView.Adapter getWapperAdapter() {
        return mRvBaseAdapter;
    }

    /**
     * 获取RVMODEL
     */
    protected abstract BaseFenYeModule getRVModule(LoadParam loadParam);

    @Override
    public void onRefresh() {
        // Clears the shown rows and has the loader reload this param from scratch. The spinner
        // stops when the receiver gets the matching result.
        if (mLoadParam != null && mRvBaseAdapter != null) {
            mRvBaseAdapter.clearData();
            setLoadStatus(0);
            getLoader().refreshResource(mLoadParam);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws if the receiver is not registered. Nulling mReceiver after a
        // successful call makes any later call skip the unregister.
        try {
            if (mReceiver != null) {
                getContext().unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {

        // The button is shown once the first visible position is 9 or more and hidden otherwise.
        // The layout manager must be a GridLayoutManager for this cast.
        if(((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 8){
            //开启置顶
            showTopView();
        }else{
            hideTopView();
        }

    }

    private void showTopView() {
        View view = getBackTopView();
        // Animates only on a real visibility change: the button slides up from 200 pixels below
        // over 500 ms, and fillAfter keeps it at the end position.
        if (view != null && view.getVisibility() != View.VISIBLE) {
            //操作动画
            TranslateAnimation alphaAnim = new TranslateAnimation(1.0F, 1.0F, 200, 0);

            alphaAnim.setDuration(500);
            alphaAnim.setFillAfter(true);
            view.startAnimation(alphaAnim);
            view.setVisibility(View.VISIBLE);
        }
    }

    private void hideTopView() {
        View view = getBackTopView();
        // The reverse of showTopView: a 200-pixel slide down over 500 ms, then GONE.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            //操作动画
            TranslateAnimation alphaAnim = new TranslateAnimation(1.0F, 1.0F, 0, 200);

            alphaAnim.setDuration(500);
            alphaAnim.setFillAfter(true);
            view.startAnimation(alphaAnim);
            view.setVisibility(View.GONE);
        }
    }

    //可重写返回顶部按钮
    public View getBackTopView() {
        // Returns null when the layout has no such button, and every caller checks for that.
        return getView().findViewById(R.id.floating_action_back_top);
    }

    /**
     * 60 / getColumnCount() is the span per item, so 4 columns give 15 each, 7 columns give 8 each
     * with 4 of the 60 left over, and 0 throws ArithmeticException.
     */
    public int getColumnCount() {
        return 1;
    }

    /**
     * Returning false leaves out the load module and the scroll-triggered loads, and setLoadStatus
     * then only calls loadNoData.
     */
    public boolean isNeedFenYe() {
        return true;
    }

    /**
     * When false, onActivityCreated requests no page, and goToLoad must be called to start
     * loading.
     */
    public boolean isNeedAutoLoad() {
        return true;
    }


    /**
     * {@link com.lf.controler.tools.download.helper.OperateLoader} 对应
     */
    protected OperateLoader<T> getOperateLoader() {
        return null;
    }

    public LoadParam getLoadParam() {
        return mLoadParam;
    }

//===============================================================================================

    /**
     * 加载更多
     */
    @Override
    public final void onLoad() {

        // Both hold only after setLoadParam and initAdapter have run.
        if (mLoadParam == null || mRvBaseAdapter == null)
            return;

        // A new page is requested only when no load is running and the bottom is not reached.
        // While loading, nothing changes.
        if (getLoader().getLoadingStatus(mLoadParam) != NetLoader.EnumLoadingStatus.Loading && !getLoader().isReachBottom(mLoadParam)) {
            setLoadStatus(0);
            getLoader().loadResource(mLoadParam);
        } else if (getLoader().getLoadingStatus(mLoadParam) != NetLoader.EnumLoadingStatus.Loading && (getLoader().isReachBottom(mLoadParam) || (getLoader().get(mLoadParam).size() < 8))) {
            // Reached only when no load is running and the bottom is reached: status 1 with rows,
            // status 3 with none.
            if(getLoader().get(mLoadParam).size() > 0)
                setLoadStatus(1);
            else
                setLoadStatus(3);
        }
    }


    /**
     * 设置分页状态
     */
    private void setLoadStatus(int status) {
        Log.i("ccc","RVLoadModule！！ --   setLoadStatus  "+status);
        // Status 3 calls loadNoData even when paging is off. The module's status is set only with
        // paging on, the only case in which initAdapter creates mLoadModule.
        if (status == 3) {
            loadNoData();
        }
        if (!isNeedFenYe()) return;
        mLoadModule.setStatus(status);
    }


    /**
     * 初始化adapter
     * 当 recyclerView需要更改设置 可重写此方法
     */
    public void initAdapter() {

        // Each call builds a fresh module list and a new adapter, and nothing is built without a
        // load param.
        if(mLoadParam == null) return;

        ArrayList<RVModule<?>> list = new ArrayList<>();
        //先加head
        if (mHeadModule != null) {
            // Ranks 0, 10 and 1000 place the header, the data module and the load module. Top
            // modules keep whatever rank they already carry.
            mHeadModule.setRank(0);
            list.add(mHeadModule);
        }

        //然后加TopModule
        list.addAll(mTopModules);

        // The data module is created again from the current param on every rebuild, so it reads
        // that param's list.
        mRVModule = getRVModule(mLoadParam);
        mRVModule.setRank(10);
        mRVModule.setSpan(60 / getColumnCount());

        list.add(mRVModule);


        if (isNeedFenYe()) {

            mLoadModule = getLoadModule();
            mLoadModule.setRank(1000);
            list.add(mLoadModule);
            mLoadModule.setOnLoadListener(this);
            // Same height rule as the receiver: fill parent (-1) for an empty list with no header,
            // wrap content (-2) otherwise.
            if ((mRVModule.getDatas() == null || mRVModule.getDatas().size() == 0) && mHeadModule == null) {
                mLoadModule.setHeight(-1);
            } else {
                mLoadModule.setHeight(-2);
            }
        }


        // createRvAdapter can be overridden to supply a different RVBaseAdapter.
        mRvBaseAdapter = createRvAdapter(list);
        getRecyclerView().setAdapter(getWapperAdapter(mRvBaseAdapter));
    }

    public RVBaseAdapter createRvAdapter(ArrayList<RVModule<?>> list) {
        return new RVBaseAdapter(list);
    }

    /**
     * 继承 重写此类 设置RVModule
     */
    public abstract class BaseFenYeModule extends RVModule<T> {

        /**
         * The param captured at construction, which decides which loader list this module reads.
         */
        protected LoadParam mLoadParam;

        public BaseFenYeModule(LoadParam loadParam) {
            mLoadParam = loadParam;
        }

        @Override
        public ArrayList<T> getDatas() {
            // Rows are read from the loader on each call instead of being held by the module.
            return getLoader().get(mLoadParam);
        }
    }

    //===========================================
    private Handler mHandler = new Handler();

}
