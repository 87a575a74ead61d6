/*
 * Stand-in for the Youmi ad SDK's banner view: an empty View that layouts can inflate. It shows
 * no ad and opens no connection.
 */
package net.youmi.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
