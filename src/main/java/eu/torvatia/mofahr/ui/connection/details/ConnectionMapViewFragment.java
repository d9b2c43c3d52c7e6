/*
 * Draws one partial route on an osmdroid map. Each path coordinate is converted from Bessel to
 * latitude and longitude, and the points are joined into a line overlay. The first and last points
 * get start and end flag markers, and tapping either one toasts the leg's start or end station
 * name. Zoom and center are based only on those two end points, not on the rest of the path. The
 * leg comes from the constructor or from the saved bundle, and it must be present before
 * onCreateView reads it.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.PathCoordinate;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.formatter.CoordinateConverter;
import eu.torvatia.mofahr.formatter.DimensionConverter;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.map.SafePathOverlay;

import java.util.ArrayList;
import java.util.Iterator;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class ConnectionMapViewFragment extends AbstractContentFragment {
	/**
	 * Microdegrees per unit of the halving counter in zoomToCenter; at zoom 7 the threshold is
	 * 1024 × 1500 = 1,536,000.
	 */
	private static final int ZOOM_FACTOR = 1500;

	private MapView mMap;
	private PartialRoute mRoute;

	public ConnectionMapViewFragment() {
		super();
	}

	@SuppressLint("ValidFragment")
	public ConnectionMapViewFragment(PartialRoute route) {
		super();
		mRoute = route;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map_view_layout, container, false);

		// Must run before mRoute is read below.
		restore(savedInstanceState);

		mMap = (MapView) v.findViewById(R.id.departure_map_view);
		mMap.setBuiltInZoomControls(true);
		mMap.setMultiTouchControls(true);
		mMap.setBackgroundColor(getResources().getColor(R.color.background));

		Iterator<PathCoordinate> coordinate = mRoute.getPathCoordinates()
				.iterator();

		ArrayList<GeoPoint> points = new ArrayList<>();

		while (coordinate.hasNext()) {
			PathCoordinate c = coordinate.next();
			// Called for its effect on c, whose latitude and longitude are read right after.
			CoordinateConverter.getInstance().calcLatLonFromBessel(c);
			GeoPoint gp = new GeoPoint(
					c.getLat(),
					c.getLon());
			points.add(gp);
		}

		ResourceProxy resourceProxy = new DefaultResourceProxyImpl(
				getActivity().getApplicationContext());

		ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
		// Path settings
		SafePathOverlay pOverlay = new SafePathOverlay(
				getResources().getColor(R.color.map_line_color),
				DimensionConverter.dpToPxFloat(
						getActivity().getApplicationContext(), 5),
				resourceProxy);
		// An empty path gets no markers and no zoom change; a single point puts both flags on the
		// same spot.
		if (points.size() > 0) {
			GeoPoint start = points.get(0);
			GeoPoint target = points.get(points.size() - 1);
			OverlayItem strt = new OverlayItem(null, null, start);
			OverlayItem trgt = new OverlayItem(null, null, target);
			// Flag Images
			strt.setMarker(getResources().getDrawable(R.drawable.ic_startflag));
			strt.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
			trgt.setMarker(getResources().getDrawable(R.drawable.ic_endflag));
			trgt.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
			// The start flag is added first, so the tap listener sees index 0 as the start and
			// index 1 as the end.
			items.add(strt);
			items.add(trgt);
			zoomToCenter(start, target);
		}

		for (GeoPoint g : points) {
			pOverlay.addPoint(g);
		}

		ItemizedIconOverlay<OverlayItem> stationOverlay = new ItemizedIconOverlay<OverlayItem>(
				items,
				new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {

					@Override
					public boolean onItemLongPress(int i, OverlayItem item) {
						return false;
					}

					@Override
					public boolean onItemSingleTapUp(int i, OverlayItem item) {
						// Toast message when touching start or end station
						if (i == 0) {
							Toast.makeText(
									ConnectionMapViewFragment.this.getActivity(),
									ConnectionMapViewFragment.this.mRoute
											.getStartStation().getStation()
											.getName(), Toast.LENGTH_SHORT)
									.show();
						} else if (i == 1) {
							Toast.makeText(
									ConnectionMapViewFragment.this.getActivity(),
									ConnectionMapViewFragment.this.mRoute
											.getEndStation().getStation()
											.getName(), Toast.LENGTH_SHORT)
									.show();
						}
						// Returning true consumes the tap, even on an index that shows no toast.
						return true;
					}
				}, resourceProxy);
		// The path is added before the markers, so osmdroid draws the flags on top of the line.
		mMap.getOverlays().add(pOverlay);
		mMap.getOverlays().add(stationOverlay);
		mMap.invalidate();

		return v;
	}

	/**
	 * Takes the larger of the absolute latitude and longitude spans in microdegrees. Starting at
	 * zoom 7 with i = 1024, it stops at the first level where i × 1500 is below that span, halving
	 * i at each step. A span of 100,000 stops at zoom 11, where the threshold is 96,000. Any
	 * non-zero span stops by zoom 18, because i has reached 0 there, while a span of 0 leaves the
	 * loop with zoom 19.
	 */
	private void zoomToCenter(GeoPoint start, GeoPoint target) {
		MapController controller = (MapController) mMap.getController();
		int lat = start.getLatitudeE6() - target.getLatitudeE6();
		lat = (lat < 0) ? -1 * lat : lat;
		int lon = start.getLongitudeE6() - target.getLongitudeE6();
		lon = (lon < 0) ? -1 * lon : lon;
		int maxDistance = lat > lon ? lat : lon;
		int i = 1024;
		int zoomLevel = 7;
		for (; zoomLevel <= 18; zoomLevel++) {
			if ((i * ZOOM_FACTOR) < maxDistance) {
				break;
			}
			i /= 2;
		}
		controller.setZoom(zoomLevel);
		// Each coordinate is the integer mean of the two end points.
		GeoPoint middle = new GeoPoint((start.getLatitudeE6()
				+ target.getLatitudeE6()) / 2,
				(start.getLongitudeE6() + target.getLongitudeE6()) / 2);
		controller.setCenter(middle);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the leg is saved; there is no parent name to keep.
		outState.putSerializable("SAVESTATE", new SavedInstance(mRoute, null));
		super.onSaveInstanceState(outState);
	}

	private void restore(Bundle bundle) {
		if (bundle != null && bundle.containsKey("SAVESTATE")) {
			SavedInstance savedInstance = (SavedInstance) bundle
					.getSerializable("SAVESTATE");
			mRoute = savedInstance.getPartialRoute(getActivity());
		}
	}

	@Override
	protected String getTitle() {
		return getString(R.string.connection_details_route);
	}
}
