/*
 * Persists a saved trip through ORMLite as a pair of start and target stations in the
 * favorite_itineraries table.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A favorite itinerary stored in the database.
 * 
 */
@DatabaseTable(tableName = "favorite_itineraries")
public class FavoriteItinerary implements Serializable {

    /**
     * Serial version ID
     */
    private static final long serialVersionUID = 3320657179995141442L;

    /**
     * As foreign fields, src and trg are stored as the referenced Station's id. After a query only
     * that id is filled in, unless the Station is refreshed.
     */
    @DatabaseField(foreign = true)
    private Station src;

    @DatabaseField(foreign = true)
    private Station trg;

    @DatabaseField(generatedId = true)
    private int id;

    public Station getSrc() {
        return src;
    }

    public void setSrc(Station src) {
        this.src = src;
    }

    public Station getTrg() {
        return trg;
    }

    public void setTrg(Station trg) {
        this.trg = trg;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
