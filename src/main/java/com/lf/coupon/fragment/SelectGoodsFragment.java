/*
 * Shows a paged list of saved goods records (CollBean) grouped under day headers, and lets the
 * user select, delete and share them. SelectFenyeLoader supplies the pages, using a "type"
 * parameter taken from mType. CollModule.getDatas keeps the raw records in collList, inserts a day
 * string before each run of records with a new day, and picks one of three bound layouts per
 * module key. In edit mode, clicks update two shared maps: selectItemMap holds per-record state
 * and selectListMap per-day state, and the holders read both when rebinding. Deletion goes through
 * DelCollLoader, whose result arrives by broadcast and drives deleteItems; sharing either hands
 * one record to the hosting activity or builds a share URL and image list for
 * CollImageShareActivity.
 */
package com.lf.coupon.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norvetra.coupon.logic.coll.CollBean;
import com.norvetra.coupon.logic.coll.DelCollLoader;
import com.norvetra.coupon.logic.coll.SelectFenyeLoader;
import com.lf.activity.view.tools.FindCouponBaseActivity;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.OperateLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.CollActivity;
import com.lf.coupon.activity.CollImageShareActivity;
import com.lf.coupon.activity.FootprintActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.PddGoodsBean;
import com.lf.coupon.modules.CouponRVLoadModule;
import com.lf.daguan.UploadManager;
import com.lf.daguan.UserAction;
import com.lf.tool.TimeFormat;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.RVBaseAdapter;
import com.lf.view.tools.RVBaseAdapter2;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.UnitConvert;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jd.sdk.tool.bean.JDCouponBean;
import jd.sdk.tool.bean.JDGoodsBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectGoodsFragment extends SimpleFenYeFragment3 {
    /**
     * True while the list is in edit mode. Every holder bind reads it to show checkboxes instead
     * of share buttons, and onModuleItemClick reads it to choose between selecting a row and
     * opening it.
     */
    private boolean isEdit = false;
    /**
     * Tracks the bottom select-all toggle; it is flipped on each layout_coll click and reset to
     * false whenever edit mode is entered.
     */
    private boolean isAllChecked = false;
    /**
     * View-type id for day-header rows. getViewHolder compares against it first, so it has to
     * differ from the three class-hash ids below.
     */
    private final int TYPE_TIME = 1232123;
    /**
     * The record view types reuse class hash codes as ids; getItemType returns them by module key
     * and getViewHolder maps them back to the matching holder factory.
     */
    private final int TYPE_TB = GoodsBean.class.hashCode();
    private final int TYPE_JD = JDCouponBean.class.hashCode();
    private final int TYPE_PDD = PddGoodsBean.class.hashCode();
    /**
     * Module created for the latest load parameters by getRVModule.
     */
    private CollModule mCouponModule;
    /**
     * Handler bound to the thread that constructs the fragment; used to defer the first load and
     * the selected-count refresh.
     */
    Handler mHandler = new Handler();
    /**
     * List kind sent to the server as "type" on load and on delete. "20" switches the promotion
     * tags, share tags and empty-list text, and "10" enables the risk note on some records. Set it
     * before the view is created, since the first load reads it 100 ms after onViewCreated.
     */
    private String mType = "10";
    public void setmType(String mType){
        this.mType = mType;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The returned view becomes getView(), which every later findViewById in this class relies
        // on.
        View v=inflater.inflate(R.layout.fragment_layout_select_fenye,null);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fresh selection maps for each created view; see their field comments for what the values
        // mean.
        selectListMap = new HashMap<>();
        selectItemMap = new HashMap<>();

        // The first page request is posted 100 ms later on mHandler rather than run inline, so it
        // happens after onViewCreated and the base class setup have returned. Its only parameter
        // is the list type.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LoadParam params = new LoadParam();
                params.addParams("type", mType);
                goToLoad(params);
            }
        },100);

        getView().findViewById(R.id.layout_title_des).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponManager.openHelp(getContext(),getString(R.string.url_rebate_bijia_des));
            }
        });

        getView().findViewById(R.id.btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the selection before showing the confirm dialog; the dialog repeats the
                // check on confirm.
                if (getSelectColl().size() == 0){
                    Toast.makeText(getContext(), getString(R.string.activity_coll_share_des2), Toast.LENGTH_LONG).show();
                    return;
                }
                showCopyTextDialog();
            }
        });

        getView().findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        getView().findViewById(R.id.layout_coll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all toggle: each click flips the state, redraws the bottom box and
                // header, and rewrites the per-record selection.
                isAllChecked = !isAllChecked;
                ImageView all_box = (ImageView) getView().findViewById(R.id.all_check_box_goods);
                TextView tv_all_coll_des = (TextView) getView().findViewById(R.id.tv_all_coll_des);
                if (isAllChecked) {
                    all_box.setBackground(getResources().getDrawable(R.drawable.determine_fill_main));
                    //只是改变item的选中状态 数据部分不改变
                    for (Object o:collList){
                        // Marks every record as selected under its day string, the same value a
                        // per-item selection stores, so getSelectColl and the selected count both
                        // pick them up.
                        if (o instanceof CollBean){
                            CollBean lc = (CollBean)o;
                            String time = TimeFormat.formatTimeYMD(lc.getUpd_time());
                            selectItemMap.put(lc.getColl_id(), time);
                        }
                    }
                    // The header reads "全选n/total"; here both numbers are the record count.
                    tv_all_coll_des.setText("全选"+collList.size()+"/"+collList.size());
                } else {
                    // Replacing the values of existing keys is not a structural change, so writing
                    // into selectItemMap while iterating its entrySet does not throw
                    // ConcurrentModificationException. Records never clicked have no entry and
                    // already count as unselected.
                    for(Map.Entry<String, String> entry : selectItemMap.entrySet()){
                        String id = entry.getKey();
                        selectItemMap.put(id, "0");
                    }
                    all_box.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
                    tv_all_coll_des.setText("全选0/"+collList.size());

                }
                // Rebinding all rows makes each holder reread selectItemMap for its checkbox.
                getWapperAdapter().notifyDataSetChanged();
            }
        });

        // The receiver listens only for the action of the shared DelCollLoader instance.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DelCollLoader.getInstance(getContext()).getAction());
        // The receiver is registered on every view creation, replacing any earlier registration,
        // and unregistered only in onDestroy.
        try {
            getContext().unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            //未注册过
        }
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Raw records of the current load, without day headers, as returned by the loader. Set in
     * CollModule.getDatas and shrunk by deleteItems; its size is the total shown in the select-all
     * header.
     */
    private ArrayList collList;
    /**
     * Day strings that received a header row, in list order. deleteItems looks the header object
     * up here to remove it from the adapter.
     */
    private ArrayList<Object> timeList;
    /**
     * Per-day header state: 1 means the whole day was selected from its header, -1 cleared from
     * its header, and 0 partly changed by an item click. A missing key means untouched. Only 1
     * draws the header checkbox as checked.
     */
    private HashMap<String,Integer> selectListMap ;//时间-选中状态
    /**
     * Keyed by record coll_id. The value is the record's day string when selected and "0" when
     * not; a record with no key counts as unselected everywhere.
     */
    private HashMap<String,String> selectItemMap ;//商品id-所属时间，未选中为"0"




    /**
     * Replays a deletion that finished while the activity reported itself not alive. If the
     * coll_id kept by the receiver still names a loaded record, that single record is removed
     * through deleteItems via delList.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(deledGoodsId)){
            if(collList != null){
                for(CollBean bean : (ArrayList<CollBean>)collList){
                    if(deledGoodsId.equals(bean.getColl_id())){
                        delList = new ArrayList<CollBean>();
                        delList.add(bean);
                        deleteItems();
                        return;
                    }
                }
            }
        }
        // Reached when there was no pending id or no record matched it; the pending id is dropped.
        deledGoodsId = null;
    }

    /**
     * coll_id of the first deleted record, kept when a delete broadcast arrives while the activity
     * is not alive; consumed by onResume.
     */
    private String deledGoodsId;
    /**
     * Records sent in the last delete request, or the single record replayed by onResume;
     * deleteItems removes exactly these.
     */
    private ArrayList<CollBean> delList ;
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DelCollLoader.getInstance(context).getAction())) {
                // When the hosting BaseActivity reports it is not alive, the list is not touched
                // now. Only the first coll_id in the broadcast's coll_list JSON is kept for
                // onResume, parse errors leave the pending id unchanged, and the status flag is
                // not read on this path.
                if(!((BaseActivity)getActivity()).getIsAlive()){
                    try{
                        String listStr = intent.getStringExtra("coll_list");
                        JSONArray jsonArray = new JSONArray(listStr);
                        JSONObject object = jsonArray.getJSONObject(0);
                        deledGoodsId = object.getString("coll_id");
                    }catch (Exception e){

                    }
                    return;
                }
                // baseloader_status carries the loader's success flag. On failure the server
                // message is shown and the list keeps its records.
                boolean isSucess = intent.getBooleanExtra("baseloader_status", false);
                if (isSucess) {
                    deleteItems();
                } else {
                    String message = intent.getStringExtra("message");
                    Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                }

            }
        }
    };

    /**
     * Tag DialogManager uses to find this dialog again for onCancel.
     */
    private String DIALOG_IS_DEL = "DIALOG_IS_DEL";
    /**
     * Shows a confirm dialog for deleting the selected records; on confirm it sends their module
     * keys and ids to DelCollLoader.
     */
    private void showCopyTextDialog() {

        /**
         * 实例化主视图View
         */
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_fail, null);
        TextView tv = (TextView) view.findViewById(R.id.dialog_title);
        tv.setText(getString(R.string.activity_coll_dialog_title));
        TextView des = (TextView) view.findViewById(R.id.dialog_des);
        des.setText(getString(R.string.activity_coll_dialog_des));
        view.findViewById(R.id.fragment_myaccount_login_image).setVisibility(View.GONE);

        // Maps button ids in the dialog layout to their labels; onDialogItemClick compares the
        // clicked view's id against them.
        HashMap<Integer, String> itemMaps = new HashMap<Integer, String>();
        itemMaps.put(R.id.authorize_cancle, getContext().getString(R.string.common_cancel));
        itemMaps.put(R.id.authorize_submit, getContext().getString(R.string.common_sure));

        DialogManager.getDialogManager().onShow(getActivity(), view, itemMaps, DIALOG_IS_DEL, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                if (view.getId() == R.id.authorize_submit) {
                    // Cleared first, so a confirm with nothing selected leaves no earlier records
                    // in delList for deleteItems.
                    delList = null;
                    ArrayList<CollBean> delCollList = getSelectColl();
                    if (delCollList.size() == 0) {
                        Toast.makeText(getContext(), getString(R.string.activity_coll_share_des2), Toast.LENGTH_LONG).show();
                        return;
                    }
                    try {
                        HashMap<String, String> params = new HashMap<String, String>();
                        JSONArray array = new JSONArray();
                        // Kept before the request so the broadcast handler knows which records to
                        // remove. Each entry of coll_list is a JSON object with module_key and
                        // coll_id, e.g. [{"module_key":"jd_goods","coll_id":"42"}].
                        delList = delCollList;
                        for (CollBean bean : delCollList) {
                            JSONObject obj = new JSONObject();
                            obj.put("module_key", bean.getModule_key());
                            obj.put("coll_id", bean.getColl_id());
                            array.put(obj);
                        }
                        Log.i("ccc", "array.toString()  "+array.toString());
                        params.put("coll_list", array.toString());
                        params.put("type", mType);
                        // The outcome is read from the broadcast handled by mBroadcastReceiver,
                        // which then calls deleteItems on success.
                        DelCollLoader.getInstance(getContext()).loadWithParams(params);
                    }catch (Exception e){

                    }
                    // The dialog is closed on confirm even when building the request threw.
                    DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_IS_DEL);
                } else if (view.getId() == R.id.authorize_cancle) {
                    DialogManager.getDialogManager().onCancel(getActivity(), DIALOG_IS_DEL);
                }
            }
        });

    }

    /**
     * Removes the records in delList from collList, selectItemMap and the adapter, and refreshes
     * the select-all count. Expects delList to be set and collList to be loaded.
     */
    private void deleteItems() {
        // When the deletion would leave no records (3 loaded and 3 deleted gives 3 - 3 = 0 < 1),
        // the list is reloaded through onRefresh instead of removing rows one by one. The loop
        // below still prunes the local state.
        if (collList.size() - delList.size() < 1) {
            //全部删除时直接刷新
            onRefresh();


            for (CollBean bean : delList) {
                collList.remove(bean);
                selectItemMap.remove(bean.getColl_id());
            }
            // The select-all box and header are reset to unchecked, showing 0 of the records that
            // remain.
            ImageView all_box = (ImageView) getView().findViewById(R.id.all_check_box_goods);
            TextView tv_all_coll_des = (TextView) getView().findViewById(R.id.tv_all_coll_des);
            all_box.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
            tv_all_coll_des.setText("全选0/" + collList.size());

        } else {
            // For each deleted record, its day header is dropped if no other record shares the
            // day; then the record itself is dropped and the count redone. Example: day X holds a
            // and b. Deleting a finds b, so the X header stays; deleting b afterwards finds no
            // other record and removes X too.
            for (CollBean bean : delList) {
                /**
                 * 1.判断是不是该组最后一个,是最后一个则把时间item也删除
                 * 2.修改选中的item list 及全部list
                 * 3.更新item 和时间item
                 */
                String time = TimeFormat.formatTimeYMD(bean.getUpd_time());

                //判断是不是该组最后一个
                boolean isLast = true;
                // Runs before collList.remove(bean), so the bean is still in the list and is
                // skipped by comparing getId.
                for (Object obj : collList) {
                    if (!(obj instanceof CollBean)) {
                        continue;
                    }
                    CollBean collBean = (CollBean) obj;
                    if (collBean.getId() != bean.getId() && TimeFormat.formatTimeYMD(collBean.getUpd_time()).equals(time)) {
                        isLast = false;
                        break;
                    }
                }
                //是最后一个则把时间item也删除
                if (isLast) {
                    // timeList holds the same day strings as the header rows, so the matching
                    // object is the one deleteItem removes from the adapter.
                    for (Object obj : timeList) {
                        if (time.equals((String) obj)) {
                            deleteItem(obj);
                            break;
                        }
                    }
                }
                //修改选中的item list 及全部list
                deleteItem(bean);
                // collList is separate from the adapter's list, which also holds headers, so it is
                // pruned here as well.
                collList.remove(bean);
                selectItemMap.remove(bean.getColl_id());
                TextView tv_all_coll_des = (TextView) getView().findViewById(R.id.tv_all_coll_des);
                // Selected records are the selectItemMap entries whose value is not "0".
                int selected = 0;
                for (Map.Entry<String, String> entry : selectItemMap.entrySet()) {
                    if (!entry.getValue().equals("0")) {
                        selected++;
                    }
                }
                tv_all_coll_des.setText("全选" + selected + "/" + collList.size());

            }

        }

    }

    @Override
    protected OperateLoader getOperateLoader() {
        return super.getOperateLoader();
    }

    /**
     * Switches edit mode. Entering it shows the bottom bar and clears both selection maps, the
     * select-all state and the header count. Leaving it only hides the bar, so selections stay in
     * the maps. It reads collList.size(), so a load must have completed first.
     */
    public void edit(boolean b){
        isEdit = b;
        if(isEdit){
            this.getView().findViewById(R.id.layout_bottom).setVisibility(View.VISIBLE);
            TextView tv_all_coll_des = (TextView) getView().findViewById(R.id.tv_all_coll_des);
            tv_all_coll_des.setText("全选0/"+collList.size());
            ImageView all_box = (ImageView) getView().findViewById(R.id.all_check_box_goods);
            all_box.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
            selectListMap = new HashMap<>();
            selectItemMap = new HashMap<>();
            isAllChecked = false;
        }else{
            this.getView().findViewById(R.id.layout_bottom).setVisibility(View.GONE);
        }
        // Rebinding shows or hides each row's checkbox and share button according to isEdit.
        getWapperAdapter().notifyDataSetChanged();
    }

    /**
     * Collects the selected records in list order. A CollBean counts when selectItemMap has its
     * coll_id with a value other than "0". Returns an empty list when nothing is selected.
     */
    private ArrayList<CollBean> getSelectColl(){
        ArrayList<CollBean> selectCollList = new ArrayList<>();
        for (int i = 0; i <collList.size() ; i++) {
            if (collList.get(i) instanceof CollBean){
                CollBean bean = (CollBean) collList.get(i);
                //选中的商品在selectItemMap中对应的值不为"0"
                if (selectItemMap.containsKey(bean.getColl_id()) && !selectItemMap.get(bean.getColl_id()).equals("0")){
                    selectCollList.add(bean);
                }
            }
        }
        return selectCollList;
    }

    /**
     * Shares the selected records. None, or more than five, shows a toast and stops. Exactly one
     * is parsed from its coll_info JSON and shared by the hosting FindCouponBaseActivity. Two to
     * five are sent as an image list plus one share link.
     */
    private void share() {
        ArrayList<CollBean> selectCollList = getSelectColl();
        if (selectCollList.size() == 0){
            Toast.makeText(getContext(), getString(R.string.activity_coll_share_des2), Toast.LENGTH_LONG).show();
            return;
        }else if(selectCollList.size() > 5){
            Toast.makeText(getContext(), getString(R.string.activity_coll_share_des), Toast.LENGTH_LONG).show();
            return;
        }

        if (selectCollList.size() == 1){
            CollBean bean = selectCollList.get(0);
            // The promotion tag follows the list type, as in onModuleItemClick.
            String promote = "";
            if (mType.equals("20")){
                promote = "android_footprint";
            }else {
                promote = "android_favor";
            }
            // coll_info holds the record as JSON, and fastjson parses it into the bean class that
            // matches module_key. A record with any other key is not shared.
            if (bean.getModule_key().equals("taobao_goods")){
                GoodsBean goods = JSON.parseObject(bean.getColl_info(),GoodsBean.class);
                goods.setPromoted_position(promote);
                ((FindCouponBaseActivity)getActivity()).share(goods, false);

            }else if (bean.getModule_key().equals("jd_goods")){
                JDGoodsBean goods = JSON.parseObject(bean.getColl_info(),JDGoodsBean.class);
                goods.setPromoted_position(promote);
                ((FindCouponBaseActivity)getActivity()).shareJD(goods);
            }else if (bean.getModule_key().equals("pdd_goods")){
                PddGoodsBean goods = JSON.parseObject(bean.getColl_info(),PddGoodsBean.class);
                goods.setPromoted_position(promote);
                ((FindCouponBaseActivity)getActivity()).sharePdd(goods, ""+goods.getGoods_sign());
            }
        }else {
            List<SharePlatform> shareChannelList = new ArrayList<SharePlatform>();
            shareChannelList.add(SharePlatform.WX_LOCAL);
            shareChannelList.add(SharePlatform.WXCIRCLE_LOCAL);
            shareChannelList.add(SharePlatform.QQ_LOCAL);
            shareChannelList.add(SharePlatform.QQ_ZONE);
            shareChannelList.add(SharePlatform.SINA_LOCAL);
            // One image per record, in selection order; a "jd_goods" record uses the first entry
            // of its image list.
            ArrayList<String> imgStringList = new ArrayList<>();
            // Builds a comma-terminated id list with a module prefix; e.g. a "taobao_goods" record
            // 7 followed by a "pdd_goods" record 9 gives "taobao_7,pdd_9,".
            String selectIdsGoods = "";
            for(CollBean bean:selectCollList){
                if (bean.getModule_key().equals("taobao_goods")){
                    GoodsBean goods = JSON.parseObject(bean.getColl_info(),GoodsBean.class);
                    imgStringList.add(goods.getGoods_image());
                    selectIdsGoods = selectIdsGoods+"taobao_"+bean.getColl_id()+",";
                }else if (bean.getModule_key().equals("jd_goods")){
                    JDGoodsBean goods = JSON.parseObject(bean.getColl_info(),JDGoodsBean.class);
                    imgStringList.add(goods.getImageInfo().getImageList().get(0).getUrl());
                    selectIdsGoods = selectIdsGoods+"jd_"+bean.getColl_id()+",";
                }else if (bean.getModule_key().equals("pdd_goods")){
                    PddGoodsBean goods = JSON.parseObject(bean.getColl_info(),PddGoodsBean.class);
                    imgStringList.add(goods.getGoods_thumbnail_url());
                    selectIdsGoods = selectIdsGoods+"pdd_"+bean.getColl_id()+",";
                }
            }

            // CollImageShareActivity receives need_short and the share URL, together with the
            // enabled channels and the image paths.
            Intent intent4 = new Intent(getContext(), CollImageShareActivity.class);
            intent4.putExtra("need_short",true);
            intent4.putExtra("coll_url", configShareUrl(selectIdsGoods));
            // toArray gives an Object[] of SharePlatform values for the extra.
            intent4.putExtra("channel_list", shareChannelList.toArray());
            intent4.putStringArrayListExtra("imagepaths", imgStringList);
            getContext().startActivity(intent4);
        }

    }

    @Override
    public RVBaseAdapter createRvAdapter(ArrayList resultList) {
        return new RVBaseAdapter2(resultList);
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return (SwipeRefreshLayout)getView().findViewById(R.id.simple_fenye_swipe);
    }

    @Override
    public void recyclerViewonScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.recyclerViewonScrollStateChanged(recyclerView,newState);
    }

    @Override
    protected FenYeMapLoader2 getLoader() {
        // Pages come from the shared SelectFenyeLoader instance.
        return SelectFenyeLoader.getInstance(getContext());
    }

    /**
     * Called per load. It sets the empty-list image and text on the load module (des2 for type
     * "20", des1 otherwise), then wraps the parameters in a new CollModule.
     */
    @Override
    protected BaseFenYeModule getRVModule(LoadParam params){
        CouponRVLoadModule loadModule = (CouponRVLoadModule)getLoadModule();
        ImageView imageView = loadModule.getView().findViewById(R.id.iv_nodata_image);
        imageView.setImageResource(R.drawable.image_load_fail_order);
        if (mType.equals("20")){
            loadModule.setNodataShow(getString(R.string.activity_coll_no_data_des2),"",null);
        }else {
            loadModule.setNodataShow(getString(R.string.activity_coll_no_data_des1),"",null);
        }
        mCouponModule = new CollModule(params);
        return mCouponModule;
    }

    @Override
    protected RVLoadModule initLoadModule() {
        return new CouponRVLoadModule(getActivity(), R.layout.layout_load);
    }

    @Override
    public void loadDataOver(ArrayList resultList){
        super.loadDataOver(resultList);
    }

    /**
     * Overrides the base hook with no action.
     */
    @Override
    public void loadNoData(){
    }

    /**
     * Adapts loaded pages to the list. It interleaves day headers with records, maps each row to a
     * view type, builds holders and forwards clicks to onModuleItemClick. Its getDatas also
     * refreshes the fragment's collList and timeList.
     */
    public class CollModule extends BaseFenYeModule {
        /**
         * Day of the first record; the header showing this day hides its iv_margin view.
         */
        private String beginTime;
        public CollModule(LoadParam loadParam) {
            super(loadParam);
        }

        /**
         * Rebuilds the display list from the base data on each call. A header string is added
         * before the first record and whenever a record's day differs from the previous record's.
         * Example: records a and b on day X and c on day Y give [X, a, b, Y, c], with timeList [X,
         * Y] and beginTime X.
         */
        public ArrayList getDatas(){
            ArrayList<Object> result = super.getDatas();
            timeList = new ArrayList<>();
            collList = result;
            ArrayList<Object> resultList = new ArrayList<>();
            for(int i = 0 ; i < result.size() ; i++){
                if(result.get(i) instanceof CollBean){
                    CollBean getData = (CollBean)result.get(i);
                    //判断当前Item的日期和上一个Item的日期是否相等 不相等就新增一个time的Item
                    String curTime = TimeFormat.formatTimeYMD(getData.getUpd_time());
                    if (i == 0){
                        resultList.add(curTime);
                        timeList.add(curTime);
                        beginTime = curTime;
                    }else {
                        // A day gets a single header only when its records are adjacent in result;
                        // a day that reappears after another day gets a second header.
                        String lastTime = TimeFormat.formatTimeYMD(((CollBean)result.get(i-1)).getUpd_time());
                        if(!lastTime.equals(curTime)){
                            resultList.add(curTime);
                            timeList.add(curTime);
                        }
                    }
                    resultList.add(getData);
                }
            }
            return resultList;
        }

        @Override
        public void setSpan(int span){
            super.setSpan(getSpan());
        }

        @Override
        public int getItemType(Object item){
            if(item instanceof String){
                //时间布局
                return TYPE_TIME;
            }else if(item instanceof CollBean){
                CollBean cb = (CollBean)item;
                if(cb.getModule_key().equals("taobao_goods")){
                    //淘宝布局
                    return TYPE_TB;
                }else if(cb.getModule_key().equals("jd_goods")){
                    //京东布局
                    return TYPE_JD;
                }else if(cb.getModule_key().equals("pdd_goods")){
                    //拼多多布局
                    return TYPE_PDD;
                }else {
                    super.getItemType(item);
                    return CollBean.class.hashCode();
                }
            }
            return super.getItemType(item);
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup parent, Context context, int viewType) {
            // Day header rows show the day, plus a checkbox while in edit mode.
            if(viewType == TYPE_TIME){
                View timeView = LayoutInflater.from(context).inflate(R.layout.select_goods_time_listitem, parent, false);
                return new RVBaseViewHolder(timeView) {
                    @Override
                    public void onBindViewHolder(Object obj) {
                        if (isEdit){
                            ImageView select_item_box = (ImageView) mView.findViewById(R.id.check_box_goods);
                            select_item_box.setVisibility(View.VISIBLE);
                            // Only a header state of 1 draws it checked; 0, -1 and a missing key
                            // draw it empty.
                            if (selectListMap.containsKey((String)obj) && selectListMap.get((String)obj) == 1){
                                select_item_box.setBackground(getResources().getDrawable(R.drawable.determine_fill_main));
                            }else {
                                select_item_box.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
                            }
                        }else {
                            ImageView select_item_box = (ImageView) mView.findViewById(R.id.check_box_goods);
                            select_item_box.setVisibility(View.GONE);
                        }

                        TextView tv = (TextView) mView.findViewById(R.id.tv_time);
                        tv.setText((String) obj);
                        // The header of the first day hides iv_margin; every other header shows
                        // it.
                        if (((String)obj).equals(beginTime)){
                            mView.findViewById(R.id.iv_margin).setVisibility(View.GONE);
                        }else {
                            mView.findViewById(R.id.iv_margin).setVisibility(View.VISIBLE);
                        }

                    }
                };
            }else {
                View baseListItem = LayoutInflater.from(context).inflate(R.layout.select_goods_listitem, parent, false);
                // The shared item layout starts with the sales count view hidden; the holders only
                // set its text.
                baseListItem.findViewById(R.id.text_coupons_num).setVisibility(View.GONE);

                // Outside edit mode, a long press asks the hosting FootprintActivity or
                // CollActivity to switch to edit and consumes the event. In edit mode it returns
                // false, so the press is not consumed.
                baseListItem.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Log.i("ccc", "onLongClick---- "+isEdit);
                        if(!isEdit){
                            if (getActivity() instanceof FootprintActivity){
                                ((FootprintActivity)getActivity()).refreshEdit();
                            }else if (getActivity() instanceof CollActivity){
                                ((CollActivity)getActivity()).refreshEdit();
                            }
                            return true;
                        }else {
                            return false;
                        }
                    }
                });

                // Record rows share one inflated layout and differ only in the holder that binds
                // them.
                if(viewType == TYPE_TB){
                    return getTBViewHolder(baseListItem, parent, context);
                }else if(viewType == TYPE_JD){
                    return getJDViewHolder(baseListItem, parent, context);
                }else if(viewType == TYPE_PDD){
                    return getPDDViewHolder(baseListItem, parent, context);
                }else {
                    // Unknown view types get no holder.
                    return null;
                }
            }
        }
        @Override
        public RVBaseViewHolder getBaseViewHolder(ViewGroup parent, Context context, int viewTyp){
            return getViewHolder(parent, context, viewTyp);
        }

        @Override
        public void onItemClick(View view, Object obj) {
            onModuleItemClick(view, obj);
        }

        /**
         * Builds the holder for "taobao_goods" records; each bind parses coll_info into GoodsBean
         * and fills the shared item layout. With a coupon (cut_money above 0) it shows the coupon,
         * the after-coupon price and a struck original price. Without one it shows only the price,
         * with the coupon views hidden.
         */
        private RVBaseViewHolder getTBViewHolder(View baseListItem, ViewGroup parent, Context context) {
            baseListItem.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
            return new RVBaseViewHolder(baseListItem) {
                @Override
                public void onBindViewHolder(Object obj) {
                    // Only records are bound by this holder.
                    if(!(obj instanceof CollBean))
                        return;

                    CollBean lc = (CollBean)obj;
                    ImageView select_item_box = (ImageView) mView.findViewById(R.id.check_box_goods);
                    // Checked when the record's selectItemMap value is present and not "0".
                    if (selectItemMap.containsKey(lc.getColl_id()) && !selectItemMap.get(lc.getColl_id()).equals("0")){
                        select_item_box.setBackground(getResources().getDrawable(R.drawable.determine_fill_main));
                    }else {
                        select_item_box.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
                    }

                    GoodsBean data = JSON.parseObject(lc.getColl_info(), GoodsBean.class);
                    ImageView iv_shop_type =(ImageView)mView.findViewById(R.id.activity_classification_listitem_name_platform);
                    // Shop type "天猫" gets one platform icon; any other value, including null, gets
                    // the other.
                    if("天猫".equals(data.getShop_type())){
                        iv_shop_type.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform));
                    }else{
                        iv_shop_type.setImageDrawable(context.getResources().getDrawable(R.drawable.activity_classification_listitem_name_platform_tb));
                    }

                    if(isEdit){
                        mView.findViewById(R.id.check_box_goods).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.btn_share).setVisibility(View.GONE);
                    }else {
                        mView.findViewById(R.id.check_box_goods).setVisibility(View.GONE);
                        mView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
                    }

                    // The listener is reattached on each bind, so the button shares the record
                    // currently bound to this recycled view.
                    mView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FindCouponBaseActivity)getActivity()).share(data, false);
                        }
                    });

                    // cut_money above 0 selects the coupon layout below.
                    boolean isYH = data.getCut_money() > 0;

                    //价格
                    if(isYH){
                        //图片
                        Glide.with(context).load(data.getGoods_image()).into((ImageView)mView.findViewById(R.id.activity_classification_listitem_image));

                        if(!TextUtils.isEmpty(data.getGoods_name())){
                            //设置商品名称
                            View view = mView.findViewById(R.id.activity_classification_listitem_name_platform);
                            TextView textView = (TextView)mView.findViewById(R.id.activity_classification_listitem_name);
                            calculateImage(view,textView,data.getGoods_name());
                        }

                        mView.findViewById(R.id.activity_goods_listitem_conpouprice).setVisibility(View.VISIBLE);
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setText("券" + getString(R.string.money_key) + data.getCut_money());
                        // This pattern prints no trailing zeros: 12.50 shows as "12.5" and 3.0 as
                        // "3".
                        DecimalFormat df = new DecimalFormat("###################.###########");
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(""+df.format(data.getCoupons_money()));
                        ((TextView)mView.findViewById(R.id.text_coupons_num)).setText("销" + data.getGoods_insales());
                        TextView t2 = (TextView) mView.findViewById(R.id.text_goods_price);
                        t2.setVisibility(View.VISIBLE);
                        t2.setText(getString(R.string.money_key) + df.format(data.getGoods_price()));
                        // Adds strike-through to the original price while keeping the paint's
                        // other flags.
                        t2.getPaint().setFlags(t2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        String rebateMoney = data.getCoupons_denomination();
                        // A denomination containing "减" is cut before it and suffixed with "全店通用";
                        // e.g. "满100减10" becomes "满100全店通用".
                        if(rebateMoney.contains("减")){
                            int hasIndex = rebateMoney.indexOf("减");
                            rebateMoney = rebateMoney.substring(0, hasIndex)+"全店通用";
                        }
                        // Two overrides replace the text with the rebate amount: the package name
                        // check first, then the code_name check, whose text wins when both hold.
                        String flag2 = context.getPackageName();
                        if(flag2.equals("com.lf.fanli")){
                            rebateMoney = "收货返"+getString(R.string.money_key)+data.getRebate_money();
                        }
                        if(getString(R.string.code_name).equals("qq")){
                            rebateMoney = "返"+getString(R.string.money_key)+data.getRebate_money();
                        }
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(rebateMoney);
                        ((TextView)mView.findViewById(R.id.tx_shop_name)).setText(data.getShop_name());

                        // Records whose from_where is "main" report a view event. It is "rec_show"
                        // with the recommendation request id when one is present, and "show" with
                        // an empty id otherwise.
                        if (data.getFrom_where().equals("main")){
                            //上报后端用户行为
                            UserAction userAction = null;
                            if (data.getRec_requestid() != null && data.getRec_requestid().length()>0){
                                userAction = UploadManager.getInstance(getContext()).createUserAction(getContext(),data.getGoods_id(), "rec_show", data.getRec_requestid());
                            }else {
                                userAction = UploadManager.getInstance(getContext()).createUserAction(getContext(),data.getGoods_id(), "show", "");
                            }
                            UploadManager.getInstance(getContext()).upload(getContext(), userAction);
                        }
                    }else{
                        ((TextView)mView.findViewById(R.id.text_coupons_num)).setText("销" + data.getGoods_insales());
                        //图片
                        Glide.with(context).load(data.getGoods_image()).into((ImageView)mView.findViewById(R.id.activity_classification_listitem_image));
                        if(!TextUtils.isEmpty(data.getGoods_name())){
                            //设置商品名称
                            View view = mView.findViewById(R.id.activity_classification_listitem_name_platform);
                            TextView textView = (TextView)mView.findViewById(R.id.activity_classification_listitem_name);
                            calculateImage(view,textView,data.getGoods_name());
                        }else{
                            Log.i("ccc",JSON.toJSONString(data));
                        }
                        //价格
                        TextView afterconpon = (TextView)mView.findViewById(R.id.activity_goods_listitem_afterconpon);
                        // On this path the price is concatenated directly, without the
                        // DecimalFormat used in the coupon branch.
                        afterconpon.setText("" + data.getGoods_price());
                        String rebateMoney = "返"+getString(R.string.money_key)+data.getRebate_money();
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(rebateMoney);
                        ((TextView)mView.findViewById(R.id.tx_shop_name)).setText(data.getShop_name());
                        // Hidden explicitly because holders are recycled, and an earlier coupon
                        // bind may have made these views visible.
                        mView.findViewById(R.id.activity_goods_listitem_conpouprice).setVisibility(View.GONE);
                        mView.findViewById(R.id.text_goods_price).setVisibility(View.GONE);
                    }
                }

            };

        }

        /**
         * Builds the holder for "jd_goods" records from JDGoodsBean, parsed from coll_info on each
         * bind. The image is the first entry of the bean's image list. The coupon is the first
         * string of its coupon list, parsed as JDCouponBean, and the struck price is the lowest
         * price from its price info.
         */
        private RVBaseViewHolder getJDViewHolder(View baseListItem, ViewGroup parent, Context context) {
            baseListItem.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
            return new RVBaseViewHolder(baseListItem) {
                @Override
                public void onBindViewHolder(Object obj) {
                    if (!(obj instanceof CollBean))
                        return;
                    CollBean lc = (CollBean) obj;
                    ImageView select_item_box = (ImageView) mView.findViewById(R.id.check_box_goods);
                    if (selectItemMap.containsKey(lc.getColl_id()) && !selectItemMap.get(lc.getColl_id()).equals("0")){
                        select_item_box.setBackground(getResources().getDrawable(R.drawable.determine_fill_main));
                    }else {
                        select_item_box.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
                    }

                    if(isEdit){
                        mView.findViewById(R.id.check_box_goods).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.btn_share).setVisibility(View.GONE);
                    }else {
                        mView.findViewById(R.id.check_box_goods).setVisibility(View.GONE);
                        mView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
                    }

                    JDGoodsBean data = JSON.parseObject(lc.getColl_info(), JDGoodsBean.class);

                    mView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FindCouponBaseActivity)getActivity()).shareJD(data);
                        }
                    });


                    ImageView iv_shop_type =(ImageView)mView.findViewById(R.id.activity_classification_listitem_name_platform);
                    iv_shop_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_jd_name_platform));


                    //图片
                    Glide.with(context).load(data.getImageInfo().getImageList().get(0).getUrl()).into((ImageView)mView.findViewById(R.id.activity_classification_listitem_image));

                    if(!TextUtils.isEmpty(data.getSkuName())){
                        //设置商品名称
                        View view = mView.findViewById(R.id.activity_classification_listitem_name_platform);
                        TextView textView = (TextView)mView.findViewById(R.id.activity_classification_listitem_name);
                        calculateImage(view,textView,data.getSkuName());
                    }else{
                        Log.i("ccc",JSON.toJSONString(data));
                    }

                    //价格
                    DecimalFormat df = new DecimalFormat("###################.##");
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + data.getInOrderCount30Days());
                    TextView t2 = (TextView) mView.findViewById(R.id.text_goods_price);
                    // A non-empty coupon list selects the coupon layout. Prices there use a
                    // two-decimal pattern without trailing zeros, e.g. 12.5 prints "12.5" and 3.0
                    // prints "3". A coupon string that fails to parse is ignored, and the
                    // remaining coupon views are still set.
                    if (data.getCouponInfo().getCouponList().size() > 0) {//有优惠券
                        try{
                            String couponStr = data.getCouponInfo().getCouponList().get(0);
                            JDCouponBean discountInfo = JSON.parseObject(couponStr, JDCouponBean.class);
                            ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setText("券"+getString(R.string.money_key)+discountInfo.getDiscount());
                        }catch (Exception e){

                        }
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setVisibility(View.VISIBLE);
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(""+df.format(data.getCoupons_money()));
                        t2.setVisibility(View.VISIBLE);
                        t2.setText(getString(R.string.money_key) + df.format(data.getPriceInfo().getLowestPrice()));
                        t2.getPaint().setFlags(t2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(""+data.getCoupons_money());
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setVisibility(View.GONE);
                        // Without a coupon the struck price is hidden, and the after-coupon field
                        // shows coupons_money unformatted.
                        t2.setVisibility(View.GONE);
                    }

                    ((TextView)mView.findViewById(R.id.tv_share_rebate)).setVisibility(View.GONE);
                    // The rebate line always shows the bean's rebate amount for this record type.
                    String rebateMoney = "返"+getString(R.string.money_key)+data.getRebate_money();
                    ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(rebateMoney);

                    ((TextView)mView.findViewById(R.id.tx_shop_name)).setText(data.getShopInfo().getShopName());
                    ((TextView)mView.findViewById(R.id.text_coupons_num)).setText("销" + data.getInOrderCount30Days());
                }
            };
        }

        /**
         * Builds the holder for "pdd_goods" records from PddGoodsBean. A coupon_discount above 0
         * selects the coupon layout with min_group_price struck through; otherwise min_group_price
         * is shown as the price.
         */
        private RVBaseViewHolder getPDDViewHolder(View baseListItem, ViewGroup parent, Context context) {
            baseListItem.findViewById(R.id.activity_search_sorttopline).setVisibility(View.GONE);
            return new RVBaseViewHolder(baseListItem) {
                @Override
                public void onBindViewHolder(Object obj) {
                    if (!(obj instanceof CollBean))
                        return;
                    CollBean lc = (CollBean) obj;
                    ImageView select_item_box = (ImageView) mView.findViewById(R.id.check_box_goods);
                    if (selectItemMap.containsKey(lc.getColl_id()) && !selectItemMap.get(lc.getColl_id()).equals("0")){
                        select_item_box.setBackground(getResources().getDrawable(R.drawable.determine_fill_main));
                    }else {
                        select_item_box.setBackground(getResources().getDrawable(R.drawable.aliwx_common_checkbox_normal_new));
                    }

                    if(isEdit){
                        mView.findViewById(R.id.check_box_goods).setVisibility(View.VISIBLE);
                        mView.findViewById(R.id.btn_share).setVisibility(View.GONE);
                    }else {
                        mView.findViewById(R.id.check_box_goods).setVisibility(View.GONE);
                        mView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
                    }

                    PddGoodsBean data = JSON.parseObject(lc.getColl_info(),PddGoodsBean.class);

                    mView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FindCouponBaseActivity)getActivity()).sharePdd(data, data.getGoods_sign());
                        }
                    });


                    ImageView iv_shop_type =(ImageView)mView.findViewById(R.id.activity_classification_listitem_name_platform);
                    iv_shop_type.setImageDrawable(context.getResources().getDrawable(R.drawable.image_pdd_name_platform));


                    //图片
                    Glide.with(context).load(data.getGoods_thumbnail_url()).into((ImageView)mView.findViewById(R.id.activity_classification_listitem_image));

                    if(!TextUtils.isEmpty(data.getGoods_name())){
                        //设置商品名称
                        View view = mView.findViewById(R.id.activity_classification_listitem_name_platform);
                        TextView textView = (TextView)mView.findViewById(R.id.activity_classification_listitem_name);
                        calculateImage(view,textView,data.getGoods_name());
                    }else{
                        Log.i("ccc",JSON.toJSONString(data));
                    }

                    //价格
                    DecimalFormat df = new DecimalFormat("###################.##");
                    ((TextView) mView.findViewById(R.id.text_coupons_num)).setText("月销" + data.getSales_tip());
                    // Coupon prices use a two-decimal pattern without trailing zeros, the same as
                    // for "jd_goods" records.
                    TextView t2 = (TextView) mView.findViewById(R.id.text_goods_price);
                    if (data.getCoupon_discount() > 0) {//有优惠券
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setVisibility(View.VISIBLE);
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setText("券"+getString(R.string.money_key)+data.getCoupon_discount());
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(""+df.format(data.getCoupons_money()));
                        t2.setVisibility(View.VISIBLE);
                        t2.setText(getString(R.string.money_key) + df.format(data.getMin_group_price()));
                        t2.getPaint().setFlags(t2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else{
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_afterconpon)).setText(""+data.getMin_group_price());
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpouprice)).setVisibility(View.GONE);
                        t2.setVisibility(View.GONE);
                    }

                    ((TextView)mView.findViewById(R.id.tv_share_rebate)).setVisibility(View.GONE);
                    // The pdd_risk_alert setting defaults to "1" when absent. With it on, list
                    // type "10" and goods_type "10", the rebate line shows the hour of the
                    // record's upd_time plus a fixed note instead of the rebate amount.
                    String configSwitch = Config.getConfig().getString("pdd_risk_alert", "1");
                    if (mType.equals("10") && configSwitch.equals("1") && !TextUtils.isEmpty(data.getGoods_type()) && data.getGoods_type().equals("10")){
                        TextView tv = ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpourebate));
                        tv.setText(TimeFormat.formatHour(lc.getUpd_time())+getString(R.string.pdd_bj_des_5));
                    }else {
                        String rebateMoney = "返"+getString(R.string.money_key)+data.getRebate_money();
                        ((TextView)mView.findViewById(R.id.activity_goods_listitem_conpourebate)).setText(rebateMoney);
                    }

                    ((TextView)mView.findViewById(R.id.tx_shop_name)).setText(data.getMall_name());

                    ((TextView)mView.findViewById(R.id.text_coupons_num)).setText("销" + data.getSales_tip());
                }
            };
        }
    }

    @Override
    public void onDestroy() {
        // The loader is a shared instance: only this fragment's pages of it are released with
        // this fragment. unregisterReceiver throws IllegalArgumentException when the receiver was
        // never registered, for example when the view was never created.
        super.onDestroy();
        release();
        try {
            getContext().unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            //未注册过
        }
    }


    /**
     * 列表项点击事件
     */
    public void onModuleItemClick(View view, Object obj) {
        // In edit mode, clicks change the selection: a day header toggles all of its records, and
        // a record toggles itself. Outside edit mode only record clicks act, opening the detail
        // screen for the record's module key.
        if(isEdit){
            //点击的是时间
            if (obj instanceof String){
                // A header in state 1 goes to -1 and sets each record of that day to "0"; a header
                // in any other state goes to 1 and gives each record its day string.
                String time = (String)obj;
                //一 确定点击的是全选还是取消
                if (selectListMap.containsKey(time) && selectListMap.get(time) == 1){
                    //取消全选
                    selectListMap.put(time,-1);
                } else {
                    //全选
                    selectListMap.put(time,1);
                }
                //二 修改该组下面对应的id值
                for(int i = 0 ; i < collList.size() ; i++) {
                    // Records are matched to the header by formatting upd_time the same way
                    // getDatas did.
                    if (collList.get(i) instanceof CollBean) {
                        CollBean lc = (CollBean)collList.get(i);
                        String CollBeanTime = TimeFormat.formatTimeYMD(lc.getUpd_time());
                        if (time.equals(CollBeanTime)){
                            //判断是决定取消还是全选
                            if (selectListMap.get(time) == 1){//全选
                                selectItemMap.put(lc.getColl_id(), CollBeanTime);
                            }else {//取消全选
                                selectItemMap.put(lc.getColl_id(), "0");
                            }
                        }
                    }
                }
            }else if (obj instanceof CollBean){
                CollBean lc = (CollBean)obj;
                //一 修改当前collId时间状态selectItemMap
                String collId = lc.getColl_id();
                // Deselecting marks the header of the stored day as partial (0) and sets the
                // record to "0".
                if (selectItemMap.containsKey(collId) && !selectItemMap.get(collId).equals("0")) {
                    //取消选中
                    selectListMap.put(selectItemMap.get(collId),0);
                    selectItemMap.put(collId, "0");

                }else {
                    // Selecting stores the record's day string. A header last cleared (-1) becomes
                    // partial (0); a header at 1 or 0 is left as it is.
                    String collTime = TimeFormat.formatTimeYMD(lc.getUpd_time());
                    //选中
                    selectItemMap.put(collId, collTime);
                    //时间的取消全选状态改为部分选中
                    if (selectListMap.containsKey(collTime) && selectListMap.get(collTime) == -1){
                        selectListMap.put(collTime,0);
                    }

                }

            }

            // Rebinding redraws the record and header checkboxes from the updated maps.
            getWapperAdapter().notifyDataSetChanged();
            // The header count is refreshed 200 ms later on mHandler. It counts selectItemMap
            // values other than "0" against collList's size, so 3 of 5 records selected shows
            // "全选3/5".
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    TextView tv_all_coll_des = (TextView) getView().findViewById(R.id.tv_all_coll_des);
                    int selected = 0;
                    for(Map.Entry<String, String> entry : selectItemMap.entrySet()){
                        if(!entry.getValue().equals("0")){
                            selected ++;
                        }
                    }
                    tv_all_coll_des.setText("全选"+selected+"/"+collList.size());
                }
            },200);

        }else {
            // Day headers do nothing outside edit mode.
            if(!(obj instanceof CollBean)) {
                return;
            }
            CollBean lc = (CollBean)obj;
            // The promotion tag is "android_footprint" for type "20" and "android_favor"
            // otherwise.
            String promote = "";
            if (mType.equals("20")){
                promote = "android_footprint";
            }else {
                promote = "android_favor";
            }
            // Each branch parses coll_info into the bean for its module key and passes the goods
            // id and promotion tag; the "pdd_goods" branch also passes goods_sign. Other keys open
            // nothing.
            if(lc.getModule_key().equals("taobao_goods")){
                GoodsBean data = JSON.parseObject(lc.getColl_info(), GoodsBean.class);
                Intent intent = new Intent(getContext(), CouponDetailActivity.class);
                intent.putExtra("goods_id", data.getGoods_id());
                intent.putExtra("promoted_position", promote);
                startActivity(intent);
            }else if (lc.getModule_key().equals("jd_goods")){
                JDGoodsBean goods = JSON.parseObject(lc.getColl_info(),JDGoodsBean.class);
                Intent intent = new Intent(getContext(), JdDetailActivity.class);
                intent.putExtra("goods_id", ""+goods.getSkuId());
                intent.putExtra("promoted_position",promote);
                startActivity(intent);
            }else if (lc.getModule_key().equals("pdd_goods")){
                PddGoodsBean goods = JSON.parseObject(lc.getColl_info(),PddGoodsBean.class);
                Intent intent = new Intent(getContext(), PddDetailActivity.class);
                intent.putExtra("goods_id", ""+goods.getGoods_id());
                intent.putExtra("goods_sign", goods.getGoods_sign());
                intent.putExtra("promoted_position",promote);
                startActivity(intent);
            }
        }

    }

    /**
     * 商品名称首行缩进平台图标的宽度加5dp，使图标位于文字开头
     */
    public void calculateImage(View tag, TextView title, String text){
        // Waits for a pre-draw pass so the icon has been laid out and getWidth returns its
        // measured size.
        tag.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                SpannableString spannableString3 = new SpannableString(text);
                // If 5dp converts to 10 px and the icon is 40 px wide, the first line is indented
                // 50 px and later lines start at 0.
                int w = UnitConvert.DpToPx(tag.getContext(),5);
                int width = tag.getWidth() + w;
                LeadingMarginSpan span = new LeadingMarginSpan.Standard(width, 0);
                spannableString3.setSpan(span, 0, spannableString3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                title.setText(spannableString3);

                // Runs once: the listener removes itself, and returning false cancels the current
                // draw so the next frame shows the indented text.
                tag.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }


    /**
     * Builds the multi-record share link from the configured share_url, or the app_host string
     * when unset, plus "/share.html". goods_list is set to the given id list, then the user, app
     * key, client, package, promotion tag, version and channel are appended as query parameters.
     * Values are appended as they are, without URL encoding.
     */
    public String configShareUrl(String goodsSign){
        String promote = "";
        // Same type split as the other promotion tags, with a "_share" suffix.
        if (mType.equals("20")){
            promote = "android_footprint_share";
        }else {
            promote = "android_favor_share";
        }
        Config config = Config.getConfig();
        String shareUrl = config.getString("share_url", getString(R.string.app_host)) + "/share.html";
        shareUrl += "?goods_list="+goodsSign
                + "&user_id="+UserManager.getInstance().getUser().getUser_id()
                + "&app_key="+ getString(R.string.app_key)
                + "&askSrc=android"
                + "&packageName="+getContext().getPackageName()
                + "&promoted_position="+ promote
                + "&version="+ SoftwareData.getAppliactionVersion(getContext())
                + "&market="+ SoftwareData.getMetaData("UMENG_CHANNEL",getContext())
                + "&web_source=app_android_share";
        return shareUrl;

    }

}
