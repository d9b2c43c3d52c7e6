/*
 * Maps one key and value row of the generic_tickets table through ORMLite, tied by a foreign key
 * to the GenericTicketGroup it belongs to. The database generates the id on insert, and the class
 * offers no setter for it.
 */
package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One key and value pair of a ticket, such as its name or a price.
 */
@DatabaseTable(tableName = "generic_tickets")
public class GenericTicket implements Serializable {
    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String ticket;

    @DatabaseField
    private String value;

    /**
     * Only the group's id is stored in this row, so a ticket read back holds a group whose other
     * fields stay unset until refreshed.
     */
    @DatabaseField(foreign = true)
    private GenericTicketGroup group;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public GenericTicketGroup getGroup() {
        return group;
    }

    public void setGroup(GenericTicketGroup group) {
        this.group = group;
    }
}
