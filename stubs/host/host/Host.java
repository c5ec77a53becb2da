// Stand-in for the Android system around the app: Robolectric runs the app, this does the device's part.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Android system that hosts the app: Robolectric runs its code, and this class
 * does what the device would do around it. It launches the manifest's launcher activity, runs the
 * main thread's clock while the app's background tasks work, starts the app's activities when the
 * app asks for them, closes those it finishes, and keeps the intents meant for other apps (browser,
 * maps, settings). It also lets a user press a dialog's button by its label.
 */
public class Host {
	/** Clock step of the main thread, in milliseconds. */
	private static final long STEP = 50;

	private static ActivityController<? extends Activity> current;

	/** Intents the app sent to other apps, in order. */
	public static final List<Intent> external = new ArrayList<>();

	/** Starts the app as the launcher does and runs it until it settles. */
	public static Activity launch() {
		current = null;
		external.clear();
		Application app = RuntimeEnvironment.getApplication();
		Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		handle(main);
		settle();
		return activity();
	}

	/** The activity on screen, or null once the app has closed. */
	public static Activity activity() {
		return current == null ? null : current.get();
	}

	/**
	 * Runs the app until it is waiting for the user: no progress dialog on screen and nothing due
	 * on its main thread within the next three seconds. Gives up after 30 s of real time.
	 */
	public static void settle() {
		long deadline = System.currentTimeMillis() + 30000;
		int quiet = 0;
		while (quiet < 4 && System.currentTimeMillis() < deadline) {
			step();
			Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
			boolean busy = progressShowing()
					|| (!next.isZero() && next.toMillis() - SystemClock.uptimeMillis() < 3000);
			quiet = busy ? 0 : quiet + 1;
		}
	}

	/** Recreates the activity on screen from its saved state, as a rotation does, and settles. */
	public static void recreate() {
		current.recreate();
		settle();
	}

	/** Runs the app's clock forward by ms milliseconds. */
	public static void run(long ms) {
		for (long t = 0; t < ms; t += STEP) {
			step();
		}
	}

	private static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP));
		try {
			Thread.sleep(5);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		Intent next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			handle(next);
		}
		if (current != null && current.get().isFinishing()) {
			current.pause().stop().destroy();
			// There is no back stack: once the activity on screen finishes, the app counts as
			// closed, unlike Android, which would resume the activity beneath it.
			current = null;
		}
	}

	private static void handle(Intent intent) {
		ComponentName c = intent.getComponent();
		if (c == null || !c.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
			// The intent is kept and never started, unlike Android, which would open the browser,
			// maps or settings app that it names.
			external.add(intent);
			return;
		}
		ActivityController<? extends Activity> old = current;
		try {
			current = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// A previous activity that is not finishing is dropped without being paused or stopped,
		// unlike Android, which stops it and keeps it to return to.
		if (old != null && old.get().isFinishing()) {
			old.pause().stop().destroy();
		}
	}

	private static boolean progressShowing() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	/** The dialog on screen, or null. */
	public static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** Presses the on-screen dialog's button with this label, as a user would, and settles. */
	public static void press(String label) {
		Button b = find(dialog().getWindow().getDecorView(), label);
		if (b == null) {
			throw new IllegalStateException("no button " + label);
		}
		b.performClick();
		settle();
	}

	private static Button find(View v, String label) {
		if (v instanceof Button && v.isShown() && label.equalsIgnoreCase(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
