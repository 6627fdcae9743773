package net.pubnative.sdk.core;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point: there is no ad service here, so starting it has nothing to
 * set up.
 */
public class Pubnative {
	public static void init(Context context, String appToken) { }
}
