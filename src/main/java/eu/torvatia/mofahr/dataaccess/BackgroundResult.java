/*
 * Plain mutable holder for a database id, a request type number and a unique id.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public class BackgroundResult {
    public Integer mDBId;
    public Integer mRequestType;
    public UUID mUniqueId;
}
