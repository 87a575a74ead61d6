package com.dravoMex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * More games. Asks the phone's store app to list this publisher's games, then finishes, so Back
 * returns to Entry.
 */
public class Market extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:dravoMex")));
		finish();
	}
}
