/*
 * Limits a ScrollView's height. The maximum comes from android:maxHeight in XML, with a default of
 * 115 dp converted through PhoneUtil.dp2px. Measurement lets the view shrink to shorter content
 * but never grow past that maximum, so longer content scrolls.
 */
package com.welrotix.dtxzy.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.welrotix.dtxzy.R;
import com.welrotix.dtxzy.util.PhoneUtil;

public class MaxHeightScrollView extends ScrollView {
    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        //在布局中设置的最大高度属性值，默认为115dp
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.MaxHeightScrollView_android_maxHeight, PhoneUtil.dp2px(context,115));
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced by AT_MOST maxHeight, so the parent's own height
        // limit is not applied here. For example, with a maxHeight of 230 px, 100 px of content
        // measures 100 and 500 px measures 230.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
    }

}
