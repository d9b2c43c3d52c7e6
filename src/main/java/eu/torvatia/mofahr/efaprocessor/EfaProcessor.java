package eu.torvatia.mofahr.efaprocessor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.dataaccess.BackgroundResult;
import eu.torvatia.mofahr.dataaccess.DatabaseHelper;
import eu.torvatia.mofahr.dataaccess.ProgressStructure;
import eu.torvatia.mofahr.dataaccess.ServiceHelper;
import eu.torvatia.mofahr.utils.Constants;

import java.util.UUID;

import org.xml.sax.InputSource;

/**
 * Runs one request in the background, stores the result in the database and reports the result id
 * to ServiceHelper on the main thread.
 */
public abstract class EfaProcessor<TRequest>
		extends AsyncTask<Object, ProgressStructure, BackgroundResult>             implements Constants {
	/**
	 * Negative result ids signal failure in place of a database id.
	 */
	private static final int NETWORK_UNAVAILABLE_CODE = -2;
	private static final int UNKNOWN_NETWORK_PROBLEM_CODE = -3;

	/**
	 * Request instance.
	 */
	protected TRequest Request;

	/**
	 * Database to store the request to.
	 */
	protected DatabaseHelper databaseHelper = null;

	/**
	 * Asynctask that might await a response.
	 */
    protected AsyncTask<Object, ProgressStructure, BackgroundResult> task;

	/**
	 * Parameterized constructor, which has the request implementation as
	 * parameter.
	 * 
	 * @param req
	 *            The request instance.
	 */
	public EfaProcessor(TRequest req) {
		Request = req;
	}

	/**
	 * Method queries the eFA user interface with provided request. The result
	 * will be stored in the result structure.
	 * @param dbHelper Database helper.
	 * @param uid Identifier of the request.
	 * @return Request result's identifier.
	 * @throws Exception In case of any problem.
	 */
	public int efaGet(DatabaseHelper dbHelper, UUID uid) throws Exception {
		// makeUrl runs before the null checks, so it is called even when dbHelper is null.
		String surl = makeUrl();

		if (dbHelper == null) {
			throw new IllegalArgumentException(
					"necessary DatabaseHelper object for efa processor was null");
		}

		if (surl == null) {
			throw new IllegalArgumentException(
					"couldn't make url for efa processor");
		}

		Log.i("Efa", surl);

		databaseHelper = dbHelper;

        // Set up progress
        ProgressStructure ps = new ProgressStructure();
        ps.uid = uid;
        // Fixed first step of 5 to show the request has started, before the network call.
        ps.progress = 5;
        publishProgress(ps);

		HttpXmlReader hxr = new HttpXmlReader();
		// The reader is closed also when the request or the parse throws.
		try {
			return process(hxr.getContentFrom(surl), uid);
		} finally {
			hxr.close();
		}
	}

	@Override
	protected BackgroundResult doInBackground(Object... params) {
        // params must be, in this order: request type code as Integer, UUID, DatabaseHelper,
        // Context; a wrong type or count throws ClassCastException or
        // ArrayIndexOutOfBoundsException here.
        int requestType = (int) params[0];
        UUID uniqueId = (UUID) params[1];
        DatabaseHelper dbHelper = (DatabaseHelper) params[2];
        Context context = (Context) params[3];
        int DBid;

        try {
            // returns DBid
            DBid = efaGet(dbHelper, uniqueId);
        } catch(Exception exception) {
            // Any failure, parsing included, turns into -2 when offline at that moment and -3
            // otherwise.
            if (!isOnline(context)) {
                DBid = NETWORK_UNAVAILABLE_CODE;
            } else {
                DBid = UNKNOWN_NETWORK_PROBLEM_CODE;
            }
            Log.d(getClass().getName(), "Error!", exception);
        }

        BackgroundResult res = new BackgroundResult();
        res.mDBId = DBid;
        res.mRequestType = requestType;
        res.mUniqueId = uniqueId;
        return res;
	}

    @Override
    protected void onProgressUpdate(ProgressStructure... ps) {
        // Only the first value of each batch is passed on.
        ServiceHelper.getInstance().updateProgress(ps[0].progress, ps[0].uid);
	}

    @Override
    protected void onPostExecute(BackgroundResult result) {
        if (result != null) {
            // Codes match the ServiceHelper callbacks: 1 departure monitor, 2 itinerary, 3 stop
            // finder; any other code sends nothing.
            switch (result.mRequestType) {
                case RequestType.TYPE_DEPARTURE_MONITOR_REQUEST:
                    ServiceHelper.getInstance().departureMonitorResultCallback(result.mDBId, result.mUniqueId);
                    break;
                case RequestType.TYPE_ITINERARY_REQUEST:
                    ServiceHelper.getInstance().itineraryResultCallback(result.mDBId, result.mUniqueId);
                    break;
                case RequestType.TYPE_STOPFINDER_REQUEST:
                    ServiceHelper.getInstance().stopFinderResultCallback(result.mDBId, result.mUniqueId);
                    break;
                default:
                    break;
            }
        }
	}


    /**
     * Checks the active network, then Wi-Fi, then mobile; true if any of them is connected or
     * connecting.
     */
    public static boolean isOnline(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            result = netInfo.isConnectedOrConnecting();
        } else {
            netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null) {
                result = netInfo.isConnectedOrConnecting();
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netInfo != null) {
                    result = netInfo.isConnectedOrConnecting();
                } else {
                    // A second look at the active network catches one that came up during the
                    // checks above.
                    netInfo = cm.getActiveNetworkInfo();
                    if (netInfo != null) {
                        result = netInfo.isConnectedOrConnecting();
                    }
                }
            }
        }
        return result;
    }

	/**
	 * Interface method for constructing the real url for connecting to eFA.
	 * 
	 * @return The right url with all the necessary parameters.
	 */
	protected abstract String makeUrl();

	/**
	 * Method to process the http connection. The necessary connection setup is
	 * already done.
	 * @param stream
	 *            The opened input stream.
	 * @param uid Identifier of the request.
	 * @return Identifier of the processed result.
	 * @throws Exception In case of any problems.
	 */
	protected abstract int process(InputSource stream, UUID uid) throws Exception;
}
