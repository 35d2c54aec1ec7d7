/*
 * A LinearLayout that, from either constructor, inflates the layout resource looked up by the name
 * layout_nodata and adds it filling the whole view, so it works the same when created in code or
 * from XML.
 */
package com.lf.exchange.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lf.app.App;

public class RequestFailView extends LinearLayout {
    public RequestFailView(Context context) {
        super(context);
        initView(context);

    }

    public RequestFailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        // Inflating with a null root drops the layout's own root parameters, so the MATCH_PARENT
        // parameters below decide its size.
        View view = LayoutInflater.from(getContext()).inflate(App.layout("layout_nodata"),
                null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(view, params);
    }
}
