/*
 * Shows the departure monitor for one requested station and marks whether that station is a
 * favorite. Loading takes two service round trips. initService asks MainService for the
 * departures, updateDepartureMonitor receives a result id and asks DBService for the stored
 * result, and updateDbDepartureResult draws it with setContent. The favorite star comes from the
 * DBService favorites list, matched by stop id, and each star tap sends an update or delete
 * request. The shared mUniqueId holds the id of the latest request sent, and most callbacks act
 * only when their id matches it. The request and result are kept in the saved-state bundle, so a
 * recreated fragment redraws without a new request.
 */
package eu.torvatia.mofahr.ui.departure;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.DepartureMonitorRequest;
import eu.torvatia.mofahr.data.DepartureMonitorResult;
import eu.torvatia.mofahr.data.FavoriteCollection;
import eu.torvatia.mofahr.data.InfoLink;
import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.data.ServingLine;
import eu.torvatia.mofahr.data.Station;
import eu.torvatia.mofahr.dataaccess.DBService;
import eu.torvatia.mofahr.dataaccess.DBServiceHelper;
import eu.torvatia.mofahr.dataaccess.DBServiceListener;
import eu.torvatia.mofahr.dataaccess.MainService;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.dataaccess.ServiceHelper;
import eu.torvatia.mofahr.dataaccess.ServiceHelperListener;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.BoxedTableRowSeparator;
import eu.torvatia.mofahr.ui.WebInfoLinkFragment;
import eu.torvatia.mofahr.ui.connection.ConnectionUtils;
import eu.torvatia.mofahr.ui.connection.EfaDialogListener;
import eu.torvatia.mofahr.ui.connection.EfaProgressDialog;
import eu.torvatia.mofahr.utils.Permissions;

import java.util.ArrayList;
import java.util.Date;
import java.util.Observable;
import java.util.UUID;

/**
 * Fragment for the details of a departure result.
 */
public class DepartureDetailsFragment extends AbstractContentFragment implements View.OnClickListener, DBServiceListener, ServiceHelperListener, EfaDialogListener {

    /**
     * Null means nothing has been loaded yet, and onViewCreated then starts a request instead of
     * drawing.
     */
    private DepartureMonitorResult mResult;
    /**
     * Must be set by the request constructor or by restore before onViewCreated, which reads its
     * date and station straight away.
     */
    private DepartureMonitorRequest mRequest;

    private ImageView mFavoriteButton;
    /**
     * True when the request station's stop id is in mFavorites; each favorite change callback
     * flips it.
     */
    private boolean isFavorite = false;

    private ServiceHelper mServiceHelper;
    private DBServiceHelper mDBServiceHelper;
    /**
     * Each new request to either helper overwrites this, so a response to an earlier request no
     * longer matches and is ignored by the id checks.
     */
    private UUID mUniqueId;
    /**
     * A new dialog is made for each initService call; it is dismissed on an error id, on a
     * departure result, or when the view is destroyed.
     */
    private EfaProgressDialog mWaitingDialog;

    /**
     * Filled by updateDbGetFavoriteResult; onClick copies the database id from the entry with the
     * same stop id before sending a change.
     */
    private ArrayList<Station> mFavorites;


    /**
     * Default Constructor
     */
    public DepartureDetailsFragment() {
        super();
    }

    /**
     * Initialize the fragment with the DepartureMonitorRequest.
     */
    @SuppressLint("ValidFragment")
    public DepartureDetailsFragment(DepartureMonitorRequest request) {
        // Both helpers are singletons; restore fetches them again because the no-argument
        // constructor used on recreation sets neither.
        super();
        mRequest = request;
        mServiceHelper = ServiceHelper.getInstance();
        mDBServiceHelper = DBServiceHelper.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.departure_details_layout, container, false);

        /* set options menu
         */
        this.setHasOptionsMenu(true);

