/*
 * ORMLite entity for the path_coordinates table: a Coordinate extended with a sequence number and
 * an optional foreign link to a PartialRoute, so that the points of one leg can be stored and read
 * back in order.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "path_coordinates")
public class PathCoordinate extends Coordinate {

    private static final long serialVersionUID = 3172199658103849287L;
    @DatabaseField
    private int seqNr;
    @DatabaseField(canBeNull = true, foreign = true)
    private PartialRoute partialRoute;

    public PathCoordinate() {
        super();
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }

    public PartialRoute getPartialRoute() {
        return partialRoute;
    }

    public void setPartialRoute(PartialRoute partialRoute) {
        this.partialRoute = partialRoute;
    }
}
