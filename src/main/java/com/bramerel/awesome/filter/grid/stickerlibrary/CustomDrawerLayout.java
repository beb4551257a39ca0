/*
 * Makes a DrawerLayout that always measures as if its parent gave it exact sizes, so it can sit
 * inside parents that measure with AT_MOST or UNSPECIFIED; the support DrawerLayout rejects
 * non-exact specs outside edit mode.
 */
package com.bramerel.awesome.filter.grid.stickerlibrary;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

public class CustomDrawerLayout extends DrawerLayout {
    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomDrawerLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    // Forces exact measure specs on both axes, keeping only the given sizes.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the size part of each spec is kept; under UNSPECIFIED that size may be 0, which
        // then becomes an exact 0 on that axis.
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }
}
