/*
 * Shows one chosen connection as a vertical table of station rows, service-line rows,
 * taxi-booking, warning and hint rows, each followed by a separator, built from the route's
 * partial routes in order. setContent walks the partial routes once. It carries the previous leg's
 * end station and monitored flag so each middle station row shows the arrival of one leg and the
 * departure of the next, and it builds the text body of a calendar event at the same time.
 * activateNextStation then highlights the next station still ahead of the current time. A single
 * onClick handles every row and button, pushing web, station plan, map or ticket fragments onto
 * the "connection_tab_id" stack.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.Booking;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.InfoText;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.TimeStation;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.formatter.LineFormatter;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.sidebar.SideBarActivity;
import eu.torvatia.mofahr.ui.DefaultWebFragment;
import eu.torvatia.mofahr.ui.SubmitButton;
import eu.torvatia.mofahr.ui.WebInfoLinkFragment;
import eu.torvatia.mofahr.ui.connection.ConnectionListTableRow;
import eu.torvatia.mofahr.ui.connection.ConnectionUtils;
import eu.torvatia.mofahr.ui.connection.ticketinfo.TicketInfoFragment;
import eu.torvatia.mofahr.utils.Permissions;

import java.util.Date;
import java.util.Iterator;

public class ConnectionDetailsFragment extends AbstractContentFragment implements View.OnClickListener {
	/**
	 * Snapshot of the chosen row that everything shown and clicked is read from. It is set by the
	 * two-argument constructor or by restore, and it must be set before onViewCreated runs.
	 */
	private ConnectionListTableRowData mTableRow;
	/**
	 * Appended after ": " to the calendar event title, and saved and restored as the parent
	 * fragment name.
	 */
	private String mStartTarget;
	/**
	 * Calendar description built by setContent and read only when the calendar button is clicked.
	 */
	private String mCalenderEvent;
	
	public ConnectionDetailsFragment() {
		super();
		// Starts empty; setContent empties it again before appending, as the view is drawn anew on return.
		mCalenderEvent = "";
	}
	
	/**
	 * Opens the details from a list row; an instance made with the no-argument constructor has no
	 * row data until restore fills it from a saved bundle.
	 */
	@SuppressLint("ValidFragment")
	public ConnectionDetailsFragment(ConnectionListTableRow tableRow, String startTarget) {
		super();
		mTableRow = new ConnectionListTableRowData(tableRow);
		mStartTarget = startTarget;
		mCalenderEvent = "";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.connection_details_layout, container, false);
		
		// Must fill the fields before onViewCreated, which reads mTableRow right away.
		restore(savedInstanceState);
		
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		SubmitButton calButton = (SubmitButton) getActivity().findViewById(R.id.connection_details_calendar_button);
		SubmitButton ticketInfoButton = (SubmitButton) getActivity().findViewById(R.id.connection_details_ticketinfo_button);
		
		calButton.setOnClickListener(this);
		ticketInfoButton.setOnClickListener(this);
		
		// Header first, then the table, whose build ends by highlighting the next station.
		setDate(mTableRow.getStartDate());
		setDuration(mTableRow.getDuration());
		setContent();
	}
	
	/**
	 * Rows follow the order of getPartialRoutes, but the start and end rows are chosen by
	 * getSeqNr, so the first listed leg must have sequence number 0 and the last must have the
	 * count minus one. With any other first number, last is still null when the middle-station
	 * branch reads it.
	 */
	private void setContent() {
		String footpathStr = getResources().getString(R.string.connection_list_footpath);
		// The first two characters of the departure and arrival labels serve as short prefixes in
		// the calendar text, each on its own line.
		String abfahrt = "\n"+getResources().getString(R.string.connection_list_departure).substring(0, 2)+" ";
		String ankunft = "\n"+getResources().getString(R.string.connection_list_arrival).substring(0, 2)+" ";
		
		TableLayout tableLayout = (TableLayout) getActivity().findViewById(R.id.connectionDetailsTableLayout);
		// Clearing both the table and the text stops a repeated call from duplicating rows or
		// calendar lines.
		tableLayout.removeAllViews();
		mCalenderEvent = "";
		
		Route r = mTableRow.getRoute();
		TimeStation last = null, first;
		Station firstStation, lastStation;
		// Before the update further down, lastFootpath describes the previous leg; after it, it
		// describes the current leg.
		boolean lastFootpath = false;
		boolean lastMonitored = false;
		
		for(PartialRoute pr : r.getPartialRoutes()) {
			first = pr.getStartStation();
			firstStation = first.getStation();
			
			DetailsStationTableRow station;
			DetailsServiceLineTableRow serviceLine;
			
			if (pr.getSeqNr() == 0) {
				// For the first leg a footpath start gets a lateness of 0 and no monitoring mark.
				lastFootpath = LineFormatter.isFootpath(pr.getLineType());
				
				// first station in route
				station = new DetailsStationTableRow(getActivity(), StationRowType.START);
				station.setStationName(firstStation.getName());
				station.setDepartureTime(first.getDateTime(), getLateness(first.getDateTimePlan(), first.getDateTime(), lastFootpath), pr.isMonitored() && !(lastFootpath));
				station.setDeparturePlatform(first.getPlatform());
				station.setStation(firstStation);
				station.setOnClickListener(this);
			} else {
				// A middle station counts as a footpath row when either the leg arriving at it or
				// the leg leaving it is a footpath.
				StationRowType type = StationRowType.NORMAL;
				if ((lastFootpath) || (LineFormatter.isFootpath(pr.getLineType()))) {
					type = StationRowType.FOOTPATH;
				}

				station = new DetailsStationTableRow(getActivity(), type); 
				
				// station in the middle of a route
				station.setStationName(firstStation.getName());
				// Middle rows always pass false, so the computed delay is shown even next to a
				// footpath, unlike on the start and end rows.
				station.setDepartureTime(first.getDateTime(), getLateness(first.getDateTimePlan(), first.getDateTime(), false), pr.isMonitored());
				station.setDeparturePlatform(first.getPlatform());
				// The arrival side comes from the previous leg's end station and its monitored
				// flag.
				station.setArrivalTime(last.getDateTime(), getLateness(last.getDateTimePlan(), last.getDateTime(), false), lastMonitored);
				station.setArrivalPlatform(last.getPlatform());
				station.setStation(firstStation);
				station.setOnClickListener(this);
				
				lastFootpath = LineFormatter.isFootpath(pr.getLineType());
			}
			
			tableLayout.addView(station);
			tableLayout.addView(new DetailsSeparatorTableRow(getActivity()));
			
			// arrival station for calendar event
			if (pr.getSeqNr() > 0) {
				mCalenderEvent += ankunft + DateFormat.getTimeFormat(getActivity()).format(last.getDateTime()) + " " + firstStation.getName() + "\n\n";
			}
			mCalenderEvent += pr.getLineName();
			mCalenderEvent += abfahrt + DateFormat.getTimeFormat(getActivity()).format(first.getDateTime()) + " " + firstStation.getName();
			
			serviceLine = new DetailsServiceLineTableRow(getActivity());
			serviceLine.setLineIcon(pr.getLineType());
			serviceLine.setLineType(pr.getLineName());
			serviceLine.setStationName(pr.getLineDirection());
			
			// Enable click action only, if pathCoordinates is filled
			if (pr.getPathCoordinates().size() > 1) {
				serviceLine.setId(pr.getId());
				serviceLine.setOnClickListener(this);
				serviceLine.setClickable();
			}
			// Enable arrow, if the route contains stations between start and
			// end station
			if (pr.getTimeStations().size() > 2) {
				serviceLine.setId(pr.getId());
				serviceLine.enableArrowButton(this);
			} else {
				serviceLine.enableArrowButton(null);
			}
			
			// lastFootpath now refers to this leg, so a footpath leg shows the footpath label
			// instead of its line name.
			if (lastFootpath) {
				serviceLine.setLineType(footpathStr);
			}
			tableLayout.addView(serviceLine);	
			tableLayout.addView(new DetailsSeparatorTableRow(getActivity()));
			
			// Booking for taxi
			if (LineFormatter.isTaxi(pr.getLineType())) {
				for (Booking b : r.getBookings()) {
					if ((b.getUrl()!=null) && (b.getUrl().trim().length() > 0) && (pr.getSeqNr() >= b.getPrFrom()) && (pr.getSeqNr() <= b.getPrTo())) {
						DetailsTaxiTableRow taxi = new DetailsTaxiTableRow(getActivity());
						taxi.setUrl(b.getUrl(), pr);
						taxi.setOnClickListener(this);
						tableLayout.addView(taxi);
						tableLayout.addView(new DetailsSeparatorTableRow(getActivity()));
						break;
					}
				}
			}
			
			// infolinks as a warning sign
			for (InfoLink il : pr.getInfoLinks()) {
				// A link with text but no URL still gets a row and a listener, but onClick does
				// nothing for it.
				if ((il.getText()!=null) || (il.getUrl()!=null)) {
					DetailsHintTableRow warning = new DetailsHintTableRow(getActivity());
					warning.setUrl(il.getUrl());
					warning.setOnClickListener(this);
					warning.setText(il.getText());
					warning.enableWarning();
					tableLayout.addView(warning);	
					tableLayout.addView(new DetailsSeparatorTableRow(getActivity()));
				}
			}
			
			// infotexts
			for (InfoText it : pr.getInfoTexts()) {
				if ((it.getText()!=null) && (!it.getText().trim().equals(""))) {
					DetailsHintTableRow hint = new DetailsHintTableRow(getActivity());
					hint.setText(it.getText());
					tableLayout.addView(hint);
					tableLayout.addView(new DetailsSeparatorTableRow(getActivity()));
				}
			}
			
			// last station in route
			last = pr.getEndStation();
			lastMonitored = pr.isMonitored();
			// The end row's lateness and monitoring mark depend on whether this final leg is a
			// footpath.
			if (pr.getSeqNr() == r.getPartialRoutes().size() - 1) {
				lastStation = last.getStation();
				station = new DetailsStationTableRow(getActivity(), StationRowType.END);
				station.setStationName(lastStation.getName());
				// The end row takes only one time, so the final arrival is passed as its departure
				// time; activateNextStation also reads that value.
				station.setDepartureTime(last.getDateTime(), getLateness(last.getDateTimePlan(), last.getDateTime(), lastFootpath), pr.isMonitored() && !(lastFootpath));
				station.setDeparturePlatform(last.getPlatform());
				station.setStation(lastStation);
				station.setOnClickListener(this);
				tableLayout.addView(station);
				
				// arrival station for calendar event
				mCalenderEvent += ankunft + DateFormat.getTimeFormat(getActivity()).format(last.getDateTime()) + " " + lastStation.getName() + "\n";
			}
		}
		
		activateNextStation();
	}

	/**
	 * Returns actual minus planned time in whole minutes, with Math.round rounding half up: 90 s
	 * late gives 1.5, which becomes 2, and 150 s early gives -2.5, which becomes -2. Footpaths
	 * always return 0 and never read the dates.
	 */
	private int getLateness(Date plan, Date real, boolean isFootpath) {
		int ret;
		
		if (isFootpath) {
			ret = 0;
		} else {
			long delta = real.getTime() - plan.getTime();
			double deltaD = Math.round((double) delta / (1000.0 * 60.0));
			ret = (int) deltaD;
		}
		
		return ret;
	}
	
	private void setDate(Date startDate) {
		Activity activity = getActivity();
		String dateString = DateFormat.getDateFormat(activity).format(startDate) +" " + DateFormat.getTimeFormat(activity).format(startDate);
		TextView textView = (TextView)activity.findViewById(R.id.textDetailsStartDate);
		textView.setText(dateString);
	}
	
	private void setDuration(int duration) {
		TextView textView = (TextView)getActivity().findViewById(R.id.textDetailsDuration);
		textView.setText(ConnectionUtils.durationToString(duration));
	}

	/**
	 * Each kind of clicked view is checked by its own if: rows by class, and the buttons and the
	 * arrow by id.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof DetailsHintTableRow) {
			DetailsHintTableRow warning = (DetailsHintTableRow) v;
			if (warning.getUrl() != null) {
				mActivity.pushFragments("connection_tab_id",
						new WebInfoLinkFragment(warning.getUrl()), true, true);
			}
		}

		if (v instanceof DetailsTaxiTableRow) {
			DetailsTaxiTableRow taxi = (DetailsTaxiTableRow) v;
			if (taxi.getUrl() != null) {
				mActivity.pushFragments(
						"connection_tab_id",
						new DefaultWebFragment(taxi.getUrl(),
								R.string.connection_details_taxi), true, true);
			}
		}

		Fragment fragment;

		if (v instanceof DetailsStationTableRow) {
			DetailsStationTableRow station = (DetailsStationTableRow) v;
			// Without map data the user only gets a short toast.
			if (station.isMapAvailable()) {
				fragment = new StationPlanFragment(station.getMapItems(),
						station.getCoordinate(), station.getStationName());
				mActivity.pushFragments("connection_tab_id",
						fragment, true, true);
			} else {
				Toast.makeText(getActivity(),
						R.string.connection_details_station_plan_empty,
						Toast.LENGTH_SHORT).show();
			}
		}

		if (v instanceof DetailsServiceLineTableRow) {
			// Without storage permission this click only requests it and opens no map.
			if (!Permissions.hasStoragePermission(mActivity)) {
				Permissions.requestStoragePermission(mActivity);
			} else {
				Iterator<PartialRoute> route = mTableRow.getRoute()
						.getPartialRoutes().iterator();
				// If no leg matches the row id, an empty PartialRoute goes to the map; if several
				// legs match, the last one wins.
				PartialRoute partialRoute = new PartialRoute();
				while (route.hasNext()) {
					PartialRoute tmpRoute = route.next();
					if (tmpRoute.getId() == v.getId()) {
						partialRoute = tmpRoute;
					}
				}
				mActivity.pushFragments("connection_tab_id",
						new ConnectionMapViewFragment(partialRoute), true, true);
			}
		}
		if (v.getId() == R.id.connection_details_serviceline_arrowButton) {
			// The service-line row is taken as the third parent of the arrow button, so the arrow
			// must stay nested exactly that deep in the row layout.
			DetailsServiceLineTableRow dsltr = (DetailsServiceLineTableRow) v
					.getParent().getParent().getParent();

			PartialRoute partialRoute = null;
			for (PartialRoute pr : mTableRow.getRoute().getPartialRoutes()) {
				if (pr.getId() == dsltr.getId()) {
					partialRoute = pr;
				}
			}

			if ((partialRoute != null)
					&& (partialRoute.getTimeStations().size() > 2)) {
				TableLayout tableLayout = (TableLayout) getActivity()
						.findViewById(R.id.connectionDetailsTableLayout);
				// The value returned by turnArrowAround is passed inverted to the helper.
				if (dsltr.turnArrowAround()) {
					new BetweenStationsHelper(tableLayout, dsltr,
							partialRoute, false);
				} else {
					new BetweenStationsHelper(tableLayout, dsltr,
							partialRoute, true);
				}
			}

			// The highlight is recomputed because the intermediate-stop rows the helper works on
			// are part of the scan.
			activateNextStation();
		}
		if (v.getId() == R.id.connection_details_calendar_button) {
			// the duration is in minutes; for example 45 gives an end 2,700,000 ms after the
			// start.
			Date endTime = new Date(mTableRow.getStartDate().getTime()
					+ mTableRow.getDuration() * 60 * 1000);
			String title = getResources().getString(R.string.calendar_event)
					+ ": " + mStartTarget;
			String event = mCalenderEvent;
			try {
				// Passes the title, the description and begin and end times in epoch milliseconds
				// to whichever calendar app handles the event item type; with none installed, a
				// toast appears instead.
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.putExtra("title", title);
				intent.putExtra("description", event);
				intent.putExtra("beginTime", mTableRow.getStartDate().getTime());
				intent.putExtra("endTime", endTime.getTime());
				// don't show splashscreen after activity change
				SideBarActivity.showSplashScreenOnReturn(false);
				startActivity(intent);
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), R.string.calendar_error,
						Toast.LENGTH_SHORT).show();
			}
		}
		if (v.getId() == R.id.connection_details_ticketinfo_button) {
			// Ticket info opens only for a route that has a net.
			if (mTableRow.getRoute().getNet() != null) {
				TicketInfoFragment ticketInfoFragment = new TicketInfoFragment();
				ticketInfoFragment.setRoute(mTableRow.getRoute());
				mActivity.pushFragments("connection_tab_id",
						ticketInfoFragment, true, true);
			} else {
				Toast.makeText(getActivity(),
						R.string.connection_details_ticket_info_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Resets every station and intermediate row and then highlights at most one, scanning in table
	 * order: the first row whose time is after now, provided the time seen just before it is
	 * before now or null. With departures 08:00, 08:30 and 09:00 and the time now 08:40, only the
	 * 09:00 row is highlighted. A passed-through row has no time and sets last to null, so the row
	 * after it skips the "previous is past" check.
	 */
	private void activateNextStation() {
		Date now = new Date();
		Date last = now;
		Boolean done = false;
		
		TableLayout tableLayout = (TableLayout) getActivity().findViewById(R.id.connectionDetailsTableLayout);
		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			View v = tableLayout.getChildAt(i);
		
			if (v instanceof DetailsStationTableRow) {
				DetailsStationTableRow st = (DetailsStationTableRow) v;
				st.setStationActive(false);
				
				// The top row only needs its departure to be in the future.
				if (i == 0) {
					if (now.before(st.getDeparture())) {
						st.setStationActive(true);
						done = true;
					}
					last = st.getDeparture();
				} else {
					if (!done) {
						if ((now.before(st.getDeparture())) && ((last == null) || (now.after(last)))) {
							st.setStationActive(true);
							done = true; 
						}
					}
					last = st.getDeparture();
				}
			} else 
			if ((v instanceof LinearLayout) && (v.getTag() == "betweenStations")) {
				LinearLayout bBox = (LinearLayout) v;
				for (int j = 0; j < bBox.getChildCount(); j++) {
					View vb = bBox.getChildAt(j);
					if (vb instanceof BetweenStationTableRow) {
						BetweenStationTableRow bst = (BetweenStationTableRow) vb;
						bst.setStationActive(false);
						
						if (bst.getTime() == null) {
							bst.setStationDrivethrough(true);
						} else if ((!done) && (now.before(bst.getTime()))) {
							if ((last == null) || (now.after(last))) {
								bst.setStationActive(true);
								done = true; 
							}
						}
						last = bst.getTime();
					}
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the row data and start-target text are saved; the table is rebuilt from them.
		outState.putSerializable("SAVESTATE", new SavedInstance(mTableRow, mStartTarget));
        super.onSaveInstanceState(outState);
	}
	
	private void restore(Bundle bundle) {
		// On first creation there is no bundle, so the fields keep their constructor values.
		if (bundle != null && bundle.containsKey("SAVESTATE")) {
			SavedInstance savedInstance = (SavedInstance) bundle.getSerializable("SAVESTATE");
			mTableRow = savedInstance.getCltrData(getActivity());
			mStartTarget = savedInstance.getParentFragmentName();
		}
	}

	@Override
	protected String getTitle() {
		return getString(R.string.connection_details);
	}
}
