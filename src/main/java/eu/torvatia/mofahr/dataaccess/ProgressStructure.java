/*
 * Pairs a progress value with the UUID of the request it belongs to.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public class ProgressStructure {
    public int progress;
    public UUID uid;
}
