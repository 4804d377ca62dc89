/*
 * True unless DisplayUtils.getNetworkType reports exactly "none"; a null type counts as a network.
 */
package com.dorritro.framework.util;

import android.content.Context;

import com.dorritro.android.player.util.DisplayUtils;

public class NetworkUtils {

    public static boolean hasActiveNetwork(Context context) {
        return !"none".equals(DisplayUtils.getNetworkType(context));
    }
}
