package com.quadanix.eui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, once expanded, measures itself tall enough to show every cell.
 */
public class AutoHightGridView extends GridView {

    private boolean expanded = false;

    private Integer layoutHeight;

    public AutoHightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true: full height (all rows); false: the height the layout gives.
     */
    public void setExpanded(boolean expanded) {
        if (!expanded && layoutHeight != null) {
            getLayoutParams().height = layoutHeight;
            layoutHeight = null;
        }
        this.expanded = expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (expanded) {
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
            if (layoutHeight == null) {
                layoutHeight = getLayoutParams().height;
            }
            getLayoutParams().height = getMeasuredHeight();
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
