/*
 * Android service that does database work for each start command off the main thread.
 * onStartCommand reads a request type, a UUID and either a serialized favorite or a numeric
 * database id from the intent extras. It passes them to a new AsyncTask. On a worker thread the
 * task loads stored departure monitor, itinerary or stop finder results with their stations and
 * coordinates refreshed, gathers favorites, writes or removes a favorite, or empties the cached
 * tables. The outcome is tagged with the request type and UUID and handed on the main thread to
 * the matching callback on the DBServiceHelper singleton.
 */
package eu.torvatia.mofahr.dataaccess;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.DepartureMonitorResult;
import eu.torvatia.mofahr.data.FavoriteCollection;
import eu.torvatia.mofahr.data.FavoriteItinerary;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.InfoText;
import eu.torvatia.mofahr.data.ItineraryResult;
import eu.torvatia.mofahr.data.MapItem;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.PathCoordinate;
import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.ServingLine;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StopFinderResult;
import eu.torvatia.mofahr.data.TimeStation;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

/**
 * The Database Service: asynchronous Database operations
 */
public class DBService extends OrmLiteBaseService<DatabaseHelper> {

    /**
     * Method to return the communication for database access
     * (not needed at the moment)
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound, so it is driven only through start
        // intents carrying extras.
        return null;
    }

    /**
     * Builds an Object needed for the background thread.
     *
     * @param startIntent
     *            The Intent an Object is retrieved from
     */
    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {
        // Stays 0 for favorite requests and whenever the id extra is neither an Integer nor a
        // Long; only the result look-ups use it.
        Integer mDBId = 0;
        // Gets the request type out of the Intent
        Integer requestType = startIntent.getExtras().getInt("RequestTyp");

        // Gets the unique id out of the Intent
        UUID mUniqueId = (UUID) startIntent.getExtras().getSerializable("UniqueIdType");
        Serializable mFavoriteObject = null;
        // Gets the favorite object (set/delete) or the database id out of the Intent
        if (requestType == RequestType.TYPE_UPDATE_FAVORITE) {
            // Update and delete requests carry their Station or FavoriteItinerary payload under
            // the same "OperationType" key that other requests use for the numeric id.
            mFavoriteObject = startIntent.getExtras().getSerializable("OperationType");
        } else if (requestType == RequestType.TYPE_DEL_FAVORITE) {
            mFavoriteObject = startIntent.getExtras().getSerializable("OperationType");
        } else if (startIntent.getExtras().get("OperationType") instanceof Integer || startIntent.getExtras().get("OperationType") instanceof Long){
            // Both boxed types are narrowed through Number.intValue, so a Long of 5 becomes 5,
            // while a Long above Integer.MAX_VALUE wraps to a different int.
            mDBId = ((Number) startIntent.getExtras().get("OperationType")).intValue();
        }
        // The argument order is a contract: doInBackground casts params[0] to params[3] by
        // position, and a swap would fail with ClassCastException.
        new DBConnector().execute(mDBId, requestType, mFavoriteObject, mUniqueId);
        // START_NOT_STICKY means a start that was pending when the process was killed is not
        // delivered again.
        return START_NOT_STICKY;
    }

    /**
     * This nested holder shadows the package-level BackgroundResult inside DBService and carries
     * an Object result instead of a database id.
     */
    private class BackgroundResult {
        public Integer mRequestType;
        /**
         * Holds a DepartureMonitorResult, an ItineraryResult (possibly null), an ArrayList of
         * Station, a FavoriteCollection or a Boolean, depending on mRequestType.
         */
        public Object mResult;
        public UUID mUniqueId;
    }

