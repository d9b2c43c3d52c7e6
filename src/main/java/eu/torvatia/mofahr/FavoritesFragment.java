/*
 * Shows the user's saved stations, saved connections and station history in one table, switching
 * between the three lists with touch-handled tab buttons. Each onResume sends a fetch of the whole
 * favorites collection to DBService through the shared DBServiceHelper, registering this fragment
 * as observer. The reply arrives in updateDbGetFavoriteResult, which stores it and rebuilds the
 * current tab. Tapping a row opens an options dialog that either hands stations to the host
 * activity for connection or departure search, or sends a delete request whose success triggers a
 * fresh fetch. mUniqueId holds the id of the latest request, so only the reply to that request is
 * applied; the observer is removed in onPause.
 */
package eu.torvatia.mofahr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import eu.torvatia.mofahr.data.FavoriteCollection;
import eu.torvatia.mofahr.data.FavoriteItinerary;
import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.dataaccess.DBService;
import eu.torvatia.mofahr.dataaccess.DBServiceHelper;
import eu.torvatia.mofahr.dataaccess.DBServiceListener;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.FavoritesConnectionsTableRow;
import eu.torvatia.mofahr.ui.FavoritesStationTableRow;
import eu.torvatia.mofahr.ui.SimpleButtonDialog;
import eu.torvatia.mofahr.ui.TableRowSeparator;

import java.util.UUID;

/**
 * Fragment which contains 3 buttons to switch between the different favorites lists.
 */
