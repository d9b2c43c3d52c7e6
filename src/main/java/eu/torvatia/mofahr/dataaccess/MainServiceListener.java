/*
 * Progress and completion callbacks keyed by request UUID, with an integer dbId passed alongside
 * each completion.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public interface MainServiceListener {
	
	public void updateProgress( int progress, UUID uniqueId );
	public void stopFinderResultCallback( int dbId, UUID uniqueId );
	public void itineraryResultCallback( int dbId, UUID uniqueId );
	public void departureMonitorResultCallback( int dbId, UUID uniqueId );
	

}
