/*
 * Sorts stops ahead of every other station type. Two stops, or two non-stops, compare as equal,
 * which leaves their order to the sort or to another comparator.
 */
package eu.torvatia.mofahr.comparator;

import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;

import java.util.Comparator;

public class StationTypeComparator implements Comparator<Station> {
    @Override
    public int compare(Station st1, Station st2) {
        int result = 0;
        if (st1.getType() == StationType.TYPE_STOP && st2.getType() != StationType.TYPE_STOP) {
            result = -1;
        } else if (st1.getType() != StationType.TYPE_STOP && st2.getType() == StationType.TYPE_STOP) {
            result = 1;
        }
        return result;
    }
}
