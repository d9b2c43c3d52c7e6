/*
 * A TableRow for one labelled station slot. The XML constructor inflates
 * labeled_station_table_row, shows the label attribute and calls setStopStationImage, which has an
 * empty body. The one-argument constructor inflates nothing, so setStationLabel and setStation
 * need a row built from XML. setStation shows placeholder texts and hides the icon for null. For a
 * real station it fills name, place and a type-based icon.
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

public class LabeledStationTableRow extends TableRow {

    public LabeledStationTableRow(final Context context) {
        super(context);

    }

    public LabeledStationTableRow(final Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.labeled_station_table_row, this);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_LabeledStationTableRow);
        String stationLabel = a.getString(R.styleable.eu_torvatia_mofahr_ui_LabeledStationTableRow_station_label);

        setStationLabel(stationLabel);

        setStopStationImage();
        a.recycle();
    }

    public void setStationLabel(String label) {
        // In the layout editor preview the label is left as the layout defines it.
        if (!isInEditMode()) {
            TextView stationTitle = (TextView) findViewById(R.id.labeledStationLabel);
            stationTitle.setText(label);
        }
    }

    public void setStopStationImage() {}

    public void setStation(Station station) {

        TextView stationTitle = ((TextView)findViewById(R.id.stationTitle));
        TextView stationSubTitle = ((TextView)findViewById(R.id.stationSubTitle));

        ImageView ivStationImage = (ImageView)findViewById(R.id.labeledStationImage);

        // A null station gets width 0 and INVISIBLE, so the icon takes no space while the
        // placeholder texts show.
        if(station == null) {
            ivStationImage.getLayoutParams().width = 0;
            stationTitle.setText(R.string.connection_search_no_Station);
            stationSubTitle.setText(R.string.connection_search_no_Station_sub);
            ivStationImage.setVisibility(INVISIBLE);
        }
        else {
            // Restores WRAP_CONTENT width and visibility, so a row that showed the null
            // placeholder before displays its icon again.
            ivStationImage.getLayoutParams().width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            ivStationImage.setVisibility(VISIBLE);

            stationTitle.setText(station.getName());
            stationSubTitle.setText(station.getPlace());

            // -1 means no icon; for TYPE_GEO_LOCATION and other types the image view keeps its
            // previous drawable.
            int resId = -1;

            switch (station.getType()) {
                case TYPE_ADDRESS:
                    resId = R.drawable.ic_address;
                    break;
                case TYPE_POI:
                    resId = R.drawable.ic_poi;
                    break;
                case TYPE_STOP:
                    resId = R.drawable.ic_stop;
                    break;
                case TYPE_STREET:
                    resId = R.drawable.ic_street;
                    break;
                case TYPE_GEO_LOCATION:
                    resId = -1;
                    break;
                default:
                    break;
            }

            // A title equal to the current-position string overrides the type icon, e.g. a
            // TYPE_ADDRESS station with that name shows ic_currentposition.
            if (stationTitle.getText()
                    .equals(getResources().getString(R.string.station_search_current_position))) {
                ivStationImage.setImageResource(R.drawable.ic_currentposition);
            } else {
                if (resId != -1) {
                    ivStationImage.setImageDrawable(getResources().getDrawable(resId));
                }
            }
        }

        // Runs in both branches. The selected state is what TextView needs to scroll text that is
        // ellipsized as a marquee.
        stationTitle.setSelected(true);
        stationSubTitle.setSelected(true);
    }
}
