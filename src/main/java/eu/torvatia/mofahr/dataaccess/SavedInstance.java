package eu.torvatia.mofahr.dataaccess;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.DepartureMonitorRequest;
import eu.torvatia.mofahr.data.DepartureMonitorResult;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.ItineraryResult;
import eu.torvatia.mofahr.data.MapItem;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.ServingLine;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.ui.connection.details.ConnectionListTableRowData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * 
 * klasse zum asuspeichern der daten im fragment
 * 
 */
public class SavedInstance implements Serializable {
	/**
	 * Kept serializable so the fragment state can be stored; database results are held only by id
	 * and reloaded through a Context.
	 */
	private static final long serialVersionUID = 1L;
	private Date date;
	private Station station;
	private DepartureMonitorRequest dRequest;
	/**
	 * Zero when no result was given; getDepartureResult then looks up id 0.
	 */
	private long dResultId;
	private ItineraryRequest iRequest;
	private long iResultId;
	private String parentFragmentName;
	private String url;
	private int hintId;
	private boolean isResult;
	private ConnectionListTableRowData cltrData;
	private Collection<MapItem> mapItems;
	private Coordinate coordinate;
	private long partialRouteId;

	/**
	 * 
	 * leerer Konstruktor
	 * 
	 */
	public SavedInstance() {
		
	}

	/**
	 * Each constructor fills only the fields of its own screen; every other field keeps its
	 * default of null, 0 or false.
	 */
	public SavedInstance(Date date, Station station) {
		this.date = date;
		this.station = station;
	}

	public SavedInstance(DepartureMonitorRequest request, DepartureMonitorResult result, String parentFragmentName) {
		this.dRequest = request;
		if (result != null) {
			// Only the id is stored, so the result must still be in the database when it is read
			// back.
			this.dResultId = result.getId();
		}
		this.parentFragmentName = parentFragmentName;
	}

	/**
	 * konstruktor für abfahrt anfrage.
	 * @param station station
	 * @param parentFragmentName FragmentName
	 */
	public SavedInstance(Station station, String parentFragmentName) {
		this.station = station;
		this.parentFragmentName = parentFragmentName;
	}	
	
	/**
	 * konstruktor für details des einstiegs in routenanfrage.
	 * 
	 * @param partialRoute
	 *            partialRoute dessen details angezeigt werden sollen
	 * @param parentFragmentName
	 *            FragmentName
	 */
	public SavedInstance(PartialRoute partialRoute, String parentFragmentName) {
		// Throws NullPointerException on a null partialRoute, unlike the request constructors,
		// which accept a null result.
		this.partialRouteId = partialRoute.getId();
		this.parentFragmentName = parentFragmentName;
	}

	/**
	 * konstruktor für details mit dynamischer URL.
	 * 
	 * @param url
	 *            url
	 * @param parentFragmentName
	 *            FragmentName
	 */
	public SavedInstance(String url, String parentFragmentName) {
		this.url = url;
		this.parentFragmentName = parentFragmentName;
	}

	/**
	 * konstruktor für details aus der Tabelle.
	 * 
	 * @param id
	 *            hintID
	 * @param parentFragmentName
	 *            FragmentName
	 * @param isResult
	 *            ob informationstext auf ja oder nein geht
	 */
	public SavedInstance(int id, String parentFragmentName, boolean isResult) {
		this.hintId = id;
		this.parentFragmentName = parentFragmentName;
		this.isResult = isResult;
	}

	/**
	 * konstruktor zum speichern der daten der routenanfrage.
	 * 
	 * @param request
	 *            anfrage, nach der gesucht wurde
	 * @param result
	 *            antwort aus der db
	 * @param parentFragmentName
	 *            FragmentName
	 */
	public SavedInstance(ItineraryRequest request, ItineraryResult result, String parentFragmentName) {
		this.iRequest = request;
		if (result != null) {
			// Stays 0 on a null result, so getItineraryResult looks up id 0.
			this.iResultId = result.getId();
		}
		this.parentFragmentName = parentFragmentName;
	}

	/**
	 * 
	 * Instanz zum speichern der Details einer Route einer Itinerary
	 * Request/Result.
	 * 
	 * @param cltrData
	 *            destailed route, die angezeigt werden soll
	 * @param parentFragmentName
	 *            FragmentName
	 */
	public SavedInstance(ConnectionListTableRowData cltrData, String parentFragmentName) {
		this.cltrData = cltrData;
		this.parentFragmentName = parentFragmentName;
	}

	/**
	 * 
	 * instanz zum speichern der geoKoordinaten.
	 * 
	 * @param pathItems
	 *            langliniges ding, was angezeigt wird
	 * @param point
	 *            was in die mitte soll
	 * @param parentFragmentName
	 *            FragmentName
	 */
	public SavedInstance(Collection<MapItem> pathItems, Coordinate point, String parentFragmentName) {

		this.mapItems = pathItems;
		this.coordinate = point;
		this.parentFragmentName = parentFragmentName;
	}

	/**
	 * 
	 * gibt das speichertdatum durch.
	 * 
	 * @return dasSpeicherdatum
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * 
	 * gibt die station durch. wenn instanz zum speichern der abfahrten
	 * 
	 * @return Station die Abfahrtszeiten für Stationen
	 */
	public Station getStation() {
		return station;
	}

	/**
	 * 
	 * gibt partialRoute der Route durch. wenn instanz zum Anzeigen der Details
	 * zu Verkehrsmitteln von detaillierten Routen
	 * 
	 * @param context Context
	 * @return partialRoute
	 */
	public PartialRoute getPartialRoute(Context context) {
		// Reads the database on every call; nothing is cached in this instance.
		return getPartialRouteFromDB(partialRouteId, context);
	}

