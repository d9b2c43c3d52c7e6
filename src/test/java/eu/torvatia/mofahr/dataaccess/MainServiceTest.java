/*
 * Runs each request type end to end against an EfaServer that AppHost starts once for the class
 * and keeps in a static field. Each test builds a request object and calls the private request
 * helper, which chains send and read. send starts MainService through ServiceHelper, lets
 * AppHost.settle run it and takes the result id from a Recorder. read asks DBService, through
 * DBServiceHelper, for the stored result under that id. A negative id from send is returned
 * unchanged, so a test can compare it with an Errorcode value. The unreachable-server test stops
 * the shared server and starts a new one, so later tests still have a server.
 */
package eu.torvatia.mofahr.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import eu.torvatia.mofahr.AppHost;
import eu.torvatia.mofahr.data.DepartureMonitorRequest;
import eu.torvatia.mofahr.data.DepartureMonitorResult;
import eu.torvatia.mofahr.data.GenericTicket;
import eu.torvatia.mofahr.data.GenericTicketGroup;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.ItineraryResult;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.ServingLine;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;

import efaserver.EfaServer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each request type through MainService, the EFA processor, the database and ServiceHelper's callback
 * against the stand-in EFA server, then read back through DBService as the screens do.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

	/**
	 * A fixed local date and time, so the departures and trips are computed for the same day on
	 * every run; Calendar.MARCH is the zero-based month constant. The first departure asserted
	 * below is expected at exactly this time.
	 */
	private static final Date NINE_AM = new GregorianCalendar(2024, Calendar.MARCH, 7, 9, 0).getTime();
	private static EfaServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppHost.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void departuresOfAStop() {
		DepartureMonitorRequest request = new DepartureMonitorRequest();
		request.setStation(stop(1001));
		request.setDateTime(NINE_AM);

		List<ServingLine> lines = new ArrayList<>(((DepartureMonitorResult) request(1, request)).getServingLines());

		assertEquals(20, lines.size());
		assertEquals("U18", lines.get(0).getLineNumber());
		assertEquals(NINE_AM, lines.get(0).getDateTime());
		assertEquals(2, lines.get(0).getDelay());
		assertEquals("Hauptbahnhof", lines.get(0).getStation().getName());
	}

	@Test
	public void departuresOfAStopKnownByNameOnlyAndReadBackByALongId() {
		DepartureMonitorRequest request = new DepartureMonitorRequest();
		// Id 0 with only a name set, so the stop has to be found by its name.
		request.setStation(stop(0));
		request.getStation().setName("Musterstadt Universität");
		request.setDateTime(NINE_AM);

		int resultId = send(1, request);
		// A result id of zero or less would be an error code, which the message shows.
		assertTrue("error " + resultId, resultId > 0);
		// The id goes into OperationType as a long here, while request puts it as an int; the test
		// name says DBService must find the result either way.
		DepartureMonitorResult result = (DepartureMonitorResult) read(1, new Intent().putExtra("OperationType", (long) resultId));
		assertEquals("Universität", result.getServingLines().iterator().next().getStation().getName());
	}

	@Test
	public void tripWithAChangeAndItsTickets() {
		Route route = ((ItineraryResult) request(2, trip(1006, 1004))).getRoutes().iterator().next();

		assertEquals(1, route.getChanges());
		List<PartialRoute> legs = new ArrayList<>(route.getPartialRoutes());
		assertEquals("107", legs.get(0).getLineName());
		assertEquals("Hauptbahnhof", legs.get(0).getEndStation().getStation().getName());
		assertEquals("U18", legs.get(1).getLineName());
		// one group from the fare attributes, one for each generic ticket group; every pair is kept
		assertEquals(3, route.getGenericTicketGroups().size());
		// Every group, not just one, must hold both the category pair and the child fare pair.
		for (GenericTicketGroup group : route.getGenericTicketGroups()) {
			List<String> keys = new ArrayList<>();
			for (GenericTicket ticket : group.getTickets()) {
				keys.add(ticket.getTicket());
			}
			assertTrue(keys.toString(), keys.contains("FARE_CATEGORY") && keys.contains("FARE_CHILD"));
		}
	}

	@Test
	public void tripWithoutChangesAllowedFindsNone() {
		ItineraryRequest request = trip(1006, 1004);
		request.setAdvanced(true);
		request.setMaxChanges("0");

		assertEquals(0, ((ItineraryResult) request(2, request)).getRoutes().size());
	}

	@Test
	public void stopFinderSpellsOutSharpS() {
		// read returns Object, so the list type cannot be checked by the cast.
		@SuppressWarnings("unchecked")
		List<Station> stations = (List<Station>) request(3, "Bahnhofstraße");

		assertEquals(2, stations.size());
		assertEquals(StationType.TYPE_STREET, stations.get(0).getType());
		assertEquals(800002, stations.get(0).getStopId());
		assertEquals(StationType.TYPE_ADDRESS, stations.get(1).getType());
		assertEquals(3362050, stations.get(1).getCoordinate().getCoordX());
	}

	@Test
	public void unreachableServerGivesTheEfaError() throws Exception {
		// The shared server is stopped so that the request cannot connect. The finally block
		// starts a new one, so the later tests and stopServer still have a server.
		server.stop();
		try {
			assertEquals(Errorcode.EFAERROR, request(3, "Hauptbahnhof"));
		} finally {
			server = AppHost.startServer();
		}
	}

	/**
	 * A bare station with only an id and the stop type, as the screens send a chosen stop.
	 */
	private static Station stop(long id) {
		Station s = new Station(id);
		s.setType(StationType.TYPE_STOP);
		return s;
	}

	private static ItineraryRequest trip(long from, long to) {
		ItineraryRequest request = new ItineraryRequest();
		request.setSrc(stop(from));
		request.setTrg(stop(to));
		request.setDateTime(NINE_AM);
		return request;
	}

	/**
	 * Sends the request to MainService as the screens do and returns the error code, or the stored result read
	 * back through DBService.
	 */
	private Object request(int type, Serializable request) {
		// send gives either the stored result's id or a negative error code.
		int resultId = send(type, request);
		// Only a negative value counts as an error; zero would still be read back.
		return resultId < 0 ? resultId : read(type, new Intent().putExtra("OperationType", resultId));
	}

	/** Sends the request to MainService and returns the stored result's id or the error code. */
	private int send(int type, Serializable request) {
		// A fresh activity serves as the context for each request.
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Recorder recorder = new Recorder();
		Intent intent = new Intent(activity, MainService.class);
		intent.putExtra("RequestTyp", type);
		intent.putExtra("SerializedObject", request);
		// The recorder is registered before the request goes out and removed once the callbacks
		// have run, so later requests do not reach it.
		ServiceHelper.getInstance().addObserver(recorder);
		UUID id = ServiceHelper.getInstance().sendRequest(activity, intent, null);
		// settle lets the service run and its callback arrive before the recorder is read.
		AppHost.settle();
		ServiceHelper.getInstance().deleteObserver(recorder);
		// If no callback arrived for this id, get returns null and unboxing it throws
		// NullPointerException.
		return (Integer) recorder.results.get(id);
	}

	/** Reads back through DBService the stored result that the OperationType extra of read names. */
	private Object read(int type, Intent read) {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		Recorder recorder = new Recorder();
		// setClass points the caller's intent, which already carries OperationType, at DBService.
		read.setClass(activity, DBService.class);
		read.putExtra("RequestTyp", type);
		DBServiceHelper.getInstance().addObserver(recorder);
		UUID id = DBServiceHelper.getInstance().sendRequest(activity, read);
		AppHost.settle();
		DBServiceHelper.getInstance().deleteObserver(recorder);
		// null when DBServiceHelper gave no callback for this id.
		return recorder.results.get(id);
	}
}
