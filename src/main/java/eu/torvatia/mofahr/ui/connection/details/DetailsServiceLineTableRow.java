package eu.torvatia.mofahr.ui.connection.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.formatter.LineFormatter;

/**
 * Row for a service line between stations; the arrow view is looked up once at construction and
 * reused.
 */
public class DetailsServiceLineTableRow extends LinearLayout implements View.OnTouchListener {

	public DetailsServiceLineTableRow(Context context) {
		super(context);
		LayoutInflater inflater =
				   (LayoutInflater) context.
							  getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_serviceline_table_row, this);
		// Looked up after inflation, otherwise the arrow id would not be found yet.
		mArrow = (ImageView) findViewById(R.id.serviceLineArrow);
	}

	public DetailsServiceLineTableRow(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_serviceline_table_row, this);
		mArrow = (ImageView) findViewById(R.id.serviceLineArrow);
	}

	/**
	 * Set in this row a transport icon.
	 * @param lineType the line type number given by line.getLineType()
	 */
	public void setLineIcon(int lineType) {
		ImageView lineTypeImageView = (ImageView) findViewById(R.id.connection_details_serviceline_icon);
		//noinspection deprecation
		lineTypeImageView.setImageDrawable(LineFormatter.getImageForLineType(lineType, getResources()));

	}

	/**
	 * Set in this row the station name.
	 * @param station
	 */
	public void setStationName(String station) {
		TextView textView = (TextView) findViewById(R.id.connection_details_serviceline_station);
		textView.setText(station);
	}

	/**
	 * set in this row the line type. One example for the line type is the network type, the line number or an additional string provided by the dfi.
	 *
	 * @param typeDescription description of the line type that will set in the layout as string
	 */
	public void setLineType(String typeDescription) {
		TextView lineTypeText = (TextView)findViewById(R.id.connection_details_serviceline_lineType);
		lineTypeText.setText(typeDescription);
	}

	private ImageView mArrow = null;

	/**
	 * Use VISIBLE or INVISIBLE or GONE.
	 * @param visibility
	 */
	public void setArrowVisibility(int visibility) {
		mArrow.setVisibility(visibility);

		if( visibility == View.VISIBLE ) {
			setOnTouchListener(this);
		}
	}

	public void setClickable() {
		setOnTouchListener(this);
	}

	/**
	 * A null listener hides the button instead of clearing an earlier listener.
	 */
	public void enableArrowButton(OnClickListener l) {
		ImageButton button = (ImageButton) findViewById(R.id.connection_details_serviceline_arrowButton);
		if( l == null ) {
			button.setVisibility(View.INVISIBLE);
		}
		else {
			button.setOnClickListener(l);
		}
	}

	private boolean mBetweenStations = false;
	/**
	 * Toggles the button between extend and retract icons and returns the new state, which starts
	 * as false; the first call shows the retract icon and returns true.
	 */
	public boolean turnArrowAround() {
		ImageButton button = (ImageButton) findViewById(R.id.connection_details_serviceline_arrowButton);
		if( mBetweenStations ) {
			button.setImageResource(R.drawable.ic_lineextend);
		}
		else {
			button.setImageResource(R.drawable.ic_lineretract);
		}
		mBetweenStations = !mBetweenStations;
		return mBetweenStations;
	}


	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch(View view, MotionEvent motion) {

		int bgColor = getResources().getColor(R.color.connection_details_bg2);
		if(motion.getAction() == MotionEvent.ACTION_DOWN) {
			bgColor = getResources().getColor(R.color.connection_details_bg1);
		}
		getChildAt(0).setBackgroundColor(bgColor);

		return false;
	}
}
