/*
 * Bundles three lists into one serializable object: saved stations, saved itineraries and the
 * station history.
 */
package eu.torvatia.mofahr.data;

import java.io.Serializable;
import java.util.List;

/**
 * A collection of all favorites which can be managed by the favorites activity
 * 
 */
public class FavoriteCollection implements Serializable {

    private static final long serialVersionUID = -8082340859815083518L;
    /**
     * Both station lists hold the Station type, so only the field a list is stored in tells
     * favorites apart from history.
     */
    private List<Station> stationList;
    private List<FavoriteItinerary> itineraryList;
    private List<Station> historyList;

    /**
     * The given list references are stored as they are, without copying. Later changes made
     * through the caller's lists show up here, and changes made here show up in the caller's
     * lists.
     */
    public FavoriteCollection(List<Station> stations, List<FavoriteItinerary> itineraries, List<Station> history) {
        stationList = stations;
        itineraryList = itineraries;
        historyList = history;
    }

    public List<FavoriteItinerary> getItineraryList() {
        return itineraryList;
    }

    public void setItineraryList(List<FavoriteItinerary> itineraryList) {
        this.itineraryList = itineraryList;
    }

    public List<Station> getStationList() {
        return stationList;
    }

    public void setStationList(List<Station> stationList) {
        this.stationList = stationList;
    }

    public List<Station> getHistoryList() {
        return historyList;
    }

    public void setHistoryList(List<Station> history) {
        this.historyList = history;
    }

}
