package eu.torvatia.mofahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import eu.torvatia.mofahr.dataaccess.DatabaseHelper;
import eu.torvatia.mofahr.dataaccess.ServiceHelper;
import eu.torvatia.mofahr.dataaccess.ServiceHelperListener;
import eu.torvatia.mofahr.ui.ConnectionSearchAdvChangesDialog;
import eu.torvatia.mofahr.ui.DefaultWebFragment;
import eu.torvatia.mofahr.ui.WebInfoLinkFragment;
import eu.torvatia.mofahr.ui.connection.ConnectionListTableRow;
import eu.torvatia.mofahr.ui.connection.details.DetailsHintTableRow;
import eu.torvatia.mofahr.ui.connection.details.DetailsServiceLineTableRow;
import eu.torvatia.mofahr.ui.connection.details.DetailsStationTableRow;
import eu.torvatia.mofahr.ui.connection.details.DetailsTaxiTableRow;
import eu.torvatia.mofahr.ui.connection.ticketinfo.TicketInfoTableRow;
import eu.torvatia.mofahr.ui.datePicker.DateTimePickerDialog;
import eu.torvatia.mofahr.utils.Constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The connection jobs through the screens, against the stand-in EFA server: search form with stations
 * from the station search, list with earlier/later, details, ticket info, taxi booking page and
 * calendar event, info links of hints; no connection with changes = 0; submit without stations.
 */
public class ConnectionJobsTest extends ScreenTest {

	@Test
	public void searchListsConnectionsAndPagesEarlierAndLater() {
		search("Hauptbahnhof", "Hauptbahnhof", "Univers", "Universität");
		assertEquals(Arrays.asList("9:02 AM – 9:12 AM Dauer 0:10 Umstiege 0", "9:12 AM – 9:22 AM Dauer 0:10 Umstiege 0",
				"9:22 AM – 9:32 AM Dauer 0:10 Umstiege 0", "9:32 AM – 9:42 AM Dauer 0:10 Umstiege 0"), rowTexts());

		// Later: departures after the last one shown; earlier: arrivals before the first one shown.
		click(R.id.buttonLater);
		// After Later, the page starts one slot after the last row shown, which was 9:32, so it
		// begins at 9:42.
		assertEquals(Arrays.asList("9:42 AM", "9:52 AM", "10:02 AM", "10:12 AM"), departures());
		// The first row shown is now 9:42. Earlier lists trips arriving before it: the last one
		// leaves at 9:22 and arrives at 9:32.
		click(R.id.buttonEarlier);
		assertEquals(Arrays.asList("8:52 AM", "9:02 AM", "9:12 AM", "9:22 AM"), departures());
	}

	@Test
	public void detailsShowLegsAndTicketInfoShowsPrices() throws InterruptedException {
		search("Nordfriedhof", "Nordfriedhof", "Univers", "Universität");
		click(rows(ConnectionListTableRow.class).get(0));
		List<String> expected = Arrays.asList("9:07 AM", "Nordfriedhof", "107", "9:11 AM", "9:22 AM", "Hauptbahnhof", "U18",
				"9:32 AM", "Universität");
		List<String> shown = AppHost.texts(activity.findViewById(R.id.connectionDetailsTableLayout));
		// retainAll keeps the shown order and drops other texts. A missing text, an extra copy of
		// a text or a different order fails the check.
		shown.retainAll(expected);
		assertEquals(expected, shown);
		// Three stops and two lines: bus 107 to Hauptbahnhof, then U18 to Universität.
		assertEquals(3, rows(DetailsStationTableRow.class).size());
		assertEquals(2, rows(DetailsServiceLineTableRow.class).size());

		// The screen fills its table from a thread of its own, posting to the main looper.
		click(R.id.connection_details_ticketinfo_button);
		// Polls for up to 250 × 20 ms, about 5 s, and stops as soon as both ticket rows are there.
		// If they never arrive, the checks below fail instead of hanging.
		for (int i = 0; i < 250 && rows(TicketInfoTableRow.class).size() < 2; i++) {
			Thread.sleep(20);
			AppHost.settle();
		}
		assertEquals(activity.getString(R.string.ticket_info_tarif_westfalia),
				((TextView) activity.findViewById(R.id.connection_details_ticketinfo_header)).getText().toString());
		List<String> tickets = new ArrayList<>();
		for (TicketInfoTableRow row : rows(TicketInfoTableRow.class)) {
			tickets.add(String.join(" ", AppHost.texts(row)));
		}
		assertEquals(Arrays.asList("EinzelTicket A Erwachsene 2.90 € Kinder 1.70 €",
				"4erTicket A Erwachsene 10.80 € Kinder 6.40 €"), tickets);
	}

