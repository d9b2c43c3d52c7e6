/*
 * Observer contract for UI code: DBServiceHelper calls the matching method either as soon as a
 * result arrives or when addObserver replays a queued result for its ID.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public interface DBServiceListener {

	public void updateDbDepartureResult ( Object resultObject, UUID requestID );
	public void updateDbItineraryResult( Object resultObject, UUID requestID );
	public void updateDbStopfinderResult( Object resultObject, UUID requestID );
	public void updateDbGetFavoriteResult ( Object resultObject, UUID requestID );
	public void updateDbUpdateFavoriteResult( Object resultObject, UUID requestID );
	public void updateDbDeleteFavoriteResult( Object resultObject, UUID requestID );	
	public void updateDbCleanUpResult (Object resultObject, UUID requestID );
}
