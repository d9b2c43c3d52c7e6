/*
 * Runs without a server. Each test gives a processor the test's DatabaseHelper and feeds it a
 * fixture from /efa/ on the classpath. The processor's return value is the stored result id.
 * readBack sends that id through DBServiceHelper, builds DBService by hand from the intent the
 * shadow activity recorded and starts it. await then polls until the one shared Recorder holds an
 * answer for the request. The recorder and the database helper are shared per test and released in
 * tearDown, and the DBService built by the last readBack is destroyed there.
 */
package eu.torvatia.mofahr.efaprocessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import eu.torvatia.mofahr.data.DepartureMonitorResult;
import eu.torvatia.mofahr.data.GenericTicket;
import eu.torvatia.mofahr.data.GenericTicketGroup;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.InfoText;
import eu.torvatia.mofahr.data.ItineraryResult;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.ServingLine;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.TimeStation;
import eu.torvatia.mofahr.dataaccess.DBService;
import eu.torvatia.mofahr.dataaccess.DBServiceHelper;
import eu.torvatia.mofahr.dataaccess.DatabaseHelper;
import eu.torvatia.mofahr.dataaccess.MainService;
import eu.torvatia.mofahr.dataaccess.Recorder;
import eu.torvatia.mofahr.dataaccess.ServiceHelper;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Scanner;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xml.sax.InputSource;

/**
 * Each processor turns an EFA answer into rows; DBService reads them back the way the screens ask
 * for them (request types 1, 2, 3 with the result id as OperationType).
 */
@RunWith(RobolectricTestRunner.class)
public class EfaProcessorTest {
	private DatabaseHelper helper;
	private Activity activity;
	private final Recorder rec = new Recorder();
	private ServiceController<DBService> service;

	@Before
	public void setUp() {
		// Paired with releaseHelper in tearDown; the processors and DBService use this helper for
		// the database.
		helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		ServiceHelper.getInstance().deleteObserver(rec);
		DBServiceHelper.getInstance().deleteObserver(rec);
		// service stays null in a test that never reads back, such as the offline test.
		if (service != null) service.destroy();
		OpenHelperManager.releaseHelper();
	}

	private int process(EfaProcessor<?> p, String fixture) throws Exception {
		// Set before process, since process stores its rows through this helper.
		p.databaseHelper = helper;
		// A random UUID, because no listener waits for the processor here; only the returned row
		// id is used.
		return p.process(new InputSource(getClass().getResourceAsStream("/efa/" + fixture)), UUID.randomUUID());
	}

