/*
 * Drives the app's main activity through Robolectric: the drawer, back handling, station search
 * with its history, favorites, the phone-number page and the legal notice. Each test starts from
 * the activity that ScreenTest provides and acts through clicks, touches or drawer selections. It
 * then calls AppHost.settle before it checks views, toasts, dialogs and started activities or
 * services. A service request is recognised by the "RequestTyp" extra of the next started service,
 * read with getIntExtra defaulting to 0, so a missing extra fails the check. Private helpers find
 * clickable views by their text and follow the first tel: link of the page in the phone-number web
 * view.
 */
package eu.torvatia.mofahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import eu.torvatia.mofahr.ui.legalnotice.LegalNoticeFragment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The drawer, back, station search, favorites, phone numbers and legal notice, driven through the
 * screens with the stand-in EFA server answering.
 */
public class AppJobsTest extends ScreenTest {

	@Test
	public void drawerListsTheTabsAndOpensEach() {
		// Launching the activity already starts the splash screen, so that activity is the first
		// one queued.
		assertEquals(SplashScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(s(R.string.main_connection), activity.getSupportActionBar().getTitle());
		// The drawer fragment's root view is the ListView itself; its five rows line up by index
		// with the screens and titles arrays below.
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		assertEquals(5, drawer.getCount());
		List<Class<?>> screens = Arrays.<Class<?>>asList(FavoritesFragment.class, ConnectionSearchFragment.class,
				DeparturesMonitorSearchFragment.class, SmartNumberFragment.class, LegalNoticeFragment.class);
		int[] titles = {R.string.main_favorites, R.string.main_connection, R.string.main_departures_monitor,
				R.string.main_smart_number, R.string.main_legal_notice};
		for (int i = 0; i < 5; i++) {
			// With a null convert view the adapter builds row i afresh; that row's label is
			// compared, then the row is clicked with position and id both i.
			View row = drawer.getAdapter().getView(i, null, drawer);
			assertEquals(s(titles[i]), ((TextView) row.findViewById(R.id.sidebar_list_item_text)).getText().toString());
			drawer.performItemClick(row, i, i);
			// Settling first lets the fragment change finish, so screen() returns the newly opened
			// fragment.
			AppHost.settle();
			assertEquals(screens.get(i), screen().getClass());
			assertEquals(s(titles[i]), activity.getSupportActionBar().getTitle());
		}
	}

	@Test
	public void backResetsAFilledFormThenFinishesWithCleanup() {
		// Location is granted up front because the first station row picked below turns out to be
		// the current position, as the text check after the pick shows.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		click(activity.findViewById(R.id.connectionSearchStartStation));
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.stationTable);
		click(rows.getChildAt(0));
		ConnectionSearchFragment form = (ConnectionSearchFragment) screen();
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains(s(R.string.station_search_current_position)));
		assertFalse(form.isEmpty());

		// The first back only empties the filled form; the activity keeps running.
		activity.onBackPressed();
		AppHost.settle();
		assertTrue(form.isEmpty());
		assertFalse(AppHost.texts(activity.getWindow().getDecorView()).contains(s(R.string.station_search_current_position)));
		assertFalse(activity.isFinishing());

