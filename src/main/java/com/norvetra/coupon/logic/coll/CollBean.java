/*
 * A mutable record for one collection entry, as returned by the collection list endpoint.
 * SelectFenyeLoader builds each instance with fastjson, which matches JSON keys to these getter
 * and setter names. Renaming a property therefore changes which key fills it.
 */
package com.norvetra.coupon.logic.coll;

public class CollBean {
	/**
	 * id and is_del are ints, so a key that is absent from the item leaves them at 0.
	 */
	private int id;
	private String user_id;
	private String coll_id;
	private String coll_icon;
	private String coll_title;
	private String coll_url;
	private String coll_info;
	/**
	 * Creation and update times are kept as the strings the server sends, with no parsing.
	 */
	private String cre_time;
	private String upd_time;
	private String module_key;
	private int is_del;
	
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
	public String getColl_id() {
		return coll_id;
	}
	public void setColl_id(String coll_id) {
		this.coll_id = coll_id;
	}
	public String getColl_icon() {
		return coll_icon;
	}
	public void setColl_icon(String coll_icon) {
		this.coll_icon = coll_icon;
	}
	public String getColl_title() {
		return coll_title;
	}
	public void setColl_title(String coll_title) {
		this.coll_title = coll_title;
	}
	public String getColl_url() {
		return coll_url;
	}
	public void setColl_url(String coll_url) {
		this.coll_url = coll_url;
	}
	public String getColl_info() {
		return coll_info;
	}
	public void setColl_info(String coll_info) {
		this.coll_info = coll_info;
	}
	public String getCre_time() {
		return cre_time;
	}
	public void setCre_time(String cre_time) {
		this.cre_time = cre_time;
	}
	public String getUpd_time() {
		return upd_time;
	}
	public void setUpd_time(String upd_time) {
		this.upd_time = upd_time;
	}
	public String getModule_key() {
		return module_key;
	}
	public void setModule_key(String module_key) {
		this.module_key = module_key;
	}
	public int getIs_del() {
		return is_del;
	}
	public void setIs_del(int is_del) {
		this.is_del = is_del;
	}
	
}
