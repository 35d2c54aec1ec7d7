/*
 * Shows one paged list of share-reward orders and lets the user delete them. The paging base class
 * pulls rows from ShareRewardOrderLoader through the CouponRVLoadModule made in initLoadModule,
 * and MyModule with its view holder turns each ShareRewardOrderBean into a row with status, amount
 * and share button. Deleting runs in three steps that share mCurDelRebateRecord. A row's delete
 * link stores the record and opens a confirm dialog, then the dialog sends the request to
 * DelShareRebateLoader. Last, the broadcast receiver, registered in onActivityCreated and
 * unregistered in onDestroy, removes the row when the loader reports success.
 */
package com.lf.coupon.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.LoadGoodsManager;
import com.lf.coupon.R;
import com.lf.coupon.activity.OrderDetailActivity;
import com.lf.coupon.detail.CouponDetailActivity;
import com.lf.coupon.detail.JdDetailActivity;
import com.lf.coupon.detail.PddDetailActivity;
import com.lf.coupon.logic.goods.ShareRewardOrderBean;
import com.lf.coupon.logic.goods.ShareRewardOrderLoader;
import com.lf.coupon.logic.rebate.DelShareRebateLoader;
import com.lf.coupon.modules.CouponRVLoadModule;
import com.lf.tool.TimeFormat;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.RVLoadModule;
import com.lf.view.tools.RVModule;
import com.lf.view.tools.SimpleFenYeFragment3;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.activity.WebActivity;
import com.lf.view.tools.imagecache.CircleImageView;

import java.text.DecimalFormat;
import java.util.HashMap;

public class ShareRebateDetailFragment extends SimpleFenYeFragment3<ShareRewardOrderBean>
{


    /**
     * Tag under which DialogManager shows the delete dialog; onCancel passes the same tag to close
     * it.
     */
    private static  String mDialog_Del_Order="dialog_del_order";
    /**
     * Record picked for deletion. A row's delete link sets it, the confirm button reads it to
     * build the request, and the result broadcast reads it again. It is cleared on success or when
     * the dialog is dismissed with the second button, and while it is null result broadcasts are
     * ignored.
     */
    private ShareRewardOrderBean mCurDelRebateRecord;





    /**
     * Sets up the empty-list state and starts listening for delete results. The cast holds because
     * initLoadModule creates a CouponRVLoadModule; the empty view's button opens WebActivity with
     * the share-instruction URL.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        CouponRVLoadModule couponRVLoadModule = (CouponRVLoadModule) getLoadModule();
        Intent intent =new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title",getString(R.string.fragment_underline_nodata_3_btn));
        intent.putExtra("url",getString(R.string.share_instruction));
        couponRVLoadModule.setNodataShow(getString(R.string.fragment_underline_nodata_3),getString(R.string.fragment_underline_nodata_3_btn),intent);


        IntentFilter intentFilter = new IntentFilter();
        // Filters on the action string DelShareRebateLoader reports with, so the receiver below
        // only hears delete results; the matching unregister is in onDestroy.
        intentFilter.addAction(DelShareRebateLoader.getInstance(getActivity()).getAction());
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    /**
     * Builds the module the base class uses for loading and empty views, with layout_load as its
     * layout.
     */
    @Override
    protected RVLoadModule initLoadModule()
    {
        RVLoadModule baseLoadModule = new CouponRVLoadModule(getContext(), R.layout.layout_load);
        return baseLoadModule;
    }

    /**
     * Rows come from the shared ShareRewardOrderLoader; the filter arrives as the LoadParam given
     * to goToLoad, such as the status, order_from and user_id that ShareRebateTabFragment sets.
     */
    @Override
    public FenYeMapLoader2<ShareRewardOrderBean> getLoader()
    {
        return ShareRewardOrderLoader.getInstance(getContext());
    }

    /**
     * Wraps the given LoadParam in a MyModule, which supplies the row views and item clicks.
     */
    @Override
    protected SimpleFenYeFragment3<ShareRewardOrderBean>.BaseFenYeModule getRVModule(LoadParam loadParam)
    {
        return new MyModule(loadParam);
    }

    /**
     * Only forwards to the base class; TabListFragment calls it 200 ms after a tab is selected,
     * with that tab's LoadParam.
     */
    @Override
    public void goToLoad(LoadParam loadParam)
    {
        super.goToLoad(loadParam);

    }



