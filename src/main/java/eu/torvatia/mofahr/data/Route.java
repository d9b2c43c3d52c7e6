/*
 * ORMLite entity for the routes table, describing one route of an itinerary result: number of
 * changes, a sequence number and a net string. It also holds lazy child collections of partial
 * routes, ticket groups and bookings. Each child table points back to this row through its own
 * foreign field, and ORMLite fills these collections only for Route objects read through a DAO.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = "routes")
public class Route implements Serializable {

    private static final long serialVersionUID = -1920200355876296232L;
    /**
     * Assigned by the database when the row is created, so it stays 0 until the route is inserted.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private int changes;
    @DatabaseField
    private int seqNr;
    @DatabaseField
    private String net;

    /**
     * Only the owning result's id is stored, so a queried Route has just that id filled in unless
     * the object is refreshed.
     */
    @DatabaseField(foreign = true)
    private ItineraryResult itineraryResult;

    /**
     * Lazy collection, loaded when iterated and sorted by the child table's seqNr column, so
     * partial routes come back in their stored order.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "seqNr")
    private Collection<PartialRoute> partialRoute;
    @ForeignCollectionField(eager = false)
    private Collection<GenericTicketGroup> genericTicketGroups;
    /**
     * Bookings come back sorted by the prFrom column of their table, not by insertion order.
     */
    @ForeignCollectionField(eager = false, orderColumnName = "prFrom")
    private Collection<Booking> bookings;

    /**
     * Accessors named for a connection result that read and write the itineraryResult field.
     */
    public ItineraryResult getConnectionResult() {
        return itineraryResult;
    }

    public void setConnectionResult(ItineraryResult connectionResult) {
        this.itineraryResult = connectionResult;
    }

    public Route() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getChanges() {
        return changes;
    }

    public void setChanges(int changes) {
        this.changes = changes;
    }

    public int getSeqNr() {
        return seqNr;
    }

    public void setSeqNr(int seqNr) {
        this.seqNr = seqNr;
    }

    public Collection<Booking> getBookings() {
        return bookings;
    }

    public void setBookings(Collection<Booking> bookings) {
        this.bookings = bookings;
    }

    public Collection<PartialRoute> getPartialRoutes() {
        return partialRoute;
    }

    public void setPartialRoutes(Collection<PartialRoute> partialRoutes) {
        this.partialRoute = partialRoutes;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    /**
     * @return the ticketGroups
     */
    public Collection<GenericTicketGroup> getGenericTicketGroups() {
        return genericTicketGroups;
    }

    /**
     * @param groups the ticketGroups to set
     */
    public void setGenericTicketGroups(Collection<GenericTicketGroup> groups) {
        this.genericTicketGroups = groups;
    }
}
