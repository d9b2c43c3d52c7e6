/*
 * Handles the departure monitor query: it builds the request URL, then turns the XML response into
 * a DepartureMonitorResult and stores it. process reads the input once into a root node and then
 * queries it three times. First come the banner info links, then the info links under the
 * requested point's name element, and then each itdDeparture, which becomes a ServingLine with its
 * own Station, Coordinate, time, line data, info texts and info links. Progress is published at
 * 10, 20, 50 and 90 through a single ProgressStructure that is reused each time. The object graph
 * is then written through ORMLite DAOs, with referenced rows created before the rows that point to
 * them, and the result's database id is returned. makeUrl derives every query parameter from the
 * request's date/time and station, and returns null when the station cannot be expressed.
 */
package eu.torvatia.mofahr.efaprocessor;

import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.DepartureMonitorRequest;
import eu.torvatia.mofahr.data.DepartureMonitorResult;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.InfoText;
import eu.torvatia.mofahr.data.ServingLine;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;
import eu.torvatia.mofahr.dataaccess.ProgressStructure;
import eu.torvatia.mofahr.formatter.CoordinateConverter;

import java.text.SimpleDateFormat;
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
 * Processor specialised to DepartureMonitorRequest; it uses the inherited Request, databaseHelper,
 * publishProgress and base URL constant.
 */
public class ProcDepartureMonitor extends EfaProcessor<DepartureMonitorRequest> {

    /**
     * Each match becomes one ServingLine, in document order.
     */
    private static final String xPathDepartures =
            "//itdDepartureList/itdDeparture";
    /**
     * Banner links belong to the whole result, not to a single line.
     */
    private static final String xPathGlobalInfoLinks =
            "//itdInfoLinkList/itdBannerInfoList/infoLink";
    /**
     * Selects the requested point's name element; its infoLink children are stored on the result
     * together with the banner links.
     */
    private static final String xPathStationInfoLinks =
            "//itdDepartureMonitorRequest/itdOdv/itdOdvName";

    public ProcDepartureMonitor (DepartureMonitorRequest req) {
        super(req);
    }

