/*
 * A FlowLayout that reads spacing, text size, colour, background and padding from the
 * FlowLayoutAttrs styleable into inherited fields. It then fills itself with one inflated hot-word
 * row per item. Each setHotWords call clears the old children first, so the whole set is replaced.
 * Tapping a word passes its displayed text to the supplied listener.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.logic.goods.HotWordBean;
import com.lf.view.tools.FlowLayout;

import java.util.List;

public class HotWordFlowLayout extends FlowLayout {
    public HotWordFlowLayout(Context context) {
        this(context,null);
    }

    public HotWordFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HotWordFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.FlowLayoutAttrs, defStyleAttr, 0);

        int typedArrayCount = typedArray.getIndexCount();

        // Only attributes that have a value are visited. Unset ones keep their inherited field
        // values, not the defaults written in these getters.
        for (int i = 0; i < typedArrayCount; i++){
            int attr = typedArray.getIndex(i);
            if (attr == R.styleable.FlowLayoutAttrs_horizontalSpacing){
                horizontalSpacing = typedArray.getDimensionPixelSize(attr,dp2px(10));
            }else if (attr == R.styleable.FlowLayoutAttrs_verticalSpacing){
                verticalSpacing = typedArray.getDimensionPixelSize(attr,dp2px(10));
            }else if (attr == R.styleable.FlowLayoutAttrs_itemSize){
                textSize = typedArray.getDimensionPixelSize(attr,sp2px(15));
            }else if (attr == R.styleable.FlowLayoutAttrs_itemColor){
                textColor = typedArray.getColor(attr,getResources().getColor(R.color.button_2_text));
            }else if (attr == R.styleable.FlowLayoutAttrs_backgroundResource){
                backgroundResource = typedArray.getResourceId(attr,R.drawable.button_2_bg);
            }else if (attr == R.styleable.FlowLayoutAttrs_textPaddingH){
                textPaddingH = typedArray.getDimensionPixelSize(attr,dp2px(15));
            }else if (attr == R.styleable.FlowLayoutAttrs_textPaddingV){
                textPaddingV = typedArray.getDimensionPixelSize(attr,dp2px(2));
            }
        }
        // Releases the TypedArray. It must come after every read above.
        typedArray.recycle();
    }

    // 设置热词列表
    public void setHotWords(List<HotWordBean> hotWords , OnItemClickListener onItemClickListener){
        // 删除之前的布局
        removeAllViews();

        // hotWords must not be null. An empty list leaves the layout with no children.
        for( int i =0;i < hotWords.size();i++){

            View view = View.inflate(getContext(), R.layout.hot_word_item,null);
            TextView tvRank = view.findViewById(R.id.tv_index);
            TextView tvWord = view.findViewById(R.id.tv_word);

            HotWordBean hotWord = hotWords.get(i);
            tvWord.setText(hotWord.getWords());

            // A rank of 0 means no rank, and the index view keeps the visibility set by the item
            // layout. A rank of 3 shows "3.".
            if (hotWord.getRankNum() != 0){
                tvRank.setText(hotWords.get(i).getRankNum() + ".");
                tvRank.setVisibility(View.VISIBLE);
            }

            // The isEmpty check also covers a null label before equals is called. Only the exact
            // label "爆" shows the tv_label badge.
            if(!TextUtils.isEmpty(hotWord.getLabel()) && hotWord.getLabel().equals("爆")){
                view.findViewById(R.id.tv_label).setVisibility(View.VISIBLE);
            }

            // Keeps each word on one line, ending in an ellipsis, so a long word doesn't wrap
            // inside its flow item.
            tvWord.setSingleLine(true);
            tvWord.setEllipsize(TextUtils.TruncateAt.END);

            // WRAP_CONTENT both ways lets each item size itself to its text, so FlowLayout can
            // pack items into rows.
            this.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

            tvWord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the text currently shown rather than the bean. The listener is only
                    // called on click, so a null listener fails only then.
                    onItemClickListener.onItemClick(tvWord.getText().toString());
                }
            });
        }
    }
}
