package eu.torvatia.mofahr.ui.map;

import android.graphics.Point;

/**
 * Mercator tile system like microsoft.mappoint.TileSystem, but with its own tile size and the map
 * size in long, so 512 pixel tiles at zoom level 22 (2^31 pixels) do not overflow int.
 */
public final class ModernTileSystem {

	/**
	 * At these latitudes the Mercator map is square, so y reaches exactly 0 and 1 at the edges.
	 */
	private static final double MIN_LATITUDE = -85.05112878;
	private static final double MAX_LATITUDE = 85.05112878;
	private static final double MIN_LONGITUDE = -180;
	private static final double MAX_LONGITUDE = 180;

	/**
	 * Static and shared by every caller, so one setTileSize affects every later projection.
	 */
	private static int mTileSize = 256;

	private ModernTileSystem() {}

	/**
	 * Must match the tile size of the map view, as SimpleMapView sets both.
	 */
	public static void setTileSize(int tileSize) {
		mTileSize = tileSize;
	}

	/**
	 * Width and height of the whole map in pixels at the given zoom level.
	 */
	private static long mapSize(int zoomLevel) {
		// The widening to long comes before the shift, e.g. 512 << 22 is 2^31 = 2147483648, one
		// more than Integer.MAX_VALUE.
		return (long) mTileSize << zoomLevel;
	}

	/**
	 * Pixel position of a point on the map at the given zoom level, clipped to the map; every
	 * pixel of a map of up to 2^31 pixels fits a Point.
	 */
	public static Point latLongToPixelXY(double latitude, double longitude, int zoomLevel, Point reuse) {
		Point out = reuse == null ? new Point() : reuse;
		latitude = clip(latitude, MIN_LATITUDE, MAX_LATITUDE);
		longitude = clip(longitude, MIN_LONGITUDE, MAX_LONGITUDE);

		// Maps longitude to 0..1, e.g. 0 degrees gives 0.5.
		double x = (longitude + 180) / 360;
		double sinLatitude = Math.sin(latitude * Math.PI / 180);
		// Latitude 0 gives sin 0 and log 1 = 0, so y is 0.5; the top of the map is 0.
		double y = 0.5 - Math.log((1 + sinLatitude) / (1 - sinLatitude)) / (4 * Math.PI);

		long mapSize = mapSize(zoomLevel);
		// Adding 0.5 rounds to the nearest pixel, and the clip to mapSize - 1 keeps the value at
		// most 2^31 - 1, which fits the int.
		out.x = (int) clip(x * mapSize + 0.5, 0, mapSize - 1);
		out.y = (int) clip(y * mapSize + 0.5, 0, mapSize - 1);
		return out;
	}

	private static double clip(double n, double minValue, double maxValue) {
		return Math.min(Math.max(n, minValue), maxValue);
	}
}
