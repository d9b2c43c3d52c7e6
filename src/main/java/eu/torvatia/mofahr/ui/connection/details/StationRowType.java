/*
 * Kinds of rows on a station list: start, normal, footpath and end.
 */
package eu.torvatia.mofahr.ui.connection.details;

public enum StationRowType {
    START, NORMAL, FOOTPATH, END
}
