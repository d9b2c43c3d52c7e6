/*
 * Shows the connections found for one itinerary request, with start, target and date in a header,
 * service hints above the list and a favorites menu. When the view is created it either draws a
 * result restored from saved state or sends the request through ServiceHelper to MainService.
 * updateItinerary receives the returned id and asks DBService, through DBServiceHelper, to load
 * the stored result, which updateDbItineraryResult then draws. mUniqueId holds the id of the most
 * recent request and ties each callback to it. The earlier/later buttons shift the time of a
 * copied request and send it again, and favorites are read and written through ORMLite DAOs or
 * DBService.
 */
package eu.torvatia.mofahr.ui.connection;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.DateTimeType;
import eu.torvatia.mofahr.data.FavoriteItinerary;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.ItineraryResult;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.data.TimeStation;
import eu.torvatia.mofahr.dataaccess.DBService;
import eu.torvatia.mofahr.dataaccess.DBServiceHelper;
import eu.torvatia.mofahr.dataaccess.DBServiceListener;
import eu.torvatia.mofahr.dataaccess.DatabaseHelper;
import eu.torvatia.mofahr.dataaccess.MainService;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.dataaccess.ServiceHelper;
import eu.torvatia.mofahr.dataaccess.ServiceHelperListener;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.BoxedTableRowSeparator;
import eu.torvatia.mofahr.ui.SimpleButtonDialog;
import eu.torvatia.mofahr.ui.WebInfoLinkFragment;
import eu.torvatia.mofahr.ui.connection.details.ConnectionDetailsFragment;
import eu.torvatia.mofahr.ui.departure.UrlTextView;
import eu.torvatia.mofahr.utils.Utils;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Registers itself as the listener for view clicks, both service helpers and the waiting dialog,
 * so every callback below runs on this one instance and shares its fields.
 */
public class ConnectionListFragment extends AbstractContentFragment implements View.OnClickListener, DBServiceListener, ServiceHelperListener, EfaDialogListener {
	/**
	 * The request as first given or restored; header texts, favorites and the retry after an empty
	 * database answer always use it, never the shifted copy.
	 */
	private ItineraryRequest mRequest;
	/**
	 * Cloned on the first earlier/later click and then reused, so repeated clicks keep shifting
	 * from the last shifted time instead of from the original request.
	 */
	private ItineraryRequest mRequestCopy=null;
	/**
	 * Last result drawn; null means nothing has arrived yet, so onViewCreated sends the request
	 * instead of drawing.
	 */
	private ItineraryResult mResult;
	/**
	 * Stored favorite itinerary matching the request's start and target stops, or null; it decides
	 * the star icon and which label the menu offers.
	 */
	private FavoriteItinerary mFavorit;
	private SimpleButtonDialog mButtonDialog;
	private Button mEarlierButton;
	private Button mLaterButton;
	
	private ServiceHelper mServiceHelper;
	private DBServiceHelper mDBServiceHelper;
	
	/**
	 * Replaced by every request sent through either helper, including station favorite updates;
	 * callbacks carrying a different id are ignored.
	 */
	private UUID mUniqueId;
	
	/**
	 * Allows exactly one automatic resend when the database returns no result.
	 */
	private boolean secondTry=false;
	
	private EfaProgressDialog mWaitingDialog;
	
	/**
	 * Station row for the request's start stop when it is marked favorite, else null;
	 * mFavTargetStation does the same for the target.
	 */
	private Station mFavStartStation;
	private Station mFavTargetStation;

	/**
	 * Empty constructor, required by Android to re-instantiate the fragment.
	 */
	public ConnectionListFragment() {}
	
