/*
 * One intermediate-stop row in the connection details, inflated from its own layout. It shows a
 * station name, a departure time with optional lateness in red, and a line image that marks the
 * stop as active, driven through or plain. getTime returns the departure last accepted by
 * setDepartureTime.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

import java.util.Date;

public class BetweenStationTableRow extends LinearLayout {

	/**
	 * Stays null unless setDepartureTime receives a time at or after the epoch.
	 */
	private Date mTime = null;

	public BetweenStationTableRow(Context context) {
		super(context);
		LayoutInflater layoutInflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.connection_details_between_station_table_row, this);
	}

	public BetweenStationTableRow(Context context, AttributeSet attr) {
		super(context, attr);

		LayoutInflater layoutInflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.connection_details_between_station_table_row, this);
	}

	/**
	 * setStationActive and setStationDrivethrough write the same image, so the last call wins;
	 * passing false to either resets it to the plain dot.
	 */
	public void setStationActive(boolean enabled) {
		ImageView lineImageView =
			(ImageView) findViewById(R.id.connection_details_between_station_table_row_line_image);

		if (enabled) {
			lineImageView.setImageResource(R.drawable.ic_linedot_active);
		} else {
			lineImageView.setImageResource(R.drawable.ic_linedot);
		}
	}

	public void setStationDrivethrough(boolean enabled) {
		ImageView lineImageView =
			(ImageView) findViewById(R.id.connection_details_between_station_table_row_line_image);

		if (enabled) {
			lineImageView.setImageResource(R.drawable.ic_line);
		} else {
			lineImageView.setImageResource(R.drawable.ic_linedot);
		}
	}

	public void setDepartureTime(
		Date departureTime,
		int realTimeDistance,
		boolean isMonitored
	) {
		TextView departureTimeTextView =
			(TextView) findViewById(R.id.connection_details_between_station_departureTime);
		TextView realTimeTextView =
			(TextView) findViewById(R.id.connection_details_between_station_lateness);

		// A time before the epoch counts as no time, and both text views and mTime are left
		// unchanged.
		if (departureTime.getTime() >= 0) {
			departureTimeTextView.setText(DateFormat
				.getTimeFormat(this.getContext())
				.format(departureTime)
			);

			// A lateness of 0 or less leaves the lateness text as the layout has it; a value such
			// as 3 is shown as "3" in text_red.
			if (realTimeDistance > 0) {
				realTimeTextView.setText(String.valueOf(realTimeDistance));
				realTimeTextView.setTextColor(
					this.getResources().getColor(R.color.text_red));
			}
			this.mTime = departureTime;
		}
	}

	public Date getTime() {
		return this.mTime;
	}

	public void setStationName(String name) {
		TextView nameTextView =
			(TextView) findViewById(R.id.connection_details_between_station_name);

		nameTextView.setText(name);
	}

}