	/** Waits for the AsyncTask's background thread and the main looper until id has an answer. */
	private Object await(UUID id) throws InterruptedException {
		// Up to 1000 rounds of 10 ms, about ten seconds. Each round also idles the main looper, so
		// callbacks posted there are delivered.
		for (int i = 0; i < 1000 && !rec.results.containsKey(id); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails with the id named rather than returning null.
		assertNotNull("no answer for " + id, rec.results.get(id));
		return rec.results.get(id);
	}

	/** Reads a stored result back through DBServiceHelper and DBService, as the screens do. */
	private Object readBack(int requestType, int dbId) throws InterruptedException {
		Intent i = new Intent(activity, DBService.class);
		i.putExtra("RequestTyp", requestType);
		// The result id goes in as an int, as the screens send it.
		i.putExtra("OperationType", dbId);
		DBServiceHelper.getInstance().addObserver(rec);
		UUID id = DBServiceHelper.getInstance().sendRequest(activity, i);
		// getNextStartedService returns the intent that sendRequest started, which already carries
		// RequestTyp, OperationType and UniqueIdType. The controller is kept so tearDown can
		// destroy the service.
		service = Robolectric.buildService(DBService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		return await(id);
	}

	private static String hm(Date d) {
		// For example 7 March at 09:05 gives "7.3. 09:05" in the default time zone.
		return new SimpleDateFormat("d.M. HH:mm").format(d);
	}

	private static String links(Collection<InfoLink> links) {
		// Sorting makes the comparison independent of the order in which links are stored.
		TreeSet<String> s = new TreeSet<>();
		for (InfoLink l : links) s.add(l.getText() + " " + l.getUrl());
		return s.toString();
	}

	@Test
	public void stopFinderAnswerIsListedWithTypesIdsAndCoordinates() throws Exception {
		@SuppressWarnings("unchecked")
		List<Station> stations = (List<Station>) readBack(3, process(new ProcStation("Musterstadt"), "stopfinder.xml"));

		List<String> rows = new ArrayList<>();
		for (Station s : stations) {
			// A station without a coordinate shows "-" instead of X/Y.
			rows.add(s.getName() + " | " + s.getPlace() + " | " + s.getType() + " " + s.getStopId() + " | "
					+ (s.getCoordinate() == null ? "-" : s.getCoordinate().getCoordX() + "/" + s.getCoordinate().getCoordY()));
		}
		assertEquals(Arrays.asList(
				"Hauptbahnhof | Musterstadt | TYPE_STOP 1001 | 3361964/456325",
				"Stadtpark | Musterstadt | TYPE_POI 900001 | 3362325/455590",
				// A malformed "c" keeps the hit, without a coordinate.
				"Kirchweg 5 | Musterstadt | TYPE_ADDRESS 700001 | -"), rows);
	}

	@Test
	public void departureAnswerGivesHintsAndRowsInOrder() throws Exception {
		DepartureMonitorResult r = (DepartureMonitorResult) readBack(1, process(new ProcDepartureMonitor(null), "departures.xml"));

		assertEquals("[Aufzug Gleis 3 defekt http://localhost/info/aufzug.html, Baustelle http://localhost/info/baustelle.html]",
				links(r.getInfoLinks()));
		List<String> rows = new ArrayList<>();
		for (ServingLine l : r.getServingLines()) {
			Collection<InfoText> texts = l.getInfoTexts();
			// A monitored line shows "+" and its delay, and an unmonitored one shows "no rt". Only
			// the first info text is used.
			rows.add(hm(l.getDateTime()) + " " + l.getLineNumber() + " (" + l.getLineType() + ") " + l.getLineDirection()
					+ " | " + l.getPlatform() + " | " + l.getStation().getName() + " " + l.getStation().getCoordinate().getCoordX()
					+ "/" + l.getStation().getCoordinate().getCoordY() + " | " + (l.isMonitored() ? "+" + l.getDelay() : "no rt")
					+ " | " + (texts.isEmpty() ? "" : texts.iterator().next().getText()));
		}
		assertEquals(Arrays.asList(
				"7.3. 09:05 U18 (1) Musterstadt Universität | Gleis 3 | Hauptbahnhof 3361964/456325 | +2 | Ersatzverkehr",
				"7.3. 09:20 RE1 (6) Nachbarstadt | Gleis 5 | Hauptbahnhof 3361964/456325 | +-9999 | Fällt aus",
				"7.3. 09:25 107 (4) Musterstadt Rathaus | Gleis 1 | Hauptbahnhof 3361964/456325 | no rt | "), rows);
	}

	/**
	 * Both trip tests read the same fixture back through request type 2.
	 */
	private ItineraryResult trip() throws Exception {
		return (ItineraryResult) readBack(2, process(new ProcItinerary(null), "trip.xml"));
	}

	private static String point(TimeStation t) {
		// Minutes between actual and planned time, truncated; 09:07 actual against 09:05 planned
		// gives +2.
		long late = (t.getDateTime().getTime() - t.getDateTimePlan().getTime()) / 60000;
		return t.getStation().getName() + " " + t.getPlatform() + " " + hm(t.getDateTimePlan()) + " +" + late;
	}

	@Test
	public void tripAnswerGivesRouteWithLegsStopsAndBooking() throws Exception {
		ItineraryResult it = trip();

		assertEquals("[Baustelle http://localhost/info/baustelle.html]", links(it.getInfoLinks()));
		assertEquals(1, it.getRoutes().size());
		Route r = it.getRoutes().iterator().next();
		assertEquals(1, r.getChanges());
		List<String> legs = new ArrayList<>();
		for (PartialRoute pr : r.getPartialRoutes()) {
			StringBuilder stops = new StringBuilder();
			for (TimeStation t : pr.getTimeStations()) {
				// substring(5) removes the "d.M. " part only while day and month have one digit
				// each. "7.3. 09:05" gives "09:05", but "17.3. 09:05" would give " 09:05".
				stops.append(t.getStation().getName()).append(' ').append(hm(t.getDateTime()).substring(5))
						.append(' ').append(t.getStation().getCoordinate().getCoordX()).append(", ");
			}
			List<String> texts = new ArrayList<>();
			for (InfoText t : pr.getInfoTexts()) texts.add(t.getText());
			legs.add(pr.getSeqNr() + " " + pr.getLineName() + " (" + pr.getLineType() + ") " + pr.getLineDirection()
					+ (pr.isMonitored() ? " rt" : "") + " | " + point(pr.getStartStation()) + " > " + point(pr.getEndStation())
					+ " | " + stops + "path " + pr.getPathCoordinates().size() + " | " + links(pr.getInfoLinks()) + " " + texts);
		}
		assertEquals(Arrays.asList(
				"0 U18 (1) Musterstadt Universität rt | Hauptbahnhof Gleis 3 7.3. 09:05 +2 > Rathaus Gleis 1 7.3. 09:11 +2"
						+ " | Hauptbahnhof 09:05 3361964, Marktplatz 09:08 3361903, Rathaus 09:11 3362124, path 2"
						+ " | [Ersatzverkehr http://localhost/info/u18.html] [Fahrradmitnahme möglich]",
				"1 AST 7 (10) Musterstadt Universität | Rathaus Bussteig B 7.3. 09:20 +0 > Universität  7.3. 09:30 +0"
						+ " | path 0 | [] []"), legs);
		PartialRoute first = r.getPartialRoutes().iterator().next();
		assertEquals(1, first.getStartStation().getStation().getMapItems().size());
		// The plan file is reached by a URL ending in download/envmaps/plan_1001.pdf.
		assertEquals(true, first.getStartStation().getStation().getMapItems().iterator().next().getUrl().endsWith("download/envmaps/plan_1001.pdf"));
		assertEquals(1, r.getBookings().size());
		// 1-1 is the leg with sequence number 1, the AST 7 ride, so the booking covers that leg
		// alone.
		assertEquals("1-1 http://localhost/booking/ast7.html", r.getBookings().iterator().next().getPrFrom() + "-"
				+ r.getBookings().iterator().next().getPrTo() + " " + r.getBookings().iterator().next().getUrl());
	}

	@Test
	public void tripFareKeepsEveryPairOfEachTicketGroup() throws Exception {
		Route r = trip().getRoutes().iterator().next();

		assertEquals("vrr", r.getNet());
		List<String> groups = new ArrayList<>();
		for (GenericTicketGroup g : r.getGenericTicketGroups()) {
			StringBuilder b = new StringBuilder();
			for (GenericTicket t : g.getTickets()) b.append(t.getTicket()).append('=').append(t.getValue()).append(' ');
			groups.add(b.toString().trim());
		}
		assertEquals(Arrays.asList(
				"TICKETTYPE=EinzelTicket FARE_CATEGORY=A FARE_ADULT=2.90 FARE_CHILD=1.70",
				"TICKETTYPE=4erTicket FARE_CATEGORY=A FARE_ADULT=10.80 FARE_CHILD=6.40"), groups);

		// a single ticket without net still gives the route and its ticket groups
		String noNet = new Scanner(getClass().getResourceAsStream("/efa/trip.xml"), "UTF-8").useDelimiter("\\A").next()
				.replace(" net=\"vrr\"", "");
		// Called directly instead of through process because the input is a string, not a fixture
		// file.
		ProcItinerary p = new ProcItinerary(null);
		p.databaseHelper = helper;
		r = ((ItineraryResult) readBack(2, p.process(new InputSource(new StringReader(noNet)), UUID.randomUUID())))
				.getRoutes().iterator().next();
		assertEquals(null, r.getNet());
		// Both ticket groups survive without the net.
		assertEquals(2, r.getGenericTicketGroups().size());
	}

	@Test
	public void failedRequestWhileOfflineReportsMinus2ToItsId() throws Exception {
		ServiceHelper sh = ServiceHelper.getInstance();
		sh.addObserver(rec);
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow connectivity manager reports a disconnected Wi-Fi network as the active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		// sendRequest only registers the id with ServiceHelper; the processor is run directly
		// below.
		UUID id = sh.sendRequest(activity, new Intent(activity, MainService.class), null);
		// No request, so makeUrl fails and efaGet throws before any connection.
		new ProcItinerary(null).execute(2, id, helper, app);
		await(id);
		// Exactly one callback, carrying -2 for this id and nothing else.
		assertEquals(Arrays.asList("itinerary -2 " + id), rec.calls);
	}
}
