/*
 * Background service that turns each start intent into one processor run. It reads the request
 * type, the payload and the request ID from the intent extras, builds the EfaProcessor subclass
 * for that type, and executes it with the type, the ID, the ORMLite DatabaseHelper from the base
 * class and the application context. Binding is not offered, so clients reach it only through
 * startService, as DBServiceHelper.sendRequest does.
 */
package eu.torvatia.mofahr.dataaccess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;

import eu.torvatia.mofahr.data.DepartureMonitorRequest;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.efaprocessor.EfaProcessor;
import eu.torvatia.mofahr.efaprocessor.ProcDepartureMonitor;
import eu.torvatia.mofahr.efaprocessor.ProcItinerary;
import eu.torvatia.mofahr.efaprocessor.ProcStation;

import java.io.Serializable;
import java.util.UUID;

public class MainService extends OrmLiteBaseService<DatabaseHelper> {

	@Override
	public IBinder onBind(Intent intent) {

		return null;

	}

	@SuppressWarnings("rawtypes")
	@Override
	  public int onStartCommand(Intent startIntent, int flags, int startId) {				
		// The intent must carry extras. The key "RequestTyp" must match the sender's key exactly,
		// and the payload cast below must fit the type, for example a String for the stop-finder
		// case.
		int mRequestType = startIntent.getExtras().getInt("RequestTyp");
		Serializable mSerializedObject = startIntent.getExtras().getSerializable("SerializedObject");
		UUID uniqueId = (UUID) startIntent.getExtras().getSerializable("UniqueIdType");
		
		// Request types: 1 departure monitor, 2 itinerary, 3 station lookup
		switch ( mRequestType ) {
			case RequestType.TYPE_DEPARTURE_MONITOR_REQUEST:
				EfaProcessor<DepartureMonitorRequest> dmEfa = new ProcDepartureMonitor ( (DepartureMonitorRequest) mSerializedObject );
				dmEfa.execute	(mRequestType, uniqueId, getHelper(), this.getApplicationContext() );				
				break;
			case RequestType.TYPE_ITINERARY_REQUEST:
				EfaProcessor<ItineraryRequest> iEfa = new ProcItinerary( (ItineraryRequest) mSerializedObject);
				iEfa.execute(mRequestType, uniqueId, getHelper(), this.getApplicationContext());
				break;
			case RequestType.TYPE_STOPFINDER_REQUEST:
				EfaProcessor<String> sEfa = new ProcStation( (String) mSerializedObject );
				sEfa.execute(mRequestType, uniqueId, getHelper(), this.getApplicationContext());				
				break;
			default:
				Log.e ( "Efa", "unknown type for processor...");
				break;
		}
		
		// START_NOT_STICKY: if the process is killed, the system does not restart the service with
		// a null intent, so onStartCommand always receives an intent sent by a client.
		return Service.START_NOT_STICKY;
	}
	
}
