/*
 * Maps one row of generic_ticket_groups through ORMLite: a ticket tied by foreign key to its
 * Route, whose GenericTicket rows point back to it through their group column.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

/**
 * The {@link GenericTicket}s that together describe one ticket of a {@link Route}.
 */
@DatabaseTable(tableName = "generic_ticket_groups")
public class GenericTicketGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(foreign = true)
    private Route route;

    /**
     * With eager set to false, ORMLite queries the tickets from the database each time the
     * collection is iterated, so reading it needs the database to be open.
     */
    @ForeignCollectionField(eager = false)
    private Collection<GenericTicket> tickets;

    public Collection<GenericTicket> getTickets() {
        return tickets;
    }

    public void setTickets(Collection<GenericTicket> tickets) {
        this.tickets = tickets;
    }

    public Route getRoute() {
        return route;
    }

    public void setRoute(Route route) {
        this.route = route;
    }
}
