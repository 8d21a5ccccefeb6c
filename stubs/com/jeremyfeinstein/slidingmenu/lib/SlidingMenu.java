// Stand-in for SlidingMenu (not served): a frame over the content that holds the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;

    private int shadowWidthRes, shadowDrawable, behindOffsetRes, touchModeAbove;
    private float fadeDegree;

    public SlidingMenu(Context context) {
        super(context);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        setBackground(a.getDrawable(0));
        a.recycle();
        setVisibility(GONE);
    }

    /**
     * The values are only stored for the getters. Shadow, offset, fade and touch mode have no
     * effect here, unlike the library.
     */
    public void setShadowWidthRes(int res) { shadowWidthRes = res; }
    public void setShadowDrawable(int res) { shadowDrawable = res; }
    public void setBehindOffsetRes(int res) { behindOffsetRes = res; }
    public void setFadeDegree(float f) { fadeDegree = f; }
    public void setTouchModeAbove(int mode) { touchModeAbove = mode; }

    public int getShadowWidthRes() { return shadowWidthRes; }
    public int getShadowDrawable() { return shadowDrawable; }
    public int getBehindOffsetRes() { return behindOffsetRes; }
    public float getFadeDegree() { return fadeDegree; }
    public int getTouchModeAbove() { return touchModeAbove; }

    public boolean isMenuShowing() { return getVisibility() == VISIBLE; }
    /**
     * Visibility changes at once, with no slide.
     */
    public void showMenu() { setVisibility(VISIBLE); }
    public void showContent() { setVisibility(GONE); }
    public void toggle() { if (isMenuShowing()) showContent(); else showMenu(); }
}
