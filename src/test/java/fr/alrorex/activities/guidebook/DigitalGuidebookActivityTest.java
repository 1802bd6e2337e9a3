/*
 * Drives DigitalGuidebookActivity under Robolectric with native graphics, so pictures are really
 * drawn and their pixels read. setUp resets the database, stores two sectors and five routes for
 * guidebook 5, writes each sector's background and vectors encrypted into the guidebook's folder,
 * and marks the guidebook downloaded. Each test opens the screen through DigitalGuidebookHelper
 * from a plain host and checks the sector pager, the routes index, toolbar menus, route details,
 * the download screen, damaged files and recreation. Colours are checked by drawing a picture into
 * a bitmap and mapping a background point through the display matrix.
 */
package fr.alrorex.activities.guidebook;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.larvalabs.svgandroid.dom.DOMElement;
import androidx.viewpager.widget.ViewPager;

import fr.alrorex.R;
import fr.alrorex.TestData;
import fr.alrorex.activities.guidebook.fragments.RoutesIndexFragment;
import fr.alrorex.activities.guidebook.fragments.SectorPictureFragment;
import fr.alrorex.model.DigitalGuidebook;
import fr.alrorex.model.Route;
import fr.alrorex.model.Sector;
import fr.alrorex.providers.DatabaseHelper;
import fr.alrorex.providers.RouteContentProvider;
import fr.alrorex.providers.SectorContentProvider;
import fr.alrorex.utils.ConnectionHelper;
import fr.alrorex.utils.PreferencesHelper;
import fr.alrorex.widgets.scroll.GuidebookView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The guidebook viewer run as a user runs it: files encrypted into the guidebook folder, sectors
 * and routes in the database, the screen opened through DigitalGuidebookHelper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DigitalGuidebookActivityTest {
	/** Longer than 27 characters: the key is the store id cut to 27. */
	private static final String STORE_ID = "fr.alrorex.guidebook.sormiou.unitary";
	/**
	 * White is both the background fill and the expected colour wherever no route line is drawn.
	 */
	private static final int WHITE = Color.WHITE;
	/** Route lines in SVG units of a 400 x 100 viewBox, drawn over an 800 x 200 background. */
	private static final String SVG = "<?xml version=\"1.0\"?>"
			+ "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"100\" viewBox=\"0 0 400 100\">"
			+ "<g id=\"V1\"><path d=\"M188 10 L192 90\" stroke=\"#ff0000\" stroke-width=\"10\" fill=\"none\"/></g>"
			+ "<g id=\"V2\"><path d=\"M218 10 l4 80\" stroke=\"#0000ff\" stroke-width=\"10\" fill=\"none\"/></g>"
			+ "<g id=\"V3\"><path d=\"M298 10 L300 50 V90\" stroke=\"#00ff00\" stroke-width=\"10\" fill=\"none\"/></g>"
			+ "</svg>";

	private Context mContext;
	/**
	 * Guidebook 5, shared by setUp, the file paths and every test that opens the screen.
	 */
	private DigitalGuidebook mGuidebook;

	@Before
	public void setUp() throws Exception {
		TestData.resetDatabase();
		mContext = RuntimeEnvironment.getApplication();
		mGuidebook = new DigitalGuidebook(5, "Sormiou", "fr", "en", null, null, "Author", null, null, 1,
				STORE_ID, true, 1.0, 4, null, false, null, null, false, DigitalGuidebook.Type.UNITARY, null);

		DatabaseHelper helper = DatabaseHelper.getInstance(mContext);
		SectorContentProvider sectors = SectorContentProvider.getInstance(helper);
		// Grande Dalle is created first but carries 2 where Le Bec carries 1, and the tests expect
		// Le Bec as the first page.
		sectors.createSector(new Sector(11, "Grande Dalle", "fr", "en", 5, 2));
		sectors.createSector(new Sector(10, "Le Bec", "fr", "en", 5, 1));
		RouteContentProvider routes = RouteContentProvider.getInstance(helper);
		// Routes 101 to 104 belong to Le Bec (sector 10), route 111 to Grande Dalle, so the first
		// page's index has four rows and the second one.
		routes.createRoute(new Route(101, "Fissure", "Belle fissure", "Nice crack", 10, "6a", "6a+", "6",
				"Bob", "25m", 3, 10, "1", "Slab"));
		routes.createRoute(new Route(102, "Toit", "Gros toit", "Big roof", 10, "7b", "7b", "7",
				"Ann", "30m", 2, 12, "2", "Roof"));
		routes.createRoute(new Route(103, "Dièdre", "Dièdre", "Corner", 10, "5c", "5c", "5",
				"Bob", "20m", 1, 8, "3", "Corner"));
		// Route 104 has grade "?", no degree and the shortest height, 10m: the grey badge case and
		// the first row of the height sort.
		routes.createRoute(new Route(104, "Projet", null, null, 10, "?", null, null,
				null, "10m", 0, 0, "4", null));
		routes.createRoute(new Route(111, "Dalle", "Dalle", "Slab", 11, "4b", "4b", "4",
				"Ann", "15m", 1, 6, "1", "Slab"));

		// Both sectors get the same SVG; the vectors key is the store id cut to 27 characters, and
		// writeSectorFiles prefixes "img" for the background.
		writeSectorFiles(10, STORE_ID.substring(0, 27), SVG.getBytes(StandardCharsets.UTF_8));
		writeSectorFiles(11, STORE_ID.substring(0, 27), SVG.getBytes(StandardCharsets.UTF_8));
		// Marked downloaded so open() shows the sectors instead of starting the download screen.
		PreferencesHelper.addDigitalGuidebookDownloaded(mContext, mGuidebook);
	}

	@Test
	public void opensWithSectorPicturesRouteLinesAndTheCurrentSectorsIndex() throws Exception {
		DigitalGuidebookActivity activity = open();

		ViewPager pager = activity.findViewById(R.id.sector_pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The subtitle names the current page's sector.
		assertEquals("Le Bec", activity.getSupportActionBar().getSubtitle());
		ListView index = indexFragment(activity).getListView();
		assertEquals(4, index.getAdapter().getCount());
		assertEquals("Fissure", ((Route) index.getAdapter().getItem(0)).getName());

		// The background fills the picture's height and the route lines are drawn over it.
		GuidebookView picture = picture(activity, 10);
		// 800 is the width of the background written by writeSectorFiles.
		assertEquals(800, picture.getDrawable().getIntrinsicWidth());
		assertNotNull(picture.getSvg().getMapper().get("V3"));
		// The drawn background's height matches the view's within 1 pixel.
		assertEquals(picture.getHeight(), picture.getDisplayRect().height(), 1);
		// Points are in background pixels, twice the SVG units: V1 runs from x 188 to 192 and is
		// at 190 halfway down, SVG y 50, so background (380, 100); V2 is at 220, so 440; 410 is
		// SVG 205, outside both 10-wide strokes.
		assertEquals(Color.RED, pixel(picture, 380, 100));
		assertEquals(Color.BLUE, pixel(picture, 440, 100));
		assertEquals(WHITE, pixel(picture, 410, 100));

		// The grade filter keeps grade 6 in the index and fades the other routes in the picture.
		menu(activity, R.id.filter_six);
		// Only route 101 has degree "6", so one row stays.
		assertEquals(1, index.getAdapter().getCount());
		assertEquals(Color.RED, pixel(picture, 380, 100));
		int faded = pixel(picture, 440, 100);
		// Route 102's blue line stays full blue while its red channel rises above 100, the mix a
		// faded blue over white gives.
		assertTrue(Color.red(faded) > 100 && Color.blue(faded) == 255);

		// The next page is the next sector and the index follows it.
		pager.setCurrentItem(1);
		// Idling lets the page change reach the subtitle and the index.
		shadowOf(getMainLooper()).idle();
		assertEquals("Grande Dalle", activity.getSupportActionBar().getSubtitle());
		// The grade filter is still on and Grande Dalle's only route has degree "4", so its index
		// is empty.
		assertEquals(0, index.getAdapter().getCount());
	}

	@Test
	public void routeTapInTheIndexScrollsThePictureToItAndShakesIt() throws Exception {
		DigitalGuidebookActivity activity = open();
		GuidebookView picture = picture(activity, 10);
		// Drawn once, as the screen draws it, so the route lines have their place on screen.
		pixel(picture, 400, 100);
		// The scroll offset before the tap, to see the picture move.
		int offset = picture.getOffset();

		ListView index = indexFragment(activity).getListView();
		// Row 2 is Dièdre, route 103, drawn as the green V3 line.
		index.performItemClick(index.getChildAt(2), 2, 0);
		// 500 ms lets the scroll to the route run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

		// Route 3 comes to the middle of the picture, shaking with a shadow beside its line.
		assertTrue(picture.getOffset() > offset);
		// V3 sits near SVG x 299 to 300, so background x 600.
		assertEquals(Color.GREEN, pixel(picture, 600, 100));
		DOMElement route = (DOMElement) picture.getSvg().getMapper().get("V3");
		assertEquals(picture.getWidth() / 2f, route.getDisplayBounds().centerX(), 1);
		// Background x 616 is SVG 308, past V3's stroke, so only the shadow can colour it.
		assertTrue(pixel(picture, 616, 100) != WHITE);

		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
		// After four more seconds the shake and its shadow are over and the point is white again.
		assertEquals(WHITE, pixel(picture, 616, 100));
	}

	@Test
	public void sortMenuSwitchesTheIndexColumns() throws Exception {
		DigitalGuidebookActivity activity = open();
		ListView index = indexFragment(activity).getListView();

		// Numbered, the first mode: badges by grade degree, grey for a route of no known degree.
		assertEquals("1", rowText(index, 0, R.id.route_item_number));
		// In the numbered mode the secondary column shows the grade.
		assertEquals("6a", rowText(index, 0, R.id.route_item_secondary));
		// Row 3 is Projet, route 104, the one without a degree.
		assertEquals("4", rowText(index, 3, R.id.route_item_number));
		assertEquals(ContextCompat.getColor(activity, R.color.dark_grey),
				((TextView) index.getChildAt(3).findViewById(R.id.route_item_secondary)).getCurrentTextColor());

		menu(activity, R.id.sort_height);
		// Heights 25m, 30m, 20m and 10m put Projet first in the height sort.
		assertEquals("Projet", rowText(index, 0, R.id.route_item_primary));
		assertEquals("10m", rowText(index, 0, R.id.route_item_secondary));
		assertEquals(View.GONE, index.getChildAt(0).findViewById(R.id.route_item_number).getVisibility());
		menu(activity, R.id.sort_interest);
		// Row 3 is the last of Le Bec's four rows.
		assertEquals("3", rowText(index, 3, R.id.route_item_secondary));
		menu(activity, R.id.sort_grade);
		// 7b, the hardest grade, comes last; route 104's "?" does not.
		assertEquals("7b", rowText(index, 3, R.id.route_item_secondary));
	}

	@Test
	public void infoButtonShowsTheRouteDetails() throws Exception {
		DigitalGuidebookActivity activity = open();

		ListView index = indexFragment(activity).getListView();
		// Row 0 is Fissure, route 101.
		index.getChildAt(0).findViewById(R.id.info_button).performClick();
		shadowOf(getMainLooper()).idle();

		androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String details = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
		// Each value of route 101 must appear, the English description included rather than the
		// French one.
		for (String value : new String[]{"1", "6a", "6a+", "25m", "3", "10", "Bob", "Slab", "Nice crack"}) {
			assertTrue(value, details.contains(value));
		}
	}

	@Test
	public void missingOrStaleGuidebookStartsTheDownloadScreen() throws Exception {
		// Without the downloaded flag, opening must start the download screen.
		PreferencesHelper.removeDigitalGuidebookDownloaded(mContext, mGuidebook);
		DigitalGuidebookActivity activity = open();
		// The download screen is started for a result, which receiveResult below delivers.
		Intent download = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(DigitalGuidebookDownloadDialogActivity.class.getName(), download.getComponent().getClassName());
		assertEquals(5, ((DigitalGuidebook) download.getSerializableExtra("currentGuidebook")).getId());

		// Downloaded: recorded, then the sectors show.
		shadowOf(activity).receiveResult(download, Activity.RESULT_OK, null);
		// A RESULT_OK marks the guidebook downloaded and loads the two sectors.
		assertTrue(PreferencesHelper.isDigitalGuidebookDownloaded(mContext, mGuidebook));
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.sector_pager)).getAdapter().getCount());

		// A sector file gone: downloaded again; failing, the screen closes with a message.
		new File(ConnectionHelper.getDigitalGuidebookSectorVectorsPath(mContext, mGuidebook, new Sector(11, "", "", "", 5, 2))).delete();
		activity = open();
		download = shadowOf(activity).getNextStartedActivityForResult().intent;
		// A cancelled download ends with the failure toast and the screen finishing.
		shadowOf(activity).receiveResult(download, Activity.RESULT_CANCELED, null);
		assertEquals(mContext.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void undecryptableOrDamagedFilesLeaveAnEmptyPictureOrAToast() throws Exception {
		// Sector 10 is encrypted with a key the screen does not derive, so neither file decrypts.
		writeSectorFiles(10, "not the key", SVG.getBytes(StandardCharsets.UTF_8));
		// Sector 11 decrypts, but its vectors do not parse as SVG.
		writeSectorFiles(11, STORE_ID.substring(0, 27), "not svg".getBytes(StandardCharsets.UTF_8));
		DigitalGuidebookActivity activity = open();

		// Wrong key: no picture, and dragging over it does not crash.
		GuidebookView picture = picture(activity, 10);
		assertNull(picture.getDrawable());
		assertNull(picture.getSvg());
		long time = SystemClock.uptimeMillis();
		// A drag from x 100 to 60 over a picture with no drawable, scrolled on for 500 ms.
		picture.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 60, 50, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 60, 50, 0));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

		// Vectors that are no SVG: the error toast, and the background still shows.
		assertEquals(mContext.getString(R.string.error_loading_picture), ShadowToast.getTextOfLatestToast());
		GuidebookView damaged = picture(activity, 11);
		assertNotNull(damaged.getDrawable());
		assertNull(damaged.getSvg());
	}

	@Test
	public void recreatedScreenMatchesItsRoutesToThePictures() throws Exception {
		ActivityController<DigitalGuidebookActivity> controller = controller();
		// Recreation rebuilds the screen and its pages, then idling lets restored fragments load.
		controller.recreate();
		shadowOf(getMainLooper()).idle();

		// The pictures keep the routes of their arguments, the screen reads new ones: the same
		// routes still show at full strength.
		GuidebookView picture = picture(controller.get(), 10);
		assertEquals(Color.RED, pixel(picture, 380, 100));
		assertEquals(Color.BLUE, pixel(picture, 440, 100));
	}

	@Test
	public void guidebookGotFromTheServerOpensWithItsSectorsAndRouteLines() throws Exception {
		// The server download runs with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StoreTestData.sampleData(mContext);
		DigitalGuidebookActivity activity = controller(StoreTestData.sample(mContext, 101)).get();
		// runDownload drives the download and returns its result code.
		assertEquals(Activity.RESULT_OK, StoreTestData.runDownload(activity));
		shadowOf(getMainLooper()).idle();

		assertEquals(2, ((ViewPager) activity.findViewById(R.id.sector_pager)).getAdapter().getCount());
		assertEquals("Premier pas", ((Route) indexFragment(activity).getListView().getAdapter().getItem(0)).getName());
		// 1011 is a sector of the sample guidebook 101.
		GuidebookView picture = picture(activity, 1011);
		assertNotNull(picture.getSvg().getMapper().get("V2"));
		// A bend of route 1's red line.
		int line = pixel(picture, 120, 150);
		// The hex colour is the failure message; a strong red with little green marks the red
		// line.
		assertTrue(Integer.toHexString(line), Color.red(line) > 200 && Color.green(line) < 100);
	}

	@Test
	public void aScrollEndNeedsNoVisibleRoutesYetAndIsReportedOnce() throws Exception {
		// A bare AppCompatActivity hosts the page, so nothing ever gives it the visible routes.
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		SectorPictureFragment page = SectorPictureFragment.newInstance(mGuidebook, new Sector(10, "Le Bec", "fr", "en", 5, 1), new ArrayList<Route>());
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
		shadowOf(getMainLooper()).idle();
		GuidebookView picture = (GuidebookView) page.getView();
		assertNotNull(picture.getSvg());
		// Once laid out, the picture already has a scroll offset above 0.
		assertTrue(picture.getOffset() > 0);

		// the host has not given the visible routes yet: the end of a drag is no crash
		drag(picture);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));

		// lifted twice before the first end is seen: one end is reported
		int[] ends = {0};
		picture.setOnScrollDidEndListener(offset -> ends[0]++);
		drag(picture);
		drag(picture);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
		// Two drags within the same 500 ms give one reported end.
		assertEquals(1, ends[0]);
	}

	/** A finger down, moved and lifted where it went down. */
	private static void drag(View view) {
		// All three events share one time, so the move and lift come at once.
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 50, 0));
	}

	private ActivityController<DigitalGuidebookActivity> controller() {
		return controller(mGuidebook);
	}

	private static ActivityController<DigitalGuidebookActivity> controller(DigitalGuidebook guidebook) {
		// Opened as the app opens it: DigitalGuidebookHelper from another screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		new DigitalGuidebookHelper(host).openDigitalGuidebook(guidebook);
		// The intent the helper started is replayed into the built viewer, extras included.
		Intent intent = shadowOf(host).getNextStartedActivity();
		ActivityController<DigitalGuidebookActivity> controller =
				Robolectric.buildActivity(DigitalGuidebookActivity.class, intent).setup();
		// Idling runs the work the viewer posts while it sets up.
		shadowOf(getMainLooper()).idle();
		return controller;
	}

	private DigitalGuidebookActivity open() {
		return controller().get();
	}

	/** Picks an item of the toolbar's menu, as a tap on it does. */
	private static void menu(DigitalGuidebookActivity activity, int id) {
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
		// Idling lets the menu action reach the index and pictures.
		shadowOf(getMainLooper()).idle();
	}

	private static String rowText(ListView index, int row, int id) {
		return ((TextView) index.getChildAt(row).findViewById(id)).getText().toString();
	}

	private static RoutesIndexFragment indexFragment(DigitalGuidebookActivity activity) {
		// The index is the fragment found at R.id.routes_index.
		return (RoutesIndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.routes_index);
	}

	private static GuidebookView picture(DigitalGuidebookActivity activity, int sectorId) {
		for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			// Pages are told apart by the sector stored in their "currentSector" argument.
			if (fragment instanceof SectorPictureFragment
					&& ((Sector) fragment.getArguments().getSerializable("currentSector")).getId() == sectorId) {
				return (GuidebookView) fragment.getView();
			}
		}
		// Fails the test when no page for that sector is in the fragment manager.
		throw new AssertionError("no picture for sector " + sectorId);
	}

	/** Draws the picture as the screen does and reads the pixel over a point of the background. */
	private static int pixel(GuidebookView picture, float x, float y) {
		// The bitmap has the view's size, so it holds exactly what the view draws.
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
		picture.draw(new Canvas(bitmap));
		float[] point = {x, y};
		// mapPoints turns the background point into view coordinates in place, then it is rounded
		// to the nearest pixel.
		picture.getDisplayMatrix().mapPoints(point);
		return bitmap.getPixel(Math.round(point[0]), Math.round(point[1]));
	}

	/** A white 800 x 200 background and the vectors, encrypted as the guidebook zip holds them. */
	private void writeSectorFiles(int sectorId, String key, byte[] vectors) throws Exception {
		// An opaque white 800 x 200 PNG, twice the SVG's 400 x 100.
		Bitmap background = Bitmap.createBitmap(800, 200, Bitmap.Config.ARGB_8888);
		background.eraseColor(WHITE);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		background.compress(Bitmap.CompressFormat.PNG, 100, png);
		Sector sector = new Sector(sectorId, "", "", "", 5, 0);
		FileUtils.writeByteArrayToFile(new File(ConnectionHelper.getDigitalGuidebookSectorBackgroundPath(mContext, mGuidebook, sector)),
				encrypt(png.toByteArray(), "img" + key));
		FileUtils.writeByteArrayToFile(new File(ConnectionHelper.getDigitalGuidebookSectorVectorsPath(mContext, mGuidebook, sector)),
				encrypt(vectors, key));
	}

	/** The cipher of AndroidUtils.decrypt, the other way round. */
	private static byte[] encrypt(byte[] data, String key) throws Exception {
		// The key is the SHA-256 digest of the string, 32 bytes, so AES uses a 256-bit key, in ECB
		// mode with PKCS5 padding.
		byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
		return cipher.doFinal(data);
	}
}
