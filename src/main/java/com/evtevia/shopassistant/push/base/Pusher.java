package com.evtevia.shopassistant.push.base;

import android.content.Context;

/** The app's push service: register the device, and bind it to an account alias. */
public interface Pusher {
    /**
     * Starts the push client with the given context.
     */
    void init(Context context);

    /** A null alias binds the signed-in account (SpManager's login account). */
    void bindAlias(Context context, String alias);
}
