/*
 * Calls the callback methods of the singleton helpers directly, so no service runs. The script is
 * the same for both helpers. It clears the listeners, sends one request and checks that the
 * started intent carries its id as UniqueIdType, then sends a second request and cancels it.
 * Results for the sent, a random and the cancelled id arrive while nothing listens, and only the
 * first must reach a listener that registers later. The second half registers a listener first,
 * then checks foreign ids and repeats.
 */
package eu.torvatia.mofahr.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Both helpers hand a result only to the request id it answers: held while no listener is
 * registered, handed over once when the listener registers for that id, dropped for foreign or
 * cancelled ids.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceHelperMatchingTest {

	@Test
	public void serviceHelperMatchesResultsToRequestIds() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ServiceHelper sh = ServiceHelper.getInstance();
		// Called first so the held-result path below runs with no listener registered on the
		// shared singleton.
		sh.deleteObserver();
		UUID id = sh.sendRequest(a, new Intent(a, MainService.class), null);
		assertEquals(id, shadowOf(a).getNextStartedService().getSerializableExtra("UniqueIdType"));
		UUID cancelled = sh.sendRequest(a, new Intent(a, MainService.class), null);
		sh.cancelRequest(cancelled);

		// Three results arrive with no listener: one for the live request, one for an unknown id
		// and one for the cancelled request.
		sh.itineraryResultCallback(7, id);
		sh.itineraryResultCallback(8, UUID.randomUUID());
		sh.itineraryResultCallback(9, cancelled);
		Recorder rec = new Recorder();
		// Registering for an unrelated id must hand over nothing.
		sh.addObserver(rec, UUID.randomUUID());
		assertTrue(rec.calls.isEmpty());
		// Registering twice for the same id must still give the held result only once.
		sh.addObserver(rec, id);
		sh.addObserver(rec, id);
		assertEquals(Arrays.asList("itinerary 7 " + id), rec.calls);

		// With a listener registered the result goes straight through, still only for its own id.
		rec.calls.clear();
		sh.addObserver(rec);
		UUID live = sh.sendRequest(a, new Intent(a, MainService.class), null);
		// Only the callback for the live id passes, and the repeat of it is not passed a second
		// time.
		sh.stopFinderResultCallback(5, UUID.randomUUID());
		sh.stopFinderResultCallback(6, live);
		sh.stopFinderResultCallback(6, live);
		assertEquals(Arrays.asList("stopFinder 6 " + live), rec.calls);
		sh.deleteObserver(rec);
	}

	@Test
	public void dbServiceHelperMatchesResultsToRequestIds() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		DBServiceHelper dh = DBServiceHelper.getInstance();
		dh.deleteObserver();
		UUID id = dh.sendRequest(a, new Intent(a, DBService.class));
		assertEquals(id, shadowOf(a).getNextStartedService().getSerializableExtra("UniqueIdType"));
		UUID cancelled = dh.sendRequest(a, new Intent(a, DBService.class));
		dh.cancelRequest(cancelled);

		// The same three cases as for ServiceHelper, with string values standing for rows.
		dh.dbDepartureResultCallback("rows", id);
		dh.dbDepartureResultCallback("foreign", UUID.randomUUID());
		dh.dbDepartureResultCallback("cancelled", cancelled);
		Recorder rec = new Recorder();
		dh.addObserver(rec, UUID.randomUUID());
		assertTrue(rec.calls.isEmpty());
		dh.addObserver(rec, id);
		dh.addObserver(rec, id);
		assertEquals(Arrays.asList("dbDeparture rows " + id), rec.calls);

		rec.calls.clear();
		dh.addObserver(rec);
		UUID live = dh.sendRequest(a, new Intent(a, DBService.class));
		dh.dbGetFavoriteResultCallback("foreign", UUID.randomUUID());
		// The repeated result for live must reach the listener only once.
		dh.dbGetFavoriteResultCallback("favorites", live);
		dh.dbGetFavoriteResultCallback("favorites", live);
		assertEquals(Arrays.asList("dbGetFavorite favorites " + live), rec.calls);
		dh.deleteObserver(rec);
	}
}