    /**
     * Any parse, number-format or database exception propagates out, so a single malformed
     * attribute fails the whole response.
     */
    @Override
    protected int process (InputSource is, UUID uuid) throws Exception {
        // setup process stuff
        ProgressStructure progress = new ProgressStructure();
        progress.uid = uuid;
        progress.progress = 10;
        publishProgress(progress);

        // Starting with empty lists lets the loops below call add without null checks.
        DepartureMonitorResult dmr = new DepartureMonitorResult();
        dmr.setServingLines(new ArrayList<ServingLine>());
        dmr.setInfoLinks(new ArrayList<InfoLink>());
        dmr.setInfoTexts(new ArrayList<InfoText>());

        // setup xpath
        XPath xpath = XPathFactory.newInstance().newXPath();

        NodeList nl;
        // The InputSource is consumed by this single evaluation of "/", which returns the document
        // node; every later query runs against nRoot.
        Node nRoot = (Node) xpath.evaluate("/", is, XPathConstants.NODE);

        //fetch Global info links
        nl = (NodeList) xpath.evaluate(xPathGlobalInfoLinks,
                nRoot,
                XPathConstants.NODESET);

        // One InfoLink is added per matched element even if a text or URL child is missing, in
        // which case that field stays unset. Whitespace text nodes are skipped because only the
        // element names are matched.
        for (int n = 0; n < nl.getLength(); n++) {
            Node nChild = nl.item(n).getFirstChild();

            InfoLink il = new InfoLink();

            while (nChild != null) {

                if (nChild.getNodeName().equals("infoLinkText")) {
                    il.setText(nChild.getTextContent());
                } else if (nChild.getNodeName().equals("infoLinkURL")) {
                    il.setUrl(nChild.getTextContent());
                }
                nChild = nChild.getNextSibling();
            }
            dmr.getInfoLinks().add(il);
        }

        progress.progress = 20;
        publishProgress(progress);

        //fetch station specific info links
        nl = (NodeList) xpath.evaluate(xPathStationInfoLinks,
                nRoot,
                XPathConstants.NODESET);

        // Every matched name element adds one InfoLink, even one with no infoLink child. When
        // there are several infoLink children they all write into the same object, so the last
        // text or URL seen is kept.
        for (int n = 0; n < nl.getLength(); n++) {
            Node nChild = nl.item(n).getFirstChild();

            InfoLink il = new InfoLink();

            while (nChild != null) {

                if (nChild.getNodeName().equals("infoLink")) {
                    Node nTemp = nChild.getFirstChild();

                    while (nTemp != null) {
                        if (nTemp.getNodeName().equals("infoLinkText")) {
                            il.setText(nTemp.getTextContent());
                        } else if (nTemp.getNodeName().equals("infoLinkURL")) {
                            il.setUrl(nTemp.getTextContent());
                        }
                        nTemp = nTemp.getNextSibling();
                    }
                }
                nChild = nChild.getNextSibling();
            }
            dmr.getInfoLinks().add(il);
        }

        progress.progress = 50;
        publishProgress(progress);

        //fetch the serving lines and the corresponding info links
        nl = (NodeList) xpath.evaluate(xPathDepartures,
                nRoot,
                XPathConstants.NODESET);

        // Sequence counter that records each departure's position in the response; it advances in
        // step with n.
        int i = 0;

        for (int n = 0; n < nl.getLength(); n++) {

            ServingLine sl = new ServingLine();
            sl.setInfoLinks(new ArrayList<InfoLink>());
            sl.setInfoTexts(new ArrayList<InfoText>());
            // A fresh Station and Coordinate are built per departure, so two departures at the
            // same stop produce separate rows.
            Station s = new Station();
            Coordinate c = new Coordinate();

            if (nl.item(n).getAttributes().getNamedItem("stopName") != null) {
                s.setName(nl.item(n).getAttributes().getNamedItem("stopName").getTextContent());
            }

            if (nl.item(n).getAttributes().getNamedItem("stopID") != null) {
                // A non-numeric stopID throws NumberFormatException and aborts processing.
                s.setStopId(Long.parseLong(nl.item(n).getAttributes().getNamedItem("stopID").getTextContent()));
            }

            if (nl.item(n).getAttributes().getNamedItem("x") != null) {
                // Coordinates arrive as decimal text and are rounded to the nearest whole value,
                // e.g. "2568915.6" becomes 2568916.
                c.setCoordX(Math.round(Double.parseDouble(nl.item(n).getAttributes().getNamedItem("x").getTextContent())));
            }

            if (nl.item(n).getAttributes().getNamedItem("y") != null) {
                c.setCoordY(Math.round(Double.parseDouble(nl.item(n).getAttributes().getNamedItem("y").getTextContent())));
            }

            s.setCoordinate(c);
            sl.setStation(s);

            if (nl.item(n).getAttributes().getNamedItem("platformName") != null) {
                sl.setPlatform(nl.item(n).getAttributes().getNamedItem("platformName").getTextContent());
            }

            // Walks the direct children of the departure and dispatches on element name.
            Node nChild = nl.item(n).getFirstChild();
            while (nChild != null) {

                if (nChild.getNodeName().equals("itdDateTime")) {
                    Node nTemp = nChild.getFirstChild();
                    // All five parts must be found for a time to be set; otherwise the line keeps
                    // no date/time.
                    String strYear = null;
                    String strDay = null;
                    String strMonth = null;
                    String strHour = null;
                    String strMin = null;

                    while (nTemp != null) {

                        if (nTemp.getNodeName().equals("itdDate")) {
                            if ((nTemp.getAttributes().getNamedItem("year") != null) && (nTemp.getAttributes().getNamedItem("month") != null) && (nTemp.getAttributes().getNamedItem("day") != null)) {

                                strYear = nTemp.getAttributes().getNamedItem("year").getTextContent();
                                strMonth = nTemp.getAttributes().getNamedItem("month").getTextContent();
                                strDay = nTemp.getAttributes().getNamedItem("day").getTextContent();

                            }

                        } else if (nTemp.getNodeName().equals("itdTime")) {
                            if ((nTemp.getAttributes().getNamedItem("hour") != null) && (nTemp.getAttributes().getNamedItem("minute") != null)) {
                                strHour = nTemp.getAttributes().getNamedItem("hour").getTextContent();
                                strMin = nTemp.getAttributes().getNamedItem("minute").getTextContent();
                            }
                        }
                        nTemp = nTemp.getNextSibling();
                    }

                    // Single-letter fields accept unpadded values, so month 3, day 7, hour 9 and
                    // minute 5 join to "<year>-3-7 9:5:00". Parsing uses the default time zone,
                    // and text it cannot parse throws ParseException.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-M-d H:m:ss");
                    if ((strYear != null) && (strMonth != null) && (strDay != null) && (strHour != null) && (strMin != null)) {
                        Date d = dateFormat.parse(strYear + "-" + strMonth + "-" + strDay + " " + strHour + ":" + strMin + ":00");
                        sl.setDateTime(d);
                    }


                } else if (nChild.getNodeName().equals("itdServingLine")) {
                    if (nChild.getAttributes().getNamedItem("direction") != null) {
                        sl.setLineDirection(nChild.getAttributes().getNamedItem("direction").getTextContent());
                    }

                    if (nChild.getAttributes().getNamedItem("number") != null) {
                        sl.setLineNumber(nChild.getAttributes().getNamedItem("number").getTextContent());
                    }

                    if (nChild.getAttributes().getNamedItem("code") != null) {
                        // The line code must be an integer, otherwise NumberFormatException aborts
                        // processing.
                        sl.setLineType(Integer.parseInt(nChild.getAttributes().getNamedItem("code").getTextContent()));
                    }

                    Node nTemp = nChild.getFirstChild();
                    while (nTemp != null) {
                        if (nTemp.getNodeName().equals("itdNoTrain")) {
                            // An element without text yields an empty string rather than null, so
                            // an InfoText is still added in that case.
                            if (nTemp.getTextContent() != null) {
                                InfoText it = new InfoText();
                                it.setText(nTemp.getTextContent());
                                sl.getInfoTexts().add(it);
                            }
                            if (nTemp.getAttributes().getNamedItem("name") != null) {
                                sl.setLineName(nTemp.getAttributes().getNamedItem("name").getTextContent());
                            }

                            // The presence of a delay attribute decides the monitored flag. Lines
                            // without an itdNoTrain child never reach this and keep the flag's
                            // default.
                            if (nTemp.getAttributes().getNamedItem("delay") != null) {
                                sl.setDelay(Integer.valueOf(nTemp.getAttributes().getNamedItem("delay").getTextContent()));
                                sl.setMonitored(true);
                            } else {
                                sl.setMonitored(false);
                            }
                        }
                        nTemp = nTemp.getNextSibling();
                    }

                } else if (nChild.getNodeName().equals("itdInfoLinkList")) {
                    // Looks one level below itdInfoLinkList and takes each infoLink grandchild as
                    // its own InfoLink for this line.
                    Node nSL = nChild.getFirstChild();
                    while (nSL != null) {

                        Node nStopInfo = nSL.getFirstChild();
                        while (nStopInfo != null) {

                            if (nStopInfo.getNodeName().equals("infoLink")) {
                                InfoLink il = new InfoLink();
                                Node nTemp = nStopInfo.getFirstChild();

                                while (nTemp != null) {

                                    if (nTemp.getNodeName().equals("infoLinkText")) {
                                        il.setText(nTemp.getTextContent());
                                    } else if (nTemp.getNodeName().equals("infoLinkURL")) {
                                        il.setUrl(nTemp.getTextContent());
                                    }
                                    nTemp = nTemp.getNextSibling();
                                }
                                sl.getInfoLinks().add(il);
                            }
                            nStopInfo = nStopInfo.getNextSibling();
                        }
                        nSL = nSL.getNextSibling();
                    }
                }
                nChild = nChild.getNextSibling();
            }
            // seqNr keeps the response order, so readers can sort lines back into it.
            sl.setSeqNr(i);
            i++;
            dmr.getServingLines().add(sl);
            sl.setDeparturesMonitorResult(dmr);
        }

        progress.progress = 90;
        publishProgress(progress);

        final RuntimeExceptionDao<ServingLine, Long> slDao = databaseHelper.getServingLineDao();
        final RuntimeExceptionDao<Coordinate, Long> cDao = databaseHelper.getCoordinateDao();
        final RuntimeExceptionDao<Station, Long> sDao = databaseHelper.getStationDao();
        final RuntimeExceptionDao<InfoLink, Long> ilDao = databaseHelper.getInfoLinkDao();
        final RuntimeExceptionDao<InfoText, Long> itDao = databaseHelper.getInfoTextDao();
        final RuntimeExceptionDao<DepartureMonitorResult, Long> dmrDao = databaseHelper.getDepartureMonitorResultDao();

        // The result row is created first because serving lines and result-level links reference
        // it.
        dmrDao.create(dmr);
        // Coordinates are inserted before stations, and stations before serving lines, so each row
        // exists before a row that refers to it. Each group runs as one ORMLite batch.
        cDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (ServingLine sl : dmr.getServingLines()) {
                    cDao.create(sl.getStation().getCoordinate());
                }
                return null;
            }
        });

        sDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (ServingLine sl : dmr.getServingLines()) {
                    sDao.create(sl.getStation());
                }
                return null;
            }
        });
        slDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (ServingLine sl : dmr.getServingLines()) {
                    // The back-reference is set again right before insert, so the row points at
                    // the stored result.
                    sl.setDeparturesMonitorResult(dmr);
                    slDao.create(sl);
                }
                return null;
            }
        });
        ilDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                // Line-specific links get their serving line and result-level links get the
                // result, so each InfoLink row refers to only one owner.
                for (ServingLine sl : dmr.getServingLines()) {
                    for (InfoLink il : sl.getInfoLinks()) {
                        il.setServingLine(sl);
                        ilDao.create(il);
                    }
                }
                for (InfoLink il : dmr.getInfoLinks()) {
                    il.setDeparturesMonitorResult(dmr);
                    ilDao.create(il);
                }
                return null;
            }
        });

        // The batch is opened on the info link DAO, but the inserts go through the info text DAO.
        ilDao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws SQLException {
                for (ServingLine sl : dmr.getServingLines()) {
                    for (InfoText it : sl.getInfoTexts()) {
                        it.setServingLine(sl);
                        itDao.create(it);
                    }
                }
                return null;
            }
        });

        // Returns the id assigned when the result row was created.
        return dmr.getId();
    }

    @Override
    protected String makeUrl () {
        // A missing request or a missing date/time produces no URL, and the caller gets null.
        if (Request == null)
            return null;

        if (Request.getDateTime() == null)
            return null;

        // Uses the Date getters: getMonth counts from 0 and getYear from 1900, hence the offsets.
        // Values are not zero-padded.
        String hours = String.valueOf(Request.getDateTime().getHours());
        String min = String.valueOf(Request.getDateTime().getMinutes());

        String date = String.valueOf(Request.getDateTime().getDate());
        String month = String.valueOf(Request.getDateTime().getMonth() + 1);
        String year = String.valueOf(Request.getDateTime().getYear() + 1900);

        // A missing type is only logged; the request then falls through to the coordinate or name
        // branches below.
        if (Request.getStation().getType() == null) {
            Log.e("Efa", "Station Type not set...");
        }

        if (Request.getStation().getType() == StationType.TYPE_GEO_LOCATION) {
            if (Request.getStation().getCoordinate() == null) {
                Log.e("Efa", "Type was set to GEO_LOCATION but no coordinate object set!");

                return null;
            } else {
                // Zero counts as "not set" for x/y, and 0.0 counts as "not set" for lat/lon.
                if (
                        (Request.getStation().getCoordinate().getCoordX() == 0) ||
                                (Request.getStation().getCoordinate().getCoordY() == 0)
                                ) {
                    if ((Request.getStation().getCoordinate().getLat() != 0.0) && (Request.getStation().getCoordinate().getLon() != 0.0)) {
                        // Well, we have a type GEO_LOCATION but its not converted to Bessel coordinates yet.
                        // Lets do that...
                        // The object is calculated "in place"
                        CoordinateConverter.getInstance().calcBesselFromLatLon(Request.getStation().getCoordinate());
                    }
                }

                // Rechecked after the possible conversion, so a GEO_LOCATION request always
                // reaches the URL with non-zero x/y.
                if ((Request.getStation().getCoordinate().getCoordX() == 0) ||
                        (Request.getStation().getCoordinate().getCoordY() == 0)) {
                    Log.e("Efa", "Type was set to GEO_LOCATION but neither lat/lon nor x/y was set!");
                    return null;
                }
            }
        }

        String type_dm;
        String name_dm;
        // A stop with a known id (non-zero) is queried by id; otherwise it is queried by its
        // URL-encoded name.
        if ((Request.getStation().getType() == StationType.TYPE_STOP) && (Request.getStation().getStopId() != 0)) {
            type_dm = "stop";
            name_dm = String.valueOf(Request.getStation().getStopId());
        } else if (Request.getStation().getType() == StationType.TYPE_STOP) {
            type_dm = "stop";
            name_dm = Uri.encode(Request.getStation().getName());
        } else if (Request.getStation().getType() == StationType.TYPE_ADDRESS) {
            // Coordinate queries use "x:y:NAV3", e.g. x 2568916 and y 5700000 give
            // "2568916:5700000:NAV3".
            type_dm = "coord";
            name_dm = String.valueOf(Request.getStation().getCoordinate().getCoordX()) + ":" + String.valueOf(Request.getStation().getCoordinate().getCoordY()) + ":NAV3";
        } else if (Request.getStation().getType() == StationType.TYPE_POI) {
            type_dm = "coord";
            name_dm = String.valueOf(Request.getStation().getCoordinate().getCoordX()) + ":" + String.valueOf(Request.getStation().getCoordinate().getCoordY()) + ":NAV3";
        } else if (Request.getStation().getType() == StationType.TYPE_STREET) {
            type_dm = "coord";
            name_dm = String.valueOf(Request.getStation().getCoordinate().getCoordX()) + ":" + String.valueOf(Request.getStation().getCoordinate().getCoordY()) + ":NAV3";
        } else if (Request.getStation().getCoordinate() != null) {
            type_dm = "coord";
            name_dm = String.valueOf(Request.getStation().getCoordinate().getCoordX()) + ":" + String.valueOf(Request.getStation().getCoordinate().getCoordY()) + ":NAV3";
        } else if (Request.getStation().getName() != null) {
            Log.e("Efa", "last fallback type_orign=coord and name_dm=name should not happen!");
            type_dm = "coord";
            name_dm = Uri.encode(Request.getStation().getName());
        } else {
            return null;
        }


        // The remaining parameters are fixed: real-time data, departures at the given time, and
        // NAV3 output, which is the coordinate form that process rounds into Coordinate.
        String url = EFA_DEPARTURE_BASE_URL + "language=de&itdLPxx_transpCompany=vrr&type_dm=" +
                type_dm + "&name_dm=" + name_dm +
                "&useRealtime=1&mode=direct&itdTimeHour=" +
                hours + "&itdTimeMinute=" + min + "&itdDateDay=" +
                date + "&itdDateMonth=" + month + "&itdDateYear=" +
                year + "&itdTripDateTimeDepArr=dep&coordOutputFormat=NAV3";

        return url;
    }
}
