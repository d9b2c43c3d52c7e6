/*
 * One object can be registered with both ServiceHelper and DBServiceHelper because it implements
 * both listener interfaces. Every callback goes through add. calls keeps each callback in order,
 * repeats included, for exact sequence checks. results maps the request id to the value, so tests
 * can pick their answer by id.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Test listener: records every callback of both helpers as "method value id" and keeps the last
 * value per request id.
 */
public class Recorder implements ServiceHelperListener, DBServiceListener {
	public final List<String> calls = new ArrayList<>();
	public final Map<UUID, Object> results = new HashMap<>();

	private void add(String method, Object value, UUID id) {
		calls.add(method + " " + value + " " + id);
		// A later callback for the same id replaces the earlier value.
		results.put(id, value);
	}

	@Override public void updateDepartureMonitor(int id, UUID r) { add("departureMonitor", id, r); }
	@Override public void updateStopFinder(int id, UUID r) { add("stopFinder", id, r); }
	@Override public void updateItinerary(int id, UUID r) { add("itinerary", id, r); }
	@Override public void updateDbDepartureResult(Object o, UUID r) { add("dbDeparture", o, r); }
	@Override public void updateDbItineraryResult(Object o, UUID r) { add("dbItinerary", o, r); }
	@Override public void updateDbStopfinderResult(Object o, UUID r) { add("dbStopfinder", o, r); }
	@Override public void updateDbGetFavoriteResult(Object o, UUID r) { add("dbGetFavorite", o, r); }
	@Override public void updateDbUpdateFavoriteResult(Object o, UUID r) { add("dbUpdateFavorite", o, r); }
	@Override public void updateDbDeleteFavoriteResult(Object o, UUID r) { add("dbDeleteFavorite", o, r); }
	@Override public void updateDbCleanUpResult(Object o, UUID r) { add("dbCleanUp", o, r); }
}
