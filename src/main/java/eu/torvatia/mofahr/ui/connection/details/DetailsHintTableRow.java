/*
 * Hint row of the connection details table: each constructor inflates one shared row layout into
 * this LinearLayout, and the setters look up child views by id to fill and style them. setUrl and
 * enableArrow both reveal the arrow and register the row as its own touch listener, so only rows
 * made tappable this way change colour in onTouch.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.formatter.DimensionConverter;

public class DetailsHintTableRow extends LinearLayout implements View.OnTouchListener {

	public DetailsHintTableRow(Context context) {
		super(context);
		LayoutInflater inflater =
				(LayoutInflater) context.
						   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_hint_table_row, this);
	}

	public DetailsHintTableRow(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_hint_table_row, this);
	}

	/**
	 * Set in this row the text of the hint.
	 *
	 * @param text of the hint
	 */
	public void setText(String text) {
		TextView textView = (TextView) findViewById(R.id.hintText);
		textView.setText(text);
	}

	@SuppressWarnings("deprecation")
	public void enableWarning() {
		TextView textView = (TextView) findViewById(R.id.hintText);
		textView.setTextColor(getResources().getColor(R.color.text_red));
	}

	@SuppressWarnings("deprecation")
	public void enableStationPlan() {
		int heightDp = 44;
		int height = DimensionConverter.dpToPx(getContext(), heightDp);
		// Raises the row's first child to at least 44 dp, converted to pixels for the device
		// density, so station-plan hints get a taller row.
		getChildAt(0).setMinimumHeight(height);
	}

	private String url;

	public String getUrl() {
		return url;
	}

	/**
	 * Stores the link later returned by getUrl; apart from that it does the same as enableArrow.
	 */
	public void setUrl(String url) {
		this.url = url;

		ImageView arrow = (ImageView) findViewById(R.id.hintArrow);
		arrow.setVisibility(View.VISIBLE);

		setOnTouchListener(this);
	}

	public void enableArrow() {
		ImageView arrow = (ImageView) findViewById(R.id.hintArrow);
		arrow.setVisibility(View.VISIBLE);

		setOnTouchListener(this);
	}

	public void hideLine() {
		View line = findViewById(R.id.connection_details_hint_table_row_line_image);
		// INVISIBLE rather than GONE keeps the line's space, so the rest of the row does not
		// shift.
		line.setVisibility(View.INVISIBLE);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View view, MotionEvent motion) {

		int bgColor = getResources().getColor(R.color.connection_details_bg2);
		// ACTION_DOWN gives the pressed colour bg1; every other action, including MOVE, UP and
		// CANCEL, sets bg2 again.
		if(motion.getAction() == MotionEvent.ACTION_DOWN) {
			bgColor = getResources().getColor(R.color.connection_details_bg1);
		}
		getChildAt(0).setBackgroundColor(bgColor);

		// Returning false leaves the event unconsumed, so the view's normal touch and click
		// handling still runs after the colour change.
		return false;
	}
}
