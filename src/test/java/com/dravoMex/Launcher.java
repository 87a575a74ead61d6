package com.dravoMex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host the way a phone's launcher does: the launch intent comes from the
 * package manager, and the activity it names is created, started, resumed and shown. Prints what
 * the screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(start, intent).create().start().resume().visible().get();
		System.out.println("Started: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), activity);
	}

	private static void print(View view, Activity activity) {
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), activity);
			}
		} else if (view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
			String name = activity.getResources().getResourceEntryName(view.getId());
			if (view instanceof ImageButton) {
				System.out.println("  button " + name);
			} else if (view instanceof TextView) {
				System.out.println("  " + name + ": " + ((TextView) view).getText());
			}
		}
	}
}
