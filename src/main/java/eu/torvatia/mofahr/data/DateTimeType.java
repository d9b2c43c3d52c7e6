package eu.torvatia.mofahr.data;

/**
 * Used to indicate if date & time is departure or arrival date/time.
 * 
 */
public enum DateTimeType {
    /**
     * Tells whether the request time is the arrival time or the departure time.
     */
    ARRIVAL,
    DEPARTURE
}
