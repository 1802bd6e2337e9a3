/*
 * Tests the More tab as a user drives it: the menu entries, the screens they open in
 * BasicFragmentActivity, and each screen's behaviour. The screens covered are the two grade
 * converters and their Spreadsheet and Transcend widgets, the tools tabs, the glossary, the
 * donation unlock and the about screen. The cached inventory and the billing store are cleared
 * before each test, so purchases and price details added by one test do not reach another. Most
 * tests build the screen through open(), which idles the main looper so work posted during
 * creation has run before the assertions.
 */
package fr.alrorex.activities.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.android.vending.billing.utils.IabHelper;
import com.android.vending.billing.utils.Purchase;
import com.android.vending.billing.utils.SkuDetails;
import com.google.android.material.tabs.TabLayout;

import fr.alrorex.CAApplication;
import fr.alrorex.R;
import fr.alrorex.utils.PreferencesHelper;
import fr.alrorex.widgets.GradeView;
import fr.telbevan.sneakerspreadsheetview.widgets.Spreadsheet;
import fr.telbevan.sneakerspreadsheetview.widgets.Transcend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The More tab as a user runs it: the menu, the screens it opens in BasicFragmentActivity and
 * what each of them does.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
	private Context mContext;

	@Before
	public void setUp() {
		mContext = RuntimeEnvironment.getApplication();
		// A cached inventory left by an earlier test would skip the billing store that this test
		// fills.
		CAApplication.mCachedInventory = null;
		IabHelper.clearStore();
	}

	@After
	public void tearDown() {
		// Clearing again after the test leaves no added purchases or details for other test
		// classes.
		IabHelper.clearStore();
	}

	private static BasicFragmentActivity open(Intent intent) {
		BasicFragmentActivity activity = Robolectric.buildActivity(BasicFragmentActivity.class, intent).setup().get();
		// Idling runs work posted to the main looper during creation, such as billing callbacks
		// and list loading.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private BasicFragmentActivity open(Class<? extends Fragment> fragmentClass) {
		return open(BasicFragmentActivity.intentFor(mContext, "title", fragmentClass));
	}

	@Test
	public void eachMenuEntryOpensItsScreenWithItsTitle() {
		AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
		MenuFragment menu = new MenuFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, menu).commitNow();

		// The three arrays are read by index, so entry i of keys, screens and titles must describe
		// the same menu entry.
		String[] keys = {"converter_routes", "converter_boulders", "translator", "unlimited", "about"};
		Class<?>[] screens = {RoutesGradesConverterFragment.class, BouldersGradesConverterFragment.class,
				GlossaryFragment.class, UnlockFragment.class, ApplicationDetailsFragment.class};
		int[] titles = {R.string.tools_grades_routes, R.string.tools_grades_boulders, R.string.tools_translator,
				R.string.menu_unlimited, R.string.menu_about};
		for (int i = 0; i < keys.length; i++) {
			menu.findPreference(keys[i]).performClick();
			// Each click starts a BasicFragmentActivity; opening it from the captured intent
			// checks the title and fragment class that the intent carries.
			Intent intent = shadowOf(host).getNextStartedActivity();
			BasicFragmentActivity activity = open(intent);

			assertEquals(mContext.getString(titles[i]), activity.getSupportActionBar().getTitle().toString());
			Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			assertSame(screens[i], fragment.getClass());
			assertNotNull(fragment.getView());
		}
	}

	@Test
	public void activityResultsGoToTheBillingHelper() {
		final int[] seen = {0};
		BasicFragmentActivity activity = open(UnlockFragment.class);
		// The override records the request code it receives; returning true reports the result as
		// handled.
		CAApplication.setIabHelper(new IabHelper(mContext, CAApplication.APK_LICENSE) {
			@Override
			public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
				seen[0] = requestCode;
				return true;
			}
		});
		// Calling onActivityResult directly checks that the activity passes the request code on to
		// the helper set on CAApplication.
		activity.onActivityResult(101, Activity.RESULT_OK, new Intent());
		assertEquals(101, seen[0]);
	}

	private TableLayout gradesTable(Class<? extends Fragment> converter, int rows, String... header) {
		BasicFragmentActivity activity = open(converter);
		Spreadsheet spreadsheet = activity.findViewById(R.id.spreadsheet);
		TableLayout table = (TableLayout) spreadsheet.getSpreadsheetContentView();
		// The row count includes the header row.
		assertEquals(rows, table.getChildCount());

		// The first and last columns get half the screen width minus half a grade width. The float
		// result is truncated to int, as a layout width must be.
		int width = (int) (mContext.getResources().getDisplayMetrics().widthPixels / 2
				- mContext.getResources().getDimension(R.dimen.grade_width) / 2);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			assertEquals(header.length, row.getChildCount());
			assertEquals(width, row.getChildAt(0).getLayoutParams().width);
			assertEquals(width, row.getChildAt(row.getChildCount() - 1).getLayoutParams().width);
		}
		TableRow first = (TableRow) table.getChildAt(0);
		for (int i = 0; i < header.length; i++) {
			assertEquals(header[i], ((GradeView) first.getChildAt(i)).getText().toString());
		}
		return table;
	}

	private static String cell(TableLayout table, int row, int column) {
		return ((TextView) ((TableRow) table.getChildAt(row)).getChildAt(column)).getText().toString();
	}

	@Test
	public void convertersShowTheirTablesWithTheGradeWidthsSet() {
		// Row 8 pairs French 6a with YDS 5.10a; in the boulder table, row 10 pairs 7A with V6.
		TableLayout routes = gradesTable(RoutesGradesConverterFragment.class, 31, "French", "UIAA", "YDS", "British");
		assertEquals("6a", cell(routes, 8, 0));
		assertEquals("5.10a", cell(routes, 8, 2));
		TableLayout boulders = gradesTable(BouldersGradesConverterFragment.class, 23, "Fontainebleau", "V-scale");
		assertEquals("7A", cell(boulders, 10, 0));
		assertEquals("V6", cell(boulders, 10, 1));
	}

	@Test
	public void spreadsheetContentSettersReplaceTheOldContent() {
		BasicFragmentActivity activity = open(BouldersGradesConverterFragment.class);
		Spreadsheet spreadsheet = activity.findViewById(R.id.spreadsheet);

		TableLayout table = new TableLayout(activity);
		spreadsheet.setSpreadsheetContentView(table);
		View sidebar = new View(activity);
		spreadsheet.setSidebarContentView(sidebar);

		assertSame(table, spreadsheet.getSpreadsheetContentView());
		// After a setter runs, the new view is its parent's only child, so the old content has
		// been removed rather than kept beside it.
		assertEquals(1, ((android.view.ViewGroup) table.getParent()).getChildCount());
		assertSame(sidebar, spreadsheet.getSidebarContentView());
		assertEquals(1, ((android.view.ViewGroup) sidebar.getParent()).getChildCount());
	}

	private Spreadsheet sheetWithSidebar() {
		Spreadsheet spreadsheet = new Spreadsheet(mContext);
		View sidebar = new View(mContext);
		// A fixed 50-pixel sidebar with headers off means the content's left edge should equal the
		// sidebar width.
		sidebar.setLayoutParams(new ViewGroup.LayoutParams(50, 50));
		spreadsheet.setSidebarContentView(sidebar);
		spreadsheet.setDisplayHeaders(false);
		return spreadsheet;
	}

	private static int contentLeft(Spreadsheet spreadsheet) {
		// Measuring and laying out at exactly 480 by 800 sets child positions without attaching
		// the view to a window.
		spreadsheet.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		spreadsheet.layout(0, 0, 480, 800);
		return spreadsheet.findViewById(R.id.spreadsheet_layout).getLeft();
	}

	@Test
	public void spreadsheetContentStaysRightOfASidebarShownAgainOrNoLongerHollow() {
		Spreadsheet shownAgain = sheetWithSidebar();
		// Hiding then showing the sidebar, or making it hollow then not, must bring the content
		// back to 50 pixels from the left.
		shownAgain.setDisplaySidebar(false);
		shownAgain.setDisplaySidebar(true);
		assertEquals(50, contentLeft(shownAgain));

		Spreadsheet unhollowed = sheetWithSidebar();
		unhollowed.setHollowSidebar(true);
		unhollowed.setHollowSidebar(false);
		assertEquals(50, contentLeft(unhollowed));
	}

	@Test
	public void transcendTakesACallbackWhenNotEditableAndInsertsColumnsAtTheirIndex() {
		Transcend sheet = new Transcend(mContext);
		// A null listener must be accepted on a sheet that is not editable.
		sheet.setOnCellClickListener(null);
		sheet.addHeaderRow();
		sheet.addRow();
		sheet.addColumn();
		sheet.addSidebarColumn();
		TableRow[] rows = {(TableRow) sheet.getSpreadsheetHeader().getChildAt(0),
				(TableRow) sheet.getSpreadsheetContent().getChildAt(0), (TableRow) sheet.getSidebarContent().getChildAt(0)};
		View[] firstCells = {rows[0].getChildAt(0), rows[1].getChildAt(0), rows[2].getChildAt(0)};

		// Inserting at index 0 pushes each first cell to index 1 in the header, content and
		// sidebar rows, leaving two cells per row.
		sheet.addColumn(0);
		sheet.addSidebarColumn(0);

		for (int i = 0; i < rows.length; i++) {
			assertEquals(2, rows[i].getChildCount());
			assertSame(firstCells[i], rows[i].getChildAt(1));
		}
	}

	@Test
	public void toolsTabsStillSwitchAfterTheScreenStopsAndStartsAgain() {
		ActivityController<BasicFragmentActivity> controller = Robolectric.buildActivity(BasicFragmentActivity.class,
				BasicFragmentActivity.intentFor(mContext, "title", ToolsFragment.class)).setup();
		// Running the activity through stop and restart checks that the tabs still switch the
		// fragment afterwards.
		controller.pause().stop().restart().start().resume();
		BasicFragmentActivity activity = controller.get();

		((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(2).select();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(GlossaryFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.tools_fragment).getClass());
	}

	@Test
	public void glossaryListsTheEnglishTerms() {
		BasicFragmentActivity activity = open(GlossaryFragment.class);
		ListView list = activity.findViewById(R.id.glossary_list);

		// The glossary has 32 rows, each a map with "term" and "translation" keys.
		assertEquals(32, list.getAdapter().getCount());
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			// The OR keeps found true once any row matches, so the row's position does not matter.
			found |= "Dégaine".equals(row.get("term")) && "Quickdraw".equals(row.get("translation"));
		}
		assertTrue(found);
	}

	private Button donateButton() {
		// Each call opens a new UnlockFragment screen, so the second button in the donation test
		// shows the state that was persisted.
		return open(UnlockFragment.class).findViewById(R.id.donate_button);
	}

	private void click(Button button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unlockShowsThePriceAndEndsUnpaidWithTheStandIn() {
		// The price comes from the "donate" SKU details put in the billing store and is formatted
		// into the button label.
		IabHelper.addSkuDetails(new SkuDetails("donate", "4,99 €"));
		Button button = donateButton();
		assertEquals(mContext.getString(R.string.donate_button, "4,99 €"), button.getText().toString());
		assertTrue(button.isEnabled());

		click(button);

		// With no purchase in the store, the donation fails: an error toast appears, nothing is
		// recorded and the button stays usable.
		assertEquals(mContext.getString(R.string.error_purchasing), ShadowToast.getTextOfLatestToast());
		assertFalse(PreferencesHelper.hasDonated(mContext));
		assertTrue(button.isEnabled());
	}

	@Test
	public void unlockRecordsTheDonationWhenTheStoreHoldsThePurchase() {
		// A "donate" purchase already in the store makes the click succeed, record the donation
		// and disable the button.
		IabHelper.addPurchase(new Purchase("donate", "{\"productId\":\"donate\"}", "signature"));
		Button button = donateButton();

		click(button);

		assertEquals(mContext.getString(R.string.donation_successful), ShadowToast.getTextOfLatestToast());
		assertTrue(PreferencesHelper.hasDonated(mContext));
		assertFalse(button.isEnabled());

		Button again = donateButton();
		assertEquals(mContext.getString(R.string.donation_already_owned), again.getText().toString());
		assertFalse(again.isEnabled());
	}

	@Test
	public void aboutShowsTheVersionAndOpensALicence() {
		BasicFragmentActivity activity = open(ApplicationDetailsFragment.class);
		assertEquals("Version 1.7.7 (17700)", ((TextView) activity.findViewById(R.id.application_version)).getText().toString());
		assertEquals("Commit eba8125", ((TextView) activity.findViewById(R.id.application_commit)).getText().toString());

		ListView licences = activity.findViewById(R.id.licence_list);
		// Clicking the first licence row shows an AlertDialog whose WebView is loaded with the
		// licence HTML; the check looks for the licence's name and address in it.
		licences.performItemClick(licences.getAdapter().getView(0, null, licences), 0, 0);

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		WebView webView = (WebView) shadowOf(dialog).getView();
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("SQLCipher Community Edition License") && html.contains("http://sqlcipher.net/license"));
	}
}
