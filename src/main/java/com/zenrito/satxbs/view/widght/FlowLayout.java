/*
 * Both onMeasure and onLayout walk the visible children in the same order with the same wrap rule,
 * so the measured size matches the placement. A child starts a new row when it would cross the
 * right edge and its row already holds something.
 */
package com.zenrito.satxbs.view.widght;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, starting a new row when the next one doesn't fit. */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified width there is no limit, and every child fits on a single row.
        int available = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidth = 0;
        int rowHeight = 0;
        int maxWidth = 0;
        int totalHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes this layout's padding into account but not the children's
            // margins.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The rowWidth > 0 test gives an oversized child a row of its own instead of wrapping
            // forever. For example, with 300 px available and three 120 px children, the third
            // would make 360, so it wraps: rows are 240 and 120 wide, and maxWidth is 240.
            if (rowWidth > 0 && rowWidth + child.getMeasuredWidth() > available) {
                totalHeight += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
            rowWidth += child.getMeasuredWidth();
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
            maxWidth = Math.max(maxWidth, rowWidth);
        }
        // Adds the last row, which the loop never closes. With no visible children the height
        // stays 0.
        totalHeight += rowHeight;
        // resolveSize keeps the wanted size within what the parent allows, and takes the parent's
        // size when it is exact.
        setMeasuredDimension(
                resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually assigned in layout, measured from the left padding to
        // the right padding.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            // The same rule as in onMeasure: a child that is first in its row is placed even if it
            // is too wide.
            if (x > getPaddingLeft() && x + width > right) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + width, y + child.getMeasuredHeight());
            x += width;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
