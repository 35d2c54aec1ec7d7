package com.lf.coupon.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lf.coupon.R;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.ui.BaseActivity;
import com.my.ui.SearchActivity;
import com.zc.coupon.zc.ZhongCaoFragment;

import java.util.ArrayList;

/**
 * The main screen the welcome screens open when R.string.code_name is "baicai": it holds the
 * materials screen (ZhongCaoFragment), whose pages ask it for the storage permission before they
 * save or share pictures.
 */
public class NewMainActivity extends BaseActivity implements PermissionHelper.PermissionCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_main_content, new ZhongCaoFragment()).commit();
        }
    }

    /** The search hint of the materials screen's toolbar. */
    public void goToSearch(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /**
     * @return true when pictures may be saved now; otherwise the permission is asked for and the
     * user repeats the action once it is granted
     */
    public boolean checkREAD_WRITE_permission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (PermissionHelper.getDeniedPermissions(this, permissions).isEmpty()) {
            return true;
        }
        PermissionHelper.requestPermissions(this, permissions, this);
        return false;
    }

    @Override
    public void onGetPermissions(ArrayList<String> permissions) {
    }

    @Override
    public void onRefusedPermissions(ArrayList<String> permissions) {
        Toast.makeText(this, R.string.share_save_fail, Toast.LENGTH_SHORT).show();
    }
}
