/*
 * Collects a station and a date-time for a departure query and hands them, as a request, to a
 * details fragment pushed on the departure tab. The station row opens a station search fragment
 * that reports back through OnStationSet, and the time row opens a date picker that reports back
 * through onDateSet. When the chosen station's name equals the current-position label, the host
 * activity's location listener runs while the fragment is resumed. On submit the current
 * coordinate is used at once if available; otherwise a wait dialog is shown and onLocationReceived
 * completes the request. Date and station are kept across recreation in one serialized bundle
 * entry.
 */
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
import eu.torvatia.mofahr.data.DepartureMonitorRequest;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.listener.OnLocationReceivedListener;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.LabeledStationTableRow;
import eu.torvatia.mofahr.ui.ScheduledTimeTableRow;
import eu.torvatia.mofahr.ui.datePicker.DatePickerDialogFragment;
import eu.torvatia.mofahr.ui.datePicker.DateTimePickerDialog;
import eu.torvatia.mofahr.ui.departure.DepartureDetailsFragment;

import java.util.Calendar;
import java.util.Date;

public class DeparturesMonitorSearchFragment extends AbstractContentFragment
		implements View.OnClickListener, DateTimePickerDialog.OnDateSetListener, StationSearchFragment.OnStationSetListener,
		OnLocationReceivedListener {

	/**
	 * Query time; restore sets it to now when nothing was saved, so it is non-null once
	 * onCreateView has run.
	 */
	private Date				                   mDate;
	/**
	 * Chosen station; null means nothing is selected, which submit rejects with a toast and
	 * isEmpty reports.
	 */
	private Station		                           mStation;

	private Button				                   mSubmitButton;
	private ScheduledTimeTableRow		           mScheduledTimeTableRow;
	private LabeledStationTableRow		           mStationView;

	/**
	 * Set only when submit has to wait for a position fix; onLocationReceived acts only while this
	 * dialog is showing.
	 */
	private ProgressDialog mWaitForLocationDialog;

	@Override
	public View onCreateView(LayoutInflater inflater ,ViewGroup container ,Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.departures_monitor_search_layout ,container ,false);

		mSubmitButton = (Button)v.findViewById(R.id.submit);
		mSubmitButton.setOnClickListener(this);

		mScheduledTimeTableRow = (ScheduledTimeTableRow)v.findViewById(R.id.scheduledTimeTableRow1);
		mScheduledTimeTableRow.enableDepartureView();
		mScheduledTimeTableRow.setOnClickListener(this);

		mStationView = (LabeledStationTableRow)v.findViewById(R.id.stationSelectView);
		mStationView.setOnClickListener(this);

		// restore must run after the rows are looked up, because it writes the date into
		// mScheduledTimeTableRow.
		restore(savedInstanceState);

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Location updates run only for the current-position pseudo-station, so an ordinary
		// station does not keep the listener active.
		if(hasLocationFeature())
		{
			if(useCurrentPosition())
			{
				mActivity.setOnLocationReceivedListener(this);
				mActivity.startLocationListener();
			}
			else
			{
				mActivity.setOnLocationReceivedListener(null);
				mActivity.stopLocationListener();
			}
		}

		// reinit mStationView in case the station has been changed
		// in the station search fragment.
		mStationView.setStation(mStation);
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
		// The three checks are separate ifs; a clicked view matches at most one of them.
		if(v.equals(mSubmitButton))
		{
			if(mStation != null) {
				// Checks run in order: no location support on the device, no GPS or network
				// provider enabled, a fix already held, or else wait for one.
				if(useCurrentPosition())
				{
					if(!hasLocationFeature())
					{
						eu.torvatia.mofahr.dataaccess.Error.showDialog(getActivity(), getString(R.string.error_no_location));
					}
					else if(!mActivity.gpsProviderEnabled() && !mActivity.netProviderEnabled())
					{
						showNoLocationProviderDialog();
					}
					else if(mActivity.isLocationAvailable())
					{
						// Overwrites the pseudo-station's coordinate with the current fix before
						// the request reads it.
						mStation.setCoordinate(mActivity.getCurrentCoordinate());

						startDepartureRequest();
					}
					else
					{
						mWaitForLocationDialog = showWaitForLocationDialog();
					}
				} else {
					startDepartureRequest();
				}
			} else {
				Toast.makeText(getActivity() ,R.string.connection_search_no_Station ,Toast.LENGTH_SHORT).show();
			}
		}

		if(v.equals(mScheduledTimeTableRow))
		{
			DatePickerDialogFragment datePickerDialog = new DatePickerDialogFragment(this ,mDate ,null);
			datePickerDialog.show(getFragmentManager() ,"dialog");
		}

		if(v.equals(mStationView))
		{
			// Updates stop while the search fragment is on top; onResume restarts them if the
			// returned station is the current-position one.
			mActivity.setOnLocationReceivedListener(null);
			mActivity.stopLocationListener();

			StationSearchFragment stationSearchFragment = new StationSearchFragment(this ,R.string.global_station);
			mActivity.pushFragments("departure_tab_id" ,stationSearchFragment ,true ,true);
		}
	}

	/**
	 * Save all appropriate fragment state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Date and station travel together in one serializable object under "SAVESTATE", which
		// restore reads back.
		outState.putSerializable("SAVESTATE" ,new SavedInstance(mDate ,mStation));

		super.onSaveInstanceState(outState);
	}

	private void restore(Bundle bundle)
	{
		if(bundle != null && bundle.containsKey("SAVESTATE"))
		{
			SavedInstance savedInstance = (SavedInstance)bundle.getSerializable("SAVESTATE");

			mDate         = savedInstance.getDate();
			mStation      = savedInstance.getStation();
		}

		if(mDate == null)
		{
			mDate = new Date();
		}

		mScheduledTimeTableRow.setDateAndTime(mDate);
	}

	public void onDateSet(int year ,int monthOfYear ,int dayOfMonth ,int hourOfDay ,int minute
	        ,DateTimeType dateTimeType) {
		Calendar cal = Calendar.getInstance();
		// monthOfYear goes straight to Calendar, which counts months from 0; seconds and
		// milliseconds keep their values from the current time.
		cal.set(year ,monthOfYear ,dayOfMonth ,hourOfDay ,minute);

		mDate = cal.getTime();
		mScheduledTimeTableRow.setDateAndTime(mDate);
	}

	public void OnStationSet(Station s) {
		mStationView.setStation(s);
		mStation = s;
	}

	public void onLocationReceived(Coordinate c) {
		// Fixes are ignored unless submit is waiting, so routine location updates never start a
		// request on their own.
		if(mWaitForLocationDialog != null && mWaitForLocationDialog.isShowing())
		{
			mWaitForLocationDialog.dismiss();

			mStation.setCoordinate(c);
			startDepartureRequest();
		}
	}

	private boolean useCurrentPosition() {
		// A station counts as the current position purely by its name matching the localized
		// label.
		return mStation != null
		        ? mStation.getName().equals(getResources().getString(
		                R.string.station_search_current_position)) : false;
	}

	private void startDepartureRequest() {
		// stopping location listener
		mActivity.setOnLocationReceivedListener(null);
		mActivity.stopLocationListener();

		DepartureMonitorRequest request = new DepartureMonitorRequest();
		request.setStation(mStation);
		request.setDateTime(mDate);

		mActivity.pushFragments("departure_tab_id"
				,new DepartureDetailsFragment(request) ,true ,true);
	}

	/**
	 * True when no station is chosen; the date is not checked because it is always set.
	 */
	public boolean isEmpty() {
		return mStation == null;
	}

	public void reset() {
		// stopping location listener
		mActivity.setOnLocationReceivedListener(null);
		mActivity.stopLocationListener();

		// Clears the station and sets the time back to now, after stopping any location updates.
		mStation = null;
		mStationView.setStation(mStation);

		mDate = new Date();
		mScheduledTimeTableRow.setDateAndTime(mDate);
	}

	@Override
	protected String getTitle() {
		return getString(R.string.main_departures_monitor);
	}
}
