package eu.torvatia.mofahr.data;

/**
 * Groups of lines an itinerary request can be restricted to.
 * 
 */
public enum LineGroup {
    /**
     * ALL is the default line filter of ItineraryRequest.
     */
    ALL, EXCEPT_ICE, LOCAL_TRAFFIC
}
