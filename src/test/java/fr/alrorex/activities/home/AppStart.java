package fr.alrorex.activities.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Test support for the start: launches the app as a phone does, runs the sync screen it asks
 * for, and idles the main looper while its AsyncTasks work on their threads.
 */
public class AppStart {

	/** Replaces the content of the server's data folder with the one of the given folder. */
	public static void serveData(File from, File to) throws Exception {
		// Reverse order lists children before their parents, so each folder is empty when it is
		// deleted. The root folder itself is kept.
		if (to.exists()) {
			try (Stream<Path> old = Files.walk(to.toPath())) {
				old.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(to.toPath())).forEach(p -> p.toFile().delete());
			}
		}
		// A walk yields each folder before its files, so directories exist before the copies into
		// them. The root maps to the target itself.
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}

	/** Idles the main looper, with short sleeps, until the condition holds (30 s at most). */
	public static void idleUntil(BooleanSupplier condition) {
		assertTrue("timed out", idle(condition, 30000));
	}

	/** Idles the main looper, with short sleeps, until the condition holds or the time is up. */
	public static boolean idle(BooleanSupplier condition, long millis) {
		// Wall-clock deadline. The condition is checked first, so a condition that already holds
		// returns at once without idling.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// idleFor moves the looper's clock 20 ms so delayed messages run. The sleep gives real
			// time to AsyncTask threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return true;
	}

	/** Waits until the AsyncTasks queued so far on the serial executor have posted their results. */
	public static void drainSerialTasks() {
		// The serial executor runs tasks in order, so this marker runs only after every earlier
		// task has finished and posted its result.
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		idleUntil(done::get);
		// Delivers the posted results (onPostExecute) on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the activity of the manifest's launcher intent, as the phone's launcher does. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Comes from the manifest's launcher entry, just as the launcher resolves it.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return (T) Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/**
	 * Waits for the sync screen the activity starts, runs it to its end and hands its result back
	 * (request code 100); returns the result code.
	 */
	public static int runSyncScreen(Activity main) {
		// The sync screen is started asynchronously after launch, so wait for it.
		idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SynchronizationDialogActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(100, started.requestCode);
		ActivityController<SynchronizationDialogActivity> sync =
				Robolectric.buildActivity(SynchronizationDialogActivity.class, started.intent).setup();
		idleUntil(() -> sync.get().isFinishing());
		int result = shadowOf(sync.get()).getResultCode();
		shadowOf(main).receiveResult(started.intent, result, null);
		// Destroyed so the finished sync screen does not linger into later steps.
		sync.destroy();
		return result;
	}
}
