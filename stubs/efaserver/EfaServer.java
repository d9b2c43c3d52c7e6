/*
 * Stand-in for the EFA XML server the app talks to: stop finder (XML_STOPFINDER_REQUEST), departure
 * monitor (XML_DM_REQUEST), trip request (XML_TRIP_REQUEST2), station plans (/download/envmaps/<file>)
 * and the info and booking pages its answers link to. Every answer is computed from the small network
 * in network.txt beside this file. JDK only; it listens on localhost and ignores the Host header for
 * routing, so any path prefix (efa/, ultralite/, ...) works.
 *
 * In-process: EfaServer s = EfaServer.start(0); s.getBaseUrl(); s.stop();
 * By itself: java -cp <classes> efaserver.EfaServer [port], then run the app with
 * -Dmofahr.server=http://localhost:<port>/
 */
package efaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class EfaServer {

	/** A stop, POI, street or address (type as the stop finder names it: stop, poi, street, singlehouse). */
	static class Place {
		long id, x, y;
		String type, name, place, plan;
	}

	static class Line {
		String number, product, flags, info, linkText, page;
		int code, mot, headway;
		Integer delay;
		LocalTime first, last;
		List<Place> stops = new ArrayList<>();
		List<String> platforms = new ArrayList<>();
		List<Integer> minutes = new ArrayList<>();
	}

	/** One vehicle trip of a line in one direction. */
	static class Run {
		Line line;
		String direction;
		List<Call> calls = new ArrayList<>();
	}

	/** A run at a stop; run is null for the ends of a footpath. A leg is a Call[] {start, end}. */
	static class Call {
		Run run;
		int index;
		Place stop;
		String platform;
		LocalDateTime plan, real;

		Call(Run run, int index, Place stop, String platform, LocalDateTime plan, LocalDateTime real) {
			this.run = run; this.index = index; this.stop = stop; this.platform = platform; this.plan = plan; this.real = real;
		}
	}

	private final Map<Long, Place> places = new LinkedHashMap<>();
	private final List<Line> lines = new ArrayList<>();
	private final List<long[]> footpaths = new ArrayList<>();
	private final List<String[]> fares = new ArrayList<>();
	/** Path of each info or booking page -> its title. */
	private final Map<String, String> pages = new HashMap<>();
	private String net = "", bannerText, bannerPage;
	private final HttpServer http;

	private EfaServer(int port) throws IOException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				EfaServer.class.getResourceAsStream("/efaserver/network.txt"), StandardCharsets.UTF_8))) {
			for (String s; (s = r.readLine()) != null; ) {
				s = s.replaceAll("\\s+#.*$", "");
				if (!s.trim().isEmpty() && !s.startsWith("#")) {
					load(s.split("\\|", -1));
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on the given port of localhost; 0 picks a free port. */
	public static EfaServer start(int port) throws IOException {
		return new EfaServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** The value for the app's server setting (system property mofahr.server). */
	public String getBaseUrl() {
		return "http://localhost:" + getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		EfaServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("EFA stand-in at " + s.getBaseUrl());
	}

	// ---------------------------------------------------------------- network

	private void load(String[] f) {
		switch (f[0]) {
			case "net":
				net = f[1];
				break;
			case "banner":
				bannerText = f[1];
				bannerPage = page("/info/" + f[2] + ".html", f[1]);
				break;
			case "fare":
				fares.add(f);
				break;
			case "foot":
				footpaths.add(new long[] {Long.parseLong(f[1]), Long.parseLong(f[2])});
				break;
			case "line":
				Line l = new Line();
				l.number = f[1];
				l.product = f[2];
				l.code = Integer.parseInt(f[3]);
				l.mot = Integer.parseInt(f[4]);
				l.flags = f[5];
				l.first = LocalTime.parse(pad(f[6]));
				l.last = LocalTime.parse(pad(f[7]));
				l.headway = Integer.parseInt(f[8]);
				l.delay = f[9].equals("-") ? null : Integer.valueOf(f[9]);
				l.info = f[10];
				l.linkText = f[11];
				l.page = f[12].isEmpty() ? null : page("/info/" + f[12] + ".html", f[11]);
				for (String stop : f[13].split(",")) {
					String[] s = stop.split(":", -1);
					l.stops.add(places.get(Long.parseLong(s[0])));
					l.platforms.add(s[1]);
					l.minutes.add(Integer.parseInt(s[2]));
				}
				if (l.flags.contains("t")) {
					page(booking(l), l.product + " " + l.number + " bestellen");
				}
				lines.add(l);
				break;
			default:
				Place p = new Place();
				p.type = f[0];
				p.id = Long.parseLong(f[1]);
				p.name = f[2];
				p.place = f[3];
				p.x = Long.parseLong(f[4]);
				p.y = Long.parseLong(f[5]);
				p.plan = f.length > 6 && !f[6].isEmpty() ? f[6] : null;
				places.put(p.id, p);
		}
	}

	private static String pad(String hm) {
		return hm.length() < 5 ? "0" + hm : hm;
	}

	private String page(String path, String title) {
		pages.put(path, title);
		return path;
	}

	private static String booking(Line l) {
		return "/booking/" + l.number.replace(" ", "").toLowerCase(Locale.ROOT) + ".html";
	}

	/** Runs of every line in both directions, starting on the day before to the day after the given day. */
	private List<Run> runs(LocalDate day) {
		List<Run> out = new ArrayList<>();
		for (LocalDate d = day.minusDays(1); !d.isAfter(day.plusDays(1)); d = d.plusDays(1)) {
			for (Line l : lines) {
				for (LocalDateTime t = d.atTime(l.first); !t.isAfter(d.atTime(l.last)); t = t.plusMinutes(l.headway)) {
					out.add(run(l, t, false));
					out.add(run(l, t, true));
				}
			}
		}
		return out;
	}

	private static Run run(Line l, LocalDateTime start, boolean back) {
		Run r = new Run();
		r.line = l;
		int n = l.stops.size();
		LocalDateTime t = start;
		for (int k = 0; k < n; k++) {
			int i = back ? n - 1 - k : k;
			if (k > 0) {
				t = t.plusMinutes(l.minutes.get(back ? i + 1 : i));
			}
			r.calls.add(new Call(r, k, l.stops.get(i), l.platforms.get(i), t, l.delay == null ? t : t.plusMinutes(l.delay)));
		}
		Place end = r.calls.get(n - 1).stop;
		r.direction = end.place + " " + end.name;
		return r;
	}

	/** The app's transliteration (ProcStation.makeUrl), lower case, for matching names. */
	private static String norm(String s) {
		return s.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("Ä", "Ae").replace("Ö", "Oe")
				.replace("Ü", "Ue").replace("ß", "ss").replace('+', ' ').trim().toLowerCase(Locale.ROOT);
	}

	/** A stop by id or by name ("name" or "place name"). */
	private Place find(String s) {
		if (s == null) {
			return null;
		}
		if (s.matches("\\d+")) {
			return places.get(Long.parseLong(s));
		}
		for (Place p : places.values()) {
			if (p.type.equals("stop") && (norm(p.name).equals(norm(s)) || norm(p.place + " " + p.name).equals(norm(s)))) {
				return p;
			}
		}
		return null;
	}

	/** The place at an X:Y:NAV3 coordinate: a known object there, else a bare position. */
	private Place at(String coord) {
		String[] c = coord.split(":");
		long x = Math.round(Double.parseDouble(c[0])), y = Math.round(Double.parseDouble(c[1]));
		for (Place p : places.values()) {
			if (p.x == x && p.y == y) {
				return p;
			}
		}
		Place p = new Place();
		p.type = "coord";
		p.name = "Standort";
		p.place = "";
		p.x = x;
		p.y = y;
		return p;
	}

	private Place nearestStop(Place to) {
		Place best = null;
		for (Place p : places.values()) {
			if (p.type.equals("stop") && (best == null || dist(p, to) < dist(best, to))) {
				best = p;
			}
		}
		return best;
	}

	private static double dist(Place a, Place b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	// ---------------------------------------------------------------- http

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = host != null ? "http://" + host : "http://localhost:" + getPort();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String type = "text/xml; charset=UTF-8";
		int status = 200;
		byte[] body;
		try {
			if (path.endsWith("/XML_STOPFINDER_REQUEST")) {
				body = xml(stopFinder(q));
			} else if (path.endsWith("/XML_DM_REQUEST")) {
				body = xml(departures(q, base));
			} else if (path.endsWith("/XML_TRIP_REQUEST2")) {
				body = xml(trip(q, base));
			} else if (path.startsWith("/download/envmaps/") && planOf(path.substring(18)) != null) {
				body = pdf(planOf(path.substring(18)));
				type = "application/pdf";
			} else if (pages.containsKey(path)) {
				body = html(path, q).getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=UTF-8";
			} else {
				status = 404;
				body = "not found\n".getBytes(StandardCharsets.UTF_8);
				type = "text/plain";
			}
		} catch (RuntimeException e) {
			status = 500;
			body = (e + "\n").getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(body);
		}
	}

	/** Lenient query parsing: '+', %xx and raw UTF-8 (the app does not URL-encode its values). */
	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) {
			return m;
		}
		for (String kv : new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8).split("&")) {
			int i = kv.indexOf('=');
			String v = i < 0 ? "" : kv.substring(i + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				v = v.replace('+', ' ');
			}
			m.put(i < 0 ? kv : kv.substring(0, i), v);
		}
		return m;
	}

	private static int num(Map<String, String> q, String key, int dflt) {
		String v = q.get(key);
		return v != null && v.matches("-?\\d+") ? Integer.parseInt(v) : dflt;
	}

	private static LocalDateTime time(Map<String, String> q) {
		LocalDateTime now = LocalDateTime.now();
		return LocalDateTime.of(num(q, "itdDateYear", now.getYear()), num(q, "itdDateMonth", now.getMonthValue()),
				num(q, "itdDateDay", now.getDayOfMonth()), num(q, "itdTimeHour", now.getHour()), num(q, "itdTimeMinute", now.getMinute()));
	}

	// ---------------------------------------------------------------- answers

	private String stopFinder(Map<String, String> q) {
		String name = norm(q.getOrDefault("name_sf", ""));
		StringBuilder sb = new StringBuilder("<efa><sf>");
		for (Place p : places.values()) {
			if (norm(p.name).contains(name) || norm(p.place + " " + p.name).contains(name)) {
				sb.append("<p><n>").append(esc(p.name)).append("</n><ty>").append(p.type).append("</ty><r><id>").append(p.id)
						.append("</id><pc>").append(esc(p.place)).append("</pc><c>").append(p.x).append(',').append(p.y).append("</c></r></p>");
			}
		}
		return sb.append("</sf></efa>").toString();
	}

	/** The next 20 departures at the stop (by id or name) or at the stop nearest the coordinate. */
	private String departures(Map<String, String> q, String base) {
		LocalDateTime t = time(q);
		String name = q.get("name_dm");
		Place stop = "coord".equals(q.get("type_dm")) && name != null && name.endsWith(":NAV3") ? nearestStop(at(name)) : find(name);
		List<Call> calls = new ArrayList<>();
		for (Run r : runs(t.toLocalDate())) {
			for (Call c : r.calls) {
				if (c.stop == stop && c.index < r.calls.size() - 1 && !c.plan.isBefore(t)) {
					calls.add(c);
				}
			}
		}
		calls.sort(Comparator.comparing((Call c) -> c.plan));
		StringBuilder sb = new StringBuilder("<itdRequest><itdDepartureMonitorRequest><itdDepartureList>");
		for (Call c : calls.subList(0, Math.min(20, calls.size()))) {
			Line l = c.run.line;
			sb.append("<itdDeparture").append(attrs("stopID", stop.id, "stopName", stop.name, "x", stop.x, "y", stop.y, "platformName", c.platform))
					.append('>').append(dateTime("itdDateTime", c.plan))
					.append("<itdServingLine").append(attrs("number", l.number, "direction", c.run.direction, "code", l.code))
					.append("><itdNoTrain").append(attrs("name", l.product, "delay", l.delay)).append('>').append(esc(l.info))
					.append("</itdNoTrain></itdServingLine>");
			if (l.page != null) {
				sb.append("<itdInfoLinkList><itdInfoLinkListElem>").append(infoLink(l.linkText, base + l.page))
						.append("</itdInfoLinkListElem></itdInfoLinkList>");
			}
			sb.append("</itdDeparture>");
		}
		return sb.append("</itdDepartureList></itdDepartureMonitorRequest>").append(banner(base)).append("</itdRequest>").toString();
	}

	private String trip(Map<String, String> q, String base) {
		Place from = end(q.get("type_origin"), q.get("name_origin"));
		Place to = end(q.get("type_destination"), q.get("name_destination"));
		StringBuilder sb = new StringBuilder("<itdRequest><itdTripRequest>").append(banner(base)).append("<itdItinerary><itdRouteList>");
		if (from != null && to != null && from != to) {
			for (List<Call[]> legs : new Search(q, from, to).routes(time(q), "arr".equals(q.get("itdTripDateTimeDepArr")))) {
				route(sb, legs, base);
			}
		}
		return sb.append("</itdRouteList></itdItinerary></itdTripRequest></itdRequest>").toString();
	}

	private Place end(String type, String name) {
		if ("stop".equals(type)) {
			return find(name);
		}
		return "coord".equals(type) && name != null && name.endsWith(":NAV3") ? at(name) : null;
	}

	private void route(StringBuilder sb, List<Call[]> legs, String base) {
		int rides = 0;
		for (Call[] g : legs) {
			rides += g[0].run != null ? 1 : 0;
		}
		sb.append("<itdRoute").append(attrs("changes", Math.max(0, rides - 1))).append("><itdPartialRouteList>");
		for (Call[] g : legs) {
			Run r = g[0].run;
			sb.append("<itdPartialRoute>").append(point(g[0], true)).append(point(g[1], true));
			if (r == null) {
				sb.append("<itdMeansOfTransport name=\"\" productName=\"Fussweg\" destination=\"\" type=\"100\"/>");
			} else {
				Line l = r.line;
				sb.append("<itdMeansOfTransport").append(attrs("name", l.number, "productName", l.product, "destination", r.direction, "type", l.code))
						.append("><motDivaParams").append(attrs("line", l.number, "network", net)).append("/></itdMeansOfTransport>");
				if (l.delay != null) {
					sb.append("<itdRBLControlled").append(attrs("delayMinutes", l.delay)).append("/>");
				}
				if (l.page != null) {
					sb.append(infoLink(l.linkText, base + l.page));
				}
				if (!l.info.isEmpty()) {
					sb.append("<itdInfoTextList><infoTextListElem>").append(esc(l.info)).append("</infoTextListElem></itdInfoTextList>");
				}
				sb.append("<itdStopSeq>");
				for (int k = g[0].index; k <= g[1].index; k++) {
					sb.append(point(r.calls.get(k), false));
				}
				sb.append("</itdStopSeq>");
			}
			sb.append("<itdPathCoordinates><itdCoordinateBaseElemList>");
			for (Call c : r == null ? g : r.calls.subList(g[0].index, g[1].index + 1).toArray(new Call[0])) {
				sb.append("<itdCoordinateBaseElem><x>").append(c.stop.x).append("</x><y>").append(c.stop.y).append("</y></itdCoordinateBaseElem>");
			}
			sb.append("</itdCoordinateBaseElemList></itdPathCoordinates></itdPartialRoute>");
		}
		sb.append("</itdPartialRouteList>");
		if (rides > 0) {
			fare(sb, legs.get(0)[0].stop, legs.get(legs.size() - 1)[1].stop);
		}
		for (int i = 0; i < legs.size(); i++) {
			Run r = legs.get(i)[0].run;
			if (r != null && r.line.flags.contains("t")) {
				sb.append("<itdBooking><prFrom>").append(i).append("</prFrom><prTo>").append(i).append("</prTo><serverAddress>")
						.append(esc(base + booking(r.line))).append("</serverAddress></itdBooking>");
			}
		}
		sb.append("</itdRoute>");
	}

	/** A leg end (with actual and planned time and station plan) or a stop of the leg's stop sequence (planned time). */
	private static String point(Call c, boolean end) {
		Place p = c.stop;
		StringBuilder sb = new StringBuilder("<itdPoint").append(attrs("name", p.name, "locality", end ? p.place : null,
				"stopID", p.type.equals("stop") ? p.id : null, "x", p.x, "y", p.y, "platformName", c.platform)).append('>');
		if (!end) {
			return sb.append(dateTime("itdDateTime", c.plan)).append("</itdPoint>").toString();
		}
		sb.append(dateTime("itdDateTime", c.real)).append(dateTime("itdDateTimeTarget", c.plan));
		if (p.plan != null) {
			sb.append("<itdMapItemList><itdMapItem type=\"SM\"><itdMapItemFile").append(attrs("src", p.plan)).append("/></itdMapItem></itdMapItemList>");
		}
		return sb.append("</itdPoint>").toString();
	}

	/** Fare level by the straight distance from start to end; one ticket group per ticket of that level. */
	private void fare(StringBuilder sb, Place a, Place b) {
		String[] f = fares.get(fares.size() - 1);
		for (String[] g : fares) {
			if (dist(a, b) / 1000 <= Double.parseDouble(g[2])) {
				f = g;
				break;
			}
		}
		String[] first = f[3].split(";")[0].split("[=/]");
		sb.append("<itdFare><itdSingleTicket").append(attrs("net", net, "fareAdult", first[1], "fareChild", first[2], "unitsAdult", f[1]))
				.append("><itdGenericTicketList>");
		for (String ticket : f[3].split(";")) {
			String[] t = ticket.split("[=/]");
			sb.append("<itdGenericTicketGroup>").append(pair("TICKETTYPE", t[0])).append(pair("FARE_CATEGORY", f[1]))
					.append(pair("FARE_ADULT", t[1])).append(pair("FARE_CHILD", t[2])).append("</itdGenericTicketGroup>");
		}
		sb.append("</itdGenericTicketList></itdSingleTicket></itdFare>");
	}

	private static String pair(String ticket, String value) {
		return "<itdGenericTicket><ticket>" + ticket + "</ticket><value>" + esc(value) + "</value></itdGenericTicket>";
	}

	private String banner(String base) {
		return bannerText == null ? "" : "<itdInfoLinkList><itdBannerInfoList>" + infoLink(bannerText, base + bannerPage)
				+ "</itdBannerInfoList></itdInfoLinkList>";
	}

	private static String infoLink(String text, String url) {
		return "<infoLink><infoLinkText>" + esc(text) + "</infoLinkText><infoLinkURL>" + esc(url) + "</infoLinkURL></infoLink>";
	}

	private static String dateTime(String tag, LocalDateTime t) {
		return "<" + tag + "><itdDate" + attrs("year", t.getYear(), "month", t.getMonthValue(), "day", t.getDayOfMonth())
				+ "/><itdTime" + attrs("hour", t.getHour(), "minute", t.getMinute()) + "/></" + tag + ">";
	}

	/** Attributes from name/value pairs; null values are left out. */
	private static String attrs(Object... kv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				sb.append(' ').append(kv[i]).append("=\"").append(esc(String.valueOf(kv[i + 1]))).append('"');
			}
		}
		return sb.toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] xml(String body) {
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- trip search

	/**
	 * Depth-first search over the runs of three days: from each stop it boards the first catchable run of each
	 * line and direction, alights at any later stop, and walks footpaths (and to or from a bare position),
	 * keeping the journey that arrives first (then departs last, then has fewer changes).
	 */
	private class Search {
		final Place origin, dest;
		final int maxChanges, speed, changeMinutes, depWalk, arrWalk;
		final boolean proximity, bike;
		final String restriction;
		final Set<Integer> means;
		final Map<Place, List<Call>> byStop = new HashMap<>();
		List<Call[]> best;

		Search(Map<String, String> q, Place origin, Place dest) {
			this.origin = origin;
			this.dest = dest;
			maxChanges = Math.min(num(q, "maxChanges", 9), 4);
			String cs = q.getOrDefault("changeSpeed", "normal");
			speed = cs.equals("slow") ? 50 : cs.equals("fast") ? 90 : 70;
			changeMinutes = cs.equals("slow") ? 4 : cs.equals("fast") ? 1 : 2;
			depWalk = num(q, "trITDepMOTvalue100", 10);
			arrWalk = num(q, "trITArrMOTvalue100", 10);
			proximity = !q.containsKey("ptOptionsActive") || q.containsKey("useProxFootSearch");
			bike = "on".equals(q.get("bikeTakeAlong"));
			restriction = q.getOrDefault("lineRestriction", "400");
			means = q.containsKey("includedMeans") ? new HashSet<>() : null;
			for (int n = 0; means != null && n < 12; n++) {
				if ("on".equals(q.get("inclMOT_" + n))) {
					means.add(n);
				}
			}
		}

		boolean allowed(Line l) {
			return (means == null || means.contains(l.mot)) && (!bike || l.flags.contains("b"))
					&& (restriction.equals("400") || !l.flags.contains("i") && (!restriction.equals("403") || l.mot != 0));
		}

		/** Up to four journeys departing at or after t, or the last four arriving at or before t. */
		List<List<Call[]>> routes(LocalDateTime t, boolean arrival) {
			for (Run r : runs(t.toLocalDate())) {
				for (Call c : r.calls) {
					byStop.computeIfAbsent(c.stop, k -> new ArrayList<>()).add(c);
				}
			}
			for (List<Call> l : byStop.values()) {
				l.sort(Comparator.comparing((Call c) -> c.real));
			}
			List<List<Call[]>> out = new ArrayList<>();
			LocalDateTime from = arrival ? t.minusHours(4) : t;
			for (int n = 0; n < 40 && (arrival || out.size() < 4); n++) {
				best = null;
				search(origin, from, new ArrayDeque<Call[]>(), 0);
				if (best == null || arrival && last(best).isAfter(t)) {
					break;
				}
				if (best.stream().allMatch(g -> g[0].run == null)) {
					return Collections.singletonList(best);
				}
				while (!out.isEmpty() && !last(out.get(out.size() - 1)).isBefore(last(best))) {
					out.remove(out.size() - 1); // it leaves earlier and arrives no sooner
				}
				out.add(best);
				from = best.get(0)[0].real.plusMinutes(1);
			}
			return out.subList(Math.max(0, out.size() - 4), out.size());
		}

		void search(Place at, LocalDateTime t, ArrayDeque<Call[]> legs, int rides) {
			if (best != null && t.isAfter(last(best)) || legs.size() > 8) {
				return;
			}
			if (at == dest) {
				offer(new ArrayList<>(legs), rides);
				return;
			}
			boolean walked = !legs.isEmpty() && legs.peekLast()[0].run == null;
			if (!walked && (proximity || !legs.isEmpty() || !at.type.equals("stop"))) {
				for (Place p : walkTargets(at, legs.isEmpty())) {
					if (!visited(legs, p)) {
						LocalDateTime end = t.plusMinutes(walk(at, p));
						legs.addLast(new Call[] {new Call(null, 0, at, "", t, t), new Call(null, 0, p, "", end, end)});
						search(p, end, legs, rides);
						legs.removeLast();
					}
				}
			}
			if (!at.type.equals("stop") || rides > maxChanges) {
				return;
			}
			LocalDateTime earliest = legs.isEmpty() || walked ? t : t.plusMinutes(changeMinutes);
			Set<String> seen = new HashSet<>();
			for (Call c : byStop.getOrDefault(at, Collections.<Call>emptyList())) {
				if (c.real.isBefore(earliest) || c.index == c.run.calls.size() - 1 || !seen.add(c.run.line.number + c.run.direction)
						|| !allowed(c.run.line) || legs.stream().anyMatch(g -> g[0].run != null && g[0].run.line == c.run.line)) {
					continue;
				}
				for (Call e : c.run.calls.subList(c.index + 1, c.run.calls.size())) {
					if (visited(legs, e.stop)) {
						break;
					}
					legs.addLast(new Call[] {c, e});
					search(e.stop, e.real, legs, rides + 1);
					legs.removeLast();
				}
			}
		}

		/** Footpaths from a stop (and the destination if it is a position in reach), or the stops in reach of a position. */
		List<Place> walkTargets(Place at, boolean start) {
			List<Place> out = new ArrayList<>();
			if (!at.type.equals("stop")) {
				for (Place p : places.values()) {
					if (start && p.type.equals("stop") && walk(at, p) <= depWalk) {
						out.add(p);
					}
				}
				return out;
			}
			for (long[] f : footpaths) {
				if (f[0] == at.id || f[1] == at.id) {
					out.add(places.get(f[0] == at.id ? f[1] : f[0]));
				}
			}
			if (!dest.type.equals("stop") && walk(at, dest) <= arrWalk) {
				out.add(dest);
			}
			return out;
		}

		int walk(Place a, Place b) {
			return (int) Math.max(1, Math.ceil(dist(a, b) * 1.25 / speed));
		}

		boolean visited(ArrayDeque<Call[]> legs, Place p) {
			return p == origin || legs.stream().anyMatch(g -> g[1].stop == p);
		}

		void offer(List<Call[]> j, int rides) {
			if (j.size() > 1 && j.get(0)[0].run == null) {
				// walk to the first stop just in time for the first ride
				LocalDateTime end = j.get(1)[0].real, start = end.minusMinutes(walk(j.get(0)[0].stop, j.get(0)[1].stop));
				j.set(0, new Call[] {new Call(null, 0, j.get(0)[0].stop, "", start, start), new Call(null, 0, j.get(0)[1].stop, "", end, end)});
			}
			if (best == null || last(j).isBefore(last(best)) || last(j).equals(last(best)) && (j.get(0)[0].real.isAfter(best.get(0)[0].real)
					|| j.get(0)[0].real.equals(best.get(0)[0].real) && j.size() < best.size())) {
				best = j;
			}
		}

		LocalDateTime last(List<Call[]> j) {
			return j.get(j.size() - 1)[1].real;
		}
	}

	// ---------------------------------------------------------------- plans and pages

	private Place planOf(String src) {
		for (Place p : places.values()) {
			if (src.equals(p.plan)) {
				return p;
			}
		}
		return null;
	}

	/** A one-page PDF: the station's name and the platforms of the lines that stop there. */
	private byte[] pdf(Place p) {
		StringBuilder text = new StringBuilder("BT /F1 20 Tf 50 780 Td (Stationsplan " + pdfText(p.place + " " + p.name) + ") Tj /F1 12 Tf");
		for (Line l : lines) {
			for (int i = 0; i < l.stops.size(); i++) {
				if (l.stops.get(i) == p) {
					text.append(" 0 -24 Td (").append(pdfText(l.number + " (" + l.product + "): " + l.platforms.get(i))).append(") Tj");
				}
			}
		}
		text.append(" ET");
		String[] obj = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
				"<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 5 0 R>>>>/Contents 4 0 R>>",
				"<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream",
				"<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>"};
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[obj.length];
		for (int i = 0; i < obj.length; i++) {
			offsets[i] = sb.length();
			sb.append(i + 1).append(" 0 obj\n").append(obj[i]).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(obj.length + 1).append("\n0000000000 65535 f \n");
		for (int o : offsets) {
			sb.append(String.format("%010d 00000 n \n", o));
		}
		sb.append("trailer\n<</Size ").append(obj.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private static String pdfText(String s) {
		return s.replaceAll("[^\\x20-\\xff]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
	}

	/** An info page, or a booking page whose form (phone number) comes back to it. */
	private String html(String path, Map<String, String> q) {
		String title = esc(pages.get(path)), body;
		if (!path.startsWith("/booking/")) {
			body = "<p>" + title + "</p>";
		} else if (q.getOrDefault("phone", "").trim().isEmpty()) {
			body = "<form method=\"get\"><p>Ihre Telefonnummer: <input name=\"phone\" type=\"tel\"></p><p>Abfahrt: <input name=\"time\" type=\"time\"></p>"
					+ "<p><button type=\"submit\">Bestellen</button></p></form>";
		} else {
			body = "<p>Ihre Fahrt um " + esc(q.getOrDefault("time", "")) + " ist vorgemerkt. Wir rufen Sie unter " + esc(q.get("phone")) + " an.</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}
}
