/*
 * Stand-in for the AdMob SDK's banner view: an empty View that layouts can inflate. It requests
 * no ad, opens no connection and so never calls its listener.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(SimpleAdListener listener) {
	}

	public void requestFreshAd() {
	}

	public void setRequestInterval(int seconds) {
	}
}
