package eu.torvatia.mofahr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ZoomButtonsController;

import eu.torvatia.mofahr.data.DepartureMonitorRequest;
import eu.torvatia.mofahr.ui.connection.ConnectionListTableRow;
import eu.torvatia.mofahr.ui.connection.details.DetailsHintTableRow;
import eu.torvatia.mofahr.ui.connection.details.DetailsServiceLineTableRow;
import eu.torvatia.mofahr.ui.connection.details.DetailsStationTableRow;
import eu.torvatia.mofahr.ui.connection.details.StationPlanCopyThread;
import eu.torvatia.mofahr.ui.departure.DepartureDetailsTableRow;
import eu.torvatia.mofahr.ui.map.SafePathOverlay;
import eu.torvatia.mofahr.utils.Permissions;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLegacyPath;

/**
 * The departure monitor with refresh and the stop's map, and from a connection's details the leg's
 * map and a station plan PDF through the provider, against the stand-in EFA server.
 */
@Config(shadows = DeparturesAndMapsTest.ShadowZoomButtons.class)
public class DeparturesAndMapsTest extends ScreenTest {

	/**
	 * Host limitation: Robolectric leaves ZoomButtonsController's ZoomControls (the framework's
	 * internal zoom_controls layout) null, so osmdroid's setBuiltInZoomControls and setZoom throw.
	 * Enabling the missing buttons does nothing here.
	 */
	@Implements(ZoomButtonsController.class)
	public static class ShadowZoomButtons {
		@Implementation
		protected void setZoomInEnabled(boolean enabled) {
		}

		@Implementation
		protected void setZoomOutEnabled(boolean enabled) {
		}
	}