	/**
	 * 
	 * gibt DepartureMonitorRequest durch. Wenn beim Speichern vorhanden
	 * 
	 * @return DepartureMonitorRequest Speicher der DepartureRequest
	 */
	public DepartureMonitorRequest getDepartureRequest() {
		return dRequest;
	}

	/**
	 * 
	 * gibt die Antwort zur anfrage durch, wenn DepartureMonitorResult vorhanden
	 * ist.
	 * 
	 * @param context Context
	 * @return da anfrage resultat
	 */
	public DepartureMonitorResult getDepartureResult(Context context) {
		return getDepartureResultFromDB(dResultId, context);
	}

	/**
	 * 
	 * gibt die ItineraryRequest durch, wenn getrennte, tabellarische anzeige der
	 * einstiege, Unterrouten und ausstiege einer Route erfolgt
	 * 
	 * @return Speicher der Routenreqest
	 */
	public ItineraryRequest getItineraryRequest() {
		return iRequest;
	}

	/**
	 * 
	 * gibt die Antwort auf eine anfrage durch, wenn getrennte, tabellarische
	 * anzeige der einstiege, Subrouten und ausstiege einer route erfolgt
	 * 
	 * @param context Context
	 * @return Resultat der grundanfrage
	 */
	public ItineraryResult getItineraryResult(Context context) {
		return getItineraryResultFromDB(iResultId, context);
	}

	/**
	 * 
	 * gibt den parent-fragmentnamen durch. wird verwendet, damit das fragment
	 * eine erkennung hat
	 * 
	 * @return Fragmentname
	 */
	public String getParentFragmentName() {
		return parentFragmentName;
	}

	/**
	 * 
	 * gibt URL zurück.
	 * 
	 * @return url
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * 
	 * gibt hintid durch
	 * 
	 * @return hintid
	 */
	public int getHintId() {
		return hintId;
	}

	/**
	 * gibt weider ob ein result im ding ist.
	 * 
	 * @return ob es result ist oder nicht
	 */
	public boolean isResult() {
		return isResult;
	}

	/**
	 * gibt referenz auf die detaillierte route durch, die entschachtelt ist.
	 * @param context Context
	 * @return ConnectionListTableRowData
	 */
	public ConnectionListTableRowData getCltrData(Context context) {
		// Replaces the route on the stored row object with a fresh copy from the database, so
		// every call mutates and returns the same instance; throws if this instance was built
		// without cltrData.
		cltrData.setRoute(getRouteFromDB(this.cltrData.getRouteId(), context));
		return cltrData;
	}

	/**
	 * gibt die geokoordinaten zum einzeichnen auf der karte zurück.
	 * @return koordinaten
	 */
	public Collection<MapItem> getMapItems() {
		return mapItems;
	}

	/**
	 * gibt den punkt durch, der in die mitte der karte soll.
	 * @return punkt zum zentrieren
	 */
	public Coordinate getCoordinate() {
		return coordinate;
	}

	/**
	 * holt alle referenzierten daten der Abfahrtsmonitoranfrage.
	 * @param id id der antwort
	 * @param context Context
	 * @return devoters ergebnis
	 */
	private DepartureMonitorResult getDepartureResultFromDB(long id, Context context) {
		// Fetches the shared helper from OpenHelperManager; it is never released here, so each
		// call adds a use that is not given back.
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(
				context,
				DatabaseHelper.class);
		RuntimeExceptionDao<DepartureMonitorResult, Long> dDao = dbHelper.getDepartureMonitorResultDao();
		RuntimeExceptionDao<Station, Long> sDao = dbHelper.getStationDao();
		RuntimeExceptionDao<Coordinate, Long> cDAO = dbHelper.getCoordinateDao();
		DepartureMonitorResult result = dDao.queryForId(id);
		
		// A missing id gives null, which is returned as is.
		if(result != null){
			Collection<ServingLine> sls = new ArrayList<ServingLine>();
			// Refreshes each line's station and then its coordinate, because the lazily loaded
			// references hold only their ids until refreshed; a line with a null station throws
			// here.
			for(ServingLine sl : result.getServingLines()){
				sDao.refresh(sl.getStation());
				cDAO.refresh(sl.getStation().getCoordinate());
				sls.add(sl);
			}
			// Copies the lines into a plain list so they no longer depend on the database
			// collection.
			result.setServingLines(sls);
		}
		
		return result;
	}

	/**
	 * holt itineraryresult-objekt.
	 * @param id id der anfrage
	 * @param context Context
	 * @return itineraryResult Objekt
	 */
	private ItineraryResult getItineraryResultFromDB(long id, Context context) {
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(
				context,
				DatabaseHelper.class);
		RuntimeExceptionDao<ItineraryResult, Long> rDao = dbHelper
				.getItineraryResultDao();

		return rDao.queryForId(id);
	}

	/**
	 * returns the Database-saved route for the given id.
	 * @param id id der itineraryantwort oder route
	 * @param context Context
	 * @return route
	 */
	public static Route getRouteFromDB(long id, Context context){
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(
				context,
				DatabaseHelper.class);
		RuntimeExceptionDao<Route, Long> rDao = dbHelper
				.getRouteDao();
		
		return rDao.queryForId(id);
	}
	
	/**
	 * returns the database-stored partialRoute
	 * @param id die id
	 * @param context Cotnext
	 * @return partialroute
	 */
	private PartialRoute getPartialRouteFromDB(long id, Context context){
		DatabaseHelper dbHelper = OpenHelperManager.getHelper(
				context,
				DatabaseHelper.class);
		RuntimeExceptionDao<PartialRoute, Long> rDao = dbHelper.getPartialRouteDao();
		
		return rDao.queryForId(id);
	}
}
