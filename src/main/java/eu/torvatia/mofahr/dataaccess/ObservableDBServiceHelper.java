/*
 * Declares registration and removal of DBServiceListener observers, optionally tied to a request
 * UUID.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public interface ObservableDBServiceHelper {
	void deleteObserver();
	void deleteObserver(DBServiceListener shl);
	void addObserver(DBServiceListener shl);
	void addObserver(DBServiceListener shl, UUID uniqueID);
}