		// The second back finishes the activity and starts a service with request type 8, checked
		// before settling.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(8, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getIntExtra("RequestTyp", 0));
		AppHost.settle();
	}

	@Test
	public void stationFoundByNameIsSetAndKeptAsHistory() {
		List<String> found = search(R.id.connectionSearchStartStation, "Haupt");
		assertEquals(Arrays.asList("Hauptbahnhof"), found);
		// The service the row click started, type 5, is peeked before AppHost.settle runs.
		click(((ViewGroup) activity.findViewById(R.id.stationTable)).getChildAt(0), false);
		Intent save = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		assertEquals(5, save.getIntExtra("RequestTyp", 0));
		AppHost.settle();
		assertTrue(screen() instanceof ConnectionSearchFragment);
		assertEquals("Hauptbahnhof", text(R.id.connectionSearchStartStation, R.id.stationTitle));

		// the history shows it in the favorites tab
		activity.onNavigationDrawerItemSelected(0);
		AppHost.settle();
		// touch sends a bare ACTION_DOWN, which is enough for the favorites tab buttons.
		touch(R.id.favoritesHistoryButton);
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Hauptbahnhof"));
	}

	@Test
	public void historyIsProposedAlsoWhenASearchWentOutBeforeItLoaded() {
		pickStation(R.id.connectionSearchStartStation, "Haupt", "Hauptbahnhof");
		click(activity.findViewById(R.id.connectionSearchTargetStation), false);
		// Only the main looper is idled here, so the query below goes out before the history has
		// loaded, which is the case the test name describes.
		shadowOf(Looper.getMainLooper()).idle();
		EditText field = (EditText) activity.findViewById(R.id.stationSearchView);
		field.setText("Univers");
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		AppHost.settle();

		// Setting the text without an editor action must still filter the table down to the
		// history entry.
		field.setText("Haupt");
		assertTrue(AppHost.texts(activity.findViewById(R.id.stationTable)).contains("Hauptbahnhof"));
	}

	@Test
	public void stationSearchWithoutHitsSaysSo() {
		// A query with no hits leaves an empty list, and the toast explains why.
		assertTrue(search(R.id.connectionSearchStartStation, "Xyzzy").isEmpty());
		assertEquals(s(R.string.station_search_no_station_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favoritesSavedFromTheListAreUsedAndDeleted() {
		pickStation(R.id.connectionSearchStartStation, "Haupt", "Hauptbahnhof");
		pickStation(R.id.connectionSearchTargetStation, "Univers", "Universität");
		click(activity.findViewById(R.id.connectionSearchSubmit));
		// Each pass opens the options dialog from the row's favorite button and picks one of the
		// three add choices: connection, start and target.
		for (int label : new int[] {R.string.favorites_add_connection, R.string.favorites_add_start, R.string.favorites_add_target}) {
			click(activity.findViewById(R.id.connection_list_fav_button));
			// the theme gives the dialog window the title the code sets
			assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(s(R.string.favorites_options)));
			click(find(ShadowDialog.getLatestDialog(), s(label)));
		}

		activity.onNavigationDrawerItemSelected(0);
		AppHost.settle();
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).containsAll(Arrays.asList("Hauptbahnhof", "Universität")));
		touch(R.id.favoritesConnectionsButton);
		// The connection favorite is listed by the text "Hauptbahnhof, Musterstadt", and find
		// climbs from that text to the view that takes the click.
		click(find(activity.getWindow().getDecorView(), "Hauptbahnhof, Musterstadt"));
		click(find(ShadowDialog.getLatestDialog(), s(R.string.favorites_add_as_connection)));
		// idleFor moves the main looper clock on by 500 ms, so posts delayed up to that long run
		// before the form is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(screen() instanceof ConnectionSearchFragment);
		assertEquals("Hauptbahnhof", text(R.id.connectionSearchStartStation, R.id.stationTitle));
		assertEquals("Universität", text(R.id.connectionSearchTargetStation, R.id.stationTitle));

		activity.onNavigationDrawerItemSelected(0);
		AppHost.settle();
		touch(R.id.favoritesLocationButton);
		click(find(activity.getWindow().getDecorView(), "Hauptbahnhof"));
		// Deleting starts a type 6 request; after settling, the toast confirms it and only
		// Universität is still listed.
		click(find(ShadowDialog.getLatestDialog(), s(R.string.global_delete)), false);
		assertEquals(6, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getIntExtra("RequestTyp", 0));
		AppHost.settle();
		assertEquals(s(R.string.favorites_deleted), ShadowToast.getTextOfLatestToast());
		assertFalse(AppHost.texts(activity.getWindow().getDecorView()).contains("Hauptbahnhof"));
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Universität"));
	}

	@Test
	public void phoneLinkOpensTheDialer() throws IOException {
		// Robolectric's device has no telephony unless told so
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		String link = followPhoneLink();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(link, dial.getDataString());
	}

	@Test
	public void phoneLinkWithoutTelephonyShowsTheError() throws IOException {
		// Without telephony, following the same link shows an alert carrying the no-telephone
		// message instead of starting the dialer.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
		followPhoneLink();
		assertEquals(s(R.string.error_no_telephone),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void legalNoticeShowsItsPage() {
		// Drawer index 4 is the legal notice, matching the order checked in the first test.
		activity.onNavigationDrawerItemSelected(4);
		AppHost.settle();
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains(s(R.string.legal_notice_text)));
	}

	/** Opens the phone numbers, and follows the first tel: link of the page the app ships and loads. */
	private String followPhoneLink() throws IOException {
		// Drawer index 3 is the phone-number screen, which loads a page from the app's assets.
		activity.onNavigationDrawerItemSelected(3);
		AppHost.settle();
		WebView web = (WebView) activity.findViewById(R.id.smartNumberWebView);
		String page = shadowOf(web).getLastLoadedUrl();
		String assets = "file:///android_asset/";
		assertTrue(page, page.startsWith(assets));
		Matcher link;
		// The "\\A" delimiter makes next() return the whole asset file as one string, which the
		// regex then searches for the first tel: href.
		try (Scanner in = new Scanner(activity.getAssets().open(page.substring(assets.length())), "UTF-8")) {
			link = Pattern.compile("href=\"(tel:[^\"]+)\"").matcher(in.useDelimiter("\\A").next());
		}
		assertTrue(link.find());
		// A true return means the web view client handles the tel: link itself rather than loading
		// it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
		AppHost.settle();
		return link.group(1);
	}

	/** Opens the station search from the form's row, searches the name and returns the listed names. */
	private List<String> search(int row, String name) {
		searchStation(row, name);
		List<String> names = new ArrayList<>();
		ViewGroup rows = (ViewGroup) activity.findViewById(R.id.stationTable);
		// Rows without a stationTitle view are skipped, so only station names are returned.
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.stationTitle);
			if (title != null) {
				names.add(title.getText().toString());
			}
		}
		return names;
	}

	private String text(int row, int id) {
		// Looks up the form row first, then the text view inside it, because several rows share
		// child ids such as stationTitle.
		return ((TextView) activity.findViewById(row).findViewById(id)).getText().toString();
	}

	private String s(int id) {
		return activity.getString(id);
	}

	private void touch(int button) {
		// The event is never recycled or followed by ACTION_UP; the target only has to react to
		// the press.
		activity.findViewById(button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AppHost.settle();
	}

	private static View find(Dialog dialog, String text) {
		return find(dialog.getWindow().getDecorView(), text);
	}

	/** The view that takes the click on the first text view showing the given text. */
	private static View find(View view, String text) {
		// Depth first, so the first match in child order wins; with no match the result is null.
		// The loop below then climbs to the nearest ancestor with a click listener; if none has
		// one, it stops at the root view, whose parent is not a View.
		View hit = view instanceof TextView && text.equals(((TextView) view).getText().toString()) ? view : null;
		for (int i = 0; hit == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			hit = find(((ViewGroup) view).getChildAt(i), text);
		}
		while (hit != null && !hit.hasOnClickListeners() && hit.getParent() instanceof View) {
			hit = (View) hit.getParent();
		}
		return hit;
	}
}
