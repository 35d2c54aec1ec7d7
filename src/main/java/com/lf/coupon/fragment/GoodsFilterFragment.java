/*
 * Builds a goods-filter panel in which the user picks sale services, a price range and one
 * location, then sends the choices in a broadcast. Each grid is backed by a GoodsAttrsAdapter
 * holding SaleAttributeVo items. A click listener flips an item's isChecked flag and calls
 * notifyDataSetChanged to redraw it. clearSelectedCity keeps the located-city tile and the three
 * place grids down to a single pick between them. select() turns the checked items and the price
 * fields into extras on a GOODS_FILTER_SELECTED broadcast and logs DataCollect events. Tapping
 * refresh asks for location permissions; once granted, it waits one second, registers
 * mBroadcastReceiver and starts Location2, and onDestroyView undoes both.
 */
package com.lf.coupon.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.controler.tools.location.Location2;
import com.lf.coupon.R;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.activity.PermissionHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own PermissionCallBack, so the result of the refresh permission request comes back
 * through onGetPermissions or onRefusedPermissions. It is also the click listener for five views,
 * which onClick tells apart by view id.
 */
public class GoodsFilterFragment extends Fragment implements PermissionHelper.PermissionCallBack, View.OnClickListener {

    /**
     * serviceAdapter, priceAdapter and curCityAdapter are filled in onViewCreated. cityAdapter and
     * provincesAdapter are also created there but stay empty (getCount 0) until openCity first
     * expands the all-cities section.
     */
    private GoodsAttrsAdapter serviceAdapter, curCityAdapter, priceAdapter, cityAdapter, provincesAdapter;
    /**
     * select() matches these exact labels to request keys, so a changed label needs the same
     * change there. "有券" is also the one label pre-checked in onViewCreated and resetSelect.
     */
    private String[] serviceStr = new String[]{"包邮", "天猫", "消费者保障", "有券", "海购"};

    /**
     * The click handler parses these labels into the price fields. "a~b" splits into low a and
     * high b. A label without "~" has "以上" cut off and becomes low only, so "285以上" gives low
     * "285" and high "". select() compares the joined fields against these values to tag its
     * event.
     */
    private String[] priceSelectStr = new String[]{"0~24","24~285", "285以上"};
    private String[] priceSelectStrDes = new String[]{"23%的选择","45%的选择", "24%的选择"};

    /**
     * Items of cur_city_grid; clearSelectedCity refers to this group as 1.
     */
    private String[] curCitys = new String[]{"江苏", "浙江", "上海"};

    /**
     * Items of city_grid, built only when openCity expands; clearSelectedCity refers to this group
     * as 2.
     */
    private String[] citys = new String[]{"北京", "上海", "广州", "深圳",
            "杭州", "温州", "宁波", "南京", "苏州", "济南",
            "青岛", "大连", "无锡", "合肥", "天津", "长沙",
            "武汉", "郑州", "石家庄", "成都", "重庆", "西安",
            "昆明", "南宁", "福州", "厦门", "南昌", "东莞", "沈阳", "长春", "哈尔滨"}; // 北京、上海、广州、深圳、杭州、温州、宁波、南京、苏州、济南、青岛、大连、无锡、合肥、天津、长沙、武汉、郑州、石家庄、成都、重庆、西安、昆明、南宁、福州、厦门、南昌、东莞、沈阳、长春、哈尔滨
    /**
     * Items of provinces_grid, built together with city_grid; clearSelectedCity refers to this
     * group as 3.
     */
    private String[] provinces = new String[]{"安徽", "福建", "甘肃", "广东", "广西", "贵州", "海南", "河北", "河南",
            "湖北", "湖南", "江苏", "黑龙江", "江西", "吉林", "辽宁", "内蒙古", "宁夏", "青海", "山东", "山西", "陕西",
            "四川", "西藏", "新疆", "云南", "浙江", "香港", "澳门", "台湾"};
    /**
     * Action of the broadcast sent by select(), which carries the extras "sale", "price_low",
     * "price_high" and "city".
     */
    public static final String GOODS_FILTER_SELECTED = "com.briroza.goods_filter_selected";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_goods_filter, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the Location2 singleton already has an address, the label shows its sub-admin area at
        // once. Otherwise the label is left untouched until mBroadcastReceiver updates it.
        if(Location2.getInstance(getContext()).mAddress != null)
            ((TextView)getView().findViewById(R.id.location_city_name)).setText(Location2.getInstance(getContext()).mAddress.getSubAdminArea());

