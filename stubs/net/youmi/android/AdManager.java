/*
 * Stand-in for the Youmi ad SDK's AdManager. It keeps the calls the app makes and does nothing:
 * no ads are served and no connection is opened.
 */
package net.youmi.android;

public class AdManager {

	public static void init(String appId, String appSecret, int requestInterval, boolean testMode) {
	}

	public static void init(String appId, String appSecret, int requestInterval, boolean testMode,
			String version) {
	}
}
