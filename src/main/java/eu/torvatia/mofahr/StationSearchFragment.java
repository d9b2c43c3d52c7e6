/*
 * Lets the user pick a station for the caller. Typed text filters the locally stored favorites
 * into proposals below a fixed "current position" row. A search, started by the GO key or the
 * button, sends a stop-finder request through ServiceHelper; when that reports a positive result,
 * DBService is asked for the stored stations, which are sorted and shown in pages with a "more"
 * row. Choosing a row hands the station to the OnStationSetListener, asks DBService to mark it as
 * used for routing and leaves with a back press. Callbacks from the shared helpers are told apart
 * by the ids in mUniqueId and mFavoritesUniqueId, and init runs again on every resume.
 */
package eu.torvatia.mofahr;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.torvatia.mofahr.comparator.PreferedStationsComparator;
import eu.torvatia.mofahr.comparator.StationPlaceComparator;
import eu.torvatia.mofahr.comparator.StationTypeComparator;
import eu.torvatia.mofahr.data.FavoriteCollection;
import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.StationType;
import eu.torvatia.mofahr.dataaccess.DBService;
import eu.torvatia.mofahr.dataaccess.DBServiceHelper;
import eu.torvatia.mofahr.dataaccess.DBServiceListener;
import eu.torvatia.mofahr.dataaccess.MainService;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.dataaccess.ServiceHelper;
import eu.torvatia.mofahr.dataaccess.ServiceHelperListener;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.FavoritesStationTableRow;
import eu.torvatia.mofahr.ui.SubmitButton;
import eu.torvatia.mofahr.ui.TableRowSeparator;
import eu.torvatia.mofahr.utils.Permissions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * The Fragment for the station selection. How does it work:<br>
 * 1. Send the search query <br>
 * 2. Get the result from server <br>
 * 3. Store result in the local database<br>
 * 4. On success, get the stations list from the database and show the stations<br>
 */
public class StationSearchFragment extends AbstractContentFragment implements DBServiceListener, ServiceHelperListener {

	/**
	 * Most station rows added by one call of showStations; the rest wait behind the "more" row.
	 */
	private static final int MAX_STATIONS = 50;
	/**
	 * Receives the chosen station; set by the two-argument constructor or, after re-creation, by
	 * restore.
	 */
	private OnStationSetListener mParentFragment;
	private ServiceHelper mHelper;
	private DBServiceHelper mDbHelper;
	private LinearLayout mStationTable;
	private LinearLayout mProgressRow;
	private EditText mEditText;
	private SubmitButton mStationSearchButton;
	private ArrayList<Station> mStations;
	private ArrayList<Station> mFavoriteStations;
	/**
	 * Id of the latest search, DB or update request; callbacks with any other id are ignored.
	 */
	private UUID mUniqueId;
	/** The favorites request has its own id, so a search started before its answer does not hide it. */
	private UUID mFavoritesUniqueId;
	/**
	 * Number of stations already shown as rows, which is also the index in mStations of the next
	 * row to add.
	 */
	private int mCurrentLength;
	/**
	 * -1 means no hint is set on the text field.
	 */
	private int mHintResId = -1;
	private Station mLocationStation;
	/**
	 * True once a non-empty search result has been shown or restored; onResume then runs the
	 * search again.
	 */
	private boolean mIsResult = false;

	/**
	 * Used when the fragment is re-created from saved state; listener and hint then come from
	 * restore.
	 */
	public StationSearchFragment() {
	}

