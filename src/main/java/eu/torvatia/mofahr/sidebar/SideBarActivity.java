package eu.torvatia.mofahr.sidebar;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import eu.torvatia.mofahr.ConnectionSearchFragment;
import eu.torvatia.mofahr.DeparturesMonitorSearchFragment;
import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.SplashScreenActivity;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.utils.Utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.osmdroid.http.HttpClientFactory;
import org.osmdroid.http.IHttpClientFactory;

/**
 * SideBarActivity represent controlling of useful drawer sidebar holding all needed fragments.
 * In case of handling gps/location fragments @see LocationSideBarActivity.
 */
public class SideBarActivity extends LocationSideBarActivity {

    /**
     * Static, so the flag outlives the activity instance; it is only set here and never read.
     */
    private static boolean showSplashScreen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOsmdroidUserAgent();

		// Opens the connection tab at start, then shows the splash screen on top with no
		// transition.
		onNavigationDrawerItemSelected(1);
        startActivity(new Intent(this, SplashScreenActivity.class));
        overridePendingTransition(0, 0);
	}

    /**
     * Sets the user agent value osmdroid uses for its requests on the map server.
     */
    private void setOsmdroidUserAgent() {
        String version = Utils.getAppVersionName(getApplicationContext());
        if (version == null) {
            version = "unknown";
        }
        // Identifies the app and version to the map tile server; uses "unknown" when no version
        // can be read.
        final String userAgent = getString(R.string.app_name) + "/" + version + " (Android)";
        HttpClientFactory.setFactoryInstance(new IHttpClientFactory() {
            @Override
            public HttpClient createHttpClient() {
                DefaultHttpClient client = new DefaultHttpClient();
                client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, userAgent);
                return client;
            }
        });
    }
	
	public static void showSplashScreenOnReturn(boolean sp) {
		showSplashScreen = sp;
	}

    /**
     * Set the station in the DeparturesMonitorSearchFragment.
     *
     * @param station Station, which should be set.
     */
    public synchronized void setDepartureStation(final Station station) {
        // Pops the departure tab until its search fragment is on top, so the station goes to that
        // fragment.
        onNavigationDrawerItemSelected(2);
        while (!(mStacks.get(Tabs.C_DEPARTURE_TAB).peek() instanceof DeparturesMonitorSearchFragment)) {
            onBackPressed();
        }
        Runnable setStation = new Runnable() {
            @Override
            public void run() {
                ((DeparturesMonitorSearchFragment) mStacks.get(Tabs.C_DEPARTURE_TAB).peek()).
                        OnStationSet(station);
            }
        };
        // The 500 ms delay lets the fragment transaction commit before the fragment is used.
        new Handler().postDelayed(setStation, 500);
    }

    /**
     * Set the station as the start point for the connection,
     * in the ConnectionSearchFragment.
     *
     * @param station Station, which should be set.
     */
    public synchronized void setConnectionStartStation(final Station station) {
        showConnectionSearchFragment();
        Runnable setStation = new Runnable() {
            @Override
            public void run() {
                ConnectionSearchFragment cFrag = (ConnectionSearchFragment) mStacks.get(Tabs.B_CONNECTION_TAB).peek();
                // 0 selects the start field; setConnectionTargetStation uses 1 for the
                // destination.
                cFrag.setStationToSet(0);
                cFrag.OnStationSet(station);
                // onResume is called by hand so the fragment shows the new station.
                cFrag.onResume();
            }
        };
        new Handler().postDelayed(setStation, 500);
    }

    /**
     * Set the station as the destination for the connection,
     * in the ConnectionSearchFragment.
     *
     * @param station Station, which should be set.
     */
    public synchronized void setConnectionTargetStation(final Station station) {
        showConnectionSearchFragment();
        Runnable setStation = new Runnable() {
            @Override
            public void run() {
                ConnectionSearchFragment cFrag =
                        (ConnectionSearchFragment) mStacks.get(Tabs.B_CONNECTION_TAB).peek();
                cFrag.setStationToSet(1);
                cFrag.OnStationSet(station);
                cFrag.onResume();
            }
        };
        new Handler().postDelayed(setStation, 500);
    }

    /**
     * Pops back until the connection search fragment is on top of its tab.
     */
    private void showConnectionSearchFragment() {
        onNavigationDrawerItemSelected(1);
        while (!(mStacks.get(Tabs.B_CONNECTION_TAB).peek() instanceof ConnectionSearchFragment)) {
            onBackPressed();
        }
    }
}
