/*
 * Loads the rebate-record list page by page through the FenYeMapLoader2 base. It feeds the base
 * the request from RebateTaskUrl.getRebateRecordTask, the names of its page parameters, and a
 * parser that maps each JSON item to a RebateRecord. The overridden load, get, refresh and bottom
 * checks only pass through to the base class. One shared instance is kept until release, which
 * clears the context and the instance before the base class releases.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;
import android.util.Log;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateRecordFenYeLoader extends FenYeMapLoader2<RebateRecord>{
	private Context mContext;
	private static RebateRecordFenYeLoader mRebateRecordFenYeLoader;
	
	public static RebateRecordFenYeLoader getInstance(Context context) {
		if(mRebateRecordFenYeLoader==null) {
			mRebateRecordFenYeLoader = new RebateRecordFenYeLoader(context);
		}
		return mRebateRecordFenYeLoader;
	}
	
	private RebateRecordFenYeLoader(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	protected DownloadCheckTask initDownloadTask() {
		return RebateTaskUrl.getRebateRecordTask(mContext);
	}

	/**
	 * Pass-through override, so paging behaviour is entirely the base class's.
	 */
	@Override
	public void loadResource(LoadParam loadParam) {
		super.loadResource(loadParam);
	}

	@Override
	public ArrayList<RebateRecord> get(LoadParam loadParam) {
		return super.get(loadParam);
	}

	@Override
	public void refreshResource(LoadParam loadParam) {
		super.refreshResource(loadParam);
	}

	@Override
	public boolean isReachBottom(LoadParam loadParam) {
		return super.isReachBottom(loadParam);
	}
	/**
	 * "start_page" and "size" are the names this class supplies to the base class for the page
	 * index and the page count.
	 */
	@Override
	protected String getPageIndexNameOnWeb() {
		return "start_page";
	}
	@Override
	protected String getPageCountNameOnWeb() {
		return "size";
	}
	@Override
	public RebateRecord onParseBean(JSONObject jsonObject) {
	    // Returns null instead of a record in two cases: when a required key is missing or
	    // mistyped (the JSONException is logged), and when msg_id is empty with status 2. In the
	    // second case fields are filled before the skip test, but the record is discarded, so
	    // callers see null either way.
	    RebateRecord rr = new RebateRecord();
		try {
            rr.setApp_key(jsonObject.getString("app_key"));
            // Must be set before the loop, because the loop below prefixes every picture URL with
            // rr.getIcon_url().
            rr.setIcon_url(jsonObject.getString("icon_url"));

            String orderString = jsonObject.getString("auction_infos");
            ArrayList<RebateOrder> orders = new ArrayList<RebateOrder>();
            // An empty auction_infos string gives an empty list, never null. Otherwise the text is
            // parsed as a JSON array whose elements must be objects.
            if(orderString!=null && orderString.length()>0) {
                JSONArray array = new JSONArray(orderString);
                for(int i=0;i<array.length();i++) {
                    JSONObject object1 = (JSONObject)array.get(i);
                    RebateOrder order = new RebateOrder();
                    order.setDetail_order_id(object1.getString("detail_order_id"));
                    order.setAuction_id(object1.getString("auction_id"));
                    order.setReal_pay(object1.getString("real_pay"));
                    // Example: icon_url "img/" and auction_pict_url "a.jpg" give "img/a.jpg". The
                    // prefix is joined as it is, with no separator added.
                    order.setAuction_pict_url(rr.getIcon_url()+object1.getString("auction_pict_url"));
                    order.setAuction_title(object1.getString("auction_title"));
                    order.setAuction_amount(object1.getString("auction_amount"));
                    // Optional keys: an absent one leaves the order's value at its default instead
                    // of failing the whole record.
                    if(object1.has("deduction_price")) {
                        order.setDeduction_price(object1.getDouble("deduction_price"));
                    }
                    if(object1.has("order_type")) {
                        order.setOrder_type(object1.getString("order_type"));
                    }
                    if(object1.has("platform")) {
                        order.setPlatform(object1.getString("platform"));
                    }
                    if(object1.has("goods_id")) {
                        order.setGoods_id(object1.getString("goods_id"));
                    }

                    orders.add(order);
                }
            }
            rr.setAuction_infos(orders);

            rr.setBuyer_id(jsonObject.getString("buyer_id"));
            rr.setCreate_time(jsonObject.getString("create_time"));
            rr.setFailure_info(jsonObject.getString("failure_info"));
            rr.setFrom_where(jsonObject.getString("from_where"));
            rr.setGoods_name(jsonObject.getString("goods_name"));
            rr.setGoods_price(jsonObject.getDouble("goods_price"));
            rr.setId(jsonObject.getInt("id"));
            rr.setIs_show(jsonObject.getInt("is_show"));
            rr.setMsg_id(jsonObject.getString("msg_id"));
            rr.setOrder_num(jsonObject.getString("order_num"));
            rr.setOrder_status(jsonObject.getInt("order_status"));
            rr.setPub_app_key(jsonObject.getString("pub_app_key"));
            rr.setRebate_money(jsonObject.getDouble("rebate_money"));
            // Checked after the earlier setters but before status, so a record with an empty
            // msg_id and status 2 is dropped as null. Example: msg_id "" with status 2 returns
            // null, while msg_id "" with status 1 continues.
            if(jsonObject.getString("msg_id") !=null
                    && jsonObject.getString("msg_id").length()==0
                    && jsonObject.getInt("status")==2)return null;
            rr.setStatus(jsonObject.getInt("status"));
            rr.setUpdate_time(jsonObject.getString("update_time"));
            rr.setUser_id(jsonObject.getString("user_id"));
            rr.setIs_true(jsonObject.getInt("is_true"));
		} catch (JSONException e) {
			Log.d("RebateRecordFenYeLoader", "解析异常--->"+e.toString());
			e.printStackTrace();
			return null;
		}
		return rr;
	}
	
	@Override
	public void release() {
		mContext = null;
		mRebateRecordFenYeLoader = null;
		super.release();
	}

}