	@SuppressLint("ValidFragment")
	public StationSearchFragment(OnStationSetListener parent, int hintId) {
		mParentFragment = parent;
		mHintResId = hintId;
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.station_search_layout, container, false);
		// Only the progress row comes from this view; the other views are looked up through the
		// activity in init, which runs in onResume.
		restore(savedInstanceState);
		mProgressRow = (LinearLayout) v.findViewById(R.id.stationSearchProgressTableRow);
		return v;
	}

	/**
	 * Builds the location pseudo-station, requests the favorites and wires the text field and
	 * button. It runs on every resume and leaves the table holding only the location row.
	 */
	private void init() {
		Activity activity = getActivity();
		mLocationStation = new Station();
		mLocationStation.setType(StationType.TYPE_GEO_LOCATION);
		mLocationStation.setName(getString(R.string.station_search_current_position));
		mLocationStation.setPlace(getString(R.string.station_search_current_position_sub));
		getFavoritesFromDb();
		mStationSearchButton = (SubmitButton) activity.findViewById(R.id.stationSearchButton);
		mStationTable = (LinearLayout) activity.findViewById(R.id.stationTable);
		mEditText = (EditText) activity.findViewById(R.id.stationSearchView);
		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Lowercased with the default locale so that it matches the lowercased names and
				// places in setProposals.
				String str = s.toString().toLowerCase(Locale.getDefault());
				// Each change rebuilds the table from scratch, so shown search results are
				// replaced by the location row and the matching favorites.
				mStationTable.removeAllViews();
				addLocationRow();
				setProposals(str);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mStationTable.removeAllViews();
        addLocationRow();
		mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the GO action starts a search; returning false still lets the editor handle
				// the action itself.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					getStations();
				}
				return false;
			}
		});
		if (mHintResId > -1) {
			mEditText.setHint(mHintResId);
		}
		setKeyboardFocus(mEditText);
		mStationSearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getStations();
			}
		});
		// The list is replaced on each resume; when mIsResult is set, onResume fills it again
		// through getStations.
		mStations = new ArrayList<Station>();
	}

	private void setProposals(String str) {
		// Nothing is added while the favorites have not arrived or the field is empty; a favorite
		// matches when the text is a substring of its name or place.
		if (mFavoriteStations != null && mEditText.getText().length() > 0) {
			for (Station station : mFavoriteStations) {
				if (station.getName().toLowerCase(Locale.getDefault()).contains(str) ||
						station.getPlace().toLowerCase(Locale.getDefault()).contains(str)) {
					FavoritesStationTableRow row = new FavoritesStationTableRow(getActivity());
					row.setStation(station);
					// The row id is the index in mFavoriteStations, which setStation reads back.
					row.setId(mFavoriteStations.indexOf(station));
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setStation(v, true);
						}
					});
					mStationTable.addView(row);
				}
			}
			// The location row is child 0, so with one matching favorite the loop styles 2 rows.
			// Example with 2 matches: location row top, separator inserted, first favorite middle,
			// separator, second favorite bottom, giving 5 children.
			int length = mStationTable.getChildCount();
			for (int i = 0; i < length; i++) {
				if (length == 1) {
					mStationTable.getChildAt(i).setBackgroundResource(R.drawable.rounded_border_shape);
				} else if (i == 0) {
					mStationTable.getChildAt(i).setBackgroundResource(R.drawable.rounded_top_border_shape);
					// ++i skips the separator just inserted, and length grows to count it.
					addSeparator(++i);
					length++;
				} else if (i == length - 1) {
					mStationTable.getChildAt(i).setBackgroundResource(R.drawable.rounded_bottom_border_shape);
				} else {
					mStationTable.getChildAt(i).setBackgroundResource(R.drawable.rounded_middle_border_shape);
					addSeparator(++i);
					length++;
				}
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		init();
		// Repeats the search for the current text so that the results are shown again after the
		// list was reset in init.
		if (mIsResult) {
			getStations();
		}
	}

	/**
	 * Appends a separator at the end of the table.
	 */
	private void addSeparator() {
		TableRowSeparator s = new TableRowSeparator(getActivity(), android.R.color.black, R.color.tablerow_background);
		mStationTable.addView(s);
	}

	/**
	 * Inserts a separator at the given child index.
	 */
	private void addSeparator(int index) {
		TableRowSeparator s = new TableRowSeparator(getActivity(), android.R.color.black, R.color.tablerow_background);
		mStationTable.addView(s, index);
	}

	/** Fires stopfinder request to server. */
	private void getStations() {
		hideKeyboard();
		// The table holds only the progress row until an answer arrives; button and field stay
		// unclickable until then.
		mStationTable.removeAllViews();
		mStations.clear();
		mCurrentLength = 0;
		mStationTable.addView(mProgressRow);
		mStationSearchButton.setClickable(false);
		mEditText.setClickable(false);
		Intent i = new Intent(getActivity(), MainService.class);
		i.putExtra("RequestTyp", RequestType.TYPE_STOPFINDER_REQUEST);
		i.putExtra("SerializedObject", mEditText.getText().toString());
		mHelper = ServiceHelper.getInstance();
		mHelper.addObserver(this);
		// The returned id lets updateStopFinder pick out the answer to this request.
		mUniqueId = mHelper.sendRequest(getActivity(), i, null);
	}

	/** Shows stations from DB. */
	private void showStations(boolean deleteLastEntry) {
		mEditText = (EditText) getActivity().findViewById(R.id.stationSearchView);
		String query = mEditText.getText().toString();
		// Collections.sort is stable, so after three sorts the preferred-stations order decides
		// first, then place, then type.
		Collections.sort(mStations, new StationTypeComparator());
		Collections.sort(mStations, new StationPlaceComparator(query));
		Collections.sort(mStations, new PreferedStationsComparator());
		if (deleteLastEntry) {
			// Removes the separator and the "more" row added at the end of the previous page.
			mStationTable.removeViews(mStationTable.getChildCount() - 2, 2);
		}

		int length = mStations.size();

		int k;
		boolean lastStations;
		// Example with 120 stations: the first call adds 50 and a "more" row, the second adds 50
		// more, the third adds the last 20 without one.
		if (length - mCurrentLength > MAX_STATIONS) {
			k = MAX_STATIONS;
			lastStations = false;
		} else {
			k = length - mCurrentLength;
			lastStations = true;
		}

		for (int i = 0; i < k; i++) {
			FavoritesStationTableRow row = new FavoritesStationTableRow(getActivity());
			row.setStation(mStations.get(mCurrentLength));
			// The row id is the station's index in mStations, which setStation reads back.
			row.setId(mCurrentLength);
			row.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setStation(v, false);
				}

			});
			// Each row after the first gets a separator before it. The final row is rounded at the
			// bottom only on the last page; otherwise the "more" row takes that shape.
			if (length == 1) {
				row.setBackgroundResource(R.drawable.rounded_border_shape);
			} else if (mCurrentLength == 0) {
				row.setBackgroundResource(R.drawable.rounded_top_border_shape);
			} else if (mCurrentLength == length - 1 && lastStations) {
				row.setBackgroundResource(R.drawable.rounded_bottom_border_shape);
				addSeparator();
			} else {
				row.setBackgroundResource(R.drawable.rounded_middle_border_shape);
				addSeparator();
			}
			mStationTable.addView(row);
			mCurrentLength += 1;
			hideKeyboard();
		}

		// The "more" row shows the next page when tapped.
		if (!lastStations) {
			TextView tv = new TextView(getActivity(), null, android.R.attr.textAppearanceMedium);
			tv.setText(getString(R.string.global_more));
			tv.setTextColor(getResources().getColor(R.color.label_color));
			tv.setBackgroundResource(R.drawable.rounded_bottom_border_shape);
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showStations(true);
				}
			});
			addSeparator();
			mStationTable.addView(tv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if (mStations.size() > 0) {
			mIsResult = true;
		}

	}

	/**
	 * On station click, this station will be passed to the caller, then this fragment is closed.
	 * It will also call the DBService to store the chosen station as used for routing.
	 *
	 * @param v
	 *            view of the station
	 * @param isFavoriteList
	 *            whether the view belongs to the favorites proposals
	 * @see Station
	 */
	private void setStation(View v, boolean isFavoriteList) {
		// The view id is an index, set at row creation, into the favorites or the search results,
		// depending on which list the row came from.
		Station s;
		if (isFavoriteList) {
			s = mFavoriteStations.get(v.getId());
		} else {
			s = mStations.get(v.getId());
		}
		// The listener gets the station before it is flagged as used for routing.
		mParentFragment.OnStationSet(s);
		s.setUsedForRouting(true);

		Intent i = new Intent(getActivity(), DBService.class);
		i.putExtra("RequestTyp", RequestType.TYPE_UPDATE_FAVORITE);
		i.putExtra("OperationType", s);
		if (mDbHelper == null) {
			mDbHelper = DBServiceHelper.getInstance();
			mDbHelper.addObserver(this);
		}
		// Overwriting mUniqueId makes any answer to an earlier search request be ignored.
		mUniqueId = mDbHelper.sendRequest(getActivity(), i);
		// Closes this fragment and returns to the caller.
		getActivity().onBackPressed();
	}

	/** Simulates a tap on the text field to bring up the keyboard. */
	private static void setKeyboardFocus(final EditText primaryTextField) {
		// The Handler posts on the calling thread after 100 ms. A synthetic down and up at (0,0)
		// make the field act as if tapped, and both events are recycled after dispatch.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_DOWN, 0, 0, 0);
				MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
						MotionEvent.ACTION_UP, 0, 0, 0);
				primaryTextField.dispatchTouchEvent(down);
				primaryTextField.dispatchTouchEvent(up);
				down.recycle();
				up.recycle();
			}
		}, 100);

	}

	private void hideKeyboard() {
		// getActivity is null once the fragment is detached, so the call is skipped.
		if (getActivity() != null) {
			InputMethodManager keyboard = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			keyboard.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		}
	}

	/** Requests the favorite stations from the local database. */
	private void getFavoritesFromDb() {
		Intent i = new Intent(getActivity(), DBService.class);
		i.putExtra("RequestTyp", RequestType.TYPE_GET_FAVORITE);
		if (mDbHelper == null) {
			mDbHelper = DBServiceHelper.getInstance();
		}
		// The observer is added on every call, as onPause removes it.
		mDbHelper.addObserver(this);
		mFavoritesUniqueId = mDbHelper.sendRequest(getActivity(), i);
	}

	/**
	 * The interface of this fragment. The caller must implement this interface in order to the Fragment to call its methods.
	 */
	public interface OnStationSetListener {

		/**
		 * This method will be called by the Fragment after a particular station has been chosen.
		 *
		 * @param s
		 *            the selected station.
		 */
		void OnStationSet(Station s);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.torvatia.mofahr.dataaccess.DBServiceListener#updateDbStopfinderResult(java.lang.Object, java.util.UUID)
	 */
	@Override
	public void updateDbStopfinderResult(Object resultObject, UUID uniqueId) {
		// A single mUniqueId is shared by every request but the favorites one, so only the response
		// to the most recent request is handled.
		if (mUniqueId.equals(uniqueId)) {
			// After this, DB callbacks no longer reach this fragment until an observer is added
			// again.
			mDbHelper.deleteObserver(this);
			if (mStationTable.getChildCount() > 0) {
				// Child 0 is the progress row added by getStations.
				mStationTable.removeViewAt(0);
			}
			mStationSearchButton.setClickable(true);
			mEditText.setClickable(true);
			mStations = (ArrayList<Station>) resultObject;
			int length = mStations.size();
			// With no stations the table stays empty apart from the toast, without the location
			// row.
			if (length < 1) {
				Toast.makeText(getActivity(), getString(R.string.station_search_no_station_found), Toast.LENGTH_LONG).show();
			} else {
				showStations(false);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.torvatia.mofahr.dataaccess.DBServiceListener#updateDbDepartureResult(java.lang.Object, java.util.UUID)
	 */
	@Override
	public void updateDbDepartureResult(Object resultObject, UUID uniqueId) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see eu.torvatia.mofahr.dataaccess.ServiceHelperListener#updateDepartureMonitor(int, java.util.UUID)
	 */
	@Override
	public void updateDepartureMonitor(int id, UUID uniqueId) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see eu.torvatia.mofahr.dataaccess.ServiceHelperListener#updateStopFinder(int, java.util.UUID)
	 */
	@Override
	public void updateStopFinder(int result, UUID uniqueId) {
		// Answers that arrive while the fragment is detached are dropped.
		if (getActivity() != null) {
			if (mUniqueId.equals(uniqueId)) {
				mHelper.deleteObserver(this);
				// A positive result is passed on to DBService to read the stored stations; its new
				// id replaces mUniqueId so that updateDbStopfinderResult matches.
				if (result > 0) {
					Intent i = new Intent(getActivity(), DBService.class);
					i.putExtra("RequestTyp", RequestType.TYPE_STOPFINDER_REQUEST);
					i.putExtra("OperationType", result);
					mDbHelper = DBServiceHelper.getInstance();
					mDbHelper.addObserver(this);
					mUniqueId = mDbHelper.sendRequest(getActivity(), i);
				} else {
					// A result of zero or below goes to the error dialog. The table then falls
					// back to the location row, and the controls accept input again.
					eu.torvatia.mofahr.dataaccess.Error.showDialog(getActivity(), result);
					mStationTable.removeAllViews();
					addLocationRow();
					mStationSearchButton.setClickable(true);
					mEditText.setClickable(true);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see eu.torvatia.mofahr.dataaccess.ServiceHelperListener#updateItinerary(int, java.util.UUID)
	 */
	@Override
	public void updateItinerary(int id, UUID uniqueId) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see eu.torvatia.mofahr.dataaccess.DBServiceListener#updateDbItineraryResult(java.lang.Object, java.util.UUID)
	 */
	@Override
	public void updateDbItineraryResult(Object resultObject, UUID uniqeId) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see eu.torvatia.mofahr.dataaccess.DBServiceListener#updateDbUpdateFavoriteResult(java.lang.Object, java.util.UUID)
	 */
	@Override
	public void updateDbUpdateFavoriteResult(Object resultObject, UUID uniqeId) {
		if (mUniqueId.equals(uniqeId)) {

		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see eu.torvatia.mofahr.dataaccess.DBServiceListener#updateDbDeleteFavoriteResult(java.lang.Object, java.util.UUID)
	 */
	@Override
	public void updateDbDeleteFavoriteResult(Object resultObject, UUID uniqeId) {
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see eu.torvatia.mofahr.dataaccess.DBServiceListener#updateDbGetFavoriteResult(java.lang.Object, java.util.UUID)
	 */
	@Override
	public void updateDbGetFavoriteResult(Object resultObject, UUID uniqeId) {
		// Only the answer to the latest favorites request is used.
		if (mFavoritesUniqueId.equals(uniqeId)) {
			mFavoriteStations = (ArrayList<Station>) ((FavoriteCollection) resultObject).getHistoryList();
			// setProposals only appends, so matching favorites join whatever the table already
			// shows; with an empty field nothing is added.
			setProposals(mEditText.getText().toString().toLowerCase(Locale.getDefault()));
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see eu.torvatia.mofahr.dataaccess.DBServiceListener#updateDbCleanUpResult(java.lang.Object, java.util.UUID)
	 */
	@Override
	public void updateDbCleanUpResult(Object resultObject, UUID uniqeId) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Only the DB observer is removed here; the search observer stays until onDestroy.
		hideKeyboard();
		if (mDbHelper != null) {
			mDbHelper.deleteObserver(this);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A search still running when the fragment is left no longer calls it back.
		if (mHelper != null) {
			mHelper.deleteObserver(this);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the hint id and whether results exist; on restore, the latter makes onResume
		// repeat the search.
		outState.putSerializable("SAVESTATE", new SavedInstance(mHintResId, null, mStations.size() > 0));
		super.onSaveInstanceState(outState);
	}

	private void restore(Bundle bundle) {
		if (bundle != null && bundle.containsKey("SAVESTATE")) {
			SavedInstance savedInstance = (SavedInstance) bundle.getSerializable("SAVESTATE");
			mHintResId = savedInstance.getHintId();
			mIsResult = savedInstance.isResult();
			// The activity's current root fragment must implement OnStationSetListener, or this
			// cast throws a ClassCastException.
			mParentFragment = (StationSearchFragment.OnStationSetListener) mActivity.getCurrentRootFragment();
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see eu.torvatia.mofahr.sidebar.AbstractContentFragment#getTitle()
	 */
	@Override
	protected String getTitle() {
		return getString(R.string.station_search);
	}

    private void addLocationRow() {
        FavoritesStationTableRow row = new FavoritesStationTableRow(getActivity());
        row.setStation(mLocationStation);
        row.setBackgroundResource(R.drawable.rounded_border_shape);
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With location permission, the location pseudo-station is passed on and the
                // fragment closes; otherwise permission is requested and the user must tap again.
                if (Permissions.hasLocationPermission(mActivity)) {
                    mParentFragment.OnStationSet(mLocationStation);
                    getActivity().onBackPressed();
                } else {
                    Permissions.requestLocationPermission(mActivity);
                }
            }
        });
        mStationTable.addView(row);
    }

}
