package eu.torvatia.mofahr;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.DateTimeType;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.LineGroup;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.WalkSpeed;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.listener.OnLocationReceivedListener;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.ConnectionSearchAdvChangesDialog;
import eu.torvatia.mofahr.ui.ConnectionSearchAdvMenu;
import eu.torvatia.mofahr.ui.ConnectionSearchAdvTransportDialog;
import eu.torvatia.mofahr.ui.ConnectionSearchAdvWalkspeedDialog;
import eu.torvatia.mofahr.ui.LabeledStationTableRow;
import eu.torvatia.mofahr.ui.ScheduledTimeTableRow;
import eu.torvatia.mofahr.ui.connection.ConnectionListFragment;
import eu.torvatia.mofahr.ui.connection.ConnectionUtils;
import eu.torvatia.mofahr.ui.datePicker.DatePickerDialogFragment;
import eu.torvatia.mofahr.ui.datePicker.DateTimePickerDialog;
import eu.torvatia.mofahr.ui.footpathPicker.FootpathPickerDialog;

import java.util.Calendar;

/**
 * Search form for connections: picks start, destination, a date and time of departure or arrival
 * and the advanced options, then opens the connection list in the "connection_tab_id" stack.
 */
public class ConnectionSearchFragment extends AbstractContentFragment
		implements View.OnClickListener, StationSearchFragment.OnStationSetListener,
		DateTimePickerDialog.OnDateSetListener, OnLocationReceivedListener,
		ConnectionSearchAdvTransportDialog.OnTransportationSetListener,
		ConnectionSearchAdvChangesDialog.OnChangesSetListener,
		ConnectionSearchAdvWalkspeedDialog.OnWalkspeedSetListener,
		FootpathPickerDialog.OnDataSetListener {

	/**
	 * Values of mStationToSet: the end that the next OnStationSet fills.
	 */
	private static final int START_STATION = 0;
	private static final int TARGET_STATION = 1;

	/**
	 * Holds everything the form shows; kept in the instance, so it survives the fragment's view
	 * while the station search is on top.
	 */
	private ItineraryRequest                       mRequest;
	/**
	 * Any value other than TARGET_STATION makes OnStationSet fill the start.
	 */
	private int                                    mStationToSet = START_STATION;

	private Button                                 mSubmitButton;
	private ScheduledTimeTableRow                  mScheduledTimeTableRow;
	private LabeledStationTableRow                 mStartStationView;
	private LabeledStationTableRow                 mTargetStationView;
	private ConnectionSearchAdvMenu                mAdvMenu;

	private ProgressDialog mWaitForLocationDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.connection_search_layout, container, false);

		mSubmitButton = (Button) v.findViewById(R.id.connectionSearchSubmit);
		mSubmitButton.setOnClickListener(this);

		mScheduledTimeTableRow = (ScheduledTimeTableRow) v.findViewById(R.id.connectionSearchScheduledTime);
		mScheduledTimeTableRow.setOnClickListener(this);

		mStartStationView = (LabeledStationTableRow) v.findViewById(R.id.connectionSearchStartStation);
		mStartStationView.setOnClickListener(this);

		mTargetStationView = (LabeledStationTableRow) v.findViewById(R.id.connectionSearchTargetStation);
		mTargetStationView.setOnClickListener(this);

		mAdvMenu = (ConnectionSearchAdvMenu) v.findViewById(R.id.connectionSearchAdvMenu);

		// Runs after the views are found, because restore hands the request to mAdvMenu. Without a
		// saved state the request kept in this instance stays.
		restore(savedInstanceState);

		return v;
	}

	/**
	 * Also called by hand from SideBarActivity after OnStationSet, so it refreshes every view from
	 * the request.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (hasLocationFeature()) {
			// As in DeparturesMonitorSearchFragment, the location listener runs only while an end
			// is the "current position" entry.
			if (useCurrentPosition()) {
				mActivity.setOnLocationReceivedListener(this);
				mActivity.startLocationListener();
			} else {
				mActivity.setOnLocationReceivedListener(null);
				mActivity.stopLocationListener();
			}
		}

		// Every view is refilled from mRequest, because the views may be new while the request is
		// kept.
		updateViews();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Tell the main activity to stop it's listener for location
		mActivity.setOnLocationReceivedListener(null);
		mActivity.stopLocationListener();
	}

	@Override
	public void onClick(View v) {
		if (v.equals(mSubmitButton)) {
			// Both ends must be set; the date, type and options always have values from the
			// request.
			if (mRequest.getSrc() != null && mRequest.getTrg() != null) {
				// A "current position" end has no coordinate of its own, so a fix is taken from the
				// activity before the request, or else the user waits for one.
				if (useCurrentPosition()) {
					if (!hasLocationFeature()) {
						eu.torvatia.mofahr.dataaccess.Error.showDialog(getActivity(), getString(R.string.error_no_location));
					} else if (!mActivity.gpsProviderEnabled() && !mActivity.netProviderEnabled()) {
						showNoLocationProviderDialog();
					} else if (mActivity.isLocationAvailable()) {
						// The coordinate must be in place before startConnectionRequest, because
						// the request is copied there and later changes to mRequest do not reach
						// the list.
						setCurrentPosition(mActivity.getCurrentCoordinate());

						startConnectionRequest();
					} else {
						// While this dialog is showing it acts as the flag for onLocationReceived;
						// cancelling it means a later fix is ignored.
						mWaitForLocationDialog = showWaitForLocationDialog();
					}
				} else {
					startConnectionRequest();
				}
			} else {
				Toast.makeText(getActivity(), R.string.connection_search_no_Station, Toast.LENGTH_SHORT).show();
			}
		}

		// These checks are separate ifs, but the views are distinct, so at most one of them
		// matches a click.
		if (v.equals(mScheduledTimeTableRow)) {
			// A non-null type makes the picker show the departure/arrival buttons.
			DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment(this,
					mRequest.getDateTime(), mRequest.getDateTimeType());
			datePickerDialog.show(getFragmentManager(), "dialog");
		}

		if (v.equals(mStartStationView)) {
			openStationSearch(START_STATION);
		}

		if (v.equals(mTargetStationView)) {
			openStationSearch(TARGET_STATION);
		}
	}

	/**
	 * The listener is stopped before leaving for the station search, so no fix is delivered while
	 * this fragment is not shown.
	 */
	private void openStationSearch(int stationToSet) {
		mActivity.setOnLocationReceivedListener(null);
		mActivity.stopLocationListener();

		mStationToSet = stationToSet;
		StationSearchFragment stationSearchFragment = new StationSearchFragment(this, R.string.global_station);
		mActivity.pushFragments("connection_tab_id", stationSearchFragment, true, true);
	}

	/**
	 * Save all appropriate fragment state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the request is saved; the other two parts of SavedInstance are left null.
		outState.putSerializable("SAVESTATE", new SavedInstance(mRequest, null, null));

		super.onSaveInstanceState(outState);
	}

	private void restore(Bundle bundle) {
		if (bundle != null && bundle.containsKey("SAVESTATE")) {
			SavedInstance savedInstance = (SavedInstance) bundle.getSerializable("SAVESTATE");

			// A saved state replaces the request this instance may still hold.
			mRequest = savedInstance.getItineraryRequest();
		}

		// A new form starts with no stations, departure now and the default options.
		if (mRequest == null) {
			mRequest = new ItineraryRequest();
		}

		mAdvMenu.setRequest(mRequest, this);
	}

	private void updateViews() {
		mStartStationView.setStation(mRequest.getSrc());
		mTargetStationView.setStation(mRequest.getTrg());
		mScheduledTimeTableRow.setDateAndTime(mRequest.getDateTime());
		mScheduledTimeTableRow.setType(mRequest.getDateTimeType());
		mAdvMenu.updateView();
	}

	/**
	 * @param stationToSet 0 lets the next OnStationSet fill the start, 1 the destination.
	 */
	public void setStationToSet(int stationToSet) {
		mStationToSet = stationToSet;
	}

	public void OnStationSet(Station s) {
		if (mStationToSet == TARGET_STATION) {
			// The view is set directly as well, so the row is current without waiting for
			// onResume.
			mRequest.setTrg(s);
			mTargetStationView.setStation(s);
		} else {
			mRequest.setSrc(s);
			mStartStationView.setStation(s);
		}
	}

	public void onDateSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute,
			DateTimeType dateTimeType) {
		Calendar cal = Calendar.getInstance();
		// monthOfYear is zero-based, as Calendar expects.
		cal.set(year, monthOfYear, dayOfMonth, hourOfDay, minute);

		mRequest.setDateTime(cal.getTime());
		mRequest.setDateTimeType(dateTimeType);
		mScheduledTimeTableRow.setDateAndTime(mRequest.getDateTime());
		mScheduledTimeTableRow.setType(dateTimeType);
	}

	public void onTransportationSet(int trafficBitmask, LineGroup lineGroup) {
		mRequest.setLocalTrafficBitmask(trafficBitmask);
		mRequest.setLines(lineGroup);
		mAdvMenu.updateView();
	}

	public void onChangesSet(int changes) {
		// The request holds the number of changes as text, e.g. 2 is stored as "2".
		mRequest.setMaxChanges(String.valueOf(changes));
		mAdvMenu.updateView();
	}

	public void onWalkspeedSet(WalkSpeed walkSpeed) {
		mRequest.setWalkSpeed(walkSpeed);
		mAdvMenu.updateView();
	}

	/**
	 * Without the checkbox (walk times) considerNeighbors is always false and is not taken.
	 */
	public void onDataSet(int start, int dest, boolean considerNeighbors, boolean withCheckbox) {
		mRequest.setFootWayTimeSrc(start);
		mRequest.setFootWayTimeTrg(dest);
		if (withCheckbox) {
			mRequest.setNeighborStopAllowed(considerNeighbors);
		}
		mAdvMenu.updateView();
	}

	/**
	 * Fixes that arrive when no wait dialog is showing are dropped, so the request starts only
	 * once, after the user asked for it.
	 */
	public void onLocationReceived(Coordinate c) {
		if (mWaitForLocationDialog != null && mWaitForLocationDialog.isShowing()) {
			mWaitForLocationDialog.dismiss();

			setCurrentPosition(c);
			startConnectionRequest();
		}
	}

	/**
	 * The "current position" entry is recognised only by its name matching the localized string.
	 */
	private boolean isCurrentPosition(Station s) {
		// A station the user picked with the same name as the localized entry is also taken as the
		// current position.
		return s != null
				? s.getName().equals(getResources().getString(R.string.station_search_current_position)) : false;
	}

	private boolean useCurrentPosition() {
		return isCurrentPosition(mRequest.getSrc()) || isCurrentPosition(mRequest.getTrg());
	}

	private void setCurrentPosition(Coordinate c) {
		if (isCurrentPosition(mRequest.getSrc())) {
			// If both ends are the current position, they get the same Coordinate object.
			mRequest.getSrc().setCoordinate(c);
		}
		if (isCurrentPosition(mRequest.getTrg())) {
			mRequest.getTrg().setCoordinate(c);
		}
	}

	private void startConnectionRequest() {
		// stopping location listener
		mActivity.setOnLocationReceivedListener(null);
		mActivity.stopLocationListener();

		// ProcItinerary sends the options only for an advanced request; the form always shows them.
		mRequest.setAdvanced(true);
		// The list gets a copy, so later changes of this form do not alter its request.
		mActivity.pushFragments("connection_tab_id",
				new ConnectionListFragment((ItineraryRequest) ConnectionUtils.clone(mRequest)), true, true);
	}

	public boolean isEmpty() {
		// Only the stations count; a changed date or changed options still leave the form empty.
		return mRequest.getSrc() == null && mRequest.getTrg() == null;
	}

	/**
	 * Clears the form back to a new request, and stops location updates first so a late fix cannot
	 * start a request.
	 */
	public void reset() {
		// stopping location listener
		mActivity.setOnLocationReceivedListener(null);
		mActivity.stopLocationListener();

		mRequest = new ItineraryRequest();
		// The advanced menu holds the old request until it is given the new one, so this step must
		// follow the replacement.
		mAdvMenu.setRequest(mRequest, this);
		updateViews();
	}

	@Override
	protected String getTitle() {
		return getString(R.string.main_connection);
	}
}
