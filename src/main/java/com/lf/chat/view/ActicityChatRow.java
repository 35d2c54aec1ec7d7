/*
 * Builds the chat-list row for a message whose JSON content holds an image URL, a caption and an
 * intent description. getview inflates a row or reuses one, keeps its views in a ViewHolder stored
 * as the view's tag, and fills the row from the content. A tap calls msgClick, which parses the
 * same content again and passes its "intent" string to createIntent to build the Intent it starts.
 */
package com.lf.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.controler.tools.JSONObjectTool;
import com.lf.coupon.R;
import com.lf.entry.ParseableIntent;
import com.lf.tools.comm.MsgBean;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActicityChatRow {

	public class ViewHolder {
		private ImageView image;
		private TextView desTv;
	}

	public View getview(final Context context, final MsgBean bean, View convertView) {
		ViewHolder viewHolder;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// views are cached in the tag. A reused row must carry the ViewHolder tag set here.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.chat_row_activity,
					null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.image_icon);
			viewHolder.desTv = (TextView) convertView.findViewById(R.id.msg_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			// The image and text keys are required, because org.json getString throws when a key
			// is absent, which jumps to the catch block.
			JSONObject object = new JSONObject(bean.getContent());
			// The third argument is 300 dp converted to pixels for the current screen density.
			Utils.refreshImageWithUrl(viewHolder.image, object.getString("image"),UnitConvert.DpToPx(context, 300));
			Glide.with(context).load(Uri.parse(object.getString("image"))).into(viewHolder.image);
			viewHolder.desTv.setText(object.getString("text"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					msgClick(context, bean);
				}
			});
		} catch (Exception e) {
			// Clearing the image, the text and the listener keeps a recycled row from showing, or
			// reacting to taps for, the previous message.
			e.printStackTrace();
			viewHolder.image.setImageDrawable(null);
			viewHolder.desTv.setText(null);
			convertView.setOnClickListener(null);
		}
		return convertView;
	}

	public static boolean msgClick(Context context, MsgBean bean) {
		try {
			JSONObject object = new JSONObject(bean.getContent());
			Intent intent = createIntent(object.getString("intent"));
			// A non-Activity context has no task to launch into, so FLAG_ACTIVITY_NEW_TASK is
			// needed. setFlags replaces any flags set earlier.
			if (!(context instanceof Activity)) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			// A component whose package name is null or empty is pointed at the same class name
			// inside the calling context's package.
			if (intent.getComponent() != null && (intent.getComponent().getPackageName() == null || "".equals(intent.getComponent().getPackageName())) && intent.getComponent().getClassName() != null) {
				intent.setClassName(context, intent.getComponent().getClassName());
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always returns false, whether the launch succeeded or failed.
		return false;
	}

	/**
	 * Reads package, class, action, data, type, a category string array and an extra array of
	 * key/value objects. A class is qualified by the package when that is non-empty, and otherwise
	 * by App.mContext's package.
	 */
	public static Intent createIntent(String jstr) throws Exception {
		JSONObjectTool jt = new JSONObjectTool(jstr);
		Intent intent = new ParseableIntent();
		intent.setPackage(jt.getString("package", null));
		String cls = jt.getString("class", null);
		if (cls != null)
			if (intent.getPackage() != null && !"".equals(intent.getPackage()))
				intent.setClassName(intent.getPackage(), cls);
			else
				intent.setClassName(App.mContext, cls);
		intent.setAction(jt.getString("action", null));
		String data = jt.getString("data", null);
		intent.setDataAndType(data != null ? Uri.parse(data) : null,
				jt.getString("type", null));
		JSONArray ja = jt.getJSONArray("category", new JSONArray());
		for (int i = 0; i < ja.length(); i++) {
			intent.addCategory(ja.getString(i));
		}
		ja = jt.getJSONArray("extra", new JSONArray());
		for (int i = 0; i < ja.length(); i++) {
			JSONObjectTool ext = new JSONObjectTool(ja.getJSONObject(i));
			intent.putExtra(ext.getString("key"), ext.getString("value"));
		}
		return intent;
	}

}
