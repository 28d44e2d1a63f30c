// Stand-in for com.easy.module.net.listener.OnUploadListener (the maker's own library, not served).
package com.easy.module.net.listener;

public interface OnUploadListener {
    void onStart();

    void onProgress(float progress, long total);

    /** The server's JSON answer. */
    void onSuccess(String response);

    void onFailure();
}
