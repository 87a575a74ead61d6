/*
 * Stand-in for the WiYun ad SDK's banner view: an empty View built in code. It shows no ad and
 * opens no connection.
 */
package com.wiyun.ad;

import android.content.Context;
import android.view.View;

public class AdView extends View {

	public AdView(Context context) {
		super(context);
	}

	public void setResId(String resId) {
	}

	public void setRefreshInterval(int seconds) {
	}

	public void requestAd() {
	}
}
