package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * The class dealing with departure information data of the API.
 * <p>
 * The {@link ServingLine}s are ordered by their sequence number.
 * 
 */
@DatabaseTable(tableName = "departure_monitor_results")
public class DepartureMonitorResult implements Serializable {
    /** Generated serial version UID */
    private static final long serialVersionUID = -1085980950467823735L;

    /**
     * Loaded lazily and ordered by the seqNr column of the serving lines.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "seqNr")
    private Collection<ServingLine> servingLine;

    /**
     * The messages and links are filled through the foreign field of each InfoText or InfoLink
     * that points back here.
     */
    @ForeignCollectionField
    private Collection<InfoText> infoText;

    @ForeignCollectionField
    private Collection<InfoLink> infoLinks;

    /**
     * The date and time this result refers to.
     */
    @DatabaseField
    private Date dateTime;

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Returns all messages concerning the departure monitor request.
     * 
     * @return A collection with all the messages objects.
     */
    public Collection<InfoText> getInfoTexts() {
        return infoText;
    }

    /**
     * Sets all messages concerning the departure monitor request.
     * 
     * @param i
     *            The messages objects as a collection.
     */
    public void setInfoTexts(Collection<InfoText> i) {
        infoText = i;
    }

    /**
     * Returns all links to pages with additional informations for the departure monitor request.
     * 
     * @return A collection with all the links.
     */
    public Collection<InfoLink> getInfoLinks() {
        return infoLinks;
    }

    /**
     * Sets all links to pages with additional informations for the departure monitor request.
     * 
     * @param i
     *            The links as a collection.
     */
    public void setInfoLinks(Collection<InfoLink> i) {
        infoLinks = i;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Collection<ServingLine> getServingLines() {
        return servingLine;
    }

    public void setServingLines(Collection<ServingLine> servingLines) {
        this.servingLine = servingLines;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
