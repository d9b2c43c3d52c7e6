/*
 * Maps one stop finder search to a row of stop_finder_results through ORMLite, with a stored time
 * and the found Station rows linked back to it by foreign key.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;

/**
 * Class for wrapping the {@link Station}s found for a search text.
 */
@DatabaseTable(tableName = "stop_finder_results")
public class StopFinderResult implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private Date dateTime;

    /**
     * With eager set to false, each iteration queries the stations table, so Station must hold a
     * foreign field pointing back to this result.
     */
    @ForeignCollectionField(eager = false)
    private Collection<Station> stations;

    /**
     * Stays 0 until the database assigns an id when the row is created.
     */
    public int getId() {
        return id;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Collection<Station> getStations() {
        return stations;
    }

    public void setStations(Collection<Station> stations) {
        this.stations = stations;
    }
}
