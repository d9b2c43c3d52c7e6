/*
 * Shows one search-result connection as a row inflated from connection_list_table_row. setRoute
 * walks the partial routes of a Route to find the first and last legs, and to see whether any leg
 * carries info texts or link warnings. It then fills in the departure, arrival, duration and
 * change count, and shows the matching icons. The start time and duration are kept so callers can
 * read them back after setRoute.
 */
package eu.torvatia.mofahr.ui.connection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.InfoText;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.Route;

import java.util.Date;

public class ConnectionListTableRow extends LinearLayout {

	private Date mStart;
	/**
	 * Whole minutes from the first departure to the last arrival, rounded; it is 0 until setRoute
	 * runs.
	 */
	private int mDuration;
	private Route mRoute;

	public ConnectionListTableRow(Context context) {
		super(context);

		LayoutInflater layoutInflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutInflater.inflate(R.layout.connection_list_table_row, this);

		// Only this constructor sets the rounded border background; rows built from XML keep
		// whatever background the layout gives them.
		Drawable d =
			getResources().getDrawable(R.drawable.rounded_border_shape);

		this.setBackgroundDrawable(d);
	}

	public ConnectionListTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater layoutInflater =
			(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.connection_list_table_row, this);
	}

	private void setData(Date departure, Date arrival, int durationInMinutes, int changes) {
		Context context = this.getContext();

		TextView startText =
			(TextView) findViewById(R.id.textStartTime);
		TextView targetText =
			(TextView) findViewById(R.id.textTargetTime);
		TextView durationText =
			(TextView) findViewById(R.id.textDuration);
		TextView changesText =
			(TextView) findViewById(R.id.textChanges);

		// getTimeFormat follows the device's 12/24-hour setting, so the same Date can show as
		// 14:05 or as 2:05 PM.
		startText.setText(
			DateFormat.getTimeFormat(context).format(departure));

		targetText.setText(
			DateFormat.getTimeFormat(context).format(arrival));

		durationText.setText(
			ConnectionUtils.durationToString(durationInMinutes));

		changesText.setText(
			String.valueOf(changes));
	}

	private void enableInfo() {
		ImageView infoImage =
			(ImageView) findViewById(R.id.imageInfo);

		infoImage.setVisibility(View.VISIBLE);
	}

	private void enableWarning() {
		ImageView warningImage =
			(ImageView) findViewById(R.id.imageError);

		warningImage.setVisibility(View.VISIBLE);
	}

	public Route getRoute() {
		return mRoute;
	}

	public void setRoute(Route route) {
		mRoute = route;
		PartialRoute startRoute = null;
		PartialRoute endRoute = null;

		boolean hasWarning = false;
		boolean hasInfo = false;

		// Every leg is scanned: one link with a text or URL is enough for the warning icon, and
		// one non-null info text is enough for the info icon.
		for (PartialRoute pr: route.getPartialRoutes()) {
			for (InfoLink il: pr.getInfoLinks()) {
				if (il.getText() != null || il.getUrl() != null) {
					hasWarning = true;
				}
			}

			for (InfoText it: pr.getInfoTexts()) {
				if (it.getText() != null) {
					hasInfo = true;
				}
			}

			// Legs are matched by sequence number rather than by list position, so the list need
			// not be ordered, but it must hold the numbers 0 and size-1 for both ends to be found.
			if (pr.getSeqNr() == 0) {
				startRoute = pr;
			}

			if (pr.getSeqNr() == route.getPartialRoutes().size() - 1) {
				endRoute = pr;
			}
		}

		mStart = startRoute
			.getStartStation()
			.getDateTime();

		Date end = endRoute
			.getEndStation()
			.getDateTime();
		mDuration = getDuration(mStart, end);

		setData(mStart, end, mDuration, route.getChanges());

		if (hasInfo) {
			enableInfo();
		}

		if (hasWarning) {
			enableWarning();
		}
	}

	private int getDuration(Date start, Date end) {
		long distance = end.getTime() - start.getTime();
		// Milliseconds become minutes with half-up rounding: a 90,000 ms span gives 1.5, stored as
		// 2, and a 29,999 ms span gives 0.
		long min = Math.round(distance / 60000d);

		return (int) min;
	}

	public int getDuration() {
		return mDuration;
	}

	public Date getStartDate() {
		return mStart;
	}

}
