/*
 * Builds a Pusher that forwards to PushClient. init calls PushClient.init, and bindAlias sets the
 * given alias, or the stored login account when the alias is null. Each create call returns a new
 * instance that holds no state.
 */
package com.evtevia.shopassistant.push.base;

import android.content.Context;

import com.evtevia.shopassistant.utils.SpManager;
import com.push.local.PushClient;

public class PusherFactory {

    /** The pusher over the push client in use. */
    public static Pusher create() {
        return new Pusher() {
            @Override
            public void init(Context context) {
                PushClient.init(context);
            }

            @Override
            public void bindAlias(Context context, String alias) {
                PushClient.setAlias(context, alias != null ? alias : SpManager.getLoginAccount());
            }
        };
    }
}
