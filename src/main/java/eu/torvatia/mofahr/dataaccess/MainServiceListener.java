package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

/**
 * Progress and result notifications keyed by request type and id.
 */
public interface MainServiceListener {
	
	public void updateProgress( int requestType, UUID uniqueId );
	public void stopFinderResultCallback( int requestType, UUID uniqueId );
	public void iterneraryResultCallback( int requestType, UUID uniqueId );
	public void departureMonitorResultCallback( int requestType, UUID uniqueId );
	

}
