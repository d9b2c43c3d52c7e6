package eu.torvatia.mofahr;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import eu.torvatia.mofahr.sidebar.SideBarActivity;
import eu.torvatia.mofahr.ui.FavoritesStationTableRow;

import efaserver.EfaServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The screen tests' common part: the stand-in EFA server for the class, SideBarActivity launched
 * and settled for each test, and the steps the tests take on the screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	/**
	 * One server for the whole class: started before the first test and stopped after the last, so
	 * every test of a subclass talks to the same instance.
	 */
	private static EfaServer server;
	protected ActivityController<SideBarActivity> controller;
	protected SideBarActivity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startApp() {
		// setup() drives the activity through create, start and resume; settling afterwards lets
		// the work it started finish before a test looks at the screens.
		controller = Robolectric.buildActivity(SideBarActivity.class).setup();
		activity = controller.get();
		AppHost.settle();
	}

	/** The fragment on top of the current tab. */
	protected Fragment screen() {
		// Null when nothing has been added to the container yet.
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	/** Opens the station search from the form's row and searches the query. */
	protected void searchStation(int row, String query) {
		click(activity.findViewById(row));
		EditText field = (EditText) activity.findViewById(R.id.stationSearchView);
		field.setText(query);
		// Submits the query the way the keyboard's Go key would.
		field.onEditorAction(EditorInfo.IME_ACTION_GO);
		AppHost.settle();
	}

	/** Searches the query from the form's row and picks the listed stop of the given name. */
	protected void pickStation(int row, String query, String name) {
		searchStation(row, query);
		View table = activity.findViewById(R.id.stationTable);
		// The first row whose texts include name is clicked, so the name must single out one stop
		// among the hits.
		for (FavoritesStationTableRow station : AppHost.views(table, FavoritesStationTableRow.class)) {
			if (AppHost.texts(station).contains(name)) {
				click(station);
				return;
			}
		}
		// Listing the table's texts shows which stops the search actually returned.
		throw new AssertionError(name + " not among " + AppHost.texts(table));
	}

	protected static void click(View view) {
		click(view, true);
	}

	/**
	 * performClick returns false when the view has no click listener, so the assert fails on a
	 * view that would ignore the tap. Pass settle as false to inspect the state before the queued
	 * work runs.
	 */
	protected static void click(View view, boolean settle) {
		assertTrue(view.performClick());
		if (settle) {
			AppHost.settle();
		}
	}
}
