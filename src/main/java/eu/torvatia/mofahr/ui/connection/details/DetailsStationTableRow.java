/*
 * Station row of the connection details table, built per stop with a row type that decides its
 * shape and line icon. For START and END rows the type-taking constructor removes the first child
 * of both side layouts, and the arrival setters then return without effect. The time setters
 * format the planned time, show a coloured delay in minutes and keep the delay-adjusted time for
 * getDeparture and getArrival. setStation collects map items and a coordinate, shows the
 * station-plan arrow when either exists and enables the pressed-state colours in onTouch.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.MapItem;
import eu.torvatia.mofahr.data.Station;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

public class DetailsStationTableRow extends LinearLayout implements View.OnTouchListener {

	/**
	 * Built from XML, this constructor leaves mType null, which every type check treats as not
	 * NORMAL, not START and not END: setDepartureTime centres the texts and setArrivalTime returns
	 * early, while setStationActive draws dots.
	 */
	public DetailsStationTableRow(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_station_table_row, this);
	}

	private StationRowType mType;
	public DetailsStationTableRow(Context context, StationRowType type) {
		super(context);
		LayoutInflater inflater =
				   (LayoutInflater) context.
							  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_station_table_row, this);
		mType = type;
		// START and END rows lose the first child of both the left and the right layout; NORMAL
		// rows keep every view.
		if( type != StationRowType.NORMAL ) {
			LinearLayout leftLayout = (LinearLayout) findViewById(R.id.connection_details_station_leftLayout);
			leftLayout.removeViewAt(0);
			LinearLayout rightLayout = (LinearLayout) findViewById(R.id.connection_details_station_rightLayout);
			rightLayout.removeViewAt(0);
		}

		ImageView lineImage = (ImageView)findViewById(R.id.connection_details_station_table_row_line_image);
		// NORMAL rows keep the image the layout already shows; only the two end types swap in
		// their own icons.
		if( type == StationRowType.START ) {
			lineImage.setImageResource(R.drawable.ic_linestart);
		}
		if( type == StationRowType.END ) {
			lineImage.setImageResource(R.drawable.ic_lineend);
		}

	}

	/**
	 * Set in this row if a station is activated (green icon) or not (grey icon).
	 *
	 * @param enabled
	 */
	public void setStationActive(boolean enabled) {
		 ImageView lineImage = (ImageView)findViewById(R.id.connection_details_station_table_row_line_image);
		 // Picks one of six icons by type and flag: START and END get their own end piece in
		 // active or plain form, and every other type, including a null mType, gets a dot.
		 if( mType == StationRowType.START ) {
			 if( enabled ) {
				lineImage.setImageResource(R.drawable.ic_linestart_active);
			}
			else {
				lineImage.setImageResource(R.drawable.ic_linestart);
			}
		 }
		 else if( mType == StationRowType.END ) {
			 if( enabled ) {
				lineImage.setImageResource(R.drawable.ic_lineend_active);
			}
			else {
				lineImage.setImageResource(R.drawable.ic_lineend);
			}
		 }
		 else if( enabled ) {
			lineImage.setImageResource(R.drawable.ic_linedot_active);
		}
		else {
			lineImage.setImageResource(R.drawable.ic_linedot);
		}
	}

	/**
	 * This methode sets the departure time and the realtime departure time.
	 *
	 * @param departureTime
	 * @param realTimeDistance negative if earlier, positive if later, 0 if on time in minutes
	 * @param isMonitored whether the realTimeDistance is monitored or just calculated
	 */
	public void setDepartureTime(Date departureTime, int realTimeDistance, boolean isMonitored) {
		TextView departureTimeTextView = (TextView) findViewById(R.id.connection_details_station_departureTime);
		TextView realTimeTextView = (TextView) findViewById(R.id.connection_details_station_departureLateness);
		// toCenter casts to LinearLayout.LayoutParams, so both text views must sit directly in a
		// LinearLayout.
		if( mType != StationRowType.NORMAL ) {
			toCenter( departureTimeTextView );
			toCenter( realTimeTextView );
		}


		departureTimeTextView.setText(DateFormat.getTimeFormat(getContext()).format(departureTime));
		// A negative delay, or zero when not monitored, leaves the lateness text as it was; a
		// delay of +3 shows "3" in red and a monitored 0 shows "0" in green.
		if( realTimeDistance > 0) {
			realTimeTextView.setText(String.valueOf(realTimeDistance));
			realTimeTextView.setTextColor(getResources().getColor(R.color.text_red));
		}
		else if( realTimeDistance == 0 && isMonitored ) {
			realTimeTextView.setText(String.valueOf(realTimeDistance));
			realTimeTextView.setTextColor(getResources().getColor(R.color.text_green));
		}

		// Stores the expected time, not the planned one: 10:00 with a delay of -2 gives 09:58, and
		// with +3 gives 10:03.
		Calendar cal = Calendar.getInstance();
		cal.setTime(departureTime);
		cal.add(Calendar.MINUTE, realTimeDistance);
		mDeparture = cal.getTime();
	}

	/**
	 * This methode sets the arrival time and the realtime departure time.
	 *
	 * @param arrivalTime
	 * @param realTimeDistance negative if earlier, positive if later, 0 if on time in minutes
	 * @param isMonitored whether the realTimeDistance is monitored or just calculated
	 */
	public void setArrivalTime(Date arrivalTime, int realTimeDistance, boolean isMonitored) {
		// START and END rows return here, so for them mArrival stays null and getArrival returns
		// null.
		if( mType != StationRowType.NORMAL ) {
			return;
		}
		TextView arrivalTimeTextView = (TextView) findViewById(R.id.connection_details_station_arrivalTime);
		TextView realTimeTextView = (TextView) findViewById(R.id.connection_details_station_arrivalLateness);

		arrivalTimeTextView.setText(DateFormat.getTimeFormat(getContext()).format(arrivalTime));
		if( realTimeDistance > 0) {
			realTimeTextView.setText(String.valueOf(realTimeDistance));
			realTimeTextView.setTextColor(getResources().getColor(R.color.text_red));
		}
		else if( realTimeDistance == 0 && isMonitored ) {
			realTimeTextView.setText(String.valueOf(realTimeDistance));
			realTimeTextView.setTextColor(getResources().getColor(R.color.text_green));
		}

		Calendar cal = Calendar.getInstance();
		cal.setTime(arrivalTime);
		cal.add(Calendar.MINUTE, realTimeDistance);
		mArrival = cal.getTime();
	}

	/**
	 * Both stay null until the matching time setter has run.
	 */
	private Date mDeparture = null;
	public Date getDeparture() {
		return mDeparture;
	}
	private Date mArrival = null;
	public Date getArrival() {
		return mArrival;
	}

	/**
	 * Set in this row the station name that will be showed as string
	 * @param station name responding to the station
	 */
	public void setStationName(String station) {
		TextView textView = (TextView) findViewById(R.id.connection_details_stationName);
		textView.setText(station);
	}

	/**
	 * Set in this row the departure platform that will be show as string.
	 *
	 * @param platform
	 */
	public void setDeparturePlatform(String platform) {
		TextView platformText = (TextView) findViewById(R.id.connection_details_station_departurePlatform);
		platformText.setText(platform);
	}

	/**
	 * Set in this row the arrival platform that will be show as string.
	 *
	 * @param platform
	 */
	public void setArrivalPlatform(String platform) {
		// Same early return as setArrivalTime for rows that are not NORMAL.
		if( mType != StationRowType.NORMAL ) {
			return;
		}
		TextView platformText = (TextView) findViewById(R.id.connection_details_station_arrivalPlatform);
		platformText.setText(platform);
	}

	private void toCenter(TextView textView) {
		// Setting the params again makes the new gravity take effect on the next layout pass.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
		layoutParams.gravity = Gravity.CENTER;
		textView.setLayoutParams(layoutParams);
	}

	@SuppressWarnings("deprecation")
   @Override
	public boolean onTouch(final View view, MotionEvent motion) {
		// Unpressed, the row uses bg1 and the dark back arrow; ACTION_DOWN switches to bg2 and the
		// light arrow, and any later action switches back.
		int bgColor = getResources().getColor(R.color.connection_details_bg1);
		Drawable drawable = getResources().getDrawable(R.drawable.ic_ab_back_holo_dark);
		if(motion.getAction() == MotionEvent.ACTION_DOWN) {
			bgColor = getResources().getColor(R.color.connection_details_bg2);
			drawable = getResources().getDrawable(R.drawable.ic_ab_back_holo_light);
		}
		((ImageView)findViewById(R.id.stationPlanArrow)).setImageDrawable(drawable);
		getChildAt(0).setBackgroundColor(bgColor);

		return false;
	}

	private String mStationName;
	private Collection<MapItem> mMapItems;
	private Coordinate mCoords = null;
	public void setStation(Station station) {
		mStationName = station.getName();

		// A fresh list on each call, so a station without map items still leaves an empty,
		// non-null collection for isMapAvailable.
		mMapItems = new ArrayList<MapItem>();
		if( station.getMapItems() == null ) {}
		else {
			// file-load links are not offered as station plans
			for(MapItem m : station.getMapItems() ) {
				// The match is a case-sensitive substring test on the trimmed URL.
				if( !m.getUrl().trim().contains("FILELOAD?Filename") ) {
					mMapItems.add(m);
				}
			}
		}

		// A coordinate of exactly (0, 0) counts as missing and leaves mCoords unchanged; one
		// non-zero axis is enough to keep it.
		if(station.getCoordinate() != null && (station.getCoordinate().getCoordX() != 0 ||
															  station.getCoordinate().getCoordY() != 0) ) {
			mCoords = station.getCoordinate();
		}

		if( isMapAvailable() )
			((ImageView)findViewById(R.id.stationPlanArrow)).setVisibility(View.VISIBLE);
		// Registered even when no map is available, so every row given a station shows
		// pressed-state colours.
		setOnTouchListener(this);
	}

	public Collection<MapItem> getMapItems() {
		return mMapItems;
	}
	public Coordinate getCoordinate() {
		return mCoords;
	}
	public String getStationName() {
		return mStationName;
	}

	/**
	 * Call only after setStation, because mMapItems is null before then.
	 */
	public boolean isMapAvailable() {
		return mMapItems.size() > 0 || mCoords != null;
	}
}
