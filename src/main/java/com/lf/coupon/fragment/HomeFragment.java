/*
 * Builds the home screen from the remote home view config: module entries are parsed into a tag
 * list, a list of entry ids and span sizes. The first goToLoad asks EntryManager for the header
 * grid plus those ids, and for a logged-in user it checks an authority flag first. Loaded entries
 * come back as a broadcast that adds banner, grid, entry and title modules, then loads goods. By
 * then isInit is set, so that goods request reaches GoodsFragment. The receiver is registered in
 * onViewCreated and removed in onDestroy.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.lf.app.App;
import com.lf.controler.tools.ViewConfig;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.UserAuthorityLoader;
import com.lf.coupon.modules.BannerModule;
import com.lf.coupon.modules.EntranceGridModule;
import com.lf.coupon.modules.EntryModule;
import com.lf.coupon.modules.RecommendTitleModule;
import com.lf.daguan.UploadManager;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.my.m.user.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends GoodsFragment {
	private ViewPager mViewPager;

	/**
	 * Always the first id in the comma-joined string passed to EntryManager.load.
	 */
	private String mHeaderGridId = "gride";
	/**
	 * Configured list_id values in config order; spanMap gives each the span 60 / column when a
	 * column is configured.
	 */
	private List<String> entryList = new ArrayList<>();
	private HashMap<String, Integer> spanMap = new HashMap<>();
	private List<String> moduleIdList;
	private List<JSONObject> moduleList;

	/**
	 * For a logged-in user this id is requested only when the authority check returns true;
	 * otherwise every id is requested.
	 */
	private String mFreeBuyEntryId = "newcomer_activities";
	/**
	 * Set right after the entry load is started, whatever its result, so every later goToLoad goes
	 * straight to GoodsFragment.
	 */
	private boolean isInit = false;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			moduleIdList = new ArrayList<>();
			moduleList = new ArrayList<>();
			// An empty or missing modules array gives the two default tags below.
			JSONArray array = ViewConfig.getHomeConfig().getJSONArray("modules", new JSONArray());
			if (array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					Log.i("viewconfig", "mHomeJsonTool   " + object.toString());
					String tag = object.getString("module_tag");
					moduleIdList.add(tag);
					moduleList.add(object);
					if (object.has("attribute") && object.getJSONObject("attribute").has("list_id")) {
						String id = object.getJSONObject("attribute").getString("list_id");
						entryList.add(id);
						if (object.getJSONObject("attribute").has("column")) {
							int column = object.getJSONObject("attribute").getInt("column");
							// Integer division: column 4 gives 15, column 3 gives 20 and column 7
							// gives 8; column 0 throws ArithmeticException and lands in the catch.
							spanMap.put(id, 60 / column);
						}
					}
				}
			} else {
				moduleIdList.add("banner");
				moduleIdList.add("gride");
			}
		} catch (Exception e) {
			// Only moduleIdList is reset; entryList, spanMap and moduleList keep whatever was
			// added before the failure.
			moduleIdList = new ArrayList<>();
			moduleIdList.add("banner");
			moduleIdList.add("gride");
		}
	}

	public void setmViewPager(ViewPager mViewPager) {
		this.mViewPager = mViewPager;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(EntryManager.getInstance(App.mContext).getAction());
		getContext().registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 上传查看数据
		UploadManager.getInstance(getContext()).uploadShow(getActivity().getApplicationContext());
	}

	@Override
	public void goToLoad(LoadParam loadParam) {
		if (!isInit) {
			if (UserManager.getInstance(getContext()).isLogin()) {
				UserAuthorityLoader userAuthorityLoader = new UserAuthorityLoader(getContext(), new BaseCallBackLoader.LoaderListener() {
					@Override
					public void onloadOver(boolean b, String s, HashMap<String, String> hashMap, BaseCallBackLoader baseCallBackLoader) {
						boolean authority = ((UserAuthorityLoader) baseCallBackLoader).getUserAuthority();
						// For example, with entries a and b the request is "gride,a,b".
						String ids = mHeaderGridId;
						for (String id : entryList) {
							if (id.equals(mFreeBuyEntryId)) {
								if (authority) {
									ids = ids + "," + id;
								}
							} else {
								ids = ids + "," + id;
							}
						}
						EntryManager.getInstance(App.mContext).load(ids);
					}
				});
				HashMap<String, String> params = new HashMap<>();
				// The authority check is requested with type firstorder; the id list is built only
				// inside the callback.
				params.put("type", "firstorder");
				userAuthorityLoader.loadWithParams(params);
			} else {
				String ids = mHeaderGridId;
				for (String id : entryList) {
					ids = ids + "," + id;
				}
				EntryManager.getInstance(App.mContext).load(ids);
			}
			isInit = true;
		} else {
			super.goToLoad(loadParam);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(EntryManager.getInstance(App.mContext).getAction())) {
				boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
				// Only successful loads are handled; a failed broadcast adds no modules and starts
				// no goods load.
				if (isSuccess) {
					String id = intent.getStringExtra("id");
					if (EntryManager.entryContains(mHeaderGridId, id)) {
						ArrayList<Entry> list = EntryManager.getInstance(App.mContext).get(mHeaderGridId);
						EntranceGridModule module = new EntranceGridModule(list);
						module.setNumColumns(4);
						BannerModule bannerModule = new BannerModule(R.layout.layout_home_banner, "banner");
						bannerModule.setmViewPager(mViewPager);
						addTopModule(bannerModule);
						addTopModule(module);
						// With no configured entries, goods load straight after the grid;
						// otherwise they wait for the entry modules so the recommend title comes
						// before them.
						if (entryList.isEmpty()) {
							loadGoods();
						}
					}
					// All configured entry modules are added together, once the broadcast id
					// matches the first configured list id, in config order.
					if (entryList.size() > 0 && EntryManager.entryContains(entryList.get(0), id)) {
						for (String eId : entryList) {
							EntryModule entryModule = new EntryModule(eId);
							entryModule.setSpan(spanMap.get(eId));
							addTopModule(entryModule);
						}
						RecommendTitleModule titleModule = new RecommendTitleModule(R.layout.layout_home_recommend_title);
						addTopModule(titleModule);
						loadGoods();
					}
				}
			}
		}
	};

	private void loadGoods() {
		LoadParam loadParam = new LoadParam();
		SharedPreferences sp = getContext().getSharedPreferences("app_info", Context.MODE_PRIVATE);
		// like_switch defaults to true, so without a stored value the goods come from classify_id
		// 8.
		if (sp.getBoolean("like_switch", true)) {
			loadParam.addParams("classify_id", "8");
		} else {
			loadParam.addParams("material_id", "28026");
		}
		loadParam.addParams("from_where", getString(R.string.statistics_click_coupon_main));
		loadParam.addParams(getString(R.string.position_name), getString(R.string.position_material));
		// This call comes from the entry broadcast, after goToLoad has already set isInit, so it
		// reaches GoodsFragment's loader instead of requesting entries again.
		goToLoad(loadParam);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getContext().unregisterReceiver(mBroadcastReceiver);
	}

}