    /**
     * Shows the delete confirmation using the dialog_fail layout with its avatar image hidden.
     * mCurDelRebateRecord must be set first, and context must be an Activity because it is cast
     * for DialogManager.
     */
    public void showDelOrderDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_fail,null);
        CircleImageView viewById = view.findViewById(R.id.fragment_myaccount_login_image);
        viewById.setVisibility(View.GONE);
        TextView dialog_title = view.findViewById(R.id.dialog_title);
        dialog_title.setText(context.getString(R.string.layout_dialog_del_order1));
        TextView dialog_des = view.findViewById(R.id.dialog_des);
        dialog_des.setText(context.getString(R.string.layout_dialog_del_order2));

        // Maps button ids to their labels for DialogManager; the button with id authorize_cancle
        // is the one that confirms deletion.
        HashMap<Integer,String> map = new HashMap<>();
        map.put(R.id.authorize_cancle,context.getString(R.string.layout_dialog_authorize_button_sure));
        map.put(R.id.authorize_submit,context.getString(R.string.layout_dialog_authorize_button_2));
        DialogManager.getDialogManager().onShow((Activity) context,view,map ,mDialog_Del_Order,false , new DialogClickListener() {
            @Override
            public void onDialogItemClick(View v, String tag) {
                // Confirm sends the stored record's user_id and order_num to DelShareRebateLoader
                // and shows a wait dialog. The record stays set so the receiver can remove that
                // row when the result comes back.
                if (v.getId() == R.id.authorize_cancle) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("user_id", mCurDelRebateRecord.getUser_id());
                    map.put("order_num", mCurDelRebateRecord.getOrder_num());
                    DelShareRebateLoader.getInstance(getContext()).loadWithParams(map);
                    WaitDialog.show(getActivity(), getString(R.string.fragment_myaccount_wait), true);

                    DialogManager.getDialogManager().onCancel((Activity) context,
                            mDialog_Del_Order);
                }else if (v.getId() == R.id.authorize_submit){
                    // Dismiss clears the stored record, so a later result broadcast is ignored.
                    mCurDelRebateRecord = null;
                    DialogManager.getDialogManager().onCancel((Activity) context,
                            mDialog_Del_Order);
                }
            }
        });
    }


    /**
     * Supplies row views and item clicks for the paged list.
     */
    public class MyModule extends BaseFenYeModule{

        public MyModule(LoadParam loadParam) {
            super(loadParam);
        }

        @Override
        public RVBaseViewHolder getViewHolder(ViewGroup viewGroup, Context context, int i) {
            // Every row inflates fragment_rebate_share_detail, whatever the view type passed in.
            View inflate = View.inflate(getContext(), R.layout.fragment_rebate_share_detail,null);
            RVBaseViewHolder holder = new MySimpleViewHolder(inflate);
            return holder;
        }
        @Override
        public void onItemClick(View v, ShareRewardOrderBean mBase) {
            Intent intent = new Intent(getContext(), OrderDetailActivity.class);
            if (mBase.getOrder_from().equals("分享有赏")) {
                intent.putExtra("goods_name", mBase.getGoods_name());
            }
            intent.putExtra("num",mBase.getOrder_num());
            intent.putExtra("create_time", mBase.getCreate_time());
            intent.putExtra("goods_name",mBase.getGoods_name());


            intent.putExtra("wait_rebate_money",mBase.getShare_money()+"");
            intent.putExtra("rebate_money",mBase.getShare_money()+"");
            intent.putExtra("update_time",mBase.getUpdate_time());

            intent.putExtra("rebate_share_bean", JSON.toJSONString(mBase));




            intent.putExtra("status", mBase.getStatus());
            getContext().startActivity(intent);
        }
        public class MySimpleViewHolder extends RVModule<ShareRewardOrderBean>.RVBaseViewHolder
        {

            public static final String TO = " ~ ";

            public MySimpleViewHolder(View itemView){
                super(itemView);

            }

            /**
             * Fills one row. Each branch below sets text or visibility for the views it touches,
             * so a recycled row does not keep the visibility of the order it showed before.
             */
            @Override
            public void onBindViewHolder(final ShareRewardOrderBean data)
            {
                TextView text_time_1= (TextView) mView.findViewById(R.id.text_content);
                TextView text_time_2= (TextView) mView.findViewById(R.id.text_time_2);


                // Order time is always shown; the arrival text is filled in only when update_time
                // is non-empty.
                text_time_1.setText("下单"+" "+TimeFormat.formatTime(data.getCreate_time()));
                if (!TextUtils.isEmpty(data.getUpdate_time())){
                    text_time_2.setVisibility(View.VISIBLE);
                    text_time_2.setText(" － 到账" + TimeFormat.formatTime(data.getUpdate_time()) );
                }else{
                    text_time_2.setText("");
                }

                // Hidden here for every status; only the status 1 branch makes it visible again,
                // so the arrival time appears just for paid-out orders.
                text_time_2.setVisibility(View.GONE);


                // 产品名
                ((TextView) mView.findViewById(R.id.goods_name)).setText(data.getGoods_name());

                TextView statue= (TextView) mView.findViewById(R.id.text_statue);
                TextView rebate_des_text = mView.findViewById(R.id.rebate_des_text);
                TextView rebate_value_text = mView.findViewById(R.id.rebate_value_text);
                // Only rows whose order_from is 分享有赏 get the delete link; a click stores this
                // row's bean and opens the confirmation dialog.
                if (data.getOrder_from().equals("分享有赏")){
                    TextView rebate_detail_text = mView.findViewById(R.id.rebate_detail);
                    rebate_detail_text.setVisibility(View.VISIBLE);
                    rebate_detail_text.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            mCurDelRebateRecord = data;
                            showDelOrderDialog(getContext());
                        }
                    });
                }else{
                    mView.findViewById(R.id.rebate_detail).setVisibility(View.GONE);
                }



                // 产品图
                String imgurl= data.getGoods_image();
                // An empty goods_image loads the img_rebate_default drawable instead of a URL.
                ImageView viewById =  (ImageView) mView.findViewById(App.id("auction_pict_url"));
                if (!TextUtils.isEmpty(data.getGoods_image())){
                    Glide.with(getContext()).load(imgurl).into(viewById);
                }else{
                    Glide.with(getContext()).load(R.drawable.img_rebate_default).into(viewById);
                }




                // 状态
                if (data.getStatus()== 1)
                {
                    // Status 1 is paid out: orange amount, arrival description, and the arrival
                    // time made visible.
                    statue.setText(getContext().getString(R.string.fragment_rebate_tab_rebatedone));
                    statue.setTextColor(getResources().getColor(R.color.module_1_text_6));

                    String str="<font color=\"#ed4e17\">¥" + data.getShare_money() + "</font>";
                    rebate_des_text.setText(getContext().getString(R.string.fragment_sharereward_recycleritem_arriveddes));
                    rebate_value_text.setText(Html.fromHtml(str));

                    text_time_2.setVisibility(View.VISIBLE);
                }
                else if (data.getStatus()== 0)
                {

                    // Status 0 is waiting: the amount is shown in green.
                    statue.setText(getContext().getString(R.string.fragment_rebate_tab_waitrebate));
                    statue.setTextColor(getResources().getColor(R.color.color_green));
                    String str="<font color=\"#23a664\">¥" + data.getShare_money() + "</font>";
                    rebate_des_text.setText(getContext().getString(R.string.fragment_sharereward_recycleritem_waitdes));
                    rebate_value_text.setText(Html.fromHtml(str));
                }
                else
                {
                    // Any other status is failed: the amount is struck through in grey and
                    // formatted with two decimals, so 3.5 shows as ¥3.50, while the other branches
                    // concatenate the raw value.
                    statue.setText(getContext().getString(R.string.fragment_rebate_tab_expired));
                    statue.setTextColor(getResources().getColor(R.color.module_1_text_3));

                    String str="<font color='#999999'><s>¥"+new DecimalFormat("0.00").format(data.getShare_money())+"</s></font>";

                    rebate_des_text.setText(App.string("fragment_sharereward_recycleritem_faildes"));
                    rebate_value_text.setText(Html.fromHtml(str));
                }

                // Because && binds tighter than ||, the button shows for tb orders with a
                // non-empty goods_id and for every jd or pdd order, so a jd order with an empty
                // goods_id still gets it.
                if ((!TextUtils.isEmpty(data.getGoods_id())&&data.getPlatform().equals("tb"))||data.getPlatform().equals("jd")||data.getPlatform().equals("pdd")){
                    mView.findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
                    mView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) {
                            // Logs a click event before LoadGoodsManager shares the goods for the
                            // order's platform.
                            DataCollect.getInstance(getContext()).addEvent(getContext(),getString(R.string.order_fragment_share),"click");
                            LoadGoodsManager.getInstance().share(getActivity(), data.getPlatform(), data.getGoods_id());

                        }
                    });
                }else{
                    mView.findViewById(R.id.btn_share).setVisibility(View.GONE);
                }
            }

            private void openDetail(ShareRewardOrderBean data) {
                if (data.getPlatform().equals("tb")){
                    Intent intent = new Intent(getContext(), CouponDetailActivity.class);
                    intent.putExtra("goods_id",data.getGoods_id());
                    intent.putExtra("promoted_position","an_order");
                    startActivity(intent);
                }else if (data.getPlatform().equals("jd")){
                    Intent intent = new Intent(getContext(), JdDetailActivity.class);
                    intent.putExtra("goods_id",data.getGoods_id());
                    intent.putExtra("promoted_position","an_order");
                    startActivity(intent);
                }
                else if (data.getPlatform().equals("pdd")){
                    Intent intent = new Intent(getContext(), PddDetailActivity.class);
                    intent.putExtra("goods_id",data.getGoods_id());
                    intent.putExtra("promoted_position","an_order");
                    startActivity(intent);
                }


            }


        }
    }
    /**
     * Handles DelShareRebateLoader results. A broadcast counts only if its method extra is del and
     * a record is pending. The wait dialog is then closed; baseloader_status true removes that
     * record's row with deleteItem, and false keeps the list and shows a failure toast.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent.getAction().equals(DelShareRebateLoader.getInstance(getActivity()).getAction())&&!TextUtils.isEmpty(intent.getStringExtra("method"))
            &&intent.getStringExtra("method").equals("del"))
            {
                if (mCurDelRebateRecord== null)
                {
                    return;
                }
                boolean isSuccess = intent.getBooleanExtra("baseloader_status", false);
                WaitDialog.cancel(getActivity());
                if (isSuccess)
                {
                    deleteItem(mCurDelRebateRecord);
                    mCurDelRebateRecord =null;
                }
                else
                {
                    Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Drops the receiver registered in onActivityCreated, then calls release.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
        release();
    }
}
