/*
 * Taxi row of the connection details table: the constructors inflate the taxi layout, setUrl
 * stores a link for getUrl and turns on touch feedback, and onTouch swaps the first child's
 * background while the row is pressed.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.StationType;

public class DetailsTaxiTableRow extends LinearLayout implements View.OnTouchListener {

	public DetailsTaxiTableRow(Context context) {
		super(context);
		LayoutInflater inflater =
				(LayoutInflater) context.
						getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_taxi_table_row, this);
	}

	public DetailsTaxiTableRow(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_taxi_table_row, this);
	}

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String mainUrl, PartialRoute pr) {
		// Only mainUrl is stored; from here on the row is its own touch listener.
		setOnTouchListener(this);

		url = mainUrl;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View view, MotionEvent motion) {

		int bgColor = getResources().getColor(R.color.connection_details_bg2);
		// ACTION_DOWN shows bg1, any other action sets bg2 again, and returning false leaves the
		// event to normal handling.
		if(motion.getAction() == MotionEvent.ACTION_DOWN) {
			bgColor = getResources().getColor(R.color.connection_details_bg1);
		}
		getChildAt(0).setBackgroundColor(bgColor);

		return false;
	}
	/**
	 * Maps TYPE_STOP to "stop" and any other station type, including null, to an empty string.
	 */
	private String encodePosType(StationType stationType) {
		String pos;
		if(stationType == StationType.TYPE_STOP) {
			pos = "stop";
		}
		else {
			pos = "";
		}
		return pos;
	}
}
