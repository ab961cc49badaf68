/*
 * Grid view that measures itself at full content height, so every row shows when it sits inside
 * another scrolling parent, and records whether layout has run since the last measure.
 */
package com.peltara.wx.common.component.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * gridview 是可以独立滚动的autolistview则共享scrollview的滚动
 * 为了让gridview全显示，这里修改其高为包裹内容
 */
public class CustomGridView extends GridView {
    boolean flag = false;
    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        flag = false;
        // Shifting right by two keeps the size inside the bits a MeasureSpec keeps beside its
        // mode; AT_MOST with this size lets the grid grow to fit all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        flag = true;
        super.onLayout(changed, l, t, r, b);
    }
    
    public boolean measured(){
        return flag;
    }
}
