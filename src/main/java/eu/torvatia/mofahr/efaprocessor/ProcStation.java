/*
 * Runs the stop-finder query for a free-text name. makeUrl normalises the name and appends it to a
 * fixed query string. process reads the response once and turns each //sf/p entry into a Station
 * with name, type, stop id, place and coordinate. It collects these in a StopFinderResult stamped
 * with the parse time, publishing progress at 0, 60 and 90. It then stores the result, each
 * coordinate and each station, and returns the result's generated id.
 */
package eu.torvatia.mofahr.efaprocessor;

import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;
import eu.torvatia.mofahr.data.StopFinderResult;
import eu.torvatia.mofahr.dataaccess.ProgressStructure;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The request is the raw name typed for the search.
 */
public class ProcStation extends EfaProcessor<String> {

    /**
     * Each p element under sf is one candidate location.
     */
    private static final String mXPath_Station_Query = "//sf/p";

    public ProcStation(String request) { super(request); }

    /**
     * parses the XML input to a usable StopFinderResult and stores it in the
     * database, too.
     *
     * query XML: n = name, ty = type, c = coordinates, id = stop_id, pc = place
     *
     * @param is source XML stream
     * @param uuid id reported with the progress updates
     * @return database id of the StopFinderResult
     * @throws Exception on parse or database errors
     */
    @Override
    protected int process(InputSource is, UUID uuid) throws Exception {
        // setup process stuff
        final ProgressStructure progress = new ProgressStructure();
        progress.uid = uuid;
        progress.progress = 0;

        publishProgress(progress);

        // setup internal members
        final StopFinderResult stationResult = new StopFinderResult();
        stationResult.setStations(new ArrayList<Station>());
        // Records when the response was parsed, not when the query was sent.
        stationResult.setDateTime(new Date());


        // setup xpath
        final XPath xpath = XPathFactory.newInstance().newXPath();

        // get Stations
        NodeList nl;
        // The InputSource is consumed here once; the station query runs against the returned
        // document node.
        Node nRoot = (Node) xpath.evaluate("/", is, XPathConstants.NODE);

        progress.progress = 60;
        publishProgress(progress);

        nl = (NodeList) xpath.evaluate(mXPath_Station_Query,
                nRoot,
                XPathConstants.NODESET);

        int length = nl.getLength();

        // iterate the nodesets
        for (int index = 0; index < length; index++) {
            Station s = new Station();
            // The coordinate is attached to the station only after both parts parse; otherwise the
            // station keeps no coordinate.
            Coordinate c = new Coordinate();

            Node nChild = nl.item(index).getFirstChild();

            while (nChild != null) {
                if (nChild.getNodeName().equals("n")) {
                    s.setName(nChild.getTextContent());
                } else if (nChild.getNodeName().equals("ty")) {
                    if (nChild.getTextContent() != null) {
                        String stationType = nChild.getTextContent();

                        // Unrecognised type strings leave the station's type unset.
                        if (stationType.equals("poi")) {
                            s.setType(StationType.TYPE_POI);
                        } else if (stationType.equals("stop")) {
                            s.setType(StationType.TYPE_STOP);
                        } else if (stationType.equals("street")) {
                            s.setType(StationType.TYPE_STREET);
                        } else if (stationType.equals("singlehouse")) {
                            s.setType(StationType.TYPE_ADDRESS);
                        }
                    }
                } else if (nChild.getNodeName().equals("r")) {
                    // Nested values such as the stop id, place and coordinate are read from the r
                    // element's children by name.
                    Node nTemp = nChild.getFirstChild();

                    while (nTemp != null) {
                        String nName, nContent;

                        if ((nTemp.getNodeName() != null) &&
                                nTemp.getTextContent() != null) {
                            nName = nTemp.getNodeName();
                            nContent = nTemp.getTextContent();

                            if (nName.equals("id")) {
                                // Unlike the coordinate, a non-numeric id is not caught and aborts
                                // processing.
                                s.setStopId(Long.parseLong(nContent));

                            } else if (nName.equals("pc")) {
                                s.setPlace(nContent);

                            } else if (nName.equals("c")) {
                                try {
                                    // "2568915.6,5700000.2" yields x 2568916 and y 5700000. A
                                    // value without a comma, or non-numeric text, is logged and
                                    // skipped.
                                    String[] coordinates = nContent.split(",");
                                    c.setCoordX(Math.round(Double.parseDouble(coordinates[0])));
                                    c.setCoordY(Math.round(Double.parseDouble(coordinates[1])));
                                    s.setCoordinate(c);
                                } catch (NumberFormatException | IndexOutOfBoundsException e) {
                                    Log.w(getClass().getName(), e);
                                }
                            }
                        }
                        nTemp = nTemp.getNextSibling();
                    }
                }
                nChild = nChild.getNextSibling();
            }
            stationResult.getStations().add(s);
        }

        progress.progress = 90;
        publishProgress(progress);

        // database stuff
        final RuntimeExceptionDao<StopFinderResult, Long> stopFinderResultDAO = databaseHelper.getStopFinderResultDao();
        final RuntimeExceptionDao<Coordinate, Long> coordinateDAO = databaseHelper.getCoordinateDao();
        final RuntimeExceptionDao<Station, Long> stationDAO = databaseHelper.getStationDao();

        // The result row is created before the stations that reference it, and each coordinate is
        // inserted before its station inside one batch.
        stopFinderResultDAO.create(stationResult);
        stationDAO.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (Station s : stationResult.getStations()) {
                    s.setStopFinderResult(stationResult);
                    coordinateDAO.create(s.getCoordinate());
                    stationDAO.create(s);
                }
                return null;
            }
        });

        return stationResult.getId();
    }


    /**
     * builds the stop finder query URL for the requested station name
     *
     * @return request URL
     */
    @Override
    protected String makeUrl() {
        String station;
        String url;

        station = Request;
        // Spaces become "+" and German umlauts and ß are spelled out, e.g. "Düsseldorf Hbf"
        // becomes "Duesseldorf+Hbf"; other reserved and non-ASCII characters are then URL-encoded.
        station = station.replace(" ", "+");
        station = station.replace("ä", "ae");
        station = station.replace("ö", "oe");
        station = station.replace("ü", "ue");
        station = station.replace("Ä", "Ae");
        station = station.replace("Ö", "Oe");
        station = station.replace("Ü", "Ue");
        station = station.replace("ß", "ss");
        // "+" is passed as allowed so the plus signs that stand for spaces are not encoded to %2B.
        station = Uri.encode(station, "+");

        // The name is appended last, so only it varies between requests; all filters and limits
        // are fixed.
        url = EFA_STOPFINDER_BASE_URL +
                "coordOutputFormat=NAV3" +
                "&type_sf=any&anyMaxSizeHitList=9999999999&locationServerActive=1&SpEncId=0" +
                "&anyObjFilter_sf=126&reducedAnyPostcodeObjFilter_sf=64" +
                "&reducedAnyTooManyObjFilter_sf=2&useHouseNumberList=true&regionID_sf=0&name_sf=" +
                station;

        return url;
    }
}
