/*
 * Receives, per request UUID, the database id of a finished departure-monitor, stop-finder or
 * itinerary result.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public interface ServiceHelperListener {
	void updateDepartureMonitor(int id, UUID requestID);
	void updateStopFinder(int id, UUID requestID);
	void updateItinerary(int id, UUID requestID);
}
