// Stand-in for the MobFox ad network's banner view: a plain "Ad" placeholder; it fetches nothing.
package com.adsdk.sdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, String requestUrl, String publisherId, boolean a, boolean b) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.GRAY);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setAdspaceHeight(50);
    }

    /** Height of the banner in dp. */
    public void setAdspaceHeight(int dp) {
        getLayoutParams().height = (int) (dp * getResources().getDisplayMetrics().density);
        requestLayout();
    }
}
