package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Class for wrapping routes.
 * 
 * The {@link Route}s are ordered by their sequence number.
 * 
 */
@DatabaseTable(tableName = "itinerary_results")
public class ItineraryResult implements Serializable {
    /** Generated serial version UID */
    private static final long serialVersionUID = -6753984011214614435L;

    /**
     * Loaded lazily and ordered by the seqNr column of the routes.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "seqNr")
    private Collection<Route> route;

    /**
     * The links and texts are filled through the foreign key of each child that points back here.
     */
    @ForeignCollectionField(eager = false)
    private Collection<InfoLink> infoLink;

    @ForeignCollectionField(eager = false)
    private Collection<InfoText> infoText;

    @DatabaseField
    private Date dateTime;

    @DatabaseField(generatedId = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The InfoLinks of this result.
     * 
     * @return A collection with all the links.
     */
    public Collection<InfoLink> getInfoLinks() {
        return infoLink;
    }

    /**
     * Sets the InfoLinks as attribute of this result object.
     * 
     * @param i
     *            The InfoLinks of this result.
     */
    public void setInfoLinks(Collection<InfoLink> i) {
        infoLink = i;
    }

    /**
     * The InfoTexts of this result.
     * 
     * @return A collection with all the texts.
     */
    public Collection<InfoText> getInfoTexts() {
        return infoText;
    }

    /**
     * Sets the InfoTexts as attribute of this result object.
     * 
     * @param i
     *            The InfoTexts of this result.
     */
    public void setInfoTexts(Collection<InfoText> i) {
        infoText = i;
    }

    /**
     * Obtain all routes stored in this result object.
     * 
     * @return A collection containing the {@link Route}s.
     */
    public Collection<Route> getRoutes() {
        return route;
    }

    /**
     * Sets all routes to this result object.
     * 
     * @param r
     *            A collection of the {@link Route}s.
     */
    public void setRoutes(Collection<Route> r) {
        route = r;
    }

    /**
     * The date and time of this result
     * 
     * @return A date object for the date and time of this result.
     */
    public Date getDateTime() {
        return dateTime;
    }

    /**
     * Set the date and time of this result.
     * 
     * @param date
     *            The date and time of this result.
     */
    public void setDateTime(Date date) {
        dateTime = date;
    }

}
