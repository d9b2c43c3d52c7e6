/*
 * A TableRow that shows a scheduled date, a time and whether it is a departure or an arrival. The
 * XML constructor inflates scheduled_time_table_row; the one-argument constructor inflates
 * nothing, so the setters need the XML-built row. setDateAndTime writes the date with a fixed
 * pattern and the time in the device format plus a suffix. enableDepartureView trims the inner
 * table to two rows.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.DateTimeType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduledTimeTableRow extends TableRow {

    /**
     * Full weekday name, day number with a dot, full month name and four-digit year, in the
     * default locale at the time the class loads.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEEE, d. MMMM yyyy");

    public ScheduledTimeTableRow(Context context) {
        super(context);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public ScheduledTimeTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.scheduled_time_table_row, this);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setDateAndTime(Date date) {
        TextView txtDate = ((TextView) findViewById(R.id.txtDate));
        txtDate.setText(DATE_FORMAT.format(date));

        // Follows the device's 12- or 24-hour setting, unlike the fixed date pattern.
        java.text.DateFormat format = DateFormat.getTimeFormat(getContext());

        // The suffix string is appended after a single space.
        String timeSuffix = " " + getResources().getString(R.string.date_time_picker_time_suffix);

        TextView txtTime = ((TextView) findViewById(R.id.txtTime));
        txtTime.setText(format.format(date) + timeSuffix);
    }

    public void setType(DateTimeType type) {
        TextView txtType = (TextView) findViewById(R.id.txtType);

        // Any other type, including null, leaves the text unchanged.
        if (type == DateTimeType.DEPARTURE)
            txtType.setText(R.string.scheduled_time_table_row_departure);
        if (type == DateTimeType.ARRIVAL)
            txtType.setText(R.string.scheduled_time_table_row_arrival);
    }

    public void enableDepartureView() {
        TableLayout tableLayout = (TableLayout) findViewById(R.id.scheduled_time_table_layout);
        // Only a table with exactly three children loses its third, so a second call changes
        // nothing.
        if (tableLayout.getChildCount() == 3)
            tableLayout.removeViewAt(2);
    }
}