	/**
	 * Only this constructor sets the helpers; after a re-instantiation through the empty
	 * constructor, restore sets them again from the saved state.
	 */
	@SuppressLint("ValidFragment") 
	public ConnectionListFragment(ItineraryRequest request) {
		mRequest = request;
		
		mServiceHelper = ServiceHelper.getInstance();
		mDBServiceHelper = DBServiceHelper.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 	Bundle savedInstanceState) {
	    // Defines the xml file for the fragment
	    View v = inflater.inflate(R.layout.connection_list_layout, container, false);
		((LinearLayout) v.findViewById(R.id.connection_list_head)).setOnClickListener(this);
		// Restores before onViewCreated runs, so mRequest and mResult are already set when the
		// header is filled and the result is drawn or requested.
		restore(savedInstanceState);		
		return v;
	}

	@Override 
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Buttons and header texts are looked up through the activity rather than through the
		// inflated view.
		ImageView favButton = ((ImageView) getActivity().findViewById(R.id.connection_list_fav_button));

		favButton.setOnClickListener(this);
		mEarlierButton =(Button) getActivity().findViewById(R.id.buttonEarlier); 
		mEarlierButton.setOnClickListener(this);
		mLaterButton =(Button) getActivity().findViewById(R.id.buttonLater); 	
		mLaterButton.setOnClickListener(this);

		setStart(mRequest.getSrc().getName(), mRequest.getSrc().getPlace());
		setTarget(mRequest.getTrg().getName(), mRequest.getTrg().getPlace());
		setDate(mRequest.getDateTime());
		
