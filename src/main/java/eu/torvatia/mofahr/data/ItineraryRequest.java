package eu.torvatia.mofahr.data;

import java.io.Serializable;
import java.util.Date;

/**
 * The parameters of an itinerary request.
 * 
 */
public class ItineraryRequest implements Serializable {
    /** Generated serial version UID */
    private static final long serialVersionUID = -6752569322488533148L;

    /**
     * Flags for the transport types, one bit each, to be OR'ed into localTrafficBitmask.
     */
    public static final int TRAIN = 0x0001;
    public static final int SUBURBAN_TRAIN = 0x0002;
    public static final int SUBWAY = 0x0004;
    public static final int CITY_RAILWAY = 0x0008;
    public static final int TRAM = 0x0010;
    public static final int CITY_BUS = 0x0020;
    public static final int LOCAL_BUS = 0x0040;
    public static final int FAST_BUS = 0x0080;
    public static final int AERIAL_RAILWAY = 0x0100;
    public static final int SHIP = 0x0200;
    public static final int AST = 0x0400;
    public static final int OTHERS = 0x0800;

    // value of the maximum number of changes that stands for an arbitrary number
    public static final int MAX_CHANGES_ARBITRARY = 9;

    private Station src = null;

    private Station trg = null;

    /**
     * Defaults to the moment the request object is created.
     */
    private Date dateTime = new Date();

    private DateTimeType dateTimeType = DateTimeType.DEPARTURE;

    private boolean advanced = false;

    private String maxChanges = String.valueOf(MAX_CHANGES_ARBITRARY);

    private WalkSpeed walkSpeed = WalkSpeed.NORMAL;

    private LineGroup lines = LineGroup.ALL;

    /**
     * Kept as the String "false" rather than a boolean.
     */
    private String takeBike = "false";

    /**
     * The default walking time is 10 at both ends.
     */
    private int footWayTimeSrc = 10;

    private int footWayTimeTrg = 10;

    // allow departures of trains near to the source station
    private boolean neighborStopAllowed = true;

    // the initial bitmask used for local traffic options, all transport types enabled
    private int localTrafficBitmask = 0x0FFF;

    /**
     * Return the source station
     * 
     * @return The {@link Station} object for the source station.
     */
    public Station getSrc() {
        return src;
    }

    /**
     * Set the source station.
     * 
     * @param st
     *            The source {@link Station} object.
     */

    public void setSrc(Station st) {
        src = st;
    }

    /**
     * Returns the target station.
     * 
     * @return The {@link Station} object for the target.
     */
    public Station getTrg() {
        return trg;
    }

    /**
     * Set the target station.
     * 
     * @param st
     *            A {@link Station} object as the target.
     */
    public void setTrg(Station st) {
        trg = st;
    }

    /**
     * Returns the starting date and time of the itinerary request.
     * 
     * @return The starting date and time of the itinerary request.
     * 
     */
    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Set the {@link Date} object that determines starting date and time for the itinerary request.
     * 
     * @param date
     *            The starting date and time for the itinerary request.
     */
    public void setDateTime(Date date) {
        dateTime = date;
    }

    /**
     * Return the type of the starting date and time for the itinerary request.
     * 
     * @return The type of the starting date and time for the itinerary request.
     */
    public DateTimeType getDateTimeType() {
        return dateTimeType;
    }

    /**
     * Set the type of the starting date and time for the itinerary request. Specified by
     * DateTimeType.
     * 
     * @param dtt
     *            The type of the starting date and time for the itinerary request (DEPARTURE or
     *            ARRIVAL).
     */
    public void setDateTimeType(DateTimeType dtt) {
        dateTimeType = dtt;
    }

    /**
     * Check if the request is in advanced search mode
     * 
     * @return True if the request is in advanced mode.
     */
    public boolean isAdvanced() {
        return advanced;
    }

    /**
     * Set the advanced search mode.
     * 
     * @param b
     *            True or false depending on if the request should be in advanced mode or not.
     */
    public void setAdvanced(boolean b) {
        advanced = b;
    }

    /**
     * Get the currently set number for maximum changes.
     * 
     * @return Maximum of changes between departure and arrival
     */
    public String getMaxChanges() {
        return maxChanges;
    }

    /**
     * Set the maximum of changes during a journey.
     * 
     * @param mc
     *            the desired number of maximum of changes
     */
    public void setMaxChanges(String mc) {
        maxChanges = mc;
    }

    /**
     * Get the walking speed of the user.
     * 
     * @return {@link WalkSpeed} object with average walking speeds.
     */
    public WalkSpeed getWalkSpeed() {
        return walkSpeed;
    }

    /**
     * Set the walking speed.
     * 
     * @param ws
     *            The {@link WalkSpeed} to use.
     */
    public void setWalkSpeed(WalkSpeed ws) {
        walkSpeed = ws;
    }

    /**
     * Get the {@link LineGroup} of affected lines of the line filter.
     * 
     * @return The currently set {@link LineGroup} object. Can be ALL, EXCEPT_ICE or LOCAL_TRAFFIC.
     */
    public LineGroup getLines() {
        return lines;
    }

    /**
     * Set the line filter. Affected lines can be ALL, EXCEPT_ICE or LOCAL_TRAFFIC.
     * 
     * @param lg
     *            {@link LineGroup} object to specify the actual line filter.
     */
    public void setLines(LineGroup lg) {
        lines = lg;
    }

    /**
     * Determines if a bike can be taken on the journey.
     * 
     * @return The current status of taking a bike
     */
    public String getTakeBike() {
        return takeBike;
    }

    /**
     * Set the possibility of taking a bike.
     * 
     * @param fb
     *            The status of taking a bike.
     */

    public void setTakeBike(String fb) {
        takeBike = fb;
    }

    /**
     * Get the walking time from the origin to the departure station.
     * 
     * @return The walking time from the origin to the departure station.
     */
    public int getFootWayTimeSrc() {
        return footWayTimeSrc;
    }

    /**
     * Set the walking time from the origin to the departure station.
     * 
     * @param fb
     *            The desired walking time from the origin to the departure station.
     */
    public void setFootWayTimeSrc(int fb) {
        footWayTimeSrc = fb;
    }

    /**
     * Get the walking time from the target station to the final destination.
     * 
     * @return The walking time from the target station to the final destination.
     */
    public int getFootWayTimeTrg() {
        return footWayTimeTrg;
    }

    /**
     * Set the walking time from the target station to the final destination.
     * 
     * @param ft
     *            The desired walking time from the target station to the final destination.
     */
    public void setFootWayTimeTrg(int ft) {
        footWayTimeTrg = ft;
    }

    /**
     * Determines if departures from a neighboring station are allowed.
     * 
     * @return True when neighbor stops are allowed.
     */
    public boolean getNeighborStopAllowed() {
        return neighborStopAllowed;
    }

    /**
     * Set if departures from a neighboring station are allowed.
     * 
     * @param nsa
     *            True if neighbor stops are allowed.
     */
    public void setNeighborStopAllowed(boolean nsa) {
        neighborStopAllowed = nsa;
    }

    /**
     * Get the local traffic options.
     * 
     * @return The bitmask for local traffic options.
     */
    public int getLocalTrafficBitmask() {
        return localTrafficBitmask;
    }

    /**
     * Set raw bitmask for the local traffic options.
     * @param localTraffics
     *            The bitmask for local traffic options.
     */
    public void setLocalTrafficBitmask(int localTraffics) {
        // The bitmask is stored as given, and bits outside 0x0FFF are not cleared.
        localTrafficBitmask = localTraffics;
    }
}
