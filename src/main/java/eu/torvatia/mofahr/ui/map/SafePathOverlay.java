package eu.torvatia.mofahr.ui.map;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.PathOverlay;

/**
 * PathOverlay that projects its points at the current zoom level through ModernTileSystem.
 * PathOverlay itself projects at the maximum zoom level with int map sizes, which overflows with
 * the 512 pixel tiles SimpleMapView uses on xhdpi screens.
 */
public class SafePathOverlay extends PathOverlay {

	/**
	 * The points as latitude (x) and longitude (y) in micro-degrees; PathOverlay keeps its own list
	 * private, so the points are held here.
	 */
	private final ArrayList<Point> mGeoPoints = new ArrayList<Point>();
	private final Path mSafePath = new Path();
	private final Point mTempPoint = new Point();

	public SafePathOverlay(int color, float width, ResourceProxy resourceProxy) {
		super(color, width, resourceProxy);
	}

	/**
	 * addPoint(IGeoPoint) of PathOverlay ends up here too.
	 */
	@Override
	public void addPoint(int latitudeE6, int longitudeE6) {
		// super is not called, so PathOverlay's own point list stays empty and only this list is
		// drawn.
		mGeoPoints.add(new Point(latitudeE6, longitudeE6));
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Like PathOverlay, nothing is drawn in the shadow pass or for less than two points.
		if (shadow || mGeoPoints.size() < 2) {
			return;
		}
		Projection projection = mapView.getProjection();
		int zoomLevel = projection.getZoomLevel();

		// rewind clears the path but keeps its storage, so a redraw allocates nothing new.
		mSafePath.rewind();
		for (int i = 0; i < mGeoPoints.size(); i++) {
			Point geoPoint = mGeoPoints.get(i);
			// Micro-degrees are scaled back to degrees; x holds the latitude and y the longitude.
			ModernTileSystem.latLongToPixelXY(geoPoint.x * 1E-6, geoPoint.y * 1E-6, zoomLevel, mTempPoint);
			// Turns the map pixel into screen pixels in place, reusing mTempPoint.
			projection.toPixelsFromMercator(mTempPoint.x, mTempPoint.y, mTempPoint);
			if (i == 0) {
				mSafePath.moveTo(mTempPoint.x, mTempPoint.y);
			} else {
				mSafePath.lineTo(mTempPoint.x, mTempPoint.y);
			}
		}
		// mPaint comes from PathOverlay and carries the color and width passed to the constructor.
		canvas.drawPath(mSafePath, mPaint);
	}
}
