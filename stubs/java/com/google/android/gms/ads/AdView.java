// Stand-in for AdMob's banner view (an ad service, not served here): an empty view that no ad
// fills, so wrap_content gives it no room.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        // No ad is ever served here.
    }
}
