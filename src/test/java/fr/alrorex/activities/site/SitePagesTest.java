/*
 * Exercises the site screen's gallery and map pages with Robolectric: listing photos from
 * TestServer, opening the slideshow, uploading picked pictures, and drawing pins and the approach
 * path. Gallery tests go through openGallery, which waits until the page has loaded and hidden its
 * empty view; map tests go through openMap, which pages to the map and captures the GoogleMap once
 * its markers exist. Upload tests follow the app's own chain: the gallery button starts a pick,
 * the result is fed back to the activity's shadow, PictureUploadActivity is built from the Intent
 * that follows, and its upload lands in TestServer's data folder, where the test reads the stored
 * fields and file.
 */
package fr.alrorex.activities.site;

import static fr.alrorex.activities.site.SiteTestData.fragment;
import static fr.alrorex.activities.site.SiteTestData.insertSite;
import static fr.alrorex.activities.site.SiteTestData.serverFile;
import static fr.alrorex.activities.site.SiteTestData.siteIntent;
import static fr.alrorex.activities.site.SiteTestData.siteJson;
import static fr.alrorex.activities.site.SiteTestData.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import fr.alrorex.R;
import fr.alrorex.TestData;
import fr.alrorex.TestServer;
import fr.alrorex.activities.site.fragments.SiteGalleryFragment;
import fr.alrorex.activities.site.fragments.SiteMapFragment;
import fr.alrorex.activities.slideshow.SlideshowActivity;
import fr.alrorex.model.Site;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The site screen's gallery (with slideshow and photo upload) and map pages.
 */
@RunWith(RobolectricTestRunner.class)
public class SitePagesTest {