	/** Runs after the launch: the maps and the PDF copy ask for storage when tapped; the user has granted it. */
	@Before
	public void grantStorage() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Permissions.STORAGE);
	}

	@Test
	public void departuresWithRefreshAndStopMap() {
		activity.onNavigationDrawerItemSelected(2);
		AppHost.settle();
		pickStation(R.id.stationSelectView, "Hauptbahnhof", "Hauptbahnhof");
		setTenOClock(R.id.scheduledTimeTableRow1);
		click(activity.findViewById(R.id.submit));

		assertTrue(AppHost.texts(activity.getWindow().getDecorView()).contains("Musterstadt, Hauptbahnhof"));
		List<DepartureDetailsTableRow> rows = AppHost.views(activity.findViewById(R.id.departureDetailsTableLayout), DepartureDetailsTableRow.class);
		// The first page holds twenty departures.
		assertEquals(20, rows.size());
		// 10:00 U18 towards Universität from Gleis 3, two minutes late
		assertEquals("[" + DateFormat.getTimeFormat(activity).format(tenOClock()) + ", +2, U18, Musterstadt Universität, ab Hauptbahnhof, Gleis 3]",
				AppHost.texts(rows.get(0)).toString());

		click(rows.get(0));
		MapView map = (MapView) activity.findViewById(R.id.departure_map_view);
		// A tolerance of 0.001 degrees allows for rounding of the stop's coordinates.
		assertEquals(51.4508, map.getMapCenter().getLatitude(), 0.001);
		assertEquals(7.0131, map.getMapCenter().getLongitude(), 0.001);
		// Overlay 0 of the stop map holds the stop's marker.
		assertEquals("Hauptbahnhof", ((ItemizedIconOverlay<?>) map.getOverlays().get(0)).getItem(0).getTitle());

		activity.onBackPressed();
		AppHost.settle();
		click(activity.findViewById(R.id.action_refresh_request));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Aktualisieren", shadowOf(dialog).getTitle().toString());
		assertEquals("Mit aktueller Uhrzeit aktualisieren", shadowOf(dialog).getItems()[1].toString());
		// Index 1 is the refresh with the current time; the item order must stay as it is.
		shadowOf(dialog).clickOnItem(1);
		// a new departure request for now
		Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
		// The new request is read before settling; its request type is 1.
		assertEquals(1, request.getIntExtra("RequestTyp", 0));
		Date sent = ((DepartureMonitorRequest) request.getSerializableExtra("SerializedObject")).getDateTime();
		// The request time must be within one minute of the test's clock.
		assertTrue(Math.abs(sent.getTime() - System.currentTimeMillis()) < 60000);
		AppHost.settle();
		String shown = DateFormat.getDateFormat(activity).format(sent) + " " + DateFormat.getTimeFormat(activity).format(sent);
		assertEquals(shown, ((TextView) activity.findViewById(R.id.departure_details_startDate)).getText().toString());
		// The rows are replaced, not appended.
		assertTrue(AppHost.views(activity.findViewById(R.id.departureDetailsTableLayout), DepartureDetailsTableRow.class).size() <= 20);
	}

	@Test
	public void connectionLegOnMap() {
		openDetails();
		click(AppHost.views(activity.findViewById(R.id.connectionDetailsTableLayout), DetailsServiceLineTableRow.class).get(0));

		MapView map = (MapView) activity.findViewById(R.id.departure_map_view);
		// On the leg map, overlay 1 holds the flags and overlay 0 holds the path.
		ItemizedIconOverlay<?> flags = (ItemizedIconOverlay<?>) map.getOverlays().get(1);
		// There are two flags, one for the leg's first stop and one for its last.
		assertEquals(2, flags.size());
		assertEquals(51.4508, flags.getItem(0).getPoint().getLatitude(), 0.001);
		assertEquals(51.4640, flags.getItem(1).getPoint().getLatitude(), 0.001);
		// The leg is drawn as one path through its stops in the line colour (no tiles fetched).
		map.setUseDataConnection(false);
		Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
		map.draw(canvas);
		ShadowLegacyCanvas drawn = Shadow.extract(canvas);
		assertTrue(map.getOverlays().get(0) instanceof SafePathOverlay);
		// The whole leg must be drawn as exactly one path.
		assertEquals(1, drawn.getPathPaintHistoryCount());
		assertEquals(activity.getResources().getColor(R.color.map_line_color), drawn.getDrawnPathPaint(0).getColor());
		List<?> points = ((ShadowLegacyPath) Shadow.extract(drawn.getDrawnPath(0))).getPoints();
		// Hauptbahnhof, Marktplatz, Rathaus, Universität
		assertEquals(4, points.size());
	}

	@Test
	public void stationPlanPdfThroughProvider() throws Exception {
		openDetails();
		click(AppHost.views(activity.findViewById(R.id.connectionDetailsTableLayout), DetailsStationTableRow.class).get(0));

		List<DetailsHintTableRow> plans = AppHost.views(activity.findViewById(R.id.station_plan_list), DetailsHintTableRow.class);
		assertEquals("[Karte der Haltestelle, Umgebungsplan 1]", AppHost.texts(activity.findViewById(R.id.station_plan_list)).toString());
		click(plans.get(1));
		// The copy runs on its own thread, and each copy thread gets up to 10 s. A thread that has
		// already ended is not listed and is not waited for.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof StationPlanCopyThread) {
				t.join(10000);
			}
		}
		AppHost.settle();

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		assertEquals("content://eu.torvatia.mofahr.contentprovider.PdfContentProvider/last_stationplan.pdf", view.getData().toString());
		// Read through the provider's descriptor: closing a ParcelFileDescriptor needs java.io opened
		// to Robolectric on Java 17 (host limitation), so only the plain stream on it is closed.
		ParcelFileDescriptor served = activity.getContentResolver().openFileDescriptor(view.getData(), "r");
		try (InputStream in = new FileInputStream(served.getFileDescriptor())) {
			// A PDF file begins with the five bytes "%PDF-".
			byte[] head = new byte[5];
			assertEquals(5, in.read(head));
			assertEquals("%PDF-", new String(head, "US-ASCII"));
		}
	}

	/** Hauptbahnhof to Universität at 10:00 through the search form and the list's first row. */
	private void openDetails() {
		pickStation(R.id.connectionSearchStartStation, "Hauptbahnhof", "Hauptbahnhof");
		pickStation(R.id.connectionSearchTargetStation, "Universität", "Universität");
		setTenOClock(R.id.connectionSearchScheduledTime);
		click(activity.findViewById(R.id.connectionSearchSubmit));
		click(AppHost.views(activity.findViewById(R.id.connectionListTableLayout), ConnectionListTableRow.class).get(0));
	}

	/** Sets today 10:00 in the date and time dialog of the form's time row. */
	private void setTenOClock(int rowId) {
		click(activity.findViewById(rowId));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker time = (TimePicker) dialog.findViewById(R.id.timePicker1);
		time.setCurrentHour(10);
		time.setCurrentMinute(0);
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	private static Date tenOClock() {
		Calendar cal = Calendar.getInstance();
		// Only the hour and minute are set; seconds and milliseconds keep the current value, which
		// the minute-level time format does not show.
		cal.set(Calendar.HOUR_OF_DAY, 10);
		cal.set(Calendar.MINUTE, 0);
		return cal.getTime();
	}
}
