/*
 * Holds the station and time of a departure monitor request as a plain serializable bean; both
 * fields start null and are changed only through their setters.
 */
package eu.torvatia.mofahr.data;

import java.io.Serializable;
import java.util.Date;

/**
 * The parameters of a departure monitor request.
 */
public class DepartureMonitorRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private Station station;

    /**
     * Null until set; no default time is filled in here.
     */
    private Date dateTime;

    public Station getStation() {
        return station;
    }

    public void setStation(Station station) {
        this.station = station;
    }

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }
}
