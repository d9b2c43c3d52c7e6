package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A coordinate given both as X/Y values and as latitude/longitude.
 */
@DatabaseTable(tableName = "coordinates")
public class Coordinate implements Serializable {
    /** Generated serial version UID. */
    private static final long serialVersionUID = -4364429830134812956L;

    /**
     * Stored next to lat and lon. Nothing here keeps the two pairs consistent.
     */
    @DatabaseField
    private long coordX;

    @DatabaseField
    private long coordY;

    @DatabaseField
    private double lat;

    @DatabaseField
    private double lon;

    /**
     * The ORM assigns this id on insert, so it is 0 until the object has been stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Returns the Y coordinate represented as a <code>long</code> value.
     * 
     * @return A long with the Y coordinate.
     */
    public long getCoordY() {
        return coordY;
    }

    /**
     * Sets the Y coordinate.
     * 
     * @param y
     *            A long containing the Y coordinate.
     */
    public void setCoordY(long y) {
        coordY = y;
    }

    /**
     * Returns the latitude.
     * 
     * @return A double with the latitude.
     */
    public double getLat() {
        return lat;
    }

    /**
     * Sets the latitude.
     * 
     * @param d
     *            A double with the latitude.
     */
    public void setLat(double d) {
        lat = d;
    }

    /**
     * Returns the longitude.
     * 
     * @return A double with the longitude.
     */
    public double getLon() {
        return lon;
    }

    /**
     * Sets the longitude.
     * 
     * @param d
     *            A double with the longitude.
     */
    public void setLon(double d) {
        lon = d;
    }

    /**
     * Returns the X coordinate represented as a <code>long</code> value.
     * 
     * @return A long with the X coordinate.
     */
    public long getCoordX() {
        return coordX;
    }

    /**
     * Sets the X coordinate.
     * 
     * @param x
     *            A long containing the X coordinate.
     */
    public void setCoordX(long x) {
        coordX = x;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
