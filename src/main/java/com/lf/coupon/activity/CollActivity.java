/*
 * Collection screen that hosts a SelectGoodsFragment, with an edit toggle in the header and an
 * optional guide dialog. Tapping the header text switches edit mode and passes it to the fragment.
 * The guide appears 300 ms after creation when the intent asks for it and the dialog's checkbox
 * was not ticked before. getImageList returns the image URLs of one goods item, main image first.
 */
package com.lf.coupon.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lf.controler.tools.Config;
import com.lf.coupon.R;
import com.lf.coupon.fragment.SelectGoodsFragment;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.ui.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CollActivity extends BaseActivity {

    private TextView mEditText;
    private SelectGoodsFragment mSelectGoodsFragment;
    /**
     * Current edit mode; it starts off and only refreshEdit changes it.
     */
    private boolean isEdit = false;
    private String DIALOG_COLL_GUIDE = "DIALOG_COLL_GUIDE";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coll);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // getContentFragment sets mSelectGoodsFragment here, which refreshEdit needs before the
        // first tap.
        transaction.add(R.id.layout_content, getContentFragment());
        transaction.commit();
        mEditText = findViewById(R.id.tv_edit);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshEdit();
            }
        });
        String need_guide = getIntent().getStringExtra("need_guide");
        if (!TextUtils.isEmpty(need_guide) && need_guide.equals("need")){
            SharedPreferences sharedPreferences = getSharedPreferences("app_info", MODE_PRIVATE);
            // The stored flag is true once the checkbox has been ticked; a missing key reads as
            // false, so the guide keeps showing until then.
            boolean needShow = sharedPreferences.getBoolean("need_show_coll_guide", false);
            if (!needShow){
                // The dialog is posted 300 ms later on a new Handler instead of being shown inside
                // onCreate.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuidDialog();
                    }
                }, 300);
            }
        }
    }

    private void showGuidDialog(){
        View mLayout = LayoutInflater.from(this).inflate(R.layout.dialog_share_copy_close, null);
        String order_get_success_tip = getString(R.string.pdd_bj_des_6);
        // Every "x" in the template is replaced by the configured interval, which is "3小时" when
        // the config has no "pdd_compare_interval".
        order_get_success_tip = order_get_success_tip.replace("x", Config.getConfig().getString("pdd_compare_interval", "3小时"));
        TextView textView = mLayout.findViewById(R.id.dialog_title);
        textView.setText(getString(R.string.activity_coll_success));
        TextView describe = ((TextView) mLayout.findViewById(R.id.dialog_des));
        describe.setText(order_get_success_tip);
        // Cancel and close are hidden, so the submit button is the only control the listener acts
        // on.
        mLayout.findViewById(R.id.authorize_cancle).setVisibility(View.GONE);
        mLayout.findViewById(R.id.iv_close).setVisibility(View.GONE);
        mLayout.findViewById(R.id.dialog_des_2).setVisibility(View.VISIBLE);
        ((TextView)mLayout.findViewById(R.id.dialog_des_2)).setText(getString(R.string.layout_share_copy_text_dialog_des2));
        // 设置按钮显示的文字
        HashMap<Integer, String> msgMap = new HashMap<Integer, String>();
        msgMap.put(R.id.authorize_submit, getString(R.string.dialog_rebate_remind_first));
        msgMap.put(R.id.iv_close,"");
        CheckBox checkBoxAgain = mLayout.findViewById(R.id.check_box_again);
        checkBoxAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ticking stores true and unticking stores false, and each change is written at
                // once.
                getSharedPreferences("app_info", MODE_PRIVATE).edit().putBoolean("need_show_coll_guide", b).commit();
            }
        });
        //在点击之后dialog消失
        DialogClickListener listener = new DialogClickListener() {
            @Override
            public void onDialogItemClick(View content, String info) {
                if( content.getId() == R.id.authorize_submit ){
                    DialogManager.getDialogManager().onCancel(CollActivity.this, DIALOG_COLL_GUIDE);
                }
            }
        };
        DialogManager.getDialogManager().onShow(this, mLayout, msgMap, DIALOG_COLL_GUIDE,false, listener);
    }

    /**
     * Switches edit mode, sets the matching label and colour (the main colour while editing), and
     * passes the new mode to the fragment.
     */
    public void refreshEdit() {
        if (isEdit) {
            isEdit = false;
            mEditText.setText(getString(R.string.activity_coll_edit_des));
            mEditText.setTextColor(getResources().getColor(R.color.module_1_text_1));
        } else {
            isEdit = true;
            mEditText.setText(getString(R.string.activity_coll_edit_des2));
            mEditText.setTextColor(getResources().getColor(R.color.main));
        }
        mSelectGoodsFragment.edit(isEdit);
    }


    @Override
    public ArrayList<String> getImageList(GoodsBean goodsBean) {
        ArrayList<String> images = new ArrayList<>();
        String img = goodsBean.getGoods_image();
        images.add(img);
        String[] sml_images = goodsBean.getSmall_images();
        if (sml_images != null && sml_images.length > 0) {
            for (String small_img : sml_images) {
                images.add(small_img);
            }
        }
        return images;
    }

    /**
     * Creates a new fragment on each call and keeps it in the field.
     */
    public Fragment getContentFragment() {
        mSelectGoodsFragment = new SelectGoodsFragment();
        return mSelectGoodsFragment;
    }

}
