/*
 * Callback that receives each newly accepted device location as a Coordinate.
 */
package eu.torvatia.mofahr.listener;

import eu.torvatia.mofahr.data.Coordinate;

public interface OnLocationReceivedListener {
    public void onLocationReceived(Coordinate coordinate);
}