	@Test
	public void withoutChangesTheTripHasNoConnection() {
		View changes = activity.findViewById(R.id.menuItemChanges);
		click(changes);
		ConnectionSearchAdvChangesDialog dialog = (ConnectionSearchAdvChangesDialog) ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.rdbZero)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		assertEquals(activity.getString(R.string.connection_search_umstiege_0),
				((TextView) changes.findViewById(R.id.menu_item_tt_value)).getText().toString());

		search("Nordfriedhof", "Nordfriedhof", "Univers", "Universität");
		// Every Nordfriedhof–Universität trip needs a change, so the list is empty and says so.
		assertEquals(0, rows(ConnectionListTableRow.class).size());
		assertEquals(activity.getString(R.string.connection_list_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bikeAloneTickedLeavesOutLinesWithoutBikes() {
		// Bus 146 carries no bikes: its direct trips (no change) are left out, the tram and U-Bahn stay.
		click(R.id.menuItemWithBike);
		search("Rathaus", "Rathaus", "Sportpark", "Sportpark");
		assertEquals(Arrays.asList("9:16 AM – 9:35 AM Dauer 0:19 Umstiege 1", "9:26 AM – 9:50 AM Dauer 0:24 Umstiege 1",
				"9:46 AM – 10:05 AM Dauer 0:19 Umstiege 1", "9:56 AM – 10:20 AM Dauer 0:24 Umstiege 1"), rowTexts());
	}

	@Test
	public void optionDialogsShowTheirChoiceAgainAfterTheScreenTurned() {
		// The fast setting is saved first, so the reopened dialog has a stored choice to restore.
		choose(R.id.menuItemWalkSpeed, R.id.rdbFast);
		click(R.id.menuItemWalkSpeed);
		// twice: the second time the search fragment the dialog came with has been let go
		turn();
		turn();
		// After the second turn, the latest dialog must be the one the recreated screen restored.
		AlertDialog walkSpeed = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(walkSpeed.isShowing() && ((RadioButton) walkSpeed.findViewById(R.id.rdbFast)).isChecked());
		walkSpeed.dismiss();

		choose(R.id.menuItemTransportation, R.id.radioLocalOnly);
		click(R.id.menuItemTransportation);
		// The transport dialog is checked after a single turn.
		turn();
		AlertDialog transport = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(transport.isShowing() && ((RadioButton) transport.findViewById(R.id.radioLocalOnly)).isChecked());
	}

	@Test
	public void resultGoneBeforeItIsReadIsAskedForOnceMore() {
		// the first stored answer is deleted before the list reads it
		ServiceHelper.getInstance().addObserver(new ServiceHelperListener() {
			@Override
			public void updateItinerary(int id, UUID requestID) {
				// The observer removes itself first, so only the first answer is deleted and the
				// answer to the repeated request stays.
				ServiceHelper.getInstance().deleteObserver(this);
				// Each getHelper is paired with one releaseHelper, so the helper's use count stays
				// balanced.
				OpenHelperManager.getHelper(activity, DatabaseHelper.class).getItineraryResultDao().deleteById((long) id);
				OpenHelperManager.releaseHelper();
			}

			@Override
			public void updateDepartureMonitor(int id, UUID requestID) {
			}

			@Override
			public void updateStopFinder(int id, UUID requestID) {
			}
		});
		search("Hauptbahnhof", "Hauptbahnhof", "Univers", "Universität");
		// The same four rows as a normal search show that the list asked again and read the new
		// answer.
		assertEquals(Arrays.asList("9:02 AM", "9:12 AM", "9:22 AM", "9:32 AM"), departures());
	}

	@Test
	public void submitWithoutStationsAsksForThem() {
		click(R.id.connectionSearchSubmit);
		assertEquals(activity.getString(R.string.connection_search_no_Station), ShadowToast.getTextOfLatestToast());
		// No stations means no request, so no rows are listed.
		assertEquals(0, rows(ConnectionListTableRow.class).size());
	}

	@Test
	public void taxiRowOpensBookingPageAndCalendarButtonTakesTheRoute() {
		search("Hauptbahnhof", "Hauptbahnhof", "Waldhof", "Waldhof");
		click(rows(ConnectionListTableRow.class).get(0));
		click(rows(DetailsTaxiTableRow.class).get(0));
		assertPage(DefaultWebFragment.class, "booking/ast7.html", R.string.connection_details_taxi);

		// Back to the details (drawn anew), then the calendar event of RE1 9:24 and AST 7 9:50 -> 9:56.
		activity.onBackPressed();
		AppHost.settle();
		click(R.id.connection_details_calendar_button);
		Intent event = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("vnd.android.cursor.item/event", event.getType());
		assertEquals("Fahrt: Musterstadt - Nachbarstadt", event.getStringExtra("title"));
		assertEquals("RE1\nAb 9:24 AM Hauptbahnhof\nAn 9:42 AM Bahnhof\n\nAST 7\nAb 9:50 AM Bahnhof\nAn 9:56 AM Waldhof\n",
				event.getStringExtra("description"));
		// The trip runs from RE1's departure at 9:24 to AST 7's arrival at 9:56, which is 32
		// minutes.
		assertEquals(32 * 60 * 1000, event.getLongExtra("endTime", 0) - event.getLongExtra("beginTime", 0));
	}

	@Test
	public void hintsWithLinksOpenTheirPages() {
		// The server's banner as the list's red header hint, then U18's info link as a warning row in the details.
		search("Hauptbahnhof", "Hauptbahnhof", "Univers", "Universität");
		ViewGroup header = (ViewGroup) activity.findViewById(R.id.connection_list_head_warning_layout);
		assertEquals(Arrays.asList("Stadtfest am Marktplatz: Fahrplanänderungen am Wochenende"), AppHost.texts(header));
		click(header.getChildAt(0));
		assertPage(WebInfoLinkFragment.class, "info/stadtfest.html", R.string.departure_details_hint);

		activity.onBackPressed();
		AppHost.settle();
		click(rows(ConnectionListTableRow.class).get(0));
		// Every hint row with this text is clicked; other hint rows are left alone.
		for (DetailsHintTableRow hint : rows(DetailsHintTableRow.class)) {
			if (AppHost.texts(hint).contains("Aufzug am Marktplatz außer Betrieb")) {
				click(hint);
			}
		}
		assertPage(WebInfoLinkFragment.class, "info/aufzug-marktplatz.html", R.string.departure_details_hint);
	}

	/** The top of the tab is a page of the given type, its web view loaded the server's page and the bar shows the title. */
	private void assertPage(Class<? extends Fragment> type, String page, int title) {
		assertEquals(type, screen().getClass());
		// Page paths are relative to Constants.SERVER_DOMAIN.
		assertEquals(Constants.SERVER_DOMAIN + page, shadowOf((WebView) activity.findViewById(R.id.infolink_webview)).getLastLoadedUrl());
		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains(activity.getString(title)));
	}

	/** Fills the form through the station search, sets 9:00 in the picker and submits. */
	private void search(String fromQuery, String from, String toQuery, String to) {
		pickStation(R.id.connectionSearchStartStation, fromQuery, from);
		pickStation(R.id.connectionSearchTargetStation, toQuery, to);
		click(R.id.connectionSearchScheduledTime);
		// Only the time is changed; the date stays at what the picker opened with.
		DateTimePickerDialog picker = (DateTimePickerDialog) ShadowDialog.getLatestDialog();
		picker.getTimePicker().setCurrentHour(9);
		picker.getTimePicker().setCurrentMinute(0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		click(R.id.connectionSearchSubmit);
	}

	/** Opens the option's dialog, checks the radio button and sets it. */
	private void choose(int option, int radio) {
		click(option);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(radio)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	/** Turns the screen: the activity is made anew from its saved state. */
	private void turn() {
		controller.recreate();
		// recreate makes a new activity instance, so the field must be replaced. The old reference
		// would point to the destroyed activity.
		activity = controller.get();
		AppHost.settle();
	}

	private List<String> departures() {
		List<String> times = new ArrayList<>();
		for (ConnectionListTableRow row : rows(ConnectionListTableRow.class)) {
			times.add(((TextView) row.findViewById(R.id.textStartTime)).getText().toString());
		}
		return times;
	}

	private List<String> rowTexts() {
		List<String> texts = new ArrayList<>();
		for (ConnectionListTableRow row : rows(ConnectionListTableRow.class)) {
			texts.add(String.join(" ", AppHost.texts(row)));
		}
		return texts;
	}

	private <T extends View> List<T> rows(Class<T> type) {
		// Searches the activity window's whole view tree, across every fragment shown in it.
		return AppHost.views(activity.getWindow().getDecorView(), type);
	}

	private void click(int id) {
		click(activity.findViewById(id));
	}
}
