package eu.torvatia.mofahr.ui.connection.details;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.TimeStation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A helper class to enable/disable the station list
 * of each partialRoute in the details view
 */
public class BetweenStationsHelper {

	/**
	 * Show the stations of PartialRoute aPr in the detailsView
	 * as a child of the TableLayout tableLayout.
	 *
	 * The DetailsServiceLineTableRow dsltr is used
	 * to identify the right servicelinePartialRoute.
	 */
	public BetweenStationsHelper(
		TableLayout tableLayout,
		DetailsServiceLineTableRow dsltr,
		PartialRoute aPr,
		boolean remove
	) {
		// Builds the between-station list for a partial route, or removes it when remove is true.
		int pos;

		// remove between station list
		if (remove) {
			for (int i = 0;
				 i < tableLayout.getChildCount();
				 i++
			) {
				// The list container's id is the partial route id times 100, matching the id set
				// on ll below.
				if (tableLayout.getChildAt(i).getId() == (aPr.getId() * 100)) {
					tableLayout.removeViewAt(i);

					tableLayout.refreshDrawableState();

					// Only the first matching container is removed.
					return;
				}
			}

			return;
		}

		// search for DetailsServiceLineTableRow corresponding to PartialRoute
		for (pos = 0;
			 pos < tableLayout.getChildCount() && tableLayout.getChildAt(pos) != dsltr;
			 pos++
		) {
		}

		// move on to the following DetailsStationTableRow
		for (;
			 pos < tableLayout.getChildCount() && !(tableLayout.getChildAt(pos) instanceof DetailsStationTableRow);
			 pos++
		) {
		}

		// and step back one row
		pos--;

		// Copies the stations and drops the first and last, which the details view already shows;
		// this needs at least two stations or remove throws.
		List<TimeStation> inBetween = new ArrayList<>(aPr.getTimeStations());
		inBetween.remove(0);
		inBetween.remove(inBetween.size() - 1);

		// The start station's lateness is applied to every intermediate stop, e.g. planned 10:00,
		// real 10:03 gives +3 minutes each.
		int lateness = this.getLateness(
			aPr.getStartStation().getDateTimePlan(),
			aPr.getStartStation().getDateTime(),
			false
		);

		LinearLayout ll = new LinearLayout(tableLayout.getContext());
		ll.setId(aPr.getId() * 100);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setLayoutAnimation(this.getLayoutAnimation());

		Calendar c = Calendar.getInstance();
		// A single Calendar is reused; c.getTime returns a new Date each time, so rows do not
		// share one instance.
		for (TimeStation ts: inBetween) {
			c.setTime(ts.getDateTime());
			c.add(Calendar.MINUTE, lateness);

			BetweenStationTableRow row = new BetweenStationTableRow(tableLayout.getContext());
			row.setStationName(ts.getStation().getName());
			row.setDepartureTime(c.getTime(), lateness, aPr.isMonitored());

			// Every station row is preceded by a separator.
			ll.addView(new DetailsSeparatorTableRow(tableLayout.getContext()));
			ll.addView(row);
		}

		ll.setTag("betweenStations");

		// and insert list
		tableLayout.addView(ll, pos);
		tableLayout.refreshDrawableState();
	}

	private int getLateness(Date plan, Date real, boolean footPath) {
		int min = 0;

		if (!footPath) {
			long distance = real.getTime() - plan.getTime();
			min = (int) Math.round(distance / 60000d);
		}

		return min;
	}

	/**
	 * return the animations for showing a betweenstation table row
	 */
	private LayoutAnimationController getLayoutAnimation() {
		AnimationSet a = new AnimationSet(true);
		Animation in = new AlphaAnimation(0.0f, 1.0f);
		in.setDuration(50);
		a.addAnimation(in);
		Animation translate = new TranslateAnimation(
			Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
			Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
		);
		translate.setDuration(100);
		a.addAnimation(translate);

		// Each child starts its fade and slide half an animation duration after the one before it.
		return new LayoutAnimationController(a, 0.5f);
	}
}
