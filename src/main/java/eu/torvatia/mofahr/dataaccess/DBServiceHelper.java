/*
 * Routes the results of background requests back to UI listeners, using a random UUID per request
 * as the key. sendRequest tags the intent with that ID under "UniqueIdType", marks it active in
 * mActive and starts the service. Completed work reports back through the DBServiceHelperListener
 * callbacks. A callback for an active ID is passed to every registered listener and the ID is
 * retired, unless no listener is registered; then it is queued in mResponse until
 * addObserver(listener, id) replays it. A single shared instance comes from getInstance.
 */
package eu.torvatia.mofahr.dataaccess;

import android.app.Activity;
import android.content.Intent;

import eu.torvatia.mofahr.data.RequestType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DBServiceHelper implements DBServiceHelperListener, ObservableDBServiceHelper {
	
	/**
	 * Created on the first getInstance call and then kept in this static field, so every caller
	 * shares one set of active IDs, listeners and queued results.
	 */
	private static DBServiceHelper helper = null;

	/**
	 * IDs that were sent and are neither delivered nor cancelled; a callback whose ID is not in
	 * this list is silently ignored.
	 */
	private List<UUID> mActive = new ArrayList<UUID>();
	/**
	 * Copy-on-write list, so a listener may add or remove observers from inside a callback without
	 * breaking the iteration that is notifying it.
	 */
	private List<DBServiceListener> listenerList = new CopyOnWriteArrayList<DBServiceListener>();
	/**
	 * Results that arrived while no listener was registered, held until addObserver with the
	 * matching ID claims them.
	 */
	private List<ResponseStructure> mResponse = new ArrayList<ResponseStructure>();
	
	private DBServiceHelper () {
	}
	
	public static DBServiceHelper getInstance() {
		if ( helper == null ) {
			helper = new DBServiceHelper();
		}
		
		return helper;
	}
	
	/**
	 * Returns the ID that the caller must keep to cancel or to claim queued results. The ID is put
	 * on the intent and added to mActive before startService, so the service sees it and a fast
	 * callback is not dropped as unknown.
	 */
	public UUID sendRequest ( Activity activity, Intent intent ) {
		UUID requestID = UUID.randomUUID();
		
		intent.putExtra("UniqueIdType", requestID);		
		mActive.add( requestID );		
		activity.startService(intent);
		
		return requestID;
	}

	
	/**
	 * Only stops delivery, since the started service keeps running and its later callback is
	 * discarded because the ID is gone. Entries already queued for this ID stay in mResponse.
	 */
	public void cancelRequest ( UUID uniqueID ) {
		mActive.remove(uniqueID);
	}

	/**
	 * With every listener removed, results arriving later are queued instead of delivered.
	 */
	@Override
	public void deleteObserver() {
		listenerList.clear();
	}

	@Override
	public void deleteObserver(DBServiceListener shl) {
		listenerList.remove(shl);
	}

	/**
	 * The contains check keeps a listener from being registered twice and so from receiving each
	 * result twice.
	 */
	@Override
	public void addObserver(DBServiceListener shl) {
		if ( !listenerList.contains(shl)) {
			listenerList.add(shl);
		}
	}

	// Delivers queued responses for the given request to the new listener.
	// Request types: 1 departure, 2 itinerary, 3 stopfinder, 4 get favorite,
	// 5 update favorite, 6 delete favorite, 8 clean up.
	@Override
	public void addObserver(DBServiceListener shl, UUID uniqueID) {
		// Removing through the iterator lets matching entries be dropped while the ArrayList is
		// scanned, without a ConcurrentModificationException. The listener passed here only
		// receives queued results and is not added to listenerList.
		Iterator<ResponseStructure> iter = mResponse.iterator();
		
		while ( iter.hasNext() ) {
			ResponseStructure r = iter.next();
			
			if ( r.mUniqueId.equals(uniqueID)) {
				// An entry whose type matches no case is neither delivered nor removed.
				switch ( r.mRequestType ) {
					case RequestType.TYPE_DEPARTURE_MONITOR_REQUEST:
						shl.updateDbDepartureResult(r.mResultObject, r.mUniqueId);
						iter.remove();
						break;
					case RequestType.TYPE_ITINERARY_REQUEST:
						shl.updateDbItineraryResult(r.mResultObject, r.mUniqueId);
						iter.remove();
						break;
					case RequestType.TYPE_STOPFINDER_REQUEST:
						shl.updateDbStopfinderResult(r.mResultObject, r.mUniqueId);
						iter.remove();
						break;
					case RequestType.TYPE_GET_FAVORITE:
						shl.updateDbGetFavoriteResult(r.mResultObject, r.mUniqueId);
						iter.remove();
						break;
					case RequestType.TYPE_UPDATE_FAVORITE:
						shl.updateDbUpdateFavoriteResult(r.mResultObject, r.mUniqueId);
						iter.remove();
						break;
					case RequestType.TYPE_DEL_FAVORITE:
						shl.updateDbDeleteFavoriteResult(r.mResultObject, r.mUniqueId);
						iter.remove();
						break;
					case RequestType.TYPE_CLEANUP_DB:
						shl.updateDbCleanUpResult(r.mResultObject, r.mUniqueId);
						iter.remove();
						break;
				}
				
			}
		}
		
		// The ID is retired even when nothing was queued for it, so a result still on its way for
		// this ID will be ignored.
		mActive.remove(uniqueID);
	}

	@Override
	public void dbDepartureResultCallback(Object resultObject, UUID requestID) {
		if ( mActive.contains(requestID)) {
			if ( listenerList.size() > 0) {
				Iterator<DBServiceListener> iter = listenerList.iterator();
			
				while ( iter.hasNext() ) {
					DBServiceListener l = iter.next(); 
					l.updateDbDepartureResult ( resultObject, requestID );
				}
				mActive.remove(requestID);
			} else {
				ResponseStructure response = new ResponseStructure();
				
				response.mRequestType = RequestType.TYPE_DEPARTURE_MONITOR_REQUEST;
				response.mResultObject = resultObject;
				response.mUniqueId = requestID;
				mResponse.add(response);
			}
		}
	}

	@Override
	public void dbItineraryResultCallback(Object resultObject, UUID requestID) {
		if ( mActive.contains(requestID)) {
			if ( listenerList.size() > 0) {
				Iterator<DBServiceListener> iter = listenerList.iterator();
			
				while ( iter.hasNext() ) {
					DBServiceListener l = iter.next(); 
					l.updateDbItineraryResult ( resultObject, requestID );
				}
				mActive.remove(requestID);
			} else {
				ResponseStructure response = new ResponseStructure();
				
				response.mRequestType = RequestType.TYPE_ITINERARY_REQUEST;
				response.mResultObject = resultObject;
				response.mUniqueId = requestID;
				mResponse.add(response);
			}
		}
	}

	@Override
	public void dbStopfinderResultCallback(Object resultObject, UUID requestID) {
		if ( mActive.contains(requestID)) {
			if ( listenerList.size() > 0) {
				Iterator<DBServiceListener> iter = listenerList.iterator();
			
				while ( iter.hasNext() ) {
					DBServiceListener l = iter.next(); 
					l.updateDbStopfinderResult ( resultObject, requestID );
				}
				mActive.remove(requestID);
			} else {
				ResponseStructure response = new ResponseStructure();
				
				response.mRequestType = RequestType.TYPE_STOPFINDER_REQUEST;
				response.mResultObject = resultObject;
				response.mUniqueId = requestID;
				mResponse.add(response);
			}
		}
	}

	@Override
	public void dbUpdateFavoriteResultCallback(Object resultObject, UUID requestID) {
		if ( mActive.contains(requestID)) {
			if ( listenerList.size() > 0) {
				Iterator<DBServiceListener> iter = listenerList.iterator();
			
				while ( iter.hasNext() ) {
					DBServiceListener l = iter.next(); 
					l.updateDbUpdateFavoriteResult ( resultObject, requestID );
				}
				mActive.remove(requestID);
			} else {
				ResponseStructure response = new ResponseStructure();
				
				response.mRequestType = RequestType.TYPE_UPDATE_FAVORITE;
				response.mResultObject = resultObject;
				response.mUniqueId = requestID;
				mResponse.add(response);
			}
		}
	}

	@Override
	public void dbDeleteFavoriteResultCallback(Object resultObject, UUID requestID) {
		if ( mActive.contains(requestID)) {
			if ( listenerList.size() > 0) {
				Iterator<DBServiceListener> iter = listenerList.iterator();
			
				while ( iter.hasNext() ) {
					DBServiceListener l = iter.next(); 
					l.updateDbDeleteFavoriteResult ( resultObject, requestID );
				}
				mActive.remove(requestID);
			} else {
				ResponseStructure response = new ResponseStructure();
				
				response.mRequestType = RequestType.TYPE_DEL_FAVORITE;
				response.mResultObject = resultObject;
				response.mUniqueId = requestID;
				mResponse.add(response);
			}
		}
	}

	@Override
	public void dbGetFavoriteResultCallback(Object resultObject, UUID requestID) {
		if ( mActive.contains(requestID)) {
			if ( listenerList.size() > 0) {
				Iterator<DBServiceListener> iter = listenerList.iterator();
			
				while ( iter.hasNext() ) {
					DBServiceListener l = iter.next(); 
					l.updateDbGetFavoriteResult ( resultObject, requestID );
				}
				mActive.remove(requestID);
			} else {
				ResponseStructure response = new ResponseStructure();
				
				response.mRequestType = RequestType.TYPE_GET_FAVORITE;
				response.mResultObject = resultObject;
				response.mUniqueId = requestID;
				mResponse.add(response);
			}
		}
	}

	@Override
	public void dbCleanUpResultCallback(Object resultObject, UUID requestID) {
		if ( mActive.contains(requestID)) {
			if ( listenerList.size() > 0) {
				Iterator<DBServiceListener> iter = listenerList.iterator();
			
				while ( iter.hasNext() ) {
					DBServiceListener l = iter.next(); 
					l.updateDbCleanUpResult ( resultObject, requestID );
				}
				mActive.remove(requestID);
			} else {
				ResponseStructure response = new ResponseStructure();
				
				response.mRequestType = RequestType.TYPE_CLEANUP_DB;
				response.mResultObject = resultObject;
				response.mUniqueId = requestID;
				mResponse.add(response);
			}
		}
	}

	/**
	 * One held result; mRequestType selects which listener method addObserver replays it through.
	 */
	private class ResponseStructure {
		public int mRequestType;
		public UUID mUniqueId;
		public Object mResultObject;
	}

}
