/*
 * Batches user-action records and sends them to the statistics endpoint. Callers build a record
 * with createUserAction and hand it to upload. "show" and "rec_show" records are merged into one
 * pending record per type, while records of any other type are sent at once. The two pending
 * records are state shared through the singleton. They are sent when a batch reaches ten item ids
 * or when uploadShow is called.
 */
package com.lf.daguan;

import android.content.Context;

import com.lf.controler.tools.DeviceData;
import com.my.m.user.UserManager;

import java.util.HashMap;

public class UploadManager {
	/**
	 * Pending merged batch for "show" actions, or null when nothing is waiting; a second field
	 * does the same for "rec_show".
	 */
	private UserAction mShowUserAction;
	private UserAction mRecShowUserAction;
	private static UploadManager mUploadManager;
	
	private UploadManager(Context context){
		
	}
	
	/**
	 * Creates the instance lazily on the first call; later calls return the same object and ignore
	 * their context.
	 */
	public static UploadManager getInstance(Context context){
		if(mUploadManager == null){
			mUploadManager = new UploadManager(context);
		}
		return mUploadManager;
	}
	
	/**
	 * The first record of a batch is stored as-is and then changed in place by later merges, so
	 * callers should not reuse it.
	 */
	public void upload(Context context,UserAction bean){
		if(bean.getAction_type().equals("show")){
			if(mShowUserAction == null){
				mShowUserAction = bean;
			}else{
				// Merging appends comma-separated values so item ids and timestamps stay in step:
				// ids 7 then 8 give "7,8" with two matching timestamps, and the other fields keep
				// the first record's values.
				mShowUserAction.setItemid(mShowUserAction.getItemid() + "," + bean.getItemid());
				mShowUserAction.setTimestamp(mShowUserAction.getTimestamp() + "," + bean.getTimestamp());
				
				// The first record plus nine merges makes ten ids, which is more than nine, so the
				// batch is sent and the slot cleared for a fresh batch.
				if(mShowUserAction.getItemid().split(",").length > 9){
					uploadBean(context, mShowUserAction);
					mShowUserAction = null;
				}
			}
		}else if(bean.getAction_type().equals("rec_show")){
			if(mRecShowUserAction == null){
				mRecShowUserAction = bean;
			}else{
				mRecShowUserAction.setItemid(mRecShowUserAction.getItemid() + "," + bean.getItemid());
				mRecShowUserAction.setTimestamp(mRecShowUserAction.getTimestamp() + "," + bean.getTimestamp());
				mRecShowUserAction.setRec_requestid(mRecShowUserAction.getRec_requestid() + "," + bean.getRec_requestid());
				
				if(mRecShowUserAction.getItemid().split(",").length > 9){
					uploadBean(context, mRecShowUserAction);
					mRecShowUserAction = null;
				}
			}
		}else{
			uploadBean(context, bean);
		}
	}
	
	/**
	 * Sends whatever is pending for both types regardless of size, then clears both slots; an
	 * exception is printed rather than thrown.
	 */
	public void uploadShow(Context context){
		try{
			if(mShowUserAction != null){
				uploadBean(context, mShowUserAction);
			}
			if(mRecShowUserAction != null){
				uploadBean(context, mRecShowUserAction);
			}
			mShowUserAction = null;
			mRecShowUserAction = null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a single-action record for the current user and device; the timestamp is whole
	 * seconds, e.g. 1700000000123 ms becomes "1700000000".
	 */
	public UserAction createUserAction(Context context,String item_id,String action_type,String rec_requestid){
		UserAction bean = new UserAction();
		bean.setUserid(UserManager.getInstance(context).getUser().getUser_id());
		bean.setImei(DeviceData.getDid(context));
		bean.setCid("");
		bean.setItemid(item_id);
		bean.setAction_type(action_type);
		bean.setAction_num("1");
		bean.setAction_detail("");
		bean.setScene_type("android_main");
		bean.setTimestamp(System.currentTimeMillis()/1000+"");
		bean.setRec_requestid(rec_requestid);
		return bean;
	}
	
	/**
	 * Each send uses a new loader, and merged batches go out as single comma-joined parameter
	 * values.
	 */
	private void uploadBean(Context context, UserAction bean){
		UploadUserActionLoad mUploadUserActionLoad = new UploadUserActionLoad(context);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("userid", bean.getUserid());
		params.put("imei", bean.getImei());
		params.put("cid", bean.getCid());
		params.put("itemid", bean.getItemid());
		params.put("action_type", bean.getAction_type());
		params.put("action_num", bean.getAction_num());
		params.put("action_detail", bean.getAction_detail());
		params.put("scene_type", bean.getScene_type());
		params.put("timestamp", bean.getTimestamp());
		params.put("rec_requestid", bean.getRec_requestid());
		mUploadUserActionLoad.loadWithParams(params);
	}
}
