/*
 * Orders stops so that those whose place begins with the search text come first, then sorts each
 * group by place name. The constructor prepares the query once in two lowercase forms: one plain,
 * and one with letter pairs turned into umlauts. Both forms are tried as prefixes. Pairs that are
 * not both stops with a place compare as equal.
 */
package eu.torvatia.mofahr.comparator;

import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;

import java.util.Comparator;

public class StationPlaceComparator implements Comparator<Station> {
    private String mSearchQuery;
    private String mSearchQueryGerman;
    
    public StationPlaceComparator(String searchQuery) {
        if (searchQuery != null) {
            // do lowercase comparison
            mSearchQuery = searchQuery.toLowerCase();
            // convert to umlauts
            mSearchQueryGerman = convertToUmlauts(searchQuery.toLowerCase()); 
        }
    }
    
    @Override
    public int compare(Station st1, Station st2) {
        int result = 0;
        // only compare stations of same type
        if (st1.getType() == StationType.TYPE_STOP &&
            st2.getType() == StationType.TYPE_STOP && 
            st1.getPlace() != null &&
            st2.getPlace() != null)
        {
            String place1 = st1.getPlace().toLowerCase();
            String place2 = st2.getPlace().toLowerCase();
            // check if place of station starts with search query
            boolean place1StartsWithSearchQuery = place1.startsWith(mSearchQuery) || place1.startsWith(mSearchQueryGerman);
            boolean place2StartsWithSearchQuery = place2.startsWith(mSearchQuery) || place2.startsWith(mSearchQueryGerman);
            if (place1StartsWithSearchQuery && !place2StartsWithSearchQuery) {
                result = -1;
            } else if (!place1StartsWithSearchQuery && place2StartsWithSearchQuery) {
                result = 1;
            } else {
                // if both places start or don't start with search query than use lexicographical order
                result = st1.getPlace().compareTo(st2.getPlace());
            }
        }
        return result;
    }
    
    private String convertToUmlauts(String str) {
        // replaceAll takes regular expressions, but these patterns hold no special characters, so
        // each acts as a literal replacement. For example, "hoehe" becomes "höhe".
        return str.replaceAll("ae", "ä").replaceAll("oe", "ö").replaceAll("ue", "ü").replaceAll("ss", "ß");
    }
    
}
