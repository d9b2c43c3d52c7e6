/*
 * Shows an osmdroid map at zoom 14, centred on the station's coordinate, with one end-flag marker
 * named after the station; tapping the marker shows the name in a toast. The coordinate and name
 * come from the constructor or from the bundle read at the start of onCreateView. The coordinate
 * is passed to the Bessel converter before its latitude and longitude are read.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.formatter.CoordinateConverter;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;

import java.util.ArrayList;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class StationPlanMapViewFragment extends AbstractContentFragment {

    private Coordinate mCoordinate;
    private String mStationName;
    private MapView mMap;

    private static final int ZOOM_LEVEL = 14;

    public StationPlanMapViewFragment() {
    }

    @SuppressLint("ValidFragment")
    public StationPlanMapViewFragment(Coordinate coordinate, String stationName) {
        mCoordinate = coordinate;
        mStationName = stationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.map_view_layout, container, false);
        // This must come before the coordinate is used below, or a recreated fragment would work
        // on a null coordinate.
        restore(savedInstanceState);
        mMap = (MapView) v.findViewById(R.id.departure_map_view);
        mMap.setBuiltInZoomControls(true);
        mMap.setMultiTouchControls(true);
        mMap.setBackgroundColor(getResources().getColor(R.color.background));
        mMap.getController().setZoom(ZOOM_LEVEL);
        // The return value is ignored, and the latitude and longitude read next come from the same
        // coordinate object.
        CoordinateConverter.getInstance().calcLatLonFromBessel(mCoordinate);
        GeoPoint gp = new GeoPoint(mCoordinate.getLat(), mCoordinate.getLon());
        mMap.getController().setCenter(gp);
        ResourceProxy resourceProxy = new DefaultResourceProxyImpl(getActivity().getApplicationContext());
        ArrayList<OverlayItem> items = new ArrayList<>();
        OverlayItem oItem = new OverlayItem(mStationName, mStationName, gp);
        oItem.setMarker(getResources().getDrawable(R.drawable.ic_endflag));
        // BOTTOM_CENTER puts the foot of the flag on the station point instead of the icon's
        // centre.
        oItem.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
        items.add(oItem);
        ItemizedIconOverlay<OverlayItem> stationOverlay = new ItemizedIconOverlay<OverlayItem>(items,
                new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
                    @Override
                    public boolean onItemSingleTapUp(int i, OverlayItem item) {
                        Toast.makeText(getActivity(), mStationName, Toast.LENGTH_LONG).show();
                        // Returning true consumes the tap, while the long press returns false so
                        // it is not handled here.
                        return true;
                    }

                    @Override
                    public boolean onItemLongPress(int i, OverlayItem item) {
                        return false;
                    }
                }, resourceProxy);
        mMap.getOverlays().add(stationOverlay);
        // Redraws the map so the overlay added above appears.
        mMap.invalidate();
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The coordinate is stored directly as a Serializable, and restore casts it back under the
        // same key.
        outState.putSerializable("SAVESTATE", mCoordinate);
        outState.putString("STATIONNAME", mStationName);
        super.onSaveInstanceState(outState);
    }

    private void restore(Bundle bundle) {
        if (bundle != null && bundle.containsKey("SAVESTATE")) {
            mCoordinate = (Coordinate) bundle.getSerializable("SAVESTATE");
            mStationName = bundle.getString("STATIONNAME");
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.connection_details_station_plan_map);
    }
}
