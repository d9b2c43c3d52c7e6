/*
 * Serializable holder for the dialog's constructor arguments plus the class name of the callback
 * fragment. It is put into the fragment's state bundle as one object and read back field by field
 * in onCreateDialog.
 */
package eu.torvatia.mofahr.ui.footpathPicker;

import java.io.Serializable;

/**
 * Helper class to save the dialog state in fragments
 */
class SavedInstance implements Serializable{

	private static final long serialVersionUID = 1L;
	boolean considerNeighborsValue;
	int timeStart;
	int timeDestination;
	boolean withNeighborStationField;
	/**
	 * Key under which the callback fragment is stored in and fetched from the state bundle.
	 */
	String parentFragmentName;
	
	SavedInstance(String parentFragmentName, int timeStart, int timeDestination, boolean considerNeighborsValue, boolean withNeighborStationField) {
		this.parentFragmentName = parentFragmentName;
		this.timeStart = timeStart;
		this.timeDestination = timeDestination;
		this.considerNeighborsValue = considerNeighborsValue;
		this.withNeighborStationField = withNeighborStationField;
	}
}
