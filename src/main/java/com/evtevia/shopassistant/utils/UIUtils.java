package com.evtevia.shopassistant.utils;

import android.app.Activity;
import android.view.View;

public class UIUtils {

    /** Shows (VISIBLE) or hides (GONE) the view on the activity's main thread. */
    public static void setViewVisible(Activity activity, boolean visible, View view) {
        // runOnUiThread runs the change at once when already on the main thread and posts it
        // otherwise, so any thread may call this.
        activity.runOnUiThread(() -> view.setVisibility(visible ? View.VISIBLE : View.GONE));
    }
}