		// A result is only present when the view is recreated
		if (mResult==null)
			initService(mRequest);
		else
			setContent(mResult);
		
	}
	
	@Override
	public void onDestroyView() {
		// Stops callbacks and cancels the pending request, so no result is delivered to a fragment
		// whose views are gone.
		mServiceHelper.deleteObserver(this);
		ServiceHelper.getInstance().cancelRequest(mUniqueId);
		
		if (mWaitingDialog!=null)
			mWaitingDialog.dismiss();
		
		super.onDestroyView();
	}
	
	@Override 
	public void onResume() {
		super.onResume();
		// Favorites are read again on each resume, so changes made on other screens show in the
		// star icon and the menu labels.
		setFavoriteItinerary();
		setFavoriteStations();
	}
	
	private void setDate(Date date) {
		Activity a = getActivity();
		
		// Date and time in the device's locale formats, joined by one space.
		String dateString = DateFormat.getDateFormat(a).format(date) + " " + DateFormat.getTimeFormat(a).format(date);
		
		CheckedTextView startDate = (CheckedTextView)a.findViewById(R.id.textStartDate);
		startDate.setText(dateString);
	}
	
	private void setStart(String station, String location) { 
		TextView stationTextView = (TextView)getActivity().findViewById(R.id.connection_list_start_station);
	    stationTextView.setText(station);
	    
	    TextView locationTextView = (TextView)getActivity().findViewById(R.id.connection_list_start_location);
	    locationTextView.setText(location);
	}
	
	private void setTarget(String station, String location) { 
		TextView stationTextView = (TextView)getActivity().findViewById(R.id.connection_list_target_station);
	    stationTextView.setText(station);
	    
	    TextView locationTextView = (TextView)getActivity().findViewById(R.id.connection_list_target_location);
	    locationTextView.setText(location);
	}
		
	private void setContent(ItineraryResult itineraryResult) {
		Activity a=getActivity();
		TableLayout tableLayout = (TableLayout)a.findViewById(R.id.connectionListTableLayout);
		ConnectionListTableRow cltr;

		// Keeps the first two children of the table and removes every route row, date line and
		// separator drawn before.
		tableLayout.removeViews(2, tableLayout.getChildCount()-2);
		
		// Hints are rebuilt from scratch for each result, so old warnings never stay.
		removeHints();
		if (itineraryResult.getInfoLinks()!=null) {
			// Duplicate links are merged by Utils; a link with neither text nor URL gets no hint.
			Collection<InfoLink> distinctInfoLinks = Utils.getDistinctInfoLinks(itineraryResult.getInfoLinks());
			
			for(InfoLink i:distinctInfoLinks) {
				if ((i.getText() != null)||(i.getUrl() != null)) 
					setHint(i.getText(), i.getUrl(), true);
			}
		}
		
		if (itineraryResult.getRoutes() != null) { 
			// Day of month of the previous route's start; -1 before the first route, so no date
			// line appears above it.
			int preDay=-1;
			Calendar cal = Calendar.getInstance();
			
			for(Route r:itineraryResult.getRoutes()) {
				cltr = createTableRow(a, r);
				
				cal.setTime(cltr.getStartDate());
				// Going back one day lets a plain equality test find a route starting on the day
				// after the previous one. Example: the previous route starts on the 14th, so
				// preDay is 14; a route on the 15th gives 14 here and a date line is inserted,
				// while a route on the 14th gives 13 and none is.
				cal.add(Calendar.DAY_OF_MONTH, -1); //to test whether the next Date is a new Day
				
				if ((preDay >= 0) && (preDay == cal.get(Calendar.DAY_OF_MONTH))) {
					TextView dateLine = new CheckedTextView(a);
					
					dateLine.setText(DateFormat.getLongDateFormat(a).format(cltr.getStartDate()));
					tableLayout.addView(dateLine);
				}
				
				tableLayout.addView(cltr);
				tableLayout.addView(new BoxedTableRowSeparator(a));
				
				// Undoes the step back, so preDay stores this route's own start day.
				cal.add(Calendar.DAY_OF_MONTH, 1);
				preDay = cal.get(Calendar.DAY_OF_MONTH);
			}
		}
	}
	
	private ConnectionListTableRow createTableRow(Context context, Route route) {
		ConnectionListTableRow cltr = new ConnectionListTableRow(context);
		// Row clicks go to onClick, which opens the details for that route.
		cltr.setOnClickListener(this);
		cltr.setRoute(route);
		
		return cltr;
	}
	
	private void setHint(String text, String url, boolean isWarning) {
		ViewGroup hintsView = (ViewGroup) getActivity().findViewById(R.id.connection_list_head_warning_layout);
		View hintView = LayoutInflater.from(getActivity()).inflate(R.layout.departure_details_head_warning, hintsView, false);
		UrlTextView hint = (UrlTextView) hintView.findViewById(R.id.departure_details_error_text);
		
		// Blank or missing text falls back to the generic hint string.
		if ((text != null) && (!text.trim().equals(""))) {
			hint.setText(text);
		} else {
			hint.setText(R.string.departure_details_hint);
		}
		
		// Only a non-blank URL is stored; HintClickListener opens it when the hint is tapped.
		if ((url != null) && (!url.trim().equals(""))) {
			hint.setUrl(url);
		}
		
		if (isWarning) {
			hint.setTextColor(getResources().getColor(R.color.text_red));
		}
		
		hintView.setOnClickListener(new HintClickListener());
		hintsView.addView(hintView);
	}
	
	private void removeHints() {
		ViewGroup hintsView = (ViewGroup) getActivity().findViewById(R.id.connection_list_head_warning_layout);
		
		hintsView.removeAllViews();
	}
	
	// Implements View.OnClickListener
	@Override
	public void onClick(View v) {
		// createTableRow
		if (v instanceof ConnectionListTableRow) {
			// The details screen gets the clicked row and a "start place - target place" label.
			ConnectionListTableRow cltr = (ConnectionListTableRow)v;
			mActivity.pushFragments("connection_tab_id",
					new ConnectionDetailsFragment(cltr, getStartTarget()), true, true);

		//setFavoriteButton
		} else if(v.getId() == R.id.connection_list_fav_button) {
			
			// The menu is built anew on each click, so its labels reflect the favorite state at
			// that moment.
			mButtonDialog = new SimpleButtonDialog(getActivity(), R.string.favorites_options); 
			
			if (mFavorit==null) { 
				//Only if start and target are known stations
				if ((mRequest.getSrc().getId() != 0) && (mRequest.getTrg().getId() != 0)) { 
					mButtonDialog.addButton(R.string.favorites_add_connection, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleFavorite();
							
							mButtonDialog.dismiss();
						}
					});
				}
			} else { //remove 
				if ((mRequest.getSrc().getId() != 0) && (mRequest.getTrg().getId() != 0)) { 
					mButtonDialog.addButton(R.string.favorites_delete_connection, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleFavorite();
							
							mButtonDialog.dismiss();
						}
					});
				}
			}
			
			//If the start is a known station
			if (mRequest.getSrc().getId() != 0) { 
				// The label is add or delete depending on whether the start station is already a
				// stored favorite.
				int labelRes = R.string.favorites_add_start;

				if (mFavStartStation != null) { //remove
					labelRes = R.string.favorites_delete_start;
				}
					
				mButtonDialog.addButton(labelRes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The action is chosen by the state when the button is pressed, not when
						// the menu was built.
						if (mFavStartStation == null) {
							// Saving runs in DBService; mFavStartStation is updated only when
							// updateDbUpdateFavoriteResult arrives.
							addStationFavorite(mRequest.getSrc());
							Toast.makeText(getActivity(), R.string.favorites_saved, Toast.LENGTH_SHORT).show();
						} else {
							deleteFavoriteStation(mFavStartStation);
							// deleteFavoriteStation already reloads both fields; this clears the
							// start again in case the reload still found it.
							mFavStartStation = null;
							Toast.makeText(getActivity(), R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
						}
						
						mButtonDialog.dismiss();
					}
				});
			}
			
			//If the target is a known station
			if (mRequest.getTrg().getId() != 0) { 
				int labelRes = R.string.favorites_add_target;

				if (mFavTargetStation != null) { //remove
					labelRes = R.string.favorites_delete_target;
				}
					
				mButtonDialog.addButton(labelRes, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mFavTargetStation == null) {
							addStationFavorite(mRequest.getTrg());
							Toast.makeText(getActivity(), R.string.favorites_saved, Toast.LENGTH_SHORT).show();
						} else {
							deleteFavoriteStation(mFavTargetStation);
							mFavTargetStation = null;
							Toast.makeText(getActivity(), R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
						}
						
						mButtonDialog.dismiss();
					}
				});
			}

			// A cancel button is always added, so the menu is never empty even when no station is
			// known.
			mButtonDialog.addButton(R.string.global_cancel, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mButtonDialog.dismiss();
				}
			});
			
			mButtonDialog.show();
		}else
		// Earlier and later
		if (v==mEarlierButton){
			refresh(-1);
		} else if(v==mLaterButton){
			refresh(+1);
		} else if(v instanceof LinearLayout) {
			getActivity().onBackPressed();
		}
	}
	
	// Refresh the ConnectionList with the earlier or later information 
	private void refresh(int timeDirection)
	{ 
	    // Searches the current result for a new time. For later it takes the last route (seqNr
	    // size-1), its last partial route and the time station whose seqNr equals the count, as
	    // time stations count from 1; for earlier it takes the first of each. The planned time
	    // moves one minute in that direction: a last arrival at 10:42 becomes a departure search
	    // from 10:43.
	    Date newDate=null;
	    
	    // The copy is made once, so mRequest itself is never changed by these shifts.
	    if (mRequestCopy==null)
	    	mRequestCopy=(ItineraryRequest)ConnectionUtils.clone(mRequest);
	    	
		if ((mResult!=null) && (mResult.getRoutes()!=null) && (mResult.getRoutes().size()>0))
			for(Route r:mResult.getRoutes())
				if (((r.getSeqNr()==mResult.getRoutes().size()-1) && (timeDirection>0)) || 
					((r.getSeqNr()==0)  && (timeDirection<0))){
					for(PartialRoute pr: r.getPartialRoutes())
						if (((pr.getSeqNr()==r.getPartialRoutes().size()-1) && (timeDirection>0)) || 
							((pr.getSeqNr()==0)  && (timeDirection<0))){
							for(TimeStation ts: pr.getTimeStations())
								if (((ts.getSeqNr()==pr.getTimeStations().size()) && (timeDirection>0)) || 
									((ts.getSeqNr()==1)  && (timeDirection<0))){
									long OldTimeMs = ts.getDateTimePlan().getTime();
								
									newDate = new Date(DateUtils.MINUTE_IN_MILLIS * timeDirection + OldTimeMs);
										
									// Leaves only the innermost loop; the outer loops keep going,
									// but the filters only match that single route and partial
									// route.
									break;
								}
						}
				}
		
		// With no usable time found, the copy's current time moves half an hour instead, e.g.
		// 10:00 becomes 09:30 when looking earlier.
		if ((newDate==null) || (newDate.getTime()<0)){
			Log.i(this.getClass().getName(),"Problems findig the next date (eariler/later feature)");
			long oldTimeMs = mRequestCopy.getDateTime().getTime();
			
			
			newDate = new Date(((DateUtils.HOUR_IN_MILLIS /2) * timeDirection) + oldTimeMs);
		}
		mRequestCopy.setDateTime(newDate);
		// earlier connections are searched by arrival time
		if (timeDirection<0) 
			mRequestCopy.setDateTimeType(DateTimeType.ARRIVAL);
		// later connections are searched by departure time
		if (timeDirection>0) 
			mRequestCopy.setDateTimeType(DateTimeType.DEPARTURE);
		
		// The header shows the new search time before the answer arrives.
		setDate(newDate);
		initService(mRequestCopy);
	
	}	
	
	private void toggleFavorite() {
		// Each getHelper here is paired with releaseHelper at the end.
		DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		RuntimeExceptionDao<FavoriteItinerary, Long> fDAO = helper.getFavoriteItineraryDao();
		
		if (mFavorit == null) {
			mFavorit = new FavoriteItinerary();
			mFavorit.setSrc(mRequest.getSrc());
			mFavorit.setTrg(mRequest.getTrg());
			// The id of this new object is what deleteById uses later to remove the row.
			fDAO.create(mFavorit);
			
			setFavoriteIcon(true);
			Toast.makeText(getActivity(), R.string.favorites_saved, Toast.LENGTH_SHORT).show();
		} else {
			// After deletion the field is cleared, so the next call creates the row again.
			fDAO.deleteById((long) mFavorit.getId());

			setFavoriteIcon(false);
			mFavorit = null;
			Toast.makeText(getActivity(), R.string.favorites_deleted, Toast.LENGTH_SHORT).show();
		}
		OpenHelperManager.releaseHelper();
	}
	
	private void addStationFavorite(Station s) {
		// The flag is set on the request's own station object, which is sent to DBService as an
		// update.
		s.setFavorite(true);
		
		Intent i = new Intent(getActivity(), DBService.class);
		i.putExtra("RequestTyp", RequestType.TYPE_UPDATE_FAVORITE);
		i.putExtra("OperationType", s);

		if (mDBServiceHelper == null) {
			mDBServiceHelper = DBServiceHelper.getInstance();
			mDBServiceHelper.addObserver(this);
		} else {
			mDBServiceHelper.addObserver(this);
		}

		// Overwrites mUniqueId, so the favorite result is matched to this request.
		mUniqueId = mDBServiceHelper.sendRequest(getActivity(), i);
	}
	
	private void initService(ItineraryRequest request){
		// Nothing is sent while detached, as the intent, dialog and helper all need the activity.
		if (getActivity()!=null){
			Intent intent = new Intent(getActivity(), MainService.class);
			intent.putExtra("RequestTyp", RequestType.TYPE_ITINERARY_REQUEST);
			intent.putExtra("SerializedObject", request);
			
			// The observer is registered before sending, so an early answer is not missed.
			mServiceHelper.addObserver(this);
			// The dialog gets this fragment as its listener, so cancelling it reaches
			// onCancelDialog.
			mWaitingDialog = ConnectionUtils.createWaitingDialog(getActivity(), this);
			mUniqueId = mServiceHelper.sendRequest(getActivity(), intent, mWaitingDialog);
		}
	}
	
	private void setFavoriteItinerary() {
		// Loads every stored favorite, fetches its start and target stations by id and keeps the
		// first whose stop ids both equal the request's.
		DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		RuntimeExceptionDao<Station, Long> sDAO = helper.getStationDao();
		RuntimeExceptionDao<FavoriteItinerary, Long> fDAO = helper.getFavoriteItineraryDao();
		// Reset first, so a favorite deleted elsewhere does not stay marked.
		mFavorit = null;
		
		List<FavoriteItinerary> list = fDAO.queryForAll();
		Station src, trg;
		for (FavoriteItinerary fi: list) {
			src = sDAO.queryForId((long) fi.getSrc().getId());
			trg = sDAO.queryForId((long) fi.getTrg().getId());
			if (((src != null) && (src.getStopId() == mRequest.getSrc().getStopId())) && 
				((trg != null) && (trg.getStopId() == mRequest.getTrg().getStopId()))) {
				mFavorit = fi;
				break;
			}
		}

		OpenHelperManager.releaseHelper();
		setFavoriteIcon(mFavorit != null);
	}
	
	private void setFavoriteStations() {
		DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		RuntimeExceptionDao<Station, Long> sDAO = helper.getStationDao();
		
		mFavStartStation = null;
		mFavTargetStation = null;
		
		// Only the first station row with the stop id counts, and only when it is flagged as
		// favorite.
		List<Station> list = sDAO.queryForEq("stopId", mRequest.getSrc().getStopId());
		if ((list.size() > 0) && (list.get(0).isFavorite()))
			mFavStartStation = list.get(0);
		
		list = sDAO.queryForEq("stopId", mRequest.getTrg().getStopId());
		if ((list.size() > 0) && (list.get(0).isFavorite()))
			mFavTargetStation = list.get(0);
		OpenHelperManager.releaseHelper();
	}
	
	private void deleteFavoriteStation(Station station) {
		DatabaseHelper helper = OpenHelperManager.getHelper(getActivity(), DatabaseHelper.class);
		RuntimeExceptionDao<Station, Long> sDAO = helper.getStationDao();
		
		// The flag is cleared on the stored row itself; the fields are then reloaded from the
		// database.
		station.setFavorite(false);
		sDAO.update(station);
		OpenHelperManager.releaseHelper();
		
		setFavoriteStations();
	}
	
	private void setFavoriteIcon(boolean state) {
		// The filled star marks a stored favorite, the disabled star none.
		ImageView favIcon = ((ImageView) getActivity().findViewById(R.id.connection_list_fav_button));
		
		if (state) {
			favIcon.setImageResource(R.drawable.ic_stern);
		} else {
			favIcon.setImageResource(R.drawable.ic_stern_disabled);
		}
	}
	
	private String getStartTarget() {
		return mRequest.getSrc().getPlace() + " - " + mRequest.getTrg().getPlace();
	}

