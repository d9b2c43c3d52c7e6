/*
 * Serializable snapshot of a connection-list row, holding its duration, start date, route and that
 * route's id, so the details screen can keep and save it without the row view. routeId is read
 * once in the constructor, and setRoute replaces the route without changing routeId.
 */
package eu.torvatia.mofahr.ui.connection.details;

import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.ui.connection.ConnectionListTableRow;

import java.io.Serializable;
import java.util.Date;

public class ConnectionListTableRowData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Holds the duration, which getDuration returns.
     */
    private int delay;
	private Date startDate;
	private Route route;
	private long routeId;

	public ConnectionListTableRowData(ConnectionListTableRow tableRow) {
		super();
		
		delay = tableRow.getDuration();
		startDate = tableRow.getStartDate();
		
		route = tableRow.getRoute();
		routeId = route.getId();
	}

	public int getDuration() {
		return delay;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Route getRoute() {
		return route;
	}
	
	public long getRouteId() {
		return routeId;
	}
	
	public void setRoute(Route route) {
		this.route = route;
	}
}
