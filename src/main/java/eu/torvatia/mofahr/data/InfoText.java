package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Class to represent info texts attached to results, lines, stations and routes.
 * 
 */
@DatabaseTable(tableName = "info_texts")
public class InfoText implements Serializable {
    /** Generated serial version UID */
    private static final long serialVersionUID = -8457165026008315481L;

    @DatabaseField
    private String text;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * As with InfoLink, each nullable foreign key names one possible owner, and nothing forces
     * exactly one of them to be set.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of a DepartureMonitorResult
    private DepartureMonitorResult departuresMonitorResult;

    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of a ServingLine
    private ServingLine servingLine;

    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of TimeStation
    private TimeStation timeStation;

    @DatabaseField(canBeNull = true, foreign = true)
    private ItineraryResult connectionResult;

    @DatabaseField(canBeNull = true, foreign = true)
    private PartialRoute partialRoute;

    /**
     * Get the text content of this InfoText.
     * 
     * @return A String containing the text content of that InfoText.
     */
    public String getText() {
        return text;
    }

    /**
     * Set text content of this InfoText.
     * 
     * @param s
     *            The text content of this InfoText.
     */
    public void setText(String s) {
        text = s;
    }

    /**
     * Get the database ID.
     * 
     * @return The ID of this InfoText in the database.
     */
    public int getId() {
        return id;
    }

    /**
     * Set ID this InfoText has in the database.
     * 
     * @param i
     *            The database ID
     */
    public void setId(int i) {
        id = i;
    }

    /**
     * Return a reference to the DepartureMonitorResult object this InfoText is associated with.
     * 
     * @return The DepartureMonitorResult object this InfoText is associated with, or null.
     */
    public DepartureMonitorResult getDeparturesMonitorResult() {
        return departuresMonitorResult;
    }

    /**
     * Set the DepartureMonitorResult this InfoText is associated with.
     * 
     * @param i
     *            A reference to a {@link DepartureMonitorResult} object.
     */
    public void setDeparturesMonitorResult(DepartureMonitorResult i) {
        departuresMonitorResult = i;
    }

    /**
     * Get a reference to the {@link ServingLine} object this InfoText is associated with.
     * 
     * @return The reference this InfoText is associated with, or null.
     */
    public ServingLine getServingLine() {
        return servingLine;
    }

    /**
     * Set the ServingLine this InfoText is associated with.
     * 
     * @param i
     *            A reference to a {@link ServingLine} object.
     */
    public void setServingLine(ServingLine i) {
        servingLine = i;
    }

    /**
     * Get a reference to the {@link TimeStation} object this InfoText is associated with.
     * 
     * @return The reference this InfoText is associated with, or null.
     */
    public TimeStation getTimeStation() {
        return timeStation;
    }

    /**
     * Set the TimeStation this InfoText is associated with.
     * 
     * @param i
     *            A reference to a {@link TimeStation} object.
     */
    public void setTimeStation(TimeStation i) {
        timeStation = i;
    }

    /**
     * Get a reference to the {@link ItineraryResult} object this InfoText is associated with.
     * 
     * @return The reference this InfoText is associated with, or null.
     */
    public ItineraryResult getConnectionResult() {
        return connectionResult;
    }

    /**
     * Set the ItineraryResult this InfoText is associated with.
     * 
     * @param i
     *            A reference to an {@link ItineraryResult} object.
     */
    public void setConnectionResult(ItineraryResult i) {
        connectionResult = i;
    }

    /**
     * Get a reference to the {@link PartialRoute} object this InfoText is associated with.
     * 
     * @return The reference this InfoText is associated with, or null.
     */
    public PartialRoute getPartialRoute() {
        return partialRoute;
    }

    /**
     * Set the {@link PartialRoute} this InfoText is associated with.
     * 
     * @param i
     *            A reference to a {@link PartialRoute} object.
     */
    public void setPartialRoute(PartialRoute i) {
        partialRoute = i;
    }
}
