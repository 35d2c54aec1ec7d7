/*
 * A WebActivity whose only override, the onCreate that takes a persistable state, passes straight
 * to the base class, so it behaves like WebActivity.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import androidx.annotation.Nullable;

import com.lf.view.tools.activity.WebActivity;

public class CodeWebActivity extends WebActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
