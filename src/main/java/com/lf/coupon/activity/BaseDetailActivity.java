/*
 * Base for goods detail screens, keeping a favourite ("collection") icon in step with the server.
 * Subclasses supply the item's id, type, image, title and info. initView records the id and, if
 * the user is logged in, sends a state query and an add request typed "20"; the layout_coll click
 * sends a delete or add request typed "10" depending on isColl. All results come back as
 * broadcasts to one receiver. The receiver drops results for other items and updates isColl and
 * the icon through refreshColl.
 */
package com.lf.coupon.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.norvetra.coupon.logic.coll.AddCollLoader;
import com.norvetra.coupon.logic.coll.CollSelectByIdLoader;
import com.norvetra.coupon.logic.coll.DelCollLoader;
import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.my.m.user.UserManager;
import com.my.ui.BaseActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseDetailActivity extends BaseActivity {
    /**
     * Changed only by loader results in the receiver. The click handler reads it to choose between
     * delete and add.
     */
    private boolean isColl = false;
    /**
     * The item id set in initView; results naming another item, or any before initView, are not
     * this screen's.
     */
    private String mCollId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AddCollLoader.getInstance(this).getAction());
        intentFilter.addAction(CollSelectByIdLoader.getInstance(this).getAction());
        intentFilter.addAction(DelCollLoader.getInstance(this).getAction());
        // One receiver handles the add, query and delete loader results. It is registered before
        // any request can be sent, and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Must run after the subclass has set a content view containing layout_coll, image_coll and
     * tv_coll.
     */
    public void initView() {
        mCollId = getGoods_id();
        if (UserManager.getInstance(this).isLogin()) {
            HashMap<String, String> mapParams = new HashMap<>();
            mapParams.put("coll_id", getGoods_id());
            mapParams.put("module_key", getGoods_type());
            mapParams.put("type", "10");
            CollSelectByIdLoader.getInstance(this).loadWithParams(mapParams);

            HashMap<String, String> mapParams1 = new HashMap<>();
            mapParams1.put("coll_id", getGoods_id());
            mapParams1.put("coll_icon", getGoods_img());
            mapParams1.put("coll_title", getGoods_title());
            mapParams1.put("coll_info", getGoods_info());
            mapParams1.put("module_key", getGoods_type());
            mapParams1.put("type", "20");
            // Results of this type-"20" add are dropped by the receiver, so it shows no toast and
            // does not change isColl. The icon comes only from the query result.
            AddCollLoader.getInstance(this).loadWithParams(mapParams1);
        }else{
            // Logged out: the item is shown as not collected, and no request is sent.
            refreshColl(false);
        }

        findViewById(R.id.layout_coll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When showLoginDialog returns true (the login prompt was shown), the click ends
                // there.
                if (CouponManager.showLoginDialog(BaseDetailActivity.this)) {
                    return;
                }
                if (getGoods_id() != null) {
                    if (isColl) {
                        try {
                            HashMap<String, String> mapParams = new HashMap<>();
                            // The delete body is a JSON array holding one {module_key, coll_id}
                            // object, sent as "coll_list". If building it throws, the catch ends
                            // the click without a request.
                            JSONArray jsonArray = new JSONArray();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("module_key", getGoods_type());
                            jsonObject.put("coll_id", getGoods_id());
                            jsonArray.put(jsonObject);
                            Log.i("ccc", "array.toString()  " + jsonArray.toString());
                            mapParams.put("coll_list", jsonArray.toString());
                            mapParams.put("type", "10");
                            DelCollLoader.getInstance(BaseDetailActivity.this).loadWithParams(mapParams);
                            return;
                        } catch (Exception e) {

                        }
                    } else {
                        HashMap<String, String> mapParams = new HashMap<>();
                        mapParams.put("coll_id", getGoods_id());
                        mapParams.put("coll_icon", getGoods_img());
                        mapParams.put("coll_title", getGoods_title());
                        mapParams.put("coll_info", getGoods_info());
                        mapParams.put("module_key", getGoods_type());
                        mapParams.put("type", "10");
                        AddCollLoader.getInstance(BaseDetailActivity.this).loadWithParams(mapParams);
                    }
                }
            }
        });
    }

    /**
     * Receives the results of the add, query and delete collection loaders.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            if (intent.getAction().equals(AddCollLoader.getInstance(context).getAction())) {

                // Add results are ignored once the activity is no longer alive, so no toast
                // appears after it closes.
                if (!getIsAlive()) return;
                if ("20".equals(intent.getStringExtra("type"))) return;
                String coll_id = intent.getStringExtra("coll_id");
                // An add result with no coll_id is still applied, and one with a different id is
                // skipped.
                if (!TextUtils.isEmpty(coll_id) && !coll_id.equals(mCollId)) return;
                if (status) {
                    isColl = true;
                    refreshColl(isColl);
                    Toast.makeText(BaseDetailActivity.this, getString(R.string.activity_coll_success), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
            }
            else if (intent.getAction().equals(CollSelectByIdLoader.getInstance(context).getAction())) {
                // Query and delete results are applied, without a liveness check, only when their
                // coll_id (for a delete, one in coll_list) names this screen's item.
                if (!TextUtils.equals(intent.getStringExtra("coll_id"), mCollId)) return;
                if (status) {
                    // A successful query reads the collected state from the loader singleton. A
                    // failed one leaves the icon unchanged.
                    isColl = CollSelectByIdLoader.getInstance(context).isHasColl();
                    refreshColl(isColl);
                }
            } else if (intent.getAction().equals(DelCollLoader.getInstance(context).getAction())) {
                String coll_list = intent.getStringExtra("coll_list");
                // The quoted id is searched inside the array text. For mCollId "12", the search
                // string is "\"12\"", so a list naming "123" does not match.
                if (coll_list == null || mCollId == null || !coll_list.contains(JSONObject.quote(mCollId))) return;
                if (status) {
                    isColl = false;
                    refreshColl(isColl);
                    Toast.makeText(BaseDetailActivity.this, getString(R.string.activity_coll_cancel), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    public abstract String getGoods_type();

    public abstract String getGoods_id();

    public abstract String getGoods_img();

    public abstract String getGoods_title();

    public abstract String getGoods_info();

    /**
     * Collected: the filled icon is tinted with the warning colour. Not collected: the outline
     * icon gets the secondary text colour. The label text and colour change to match.
     */
    private void refreshColl(boolean coll) {
        ImageView coll_img = (ImageView) findViewById(R.id.image_coll);
        TextView coll_tv = (TextView) findViewById(R.id.tv_coll);
        if (coll) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // uses of the same resource.
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.favor_fill)).mutate();
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.warning));
            coll_img.setImageDrawable(drawable);
            coll_tv.setTextColor(getResources().getColor(R.color.warning));
            coll_tv.setText(getString(R.string.layout_goods_deatil_colled));
        } else {
            coll_img.setImageResource(R.drawable.favor_light);
            Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.favor_light));
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.module_1_text_3));
            coll_img.setImageDrawable(drawable);
            coll_tv.setText(getString(R.string.layout_goods_deatil_coll));
            coll_tv.setTextColor(getResources().getColor(R.color.module_1_text_3));
        }
    }
}