        /* set on click listener to go back to origin fragment
         */
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.departure_details_head_layout);
        // A tap on the header reaches the LinearLayout branch of onClick, which goes back.
        ll.setOnClickListener(this);

        /* check if there is a result saved
         */
        restore(savedInstanceState);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* get favorite button
         */
        mFavoriteButton = (ImageView) getActivity().findViewById(R.id.departure_details_fav_button);

        /* set the start date
         */
        setStartDate(mRequest.getDateTime());

        /* set start station
         */
        setStartStationName(mRequest.getStation().getPlace() + ", " + mRequest.getStation().getName());

        // A restored result is drawn at once; otherwise a new departure request is sent.
        if ( mResult == null){
            initService(mRequest);
        } else {
            setContent(mResult);
        }


    }


    @Override
    public void onDestroyView() {
        // Stops observing and cancels the current request, so a late response does not reach views
        // that no longer exist.
        mServiceHelper.deleteObserver(this);
        ServiceHelper.getInstance().cancelRequest(mUniqueId);
        if (mWaitingDialog != null) mWaitingDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Add the departure results to the table layout.
     *
     * @param result - the result of departure request.
     */
    private void setContent(DepartureMonitorResult result) {

        Activity activity = getActivity();

        /* clear table and remove all table row separators
         */
        TableLayout tableLayout = (TableLayout) activity.findViewById(R.id.departureDetailsTableLayout);
        // Keeps the first two children of the table and removes all rows added by an earlier draw;
        // with 9 children, 7 are removed starting at index 2.
        tableLayout.removeViews(2, tableLayout.getChildCount() - 2);

        /* clear and add hint
         */
        removeHints();
        // Old hints are cleared first, so redrawing does not stack them.
        if ( result.getInfoLinks() != null ) {
            for (InfoLink i : result.getInfoLinks()) {
                // Links with neither text nor URL are skipped; a link with only a URL still
                // appears, showing the default hint text that setHint falls back to.
                if ( i.getText() == null && i.getUrl() == null) continue;
                setHint(i.getText(),i.getUrl(), true);
            }
        }

        /* set the departure results
         */
        if (result.getServingLines() != null) {

            /* go through all departures
             */
            for (ServingLine l : result.getServingLines()) {

                /* create a new table row for each single departure
                 */
                DepartureDetailsTableRow ddt = new DepartureDetailsTableRow(activity, l.getStation());
                ddt.setDepartureTime(l.getDateTime());
                // The delay is shown only for monitored lines, so other rows keep the real-time
                // field as inflated.
                if(l.isMonitored()) ddt.setRealTimeDistance(l.getDelay());
                ddt.setLineIcon(l.getLineType());
                ddt.setLineNumber(l.getLineNumber());
                ddt.setPlatform(l.getPlatform());
                ddt.setStationName(l.getLineDirection());
                ddt.setHint(l.getStation().getName());

                // A negative delay marks the departure as failed, and the failure text replaces
                // the row hint set just above.
                if ( l.getDelay() < 0 ) ddt.enableFailure();

                ddt.setOnClickListener(this);
                tableLayout.addView(ddt);

                /* add the hint to the table layout.
                 */
                if (l.getInfoTexts().size() > 0) {
                	// Only the first info text of a line is shown, and only when it is not blank.
                	String text = l.getInfoTexts().iterator().next().getText();
                    if ( text.trim().length() > 0 ) {
                       // The row's all-round border becomes a top-only border, so with the
                       // bottom-bordered hint line added next the two draw as one box.
                       ddt.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.rounded_top_border_shape));
                       tableLayout.addView(createHintLine(text));
                    }
                }
                // Each departure, with or without a hint line, is followed by one separator.
                tableLayout.addView(new BoxedTableRowSeparator(activity));
            }
        }

        // Favorites are read again after every draw, so the star and its click listener are set
        // only once content is shown.
        getFavoritesFromDb();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The star is refreshed on resume only once a result exists; before that, setContent
        // requests the favorites when the result is drawn.
        if ( mResult != null ) getFavoritesFromDb();
    }

    /**
     * Inflates one hint entry into the head layout; null or blank text falls back to the default
     * hint string, and a null or blank URL is not attached. setContent always passes true for
     * isError, which colours the text red.
     */
    private void setHint(String text, String url, boolean isError) {

        ViewGroup hintsView = (ViewGroup)getActivity().findViewById(R.id.departure_details_head_warning_layout);
        View hintView = LayoutInflater.from(getActivity()).inflate(R.layout.departure_details_head_warning, hintsView, false);
        UrlTextView hint = (UrlTextView) hintView.findViewById(R.id.departure_details_error_text);
        if ( text == null || text.trim().equals("") ) {
            hint.setText(R.string.departure_details_hint);
        } else{
            hint.setText(text);
        }
        if ( url != null && !url.trim().equals("") ) hint.setUrl(url);

        if ( isError ) hint.setTextColor(this.getResources().getColor(R.color.text_red));

        // The listener reads the URL back from the UrlTextView at child index 1 of this inflated
        // hint.
        hintView.setOnClickListener(new HintClickListener());
        hintsView.addView(hintView);
    }

    private void removeHints() {
        ViewGroup hintsView = (ViewGroup)getActivity().findViewById(R.id.departure_details_head_warning_layout);
        hintsView.removeAllViews();
    }


    /**
     * Set the name of the start station.
     *
     * @param station - the name of start station.
     */
    private void setStartStationName(String station) {
        TextView textView = (TextView) getActivity().findViewById(R.id.departure_details_startStation);
        textView.setText(station);
    }


    /**
     * Format the date and set it an the screen.
     *
     * @param date - the date of the departure request.
     */
    private void setStartDate(Date date) {

        Activity activity = getActivity();
        /* format date and time
         */
        String dateString = DateFormat.getDateFormat(activity).format(date) + " " + DateFormat.getTimeFormat(activity).format(date);

        /* set date
         */
        CheckedTextView startDate = (CheckedTextView) activity.findViewById(R.id.departure_details_startDate);
        startDate.setText(dateString);
    }


    @Override
    public void onClick(View v) {

        /* refresh button
         */
        if (v instanceof ImageButton) {
            // ImageButton extends ImageView, so the refresh test must come before the favorite
            // test or the refresh button would toggle the favorite.
            refresh();
        }

        /* favorite button
         */
        else if (v instanceof ImageView) {
            // The star stops taking taps until a favorite callback attaches the listener again, so
            // a second tap cannot send a second request while one is pending.
            mFavoriteButton.setOnClickListener(null);

            Station s = mRequest.getStation();

            // The request station may lack the database row id; it is copied from the favorite
            // with the same stop id so the change refers to that row.
            for(Station favoriteStation : mFavorites){
            	if(favoriteStation.getStopId() == s.getStopId()){
            		s.setId(favoriteStation.getId());
            		break;
            	}
            }
            s.setFavorite(!isFavorite);
            
            /* call service to save or delete the station as favorite
             */
            Intent i = new Intent(getActivity(), DBService.class);

            // 6: delete favorite, 5: update favorite
            if (isFavorite) i.putExtra("RequestTyp", RequestType.TYPE_DEL_FAVORITE);
            else i.putExtra("RequestTyp", RequestType.TYPE_UPDATE_FAVORITE);

            // The whole station, carrying its new favorite flag and any copied id, is the payload
            // of the database request.
            i.putExtra("OperationType", s);

            // Ensure the DBServiceHelper and observer not being null
            if(mDBServiceHelper == null){
                mDBServiceHelper = DBServiceHelper.getInstance();
                mDBServiceHelper.addObserver(this);
            }
            mUniqueId = mDBServiceHelper.sendRequest(getActivity(), i);
        }

        /* open departure table row
         */
        else if (v instanceof DepartureDetailsTableRow) {

            Station s = ((DepartureDetailsTableRow) v).getStation();

            // A coordinate of exactly (0, 0) counts as missing, so a toast is shown instead of a
            // map.
            if(s.getCoordinate().getCoordX() == 0 && s.getCoordinate().getCoordY() == 0){
                Toast.makeText(getActivity(), R.string.departure_details_departure_noCoords, Toast.LENGTH_SHORT).show();
            } else {
                // Without storage permission the tap only requests it, so the user must tap the
                // row again after granting.
                if ( !Permissions.hasStoragePermission(mActivity)){
                    Permissions.requestStoragePermission(mActivity);

                } else {
                    mActivity.pushFragments("departure_tab_id", new DepartureMapViewFragment(s), true, true);
                }
            }
        }

        /* go back
         */
        else if (v instanceof LinearLayout) {
            // Reached only by LinearLayouts that are not table rows, because
            // DepartureDetailsTableRow extends LinearLayout and is tested first; in this fragment
            // that is the header.
            this.getActivity().onBackPressed();
        }

    }
    
    /**
     * Opens a dialog, to chose whether to reload the same request, but with
     * current time
     */
    private void refresh(){
    	
    	// which is the index of the chosen item in departure_reload_items. Index 1 sets the
    	// request time to now and updates the header before reloading; any other index reloads
    	// with the original time.
    	DialogInterface.OnClickListener dialogListener =  new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				//reload with current time
				if(which == 1){
					mRequest.setDateTime(new Date());
					setStartDate(mRequest.getDateTime());
				}
				
				// reload
				initService(mRequest);
				
			}
		};
      
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(R.array.departure_reload_items, dialogListener);
		builder.setIcon(R.drawable.ic_menu_refresh);
		
		AlertDialog dialog = builder.create();
		dialog.setTitle(R.string.global_reload);
		// A touch outside the dialog does not dismiss it; only a choice in the list closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
    }

    /**
     * First step of loading: MainService runs the departure request, and the answer comes back
     * through updateDepartureMonitor with the id stored in mUniqueId.
     */
    private void initService(DepartureMonitorRequest request){
    	
    	// call service (request type 1: departure monitor)
       Intent intent = new Intent(getActivity(), MainService.class);
       intent.putExtra("RequestTyp", RequestType.TYPE_DEPARTURE_MONITOR_REQUEST);
       intent.putExtra("SerializedObject", request);
               
       // Registered before the request is sent, so the fragment is already observing when the
       // response arrives.
       mServiceHelper.addObserver(this);
       
       // This fragment is the dialog listener, so cancelling the dialog goes to onCancelDialog.
       mWaitingDialog = ConnectionUtils.createWaitingDialog(getActivity(),this);
       
       mUniqueId = mServiceHelper.sendRequest(getActivity(), intent, mWaitingDialog);
    }

    /**
     * Calls the db service to get all favorites
     */
    private void getFavoritesFromDb(){
        // Asks DBService for all favorites; the list comes back through updateDbGetFavoriteResult.
        Intent i = new Intent(getActivity(), DBService.class);
        
        // request type 4: get favorites
        i.putExtra("RequestTyp", RequestType.TYPE_GET_FAVORITE);

        if(mDBServiceHelper == null) mDBServiceHelper = DBServiceHelper.getInstance();
        mDBServiceHelper.addObserver(this);
        
        mUniqueId = mDBServiceHelper.sendRequest(getActivity(), i);
    }
    
    /* OBSERVER PATTERN
     * ======================= */

    public void update(Observable observable, Object data) {
        
        // if the service returns boolean -> request has been finished
        if(data instanceof Boolean){
            // A Boolean from the observable means a favorite change has finished, so the flag
            // flips, the star is redrawn and taps are accepted again.
            isFavorite = !isFavorite;
            setStar();
            mFavoriteButton.setOnClickListener(this);
            if (isFavorite) {
                Toast toast = Toast.makeText(getActivity(), R.string.favorites_saved, Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                Toast toast = Toast.makeText(getActivity(), R.string.favorites_deleted, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Shows the filled star when isFavorite is true and the outline star otherwise.
     */
    private void setStar() {
        // Shown whether or not the request station has a database id.
        if (isFavorite)
            mFavoriteButton.setImageResource(R.drawable.ic_stern);
        else
            mFavoriteButton.setImageResource(R.drawable.ic_stern_disabled);
    }

    @Override
    public void onPause() {
        // Stops database callbacks while paused; onResume registers again through
        // getFavoritesFromDb only when a result exists.
        super.onPause();
        
        // delete observer
        mDBServiceHelper.deleteObserver(this);
    }

    /* SERVER CALLBACKS
     * ======================================= */

    @Override
    public void updateDepartureMonitor(int id, UUID uniqueId) {

        // Only the response to the current request goes on to the second step.
        if( mUniqueId.equals(uniqueId)){

            // The main service step is done, so the fragment stops observing it.
            mServiceHelper.deleteObserver(this);

            // An id of 0 or less is an error code shown as a dialog. A positive id names the
            // stored result, which is fetched from DBService and arrives in
            // updateDbDepartureResult.
            if ( id <= 0 ) {
                eu.torvatia.mofahr.dataaccess.Error.showDialog(getActivity(), id);
                mWaitingDialog.dismiss();
            } else {
                Intent intent = new Intent(getActivity(), DBService.class);
                // request type 1: get departure result
                intent.putExtra("RequestTyp", RequestType.TYPE_DEPARTURE_MONITOR_REQUEST);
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

    @Override
    public void updateItinerary(int id, UUID uniqueId){
    }

    @Override
    public void updateDbStopfinderResult(Object resultObject, UUID uniqueId) {
    }

    @Override
    public void updateDbDepartureResult(Object resultObject, UUID uniqueId) {

        // The result is kept in mResult so onSaveInstanceState can save it and onResume knows
        // content exists.
        if ( mUniqueId.equals(uniqueId) ) {
            mResult = (DepartureMonitorResult) resultObject;        	
            setContent(mResult);
        }

        // The waiting dialog is dismissed even when the id does not match.
        if ( mWaitingDialog != null ) mWaitingDialog.dismiss();
    }

    @Override
    public void updateDbItineraryResult(Object resultObject, UUID uniqueId){
    }

    @Override
    public void updateDbUpdateFavoriteResult(Object resultObject, UUID uniqueId) {
        // A matching update means the change succeeded, so the flag flips and the star and toast
        // follow the new state.
        if ( mUniqueId.equals(uniqueId) ) {
            isFavorite = !isFavorite;
            setStar();
            mFavoriteButton.setOnClickListener(this);
            if (isFavorite){
                Toast toast = Toast.makeText(getActivity(), R.string.favorites_saved, Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                Toast toast = Toast.makeText(getActivity(), R.string.favorites_deleted, Toast.LENGTH_SHORT);
                toast.show();
            }
            // The saved row's id is read again, so deleting it next refers to that row.
            getFavoritesFromDb();
        }
    }

    @Override
    public void updateDbDeleteFavoriteResult(Object resultObject, UUID uniqueId) {
        // Same handling as an update; the favorites list is not read again here.
        if (mUniqueId.equals(uniqueId) ) {
            isFavorite = !isFavorite;
            setStar();
            mFavoriteButton.setOnClickListener(this);
            if (isFavorite) {
                Toast toast = Toast.makeText(getActivity(), R.string.favorites_saved, Toast.LENGTH_SHORT);
                toast.show();
            }
            else {
                Toast toast = Toast.makeText(getActivity(), R.string.favorites_deleted, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    @Override
    public void updateDbGetFavoriteResult(Object resultObject, UUID uniqueId) {

        if ( mUniqueId.equals(uniqueId) ) {
            // The cast needs getStationList to return an ArrayList; any other list type throws
            // ClassCastException.
            mFavorites = (ArrayList<Station>) ((FavoriteCollection) resultObject).getStationList();

            // the current station is a favorite if its stop id is among the favorites
            isFavorite = false;
            Station currentStation = mRequest.getStation();
            // Only stop ids are compared; with favorites of stop ids 100 and 200 and a request
            // stop of 200, isFavorite ends true.
            for(Station favoriteStation : mFavorites){
            	if(currentStation.getStopId() == favoriteStation.getStopId()){
                    isFavorite = true;
            		break;
            	}
            }

            setStar();
            // Taps on the star are accepted only after the favorites have been read, so onClick
            // finds mFavorites set.
            mFavoriteButton.setOnClickListener(this);
        }

    }
    
    @Override
    public void updateDbCleanUpResult(Object resultObject, UUID uniqueId) {
    }
    


    /* SAVED STATE
     * ========================================================== */

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The result may still be null here, and restore then leaves mResult null, so
        // onViewCreated sends a new request.
        outState.putSerializable("SAVESTATE", new SavedInstance(mRequest, mResult, null));
        super.onSaveInstanceState(outState);
    }

    /**
     * Get saved result and request from bundle.
     *
     * @param bundle - data from last state.
     */
    private void restore(Bundle bundle) {

        // Without a bundle, the request from the constructor stays and no result is restored.
        if (bundle == null) return;
        if (bundle.containsKey("SAVESTATE")) {
            SavedInstance savedInstance = (SavedInstance) bundle.getSerializable("SAVESTATE");
            mRequest = savedInstance.getDepartureRequest();
            mResult = savedInstance.getDepartureResult(getActivity());
            mServiceHelper = ServiceHelper.getInstance();
            mDBServiceHelper = DBServiceHelper.getInstance();
        }
    }
    
    /* DIALOG CALLBACK
     * ================================= */
    
	@Override
	public void onCancelDialog(EfaProgressDialog d) {
		// Cancelling the waiting dialog stops observing the departure request and leaves the
		// screen.
		mServiceHelper.deleteObserver(this);
		getActivity().onBackPressed();		
	}

    /* ACTIONBAR
     * ============================ */

    /**
     * Sets the actionbar visible
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    	super.onCreateOptionsMenu(menu, inflater);
    	
    	//detects the actionbar menu item
    	MenuItem item = menu.findItem(R.id.action_refresh_request);
    	
    	//if available it will be set visible
    	if(item != null) item.setVisible(true);
    }
    
    /**
     * Click handling for actionbar items
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	
    	// detecting selected item
        switch(item.getItemId()){
            // The action bar refresh item opens the same reload dialog as the refresh button.
            case R.id.action_refresh_request:
                refresh();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* Creates a hint view*/
    private LinearLayout createHintLine( String text ) {

    	// The bottom-rounded border completes the box begun by the top-bordered row above it.
    	LinearLayout hint = new LinearLayout(getActivity());
    	hint.setBackgroundDrawable(this.getActivity().getResources().getDrawable(R.drawable.rounded_bottom_border_shape));
    	
    	TextView tv = new TextView(getActivity());
    	tv.setText(text);
    	tv.setTextColor(this.getResources().getColor(R.color.station_infotext_color));
    	
    	hint.addView(tv);
    	
    	return hint;
    }
    
    /** Title for ActionBar */
    @Override
    protected String getTitle() {
    	return getString(R.string.main_departures_monitor);
    }
    
    /* CLICK HANDLER
     * ===================================== */  
    
    private final class HintClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tapped view must be the inflated hint layout with its UrlTextView at child index
			// 1, as set up in setHint.
			LinearLayout l = (LinearLayout) v;
			UrlTextView t = (UrlTextView) l.getChildAt(1);
			String url = t.getUrl();
	        // A hint without URL opens nothing.
	        if (url != null) mActivity.pushFragments("departure_tab_id", new WebInfoLinkFragment(url), true, true);
		}
    	
    }
}
