/*
 * A table row that inflates the advanced connection-search options and lets the user open a dialog
 * per option or toggle the bike option. setRequest must run before any click: it stores the
 * ItineraryRequest and a parent fragment, then updateView writes each option's current value into
 * its row. The parent fragment is cast to each dialog's listener interface and supplies the
 * fragment manager. It must therefore implement the transportation, changes and walk-speed
 * listeners, and those dialogs report their results to it rather than to this row. The bike option
 * is the only one changed directly here, written to the request as the string "true" or "false".
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.LineGroup;
import eu.torvatia.mofahr.data.WalkSpeed;
import eu.torvatia.mofahr.ui.footpathPicker.FootpathPickerDialogFragment;

public class ConnectionSearchAdvMenu extends TableRow implements View.OnClickListener {

	/**
	 * Holds the request whose values the rows display and the bike toggle writes. It is null until
	 * setRequest, so it must be set before any click or updateView call.
	 */
	private ItineraryRequest mRequest;
	/**
	 * Hosts the dialogs and receives their results; a fragment that lacks a listener interface
	 * fails with ClassCastException when its dialog is opened.
	 */
	private Fragment mParentFragment;
	
	/**
	 * Both constructors inflate the same layout into this row before attaching listeners, so the
	 * items exist when findViewById runs.
	 */
	public ConnectionSearchAdvMenu(Context context) {
		super(context);
		
		LayoutInflater layoutInflater = 
				  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.connection_search_adv_layout, this);
		
		setupClickListener();
	}
	
	public ConnectionSearchAdvMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater layoutInflater = 
				  (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.connection_search_adv_layout, this);
		
		setupClickListener();
	}
	
	/**
	 * Setup the Onclicklistener for the items in the View
	 */
	public void setupClickListener() {
		View v = findViewById(R.id.menuItemTransportation);
		v.setOnClickListener(this);
		
		
		findViewById(R.id.menuItemNearStops).setOnClickListener(this);
		findViewById(R.id.menuItemWalkTime).setOnClickListener(this);
		findViewById(R.id.menuItemChanges).setOnClickListener(this);
		findViewById(R.id.menuItemWalkSpeed).setOnClickListener(this);
		findViewById(R.id.menuItemWithBike).setOnClickListener(this);
		// The bike row's value view also gets a listener; clicking it copies the row's current
		// state into the request without flipping it.
		findViewById(R.id.menu_item_tc_value).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.menuItemTransportation) {
			ConnectionSearchAdvTransportDialogFragment transpDialog = 
					new ConnectionSearchAdvTransportDialogFragment(
							(ConnectionSearchAdvTransportDialog.OnTransportationSetListener) mParentFragment, 
							mRequest.getLocalTrafficBitmask(),
							mRequest.getLines());
			
			transpDialog.show(mParentFragment.getFragmentManager(), "transportationDialog");
		} else if(v.getId() == R.id.menuItemNearStops) {
			// Near stops and walk time open the same footpath picker with the same request values;
			// only the last argument differs, true here and false for walk time.
			FootpathPickerDialogFragment nearStopDialog = new FootpathPickerDialogFragment(
					mParentFragment,
					mRequest.getFootWayTimeSrc(),
					mRequest.getFootWayTimeTrg(),
					mRequest.getNeighborStopAllowed(),
					true);
			
			nearStopDialog.show(mParentFragment.getFragmentManager(), "nearStopDialog");
		} else if(v.getId() == R.id.menuItemWalkTime) {
			FootpathPickerDialogFragment nearStopDialog = new FootpathPickerDialogFragment(
					mParentFragment,
					mRequest.getFootWayTimeSrc(),
					mRequest.getFootWayTimeTrg(),
					mRequest.getNeighborStopAllowed(),
					false);
			
			nearStopDialog.show(mParentFragment.getFragmentManager(), "nearStopDialog");
		} else if(v.getId() == R.id.menuItemChanges) {
			// getMaxChanges returns a string that Integer.decode parses, so "2" gives 2. A
			// non-numeric string throws NumberFormatException.
			ConnectionSearchAdvChangesDialogFragment changesFragment = 
					new ConnectionSearchAdvChangesDialogFragment(
							(ConnectionSearchAdvChangesDialog.OnChangesSetListener) mParentFragment,
							Integer.decode(mRequest.getMaxChanges()));
			
			changesFragment.show(mParentFragment.getFragmentManager(), "changesDialog");
		} else if(v.getId() == R.id.menuItemWalkSpeed) {
			ConnectionSearchAdvWalkspeedDialogFragment walkspeedFragment = 
					new ConnectionSearchAdvWalkspeedDialogFragment(
							(ConnectionSearchAdvWalkspeedDialog.OnWalkspeedSetListener) mParentFragment,
							mRequest.getWalkSpeed());
			
			walkspeedFragment.show(mParentFragment.getFragmentManager(), "walkspeedDialog");
		}else if(v.getId() == R.id.menuItemWithBike) {
			// Flips the row's check state, then stores the new state as "true" or "false".
			MenuItemTextCheckTableRow menuLine = ((MenuItemTextCheckTableRow)findViewById(R.id.menuItemWithBike));
			menuLine.setValue(!menuLine.getValue());
			
			mRequest.setTakeBike(Boolean.toString(menuLine.getValue()));
		} else if(v.getId() == R.id.menu_item_tc_value) {
			MenuItemTextCheckTableRow menuLine = ((MenuItemTextCheckTableRow)findViewById(R.id.menuItemWithBike));
			mRequest.setTakeBike(Boolean.toString(menuLine.getValue()));
		}
	}

	/**
	 * Stores the request and the host fragment, then fills every row at once; calling it again
	 * with a new request refreshes all displayed values.
	 */
	public void setRequest(ItineraryRequest r, Fragment f) {
		mRequest = r;
		mParentFragment = f;
		
		updateView();
	}
	
	public void updateView() {
		//Transportation dialog
		MenuItemTextTextTableRow mitt = (MenuItemTextTextTableRow)findViewById(R.id.menuItemTransportation);
		
		LineGroup lines = mRequest.getLines();
		// A LineGroup value without a case leaves the row's previous text in place.
		switch(lines) {
			case ALL:
				mitt.setValue((String)getResources().getText(R.string.connection_search_verkehrsmittel_ALL));
				break;
			case EXCEPT_ICE:
				mitt.setValue((String)getResources().getText(R.string.connection_search_verkehrsmittel_EXCEPT_ICE));
				break;
			case LOCAL_TRAFFIC:
				mitt.setValue((String)getResources().getText(R.string.connection_search_verkehrsmittel_LOCAL));
				break;
		}
		
		// 4095 has the twelve lowest bits set. Any other mask, such as 4094, replaces the group
		// text with the "selected" text.
		if(mRequest.getLocalTrafficBitmask() != 4095)
			mitt.setValue((String)getResources().getText(R.string.connection_search_verkehrsmittel_SELECTED));
		
		mitt = (MenuItemTextTextTableRow)findViewById(R.id.menuItemNearStops);
		if(mRequest.getNeighborStopAllowed())
			mitt.setValue((String)getResources().getText(R.string.global_yes));
		else
			mitt.setValue((String)getResources().getText(R.string.global_no));
		
		MenuItemTextTextTableRow mitt1 = (MenuItemTextTextTableRow)findViewById(R.id.menuItemWalkTime); 
		// Shows the source and target walk times as "src/trg", so 5 and 10 give "5/10".
		mitt1.setValue(Integer.toString(mRequest.getFootWayTimeSrc()) + "/" + Integer.toString(mRequest.getFootWayTimeTrg()));
		
		mitt = (MenuItemTextTextTableRow)findViewById(R.id.menuItemChanges);  
		// Counts 0 to 3 get their own text; every other decoded value shows the "no matter" text.
		switch(Integer.decode(mRequest.getMaxChanges())) {
			case 0:
				mitt.setValue((String)getResources().getText(R.string.connection_search_umstiege_0));
				break;
			case 1:
				mitt.setValue((String)getResources().getText(R.string.connection_search_umstiege_1));
				break;
			case 2:
				mitt.setValue((String)getResources().getText(R.string.connection_search_umstiege_2));
				break;
			case 3:
				mitt.setValue((String)getResources().getText(R.string.connection_search_umstiege_3));
				break;
			default:
				mitt.setValue((String)getResources().getText(R.string.connection_search_umstiege_egal));
		}
		
		mitt = (MenuItemTextTextTableRow)findViewById(R.id.menuItemWalkSpeed);
		WalkSpeed ws = mRequest.getWalkSpeed();
		switch(ws) {
		case SLOW:
			mitt.setValue((String)getResources().getText(R.string.connection_search_gehgeschwindigkeit_langsam));
			break;
		case NORMAL:
			mitt.setValue((String)getResources().getText(R.string.connection_search_gehgeschwindigkeit_normal));
			break;
		case FAST:
			mitt.setValue((String)getResources().getText(R.string.connection_search_gehgeschwindigkeit_schnell));
			break;
		}
		
		MenuItemTextCheckTableRow mitc = (MenuItemTextCheckTableRow)findViewById(R.id.menuItemWithBike);
		// Boolean.valueOf gives true only for "true" in any letter case, so null or any other
		// string shows the row unchecked.
		mitc.setValue(Boolean.valueOf(mRequest.getTakeBike()));
	}
}