        GridView serviceGrid = (GridView) getView().findViewById(R.id.sale_service);
        ArrayList<SaleAttributeVo> serviceArr = new ArrayList<>();
        // Each label becomes a fresh unchecked item except "有券", so the default filter already
        // includes has_coupon.
        for(int i = 0; i < serviceStr.length; i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = serviceStr[i];
            if(vo.value.equals("有券"))
                vo.isChecked = true;
            serviceArr.add(vo);
        }
        // cityAdapter and provincesAdapter are created empty here, so clearSelectedCity and
        // select() can loop over them before the all-cities section has ever been opened.
        serviceAdapter = new GoodsAttrsAdapter(getContext());
        cityAdapter = new GoodsAttrsAdapter(getContext());
        provincesAdapter = new GoodsAttrsAdapter(getContext());
        serviceGrid.setAdapter(serviceAdapter);
        // Passing true keeps the whole list; false would keep only the first three items.
        serviceAdapter.notifyDataSetChanged(true, serviceArr);
        serviceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Service items toggle on their own, so any number can be checked at once.
                serviceAdapter.getItem(position).isChecked = !serviceAdapter.getItem(position).isChecked;
                serviceAdapter.notifyDataSetChanged();
            }
        });

        GridView priceGrid = (GridView) getView().findViewById(R.id.price_select);
        ArrayList<SaleAttributeVo> priceArr = new ArrayList<>();
        for(int i = 0; i < priceSelectStr.length; i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = priceSelectStr[i];
            priceArr.add(vo);
        }
        priceAdapter = new GoodsAttrsAdapter(getContext());
        priceGrid.setAdapter(priceAdapter);
        priceAdapter.notifyDataSetChanged(true, priceArr);
        priceGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Price is single-choice: the clicked item toggles, the fields follow it, and the
                // loop below unchecks every other item. For example, tapping "24~285" sets low 24
                // and high 285; tapping it again unchecks it and clears both fields.
                priceAdapter.getItem(position).isChecked = !priceAdapter.getItem(position).isChecked;
                TextView price_low = (TextView) getView().findViewById(R.id.price_low);
                TextView price_high = (TextView) getView().findViewById(R.id.price_high);
                if(priceAdapter.getItem(position).isChecked) {
                    if (priceAdapter.getItem(position).value.contains("~")) {
                        String[] prices = priceAdapter.getItem(position).value.split("~");
                        price_low.setText(prices[0]);
                        price_high.setText(prices[1]);
                    } else {
                        price_low.setText(priceAdapter.getItem(position).value.split("以上")[0]);
                        price_high.setText("");
                    }
                }else{
                    price_low.setText("");
                    price_high.setText("");
                }
                // Unchecking the others after the toggle leaves at most one price item checked.
                for(int i = 0; i< priceAdapter.getCount(); i++){
                    if(i != position){
                        priceAdapter.getItem(i).isChecked = false;
                    }
                }
                priceAdapter.notifyDataSetChanged();
            }
        });

        GridView gridCity = (GridView) getView().findViewById(R.id.cur_city_grid);
        ArrayList<SaleAttributeVo> cityArr = new ArrayList<>();
        for(int i = 0; i < curCitys.length; i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = curCitys[i];
            cityArr.add(vo);
        }
        curCityAdapter = new GoodsAttrsAdapter(getContext());
        gridCity.setAdapter(curCityAdapter);
        curCityAdapter.notifyDataSetChanged(true, cityArr);
        gridCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped current city and unchecks the rest. clearSelectedCity(1) then
                // clears the city and province grids and unselects the located-city tile, keeping
                // this grid's pick.
                curCityAdapter.getItem(position).isChecked = !curCityAdapter.getItem(position).isChecked;
                for(int i = 0; i< priceAdapter.getCount(); i++){
                    if(i != position){
                        curCityAdapter.getItem(i).isChecked = false;
                    }
                }
                curCityAdapter.notifyDataSetChanged();
                clearSelectedCity(1);
            }
        });

        // These five views are routed to onClick, which dispatches on their ids.
        getView().findViewById(R.id.tv_all_city).setOnClickListener(this);
        getView().findViewById(R.id.refresh_location).setOnClickListener(this);
        getView().findViewById(R.id.filter_reset).setOnClickListener(this);
        getView().findViewById(R.id.filter_sure).setOnClickListener(this);
        getView().findViewById(R.id.layout_city_name).setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A location still waiting to start and the location receiver go with the view they
        // update; a new view registers the receiver again on its first refresh.
        mHandler.removeCallbacksAndMessages(null);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the flag decides whether to call it. Resetting the flag lets location()
        // register again for the next view.
        if (isBroadcastInit) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            isBroadcastInit = false;
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.filter_reset){
            resetSelect();
        }else if(view.getId() == R.id.tv_all_city) {
            openCity();
        } else if(view.getId() == R.id.refresh_location){
            // Coarse and fine location are requested together. The answer arrives through this
            // fragment's PermissionCallBack methods, and only a grant starts locating.
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            PermissionHelper.requestPermissions(getContext(), permissionList, this);
        } else if(view.getId() == R.id.filter_sure){
            select();
        } else if(view.getId() == R.id.layout_city_name) {
            // clearSelectedCity(0) clears all three place grids but leaves the tile's styling
            // alone, because its restyle branch runs only for 1 to 3. The tile flag is then
            // flipped here, and the background, text colour and icon follow the new value.
            clearSelectedCity(0);
            isLocationCityChecked = !isLocationCityChecked;
            TextView city_name = (TextView) getView().findViewById(R.id.location_city_name);
            if(isLocationCityChecked) {
                getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.exchange_item_selected_bg);
                city_name.setTextColor(getContext().getResources().getColor(R.color.module_1));
                getView().findViewById(R.id.image_city_name).setBackgroundResource(R.drawable.location_light_white);
            }else {
                getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.sale_filter_item_bg);
                city_name.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
                getView().findViewById(R.id.image_city_name).setBackgroundResource(R.drawable.location_light);
            }
        }
    }

    // 定位数据是否注册广播
    private boolean isBroadcastInit = false;
    // 定位
    private void location() {
        // The receiver is registered once per view, so repeated refresh taps add no duplicate
        // registration. The location start below still runs on every call.
        if (!isBroadcastInit) {
            // Location2定位初始化
            IntentFilter filter = new IntentFilter(Location2.getInstance(getContext()).getAction());
            // The receiver is registered on the activity, and onDestroyView unregisters it from
            // the same activity.
            getActivity().registerReceiver(mBroadcastReceiver, filter);
            isBroadcastInit = true;
        }
        // 开始定位
        Location2.getInstance(getContext()).start();
    }

    //获取定位成功的广播
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        // Reads the address from the Location2 singleton rather than from the intent. When the
        // address is null, the label keeps its current text.
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Location2.getInstance(context).mAddress != null)
                ((TextView)getView().findViewById(R.id.location_city_name)).setText(Location2.getInstance(context).mAddress.getSubAdminArea());
        }
    };

    /**
     * True while the located-city tile is selected. In that case select() takes the label text as
     * the city and ignores all three grids. clearSelectedCity with 1 to 3, resetSelect and the
     * tile's own tap reset or flip it.
     */
    private boolean isLocationCityChecked = false;
    /**
     * Whether tv_city is visible decides between collapsing and expanding. Collapsing hides the
     * four views and returns without touching selections. Expanding rebuilds both lists from
     * unchecked items, so a city or province picked before collapsing is unchecked again.
     */
    private void openCity(){
        View tv_city = getView().findViewById(R.id.tv_city);
        // The arrow in the tv_all_city text shows the state: ▽ when collapsed, △ when expanded.
        if(tv_city.getVisibility() == View.VISIBLE){
            getView().findViewById(R.id.tv_city).setVisibility(View.GONE);
            getView().findViewById(R.id.city_grid).setVisibility(View.GONE);
            getView().findViewById(R.id.tv_provinces).setVisibility(View.GONE);
            getView().findViewById(R.id.provinces_grid).setVisibility(View.GONE);
            ((TextView)getView().findViewById(R.id.tv_all_city)).setText("▽ 所有城市");
            return;
        }else
            ((TextView)getView().findViewById(R.id.tv_all_city)).setText("△ 所有城市");

        tv_city.setVisibility(tv_city.VISIBLE);

        GridView grid = (GridView) getView().findViewById(R.id.city_grid);
        grid.setVisibility(View.VISIBLE);
        ArrayList<SaleAttributeVo> cityArr = new ArrayList<>();
        for(int i = 0; i< this.citys.length; i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = this.citys[i];
            cityArr.add(vo);
        }
        // The same adapter is reused on every expansion; notifyDataSetChanged(true, ...) clears
        // its old items before adding the new ones.
        grid.setAdapter(cityAdapter);
        cityAdapter.notifyDataSetChanged(true, cityArr);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-choice toggle within the city grid. clearSelectedCity(2) then clears
                // current cities, provinces and the located-city tile.
                cityAdapter.getItem(position).isChecked = !cityAdapter.getItem(position).isChecked;
                for(int i = 0; i< cityAdapter.getCount(); i++){
                    if(i != position){
                        cityAdapter.getItem(i).isChecked = false;
                    }
                }
                cityAdapter.notifyDataSetChanged();
                clearSelectedCity(2);
            }
        });


        getView().findViewById(R.id.tv_provinces).setVisibility(View.VISIBLE);

        GridView grid2 = (GridView) getView().findViewById(R.id.provinces_grid);
        grid2.setVisibility(View.VISIBLE);
        ArrayList<SaleAttributeVo> cityArr2 = new ArrayList<>();
        for(int i = 0; i< this.provinces.length; i++){
            SaleAttributeVo vo = new SaleAttributeVo();
            vo.value = this.provinces[i];
            cityArr2.add(vo);
        }
        grid2.setAdapter(provincesAdapter);
        provincesAdapter.notifyDataSetChanged(true, cityArr2);
        grid2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same single-choice rule for provinces. clearSelectedCity(3) keeps only this
                // grid's pick.
                provincesAdapter.getItem(position).isChecked = !provincesAdapter.getItem(position).isChecked;
                for(int i = 0; i< provincesAdapter.getCount(); i++){
                    if(i != position){
                        provincesAdapter.getItem(i).isChecked = false;
                    }
                }
                provincesAdapter.notifyDataSetChanged();
                clearSelectedCity(3);
            }
        });

    }

    // 清空当前城市、城市、地区三个类别的选择状态
    private void clearSelectedCity(int not_clear_1_cur_2_city_3_provinces){
        // The argument names the group to keep: 1 for current cities, 2 for cities, 3 for
        // provinces. Any other value, such as 0, clears all three. For example, 2 clears current
        // cities and provinces, keeps the city grid and unselects the located-city tile.
        if(not_clear_1_cur_2_city_3_provinces != 1) {
            for (int i = 0; i < curCityAdapter.getCount(); i++) {
                curCityAdapter.getItem(i).isChecked = false;
            }
            curCityAdapter.notifyDataSetChanged();
        }
        if (not_clear_1_cur_2_city_3_provinces != 2) {
            if(cityAdapter != null) {
                for (int i = 0; i < cityAdapter.getCount(); i++) {
                    cityAdapter.getItem(i).isChecked = false;
                }
                cityAdapter.notifyDataSetChanged();
            }
        }
        if (not_clear_1_cur_2_city_3_provinces != 3) {
            if(provincesAdapter != null) {
                for (int i = 0; i < provincesAdapter.getCount(); i++) {
                    provincesAdapter.getItem(i).isChecked = false;
                }
                provincesAdapter.notifyDataSetChanged();
            }
        }
        // Only a pick in one of the grids unselects the located-city tile here. Callers passing 0
        // (the tile tap and resetSelect) set isLocationCityChecked themselves.
        if(not_clear_1_cur_2_city_3_provinces == 1
                || not_clear_1_cur_2_city_3_provinces == 2
                || not_clear_1_cur_2_city_3_provinces == 3){
            TextView city_name = (TextView) getView().findViewById(R.id.location_city_name);
            isLocationCityChecked = false;
            getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.sale_filter_item_bg);
            getView().findViewById(R.id.image_city_name).setBackgroundResource(R.drawable.location_light);
            city_name.setTextColor(getContext().getResources().getColor(R.color.module_1_text_2));
        }
    }

    // 重置所有选择
    public void resetSelect(){
        // Restores the starting state from onViewCreated, with only "有券" checked among the
        // services.
        for(int i = 0; i< serviceAdapter.getCount(); i++){
            if(serviceAdapter.getItem(i).value.equals("有券"))
                serviceAdapter.getItem(i).isChecked = true;
            else
                serviceAdapter.getItem(i).isChecked = false;
        }
        serviceAdapter.notifyDataSetChanged();

        TextView price_low = (TextView) getView().findViewById(R.id.price_low);
        TextView price_high = (TextView) getView().findViewById(R.id.price_high);
        // Clearing both price fields and every price item together keeps the fields and the grid
        // in agreement.
        price_low.setText("");
        price_high.setText("");
        for(int i = 0; i< priceAdapter.getCount(); i++){
            priceAdapter.getItem(i).isChecked = false;
        }
        priceAdapter.notifyDataSetChanged();

        // The tile is reset here by hand because clearSelectedCity(0) clears the grids without
        // restyling it.
        isLocationCityChecked = false;
        getView().findViewById(R.id.layout_city_name).setBackgroundResource(R.drawable.sale_filter_item_bg);
        clearSelectedCity(0);
    }


    private void select(){
        // Each checked service appends its key plus a comma, in grid order. For example, 包邮 and 有券
        // give "need_free_shipment,has_coupon,", and no checked service leaves "". Each appended
        // key also logs one DataCollect event.
        String sale = "";
        for(int i = 0; i< serviceAdapter.getCount(); i++){
            if(serviceAdapter.getItem(i).isChecked){
                String curValue = serviceAdapter.getItem(i).value;
                if(curValue.equals("包邮")){
                    sale += "need_free_shipment,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "free_shipment");
                } else if(curValue.equals("天猫")) {
                    sale += "is_tmall,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "tmall");
                }else if(curValue.equals("消费者保障")) {
                    sale += "need_prepay,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "prepay");
                }else if(curValue.equals("有券")) {
                    sale += "has_coupon,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "coupon");
                }else if(curValue.equals("海购")) {
                    sale += "is_overseas,";
                    DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "overseas");
                }
            }
        }

        TextView price_low = (TextView) getView().findViewById(R.id.price_low);
        TextView price_high = (TextView) getView().findViewById(R.id.price_high);

        // The joined string always contains "~", so a length above 1 means at least one field is
        // non-empty. For example, low "285" and high "" give "285~", which is logged as a preset,
        // while typed "10~50" is logged as "input".
        String price = price_low.getText() + "~" + price_high.getText();
        if(price.length() > 1){
            if(price.contains("0~24") || price.contains("24~285") || price.contains("285~"))
                DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), price);
            else
                DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "input");
        }

        String city = "";
        // Precedence for the city is the located-city tile, then current cities, then cities, then
        // provinces. A later group is read only when the earlier ones gave an empty string.
        if(isLocationCityChecked){
            city = ((TextView) getView().findViewById(R.id.location_city_name)).getText().toString();
            DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "cur_city");
        }else {
            // 如果选择了当前城市则取最后一个
            for (int i = 0; i < curCityAdapter.getCount(); i++) {
                if (curCityAdapter.getItem(i).isChecked) {
                    city = curCityAdapter.getItem(i).value;
                }
            }
            // 如果选择了城市则取最后一个
            if (city.length() == 0) {
                if(cityAdapter != null) {
                    for (int i = 0; i < cityAdapter.getCount(); i++) {
                        if (cityAdapter.getItem(i).isChecked) {
                            city = cityAdapter.getItem(i).value;
                        }
                    }
                }
            }
            // 如果选择了地区则取最后一个
            if (city.length() == 0) {
                if(provincesAdapter != null) {
                    for (int i = 0; i < provincesAdapter.getCount(); i++) {
                        if (provincesAdapter.getItem(i).isChecked) {
                            city = provincesAdapter.getItem(i).value;
                        }
                    }
                }
            }
            // The "select_city" event fires only when one of the grids supplied a city; the tile
            // case logs "cur_city" instead.
            if(city.length() > 0)
                DataCollect.getInstance(getContext()).addEvent(getContext(), getString(R.string.statistics_goods_filter_click), "select_city");
        }

        // An empty sale, price or city extra means that part of the filter is unset. The price
        // extras are the raw field text, so a typed value is sent exactly as entered.
        Intent intent = new Intent();
        intent.setAction(GOODS_FILTER_SELECTED);
        intent.putExtra("sale", sale);
        // Appending "" turns the CharSequence from getText into a String extra.
        intent.putExtra("price_low", price_low.getText()+"");
        intent.putExtra("price_high", price_high.getText()+"");
        intent.putExtra("city", city);
        getContext().sendBroadcast(intent);
    }


    @Override
    public void onGetPermissions(ArrayList<String> permissionList) {
        // Spins the refresh icon 720 degrees about its centre over 1000 ms. Locating is posted on
        // mHandler with the same 1000 ms delay, so it starts as the spin ends, and onDestroyView
        // removes the post if the view goes first.
        ImageView ivRefresh = (ImageView) getView().findViewById(R.id.refresh_location_image);
        RotateAnimation rotate = new RotateAnimation(0F, +360F * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        ivRefresh.startAnimation(rotate);

        // 定位
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 定位
                location();
            }
        }, 1000);
    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissionList) {
    }
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the delayed location() call runs there.
     */
    private Handler mHandler = new Handler();



    /**
     * One grid cell. value is both the shown label and what select() matches on. isChecked holds
     * the selection, and value2, when non-empty, is shown as a second line.
     */
    class SaleAttributeVo implements Serializable {
        public boolean isChecked;
        public String goods;
        public String value;
        public String value2;
        public String goodsAndValId;
    }

    /**
     * Keeps its own item list. getItem returns the stored object itself, which is why the click
     * listeners change isChecked on it directly and then call notifyDataSetChanged.
     */
    class GoodsAttrsAdapter extends BaseAdapter {

        private List<GoodsFilterFragment.SaleAttributeVo> data = new ArrayList<>();
        private Context context;

        public GoodsAttrsAdapter(Context context){
            this.context = context;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public GoodsFilterFragment.SaleAttributeVo getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every id is 0; the click handlers work from position instead.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            GoodsAttrsAdapter.MyView myView;
            // Standard view holder: a new row is inflated once and its child views are stored in
            // the tag, and a recycled row gets them back from that tag.
            if (view == null) {
                myView = new GoodsAttrsAdapter.MyView();
                view = View.inflate(context, R.layout.item_goods_attrs, null);
                myView.attr = (TextView) view.findViewById(R.id.attr_name);
                myView.attrLayout = (LinearLayout) view.findViewById(R.id.attr_layout);
                myView.attrDes = (TextView) view.findViewById(R.id.attr_des);
                view.setTag(myView);
            } else {
                myView = (GoodsAttrsAdapter.MyView) view.getTag();
            }
            myView.attr.setText(data.get(i).value);
            // The description line is filled and shown only when value2 has text.
            if(data.get(i).value2 != null && data.get(i).value2.length() > 0){
                myView.attrDes.setText(data.get(i).value2);
                myView.attrDes.setVisibility(View.VISIBLE);
            }
            // Both branches set the background and both text colours, so a recycled row never
            // keeps the previous row's selected look.
            if(data.get(i).isChecked){
                myView.attrLayout.setBackgroundResource(R.drawable.exchange_item_selected_bg);
                myView.attr.setTextColor(GoodsFilterFragment.this.getContext().getResources().getColor(R.color.module_1));
                myView.attrDes.setTextColor(GoodsFilterFragment.this.getContext().getResources().getColor(R.color.module_1));
            }else{
                myView.attrLayout.setBackgroundResource(R.drawable.sale_filter_item_bg);
                myView.attr.setTextColor(GoodsFilterFragment.this.getContext().getResources().getColor(R.color.module_1_text_2));
                myView.attrDes.setTextColor(GoodsFilterFragment.this.getContext().getResources().getColor(R.color.module_1_text_2));
            }

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Replaces the adapter's items and redraws. A null or empty list is ignored and the old
         * items stay. With false, only the first three items are kept, so such a list needs at
         * least three.
         */
        public void notifyDataSetChanged(boolean isHideAttrInfoDesList, List<GoodsFilterFragment.SaleAttributeVo> placeInfoList) {
            if(placeInfoList == null || placeInfoList.size() == 0)
                return;
            data.clear();
            // 为true时展示全部，否则只取前三项
            if(isHideAttrInfoDesList)
                data.addAll(placeInfoList);
            else{
                data.add(placeInfoList.get(0));
                data.add(placeInfoList.get(1));
                data.add(placeInfoList.get(2));
            }
            notifyDataSetChanged();
        }

        /**
         * Holds the three child views of one row so that getView avoids repeated findViewById
         * calls.
         */
        class MyView {
            public TextView attr, attrDes;
            public LinearLayout attrLayout;
        }
    }
}
