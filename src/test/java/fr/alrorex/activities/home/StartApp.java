package fr.alrorex.activities.home;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.alrorex.R;
import fr.alrorex.server.TopoServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The README's start command, not a test (its name keeps it out of mvn test):
 *     mvn -q test -Dtest=StartApp [-Dstart.data=<server data folder>]
 * Starts the server stand-in on the sample data (stubs/server-data) or the given folder, points the
 * app at it, starts CAApplication and the launcher activity as a phone does, lets start-up and the
 * first sync finish, then prints the texts on screen and writes target/start/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		File data = new File(System.getProperty("start.data", "stubs/server-data")).getAbsoluteFile();
		TopoServer server = TopoServer.start(data, 0);
		System.setProperty("fr.alrorex.server", server.getBaseUrl());
		System.out.println("Server stand-in on " + data + " at " + server.getBaseUrl());

		MainActivity main = AppStart.launch();
		System.out.println("First sync: " + (AppStart.runSyncScreen(main) == MainActivity.RESULT_OK ? "done" : "failed"));

		// Home's news and their pictures come in on their own
		RecyclerView news = main.findViewById(R.id.news_list);
		// Waits at most 10 s; if no news arrive, the start goes on and prints what is there.
		AppStart.idle(() -> news.getAdapter().getItemCount() > 0, 10000);
		// The condition is never true: this is a plain 3 s of idling for the pictures to load.
		AppStart.idle(() -> false, 3000);

		View screen = main.getWindow().getDecorView();
		System.out.println("Texts on screen:");
		printTexts(screen);

		// The qualifiers make the screen 360 dp wide at mdpi, where 1 dp = 1 px, so 360 px.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start/screen.png").getAbsoluteFile();
		png.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 is ignored.
			assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("Screen: " + png);
		server.stop();
	}

	/**
	 * Depth first, in child order. Skips hidden views with their whole subtree, and empty texts.
	 */
	private static void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
