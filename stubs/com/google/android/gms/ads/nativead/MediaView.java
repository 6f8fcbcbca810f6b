/* Stand-in for Google Mobile Ads (not served here): see MobileAds. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shows the placeholder ad's media as a solid block. */
public final class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x90, 0xa4, 0xae));
    }
}
