package eu.torvatia.mofahr.ui.departure;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.formatter.LineFormatter;

import java.util.Date;

/**
 * Special table row for a departure to set all necessary information.
 */
public class DepartureDetailsTableRow extends LinearLayout {

	/**
	 * Null when the row was created by the XML constructor.
	 */
	private Station mStation;

    /**
     * Default constructors for the TableRow to add its content from layout xml.
     *
     * @param context
     * @param attr
     */
    public DepartureDetailsTableRow(Context context, AttributeSet attr) {
        super(context, attr);

        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.departure_details_table_row, this);
    }

    /**
     * Constructor for initializing a DepartureDetailsTableRow.
     *
     * @param context - the context of the view.
     * @param station - the station of the departure.
     */
    public DepartureDetailsTableRow(Context context, Station station) {
        super(context);

        mStation = station;

        // inflate the layout and add it to this
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.departure_details_table_row, this);

        Drawable borderShape = getResources().getDrawable(R.drawable.rounded_border_shape);
        setBackgroundDrawable(borderShape);
    }

    /**
     * Set the departure time for the TableRow.
     *
     * @param departureTime - the time of the departure.
     */
    public void setDepartureTime(Date departureTime) {
        TextView textView = (TextView) findViewById(R.id.departure_details_time);
        textView.setText(DateFormat.getTimeFormat(getContext()).format(departureTime));
    }

    /**
     * Set the real time delay for the TableRow.
     *
     * @param timeDistance - the delay of the departure.
     */
    public void setRealTimeDistance(int timeDistance) {
        TextView textView = (TextView) findViewById(R.id.departure_details_realTime);
        // Positive delays are shown in red and zero in green as "+0"; negative values leave the
        // field unchanged, since the caller shows those rows as failures.
        if (timeDistance > 0) {
            textView.setText("+" + timeDistance);
            textView.setTextColor(this.getResources().getColor(R.color.text_red));
        } else if (timeDistance == 0) {
            textView.setText("+" + timeDistance);
            textView.setTextColor(this.getResources().getColor(R.color.text_green));
        }
    }

    /**
     * Set a custom icon for the TableRow.
     * 
     * @param lineType - the line type of the departure.
     */
    public void setLineIcon(int lineType) {
        ImageView imageView = (ImageView) findViewById(R.id.departure_details_icon);
        imageView.setImageDrawable(LineFormatter.getImageForLineType(lineType, this.getResources()));
    }

    /**
     * Set the custom information for the TableRow.
     *
     * @param lineNumber - the line number of the departure.
     */
    public void setLineNumber(int lineNumber) {
        TextView textView = (TextView) findViewById(R.id.departure_details_lineNumber);
        textView.setText(String.valueOf(lineNumber));
    }

    /**
     * Set the custom information for the TableRow.
     *
     * @param lineNumber - the line number of the departure.
     */
    public void setLineNumber(String lineNumber) {
        TextView textView = (TextView) findViewById(R.id.departure_details_lineNumber);
        textView.setText(lineNumber);
    }

    /**
     * Set the platform information for the TableRow.
     *
     * @param platform - the platform of the departure.
     */
    public void setPlatform(String platform) {
        TextView textView = (TextView) findViewById(R.id.departure_details_platform);
        textView.setText(platform);
    }

    /**
     * Set the station information for the TableRow.
     *
     * @param station - the station of the departure.
     */
    public void setStationName(String station) {
        TextView textView = (TextView) findViewById(R.id.departure_details_stationName);
        textView.setText(station);
    }

    /**
     * Set the hint for the TableRow.
     * @param hint - the hint of the departure detail.
     */
    public void setHint(String hint) {

        // The text reads as the "at" string, then a space, then the hint; a null hint appears as
        // the text "null".
        String at = this.getResources().getString(R.string.departure_details_hint_at);
        TextView textView = (TextView) findViewById(R.id.departure_details_hint);

        textView.setText(at + " " + hint);
    }

    /**
     * Shows the departure line failure instead of the info text.
     */
    public void enableFailure() {
        // This shares the hint view, so it overwrites the station hint set earlier by setHint.
        TextView textView = (TextView) findViewById(R.id.departure_details_hint);
        textView.setText(this.getResources().getString(R.string.departure_details_failure));
        textView.setTextColor(this.getResources().getColor(R.color.text_red));
    }

	public Station getStation() {
		return mStation;
	}
}
