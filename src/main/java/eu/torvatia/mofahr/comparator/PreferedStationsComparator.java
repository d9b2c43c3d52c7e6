/*
 * Orders two stops in the same place by how early a keyword from the list appears in their names,
 * so that a name with an earlier keyword sorts first. Any other pair of stations compares as
 * equal.
 */
package eu.torvatia.mofahr.comparator;

import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;

import java.util.Comparator;

public class PreferedStationsComparator implements Comparator<Station> {
    /**
     * The position in this array is the rank, and index 0 is the strongest match. Matching is a
     * case-sensitive substring test, so "S-Bahnhof" also contains "Bahnhof" and gets rank 3.
     */
    private final static String[] keywords = new String[] {
        "Hauptbahnhof",
        "Hbhf",
        "Hbf",
        "Bahnhof",
        "Bhf",
        "Bf",
        "S-Bahnhof",
        "S-Bhf",
        "S-Bf",
        "Station",
        "Haltepunkt",
        "Haltepkt.",
        "Busbahnhof",
        "Busbhf",
        "Busbf",
        "Mitte",
        "Stadtmitte",
        "Ortsmitte",
        "Zentrum",
        "ZOB"
    };
    
    @Override
    public int compare(Station st1, Station st2) {
        int result = 0;
        // only compare stops within the same place
        if (st1.getType() == StationType.TYPE_STOP &&
            st2.getType() == StationType.TYPE_STOP &&
            st1.getPlace() != null &&
            st2.getPlace() != null &&
            st1.getPlace().equals(st2.getPlace()))
        {
            // lowest index of a keyword contained in the name, 100 if none
            int k1 = 100;
            int k2 = 100;
            // The loop walks from the end down, so each later hit overwrites the value with a
            // smaller index. A name such as "X Hbf" ends at 2, and a name with no keyword stays at
            // 100.
            for (int i = keywords.length - 1; i >= 0; --i) {
                if (st1.getName().contains(keywords[i])) {
                    k1 = i;
                }
                if (st2.getName().contains(keywords[i])) {
                    k2 = i;
                }
            }
            if (k1 < k2) {
                result = -1;
            } else if (k1 > k2) {
                result = 1;
            }
        }
        return result;
    }
}
