/*
 * Shows one station on an osmdroid map. The station comes from the constructor or from the
 * saved-state bundle, and onCreateView converts its Bessel coordinate to latitude and longitude,
 * centres the map there at a fixed zoom and adds a flag marker. Tapping the marker shows the
 * station name as a toast.
 */
package eu.torvatia.mofahr.ui.departure;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.formatter.CoordinateConverter;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Provides a MapView to visualize a station
 *
 */
public class DepartureMapViewFragment extends AbstractContentFragment {
	
	/**
	 * Must be set by the station constructor or by restore before onCreateView reads its
	 * coordinate and name.
	 */
	private Station mStation;
	
	private MapView mMap;
	
    /**
     * Fixed zoom level set on every view creation.
     */
    private static final int ZOOM_LEVEL = 14;
	
	public DepartureMapViewFragment(){
		super();
	}

	@SuppressLint("ValidFragment")
	public DepartureMapViewFragment(Station station){
		super();
		mStation = station;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View v = inflater.inflate(R.layout.map_view_layout, container, false);
				
		// Restore runs before the map is set up, because every later step reads mStation.
		restore(savedInstanceState);
		
		mMap = (MapView) v.findViewById(R.id.departure_map_view);
		
		mMap.setBuiltInZoomControls(true);
		mMap.setMultiTouchControls(true);
		mMap.setBackgroundColor(getResources().getColor(R.color.background));
		mMap.getController().setZoom(ZOOM_LEVEL);

		// Called for its effect on the coordinate object, whose latitude and longitude are read on
		// the next line; nothing is returned to this code.
		CoordinateConverter.getInstance().calcLatLonFromBessel(mStation.getCoordinate());
		
		//center the map at the station position
		GeoPoint gp = new GeoPoint(mStation.getCoordinate().getLat(), mStation.getCoordinate().getLon());
		mMap.getController().setCenter(gp);
		
		//create an overlay for the station
		ResourceProxy resourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());

		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		
		OverlayItem oItem = new OverlayItem(mStation.getName(),mStation.getName(),gp);
		oItem.setMarker(getResources().getDrawable(R.drawable.ic_endflag));
		// The marker is anchored at its bottom centre, so the foot of the flag sits on the station
		// point.
		oItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
		items.add(oItem);

		ItemizedIconOverlay<OverlayItem> stationOverlay = new ItemizedIconOverlay<OverlayItem>(items, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

		@Override
		public boolean onItemSingleTapUp(int index, OverlayItem item) {
		// A single tap shows the station name, and returning true marks the tap as handled.
		Toast.makeText(getActivity(), mStation.getName(), Toast.LENGTH_LONG).show();
		return true;
		}

		@Override
		public boolean onItemLongPress(int index, OverlayItem item) {
		// Long presses are not handled, so false lets the map treat them.
		return false;
		}
		}, resourceProxy);
		
		mMap.getOverlays().add(stationOverlay);
		// Redraws the map so the new overlay appears.
		mMap.invalidate();
		
		return v;
	}
	
	/** Saves the station */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the station is saved; the map, zoom and marker are rebuilt from it on recreation.
        outState.putSerializable("SAVESTATE", new SavedInstance(mStation, null));
        super.onSaveInstanceState(outState);
    }

    /* Method to restore last instances from bundle */
    private void restore(Bundle bundle) {

        if ( bundle == null ) return;
        if ( bundle.containsKey("SAVESTATE")){
            SavedInstance savedInstance = (SavedInstance)bundle.getSerializable("SAVESTATE");
            mStation = savedInstance.getStation();
        }
    }
    
    /** Title for ActionBar */
    @Override
    protected String getTitle() {
    	return getString(R.string.departure_station);
    }

}
