/*
 * Test screen whose button handlers each open a deep link built from a string resource uri plus
 * fixed query parameters.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.lf.coupon.R;

public class TestActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
    }

    public void test1(View view) {
        // The intent has only a data uri, so which activity opens depends on which intent filter
        // matches that uri.
        Intent intent=new Intent();
        intent.setData(Uri.parse(getString(R.string.my_url_login)+"?platform=taobao&word="+ "衣服"+"&show_sort=false&show_platform=true"));
        startActivity(intent);
    }

    public void test2(View view) {
        Intent intent=new Intent();
        // Opens the detail uri for one fixed goods id, with extra position and source parameters.
        intent.setData(Uri.parse(getString(R.string.my_url_detail)+"?goods_id="+"603957796040"+"&promoted_position=ios_entrance&from_where=search"));
        startActivity(intent);
    }

    public void test3(View view) {
        Intent intent=new Intent();
        // The url parameter is percent-encoded so its colon and slashes stay one query value;
        // test4 sends the same payload to the aliweb uri.
        intent.setData(Uri.parse(getString(R.string.my_url_web)+"?title=测试&url=https%3A%2F%2Fwww.coupon-app.example%2Factivity%2FdoubleEleven%2Fshare.html"));
        startActivity(intent);
    }

    public void test4(View view) {
        Intent intent=new Intent();
        intent.setData(Uri.parse(getString(R.string.my_url_aliweb)+"?title=测试&url=https%3A%2F%2Fwww.coupon-app.example%2Factivity%2FdoubleEleven%2Fshare.html"));
        startActivity(intent);
    }
}
