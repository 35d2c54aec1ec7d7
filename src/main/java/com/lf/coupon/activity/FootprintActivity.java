/*
 * Lists the user's browsing footprint in a SelectGoodsFragment and lets the title-bar text toggle
 * the fragment's edit mode. refreshEdit flips isEdit, swaps the label text and colour, and passes
 * the new state to the fragment. It therefore depends on getContentFragment having created the
 * fragment in onCreate.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lf.coupon.R;
import com.lf.coupon.fragment.SelectGoodsFragment;
import com.lf.coupon.logic.goods.GoodsBean;
import com.my.ui.BaseActivity;

import java.util.ArrayList;

public class FootprintActivity extends BaseActivity {
    private SelectGoodsFragment mSelectGoodsFragment;
    private boolean isEdit = false;
    private TextView mEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coll);
        ((TextView)findViewById(R.id.tv_title)).setText(getString(R.string.activity_title_footprint));
        // getContentFragment assigns mSelectGoodsFragment here, before the edit text can be
        // clicked.
        getSupportFragmentManager().beginTransaction().add(R.id.layout_content, getContentFragment()).commit();

        mEditText = findViewById(R.id.tv_edit);
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshEdit();
            }
        });
    }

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
        // The fragment receives the state after the toggle, so the first click switches it into
        // edit mode.
        mSelectGoodsFragment.edit(isEdit);
    }

    @Override
    public ArrayList<String> getImageList(GoodsBean goodsBean) {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(goodsBean.getGoods_image());
        String[] small_images = goodsBean.getSmall_images();
        if (small_images != null && small_images.length > 0) {
            for (String s : small_images) {
                strings.add(s);
            }
        }
        return strings;
    }

    public Fragment getContentFragment() {
        mSelectGoodsFragment = new SelectGoodsFragment();
        mSelectGoodsFragment.setmType("20");
        return mSelectGoodsFragment;
    }
}
