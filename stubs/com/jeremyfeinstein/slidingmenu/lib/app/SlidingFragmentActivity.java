// Stand-in for SlidingMenu's SlidingFragmentActivity (not served): puts the menu over the content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.view.ViewGroup;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity {
    private SlidingMenu menu;

    public SlidingMenu getSlidingMenu() {
        if (menu == null) menu = new SlidingMenu(this);
        return menu;
    }

    /** Inflates the menu layout into the menu frame, added over the content (hidden at first). */
    public void setBehindContentView(int layoutRes) {
        SlidingMenu m = getSlidingMenu();
        m.removeAllViews();
        getLayoutInflater().inflate(layoutRes, m, true);
        if (m.getParent() == null) {
            ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
            content.addView(m, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void toggle() { getSlidingMenu().toggle(); }
    public void showContent() { getSlidingMenu().showContent(); }
}
