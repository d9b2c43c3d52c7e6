package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * The PartialRoute class represents a single step of a multi-step {@link Route}.
 */
@DatabaseTable(tableName = "partial_routes")
public class PartialRoute implements Serializable {
    /** Generated serial version UID */
    private static final long serialVersionUID = -4465090045382362003L;

    @ForeignCollectionField(eager = false)
    private Collection<InfoLink> infoLinks;

    @ForeignCollectionField(eager = false)
    private Collection<InfoText> infoText;

    /**
     * The time stations and path points are loaded lazily and ordered by their seqNr columns.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "seqNr")
    private Collection<TimeStation> timeStation;

    @ForeignCollectionField(eager = false, orderColumnName = "seqNr")
    private Collection<PathCoordinate> pathCoordinates;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Only the foreign key is stored, and the owning route orders its partial routes by seqNr.
     */
    @DatabaseField(foreign = true)
    private Route route;

    /**
     * Sets the position of this step within its route, since the route's collection is ordered by
     * this column.
     */
    @DatabaseField
    private int seqNr;

    @DatabaseField
    private boolean monitored;

    @DatabaseField
    private String lineDirection;

    @DatabaseField
    private String lineName;

    @DatabaseField
    private String lineKey;

    @DatabaseField
    private String subNetwork;

    /**
     * The transport type is kept as a raw int, and nothing here checks its range.
     */
    @DatabaseField
    private int lineType;

    @DatabaseField
    private int delay;

    /**
     * The start and end stations are stored as serialized blobs, not as foreign rows, so changing
     * the TimeStation class can break rows that are already stored.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private TimeStation startStation;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private TimeStation endStation;

    /**
     * Get the {@link TimeStation} at the start station of this tour.
     * 
     * @return {@link TimeStation} at the beginning of this tour.
     */
    public TimeStation getStartStation() {
        return startStation;
    }

    /**
     * @param ts
     *            The {@link TimeStation} at the start station of this tour.
     */
    public void setStartStation(TimeStation ts) {
        startStation = ts;
    }

    /**
     * Get the {@link TimeStation} at the end station of this tour.
     * 
     * @return {@link TimeStation} at the end of this tour.
     */
    public TimeStation getEndStation() {
        return endStation;
    }

    /**
     * @param ts
     *            The {@link TimeStation} at the end station of this tour.
     */
    public void setEndStation(TimeStation ts) {
        endStation = ts;
    }

    /**
     * Return a reference to set Route.
     * 
     * @return Return {@link Route}.
     */
    public Route getRoute() {
        return route;
    }

    /**
     * Set the Route that this partial route belongs to.
     * 
     * @param ro
     *            {@link Route} reference.
     */
    public void setRoute(Route ro) {
        route = ro;
    }

    /**
     * Return the sequence number of this partial route
     * 
     * @return Sequence number of this partial Route in Route
     */
    public int getSeqNr() {
        return seqNr;
    }

    /**
     * Set the sequence number of the partial Route
     * 
     * @param i
     *            Sequence number of partial Route in Route
     */
    public void setSeqNr(int i) {
        seqNr = i;
    }

    /**
     * Return attribute for checking if this partial route allows departure monitoring.
     * 
     * @return True if departure monitoring is allowed, false otherwise.
     */
    public boolean isMonitored() {
        return monitored;
    }

    /**
     * Set if departure monitoring for this partial route is allowed.
     * 
     * @param b
     *            True if departure monitoring is allowed, false otherwise.
     */
    public void setMonitored(boolean b) {
        monitored = b;
    }

    public Collection<InfoText> getInfoTexts() {
        return infoText;
    }

    public void setInfoTexts(Collection<InfoText> infoTexts) {
        infoText = infoTexts;
    }

    /**
     * Get the delay for this part of the journey.
     * 
     * @return Delay for this part as an integer.
     */
    public int getDelay() {
        return delay;
    }

    /**
     * Set the delay for this part of the journey.
     * 
     * @param i
     *            The delay for this part as an integer.
     */
    public void setDelay(int i) {
        delay = i;
    }

    /**
     * Return ID of this partial route in database.
     * 
     * @return ID of this partial route in database.
     */
    public int getId() {
        return id;
    }

    /**
     * Set ID of this partial route.
     * 
     * @param i
     *            New ID of the partial route in database.
     */
    public void setId(int i) {
        id = i;
    }

    /**
     * Get the direction of the vehicle.
     * 
     * @return Direction of the vehicle as a String.
     */
    public String getLineDirection() {
        return lineDirection;
    }

    /**
     * Set the direction name of the vehicle.
     * 
     * @param s
     *            The direction name of the vehicle as a String.
     */
    public void setLineDirection(String s) {
        lineDirection = s;
    }

    /**
     * Get the line name of this partial route.
     * 
     * @return Line name of this partial route, e.g. "S5" or "U2".
     */
    public String getLineName() {
        return lineName;
    }

    /**
     * Set the line name of this partial route.
     * 
     * @param s
     *            Line name of this partial route, e.g. "S5" or "U2".
     */
    public void setLineName(String s) {
        lineName = s;
    }

    /**
     * Get the line key as a string of this partial route.
     * 
     * @return line key of this partial route.
     */
    public String getLineKey() {
        return lineKey;
    }

    /**
     * Set the line key of this partial route.
     * 
     * @param s
     *            Line key of this partial route.
     */
    public void setLineKey(String s) {
        lineKey = s;
    }

    /**
     * Get the subnetwork of this partial route.
     * 
     * @return Subnetwork as a string.
     */
    public String getSubNetwork() {
        return subNetwork;
    }

    /**
     * Set the value of the subnetwork of this partial route.
     * 
     * @param s
     *            Subnetwork as a String.
     */
    public void setSubNetwork(String s) {
        subNetwork = s;
    }

    /**
     * Returns the type of transportation of this partial route.
     * 
     * @return The type of transportation.
     */
    public int getLineType() {
        return lineType;
    }

    /**
     * Set type of transportation.
     * 
     * @param s
     *            Type of transportation.
     */
    public void setLineType(int s) {
        lineType = s;
    }

    /**
     * Gets the information links of this partial route.
     * 
     * @return A collection of {@link InfoLink}s.
     */
    public Collection<InfoLink> getInfoLinks() {
        return infoLinks;
    }

    /**
     * Sets the information links for this PartialRoute.
     * 
     * @param i
     *            The concerning information links.
     */
    public void setInfoLinks(Collection<InfoLink> i) {
        infoLinks = i;
    }

    /**
     * Get the times and places of a {@link PartialRoute}.
     * 
     * @return A collection of {@link TimeStation} of which every one represents a place where the
     *         line traverses.
     */
    public Collection<TimeStation> getTimeStations() {
        return timeStation;
    }

    /**
     * Set the time stations of the partial route.
     * 
     * @param t
     *            A collection of {@link TimeStation}s representing the stations that the line
     *            passes (or stops at)
     */
    public void setTimeStations(Collection<TimeStation> t) {
        timeStation = t;
    }

    /**
     * Get all the coordinates (path segments) that make up this partial route.
     * 
     * @return A collection of {@link PathCoordinate} objects.
     */
    public Collection<PathCoordinate> getPathCoordinates() {
        return pathCoordinates;
    }

    /**
     * Replace existing coordinate collection with a new one.
     * 
     * @param list
     *            A collection of {@link PathCoordinate} objects
     */
    public void setPathCoordinates(Collection<PathCoordinate> list) {
        pathCoordinates = list;
    }

}
