package eu.torvatia.mofahr.utils;

public interface Constants {

	/**
	 * This is the domain/url of the servers that you want to use; the system property
	 * "mofahr.server" points it elsewhere.
	 */
	public final static String SERVER_DOMAIN				= System.getProperty("mofahr.server", "http://app.transit.example/");
	
	/**
	 * This is the base url of the application's server.
	 */
	public final static String EFA_MAIN_URL					= SERVER_DOMAIN + "efa/";
	
	/**
	 * This is the url used to get {@link eu.torvatia.mofahr.data.Station}s for a given sequence of
	 * characters.
	 */
	public final static String EFA_STOPFINDER_BASE_URL		= SERVER_DOMAIN + "ultralite/XML_STOPFINDER_REQUEST?";
	
	/**
	 * This is the url used to get the departures for a given station.
	 */
	public final static String EFA_DEPARTURE_BASE_URL				= EFA_MAIN_URL + "XML_DM_REQUEST?";
	
	/**
	 * This is the url used to get the itineraries between stations.
	 */
	public final static String EFA_ITINERARY_BASE_URL				= EFA_MAIN_URL + "XML_TRIP_REQUEST2?";

	/**
	 * This is the url to fetch the current ticket data.
	 */
	public final static String GENERIC_TICKETINFO_URL				= "http://www.operator.example/Aktuell/GenericTicketType.xml";

	/**
	 * This is the url to fetch the stations plans
	 */
	public final static String EFA_STATION_PLAN_BASE_URL			= SERVER_DOMAIN + "download/envmaps/";

}
