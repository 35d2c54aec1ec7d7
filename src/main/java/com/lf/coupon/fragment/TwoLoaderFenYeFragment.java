/*
 * Drives a paged RecyclerView fed by two loaders in sequence. The first loader is paged until it
 * reaches bottom or holds fewer than 8 items, then the second loader continues, and
 * BaseFenYeModule shows both lists joined in that order. A LoadParam set through
 * goToLoad(LoadParam) or setLoadParam keys every request; until one is set, adapter setup,
 * loading, refresh and broadcast handling all return early. Results arrive as broadcasts on each
 * loader's action: the receiver is registered in onActivityCreated, unregistered in onDestroy, and
 * updates the footer's status and height before refreshing the adapter. Scrolling to the bottom
 * calls onLoad, and pull-to-refresh calls onRefresh.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.RVNoDataModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public abstract class TwoLoaderFenYeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RVLoadModule.OnLoadListener {

    protected abstract FenYeMapLoader2 getLoader();

    protected abstract FenYeMapLoader2 getLoader2();

    protected abstract BaseFenYeModule getRVModule(LoadParam setParams);


    protected  OperateLoader getOperateLoader(){
        return  null;
    }

    /**
     * Recycleview是否需要上下滑动的监听器
     *
     * @param recyclerView
     * @param dx
     * @param dy
     */
    public void recyclerViewonScrolled(RecyclerView recyclerView, int dx, int dy) {

    }

    /**
     * 是否需要初次加载数据，true加载
     *
     * @return
     */
    public boolean isNeedAutoLoad() {

        return true;
    }

    /**
     * 加载参数有变化时才重新初始化并加载
     *
     * @param setParams
     */
    public void goToLoad(LoadParam setParams) {
        // setLoadParam returns false when the parameters match, so an identical request keeps the
        // current adapter and data instead of rebuilding and reloading.
        if (setLoadParam(setParams)) {
            initAdapter();
            goToLoad();
        }

    }


    /**
     * 设置加载地址
     *
     * @param setParams
     */
    public final boolean setLoadParam(LoadParam setParams) {
        // Only the keys of the new parameters are checked, and each value must equal the stored
        // value for that key, so a key missing from the stored map counts as a change. Stored keys
        // that are absent from the new map are not compared. For example, stored
        // {status=1,user_id=7} and new {status=1} count as the same, and the method returns false.
        if (mLoadParam != null) {
            Iterator<String> itrator = setParams.getParams().keySet().iterator();
            boolean is_same = true;
            while (itrator.hasNext()) {
                String key = itrator.next();
                if (!setParams.getParams().get(key).equals(mLoadParam.getParams().get(key))) {
                    is_same = false;
                    break;
                }
            }
            if (is_same) return false;
            else getLoader().release(mLoadParam);
        }
        // The entries are copied into a new LoadParam with putAll rather than keeping the caller's
        // object. On a change, only the first loader's data for the old parameters was released
        // above.
        mLoadParam = new LoadParam();
        mLoadParam.getParams().putAll(setParams.getParams());
        return true;
    }

    public final void addHead(int resId) {
        // This replaces any earlier head. The head appears only after the next initAdapter, which
        // gives it rank 0 ahead of the top modules.
        mHeadModule = new RVNoDataModule(resId);
    }

    public final void addHead(View view) {
        mHeadModule = new RVNoDataModule(view);
    }
   public final  View getHead(){
        if(mHeadModule!=null){
            return mHeadModule.getView();
        }
        return null;
    }

    private ArrayList<RVModule<?>> mTopModules = new ArrayList<>();

    /**
     * Top modules are kept in insertion order and placed between the head and the data module on
     * each initAdapter. Nothing here removes them.
     */
    public final void addTopModule(RVModule rvModule) {
        mTopModules.add(rvModule);
    }


    /**
     * 如果要换load headview，可以重写下面的函数
     *
     * @return
     */
    protected RVLoadModule getLoadModule() {
        // The footer is created lazily and then reused, so adapter rebuilds keep the same footer
        // object along with its listener.
        if(mLoadModule ==null)
            mLoadModule = new RVLoadModule(getContext(), R.layout.base_layout_load);
        return mLoadModule;
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated layout must contain simple_fenye_list. The default getSwipeRefreshLayout
        // also casts this root to SwipeRefreshLayout.
        return View.inflate(getContext(), R.layout.base_layout_simple_fenye_3, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both loader actions are registered because results from either loader reach this
        // fragment only through mReceiver. The registration is undone in onDestroy, so these two
        // calls must stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getLoader().getAction());
        intentFilter.addAction(getLoader2().getAction());
        getContext().registerReceiver(mReceiver, intentFilter);

        // The grid has 20 spans. The data module's span is set from getColumnCount in initAdapter.
        getRecyclerView().setLayoutManager(new GridLayoutManager(getContext(), 20));
        getRecyclerView().addOnScrollListener(mOnScrollListener);
        SwipeRefreshLayout swipe = getSwipeRefreshLayout();
        if (swipe != null) {
            swipe.setColorSchemeColors(getResources().getColor(R.color.main));
            swipe.setOnRefreshListener(this);
        }
        // If no parameters have been set yet, initAdapter and the load started by goToLoad both
        // return at once. A later goToLoad(LoadParam) then builds the list.
        initAdapter();
        if (isNeedAutoLoad()) goToLoad();

    }

    public RecyclerView getRecyclerView() {
        return ((RecyclerView) getView().findViewById(R.id.simple_fenye_list));
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        // By default the root view is assumed to be the SwipeRefreshLayout. getView() is null
        // before onCreateView returns.
        return (SwipeRefreshLayout) getView();
    }

    //  --------------module类  --------------

    private RVBaseAdapter mRvBaseAdapter;
    private RVLoadModule mLoadModule;
    private LoadParam mLoadParam;
    private RVNoDataModule mHeadModule;
    /**
     * This holds the data module from the latest initAdapter. getItem and getItemCounts read it
     * and treat null as empty.
     */
    private RVModule mRVModule;

    public abstract class BaseFenYeModule extends RVModule {

        protected LoadParam mLoadParam;

        public BaseFenYeModule(LoadParam setParams) {
            this.mLoadParam = setParams;
        }

        /**
         * A new list is built on each call from the two loaders' current data for the module's
         * parameters, with the first loader's items first. For example, 10 items from the first
         * loader and 3 from the second give 13 rows, and index 10 is the second loader's first
         * item.
         */
        @Override
        public ArrayList getDatas() {
            ArrayList list=new ArrayList();
            list.addAll(getLoader().get(mLoadParam));
            list.addAll(getLoader2().get(mLoadParam));
            return list;
        }
    }

    public final Object getItem(int i) {
        if (mRVModule == null) return null;
        // The index points into the joined list, so an index at or beyond the first loader's count
        // lands in the second loader's items. An out-of-range index throws
        // IndexOutOfBoundsException.
        return mRVModule.getDatas().get(i);
    }

    public final int getItemCounts() {
        if (mRVModule == null) return 0;
        return mRVModule.getDatas().size();
    }


    protected LoadParam getLoadParam() {
        return mLoadParam;
    }

    /**
     * Only the first loader's data is released here. Once mLoadParam is null, onLoad, onRefresh
     * and the receiver return early until new parameters are set.
     */
    public void release() {
        if (mLoadParam != null) {
            getLoader().release(mLoadParam);
        }
        if (mRvBaseAdapter != null) mRvBaseAdapter.clearData();
        mLoadParam = null;
    }

    @CallSuper
    public void goToLoad() {
        onLoad();
    }

    protected RecyclerView.Adapter getWapperAdapter(RVBaseAdapter adapter) {
        // By default the argument is ignored and the fragment's own adapter is returned, which is
        // the same object initAdapter passes in. An override can wrap it before it is set on the
        // RecyclerView.
        return mRvBaseAdapter;
    }

    @Override
    public final void onRefresh() {
        // A refresh clears the rows, drops the second loader's pages and reloads the first loader.
        // The second loader follows from the broadcast handler.
        if (mLoadParam == null)
            return;
        if (mRvBaseAdapter == null)
            return;
        mRvBaseAdapter.clearData();
        setLoadStatus(0);
        getLoader2().release(mLoadParam);
        getLoader().refreshResource(mLoadParam);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getContext().unregisterReceiver(mReceiver);
    }

    @Override
    public final void onLoad() {
        if (mLoadParam == null)
            return;
        if (mRvBaseAdapter == null)
            return;
        // Step one: while the first loader is idle and not at bottom, each call requests its next
        // page and returns.
        if (getLoader().getLoadingStatus(mLoadParam) != NetLoader.EnumLoadingStatus.Loading
                && !getLoader().isReachBottom(mLoadParam)) {
            setLoadStatus(0);
            getLoader().loadResource(mLoadParam);
            return;
        }
        // 第一个加载器加载完毕后再用第二个加载器继续分页
        if (getLoader().isReachBottom(mLoadParam)||getLoader().get(mLoadParam).size()<8) {
            if (getLoader2().getLoadingStatus(mLoadParam) != NetLoader.EnumLoadingStatus.Loading
                    && !getLoader2().isReachBottom(mLoadParam)) {
                setLoadStatus(0);
                getLoader2().loadResource(mLoadParam);
                return;
            }
            // When the second loader is not at bottom and already holds at least 8 items, the
            // footer status is left unchanged.
            if (!getLoader2().isReachBottom(mLoadParam)&&getLoader2().get(mLoadParam).size()>=8)
               return;
            if (getLoader2().get(mLoadParam).size() > 0)
                setLoadStatus(1);
            else
                setLoadStatus(3);
        }

    }

    public boolean isNeedFenYe(){
        return true;
    };
    /**
     * Statuses reach the footer only when paging is on. mLoadModule is assigned in initAdapter, so
     * an adapter must have been built before this is called.
     */
    private void setLoadStatus(int status) {
        if (!isNeedFenYe())
            return;
        mLoadModule.setStatus(status);
    }


    private void initAdapter() {
        if (mLoadParam == null)
            return;

        // Modules are listed in this order: head (rank 0), top modules, data module (rank 10),
        // then footer (rank 1000).
        ArrayList<RVModule> rvModules = new ArrayList();
        if (mHeadModule != null) {
            mHeadModule.setRank(0);
            rvModules.add(mHeadModule);
        }
        rvModules.addAll(mTopModules);

        mRVModule = getRVModule(mLoadParam);
        mRVModule.setRank(10);

        // The span is 60 divided by the column count using integer division, so 1 column gives 60
        // and 3 columns give 20. A column count of 0 throws ArithmeticException.
        mRVModule.setSpan(60 / getColumnCount());

        rvModules.add(mRVModule);

        if (isNeedFenYe()) {
            mLoadModule = getLoadModule();
            mLoadModule.setRank(1000);
            rvModules.add(mLoadModule);

            mLoadModule.setOnLoadListener(this);
            // The footer height is -1 only when there is no data and no head, and -2 otherwise.
            // The receiver applies the same rule after each load.
            if (mRVModule.getDatas() == null || mRVModule.getDatas().size() == 0) {
                if(mHeadModule==null)
                mLoadModule.setHeight(-1);
                else
                    mLoadModule.setHeight(-2);
            }else
                mLoadModule.setHeight(-2);
        }

        // A new adapter replaces the old one on every call, so the rows are rebuilt from the
        // loaders' current data.
        mRvBaseAdapter = new RVBaseAdapter(rvModules);
        getRecyclerView().setAdapter(getWapperAdapter(mRvBaseAdapter));
    }

    /**
     * Recycleview 滑到底部监听器
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // More data is requested only after scrolling stops and the list cannot scroll further
            // down. onLoad then decides which loader to call.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (!recyclerView.canScrollVertically(1) &&
                        TwoLoaderFenYeFragment.this.isNeedFenYe()) {
                    TwoLoaderFenYeFragment.this.onLoad();
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            TwoLoaderFenYeFragment.this.recyclerViewonScrolled(recyclerView, dx, dy);
        }
    };

    public int getColumnCount() {
        return 1;
    }


    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Results from the first loader and the second loader are handled in separate
            // branches, and an action matching neither is ignored.
            if(intent.getAction().equals(getLoader().getAction())){

                if(mLoadParam==null)
                    return;

                // Broadcasts are filtered by parameters: every non-null stored value must equal
                // the intent extra with the same key. Otherwise the result belongs to another
                // request and is dropped. Keys with null values are skipped.
                HashMap<String,String> params= mLoadParam.getParams();
                Iterator<String> itr = params.keySet().iterator();
                while (itr.hasNext()){
                    String key=itr.next();
                    String value=params.get(key);
                    if(value!=null&&!value.equals(intent.getStringExtra(key)))
                        return;
                }

                // When a swipe layout exists, only its spinner is stopped and the footer status is
                // left unchanged. Without one, the status becomes 2 on load failure and 0
                // otherwise.
                if (getSwipeRefreshLayout() != null)
                    getSwipeRefreshLayout().setRefreshing(false);
                else {
                    if (getLoader().getLoadingStatus(mLoadParam) == NetLoader.EnumLoadingStatus.LoadFail)
                        setLoadStatus(2);
                    else
                        setLoadStatus(0);
                }
                // The else pairs with the inner if, so the footer height is changed only when a
                // load module exists: -2 when there is data or a head, and -1 otherwise.
                if(mLoadModule!=null)
                if(mRVModule.getDatas()!=null&&mRVModule.getDatas().size()>0||mHeadModule!=null)
                    mLoadModule.setHeight(-2);
                else
                    mLoadModule.setHeight(-1);

                // This starts the second loader as soon as the first is at bottom or has fewer
                // than 8 items, without checking whether the second loader is already loading.
                if(getLoader().isReachBottom(mLoadParam)||getLoader().get(mLoadParam).size()<8)
                    getLoader2().loadResource(mLoadParam);
                mRvBaseAdapter.refreshAdd();
            }
            else if(intent.getAction().equals(getLoader2().getAction())){
                if(mLoadParam==null)
                    return;
                HashMap<String,String> params= mLoadParam.getParams();
                Iterator<String> itr = params.keySet().iterator();
                while (itr.hasNext()){
                    String key=itr.next();
                    String value=params.get(key);
                    if(value!=null&&!value.equals(intent.getStringExtra(key)))
                        return;
                }

                if (getSwipeRefreshLayout() != null)
                    getSwipeRefreshLayout().setRefreshing(false);
                // The status here depends on the first loader. If it is at bottom or has fewer
                // than 8 items, the status is 1 when it has any items and 3 when it has none;
                // otherwise it is 2 on load failure and 0 otherwise.
                if(getLoader().isReachBottom(mLoadParam)||getLoader().get(mLoadParam).size()<8){
                   if(getLoader().get(mLoadParam).size()>0)
                       setLoadStatus(1);
                   else
                       setLoadStatus(3);
                }else {
                    if(getLoader().getLoadingStatus(mLoadParam)== NetLoader.EnumLoadingStatus.LoadFail)
                        setLoadStatus(2);
                    else
                        setLoadStatus(0);
                }
                if(mLoadModule!=null)
                    if(mRVModule.getDatas()!=null&&mRVModule.getDatas().size()>0||mHeadModule!=null)
                        mLoadModule.setHeight(-2);
                    else
                        mLoadModule.setHeight(-1);
                mRvBaseAdapter.refreshAdd();
            }
        }
    };
}