public class FavoritesFragment
		extends AbstractContentFragment
		implements DBServiceListener {

	/** The Favorites coming for this Fragment. */
	private FavoriteCollection                        mFavorites;

	/** ContentTable shows the favorites. */
	private LinearLayout                              mContentTable;

	/** Buttons to switch between different lists. */
	private Button mLocationButton, mConnectionButton, mHistoryButton;

	/** Variables define the tabs(lists). */
	private static final int                          LOCATION_FAVORITES   = 0;
	private static final int                          CONNECTION_FAVORITES = 1;
	private static final int                          HISTORY_FAVORITES    = 2;
	/**
	 * Holds one of the three tab constants as a byte; the switch in init presses the location
	 * button for any other value.
	 */
	private byte mCurrentTab = LOCATION_FAVORITES;

	/** Helper and Observer. */
	private DBServiceHelper                           mDbHelper;

	/** Dialog with the options for a favorite. */
	private SimpleButtonDialog                        mDialog;

	/** ID which marks a valid request. */
	private UUID                                      mUniqueId;

	/**
	 * Inflates the layout an restore the object after orientation change. The view will have only
	 * accessible after the onResume() - method.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater ,final ViewGroup container ,final Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.favorites_layout ,container ,false);

		// Only the tab index is restored here; the views are looked up through the activity in
		// init, which onResume calls.
		restore(savedInstanceState);

		return v;
	}

	private void init() {
		// The fetch is only sent here; its reply comes later through updateDbGetFavoriteResult,
		// which rebuilds the list.
		getFavoritesFromDb();

		final Activity activity = getActivity();
		mContentTable = (LinearLayout)activity.findViewById(R.id.favoritesTable);

		// Tab buttons
		mLocationButton = (Button)activity.findViewById(R.id.favoritesLocationButton);
		mLocationButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v ,MotionEvent event) {
				// The tab switches on finger down rather than on release, and setPressed keeps the
				// chosen button drawn as pressed. performClick runs for every event, and returning
				// true consumes the whole touch.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mLocationButton.setPressed(true);
					mConnectionButton.setPressed(false);
					mHistoryButton.setPressed(false);

					showLocationFavorites();
				}

				v.performClick();

				return true;
			}
		});

		mConnectionButton = (Button)activity.findViewById(R.id.favoritesConnectionsButton);
		mConnectionButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v ,MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mLocationButton.setPressed(false);
					mConnectionButton.setPressed(true);
					mHistoryButton.setPressed(false);

					showConnectionsFavorites();
				}

				v.performClick();

				return true;
			}
		});

		mHistoryButton = (Button)activity.findViewById(R.id.favoritesHistoryButton);
		mHistoryButton.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v ,MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					mLocationButton.setPressed(false);
					mConnectionButton.setPressed(false);
					mHistoryButton.setPressed(true);

					showHistoryFavorites();
				}

				v.performClick();

				return true;
			}
		});
		// All three are cleared, then the one matching mCurrentTab is pressed, so a restored tab
		// shows the right button.
		mLocationButton.setPressed(false);
		mConnectionButton.setPressed(false);
		mHistoryButton.setPressed(false);
		switch(mCurrentTab)
		{
		case LOCATION_FAVORITES:
			mLocationButton.setPressed(true);
			break;

		case CONNECTION_FAVORITES:
			mConnectionButton.setPressed(true);
			break;

		case HISTORY_FAVORITES:
			mHistoryButton.setPressed(true);
			break;

		default:
			mLocationButton.setPressed(true);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		init();
	}

	/** Makes the contentTable looks like a listview. */
	private void addSeparator() {
		// Thin black line on the row background colour, placed between rows.
		final TableRowSeparator s = new TableRowSeparator
				(getActivity() ,android.R.color.black ,R.color.tablerow_background);
		mContentTable.addView(s);
	}

	/** Shows location favorites. */
	private void showLocationFavorites() {
		mCurrentTab = LOCATION_FAVORITES;
		if(mFavorites != null)
		{
			mContentTable.removeAllViews();

			// Each row's id is its list index; getCurrentStation later reads the station back by
			// this index from the current tab's list.
			final int length = mFavorites.getStationList().size();

			for(int i = 0; i < length; i++)
			{
				final FavoritesStationTableRow row = new FavoritesStationTableRow(getActivity());
				row.setStation(mFavorites.getStationList().get(i));
				row.setId(i);
				row.setOnClickListener(mStationListener);
				setBackground(row ,i ,length);
				mContentTable.addView(row);
			}
		}
	}

	/** Shows connection favorites. */
	private void showConnectionsFavorites() {
		mCurrentTab = CONNECTION_FAVORITES;
		if(mFavorites != null)
		{
			mContentTable.removeAllViews();

			final int length = mFavorites.getItineraryList().size();

			for(int i = 0; i < length; i++)
			{
				final Station src = mFavorites.getItineraryList().get(i).getSrc();
				final Station trg = mFavorites.getItineraryList().get(i).getTrg();

				// An itinerary missing either end gets no row but still uses up its index, so ids
				// keep matching positions in the itinerary list; setBackground still counts
				// skipped entries in length.
				if(src != null && trg != null)
				{
					final FavoritesConnectionsTableRow row = new FavoritesConnectionsTableRow(getActivity());
					// Each end is shown as "name, place".
					row.setConnection(src.getName() +", " +src.getPlace()
							,trg.getName() +", " +trg.getPlace());
					row.setId(i);
					row.setOnClickListener(mConnectionListener);
					setBackground(row ,i ,length);
					mContentTable.addView(row);
				}
			}
		}
	}

	/** Shows history favorites. */
	private void showHistoryFavorites() {
		mCurrentTab = HISTORY_FAVORITES;
		if(mFavorites != null)
		{
			mContentTable.removeAllViews();

			final int length = mFavorites.getHistoryList().size();

			for(int i = 0; i < length; i++)
			{
				final FavoritesStationTableRow row = new FavoritesStationTableRow(getActivity());
				row.setStation(mFavorites.getHistoryList().get(i));
				row.setId(i);
				row.setOnClickListener(mStationListener);
				setBackground(row ,i ,length);
				mContentTable.addView(row);
			}
		}
	}

	/** Listener which will be called if you click on a location or a history-item. */
	private OnClickListener mStationListener  = new OnClickListener() {
		public void onClick(final View v) {
			// currentId is taken from the row id at click time and captured by every button
			// handler below.
			final int currentId = v.getId();

			// Every row click builds a new dialog and replaces mDialog; the handlers dismiss
			// whichever dialog mDialog refers to when they run.
			mDialog = new SimpleButtonDialog(getActivity() ,R.string.favorites_options);

			mDialog.addButton(R.string.favorites_add_as_start ,new OnClickListener() {
				public void onClick(final View v) {
					final Station s = getCurrentStation(currentId);
					mActivity.setConnectionStartStation(s);

					mDialog.dismiss();
				}
			});

			mDialog.addButton(R.string.favorites_add_as_end ,new OnClickListener() {
				public void onClick(final View v) {
					final Station s = getCurrentStation(currentId);
					mActivity.setConnectionTargetStation(s);

					mDialog.dismiss();
				}
			});

			mDialog.addButton(R.string.favorites_add_as_departure ,new OnClickListener() {
				public void onClick(final View v) {
					final Station s = getCurrentStation(currentId);
					mActivity.setDepartureStation(s);

					mDialog.dismiss();
				}
			});

			mDialog.addButton(R.string.global_delete ,new OnClickListener() {
						public void onClick(final View v) {
							final Station s = getCurrentStation(currentId);

							sendDeleteRequestForStation(s);
							mDialog.dismiss();
						}
					});

			mDialog.addButton(R.string.global_cancel ,new OnClickListener() {
				public void onClick(final View v) {
					mDialog.dismiss();
				}
			});

			mDialog.show();
		}
	};

	/** Listener which will be called if you click on a connection-item. */
	private OnClickListener mConnectionListener = new OnClickListener() {
		public void onClick(final View v) {
			final int currentId = v.getId();

			mDialog = new SimpleButtonDialog(getActivity() ,R.string.favorites_options);

			// Puts both ends of the saved itinerary into the connection search at once, as start
			// and target.
			mDialog.addButton(R.string.favorites_add_as_connection ,new OnClickListener() {
				public void onClick(final View v) {
					final Station src = mFavorites.getItineraryList().get(currentId).getSrc();
					final Station trg = mFavorites.getItineraryList().get(currentId).getTrg();

					mActivity.setConnectionStartStation(src);
					mActivity.setConnectionTargetStation(trg);

					mDialog.dismiss();
				}
			});

			mDialog.addButton(R.string.global_delete ,new OnClickListener() {
				public void onClick(final View v) {
					// The itinerary itself is sent for deletion, looked up by the index stored in
					// the row id.
					final FavoriteItinerary i = mFavorites.getItineraryList().get(currentId);

					sendDeleteRequestForConnection(i);
					mDialog.dismiss();
				}
			});

			mDialog.addButton(R.string.global_cancel ,new OnClickListener() {
						public void onClick(final View v) {
							mDialog.dismiss();
						}
					});

			mDialog.show();
		}
	};

	/** Decide which station will be submitted. */
	private Station getCurrentStation(final int currentId) {
		// Location and history rows share mStationListener, so the current tab decides which list
		// the index refers to; any other tab logs an error and yields an empty Station.
		Station s = null;
		if(mCurrentTab == LOCATION_FAVORITES)
		{
			s = mFavorites.getStationList().get(currentId);
		}
		else if(mCurrentTab == HISTORY_FAVORITES)
		{
			s = mFavorites.getHistoryList().get(currentId);
		}
		else
		{
			Log.e(getActivity().getApplication().toString() ,"Problem with currentTabID!");
			s = new Station();
		}
		return s;
	}

	/** Sets a pretty background for the scrolling list. */
	private LinearLayout setBackground(final LinearLayout row ,final int i ,final int length) {
		// Example for three rows: index 0 gets the top shape, 1 the middle, 2 the bottom, and a
		// single row gets the fully rounded shape. Separators are added here before the caller
		// adds the row, giving row, separator, row, separator, row.
		if(length == 1)
		{
			row.setBackgroundResource(R.drawable.rounded_border_shape);
		}
		else if(i == 0)
		{
			row.setBackgroundResource(R.drawable.rounded_top_border_shape);
		}
		else if(i == (length -1))
		{
			row.setBackgroundResource(R.drawable.rounded_bottom_border_shape);
			addSeparator();
		}
		else
		{
			row.setBackgroundResource(R.drawable.rounded_middle_border_shape);
			addSeparator();
		}

		return row;
	}

	/** Sends a delete request to the database. */
	private void sendDeleteRequestForStation(final Station s) {


		// A location deletion clears the favorite flag and a history deletion clears the routing
		// flag; the changed station is then sent as the operation, so one request type serves
		// both.
		if(mCurrentTab == LOCATION_FAVORITES)
		{
			s.setFavorite(false);

		}
		else if(mCurrentTab == HISTORY_FAVORITES)
		{
			s.setUsedForRouting(false);
		}

		final Intent i = new Intent(getActivity() ,DBService.class);
		i.putExtra("RequestTyp", RequestType.TYPE_DEL_FAVORITE);
		i.putExtra("OperationType" ,s);

		// The observer is added only when the helper is first obtained here; getFavoritesFromDb
		// adds it on every call.
		if(mDbHelper == null)
		{
			mDbHelper = DBServiceHelper.getInstance();
			mDbHelper.addObserver(this);
		}
		// Replacing mUniqueId means a still-pending fetch reply, carrying the older id, will be
		// ignored.
		mUniqueId = mDbHelper.sendRequest(getActivity() ,i);
	}

	/** Delete connections from the db. */
	private void sendDeleteRequestForConnection(final FavoriteItinerary itinerary) {
		final Intent i = new Intent(getActivity() ,DBService.class);
		i.putExtra("RequestTyp", RequestType.TYPE_DEL_FAVORITE);
		i.putExtra("OperationType" ,itinerary);

		if(mDbHelper == null)
		{
			mDbHelper = DBServiceHelper.getInstance();
			mDbHelper.addObserver(this);
		}
		mUniqueId = mDbHelper.sendRequest(getActivity() ,i);
	}

	/** If there are changes, get the updated favorites from the db. */
	private void getFavoritesFromDb() {
		final Intent i = new Intent(getActivity() ,DBService.class);
		i.putExtra("RequestTyp", RequestType.TYPE_GET_FAVORITE);

		if(mDbHelper == null)
		{
			mDbHelper = DBServiceHelper.getInstance();
		}
		// Added on every fetch because onPause removes the observer and each onResume fetches
		// again.
		mDbHelper.addObserver(this);
		mUniqueId = mDbHelper.sendRequest(getActivity() ,i);
	}

	/** Rebuilds the list of the current tab. */
	private void updateList() {
		// Clearing here leaves the table empty even when mFavorites is null, since the show
		// methods clear only when they have data.
		mContentTable.removeAllViews();

		if(mCurrentTab == LOCATION_FAVORITES)
		{
			showLocationFavorites();
		}
		else if(mCurrentTab == CONNECTION_FAVORITES)
		{
			showConnectionsFavorites();
		}
		else if(mCurrentTab == HISTORY_FAVORITES)
		{
			showHistoryFavorites();
		}
	}

	public void onPause() {
		super.onPause();

		// mDbHelper is still null if no request was sent and nothing was restored.
		if(mDbHelper != null)
		{
			mDbHelper.deleteObserver(this);
		}
	}

	/** DBServiceListener callbacks this fragment does not use. */
	public void updateDbStopfinderResult(final Object resultObject ,final UUID uniqueId) {
	}

	public void updateDbDepartureResult(final Object resultObject ,final UUID uniqueId) {
	}

	public void updateDbItineraryResult(final Object resultObject ,final UUID uniqueId) {
	}

	public void updateDbUpdateFavoriteResult(final Object resultObject ,final UUID uniqueId) {
	}

	public void updateDbDeleteFavoriteResult(final Object resultObject ,final UUID uniqueId) {
		// Acts only on a successful reply to the latest request; the refetch it starts then
		// rebuilds the list through updateDbGetFavoriteResult.
		if(mUniqueId.equals(uniqueId) && (Boolean)resultObject)
		{
			Toast.makeText(getActivity() ,R.string.favorites_deleted ,Toast.LENGTH_SHORT).show();
			getFavoritesFromDb();
		}
	}

	public void updateDbGetFavoriteResult(final Object resultObject ,final UUID uniqueId) {
		// Replies to other requests are dropped; a matching reply replaces the whole collection
		// and redraws the current tab.
		if(mUniqueId.equals(uniqueId))
		{
			mFavorites = (FavoriteCollection)resultObject;
			updateList();
		}
	}

	public void updateDbCleanUpResult(final Object resultObject ,final UUID uniqueId) {
	}

	/** Save all appropriate fragment state. */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// Only the tab index survives recreation; the favorites themselves are fetched again on
		// resume.
		outState.putByte("SAVESTATE" ,mCurrentTab);

		super.onSaveInstanceState(outState);
	}

	private void restore(final Bundle bundle) {
		if(bundle != null && bundle.containsKey("SAVESTATE"))
		{
			mCurrentTab = bundle.getByte("SAVESTATE");
			// Only the helper is obtained here; the observer is added later when onResume calls
			// getFavoritesFromDb.
			mDbHelper = DBServiceHelper.getInstance();
		}
	}

	@Override
	protected String getTitle() {
		return getString(R.string.main_favorites);
	}
}