    /**
     * The own class of the background thread.
     */
    private class DBConnector extends AsyncTask<Object, Void, BackgroundResult> {
        /**
         * Each handled branch fills res with the request type and UUID so onPostExecute can
         * dispatch it; the cleanup branch returns null instead.
         */
        @Override
        protected BackgroundResult doInBackground(Object... params) {
            // The positions match the execute call in onStartCommand: id, request type, favorite
            // payload, UUID.
            Integer mDBId = (Integer) params[0];
            Integer requestType = (Integer) params[1];
            Object mFavoriteObject = params[2];
            UUID UniqueId = (UUID) params[3];

            // Catches the 0 produced by a missing "RequestTyp" extra. The exception leaves the
            // task instead of reaching any callback.
            if (requestType <= 0) {
                throw new IllegalArgumentException("Negative Request Id!");
            }

            // Stays false when the payload is neither a Station nor a FavoriteItinerary, for
            // example null, so the callback receives false.
            boolean favoriteIsChanged = false;

            BackgroundResult res = new BackgroundResult();

            switch (requestType) {
                case RequestType.TYPE_DEPARTURE_MONITOR_REQUEST:
                    RuntimeExceptionDao<DepartureMonitorResult, Long> depMonResultDAO = getHelper().getDepartureMonitorResultDao();
                    RuntimeExceptionDao<Station, Long> sDao = getHelper().getStationDao();
                    RuntimeExceptionDao<Coordinate, Long> departureCoordinateDAO = getHelper().getCoordinateDao();
                    // The DAOs are keyed by Long, so the int id is widened before the lookup.
                    DepartureMonitorResult mDepResult = depMonResultDAO.queryForId(new Long(mDBId));
                    // A missing departure result is an error here, unlike the itinerary and stop
                    // finder branches, which pass on null or an empty list.
                    if (mDepResult == null) {
                        throw new IllegalArgumentException("Request Id not in database!");
                    }
                    Collection<ServingLine> sls = new ArrayList<ServingLine>();
                    for (ServingLine sl : mDepResult.getServingLines()) {
                        // The station must be refreshed first, because its coordinate reference is
                        // read from the freshly loaded station row.
                        sDao.refresh(sl.getStation());
                        departureCoordinateDAO.refresh(sl.getStation().getCoordinate());
                        sls.add(sl);
                    }
                    // The entity's collection is replaced with a plain ArrayList holding the
                    // refreshed serving lines.
                    mDepResult.setServingLines(sls);
                    res.mRequestType = requestType;
                    res.mUniqueId = UniqueId;
                    res.mResult = mDepResult;
                    break;
                case RequestType.TYPE_ITINERARY_REQUEST:
                    RuntimeExceptionDao<ItineraryResult, Long> itResultDAO = getHelper().getItineraryResultDao();
                    RuntimeExceptionDao<Station, Long> stationDAO = getHelper().getStationDao();
                    RuntimeExceptionDao<Coordinate, Long> ItineraryCoordinatenDAO = getHelper().getCoordinateDao();
                    ItineraryResult mItResult = itResultDAO.queryForId(new Long(mDBId));
                    // An id no longer stored gives null, which is handed on as the result.
                    if (mItResult != null) {
                        // Each level (routes, partial routes, time stations) is copied into an
                        // ArrayList and set back after its children are refreshed, so the returned
                        // tree holds plain lists.
                        List<Route> routes = new ArrayList<Route>(mItResult.getRoutes());
                        for (Route r : routes) {
                            List<PartialRoute> partialRoutes = new ArrayList<>(r.getPartialRoutes());
                            for (PartialRoute p : partialRoutes) {
                                // Start and end stations are refreshed, but only time stations
                                // also get their coordinates loaded.
                                stationDAO.refresh(p.getStartStation().getStation());
                                stationDAO.refresh(p.getEndStation().getStation());
                                List<TimeStation> timeStations = new ArrayList<>(p.getTimeStations());
                                for (TimeStation t : timeStations) {
                                    stationDAO.refresh(t.getStation());
                                    ItineraryCoordinatenDAO.refresh(t.getStation().getCoordinate());
                                }
                                p.setTimeStations(timeStations);
                            }
                            r.setPartialRoutes(partialRoutes);
                        }
                        mItResult.setRoutes(routes);
                    }
                    res.mRequestType = requestType;
                    res.mUniqueId = UniqueId;
                    res.mResult = mItResult;
                    break;
                case RequestType.TYPE_STOPFINDER_REQUEST:
                    RuntimeExceptionDao<StopFinderResult, Long> stopFinderResultDAO = getHelper().getStopFinderResultDao();
                    RuntimeExceptionDao<Coordinate, Long> coordinatenDAO = getHelper().getCoordinateDao();
                    StopFinderResult stopFinderResult = stopFinderResultDAO.queryForId(new Long(mDBId));
                    // The caller receives just the station list, not the StopFinderResult itself.
                    ArrayList<Station> stationList = new ArrayList<Station>();
                    // An id not stored gives an empty list.
                    if (stopFinderResult != null) {
                        for (Station s : stopFinderResult.getStations()) {
                            // Only coordinates are refreshed here; the stations are used as the
                            // result's collection returns them.
                            coordinatenDAO.refresh(s.getCoordinate());
                            stationList.add(s);
                        }
                    }
                    res.mRequestType = requestType;
                    res.mUniqueId = UniqueId;
                    res.mResult = stationList;
                    break;
                case RequestType.TYPE_GET_FAVORITE:
                    RuntimeExceptionDao<Station, Long> getStationFavoriteDAO
                            = getHelper().getStationDao();
                    RuntimeExceptionDao<FavoriteItinerary, Long> favoriteItineraryDAO
                            = getHelper().getFavoriteItineraryDao();
                    RuntimeExceptionDao<Coordinate, Long> coordinateDAO
                            = getHelper().getCoordinateDao();

                    // "favorite" and "usedForRouting" are column names, so a station flagged both
                    // ways appears in both the favorites list and the history list.
                    List<Station> mFavoriteStations = getStationFavoriteDAO.queryForEq("favorite", true);
                    for (Station s : mFavoriteStations) {
                        coordinateDAO.refresh(s.getCoordinate());
                    }
                    List<FavoriteItinerary> mFavoriteItinerarys = favoriteItineraryDAO.queryForAll();
                    for (FavoriteItinerary f : mFavoriteItinerarys) {
                        // Source and target stations are loaded before their coordinates, for the
                        // same reason as in the departure branch.
                        getStationFavoriteDAO.refresh(f.getSrc());
                        getStationFavoriteDAO.refresh(f.getTrg());
                        coordinateDAO.refresh(f.getSrc().getCoordinate());
                        coordinateDAO.refresh(f.getTrg().getCoordinate());
                    }
                    List<Station> mFavoriteHistory = getStationFavoriteDAO.queryForEq("usedForRouting", true);
                    for (Station s : mFavoriteHistory) {
                        coordinateDAO.refresh(s.getCoordinate());
                    }
                    FavoriteCollection mAllFavorites
                            = new FavoriteCollection(mFavoriteStations, mFavoriteItinerarys, mFavoriteHistory);
                    res.mRequestType = requestType;
                    res.mUniqueId = UniqueId;
                    res.mResult = mAllFavorites;
                    break;
                case RequestType.TYPE_UPDATE_FAVORITE:
                    // Reuses the id of any stored row with the same stopId, so createOrUpdate
                    // updates that row instead of inserting a duplicate. Flags already stored are
                    // ORed in, so setting one flag never clears the other. For example, a stored
                    // row with id 7 and usedForRouting true, plus an incoming station marked
                    // favorite, gives id 7 with both flags true.
                    if (mFavoriteObject instanceof Station) {
                        RuntimeExceptionDao<Station, Long> setStationFavoriteDAO
                                = getHelper().getStationDao();
                        Station s = (Station) mFavoriteObject;
                        QueryBuilder<Station, Long> queryBuilderRouting = setStationFavoriteDAO.queryBuilder();
                        QueryBuilder<Station, Long> queryBuilderFavorite = setStationFavoriteDAO.queryBuilder();
                        try {
                            queryBuilderRouting.where().eq("stopId", s.getStopId()).and().eq("usedForRouting", true);
                            PreparedQuery<Station> preparedQueryRouting = queryBuilderRouting.prepare();
                            List<Station> stationListRoutingResult = setStationFavoriteDAO.query(preparedQueryRouting);


                            queryBuilderFavorite.where().eq("stopId", s.getStopId()).and().eq("favorite", true);
                            PreparedQuery<Station> preparedQueryFavorite = queryBuilderFavorite.prepare();
                            List<Station> stationListFavoriteResult = setStationFavoriteDAO.query(preparedQueryFavorite);

                            // If both queries match, the favorite row's id wins because it is
                            // assigned last. Routing row 4 and favorite row 9 give id 9.
                            if (stationListRoutingResult.size() != 0) {
                                s.setId(stationListRoutingResult.get(0).getId());
                            }

                            if (stationListFavoriteResult.size() != 0) {
                                s.setId(stationListFavoriteResult.get(0).getId());
                            }

                            // Flags are only ever raised here, never lowered, so this branch
                            // cannot remove a favorite.
                            if (!s.isUsedForRouting() && stationListRoutingResult.size() != 0) {
                                s.setUsedForRouting(true);
                            }

                            if (!s.isFavorite() && stationListFavoriteResult.size() != 0) {
                                s.setFavorite(true);
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }

                        // Inserts when the id is not yet stored and updates otherwise; either
                        // outcome counts as a change.
                        Dao.CreateOrUpdateStatus cs = setStationFavoriteDAO.createOrUpdate(s);
                        if (cs.isCreated() || cs.isUpdated()) {
                            favoriteIsChanged = true;
                        } else {
                            favoriteIsChanged = false;
                        }
                    } else if (mFavoriteObject instanceof FavoriteItinerary) {
                        RuntimeExceptionDao<FavoriteItinerary, Long> setItineraryFavoriteDAO
                                = getHelper().getFavoriteItineraryDao();
                        // Itinerary favorites are always inserted; create returns the number of
                        // rows written, and only exactly 1 counts as success.
                        if (setItineraryFavoriteDAO.create((FavoriteItinerary) mFavoriteObject) == 1) {
                            favoriteIsChanged = true;
                        } else {
                            favoriteIsChanged = false;
                        }
                    }
                    res.mRequestType = requestType;
                    res.mUniqueId = UniqueId;
                    res.mResult = favoriteIsChanged;
                    break;

                case RequestType.TYPE_DEL_FAVORITE:
                    if (mFavoriteObject instanceof Station) {
                        Station s = (Station) mFavoriteObject;
                        RuntimeExceptionDao<Station, Long> setStationFavoriteDAO
                                = getHelper().getStationDao();
                        // Removing a station favorite writes the station as passed rather than
                        // deleting the row. Clearing its flag is up to the caller, and the row
                        // stays for history and itinerary references.
                        if (setStationFavoriteDAO.update(s) == 1) {
                            favoriteIsChanged = true;
                        } else {
                            favoriteIsChanged = false;
                        }
                    } else if (mFavoriteObject instanceof FavoriteItinerary) {
                        RuntimeExceptionDao<FavoriteItinerary, Long> setItineraryFavoriteDAO
                                = getHelper().getFavoriteItineraryDao();

                        // The itinerary is deleted by its id; a result other than 1 row reports
                        // false.
                        if (setItineraryFavoriteDAO.delete((FavoriteItinerary) mFavoriteObject) == 1) {
                            favoriteIsChanged = true;
                        } else {
                            favoriteIsChanged = false;
                        }
                    }
                    res.mRequestType = requestType;
                    res.mUniqueId = UniqueId;
                    res.mResult = favoriteIsChanged;
                    break;

                case RequestType.TYPE_CLEANUP_DB:
                    try {
                        RuntimeExceptionDao<DepartureMonitorResult, Long> departureMonitorResultRuntimeDao
                                = getHelper().getDepartureMonitorResultDao();
                        // The result tables are emptied completely by an unconditional delete.
                        departureMonitorResultRuntimeDao.delete(departureMonitorResultRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<ItineraryResult, Long> itineraryResultRuntimeDao
                                = getHelper().getItineraryResultDao();
                        itineraryResultRuntimeDao.delete(itineraryResultRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<StopFinderResult, Long> stopFinderResultRuntimeDao
                                = getHelper().getStopFinderResultDao();
                        stopFinderResultRuntimeDao.delete(stopFinderResultRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<InfoText, Long> infoTextRuntimeDao
                                = getHelper().getInfoTextDao();
                        infoTextRuntimeDao.delete(infoTextRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<InfoLink, Long> infoLinkRuntimeDao
                                = getHelper().getInfoLinkDao();
                        infoLinkRuntimeDao.delete(infoLinkRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<ServingLine, Long> servingLineRuntimeDao
                                = getHelper().getServingLineDao();
                        servingLineRuntimeDao.delete(servingLineRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<MapItem, Long> mapItemDao
                                = getHelper().getMapItemDao();
                        mapItemDao.delete(mapItemDao.deleteBuilder().prepare());


                        // Stations survive only if flagged as favorite, flagged as used for
                        // routing, or referenced by a favorite itinerary.
                        RuntimeExceptionDao<Station, Long> stationDao
                                = getHelper().getStationDao();
                        DeleteBuilder<Station, Long> stationDaoDelb = stationDao.deleteBuilder();

                        List<FavoriteItinerary> favorites = getHelper().getFavoriteItineraryDao().queryForAll();
                        ArrayList<Integer> favItStops = new ArrayList<Integer>();
                        // Seeding with 0 keeps the notIn list from ever being empty, even with no
                        // favorite itineraries.
                        favItStops.add(0);
                        for (FavoriteItinerary f : favorites) {
                            favItStops.add(f.getSrc().getId());
                            favItStops.add(f.getTrg().getId());
                        }

                        // The raw clause compares the boolean columns with 1. For example, a
                        // station with both flags 0 is still kept if its id appears as the src of
                        // a favorite itinerary.
                        stationDaoDelb.where().raw("not(favorite=1 or usedForRouting=1)").and().notIn("id", favItStops);
                        stationDao.delete(stationDaoDelb.prepare());


                        // Routes, partial routes and time stations are all cleared regardless of
                        // favorites.
                        RuntimeExceptionDao<Route, Long> routeRuntimeDao
                                = getHelper().getRouteDao();
                        routeRuntimeDao.delete(routeRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<PartialRoute, Long> partialRouteRuntimeDao
                                = getHelper().getPartialRouteDao();
                        partialRouteRuntimeDao.delete(partialRouteRuntimeDao.deleteBuilder().prepare());

                        RuntimeExceptionDao<TimeStation, Long> timeStationRuntimeDao
                                = getHelper().getTimeStationDao();
                        timeStationRuntimeDao.delete(timeStationRuntimeDao.deleteBuilder().prepare());


                        RuntimeExceptionDao<Coordinate, Long> coordinateRuntimeDao
                                = getHelper().getCoordinateDao();

                        DeleteBuilder<Coordinate, Long> coordinateDeleteBuilder = coordinateRuntimeDao.deleteBuilder();
                        ArrayList<Integer> coordsIds = new ArrayList<Integer>();
                        // Stations are read after their delete, so coordinates of removed stations
                        // are no longer in the keep list and get deleted.
                        for (Station s : stationDao.queryForAll()) {
                            if (s != null && s.getCoordinate() != null) {
                                coordsIds.add(s.getCoordinate().getId());
                            }
                        }
                        coordinateDeleteBuilder.where().notIn("id", coordsIds);
                        coordinateRuntimeDao.delete(coordinateDeleteBuilder.prepare());

                        RuntimeExceptionDao<PathCoordinate, Long> pathCoordinateRuntimeDao
                                = getHelper().getPathCoordinateDao();
                        // Path coordinates are cleared entirely.
                        pathCoordinateRuntimeDao.delete(pathCoordinateRuntimeDao.deleteBuilder().prepare());


                    } catch (SQLException e) {
                        Log.i("Efa", "db cleanup failed: " + e.getMessage());
                        e.printStackTrace();
                    }
                    // A null result makes onPostExecute skip dispatch, so no callback is invoked
                    // for a cleanup.
                    res = null;
                    break;
                default:
                    // Any request type without a branch above ends the task with this exception.
                    throw new IllegalArgumentException("Requesttype nicht bekannt");
            }
            return res;
        }

        @Override
        protected void onPostExecute(BackgroundResult result) {
            if (result != null) {
                switch (result.mRequestType) {
                    case RequestType.TYPE_DEPARTURE_MONITOR_REQUEST:
                        DBServiceHelper.getInstance().dbDepartureResultCallback(result.mResult, result.mUniqueId);
                        break;
                    case RequestType.TYPE_ITINERARY_REQUEST:
                        DBServiceHelper.getInstance().dbItineraryResultCallback(result.mResult, result.mUniqueId);
                        break;
                    case RequestType.TYPE_STOPFINDER_REQUEST:
                        DBServiceHelper.getInstance().dbStopfinderResultCallback(result.mResult, result.mUniqueId);
                        break;
                    case RequestType.TYPE_GET_FAVORITE:
                        DBServiceHelper.getInstance().dbGetFavoriteResultCallback(result.mResult, result.mUniqueId);
                        break;
                    case RequestType.TYPE_UPDATE_FAVORITE:
                        DBServiceHelper.getInstance().dbUpdateFavoriteResultCallback(result.mResult, result.mUniqueId);
                        break;
                    case RequestType.TYPE_DEL_FAVORITE:
                        DBServiceHelper.getInstance().dbDeleteFavoriteResultCallback(result.mResult, result.mUniqueId);
                        break;
                    case RequestType.TYPE_CLEANUP_DB:
                        DBServiceHelper.getInstance().dbCleanUpResultCallback(result.mResult, result.mUniqueId);
                        break;
                    // An unrecognised type is ignored, although doInBackground already throws for
                    // types it has no branch for.
                    default:
                        break;
                }
            }
        }
    }
}
