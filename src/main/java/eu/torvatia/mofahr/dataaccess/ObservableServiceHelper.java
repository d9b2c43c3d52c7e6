/*
 * Observer contract for ServiceHelperListener; ServiceHelper's UUID overload delivers responses
 * buffered for that request.
 */
package eu.torvatia.mofahr.dataaccess;

import java.util.UUID;

public interface ObservableServiceHelper {
	void deleteObserver();
	void deleteObserver(ServiceHelperListener shl);
	void addObserver(ServiceHelperListener shl);
	void addObserver(ServiceHelperListener shl, UUID uniqueID);
}
