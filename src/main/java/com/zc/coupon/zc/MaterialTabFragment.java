/*
 * Hosts four material tabs. On the first initData call it builds the pages and a load-parameter
 * list in the same order and hands both to setupViewPager. Each page selection is reported to
 * DataCollect with its index.
 */
package com.zc.coupon.zc;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.fragment.TabListFragment;
import com.lf.tools.datacollect.DataCollect;
import com.my.ui.TabFragment;

import java.util.ArrayList;
import java.util.List;

/** 赚材料
 * */
public class MaterialTabFragment extends TabListFragment{
    /**
     * Makes initData run its setup once; later calls do nothing.
     */
    private boolean isInit = false;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onPageSelected(int i) {
        super.onPageSelected(i);
        // The index is sent as a string, e.g. selecting the third tab reports "2".
        DataCollect.getInstance(App.mContext).addEvent(App.mContext, getString(R.string.zc_material_tab), i + "");
    }

    /**
     * Must be called for the tabs to appear; nothing in this class calls it.
     */
    public void initData(){
        if(!isInit){
            isInit = true;

            List<TabFragment.Page> pages = new ArrayList<TabFragment.Page>();
            TabFragment.Page page = new TabFragment.Page("每日爆款", new MaterialListFragment());
            pages.add(page);
            page = new TabFragment.Page("白菜线报", new MaterialXBFragment());
            pages.add(page);
            page = new TabFragment.Page("宣传素材", new MaterialImageListFragment());
            pages.add(page);
            page = new TabFragment.Page("营销文章", new MaterialWebListFragment());
            pages.add(page);
            // Each LoadParam pairs with the page at the same index: types 1, 6, 2, 4. For example,
            // MaterialImageListFragment gets type 2. Reordering either list requires reordering
            // the other.
            List<LoadParam> loadParams = new ArrayList<LoadParam>();
            LoadParam loadParam = new LoadParam();
            loadParam.addParams("type", "1");
            loadParams.add(loadParam);
            loadParam = new LoadParam();
            loadParam.addParams("type", "6");
            loadParams.add(loadParam);
            loadParam = new LoadParam();
            loadParam.addParams("type", "2");
            loadParams.add(loadParam);
            loadParam = new LoadParam();
            loadParam.addParams("type", "4");
            loadParams.add(loadParam);
            // Pages and parameters are passed together, so both lists must hold four entries.
            setupViewPager(pages, loadParams);
            // fixed tab mode
            getTabLayout().setTabMode(1);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
    }
}
