// The app's start command (README): the server replacement, then the app from its launcher under Robolectric.
package host;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

import stubserver.CircuitServer;

/**
 * The app's start (see README): starts the circuit's server replacement on the port that the
 * "garnovan.server" setting names, runs the app in Robolectric from its launcher activity until it
 * waits for the user, pressing OK on any message on the way, and prints what the screen shows.
 */
public class AppHost {

	public static void main(String[] args) throws Exception {
		CircuitServer server = CircuitServer.start(new URL(System.getProperty("garnovan.server")).getPort());
		Result r = JUnitCore.runClasses(Start.class);
		for (Failure f : r.getFailures()) {
			System.out.println(f.getTrace());
		}
		server.stop();
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Start {

		@Test
		public void start() {
			Host.launch();
			while (Host.dialog() != null) {
				System.out.println("Message: " + text(Host.dialog().getWindow().getDecorView()));
				Host.press("OK");
			}
			Activity a = Host.activity();
			System.out.println("Screen: " + a.getClass().getSimpleName());
			if (a instanceof AppCompatActivity) {
				System.out.println("Title: " + ((AppCompatActivity) a).getSupportActionBar().getTitle());
			}
			View root = a.getWindow().getDecorView();
			print(root, "");
		}

		/** The drawer's entries, the tiles with their labels and images, and the banner. */
		private void print(View v, String indent) {
			if (!(v instanceof ViewGroup)) {
				return;
			}
			ViewGroup g = (ViewGroup) v;
			if (g instanceof ListView) {
				ListView list = (ListView) g;
				System.out.println("Drawer entries:");
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					System.out.println("  " + list.getAdapter().getItem(i));
				}
				return;
			}
			if (g instanceof RelativeLayout && g.isClickable() && g.isShown()) {
				System.out.println("Tile: " + text(g) + (g.getBackground() instanceof BitmapDrawable ? " [image]" : " [no image]"));
				return;
			}
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = g.getChildAt(i);
				if (c.isClickable() && c.getBackground() instanceof BitmapDrawable && !(c instanceof ViewGroup)) {
					System.out.println("Banner: [image]");
				}
				print(c, indent);
			}
		}

		private static String text(View v) {
			if (v instanceof TextView) {
				return ((TextView) v).getText().toString();
			}
			StringBuilder sb = new StringBuilder();
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					String t = text(((ViewGroup) v).getChildAt(i));
					if (t.length() > 0) {
						sb.append(sb.length() > 0 ? " " : "").append(t);
					}
				}
			}
			return sb.toString();
		}
	}
}
