/*
 * Opens the app's SQLite database through ORMLite and hands out cached DAOs for each persisted
 * data class. onCreate builds every table and inserts two Station rows. onUpgrade runs when
 * DATABASE_VERSION rises above the stored version: it drops and recreates the result, route and
 * ticket tables, and leaves the Station, Coordinate, FavoriteItinerary, StopFinderResult and
 * MapItem tables and their rows untouched. Each getter creates its DAO on first use and keeps it
 * in a field. close releases the connection and clears the runtime DAO fields so that later
 * getters build fresh ones.
 */
package eu.torvatia.mofahr.dataaccess;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import eu.torvatia.mofahr.data.Booking;
import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.DepartureMonitorResult;
import eu.torvatia.mofahr.data.FavoriteItinerary;
import eu.torvatia.mofahr.data.GenericTicket;
import eu.torvatia.mofahr.data.GenericTicketGroup;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.InfoText;
import eu.torvatia.mofahr.data.ItineraryResult;
import eu.torvatia.mofahr.data.MapItem;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.PathCoordinate;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.ServingLine;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StopFinderResult;
import eu.torvatia.mofahr.data.TimeStation;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	/**
	 * Changing this name makes the app open a new, empty database file instead of the existing
	 * one.
	 */
	private static final String DATABASE_NAME = "moFahr.db";
	/**
	 * Raising this makes the base helper call onUpgrade on the next open; for example, a database
	 * stored at 32 opened with 33 runs onUpgrade(..., 32, 33).
	 */
	private static final int DATABASE_VERSION = 33;
	
	/**
	 * Checked-exception DAO for Station; stationRuntimeDao below works on the same table but
	 * throws unchecked exceptions.
	 */
	private Dao<Station, Long>							stationDao = null;
	/**
	 * Runtime DAO cache fields: each is null until its getter first runs and is set back to null
	 * by close.
	 */
	private RuntimeExceptionDao<Station, Long>			stationRuntimeDao = null;
	private RuntimeExceptionDao<DepartureMonitorResult, Long>	departureMonitorResultRuntimeDao = null;
	private RuntimeExceptionDao<ItineraryResult, Long>	itineraryResultRuntimeDao = null;
	private RuntimeExceptionDao<InfoText, Long>			infoTextRuntimeDao = null;
	private RuntimeExceptionDao<InfoLink, Long>			infoLinkRuntimeDao = null;
	private RuntimeExceptionDao<ServingLine, Long>		servingLineRuntimeDao = null;
	private RuntimeExceptionDao<FavoriteItinerary, Long> 	favoriteItineraryRuntimeDao = null;
	private RuntimeExceptionDao<StopFinderResult, Long>	stopFinderResultRuntimeDao = null;
	private RuntimeExceptionDao<Coordinate, Long>		coordinateRuntimeDao = null;
	private RuntimeExceptionDao<Route, Long>			routeRuntimeDao = null;
	private RuntimeExceptionDao<Booking, Long>			bookingRuntimeDao = null;
	private RuntimeExceptionDao<PartialRoute, Long>		partialRouteRuntimeDao = null;
	private RuntimeExceptionDao<TimeStation, Long>		timeStationRuntimeDao = null;
	private RuntimeExceptionDao<PathCoordinate, Long>	pathCoordinateRuntimeDao = null;
	private RuntimeExceptionDao<MapItem, Long> mapItemRuntimeDao = null;
	private RuntimeExceptionDao<GenericTicketGroup, Long> genericTicketGroupRuntimeDao = null;
	private RuntimeExceptionDao<GenericTicket, Long> genericTicketRuntimeDao = null;
	
	/**
	 * Passes the name and version so the base class can decide between onCreate and onUpgrade;
	 * null selects the default cursor factory.
	 */
	public DatabaseHelper ( Context context ) {
		super ( context, DATABASE_NAME , null, DATABASE_VERSION );
	}
	
	@Override
	public void onCreate(SQLiteDatabase sqldb, ConnectionSource connectionSource) {
		try {
			Log.i ( DatabaseHelper.class.getName(), "onCreate" );
			TableUtils.createTable(connectionSource, Coordinate.class);
			TableUtils.createTable(connectionSource, DepartureMonitorResult.class);
			TableUtils.createTable(connectionSource, ItineraryResult.class);
			TableUtils.createTable(connectionSource, FavoriteItinerary.class);
			TableUtils.createTable(connectionSource, InfoLink.class);
			TableUtils.createTable(connectionSource, InfoText.class);
			TableUtils.createTable(connectionSource, MapItem.class);
			TableUtils.createTable(connectionSource, Booking.class);
			TableUtils.createTable(connectionSource, PartialRoute.class);
			TableUtils.createTable(connectionSource, PathCoordinate.class);
			TableUtils.createTable(connectionSource, Route.class);
			TableUtils.createTable(connectionSource, ServingLine.class);
			TableUtils.createTable(connectionSource, Station.class);
			TableUtils.createTable(connectionSource, StopFinderResult.class);
			TableUtils.createTable(connectionSource, TimeStation.class);
			TableUtils.createTable(connectionSource, GenericTicketGroup.class);
			TableUtils.createTable(connectionSource, GenericTicket.class);
		} catch (SQLException e ) {
			Log.e(DatabaseHelper.class.getName(), "Can't create database", e);
			throw new RuntimeException(e);
		}
		
		// The rows are inserted only after all tables exist. The runtime DAO throws its errors
		// unchecked outside the try block. With timestamp 1000 the two stations are constructed
		// with 1000 and 1001.
		RuntimeExceptionDao<Station, Long> stationDao = getStationDao();
		
		long timestamp = System.currentTimeMillis();
		Station start = new Station(timestamp);
		stationDao.create(start);
		
		Station end = new Station(timestamp+1);
		stationDao.create(end);
		
		Log.i(DatabaseHelper.class.getName(), "created new entries in onCreate: " + timestamp);
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqldb, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// dropTable with ignoreErrors true lets a missing table pass without aborting the upgrade.
		// Recreated tables start empty, so the rows they held are lost.
		try	{
			Log.i(DatabaseHelper.class.getName(), "onUpgrade");
			TableUtils.dropTable(connectionSource, DepartureMonitorResult.class, true);
			TableUtils.dropTable(connectionSource, InfoLink.class, true);
			TableUtils.dropTable(connectionSource, InfoText.class, true);
			TableUtils.dropTable(connectionSource, ItineraryResult.class, true);
			TableUtils.dropTable(connectionSource, Booking.class, true);
			TableUtils.dropTable(connectionSource, PartialRoute.class, true);
			TableUtils.dropTable(connectionSource, PathCoordinate.class, true);
			TableUtils.dropTable(connectionSource, Route.class, true);
			TableUtils.dropTable(connectionSource, ServingLine.class, true);
			TableUtils.dropTable(connectionSource, TimeStation.class, true);
			TableUtils.dropTable(connectionSource, GenericTicketGroup.class, true);
			TableUtils.dropTable(connectionSource, GenericTicket.class, true);

			TableUtils.createTable(connectionSource, DepartureMonitorResult.class);
			TableUtils.createTable(connectionSource, ItineraryResult.class);
			TableUtils.createTable(connectionSource, InfoLink.class);
			TableUtils.createTable(connectionSource, InfoText.class);
			TableUtils.createTable(connectionSource, Booking.class);
			TableUtils.createTable(connectionSource, PartialRoute.class);
			TableUtils.createTable(connectionSource, PathCoordinate.class);
			TableUtils.createTable(connectionSource, Route.class);
			TableUtils.createTable(connectionSource, ServingLine.class);
			TableUtils.createTable(connectionSource, TimeStation.class);
			TableUtils.createTable(connectionSource, GenericTicketGroup.class);
			TableUtils.createTable(connectionSource, GenericTicket.class);
		}
		catch ( SQLException e ) {
			Log.e (DatabaseHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * The only getter that throws SQLException. The call inside resolves to the base class's
	 * getDao(Class) overload because of its argument, not to this method.
	 */
	public Dao<Station, Long> getDao() throws SQLException {
		if ( stationDao == null ) {
			stationDao = getDao ( Station.class );
		}
		
		return stationDao;
	}
	
	/**
	 * Runtime DAOs wrap SQLException in a RuntimeException, so callers of this and the getters
	 * below need no try/catch.
	 */
	public RuntimeExceptionDao<Station, Long> getStationDao () {
		if ( stationRuntimeDao == null ) {
			stationRuntimeDao = getRuntimeExceptionDao ( Station.class );
		}
		
		return stationRuntimeDao;
	}
	
	/**
	 * Same create-on-first-use and cache pattern as the other getters; a new persisted class needs
	 * a field, a getter, table creation in onCreate and, if it should reset on upgrade, a drop and
	 * create in onUpgrade.
	 */
	public RuntimeExceptionDao<FavoriteItinerary, Long> getFavoriteItineraryDao () {
		if ( favoriteItineraryRuntimeDao == null ) {
			favoriteItineraryRuntimeDao = getRuntimeExceptionDao ( FavoriteItinerary.class );
		}
		
		return favoriteItineraryRuntimeDao;
	}
	
	public RuntimeExceptionDao<DepartureMonitorResult, Long> getDepartureMonitorResultDao () {
		if ( departureMonitorResultRuntimeDao == null ) {
			departureMonitorResultRuntimeDao = getRuntimeExceptionDao ( DepartureMonitorResult.class );
		}
		
		return departureMonitorResultRuntimeDao;
	}
	
	public RuntimeExceptionDao<ItineraryResult, Long> getItineraryResultDao () {
		if ( itineraryResultRuntimeDao == null ) {
			itineraryResultRuntimeDao = getRuntimeExceptionDao (ItineraryResult.class);
		}
		
		return itineraryResultRuntimeDao;
	}
	
	public RuntimeExceptionDao<InfoText, Long> getInfoTextDao () {
		if ( infoTextRuntimeDao == null ) {
			infoTextRuntimeDao = getRuntimeExceptionDao ( InfoText.class );
		}
		
		return infoTextRuntimeDao;
	}
	
	public RuntimeExceptionDao<InfoLink, Long> getInfoLinkDao () {
		if ( infoLinkRuntimeDao == null ) {
			infoLinkRuntimeDao = getRuntimeExceptionDao ( InfoLink.class );
		}
		
		return infoLinkRuntimeDao;
	}
	
	public RuntimeExceptionDao<ServingLine, Long> getServingLineDao () {
		if ( servingLineRuntimeDao == null ) {
			servingLineRuntimeDao = getRuntimeExceptionDao ( ServingLine.class );
		}
		
		return servingLineRuntimeDao;
	}
	
	public RuntimeExceptionDao<StopFinderResult, Long> getStopFinderResultDao () {
		if ( stopFinderResultRuntimeDao == null ) {
			stopFinderResultRuntimeDao = getRuntimeExceptionDao ( StopFinderResult.class );
		}
		
		return stopFinderResultRuntimeDao;
	}
	
	public RuntimeExceptionDao<Coordinate, Long> getCoordinateDao () {
		if ( coordinateRuntimeDao == null ) {
			coordinateRuntimeDao = getRuntimeExceptionDao ( Coordinate.class );
		}
		
		return coordinateRuntimeDao;
	}
	
	public RuntimeExceptionDao<TimeStation, Long> getTimeStationDao () {
		if ( timeStationRuntimeDao == null ) {
			timeStationRuntimeDao = getRuntimeExceptionDao ( TimeStation.class ); 
		}
		
		return timeStationRuntimeDao;
	}
	
	public RuntimeExceptionDao<PathCoordinate, Long> getPathCoordinateDao () {
		if ( pathCoordinateRuntimeDao == null ) {
			pathCoordinateRuntimeDao = getRuntimeExceptionDao ( PathCoordinate.class );
		}
		
		return pathCoordinateRuntimeDao;
	}
	
	public RuntimeExceptionDao<Route, Long> getRouteDao () {
		if ( routeRuntimeDao == null ) {
			routeRuntimeDao = getRuntimeExceptionDao ( Route.class );
		}
		
		return routeRuntimeDao;
	}
	
	public RuntimeExceptionDao<Booking, Long> getBookingDao () {
		if ( bookingRuntimeDao == null ) {
			bookingRuntimeDao = getRuntimeExceptionDao ( Booking.class );
		}
		
		return bookingRuntimeDao;
	}
	
	public RuntimeExceptionDao<PartialRoute, Long> getPartialRouteDao () {
		if ( partialRouteRuntimeDao == null ) {
			partialRouteRuntimeDao = getRuntimeExceptionDao ( PartialRoute.class );
		}
		
		return partialRouteRuntimeDao;
	}
	
	public RuntimeExceptionDao<MapItem, Long> getMapItemDao () {
		if ( mapItemRuntimeDao == null ) {
			mapItemRuntimeDao = getRuntimeExceptionDao ( MapItem.class );
		}
		
		return mapItemRuntimeDao;
	}
	
	public RuntimeExceptionDao<GenericTicketGroup, Long> getGenericTicketGroupRuntimeDao () {
		if ( genericTicketGroupRuntimeDao == null ) {
			genericTicketGroupRuntimeDao = getRuntimeExceptionDao ( GenericTicketGroup.class );
		}
		
		return genericTicketGroupRuntimeDao;
	}
	
	public RuntimeExceptionDao<GenericTicket, Long> getGenericTicketRuntimeDao () {
		if ( genericTicketRuntimeDao == null ) {
			genericTicketRuntimeDao = getRuntimeExceptionDao ( GenericTicket.class );
		}
		
		return genericTicketRuntimeDao;
	}
	
	/**
	 * super.close runs first and releases the connection source. The fields are then cleared so
	 * that a later getter asks the base class again instead of returning a DAO bound to the closed
	 * source. The checked stationDao field is not reset here, so getDao() keeps returning the
	 * instance it created before close.
	 */
	@Override
	public void close() {
		super.close();
		
		stationRuntimeDao = null;
		departureMonitorResultRuntimeDao = null;
		itineraryResultRuntimeDao = null;
		servingLineRuntimeDao = null;
		infoLinkRuntimeDao = null;
		infoTextRuntimeDao = null;
		favoriteItineraryRuntimeDao = null;
		stopFinderResultRuntimeDao = null;
		coordinateRuntimeDao = null;
		routeRuntimeDao = null;
		bookingRuntimeDao = null;
		partialRouteRuntimeDao = null;
		timeStationRuntimeDao = null;
		pathCoordinateRuntimeDao = null;
		mapItemRuntimeDao = null;
		genericTicketGroupRuntimeDao = null;
		genericTicketRuntimeDao = null;
	}
	
}
