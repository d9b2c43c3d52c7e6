/*
 * Turns an XML itinerary response into an ItineraryResult tree, saves that tree, and builds the
 * query URL for an ItineraryRequest. process parses the input once into a DOM. It first collects
 * page-wide info links and the info links on the origin and destination names. Then, for each
 * itdRoute, it reads fare groups, bookings and partial routes with their stations, times, path
 * coordinates, info links and texts, publishing progress from 10 to 100 as it goes. Each route,
 * ticket group and partial route is detached from the DOM before it is queried, so the document
 * changes while it is read. persistDeep then writes the tree parent-first so child rows can point
 * at saved parents, and process returns the generated result id; makeUrl separately assembles the
 * request parameters from Request.
 */
package eu.torvatia.mofahr.efaprocessor;

import android.database.SQLException;
import android.net.Uri;

import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.torvatia.mofahr.data.Booking;
import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.DateTimeType;
import eu.torvatia.mofahr.data.GenericTicket;
import eu.torvatia.mofahr.data.GenericTicketGroup;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.InfoText;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.ItineraryResult;
import eu.torvatia.mofahr.data.MapItem;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.PathCoordinate;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;
import eu.torvatia.mofahr.data.TimeStation;
import eu.torvatia.mofahr.dataaccess.ProgressStructure;
import eu.torvatia.mofahr.formatter.CoordinateConverter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ProcItinerary extends EfaProcessor<ItineraryRequest> {
	/**
	 * Expressions starting with // are absolute, so on a node still attached to the document they
	 * search the whole document, while ./itdPoint matches only direct itdPoint children of the
	 * node it is evaluated on.
	 */
	private static final String xPathMotDivaParams = "//motDivaParams";
	private static final String xPathPartialRouteList = "//itdPartialRoute";
	private static final String xPathRouteList = "//itdRoute";
	private static final String xPathAllStationsList = "./itdPoint";
	private static final String xPathRelatedInfoLinks = "//itdInfoLinkList/itdBannerInfoList/infoLink";
	private static final String xPathBooking = "//itdBooking";
	private static final String xPathStationInfoLinks = "//itdTripRequest/itdOdv/itdOdvName";

	public ProcItinerary(ItineraryRequest req) {
		super(req);
	}

	/**
	 * Parses the response and returns the id of the saved ItineraryResult. The uid is only copied
	 * into the progress record, and that one ProgressStructure instance is changed and published
	 * again at every step.
	 */
	@Override
	protected int process(InputSource inputSource, UUID uid) throws Exception {
		ProgressStructure progressStructure = new ProgressStructure();
		progressStructure.uid = uid;
		progressStructure.progress = 10;
		publishProgress(progressStructure);

		// The lists start empty so the loops below can add to them without null checks. The
		// result's date is the time of parsing, not the requested trip time.
		ItineraryResult itResult = new ItineraryResult();
		itResult.setInfoLinks(new ArrayList<InfoLink>());
		itResult.setInfoTexts(new ArrayList<InfoText>());
		itResult.setRoutes(new ArrayList<Route>());
		itResult.setDateTime(new Date());

		// Evaluating "/" against the InputSource parses the whole input into a DOM document once,
		// and every later query runs on that root node instead of reading the stream again.
		XPath xpath = XPathFactory.newInstance().newXPath();
		Node root = (Node) xpath.evaluate("/", inputSource,
				XPathConstants.NODE);
		progressStructure.progress = 15;
		publishProgress(progressStructure);
		
		// Each infoLink element yields one InfoLink filled from its infoLinkText and infoLinkURL
		// children. A missing child leaves that field null, and the link is added either way.
		NodeList infoLinkGlobalList = (NodeList) xpath.evaluate(
				xPathRelatedInfoLinks, root, XPathConstants.NODESET);
		for(int i=0; i<infoLinkGlobalList.getLength(); i++) {
			Node infoLinkGlobalChild = infoLinkGlobalList.item(i).getFirstChild();
			InfoLink il = new InfoLink();
			while(infoLinkGlobalChild != null) {
				if (infoLinkGlobalChild.getNodeName().equals("infoLinkText") ) {
					il.setText(infoLinkGlobalChild.getTextContent());
				} else if (infoLinkGlobalChild.getNodeName().equals("infoLinkURL") ) {
					il.setUrl(infoLinkGlobalChild.getTextContent());
				}
				infoLinkGlobalChild = infoLinkGlobalChild.getNextSibling();
			}
			
			itResult.getInfoLinks().add(il);
			// uebergeordnete InfoLinks
		}
		progressStructure.progress = 19;
		publishProgress(progressStructure);

		NodeList nodes = (NodeList) xpath.evaluate(xPathRouteList, root,
				XPathConstants.NODESET);
		progressStructure.progress = 20;
		publishProgress(progressStructure);

		NodeList itdOdvNameList = (NodeList) xpath.evaluate(xPathStationInfoLinks, root,
				XPathConstants.NODESET);
		
		// One InfoLink is added per itdOdvName, even when it has no infoLink child, in which case
		// both fields stay null. If it has several infoLink children, later ones overwrite the
		// text and URL of the same object, so only the last values survive.
		for(int i=0; i<itdOdvNameList.getLength(); i++) {
			Node itdOdvNameChild = itdOdvNameList.item(i).getFirstChild();
			InfoLink il = new InfoLink();
			
			while(itdOdvNameChild != null) {
				if (itdOdvNameChild.getNodeName().equals("infoLink") ) {
					Node infoLinkChild = itdOdvNameChild.getFirstChild();
					while(infoLinkChild != null) {
						if (infoLinkChild.getNodeName().equals("infoLinkText") ) {
							il.setText(infoLinkChild.getTextContent());
						} else if (infoLinkChild.getNodeName().equals("infoLinkURL") ) {
							il.setUrl(infoLinkChild.getTextContent());
						}
						
						infoLinkChild = infoLinkChild.getNextSibling();
					}
				}
				
				itdOdvNameChild = itdOdvNameChild.getNextSibling();
			}
			
			itResult.getInfoLinks().add(il);
			// spezifische InfoLinks
		}		
		
		// Splits the remaining progress evenly across the routes with integer division. With
		// progress at 20 and 3 routes, each route adds 80/3 = 26, giving 46, 72 and 98. The final
		// step then sets progress to exactly 100.
		int resolution;
		if (nodes.getLength() > 0) {
			resolution = (100 - progressStructure.progress) / nodes.getLength();
		} else {
			resolution = 100;
		}
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {

				// seqNr keeps the document order of the routes, starting at 0.
				Route r = new Route();
				r.setPartialRoutes(new ArrayList<PartialRoute>());
				r.setGenericTicketGroups(new ArrayList<GenericTicketGroup>());
				r.setSeqNr(i);

				// The changes attribute is optional, but when present it must be an integer, or
				// parseInt throws and the whole process call fails.
				if (nodes.item(i).getAttributes() != null && nodes.item(i).getAttributes().getNamedItem("changes") != null) {
					r.setChanges(Integer.parseInt(nodes.item(i).getAttributes().getNamedItem("changes").getTextContent()));
				}

				Node singleRouteNode = nodes.item(i);
				
				// remove the child from the outer document so that the xpath
				// evaluation is always relative to one itdRoute
				// Detaching the route node makes the absolute "//itdBooking" and
				// "//itdPartialRoute" paths below match only inside this route; while it is still
				// attached they would search the whole document and pick up every route's
				// elements.
				singleRouteNode.getParentNode().removeChild(singleRouteNode);

				// Only the first itdSingleTicket of the route is read. Its net attribute, ticket
				// attributes and generic ticket list all come from that one element.
				NodeList singleTicketNode = (NodeList) xpath.evaluate(
						"./itdFare/itdSingleTicket", singleRouteNode,
						XPathConstants.NODESET);

				if (singleTicketNode != null && singleTicketNode.getLength() > 0) {
					Node singleTicket = singleTicketNode.item(0);
					if(singleTicket.getAttributes() != null && singleTicket.getAttributes().getNamedItem("net") != null) {
					    r.setNet(singleTicket.getAttributes().getNamedItem("net").getTextContent());
					}

					// ticket data given as attributes of itdSingleTicket
					NamedNodeMap singleTicketAttribute = singleTicket.getAttributes();
					// A group is built from the attributes only when net is absent or not NRW and
					// fareAdult, fareChild and unitsAdult are all present. It holds the four
					// entries TICKETTYPE, FARE_CATEGORY, FARE_ADULT and FARE_CHILD, and it is
					// added before any group from itdGenericTicketList.
					if (singleTicketAttribute != null && (singleTicketAttribute.getNamedItem("net") == null || !singleTicketAttribute.getNamedItem("net").getTextContent().equals("NRW")) && singleTicketAttribute.getNamedItem("fareAdult") != null && singleTicketAttribute.getNamedItem("fareChild") != null && singleTicketAttribute.getNamedItem("unitsAdult") != null) {
						GenericTicketGroup group = new GenericTicketGroup();
						group.setTickets(new ArrayList<GenericTicket>());

						GenericTicket ticketType = new GenericTicket();
						ticketType.setTicket("TICKETTYPE");
						ticketType.setValue(singleTicketAttribute.getNamedItem("unitsAdult").getTextContent());
						group.getTickets().add(ticketType);

						GenericTicket fareCategory = new GenericTicket();
						fareCategory.setTicket("FARE_CATEGORY");
						fareCategory.setValue(singleTicketAttribute.getNamedItem("unitsAdult").getTextContent());
						group.getTickets().add(fareCategory);

						GenericTicket fareAdult = new GenericTicket();
						fareAdult.setTicket("FARE_ADULT");
						fareAdult.setValue(singleTicketAttribute.getNamedItem("fareAdult").getTextContent());
						group.getTickets().add(fareAdult);

						GenericTicket fareChild = new GenericTicket();
						fareChild.setTicket("FARE_CHILD");
						fareChild.setValue(singleTicketAttribute.getNamedItem("fareChild").getTextContent());
						group.getTickets().add(fareChild);

						r.getGenericTicketGroups().add(group);
					}

					NodeList genericTicketGroupList = (NodeList) xpath.evaluate(
							"./itdGenericTicketList/itdGenericTicketGroup", singleTicket,
							XPathConstants.NODESET);

					// Each itdGenericTicketGroup becomes its own GenericTicketGroup and is added
					// in document order after the attribute-based group, if there is one.
					for (int j = 0; j < genericTicketGroupList.getLength(); j++) {
						Node singleTicketGroup = genericTicketGroupList.item(j);
						
						// remove the child from the outer document so that the xpath
						// evaluation is always relative to one
						// itdGenericTicketGroup
						// Detached so that XPath evaluation stays relative to this one ticket
						// group.
						singleTicketGroup.getParentNode().removeChild(singleTicketGroup);

						NodeList genericTicketWithTicketValue = singleTicketGroup
								.getChildNodes();
						GenericTicketGroup group = new GenericTicketGroup();
						group.setTickets(new ArrayList<GenericTicket>());

						// Each child is read as a pair whose first child must be a ticket element
						// and whose last child must be a value element. Pairs of any other shape
						// are skipped, so a group can end up with no tickets and is still added to
						// the route.
						for (int k = 0; k < genericTicketWithTicketValue.getLength(); k++) {
							Node ticketValuePair = genericTicketWithTicketValue
									.item(k);

							Node singleTicketGroupTicket = ticketValuePair
									.getFirstChild();
							Node singleTicketGroupValue = ticketValuePair
									.getLastChild();

							if (singleTicketGroupTicket.getNodeName().equals(
									"ticket")
									&& singleTicketGroupValue.getNodeName()
											.equals("value")) {
								String groupTicket = singleTicketGroupTicket
										.getTextContent();
								String groupValue = singleTicketGroupValue
										.getTextContent();

								// Only these ticket names are kept, matched case-sensitively. For
								// example, fare_adult is dropped, while TICKETTYPE and TicketType
								// are both accepted as separate spellings and stored as given.
								if(
										groupTicket.equals("TICKETTYPE") || 
										groupTicket.equals("TicketType") || 
										groupTicket.equals("TicketName") ||
										
										groupTicket.equals("FARE_CATEGORY") ||
										
										groupTicket.equals("FARE_ADULT") ||
										groupTicket.equals("FARE_CHILD") ||
										
										groupTicket.equals("PREIS_1KL_ERW") ||
										groupTicket.equals("PREIS_2KL_ERW") ||
										
										groupTicket.equals("PREIS_1KL_KIND") ||
										groupTicket.equals("PREIS_2KL_KIND")
										){
									GenericTicket ticket = new GenericTicket();
									ticket.setTicket(groupTicket);
									ticket.setValue(groupValue);
									group.getTickets().add(ticket);
								}
							}
						}
						r.getGenericTicketGroups().add(group);
					}
				}

				r.setBookings(new ArrayList<Booking>());
				// Because the route node was detached, this absolute query finds only this route's
				// itdBooking elements.
				NodeList bookings = (NodeList) xpath.evaluate(xPathBooking, singleRouteNode, XPathConstants.NODESET);
				if(bookings != null) {
					for (int b=0; b< bookings.getLength(); b++) {
						Booking booking = new Booking();
						NodeList bkAttrs = bookings.item(b).getChildNodes();
						
						// prFrom and prTo must be integers or parseInt throws. serverAddress
						// becomes the booking URL, and children with any other name are ignored.
						for (int ba=0; ba < bkAttrs.getLength(); ba++){
							if(bkAttrs.item(ba).getNodeName().equals("prFrom"))
								booking.setPrFrom(Integer.parseInt(bkAttrs.item(ba).getTextContent()));
							
							if(bkAttrs.item(ba).getNodeName().equals("prTo"))
								booking.setPrTo(Integer.parseInt(bkAttrs.item(ba).getTextContent()));
						
							if(bkAttrs.item(ba).getNodeName().equals("serverAddress"))
								booking.setUrl(bkAttrs.item(ba).getTextContent());
						}
						booking.setRoute(r);
						r.getBookings().add(booking);
					}
				}

				// Partial routes are read from the detached route subtree, so they belong only to
				// this route.
				NodeList partialRoutes = (NodeList) xpath.evaluate(
						xPathPartialRouteList, singleRouteNode,
						XPathConstants.NODESET);

				if (partialRoutes != null) {
					for (int j = 0; j < partialRoutes.getLength(); j++) {
						PartialRoute p = new PartialRoute();

						p.setInfoTexts(new ArrayList<InfoText>());
						p.setInfoLinks(new ArrayList<InfoLink>());
						p.setPathCoordinates(new ArrayList<PathCoordinate>());
						p.setTimeStations(new ArrayList<TimeStation>());

						// Partial routes are numbered from 0 in document order within their route.
						p.setSeqNr(j);

						NodeList clist = partialRoutes.item(j).getChildNodes();
						// A partial route counts as monitored when it has at least one direct
						// itdRBLControlled child. The delay comes from the same element in the
						// second pass below.
						p.setMonitored(false);
						for (int childIndex = 0; childIndex < clist.getLength(); childIndex++) {
							if (clist.item(childIndex).getNodeName().equals("itdRBLControlled"))
								p.setMonitored(true);
						}

						Node singlePartialRouteNode = partialRoutes.item(j);
						
						
						// remove the child from the outer document so that the xpath
						// evaluation is always relative to one partialRoute
						// Detached for the same reason as the route: the absolute
						// "//motDivaParams" path must only see this partial route.
						singlePartialRouteNode.getParentNode().removeChild(singlePartialRouteNode);

						// Only the first motDivaParams is used. It needs both line and network
						// attributes, because getNamedItem returns null for a missing attribute
						// and getNodeValue is called on the result directly.
						NodeList motDivaParams = (NodeList) xpath.evaluate(xPathMotDivaParams, singlePartialRouteNode,
								XPathConstants.NODESET);
						if (motDivaParams != null && motDivaParams.getLength() > 0) {
							NamedNodeMap attributes = motDivaParams.item(0).getAttributes();
							p.setLineKey(attributes.getNamedItem("line").getNodeValue());
							p.setSubNetwork(attributes.getNamedItem("network").getNodeValue());
						}

						// The first direct itdPoint becomes the start station and the last becomes
						// the end station. TimeStation objects built for points in between are not
						// stored anywhere, and with a single itdPoint only the start station is
						// set.
						NodeList allStationsList = (NodeList) xpath.evaluate(xPathAllStationsList, singlePartialRouteNode, XPathConstants.NODESET);
						// k is declared outside the loop because the same variable is reused below
						// as the index for path coordinates and info texts.
						int k;
						if (allStationsList != null) {
						for (k = 0; k < allStationsList.getLength(); k++) {
							TimeStation timeStation = new TimeStation();
							Station s = new Station();
							s.setMapItems(new ArrayList<MapItem>());
							s.setFavorite(false);
							
							Node itdPoint = allStationsList.item(k);

							// platformName, name and locality are optional and leave their fields
							// unset when missing. stopID, when present, must parse as a long.
							if (itdPoint.getAttributes().getNamedItem("platformName") != null) {
								timeStation.setPlatform(itdPoint.getAttributes().getNamedItem("platformName").getTextContent());
							}
							if (itdPoint.getAttributes().getNamedItem("name") != null) {
								s.setName(itdPoint.getAttributes().getNamedItem("name").getTextContent());
							}
							if (itdPoint.getAttributes().getNamedItem("locality") != null) {
								s.setPlace(itdPoint.getAttributes().getNamedItem("locality").getTextContent());
							}
							if (itdPoint.getAttributes().getNamedItem("stopID") != null) {
								s.setStopId(Long.parseLong(itdPoint.getAttributes().getNamedItem("stopID").getTextContent()));
							}

							// Both x and y must be present for a coordinate to be set. Each is
							// parsed as a double and rounded to the nearest whole number, so
							// x="123.6" is stored as 124.
							if (itdPoint.getAttributes().getNamedItem("x") != null && itdPoint.getAttributes().getNamedItem("y") != null) {
								Coordinate c = new Coordinate();
								c.setCoordX(Math.round(Double.parseDouble(itdPoint.getAttributes().getNamedItem("x").getTextContent())));
								c.setCoordY(Math.round(Double.parseDouble(itdPoint.getAttributes().getNamedItem("y").getTextContent())));
								s.setCoordinate(c);
							}

							timeStation.setStation(s);
							
							Node itdPointNodes = itdPoint.getFirstChild();
							while(itdPointNodes != null ) {
								if(itdPointNodes.getNodeName() != null && itdPointNodes.getNodeName().equals("itdMapItemList")) {
									NodeList itdMapItemList= itdPointNodes.getChildNodes();
									if (itdMapItemList != null) {
									// Every child of itdMapItemList is asked for its type
									// attribute, so the list is expected to contain only elements
									// that carry one. The first child of an SM item must carry a
									// src attribute.
									for(int m=0; m< itdMapItemList.getLength(); m++) {
										MapItem mapItem = new MapItem();
										
										if (itdMapItemList.item(m).getAttributes().getNamedItem("type").getNodeValue().equals("SM")) {
											Node itdMapItem = itdMapItemList.item(m).getFirstChild();
											// Only map items of type "SM" are kept. Their src
											// attribute is appended to the station plan base URL.
											mapItem.setUrl(EFA_STATION_PLAN_BASE_URL + itdMapItem.getAttributes().getNamedItem("src").getTextContent());
											mapItem.setStation(s);
											s.getMapItems().add(mapItem);
										}
									}
									}
								} else if(itdPointNodes.getNodeName() != null && itdPointNodes.getNodeName().equals("itdDateTime")) {
									// The itdDate and itdTime children can appear in either order.
									// The real-time dateTime is set only when all of year, month,
									// day, hour and minute were found; otherwise it stays unset.
									Node itdDateTimeChild = itdPointNodes.getFirstChild();
									String year = null, month = null, day = null, hour = null, minute = null;
									while(itdDateTimeChild != null) {
										if(itdDateTimeChild.getNodeName() != null && itdDateTimeChild.getNodeName().equals("itdDate") && itdDateTimeChild.getAttributes().getNamedItem("year") != null && itdDateTimeChild.getAttributes().getNamedItem("month") != null && itdDateTimeChild.getAttributes().getNamedItem("day")!= null) {
											year = itdDateTimeChild.getAttributes().getNamedItem("year").getTextContent();
											month = itdDateTimeChild.getAttributes().getNamedItem("month").getTextContent();
											day = itdDateTimeChild.getAttributes().getNamedItem("day").getTextContent();
										} else if(itdDateTimeChild.getNodeName() != null && itdDateTimeChild.getNodeName().equals("itdTime") && itdDateTimeChild.getAttributes().getNamedItem("hour") != null && itdDateTimeChild.getAttributes().getNamedItem("minute") != null) {
											hour = itdDateTimeChild.getAttributes().getNamedItem("hour").getTextContent();
											minute = itdDateTimeChild.getAttributes().getNamedItem("minute").getTextContent();
										}
										
										itdDateTimeChild = itdDateTimeChild.getNextSibling();
									}

									// The pattern uses single M, d, H and m, so unpadded attribute
									// values such as month 3 or minute 5 parse the same as 03 and
									// 05. Seconds are fixed at 00, and the default locale and time
									// zone apply.
									SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:ss", java.util.Locale.getDefault());
									if (year != null && month != null && day != null && hour != null && minute != null) {
										timeStation.setDateTime(format.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00"));
									}
								} else if(itdPointNodes.getNodeName() != null && itdPointNodes.getNodeName().equals("itdDateTimeTarget")) {
									// Parsed the same way as itdDateTime, but the result goes to
									// dateTimePlan, so a point with both children gets a real-time
									// and a planned time.
									Node itdDateTimeChild = itdPointNodes.getFirstChild();
									String year = null, month = null, day = null, hour = null, minute = null;
									while(itdDateTimeChild != null) {
										
										if(itdDateTimeChild.getNodeName().equals("itdDate") && itdDateTimeChild.getAttributes().getNamedItem("year") != null && itdDateTimeChild.getAttributes().getNamedItem("month") != null && itdDateTimeChild.getAttributes().getNamedItem("day")!= null) {
											year = itdDateTimeChild.getAttributes().getNamedItem("year").getTextContent();
											month = itdDateTimeChild.getAttributes().getNamedItem("month").getTextContent();
											day = itdDateTimeChild.getAttributes().getNamedItem("day").getTextContent();
										} else if(itdDateTimeChild.getNodeName().equals("itdTime") && itdDateTimeChild.getAttributes().getNamedItem("hour") != null && itdDateTimeChild.getAttributes().getNamedItem("minute") != null) {
											hour = itdDateTimeChild.getAttributes().getNamedItem("hour").getTextContent();
											minute = itdDateTimeChild.getAttributes().getNamedItem("minute").getTextContent();
										}
										itdDateTimeChild = itdDateTimeChild.getNextSibling();
									}

									SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:ss", java.util.Locale.getDefault());
									if (year != null && month != null && day != null && hour != null && minute != null) {
										timeStation.setDateTimePlan(format.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00"));
									}
									
								}
								
								itdPointNodes = itdPointNodes.getNextSibling();
								
							}
							
							
							// Start and end are chosen by position in the itdPoint list, not by
							// any attribute of the point.
							if (k == 0) {
								p.setStartStation(timeStation);
							} else if (k == allStationsList.getLength() - 1) {
								p.setEndStation(timeStation);
							}
						}
						}
						// Second pass over the direct children of the same detached partial route,
						// this time dispatching on each element's name.
						Node partialRouteNodes = partialRoutes.item(j).getFirstChild();
						
						while(partialRouteNodes != null) {
							if(partialRouteNodes.getNodeName() != null && partialRouteNodes.getNodeName().equals("itdMeansOfTransport")) {
								// name or product name
								if (partialRouteNodes.getAttributes() != null && partialRouteNodes.getAttributes().getNamedItem("name").getTextContent().equals("")) {
									p.setLineName(partialRouteNodes.getAttributes().getNamedItem("productName").getTextContent());
								} else {
									p.setLineName(partialRouteNodes.getAttributes().getNamedItem("name").getTextContent());
								}
								// destination and type are stored only together and only when both
								// exist. type must be an integer.
								if (partialRouteNodes.getAttributes() != null &&
								    partialRouteNodes.getAttributes().getNamedItem("destination") != null && 
								    partialRouteNodes.getAttributes().getNamedItem("type") != null) {
									p.setLineDirection(partialRouteNodes.getAttributes().getNamedItem("destination").getTextContent());
									p.setLineType(Integer.parseInt(partialRouteNodes.getAttributes().getNamedItem("type").getTextContent()));
								}
							} else if(partialRouteNodes.getNodeName() != null && partialRouteNodes.getNodeName().equals("itdPathCoordinates")) {
								Node itdPathCoordinatesNodes = partialRouteNodes.getFirstChild();
								while(itdPathCoordinatesNodes != null) {
									if(itdPathCoordinatesNodes.getNodeName() != null && itdPathCoordinatesNodes.getNodeName().equals("itdCoordinateBaseElemList")) {
										NodeList itdCoordinateBaseElemList = itdPathCoordinatesNodes.getChildNodes();
										// Each element in the list holds its x value as the first
										// child and its y value as the next sibling. Both are
										// rounded like station coordinates, and seqNr is the
										// element's position starting at 0.
										for (k = 0; k < itdCoordinateBaseElemList.getLength(); k++) {
											PathCoordinate pc = new PathCoordinate();
											pc.setSeqNr(k);
											pc.setCoordX(Math.round(Double.parseDouble(itdCoordinateBaseElemList.item(k).getFirstChild().getTextContent())));
											pc.setCoordY(Math.round(Double.parseDouble(itdCoordinateBaseElemList.item(k).getFirstChild().getNextSibling().getTextContent())));

											p.getPathCoordinates().add(pc);
										}
									}
									itdPathCoordinatesNodes = itdPathCoordinatesNodes.getNextSibling();
								}
							} else if (partialRouteNodes.getNodeName() != null && partialRouteNodes.getNodeName().equals("itdRBLControlled")) {
								// delayMinutes is optional and must be an integer when present. If
								// there are several itdRBLControlled elements, the last one with a
								// delay wins.
								if (partialRouteNodes.getAttributes().getNamedItem("delayMinutes") != null) {
									p.setDelay(Integer.parseInt(partialRouteNodes.getAttributes().getNamedItem("delayMinutes").getTextContent()));
								}
							} else if (partialRouteNodes.getNodeName() != null && partialRouteNodes.getNodeName().equals("infoLink")) {
								Node infoLinkNode = partialRouteNodes.getFirstChild();
								InfoLink iLink = new InfoLink();
								
								// A link is added only once both text and URL are non-empty, and
								// the add happens when the second of the two is read. A text
								// followed by a URL is added on the URL, once. A link with only a
								// text, or an empty URL, is never added.
								while(infoLinkNode != null) {
									if(infoLinkNode.getNodeName().equals("infoLinkText")) {
										iLink.setText(infoLinkNode.getTextContent());
										if(iLink.getUrl() != null && !iLink.getUrl().equals("")) {
											iLink.setPartialRoute(p);
											p.getInfoLinks().add(iLink);
										}
									}
									
									if(infoLinkNode != null && infoLinkNode.getNodeName().equals("infoLinkURL")) {
										iLink.setUrl(infoLinkNode.getTextContent());
										if(iLink.getText() != null && !iLink.getText().equals("")) {
											iLink.setPartialRoute(p);
											p.getInfoLinks().add(iLink);
										}
									} 
									
									infoLinkNode = infoLinkNode.getNextSibling();
								}
								
							} else if(partialRouteNodes.getNodeName() != null && partialRouteNodes.getNodeName().equals("itdInfoTextList")) {
								NodeList infoTextListElemList = partialRouteNodes.getChildNodes();
								// Only infoTextListElem children become InfoText entries, each
								// holding the element's full text content. Other children, such as
								// whitespace text nodes, are skipped.
								for(k=0; k < infoTextListElemList.getLength(); k++) {
									if (infoTextListElemList.item(k).getNodeName() != null && infoTextListElemList.item(k).getNodeName().equals("infoTextListElem")) {
										InfoText iText = new InfoText();
										iText.setText(infoTextListElemList.item(k).getTextContent());
										iText.setPartialRoute(p);
										p.getInfoTexts().add(iText);
										
									}
								}
							} else if(partialRouteNodes.getNodeName() != null && partialRouteNodes.getNodeName().equals("itdStopSeq")) {
								
								// Points in the stop sequence are numbered from 1, counting only
								// itdPoint children, and go into timeStations. The start and end
								// stations taken from the itdPoint list above are kept separately.
								int seqNr = 1;
								Node insideStationNode = partialRouteNodes.getFirstChild();
								while(insideStationNode != null) {
									if(insideStationNode.getNodeName().equals("itdPoint")) {
										TimeStation timeInterStation = new TimeStation();
										timeInterStation.setSeqNr(seqNr);
										seqNr++;
										Station s = new Station();
										s.setMapItems(new ArrayList<MapItem>());
										s.setFavorite(false);
										
										if (insideStationNode.getAttributes().getNamedItem("platformName") != null) {
											timeInterStation.setPlatform(insideStationNode.getAttributes().getNamedItem("platformName").getTextContent());
										}
										if (insideStationNode.getAttributes().getNamedItem("name") != null) {
											s.setName(insideStationNode.getAttributes().getNamedItem("name").getTextContent());
										}
										if (insideStationNode.getAttributes().getNamedItem("stopID") != null) {
											s.setStopId(Long.parseLong(insideStationNode.getAttributes().getNamedItem("stopID").getTextContent()));
										}
	
										Node xNode = insideStationNode.getAttributes().getNamedItem("x");
										Node yNode = insideStationNode.getAttributes().getNamedItem("y");
										// Unlike the start and end points, an x or y attribute
										// that is present but empty is skipped here instead of
										// being parsed.
										if (xNode != null && yNode != null && xNode.getTextContent().length() > 0 && yNode.getTextContent().length() > 0) {
	
											Coordinate c = new Coordinate();
											c.setCoordX(Math.round(Double.parseDouble(xNode.getTextContent())));
											c.setCoordY(Math.round(Double.parseDouble(yNode.getTextContent())));
											s.setCoordinate(c);
										}
										timeInterStation.setStation(s);
										
										Node itdPointNodes = insideStationNode.getFirstChild();
										while(itdPointNodes != null ) {
											if(itdPointNodes.getNodeName() != null && itdPointNodes.getNodeName().equals("itdDateTime")) {
												Node itdDateTimeChild = itdPointNodes.getFirstChild();
												String year = null, month = null, day = null, hour = null, minute = null;
												while(itdDateTimeChild != null) {
													if(itdDateTimeChild.getNodeName() != null && itdDateTimeChild.getNodeName().equals("itdDate") && itdDateTimeChild.getAttributes().getNamedItem("year") != null && itdDateTimeChild.getAttributes().getNamedItem("month") != null && itdDateTimeChild.getAttributes().getNamedItem("day")!= null) {
														year = itdDateTimeChild.getAttributes().getNamedItem("year").getTextContent();
														month = itdDateTimeChild.getAttributes().getNamedItem("month").getTextContent();
														day = itdDateTimeChild.getAttributes().getNamedItem("day").getTextContent();
													} else if(itdDateTimeChild.getNodeName() != null && itdDateTimeChild.getNodeName().equals("itdTime") && itdDateTimeChild.getAttributes().getNamedItem("hour") != null && itdDateTimeChild.getAttributes().getNamedItem("minute") != null) {
														hour = itdDateTimeChild.getAttributes().getNamedItem("hour").getTextContent();
														minute = itdDateTimeChild.getAttributes().getNamedItem("minute").getTextContent();
													}
													
													itdDateTimeChild = itdDateTimeChild.getNextSibling();
												}
			
												SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:ss", java.util.Locale.getDefault());
												// The single itdDateTime value is written to both
												// dateTime and dateTimePlan. itdDateTimeTarget is
												// not read for points in the stop sequence.
												if (year != null && month != null && day != null && hour != null && minute != null) {
													timeInterStation.setDateTime(format.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00"));
													timeInterStation.setDateTimePlan(format.parse(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":00"));
												}
											}
												
											itdPointNodes = itdPointNodes.getNextSibling();
										}
										// Time Stations
										timeInterStation.setPartialRoute(p);
										p.getTimeStations().add(timeInterStation);
									}
									insideStationNode = insideStationNode.getNextSibling();
								}
							} 
							partialRouteNodes = partialRouteNodes.getNextSibling();
						}
						r.getPartialRoutes().add(p);
					}
				}
				itResult.getRoutes().add(r);
				// Progress moves on by one route's share only after the route is fully parsed and
				// added.
				progressStructure.progress += resolution;
				publishProgress(progressStructure);
			}
		}
		// Set to exactly 100 because the integer shares above can leave a remainder.
		progressStructure.progress = 100;
		publishProgress(progressStructure);

		// The id returned below is the one assigned when persistDeep creates the result row.
		persistDeep(itResult);
		return itResult.getId();
	}
	
	/**
	 * Saves the whole tree with ORMLite DAOs in a fixed order. Each parent is created first so
	 * that it has a generated id before any child that points to it through setRoute,
	 * setPartialRoute, setStation, setGroup or setConnectionResult is created.
	 */
	private void persistDeep(final ItineraryResult itResult) {
		final RuntimeExceptionDao<ItineraryResult, Long> itineraryResultDAO = databaseHelper.getItineraryResultDao();
		final RuntimeExceptionDao<Route, Long> routeDAO = databaseHelper.getRouteDao();
		final RuntimeExceptionDao<Booking, Long> bookingDAO = databaseHelper.getBookingDao();
		final RuntimeExceptionDao<PartialRoute, Long> partialRouteDAO = databaseHelper.getPartialRouteDao();
		final RuntimeExceptionDao<TimeStation, Long> timeStationDAO = databaseHelper.getTimeStationDao();
		final RuntimeExceptionDao<Station, Long> stationDAO = databaseHelper.getStationDao();
		final RuntimeExceptionDao<InfoLink, Long> infoLinkDAO = databaseHelper.getInfoLinkDao();
		final RuntimeExceptionDao<InfoText, Long> infoTextDAO = databaseHelper.getInfoTextDao();
		final RuntimeExceptionDao<PathCoordinate, Long> pathCoordinateDAO = databaseHelper.getPathCoordinateDao();
		final RuntimeExceptionDao<Coordinate, Long> coordinateDAO = databaseHelper.getCoordinateDao();
		final RuntimeExceptionDao<MapItem, Long> mapItemDAO = databaseHelper.getMapItemDao();
		final RuntimeExceptionDao<GenericTicket, Long> genericTicketDAO = databaseHelper.getGenericTicketRuntimeDao();
		final RuntimeExceptionDao<GenericTicketGroup, Long> genericTicketGroupDAO = databaseHelper.getGenericTicketGroupRuntimeDao();
		
		// Created first, because its generated id is what the info texts, info links and routes
		// below refer to.
		itineraryResultDAO.create(itResult);
		
		// callBatchTasks runs each loop as one ORMLite batch on that DAO's connection.
		infoTextDAO.callBatchTasks(new Callable<Void>() {
		    @Override
		    public Void call() throws SQLException {
		    	for(InfoText it : itResult.getInfoTexts()) {
		    		it.setConnectionResult(itResult);
		    		infoTextDAO.create(it);
		    	}
		        return null;
		    }
		});

		// These are the page-wide and origin/destination links collected at the start of process,
		// all linked to the result.
		infoLinkDAO.callBatchTasks(new Callable<Void>() {
		    @Override
		    public Void call() throws SQLException {
		    	for(InfoLink il : itResult.getInfoLinks()) {
		    		il.setConnectionResult(itResult);
		    		infoLinkDAO.create(il);
		    	}
		        return null;
		    }
		});
		
		// Routes are created in their own batch before any booking, partial route or ticket group,
		// so those children can refer to the route ids.
		routeDAO.callBatchTasks(new Callable<Void>() {
		    @Override
		    public Void call() throws SQLException {
		    	for(Route r : itResult.getRoutes()) {
					r.setConnectionResult(itResult);
		    		routeDAO.create(r);
				}
		        return null;
		    }
		});
		
		routeDAO.callBatchTasks(new Callable<Void>() {
		    @Override
		    public Void call() throws SQLException {
		    	for(Route r : itResult.getRoutes()) {
		    		for(Booking b : r.getBookings()) {
		    			b.setRoute(r);
		    			bookingDAO.create(b);
		    		}
		    	}
		        return null;
		    }
		});
		
		// Partial routes get their ids here, before the next batch creates stations, links, texts
		// and coordinates that point to them.
		routeDAO.callBatchTasks(new Callable<Void>() {
		    @Override
		    public Void call() throws SQLException {
		    	for(Route r : itResult.getRoutes()) {
		            for(PartialRoute pr : r.getPartialRoutes()) {
		            	pr.setRoute(r);
		            	partialRouteDAO.create(pr);
		            }
		    	}
		        return null;
		    }
		});
		
		routeDAO.callBatchTasks(new Callable<Void>() {
		    @Override
		    public Void call() throws SQLException {
		    	for(Route r : itResult.getRoutes()) {
		    		for(PartialRoute pr : r.getPartialRoutes()) {
		    			// For both start and end, the order is coordinate, then station, then map
		    			// items, then the time station. Each row that is referenced is therefore
		    			// created before the row that references it.
		    			coordinateDAO.create(pr.getStartStation().getStation().getCoordinate());
		    			stationDAO.create(pr.getStartStation().getStation());
		    			for(MapItem mi : pr.getStartStation().getStation().getMapItems()) {
		    				mi.setStation(pr.getStartStation().getStation());
		    				mapItemDAO.create(mi);
		    			}
		    			timeStationDAO.create(pr.getStartStation());

		    			coordinateDAO.create(pr.getEndStation().getStation().getCoordinate());
		    			stationDAO.create(pr.getEndStation().getStation());
		    			for(MapItem mi : pr.getEndStation().getStation().getMapItems()) {
		    				mi.setStation(pr.getEndStation().getStation());
		    				mapItemDAO.create(mi);
		    			}
		    			timeStationDAO.create(pr.getEndStation());
		    			
		    			for(InfoLink il : pr.getInfoLinks()) {
		    				il.setPartialRoute(pr);
		    				infoLinkDAO.create(il);
		    			}
		    			
		    			for(InfoText it : pr.getInfoTexts()) {
		    				it.setPartialRoute(pr);
		    				infoTextDAO.create(it);
		    			}
		    			
		    			// Stop-sequence stations follow the same order as start and end:
		    			// coordinate, station, then time station. Their map item lists are not
		    			// saved here.
		    			for(TimeStation st : pr.getTimeStations()) {
		    				st.setPartialRoute(pr);
		    				coordinateDAO.create(st.getStation().getCoordinate());
		    				stationDAO.create(st.getStation());
		    				timeStationDAO.create(st);
		    			}
		    			// Path coordinates are saved with their partial route set, keeping the
		    			// seqNr assigned during parsing.
		    			if(pr.getPathCoordinates() != null) {
			    			for(PathCoordinate pc : pr.getPathCoordinates()) {
			    				pc.setPartialRoute(pr);
			    				pathCoordinateDAO.create(pc);
			    			}
		    			}
		    		}
		    		// Each ticket group is created before its tickets so that setGroup can refer
		    		// to a saved group.
		    		for(GenericTicketGroup g : r.getGenericTicketGroups()) {
		    			g.setRoute(r);
		    			genericTicketGroupDAO.create(g);
		    			for(GenericTicket t : g.getTickets()) {
		    				t.setGroup(g);
		    				genericTicketDAO.create(t);
		    			}
		    		}
		    	}
		        return null;
		    }
		});
	}
	

	/**
	 * Builds the request URL from the shared Request. It uses only its date and time, source,
	 * target, departure or arrival choice, and, in advanced mode, the extra trip options.
	 */
	@Override
	protected String makeUrl() {
		String hours, minutes, day, month, year;
		String typeItSrc=null, typeItTrg=null;
		String nameItSrc=null, nameItTrg=null;
		
		// These are the deprecated java.util.Date getters. getMonth is zero-based and getYear
		// counts from 1900, hence the +1 and +1900. Values are unpadded, so 9:05 becomes
		// itdTimeHour=9 and itdTimeMinute=5.
		hours =  String.valueOf(Request.getDateTime().getHours());
		minutes =  String.valueOf(Request.getDateTime().getMinutes());
		day =  String.valueOf(Request.getDateTime().getDate());
		month =  String.valueOf(Request.getDateTime().getMonth()+1);
		year =  String.valueOf(Request.getDateTime().getYear() + 1900);
		
		if(Request.getSrc().getType() != null && Request.getSrc().getType() == StationType.TYPE_STOP) {
			typeItSrc = "stop";
			// A stopId of 0 means there is no id, so the name is sent instead, with spaces turned
			// into "+", umlauts written out as two letters and other reserved characters URL-encoded.
			if (Request.getSrc().getStopId() != 0) {
				nameItSrc = String.valueOf(Request.getSrc().getStopId());
			} else {
			// For example, "Köln Hbf" becomes "Koeln+Hbf". Uri.encode leaves "+" alone because it
			// is listed as allowed, while characters such as "&" and the unreplaced "ß" are
			// percent-encoded as UTF-8.
			nameItSrc = Request.getSrc().getName()
					.replace(" ", "+")
					.replace("ä", "ae")
					.replace("ö", "oe")
					.replace("ü", "ue")
					.replace("Ä", "Ae")
					.replace("Ö", "Oe")
					.replace("Ü", "Ue");
			nameItSrc = Uri.encode(nameItSrc, "+");
			}
		} else if(Request.getSrc().getCoordinate() != null) {
			typeItSrc = "coord";
			if (Request.getSrc().getType() == StationType.TYPE_GEO_LOCATION) {
				CoordinateConverter.getInstance().calcBesselFromLatLon(Request.getSrc().getCoordinate());
			}
			nameItSrc = 
					String.valueOf(Request.getSrc().getCoordinate().getCoordX()) +
					":"+
		
					String.valueOf(Request.getSrc().getCoordinate().getCoordY()) +
					":NAV3";
		}
		
		// The destination is encoded with exactly the same rules as the origin.
		if(Request.getTrg().getType() != null && Request.getTrg().getType() == StationType.TYPE_STOP) {
			typeItTrg = "stop";
			if (Request.getTrg().getStopId() != 0) {
				nameItTrg = String.valueOf(Request.getTrg().getStopId());
			} else {	
			nameItTrg = Request.getTrg().getName()
					.replace(" ", "+")
					.replace("ä", "ae")
					.replace("ö", "oe")
					.replace("ü", "ue")
					.replace("Ä", "Ae")
					.replace("Ö", "Oe")
					.replace("Ü", "Ue");
			nameItTrg = Uri.encode(nameItTrg, "+");
			}
		} else if(Request.getTrg().getCoordinate() != null) {
			typeItTrg = "coord";
			if (Request.getTrg().getType() == StationType.TYPE_GEO_LOCATION) {
				CoordinateConverter.getInstance().calcBesselFromLatLon(Request.getTrg().getCoordinate());
			}
			nameItTrg = 
					String.valueOf(Request.getTrg().getCoordinate().getCoordX()) +
					":"+ 
					String.valueOf(Request.getTrg().getCoordinate().getCoordY()) +
					":NAV3";
		}
			
		// The language, real-time flag and transport company parameters are fixed. Everything
		// after them comes from the values computed above, concatenated without further encoding.
		String url = EFA_ITINERARY_BASE_URL +
		"language=de" +
		"&useRealtime=1" +
		"&itdLPxx_transpCompany=vrr" +
		"&type_origin=" +
		typeItSrc+
		"&name_origin=" +
		nameItSrc+
		"&type_destination="+
		typeItTrg+
		"&name_destination="+
		nameItTrg+
		"&itdTimeHour=" +
		hours +
		"&itdTimeMinute="+
		minutes +
		"&itdDateDay="+
		day +
		"&itdDateMonth="+
		month +
		"&itdDateYear="+
		year;
		
		// Any DateTimeType other than DEPARTURE is sent as arrival.
		if (Request.getDateTimeType()==DateTimeType.DEPARTURE) {
			url += "&itdTripDateTimeDepArr=dep";
		} else {
			url += "&itdTripDateTimeDepArr=arr";
		}
		
		url += "&coordOutputFormat=NAV3";
		
		// The options from here on are sent only in advanced mode. Outside it, the URL ends with
		// the coordinate output format.
		if(Request.isAdvanced() == true) {
			url += "&imparedOptionsActive=1&itOptionsActive=1&ptOptionsActive=1";
			if(Request.getNeighborStopAllowed() == true) {
				url += "&useProxFootSearch=1";
			}
			// The foot way times and the maximum number of changes are appended exactly as the
			// request returns them.
			url += "&trITDepMOTvalue100="+Request.getFootWayTimeSrc()+"&trITArrMOTvalue100="+Request.getFootWayTimeTrg()+"&maxChanges="+Request.getMaxChanges();
			
			// The switch has no default branch, so a line choice other than these three adds no
			// lineRestriction parameter.
			switch(Request.getLines()) {
			case EXCEPT_ICE:
				url += "&lineRestriction=401";
				break;
			case LOCAL_TRAFFIC:
				url += "&lineRestriction=403";
				break;
			case ALL:
				url += "&lineRestriction=400";
			}
			
			// The bike option is stored as a string and only the exact value "true" turns it on.
			// It must not be null, since equals is called on it.
			if(Request.getTakeBike().equals("true")) {
				url += "&bikeTakeAlong=on";
			}
			
			// As with the line choice, a walk speed outside these three cases adds no changeSpeed
			// parameter.
			switch(Request.getWalkSpeed()) {
				case FAST:
					url += "&changeSpeed=fast";
					break;
				case NORMAL:
					url += "&changeSpeed=normal";
					break;
				case SLOW:
					url += "&changeSpeed=slow";
					break;
			}
			
			// Each bit n of the mask sets inclMOT_n. For example, a mask of 5 (1 + 4) sends
			// inclMOT_0=on and inclMOT_2=on, and only bits 0 to 11 are checked.
			if(Request.getLocalTrafficBitmask() != 0) {
				url += "&includedMeans=checkbox";
				
				if((Request.getLocalTrafficBitmask() & 1) != 0) {
					url += "&inclMOT_0=on";
				}
				if((Request.getLocalTrafficBitmask() & 2) != 0) {
					url += "&inclMOT_1=on";
				}
				if((Request.getLocalTrafficBitmask() & 4) != 0) {
					url += "&inclMOT_2=on";
				}
				if((Request.getLocalTrafficBitmask() & 8) != 0) {
					url += "&inclMOT_3=on";
				}
				if((Request.getLocalTrafficBitmask() & 16) != 0) {
					url += "&inclMOT_4=on";
				}
				if((Request.getLocalTrafficBitmask() & 32) != 0) {
					url += "&inclMOT_5=on";
				}
				if((Request.getLocalTrafficBitmask() & 64) != 0) {
					url += "&inclMOT_6=on";
				}
				if((Request.getLocalTrafficBitmask() & 128) != 0) {
					url += "&inclMOT_7=on";
				}
				if((Request.getLocalTrafficBitmask() & 256) != 0) {
					url += "&inclMOT_8=on";
				}
				if((Request.getLocalTrafficBitmask() & 512) != 0) {
					url += "&inclMOT_9=on";
				}
				if((Request.getLocalTrafficBitmask() & 1024) != 0) {
					url += "&inclMOT_10=on";
				}
				if((Request.getLocalTrafficBitmask() & 2048) != 0) {
					url += "&inclMOT_11=on";
				}
			}
		}
		return url;
	}
}
