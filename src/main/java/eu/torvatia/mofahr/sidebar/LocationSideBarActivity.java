/*
 * Adds device location to the side bar activity. startLocationListener registers it with whichever
 * of the network and GPS providers are enabled, and onLocationChanged keeps the best fix seen and
 * copies it into one shared Coordinate. A single registered listener is told of each accepted fix.
 * stopLocationListener unregisters; because the Coordinate object is reused, anyone holding it
 * sees later updates.
 */
package eu.torvatia.mofahr.sidebar;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.listener.OnLocationReceivedListener;
import eu.torvatia.mofahr.utils.Permissions;
import eu.torvatia.mofahr.utils.Utils;

/**
 * Activity that is used to control the location of device.
 */
public class LocationSideBarActivity extends AbstractSideBarActivity implements
        LocationListener {

    private LocationManager mLocationManager;
    private Location mCurrentLocation;
    /**
     * Created once in onCreate and updated in place, so every callback passes the same instance.
     */
    private Coordinate mCurrentCoordinate;
    private OnLocationReceivedListener mLocationReceivedListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCurrentCoordinate = new Coordinate();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	}

    public void setOnLocationReceivedListener(OnLocationReceivedListener listener) {
        mLocationReceivedListener = listener;
    }

    public void startLocationListener() {
        // Without location permission nothing is registered and no updates arrive. A minimum time
        // and distance of zero ask for every update each provider delivers.
        if (Permissions.hasLocationPermission(this)) {
            // Update via every enabled provider.
            if (netProviderEnabled()) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
            if (gpsProviderEnabled()) {
                mLocationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        }
    }

    public void stopLocationListener() {
        try {
            // Removes this listener from all the providers it was registered with.
            mLocationManager.removeUpdates(this);
        } catch (Exception e) {
            //Failures while removing the updates are ignored.
        }
    }

    public boolean netProviderEnabled () {
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public boolean gpsProviderEnabled () {
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Check if we have a location.
     *
     * @return True, if location is available. Otherwise false is returned.
     */
    public boolean isLocationAvailable() {
        // Set only by onLocationChanged; mCurrentCoordinate holds lat and lon only after this
        // turns true.
        return mCurrentLocation != null;
    }

    public Coordinate getCurrentCoordinate() {
        return mCurrentCoordinate;
    }


    /**
     * Stores the new location if it is better than the current one
     * and informs the listener about it.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Utils.isBetterLocation decides whether the new fix replaces the stored one; a rejected
        // fix neither changes the coordinate nor reaches the listener.
        if (Utils.isBetterLocation(location, mCurrentLocation)) {
            mCurrentLocation = location;
            mCurrentCoordinate.setLat(mCurrentLocation.getLatitude());
            mCurrentCoordinate.setLon(mCurrentLocation.getLongitude());
            if (mLocationReceivedListener != null) {
                mLocationReceivedListener.onLocationReceived(mCurrentCoordinate);
            }
        }
    }

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
}
