/*
 * ORMLite entity for the time_stations table: one stop along a partial route, holding its station,
 * platform, a time, a planned time and a sequence number. The station and the partial route are
 * foreign references stored as ids. Info texts and links are lazy child collections that are read
 * back through those tables' foreign fields. The class is Serializable, so a TimeStation can be
 * passed on as a whole object.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = "time_stations")
public class TimeStation implements Serializable {

    private static final long serialVersionUID = 7438856770663736519L;
    /**
     * Set by the database on create; it stays 0 until the row is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(foreign = true)
    private Station station;
    @DatabaseField
    private String platform;
    /**
     * Only the partial route's id is stored, so a queried TimeStation has just that id set unless
     * it is refreshed.
     */
    @DatabaseField(foreign = true)
    private PartialRoute partialRoute;
    /**
     * Kept apart from dateTimePlan, so both times are stored side by side; either may be null.
     */
    @DatabaseField
    private Date dateTime;
    @DatabaseField
    private Date dateTimePlan;
    @DatabaseField
    private int seqNr;

    /**
     * Null on a new instance; ORMLite fills it lazily only when the object comes from a DAO.
     */
    @ForeignCollectionField(eager = false)
    private Collection<InfoText> infoTexts;
    @ForeignCollectionField(eager = false)
    private Collection<InfoLink> infoLinks;

    public TimeStation() {
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date pTimeStationDateTime) {
        this.dateTime = pTimeStationDateTime;
    }

    public Date getDateTimePlan() {
        return dateTimePlan;
    }

    public void setDateTimePlan(Date pTimeStationDateTimePlan) {
        this.dateTimePlan = pTimeStationDateTimePlan;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public PartialRoute getPartialRoute() {
        return partialRoute;
    }

    public void setPartialRoute(PartialRoute partialRoute) {
        this.partialRoute = partialRoute;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Collection<InfoText> getInfoTexts() {
        return infoTexts;
    }

    public void setInfoTexts(Collection<InfoText> infoTexts) {
        this.infoTexts = infoTexts;
    }

    public Collection<InfoLink> getInfoLinks() {
        return infoLinks;
    }

    public void setInfoLinks(Collection<InfoLink> infoLinks) {
        this.infoLinks = infoLinks;
    }
}
