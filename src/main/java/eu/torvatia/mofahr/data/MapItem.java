package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A map of a station, such as a station plan, given by the URL of its file.
 */
@DatabaseTable(tableName = "map_items")
public class MapItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * ORMLite assigns the id when the row is inserted; it is 0 before that.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * The address of the map file, stored as a plain string.
     */
    @DatabaseField
    private String url;

    /**
     * Only the foreign key of the station is stored in this table.
     */
    @DatabaseField(foreign = true)
    private Station station;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }
}
