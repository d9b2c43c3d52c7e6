package eu.torvatia.mofahr.formatter;

import com.jhlabs.map.MyPoint;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionFactory;

import eu.torvatia.mofahr.data.Coordinate;

/**
 * Converter, which converts BesselCoordinates to LatLon or vice versa.
 */
public class CoordinateConverter {

    /**
     * Lazily created on first getInstance call; the projection is built once and shared by all
     * callers.
     */
    private static CoordinateConverter instance = null;
    private Projection tMerc;

    private CoordinateConverter() {
        // Transverse Mercator on the Bessel ellipsoid with central meridian 9 and false easting
        // 3500000, with a datum shift given as three towgs84 values.
        String[] tMercParams = {"+proj=tmerc",
                "+lat_0=0",
                "+lon_0=9",
                "+k=1",
                "+x_0=3500000",
                "+y_0=0",
                "+ellps=bessel",
                "+datum=potsdam",
                "+units=m",
                "+no_defs",
                "+towgs84=606.0,23.0,413.0"};
        tMerc = ProjectionFactory.fromPROJ4Specification(tMercParams);
    }

    /**
     * Takes lon/lat from c, writes rounded metric X/Y back into the same object and returns it, so
     * the caller's Coordinate is mutated.
     */
    public Coordinate calcBesselFromLatLon(Coordinate c) {
        MyPoint src = new MyPoint(c.getLon(), c.getLat());
        MyPoint dst = tMerc.transform(src, new MyPoint());
        //shift x and y by fixed correction values
        dst.x += 61;
        // Y is offset and then mirrored against 6160000, so larger northings give smaller Y
        // values; calcLatLonFromBessel undoes these steps in reverse order.
        dst.y += 150;
        dst.y = 6160000 - dst.y;
        c.setCoordX(Math.round(dst.x));
        c.setCoordY(Math.round(dst.y));
        return c;
    }

    /**
     * Inverse of calcBesselFromLatLon: reads X/Y, undoes the mirror and the offsets, then writes
     * lon/lat into c.
     */
    public Coordinate calcLatLonFromBessel(Coordinate c) {
        MyPoint src = new MyPoint(c.getCoordX(), c.getCoordY());
        // The mirror must be undone before the offsets, because the forward path applied the
        // offsets first.
        src.y = 6160000 - src.y;
        //shift back to correct the shifting done in calcBesselFromLatLon
        src.x -= 61;
        src.y -= 150;
        MyPoint dst = tMerc.inverseTransform(src, new MyPoint());
        c.setLon(dst.x);
        c.setLat(dst.y);

        return resolveEfaChange(c);
    }

    /**
     * If EFA routing device sends lat, lon code -90.0, set XY coordinates to lat
     * and lon.
     */
    private Coordinate resolveEfaChange(Coordinate c) {
        // Exact comparison against the marker value -90.0; in that case X/Y are taken as degrees
        // scaled by 1e7, e.g. 485000000 becomes 48.5.
        if (c.getLat() == -90.0) {
            c.setLat(c.getCoordY() / 1e7);
            c.setLon(c.getCoordX() / 1e7);
        }
        return c;
    }

    /**
     * Not synchronized; two threads calling at once can each build an instance.
     */
    public static CoordinateConverter getInstance() {
        if (instance == null) {
            instance = new CoordinateConverter();
        }
        return instance;
    }
}
