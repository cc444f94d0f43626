package cymevel.benamati.it;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game with Robolectric as its Android host; the test command does not run it.
 * mvn -q test-compile exec:exec -Dsteps="X,Y no yes wait ..."
 * X,Y taps the game view at that screen pixel, yes/no presses that button of the open dialog,
 * wait does nothing. After the start and after each step the app runs about 1.5 s; every
 * screen that differs from the one before is saved as target/screen-NNN.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	private CymeVelActivity activity;
	private Bitmap shown;
	private AlertDialog dialog;
	private int saved;

	public static void main(String[] args) {
		// JUnitCore cannot hand arguments to a test, so the steps travel as one space-joined
		// system property.
		System.setProperty("launcher.steps", String.join(" ", args));
		Result result = new JUnitCore().run(Launcher.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		// Exit code 0 only when the run passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		activity = Robolectric.buildActivity(CymeVelActivity.class).setup().get();
		settle();
		// With no steps the split gives one empty string, skipped just below.
		for (String step : System.getProperty("launcher.steps", "").trim().split("\\s+")) {
			if (step.isEmpty())
				continue;
			System.out.println("step " + step);
			if (step.equals("yes") || step.equals("no"))
				dialog.getButton(step.equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			else if (!step.equals("wait")) {
				String[] xy = step.split(",");
				tap(activity, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			}
			settle();
		}
	}

	/** A finger down and up at x,y, handed to the activity's window as a device does. */
	static void tap(CymeVelActivity activity, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Same point, lifted 50 ms after the touch.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Lets the app run about 1.5 s, the main looper's clock kept with real time. */
	private void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(50);
			// Sleeping and idling by the same 50 ms keeps the looper's clock level with the wall
			// clock; 30 × 50 ms is 1.5 s.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			View view = activity.findViewById(R.id.anim_view);
			Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(screen));
			// The first screen is always saved, later ones only when a pixel differs.
			if (shown == null || !screen.sameAs(shown)) {
				// Numbered 001, 002 and on across the whole run; the target directory must already
				// exist.
				String name = String.format("target/screen-%03d.png", ++saved);
				try (FileOutputStream out = new FileOutputStream(name)) {
					screen.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("saved " + name);
				shown = screen;
			}
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			// Each new dialog is reported once, and becomes the one yes and no press.
			if (latest != null && latest != dialog && latest.isShowing()) {
				dialog = latest;
				System.out.println("dialog: " + shadowOf(latest).getMessage());
			}
		}
	}
}
