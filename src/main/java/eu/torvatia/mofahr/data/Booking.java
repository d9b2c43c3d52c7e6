package eu.torvatia.mofahr.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A booking offer for a route, with a price range and a link to the booking page.
 */
@DatabaseTable(tableName = "booking")
public class Booking implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Only the foreign key of the route is stored in this table.
     */
    @DatabaseField(foreign = true)
    private Route route;

    /**
     * No check keeps this value at or below prTo.
     */
    @DatabaseField
    private int prFrom;

    @DatabaseField
    private int prTo;

    @DatabaseField
    private String url;

    /**
     * URL of the linked booking page.
     * 
     * @return URL of this link, null if not set
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set the URL of the booking page.
     * 
     * @param s
     *            URL of the booking page
     */
    public void setUrl(String s) {
        url = s;
    }

    /**
     * Return the lowest price of this booking.
     * 
     * @return lowest price as integer.
     */
    public int getPrFrom() {
        return prFrom;
    }

    /**
     * Set the lowest price of this booking.
     * 
     * @param i
     *            The lowest price.
     */
    public void setPrFrom(int i) {
        prFrom = i;
    }

    /**
     * Return the highest price of this booking.
     * 
     * @return highest price as integer.
     */
    public int getPrTo() {
        return prTo;
    }

    /**
     * Set the highest price of this booking.
     * 
     * @param i
     *            The highest price.
     */
    public void setPrTo(int i) {
        prTo = i;
    }

    public Route getRoute() {
        return route;
    }

    /**
     * Set the corresponding {@link Route} object.
     * 
     * @param ro
     *            a valid {@link Route} object
     */
    public void setRoute(Route ro) {
        this.route = ro;
    }

}
