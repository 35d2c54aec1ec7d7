/*
 * Web page for a bonus kind chosen by the "type" extra. The extra sets the toolbar title, and the
 * history menu item opens IncomeListActivity for the same type.
 */
package com.lf.coupon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.lf.coupon.R;
import com.lf.view.tools.activity.WebActivity;
import com.my.ui.m.IncomeListActivity;

public class BonusWebActivity extends WebActivity {

    private String mtype;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mtype = getIntent().getStringExtra("type");
        // Types "71" and "72" each set their own title; any other value keeps the title set by
        // WebActivity.
        if(mtype.equals("71")){
            getSupportActionBar().setTitle("月分红");
        }else if(mtype.equals("72")){
            getSupportActionBar().setTitle("年分红");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.base){
            Intent intent=new Intent(this, IncomeListActivity.class);
            // The income list gets a matching record title and the same type extra, so it is tied
            // to the kind shown here.
            if(mtype.equals("71")){
                intent.putExtra("title","月分红纪录");
            }else if(mtype.equals("72")){
                intent.putExtra("title","年分红纪录");
            }
            intent.putExtra("type",mtype);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.history, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the inflated history menu shown without changing it.
        return true;
    }
}
