/*
 * Callback contract through which finished requests report to DBServiceHelper, with one method per
 * request kind, each carrying an untyped result and the UUID that sendRequest issued.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public interface DBServiceHelperListener {

	public void dbDepartureResultCallback ( Object resultObject, UUID requestID );
	public void dbItineraryResultCallback( Object resultObject, UUID requestID );
	public void dbStopfinderResultCallback( Object resultObject, UUID requestID );
	public void dbGetFavoriteResultCallback ( Object resultObject, UUID requestID );
	public void dbUpdateFavoriteResultCallback( Object resultObject, UUID requestID );
	public void dbDeleteFavoriteResultCallback( Object resultObject, UUID requestID );
	public void dbCleanUpResultCallback (Object resultObject, UUID requestID );
	
}
