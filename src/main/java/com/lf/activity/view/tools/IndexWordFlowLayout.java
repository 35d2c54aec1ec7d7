/*
 * A FlowLayout that reads the same FlowLayoutAttrs styling as the hot-word layout, with its own
 * default colour and background. setIndexWords clears the old children and adds one item per
 * entry, reusing the hot-word item layout but filling in only the title. Tapping an item passes
 * the context and that entry's URL to CouponManager.openHelp2.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.CouponManager;
import com.lf.coupon.R;
import com.lf.coupon.logic.goods.IndexWordBean;
import com.lf.view.tools.FlowLayout;

import java.util.List;

public class IndexWordFlowLayout extends FlowLayout {
    public IndexWordFlowLayout(Context context) {
        this(context,null);
    }

    public IndexWordFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IndexWordFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayoutAttrs, defStyleAttr, 0);

        int typedArrayCount = typedArray.getIndexCount();

        // Only attributes set in XML or a style are visited. Unset fields keep their inherited
        // values.
        for (int i = 0; i < typedArrayCount; i++){
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.FlowLayoutAttrs_horizontalSpacing){
                horizontalSpacing = typedArray.getDimensionPixelSize(attr,dp2px(10));
            }else if (attr == R.styleable.FlowLayoutAttrs_verticalSpacing){
                verticalSpacing = typedArray.getDimensionPixelSize(attr,dp2px(10));
            }else if (attr == R.styleable.FlowLayoutAttrs_itemSize){
                textSize = typedArray.getDimensionPixelSize(attr,sp2px(15));
            }else if (attr == R.styleable.FlowLayoutAttrs_itemColor){
                textColor = typedArray.getColor(attr,getResources().getColor(R.color.module_1_text_2));
            }else if (attr == R.styleable.FlowLayoutAttrs_backgroundResource){
                backgroundResource = typedArray.getResourceId(attr,R.drawable.button_4_bg);
            }else if (attr == R.styleable.FlowLayoutAttrs_textPaddingH){
                textPaddingH = typedArray.getDimensionPixelSize(attr,dp2px(15));
            }else if (attr == R.styleable.FlowLayoutAttrs_textPaddingV){
                textPaddingV = typedArray.getDimensionPixelSize(attr,dp2px(2));
            }
        }
        // Must run after all reads, since the TypedArray can't be used once recycled.
        typedArray.recycle();
    }

    // 设置索引词列表，点击后打开对应链接
    public void setIndexWords(List<IndexWordBean> indexWords){
        // 删除之前的布局
        removeAllViews();

        // indexWords must not be null. Each call rebuilds the whole set.
        for( int i =0;i < indexWords.size();i++){

            // The rank and label views in this shared layout are left untouched, so they keep the
            // layout's own visibility.
            View view = View.inflate(getContext(), R.layout.hot_word_item,null);
            TextView tvRank = view.findViewById(R.id.tv_index);
            TextView tvWord = view.findViewById(R.id.tv_word);

            IndexWordBean indexWord = indexWords.get(i);
            tvWord.setText(indexWord.getTitle());



            tvWord.setSingleLine(true);
            tvWord.setEllipsize(TextUtils.TruncateAt.END);

            this.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            // Each lambda captures its own indexWord, so every item opens the URL of its own
            // entry.
            tvWord.setOnClickListener(view1 -> {
                CouponManager.openHelp2(getContext(),indexWord.getUrl());
            });
        }
    }
}
