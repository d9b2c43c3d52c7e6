/*
 * ORMLite entity for the serving_lines table: one line entry with its number, name, direction,
 * platform, delay, monitored flag, time and line type. Foreign fields tie it to its
 * DepartureMonitorResult and its Station, and both are stored as ids. Info texts and info links
 * are lazy child collections that ORMLite loads through the matching foreign field in those
 * tables. The class is Serializable, so all of its fields, the loaded child collections included,
 * travel as one object graph when it is serialized.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

@DatabaseTable(tableName = "serving_lines")
public class ServingLine implements Serializable {

    private static final long serialVersionUID = -8174558366364828756L;
    /**
     * Generated by the database on insert; it is 0 on an instance that was never saved.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Only the owning result's id is kept in this table, so after a query this object carries just
     * that id unless it is refreshed.
     */
    @DatabaseField(foreign = true)
    private DepartureMonitorResult departuresMonitorResult;
    /**
     * Stored the same way, as the station's id.
     */
    @DatabaseField(foreign = true)
    private Station station;
    @DatabaseField
    private String lineNumber;
    @DatabaseField
    private String lineName;
    @DatabaseField
    private String lineDirection;
    @DatabaseField
    private String platform;
    /**
     * Plain int with no unit fixed here; a row that never set it reads back as 0.
     */
    @DatabaseField
    private int delay;
    @DatabaseField
    private boolean monitored;
    /**
     * Only stored; this class applies no ordering or uniqueness to it.
     */
    @DatabaseField
    private int seqNr;
    @DatabaseField
    private Date dateTime;
    /**
     * Raw int code, not an enum, so any int value can be stored.
     */
    @DatabaseField
    private int lineType;

    /**
     * The field is named infoText but is exposed as getInfoTexts and setInfoTexts; it is null on a
     * new instance and filled only for rows read through a DAO.
     */
    @ForeignCollectionField(eager = false)
    private Collection<InfoText> infoText;
    @ForeignCollectionField(eager = false)
    private Collection<InfoLink> infoLinks;

    public ServingLine() {
    }

    public DepartureMonitorResult getDeparturesMonitorResult() {
        return departuresMonitorResult;
    }

    public void setDeparturesMonitorResult(
            DepartureMonitorResult departuresMonitorResult) {
        this.departuresMonitorResult = departuresMonitorResult;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public Collection<InfoText> getInfoTexts() {
        return infoText;
    }

    public void setInfoTexts(Collection<InfoText> infoTexts) {
        this.infoText = infoTexts;
    }

    public Collection<InfoLink> getInfoLinks() {
        return infoLinks;
    }

    public void setInfoLinks(Collection<InfoLink> infoLinks) {
        this.infoLinks = infoLinks;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public String getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(String lineNumber) {
        this.lineNumber = lineNumber;
    }

    public String getLineName() {
        return lineName;
    }

    public void setLineName(String lineName) {
        this.lineName = lineName;
    }

    public String getLineDirection() {
        return lineDirection;
    }

    public void setLineDirection(String lineDirection) {
        this.lineDirection = lineDirection;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public boolean isMonitored() {
        return monitored;
    }

    public void setMonitored(boolean monitored) {
        this.monitored = monitored;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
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

}