	@Before
	public void setUp() throws Exception {
		// The database is emptied so only this test's site exists.
		TestData.resetDatabase();
		// The returned folder is discarded; the call is made only for its effect.
		TestServer.dataDir();
		// Marks external storage as mounted; the upload tests write their picked pictures into the
		// external cache folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns once the gallery fragment exists and its empty view has been hidden, which happens
	 * only after the photo list has been loaded.
	 */
	private static SiteGalleryFragment openGallery(SiteDetailsActivity activity) throws InterruptedException {
		waitFor(() -> fragment(activity, SiteGalleryFragment.class) != null);
		SiteGalleryFragment gallery = fragment(activity, SiteGalleryFragment.class);
		waitFor(() -> gallery.requireView().findViewById(R.id.empty).getVisibility() == android.view.View.GONE);
		return gallery;
	}

	@Test
	public void galleryListsThePhotosAndATapOpensTheSlideshowOnThatPhoto() throws Exception {
		Site site = insertSite(siteJson(201, "Buoux", 43.8, 5.4, ""));
		// Only full-size photos are stored; the grid items below are expected to name the
		// miniature folder instead.
		serverFile("photosite/201/big/a.jpg", jpeg(40, 30));
		serverFile("photosite/201/big/b.jpg", jpeg(40, 30));
		// Only b.jpg has a comment, so the slideshow can be checked with and without one.
		serverFile("photosite/201/comments.json", "{\"b.jpg\":\"Pilier des fourmis\"}");
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		GridView grid = openGallery(activity).requireView().findViewById(R.id.gridview);

		assertEquals(2, grid.getAdapter().getCount());
		// Item 1 is b.jpg, shown from the miniature folder of site 201.
		assertTrue(((String) grid.getAdapter().getItem(1)).endsWith("/photosite/201/miniature/b.jpg"));
		// The view is null because the click is handled from the position and id alone.
		grid.performItemClick(null, 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SlideshowActivity.class.getName(), intent.getComponent().getClassName());

		// The started Intent is built into a real activity so the slideshow can be checked on the
		// photo it was given.
		SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class, intent).setup().get();
		ViewPager pager = slideshow.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// The slideshow starts on the tapped photo, index 1, and shows b.jpg's comment.
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Pilier des fourmis", ((TextView) slideshow.findViewById(R.id.placeholder)).getText().toString());
		pager.setCurrentItem(0);
		TextView comment = slideshow.findViewById(R.id.placeholder);
		// a.jpg has no entry in comments.json, so the no_comment text is shown.
		assertEquals(slideshow.getString(R.string.no_comment), comment.getText().toString());

		// a tap on the photo slides the comment away
		ImageView photo = (ImageView) pager.getChildAt(0);
		// The tap is sent only once the image has loaded, so the handler sees a photo with
		// content.
		waitFor(() -> photo.getDrawable() != null);
		long now = SystemClock.uptimeMillis();
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
		// A down and an up at the centre, 50 ms apart, make a single tap rather than a long press
		// or drag.
		photo.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, photo.getWidth() / 2f, photo.getHeight() / 2f, 0));
		// The tap is seen as an animation starting on the comment view.
		waitFor(() -> comment.getAnimation() != null);
	}

	/**
	 * A blank bitmap of the given size compressed to JPEG at quality 90, so the bytes decode as a
	 * real picture; jpeg(40, 30) yields a small valid file.
	 */
	private static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void offlineGalleryComesFromTheLastDownload() throws Exception {
		Site site = insertSite(siteJson(202, "Orgon", 43.8, 5.0, ""));
		// The content is a single byte; the test only counts the listed photos.
		serverFile("photosite/202/big/a.jpg", new byte[] {1});
		// A first, online visit so the gallery downloads this photo.
		openGallery(Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get());

		new File(TestServer.dataDir(), "photosite/202/big/a.jpg").delete();
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With the server copy deleted and no active network, the second visit can only list what
		// the first visit stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		SiteDetailsActivity offline = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		GridView grid = openGallery(offline).requireView().findViewById(R.id.gridview);

		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void pickedPictureIsScaledAndUploadedWithItsFields() throws Exception {
		Site site = insertSite(siteJson(203, "Volx", 43.87, 5.84, ""));
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		SiteGalleryFragment gallery = openGallery(activity);

		// gallery button, then the picker's answer comes back to the page through the activity
		gallery.requireView().findViewById(R.id.gallery_button).performClick();
		// The picker is started for a result, so its Intent is read from the started-for-result
		// record.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "picked.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// 2600 × 1800 pixels, large enough that the upload screen's compressed copy differs
			// from the original.
			Bitmap.createBitmap(2600, 1800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
				FileProvider.getUriForFile(activity, "fr.alrorex.fileprovider", picture)));
		Intent upload = shadowOf(activity).getNextStartedActivity();
		assertEquals(PictureUploadActivity.class.getName(), upload.getComponent().getClassName());

		ActivityController<PictureUploadActivity> controller = Robolectric.buildActivity(PictureUploadActivity.class, upload).setup();
		PictureUploadActivity uploader = controller.get();
		// The compressed copy must exist and have content before any upload.
		File scaled = new File(uploader.arrImagesCompressed.get(0));
		assertTrue(scaled.length() > 0);
		uploader.userNameView.setText("Ana");
		uploader.emailView.setText("ana@example.org");
		uploader.commentView.setText("Dalle grise");
		uploader.findViewById(R.id.upload_button).performClick();
		// the screen closes at once while the upload goes on
		controller.pause().stop().destroy();

		// TestServer stores the upload under the site id, here in folder 1.
		File sent = new File(TestServer.dataDir(), "uploads/203/1");
		// The compressed copy is deleted after sending, so its absence together with fields.json
		// means the upload has completed.
		waitFor(() -> new File(sent, "fields.json").exists() && !scaled.exists());
		JSONObject fields = new JSONObject(new String(Files.readAllBytes(new File(sent, "fields.json").toPath()), StandardCharsets.UTF_8));
		assertEquals("Ana", fields.getString("username"));
		assertEquals("ana@example.org", fields.getString("email"));
		assertEquals("Dalle grise", fields.getString("commentaire"));
		assertEquals("203", fields.getString("id_site"));
		assertEquals("2", fields.getString("post_ca"));
		// The file arrives under the same name as the compressed copy.
		File received = new File(sent, scaled.getName());
		assertTrue(received.length() > 0);
	}

	@Test
	public void anUnreadablePictureOrARefusedUploadIsToldToTheUser() throws Exception {
		Site site = insertSite(siteJson(206, "Claret", 43.8, 3.9, ""));
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		openGallery(activity).requireView().findViewById(R.id.gallery_button).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		File cache = RuntimeEnvironment.getApplication().getExternalCacheDir();
		File picture = new File(cache, "kept.jpg");
		Files.write(picture.toPath(), jpeg(40, 30));
		// The first picked item points at a file that was never written; the second at a readable
		// JPEG.
		ClipData picked = ClipData.newRawUri("", Uri.fromFile(new File(cache, "gone.jpg")));
		picked.addItem(new ClipData.Item(Uri.fromFile(picture)));
		Intent result = new Intent();
		result.setClipData(picked);
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, result);

		// the picture that cannot be read is left out, and the user is told
		PictureUploadActivity uploader = Robolectric.buildActivity(PictureUploadActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(activity.getString(R.string.error_loading_picture), ShadowToast.getTextOfLatestToast());
		// Only the readable picture is kept, and the toast reports the other.
		assertEquals(1, uploader.arrImagesCompressed.size());

		// a file where the site's upload folder goes: the server cannot store the upload
		serverFile("uploads/206", "");
		uploader.findViewById(R.id.upload_button).performClick();
		// The failure is reported asynchronously, so the test waits for the toast rather than
		// checking it right after the tap.
		waitFor(() -> activity.getString(R.string.upload_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void mapTypeTapBeforeTheMapIsReadyDoesNothing() throws Exception {
		Site site = insertSite(siteJson(207, "Russan", 43.9, 4.3, ""));
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		// Hosted directly in a bare activity, not through the pager, so nothing else gives the
		// fragment its map first.
		SiteMapFragment page = SiteMapFragment.newInstance(site);
		// the map is handed over later, once the main thread has run what is queued
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

		// Tapped right after commitNow, before the queued map handover has run.
		page.requireView().findViewById(R.id.mapTypeSwitch).performClick();
		// No map yet, so the tap must not open the map type dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static GoogleMap openMap(SiteDetailsActivity activity) throws InterruptedException {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		waitFor(() -> fragment(activity, SiteMapFragment.class) != null);
		MapView mapView = fragment(activity, SiteMapFragment.class).requireView().findViewById(R.id.mapview);
		// A one-element array lets the callback store the map, since a lambda can only capture
		// effectively final locals.
		GoogleMap[] map = new GoogleMap[1];
		mapView.getMapAsync(googleMap -> map[0] = googleMap);
		// Waits for the fragment's own markers, so the page has finished drawing the site before
		// the test reads them.
		waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
		return map[0];
	}

	@Test
	public void mapPageShowsBothPinsAndTheApproachPath() throws Exception {
		Site site = insertSite(siteJson(204, "Saint-Léger", 44.2, 5.2,
				",\"latpark\":44.21,\"lonpark\":5.27,\"polyline_approche\":\"44.21,5.27#44.205,5.23#44.2,5.2\""));
		SiteDetailsActivity activity = Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get();
		GoogleMap map = openMap(activity);

		assertEquals(2, map.getMarkers().size());
		// Marker 0 is the site, marker 1 the car park at latpark and lonpark.
		LatLng carPark = map.getMarkers().get(1).getPosition();
		assertEquals(44.21, carPark.latitude, 1e-9);
		assertEquals(5.27, carPark.longitude, 1e-9);
		// One polyline, with the three points from polyline_approche.
		assertEquals(3, map.getPolylines().get(0).getPoints().size());

		// a tap on a pin opens a maps app there
		map.clickMarker(map.getMarkers().get(1));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("geo:44.21,5.27"));

		// map type dialog
		fragment(activity, SiteMapFragment.class).requireView().findViewById(R.id.mapTypeSwitch).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Choice 1 of the dialog list is expected to switch the map to satellite view.
		choices.performItemClick(null, 1, 1);
		waitFor(() -> map.getMapType() == GoogleMap.MAP_TYPE_SATELLITE);
	}

	@Test
	public void siteWithoutCarParkHasOnlyItsOwnPin() throws Exception {
		Site site = insertSite(siteJson(205, "Ceüse", 44.5, 5.9, ""));
		GoogleMap map = openMap(Robolectric.buildActivity(SiteDetailsActivity.class, siteIntent(site)).setup().get());

		// No latpark or lonpark and no polyline_approche, so only the site's pin is drawn and no
		// path.
		assertEquals(1, map.getMarkers().size());
		assertTrue(map.getPolylines().isEmpty());
	}
}
