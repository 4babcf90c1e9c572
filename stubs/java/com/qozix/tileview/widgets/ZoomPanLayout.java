// Stand-in for TileView 2.2.x (com.qozix:tileview, not served): only the members this app calls.
package com.qozix.tileview.widgets;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays every child out at the base size times the scale and shows part of that through its own
 * scroll position. Scale and scroll are kept within their limits.
 */
public class ZoomPanLayout extends ViewGroup {

    /** How the smallest scale is found; with NONE only the scale limits bound it. */
    public enum MinimumScaleMode {
        NONE
    }

    private int baseWidth;
    private int baseHeight;
    private float scale = 1f;
    private float minimumScale = 0f;
    private float maximumScale = 1f;

    public ZoomPanLayout(Context context) {
        super(context);
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        requestLayout();
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public int getScaledWidth() {
        return (int) (baseWidth * scale);
    }

    public int getScaledHeight() {
        return (int) (baseHeight * scale);
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = Math.max(minimumScale, Math.min(scale, maximumScale));
        requestLayout();
        scrollTo(getScrollX(), getScrollY());
    }

    public void setScaleLimits(float minimum, float maximum) {
        minimumScale = minimum;
        maximumScale = maximum;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode minimumScaleMode) {
    }

    /** Keeps the visible area inside the scaled content. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, getScaledWidth() - getWidth())),
                Math.max(0, Math.min(y, getScaledHeight() - getHeight())));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.makeMeasureSpec(getScaledWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getScaledHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
        setMeasuredDimension(resolveSize(getScaledWidth(), widthMeasureSpec),
                resolveSize(getScaledHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
        scrollTo(getScrollX(), getScrollY());
    }
}
