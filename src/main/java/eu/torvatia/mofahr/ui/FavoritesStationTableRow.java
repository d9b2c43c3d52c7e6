/*
 * A TableRow that inflates favorites_location_table_row and shows a station title, a subtitle and
 * an icon. Both constructors inflate the layout; the XML one also reads the two labels from styled
 * attributes. setStation fills the labels from a Station first. It then chooses the icon from the
 * station type, unless the title equals the current-position string.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.Station;

public class FavoritesStationTableRow extends TableRow {

	public FavoritesStationTableRow(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.favorites_location_table_row, this);
	}
	
	public FavoritesStationTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.favorites_location_table_row, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_FavoritesStationTableRow);
		String stationLabel = a.getString(R.styleable.eu_torvatia_mofahr_ui_FavoritesStationTableRow_favorites_station_label);
		String stationSubLabel = a.getString(R.styleable.eu_torvatia_mofahr_ui_FavoritesStationTableRow_favorites_station_sub_label);

		this.setStationLabel(stationLabel, stationSubLabel);

		a.recycle();
	}
	
	public void setStationLabel(String label, String subLabel) {
		
		TextView stationTitle = (TextView)findViewById(R.id.stationTitle);
		stationTitle.setText(label);
		
		TextView stationSubTitle = (TextView)findViewById(R.id.stationSubTitle);
		stationSubTitle.setText(subLabel);
	}

	/**
	 * Passes string resource ids to TextView.setText(int), which resolves them to text.
	 */
	public void setStationLabel(int label, int subLabel) {
		
		TextView stationTitle = (TextView)findViewById(R.id.stationTitle);
		stationTitle.setText(label);
		
		TextView stationSubTitle = (TextView)findViewById(R.id.stationSubTitle);
		stationSubTitle.setText(subLabel);
	}

	public void setStation(Station station) {
		setStationLabel(station.getName(), station.getPlace());
		
		// -1 means no icon; TYPE_GEO_LOCATION and unlisted types keep it, so the image view keeps
		// whatever drawable it showed before.
		int resId = -1;

        ImageView ivStationImage = (ImageView)findViewById(R.id.stationImage);
		switch(station.getType()) {
		case TYPE_ADDRESS: resId = R.drawable.ic_address;  break;
		case TYPE_POI: resId = R.drawable.ic_poi;          break;
		case TYPE_STOP: resId = R.drawable.ic_stop;        break;
		case TYPE_STREET: resId = R.drawable.ic_street;    break;
		case TYPE_GEO_LOCATION: resId = -1; break;
		default: break;
		}
        // Checks the title just set from station.getName(). If it matches the current-position
        // string, that icon wins over the type-based one, e.g. a TYPE_STOP station with that name
        // shows ic_currentposition.
        if(((TextView)findViewById(R.id.stationTitle)).getText().equals(getResources().getString(R.string.station_search_current_position))) {
            ivStationImage.setImageResource(R.drawable.ic_currentposition);
        }
        else {
            if(resId != -1)
                ivStationImage.setImageResource(resId);
        }

        ((TextView)findViewById(R.id.stationTitle)).setSelected(true);
        ((TextView)findViewById(R.id.stationSubTitle)).setSelected(true);
	}
}
