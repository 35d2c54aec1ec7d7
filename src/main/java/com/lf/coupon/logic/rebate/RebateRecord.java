/*
 * Plain data holder for one rebate record together with the orders it was split from. Values come
 * in through the setters, as the loaders in this package use them, or through the JSON
 * constructor, which reads all keys in one pass. Anything not filled keeps Java's default: null
 * for text and the list, 0 for numbers.
 */
package com.lf.coupon.logic.rebate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 返利记录
 *
 */
public class RebateRecord {
	private int id;//返利记录id
	private String user_id;//淘宝的用户id
	private String order_num;//订单号
	private String icon_url;//公用图片前缀地址
	private String goods_name;//订单名
	private double goods_price;//商品总金额
	private String create_time;//创建时间
	private String update_time;//修改时间
	private int status;//状态
	private String app_key;//媒体的app_key
    private String failure_info;  //失效理由
    private String msg_id;  //返利插入id
    /**
     * Stays null until set. The JSON constructor sets a list once it gets past the skip test, and
     * the list is empty when auction_infos is an empty string.
     */
    private ArrayList<RebateOrder> auction_infos; //拆分前的订单
    private double rebate_money;  //返利金额
    private String pub_app_key; //发布的app_key
    private String from_where;  //发布的appname
    private int order_status;   //淘宝订单状态
    private String buyer_id;    //买家id
    private String status_text; //状态描述
    private int index;  //偏移量
    /**
     * Both are read as plain ints from is_show and is_true, and no range is checked.
     */
    private int is_show,is_true;//是否显示,真的返利订单

	/**
	 * Empty record, with every field at its default until setters run.
	 */
	public RebateRecord() {
	}

	/**
	 * Reads every key in one pass. Most keys are required, because org.json's getString, getInt
	 * and getDouble throw JSONException when a key is missing or cannot be converted, and the
	 * catch only logs it. A failure partway keeps the fields set so far and leaves defaults for
	 * the rest, so the caller gets a partly filled record back.
	 */
	public RebateRecord(JSONObject jsonObject) {
        try {
            // Skip test: with an empty msg_id and status 2, the constructor returns before setting
            // anything, leaving an all-default record. Example: msg_id "" with status 2 gives id 0
            // and a null app_key, while msg_id "" with status 1 is parsed in full.
            if(jsonObject.getString("msg_id") !=null
                    && jsonObject.getString("msg_id").length()==0
                    && jsonObject.getInt("status")==2)return;
            setApp_key(jsonObject.getString("app_key"));
            setIcon_url(jsonObject.getString("icon_url"));

            // auction_infos is read as text and parsed again as a JSON array, and an empty string
            // gives an empty list. Each element is cast to JSONObject, so an element that is not
            // an object throws ClassCastException, which the JSONException catch does not stop.
            String orderString = jsonObject.getString("auction_infos");
            ArrayList<RebateOrder> orders = new ArrayList<RebateOrder>();
            if(orderString!=null && orderString.length()>0) {
                JSONArray array = new JSONArray(orderString);
                for(int i=0;i<array.length();i++) {
                    JSONObject object1 = (JSONObject)array.get(i);
                    RebateOrder order = new RebateOrder();
                    order.setDetail_order_id(object1.getString("detail_order_id"));
                    order.setAuction_id(object1.getString("auction_id"));
                    order.setReal_pay(object1.getString("real_pay"));
                    // The picture URL is the record's icon_url joined directly to the item's
                    // auction_pict_url. For example, "img/" plus "a.jpg" gives "img/a.jpg".
                    order.setAuction_pict_url(jsonObject.getString("icon_url")+object1.getString("auction_pict_url"));
                    order.setAuction_title(object1.getString("auction_title"));
                    order.setAuction_amount(object1.getString("auction_amount"));
                    // These three keys are optional per item. Unlike the list loader, this
                    // constructor does not read deduction_price.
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
            setAuction_infos(orders);

            // msg_id is stored only here, after the skip test, so a skipped record keeps a null
            // msg_id.
            setBuyer_id(jsonObject.getString("buyer_id"));
            setCreate_time(jsonObject.getString("create_time"));
            setFailure_info(jsonObject.getString("failure_info"));
            setFrom_where(jsonObject.getString("from_where"));
            setGoods_name(jsonObject.getString("goods_name"));
            // goods_price and rebate_money are doubles, so an amount such as 19.9 carries binary
            // floating-point rounding.
            setGoods_price(jsonObject.getDouble("goods_price"));
            setId(jsonObject.getInt("id"));
            setIs_show(jsonObject.getInt("is_show"));
            setMsg_id(jsonObject.getString("msg_id"));
            setOrder_num(jsonObject.getString("order_num"));
            setOrder_status(jsonObject.getInt("order_status"));
            setPub_app_key(jsonObject.getString("pub_app_key"));
            setRebate_money(jsonObject.getDouble("rebate_money"));
            setStatus(jsonObject.getInt("status"));
            setUpdate_time(jsonObject.getString("update_time"));
            setUser_id(jsonObject.getString("user_id"));
            setIs_true(jsonObject.getInt("is_true"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getIs_true() {
        return is_true;
    }

    public void setIs_true(int is_true) {
        this.is_true = is_true;
    }

    public int getIs_show() {
        return is_show;
    }

    public void setIs_show(int is_show) {
        this.is_show = is_show;
    }

    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getOrder_num() {
		return order_num;
	}
	public void setOrder_num(String order_num) {
		this.order_num = order_num;
	}
	public String getIcon_url() {
		return icon_url;
	}
	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}
	public String getGoods_name() {
		return goods_name;
	}
	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}
	public double getGoods_price() {
		return goods_price;
	}
	public void setGoods_price(double goods_price) {
		this.goods_price = goods_price;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getUpdate_time() {
		return update_time;
	}
	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getApp_key() {
		return app_key;
	}
	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

    public String getFailure_info() {
        return failure_info;
    }

    public void setFailure_info(String failure_info) {
        this.failure_info = failure_info;
    }

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public ArrayList<RebateOrder> getAuction_infos() {
        return auction_infos;
    }

    public void setAuction_infos(ArrayList<RebateOrder> auction_infos) {
        this.auction_infos = auction_infos;
    }

    public double getRebate_money() {
        return rebate_money;
    }

    public void setRebate_money(double rebate_money) {
        this.rebate_money = rebate_money;
    }

    public String getPub_app_key() {
        return pub_app_key;
    }

    public void setPub_app_key(String pub_app_key) {
        this.pub_app_key = pub_app_key;
    }

    public String getFrom_where() {
        return from_where;
    }

    public void setFrom_where(String from_where) {
        this.from_where = from_where;
    }

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public String getBuyer_id() {
        return buyer_id;
    }

    public void setBuyer_id(String buyer_id) {
        this.buyer_id = buyer_id;
    }

    public String getStatus_text() {
        return status_text;
    }

    public void setStatus_text(String status_text) {
        this.status_text = status_text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
