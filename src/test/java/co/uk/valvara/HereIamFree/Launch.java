/*
 * Finds the launcher activity through the package manager and builds it with setup, so it is
 * created, started and resumed. It then walks its window's view tree and prints the text of every
 * visible TextView that has any.
 */
package co.uk.valvara.HereIamFree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the launcher would: the manifest's launcher entry names the activity, which
 * runs under Robolectric, and the text that its screen shows is printed.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(activity, launch).setup().get();
		System.out.println(launch.getComponent().getShortClassName() + " shows:");
		print(screen.getWindow().getDecorView());
	}

	private void print(View view) {
		// An invisible or gone view is skipped together with all its children, since nothing under
		// it is shown.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			// Depth first in child order, so the text prints in layout order.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
