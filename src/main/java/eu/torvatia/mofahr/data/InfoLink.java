package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A class to represent links to additional information sites.
 * 
 */
@DatabaseTable(tableName = "info_links")
public class InfoLink implements Serializable {
    private static final long serialVersionUID = -5972690235658577635L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String text;

    @DatabaseField
    private String url;

    /**
     * Each of the nullable foreign keys below ties the link to one kind of owner. Nothing enforces
     * that only one of them is set.
     */
    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of a DepartureMonitorResult
    private DepartureMonitorResult departureMonitorRequest;

    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of a ServingLine
    private ServingLine servingLine;

    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of TimeStation
    private TimeStation timeStation;

    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of an ItineraryResult
    private ItineraryResult connectionResult;

    @DatabaseField(canBeNull = true, foreign = true)
    // set if this object should be part of a PartialRoute
    private PartialRoute connectionRequest;

    /**
     * Compare two InfoLinks by their text or URL
     * 
     * @param il
     *            The other InfoLink to compare to
     * @return True if texts or URLs match, false otherwise.
     */
    public boolean textOrUrlEqual(InfoLink il) {
        // Returns true in four cases: both texts and both URLs are null; both texts are null and
        // the URLs are equal; both texts are equal; or both URLs are null and the texts are equal.
        // Passing a null il throws.
        if ((getText() == null && il.getText() == null && getUrl() == null && il.getUrl() == null) ||
                (getText() == null && il.getText() == null && getUrl() != null && getUrl().equals(il.getUrl())) ||
                (getText() != null && il.getText() != null && getText().equals(il.getText())) ||
                (getUrl() == null && il.getUrl() == null && getText() != null && getText().equals(il.getText()))) {
            return true;
        }
        return false;
    }

    /**
     * Return the database ID.
     * 
     * @return The ID of this InfoLink in the database.
     */
    public int getId() {
        return id;
    }

    /**
     * Set ID this InfoLink has in the database.
     * 
     * @param i
     *            The database ID
     */
    public void setId(int i) {
        id = i;
    }

    /**
     * Get the text content of this InfoLink.
     * 
     * @return A String containing the text content of that InfoLink.
     */
    public String getText() {
        return text;
    }

    /**
     * Set text content of this InfoLink.
     * 
     * @param s
     *            The text content of this InfoLink.
     */
    public void setText(String s) {
        text = s;
    }

    /**
     * Get the link URL.
     * 
     * @return The link URL as a String.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set the link URL of this InfoLink.
     * 
     * @param s
     *            The link URL.
     */
    public void setUrl(String s) {
        url = s;
    }

    /**
     * Return a reference to the DepartureMonitorResult this InfoLink is associated with.
     * 
     * @return The DepartureMonitorResult object this InfoLink is associated with, or null.
     */
    public DepartureMonitorResult getDeparturesMonitorResult() {
        return departureMonitorRequest;
    }

    /**
     * Set the DepartureMonitorResult this InfoLink is associated with.
     * 
     * @param i
     *            A reference to a {@link DepartureMonitorResult} object.
     */
    public void setDeparturesMonitorResult(DepartureMonitorResult i) {
        departureMonitorRequest = i;
    }

    /**
     * Get a reference to the {@link ServingLine} object this InfoLink is associated with.
     * 
     * @return The reference this InfoLink is associated with, or null.
     */
    public ServingLine getServingLine() {
        return servingLine;
    }

    /**
     * Set the ServingLine this InfoLink is associated with.
     * 
     * @param i
     *            A reference to a {@link ServingLine} object.
     */
    public void setServingLine(ServingLine i) {
        servingLine = i;
    }

    /**
     * Get a reference to the {@link TimeStation} object this InfoLink is associated with.
     * 
     * @return The reference this InfoLink is associated with, or null.
     */
    public TimeStation getTimeStation() {
        return timeStation;
    }

    /**
     * Set the TimeStation this InfoLink is associated with.
     * 
     * @param i
     *            A reference to a {@link TimeStation} object.
     */
    public void setTimeStation(TimeStation i) {
        timeStation = i;
    }

    /**
     * Get a reference to the {@link ItineraryResult} object this InfoLink is associated with.
     * 
     * @return The reference this InfoLink is associated with, or null.
     */
    public ItineraryResult getConnectionResult() {
        return connectionResult;
    }

    /**
     * Set the ItineraryResult this InfoLink is associated with.
     * 
     * @param i
     *            A reference to an {@link ItineraryResult} object.
     */
    public void setConnectionResult(ItineraryResult i) {
        connectionResult = i;
    }

    /**
     * Get a reference to the {@link PartialRoute} object this InfoLink is associated with.
     * 
     * @return The reference this InfoLink is associated with, or null.
     */
    public PartialRoute getPartialRoute() {
        return connectionRequest;
    }

    /**
     * Set the PartialRoute this InfoLink is associated with.
     * 
     * @param i
     *            A reference to a {@link PartialRoute} object.
     */
    public void setPartialRoute(PartialRoute i) {
        connectionRequest = i;
    }

}
