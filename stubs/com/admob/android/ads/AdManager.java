/*
 * Stand-in for the AdMob SDK's AdManager. It keeps the call the app makes and does nothing: no
 * ads are served and no connection is opened.
 */
package com.admob.android.ads;

public class AdManager {

	public static void setPublisherId(String publisherId) {
	}
}