// For ServiceHelperListener
	@Override
	public void updateItinerary(int id, UUID uniqueId) {
		// May be called while the fragment is not attached to an activity
		if(getActivity()==null) {
			if (mWaitingDialog != null)
				mWaitingDialog.dismiss();
			
			if (mRequest!=null)
				initService(mRequest);
		} else if (mUniqueId.equals(uniqueId)) {
			// An id of zero or less is an error code shown in a dialog; a positive id names the
			// stored result, which DBService loads in the next step.
			if (id <= 0) {
				eu.torvatia.mofahr.dataaccess.Error.showDialog(getActivity(), id);
				
				mWaitingDialog.dismiss();
			} else {
				// Itinerary callbacks are no longer needed once the id is known; the database
				// answer arrives through DBServiceHelper.
				mServiceHelper.deleteObserver(this);
				
				Intent intent = new Intent(getActivity(), DBService.class);
				intent.putExtra("RequestTyp", RequestType.TYPE_ITINERARY_REQUEST);
				intent.putExtra("OperationType", id);

				mDBServiceHelper.deleteObserver();
				mDBServiceHelper.addObserver(this);

				mUniqueId = mDBServiceHelper.sendRequest(getActivity(), intent);
			}
		}
	}
	
	@Override
	public void updateStopFinder(int id, UUID uniqueId) {
	}

