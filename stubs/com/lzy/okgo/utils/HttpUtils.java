// Stand-in for OkGo's com.lzy.okgo.utils.HttpUtils (not served here): runOnUiThread(Runnable) runs
// the runnable on the main thread (posted to the main looper).
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public final class HttpUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpUtils() {
    }

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
