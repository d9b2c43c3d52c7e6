/*
 * Routes background request results to UI listeners through one shared instance. sendRequest tags
 * the service intent with a fresh UUID and marks it active. Each result callback acts only on
 * active ids: it notifies every listener, or buffers a ResponseStructure when none is registered.
 * addObserver with a UUID later hands those buffered entries to one listener.
 */
package eu.torvatia.mofahr.dataaccess;

import android.app.Activity;
import android.content.Intent;

import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.ui.connection.EfaProgressDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceHelper implements MainServiceListener, ObservableServiceHelper {

	/**
	 * Copy-on-write, so the callback loops iterate a snapshot even if a listener deregisters while
	 * being notified.
	 */
	private List<ServiceHelperListener> listenerList = new CopyOnWriteArrayList<>();
    private EfaProgressDialog mProgressDialog;
	private static ServiceHelper helper = null;
    /**
     * Ids still awaiting delivery; a callback whose id is absent here is ignored.
     */
    private List<UUID> mActive = new ArrayList<>();
    private List<ResponseStructure> mResponse = new ArrayList<>();

	private ServiceHelper() {
	}

	public static ServiceHelper getInstance() {
		if (helper == null) {
			helper = new ServiceHelper();
		}
		return helper;
	}

    /**
     * Retires the id, so a result arriving afterwards is neither delivered nor buffered.
     */
    public void cancelRequest(UUID uniqueID) {
        mActive.remove(uniqueID);
    }

    // Response kept until a listener registers for its request id.
    private class ResponseStructure{
        public int mDBId;
        public int mRequestType;
        public UUID mUniqueId;
    }

	@Override
	public void deleteObserver() {
		listenerList.clear();
    }

	@Override
	public void deleteObserver(ServiceHelperListener shl) {
		listenerList.remove(shl);
    }

	@Override
	public void addObserver(ServiceHelperListener shl) {
        // Registering the same listener twice is a no-op, so it is notified once per result.
        if(!listenerList.contains(shl))
            listenerList.add(shl);
    }

    @Override
    public void addObserver(ServiceHelperListener shl, UUID uniqueID) {
        // Each buffered entry matching the id goes only to this listener and is removed; an entry
        // with an unknown request type stays in the buffer.
        for (Iterator<ResponseStructure> it = mResponse.iterator(); it.hasNext();) {
            ResponseStructure r = it.next();
            if (r.mUniqueId.equals(uniqueID)) {
                switch (r.mRequestType) {
                    case RequestType.TYPE_DEPARTURE_MONITOR_REQUEST:
                        shl.updateDepartureMonitor(r.mDBId, r.mUniqueId);
                        it.remove();
                        break;
                    case RequestType.TYPE_ITINERARY_REQUEST:
                        shl.updateItinerary(r.mDBId, r.mUniqueId);
                        it.remove();
                        break;
                    case RequestType.TYPE_STOPFINDER_REQUEST:
                        shl.updateStopFinder(r.mDBId, r.mUniqueId);
                        it.remove();
                        break;
                }
            }
        }

        // This runs even when nothing was buffered, so a result still in flight for this id is
        // then dropped.
        mActive.remove(uniqueID);
    }

    public UUID sendRequest(Activity activity, Intent intent, EfaProgressDialog progressDialog) {
        // A fresh id per call, carried to the service under the UniqueIdType extra and returned to
        // the caller for later matching.
        UUID requestID = UUID.randomUUID();
        intent.putExtra("UniqueIdType", requestID);

        // Replaces any earlier dialog; updateProgress only ever reaches the latest one.
        mProgressDialog = progressDialog;
        if (progressDialog != null) {
            mProgressDialog.setUid(requestID);
        }

        // The id is marked active before the service starts, so the callback for it is not
        // discarded.
        mActive.add(requestID);

        activity.startService(intent);
        return requestID;
    }

    @Override
	public void departureMonitorResultCallback(int id, UUID requestID) {
        if(mActive.contains(requestID)) {
            // With listeners present, all are notified and the id is retired; otherwise the result
            // is buffered and the id stays active for addObserver to claim.
            if (listenerList.size() > 0) {
                for (ServiceHelperListener listener : listenerList) {
                    listener.updateDepartureMonitor(id, requestID);
                }
                mActive.remove(requestID);
            } else {
                ResponseStructure response = new ResponseStructure();
                response.mRequestType = RequestType.TYPE_DEPARTURE_MONITOR_REQUEST;
                response.mDBId = id;
                response.mUniqueId = requestID;
                mResponse.add(response);
            }
        }
	}

	@Override
	public void stopFinderResultCallback(int id, UUID requestID) {
        if (mActive.contains(requestID)){
            if (listenerList.size() > 0) {
                for (ServiceHelperListener listener : listenerList) {
                    listener.updateStopFinder(id, requestID);
                }
                mActive.remove(requestID);
            } else {
                ResponseStructure response = new ResponseStructure();
                response.mRequestType = RequestType.TYPE_STOPFINDER_REQUEST;
                response.mDBId = id;
                response.mUniqueId = requestID;
                mResponse.add(response);
            }
        }
	}

	@Override
	public void itineraryResultCallback(int id, UUID requestID) {
        if (mActive.contains(requestID)){
            if (listenerList.size() > 0) {
                for (ServiceHelperListener listener : listenerList) {
                    listener.updateItinerary(id, requestID);
                }
                mActive.remove(requestID);
            } else {
                ResponseStructure response = new ResponseStructure();
                response.mRequestType = RequestType.TYPE_ITINERARY_REQUEST;
                response.mDBId = id;
                response.mUniqueId = requestID;
                mResponse.add(response);
            }
        }
    }

    @Override
    public void updateProgress(int progress, UUID uid) {
        if(mProgressDialog != null)
            mProgressDialog.setProgress(progress, uid);
    }

    /**
     * Drops the shared reference, so the next getInstance builds a fresh helper with empty lists,
     * while holders of the old one keep it.
     */
    public void shutDown(){
        helper = null;
    }
}
