/* Stand-in for Google Mobile Ads (not served here): see MobileAds. */
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Stand-in only: a full-screen placeholder ad, shown as a dialog over the activity. */
public final class PlaceholderScreen {
    private PlaceholderScreen() {
    }

    /** Tapping the text is a click; closing (button or back) dismisses it, after onWatched. */
    public static void show(Activity activity, String label, FullScreenContentCallback callback, Runnable onWatched) {
        FullScreenContentCallback events = callback != null ? callback : new FullScreenContentCallback() {
        };
        String showError = activity.isFinishing() ? "The activity is finishing" : MobileAds.takeShowError();
        if (showError != null) {
            events.onAdFailedToShowFullScreenContent(new AdError(0, showError));
            return;
        }
        // The real SDK shows full-screen ads in its own activity; this stub shows them instead as
        // a full-screen dialog over the calling activity.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.rgb(0x30, 0x3f, 0x9f));
        TextView text = new TextView(activity);
        text.setText(label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(24);
        text.setOnClickListener(v -> events.onAdClicked());
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> dialog.dismiss());
        layout.addView(text);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> {
            if (onWatched != null) {
                onWatched.run();
            }
            events.onAdDismissedFullScreenContent();
        });
        dialog.show();
        events.onAdShowedFullScreenContent();
        events.onAdImpression();
    }
}
