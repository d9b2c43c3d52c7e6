package eu.torvatia.mofahr.data;

/**
 * Five location kinds: address, street, stop, POI and geo location.
 */
public enum StationType {

	TYPE_ADDRESS, TYPE_STREET, TYPE_STOP, TYPE_POI, TYPE_GEO_LOCATION
}