// For DBServiceListener
	@Override
	public void updateDbItineraryResult(Object resultObject, UUID uniqueId) {
		// The result is drawn before the empty check; an empty route list still clears old rows
		// and shows a toast. A null result is not drawn.
		if (mUniqueId.equals(uniqueId)) {
			mResult = (ItineraryResult) resultObject;
			if (mResult != null) {
				setContent(mResult);

				if ((mResult.getRoutes() == null) || (mResult.getRoutes().size() == 0)) {
					Toast.makeText(getActivity(), R.string.connection_list_empty, Toast.LENGTH_SHORT).show();
				}
			}

			// Listener and dialog are released whether or not a result came back.
			mDBServiceHelper.deleteObserver(this);
			if (mWaitingDialog != null)
				mWaitingDialog.dismiss();

			// The retry sends the original request, not the shifted copy, and happens only once.
			if ((mResult == null)&&(!secondTry)) {
				secondTry=true;
				initService(mRequest);
			}
		}
	}
	
	@Override
	public void updateDbStopfinderResult(Object resultObject, UUID uniqueId) {
	}

	@Override
	public void updateDbDepartureResult(Object resultObject, UUID uniqueId) {
	}

	@Override
	public void updateDepartureMonitor(int id, UUID uniqueId) {
	}

	@Override
	public void updateDbUpdateFavoriteResult(Object resultObject, UUID uniqueId) {
		// Reloads both station fields, so the menu labels match the stored state.
		setFavoriteStations();

		mDBServiceHelper.deleteObserver(this);
	}

	@Override
	public void updateDbDeleteFavoriteResult(Object resultObject, UUID uniqueId) {
	}

	@Override
	public void updateDbGetFavoriteResult(Object resultObject, UUID uniqueId) {
	}

	@Override
	public void updateDbCleanUpResult(Object resultObject, UUID uniqueId) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The saved state holds the request and the last result, so a recreated view can draw them
		// without a new request.
		outState.putSerializable("SAVESTATE", new SavedInstance(mRequest, mResult, null));
		
		super.onSaveInstanceState(outState);
	}
	private void restore(Bundle bundle) {
		// Without saved state the fields set by the constructor stay as they are.
		if ((bundle != null) && (bundle.containsKey("SAVESTATE"))) {
			SavedInstance savedInstance = (SavedInstance) bundle.getSerializable("SAVESTATE");
			
			mRequest = savedInstance.getItineraryRequest();
			mResult = savedInstance.getItineraryResult(getActivity());
			
			mServiceHelper = ServiceHelper.getInstance();
			mDBServiceHelper = DBServiceHelper.getInstance();
		}
	}
	
	@Override
	public void onCancelDialog(EfaProgressDialog d) {
		// Cancelling the waiting dialog abandons the search and leaves the screen.
		mServiceHelper.deleteObserver(this);
		
		if(getActivity()!=null)
			getActivity().onBackPressed();
	}

	@Override
	protected String getTitle() {
		// Title shown for this content in the sidebar frame.
		return getString(R.string.main_connection);
	}
	
	private final class HintClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			LinearLayout l = (LinearLayout) v;			 
			
			// The hint layout is expected to hold the UrlTextView as its second child; a hint with
			// no URL opens nothing.
			String url = ((UrlTextView) l.getChildAt(1)).getUrl();
			if (url != null)
				ConnectionListFragment.this.mActivity.pushFragments("connection_tab_id", new WebInfoLinkFragment(url), true, true);
		}
	}
}
