package eu.torvatia.mofahr.formatter;

import static org.junit.Assert.assertEquals;

import eu.torvatia.mofahr.data.Coordinate;

import org.junit.Test;

/**
 * lat/lon to the server's X/Y (calcBesselFromLatLon, used for requests) and back
 * (calcLatLonFromBessel, used for display), on values computed independently.
 */
public class CoordinateConverterTest {
	/**
	 * Each row gives lat and lon in degrees and the X and Y expected for them. The back conversion
	 * allows 2e-5 degrees, about 2.2 m in latitude.
	 */
	private static final double[][] KNOWN = {
			// lat, lon, X, Y
			{51.4508, 7.0131, 3361964, 456325},
			{51.4640, 7.0050, 3361441, 454841},
			{52.0, 8.5, 3465726, 396981},
			{50.0, 6.0, 3285017, 615256}};

	@Test
	public void convertsBothWaysOnKnownValues() {
		// Each direction is checked against the table, not against the other direction, so one
		// error cannot cancel another.
		for (double[] k : KNOWN) {
			Coordinate c = new Coordinate();
			c.setLat(k[0]);
			c.setLon(k[1]);
			CoordinateConverter.getInstance().calcBesselFromLatLon(c);
			assertEquals("X of " + k[0] + "," + k[1], k[2], c.getCoordX(), 1);
			assertEquals("Y of " + k[0] + "," + k[1], k[3], c.getCoordY(), 1);

			Coordinate back = new Coordinate();
			// The cast to long is exact, since the table's X and Y are whole numbers.
			back.setCoordX((long) k[2]);
			back.setCoordY((long) k[3]);
			CoordinateConverter.getInstance().calcLatLonFromBessel(back);
			assertEquals("lat of " + k[2] + "/" + k[3], k[0], back.getLat(), 2e-5);
			assertEquals("lon of " + k[2] + "/" + k[3], k[1], back.getLon(), 2e-5);
		}
	}
}
