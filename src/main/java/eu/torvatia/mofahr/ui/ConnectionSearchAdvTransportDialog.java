/*
 * An alert dialog for choosing a line group and a set of local traffic types, which are reported
 * together to a listener. The constructor checks the radio button for the given LineGroup. It then
 * checks each box whose ItineraryRequest constant shares a set bit with the given mask, so a mask
 * of 0 leaves every box unchecked. On Set, onClick rebuilds the group from the radio buttons and
 * the mask from the boxes and hands both to the callback. Cancel has no listener, so cancelling
 * reports nothing.
 */
package eu.torvatia.mofahr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.ItineraryRequest;
import eu.torvatia.mofahr.data.LineGroup;

public class ConnectionSearchAdvTransportDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	public interface OnTransportationSetListener {
		void onTransportationSet(int trafficBitmask, LineGroup lineGroup);
	}
	
	/**
	 * May be null, in which case pressing Set reports nothing.
	 */
	private OnTransportationSetListener mCallback;

	public ConnectionSearchAdvTransportDialog(Context context, OnTransportationSetListener callBack, int localTrafficBitmask, LineGroup lg) {
		super(context, 0);
		mCallback = callBack;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.connection_search_adv_transportation_dialog, null);
		setView(view);
		
		setTitle(R.string.connection_search_verkehrsmittel);
		
		setCanceledOnTouchOutside(false);
		setIcon(0);
		
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.global_set), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.global_cancel), (DialogInterface.OnClickListener)null);
		
		// lg must not be null, because switching on a null enum throws NullPointerException. The
		// check boxes below are set independently of the chosen group.
		switch(lg) {
			case ALL:
				((RadioButton)view.findViewById(R.id.radioAll)).setChecked(true);
				break;
			case EXCEPT_ICE:
				((RadioButton)view.findViewById(R.id.radioExceptICE)).setChecked(true);
				break;
			case LOCAL_TRAFFIC:
				((RadioButton)view.findViewById(R.id.radioLocalOnly)).setChecked(true);
				break;
		}
		
		((CheckBox)view.findViewById(R.id.chkAST)).setChecked((localTrafficBitmask & ItineraryRequest.AST) != 0);
		((CheckBox)view.findViewById(R.id.chkRegionalbus)).setChecked((localTrafficBitmask & ItineraryRequest.LOCAL_BUS) != 0);
		((CheckBox)view.findViewById(R.id.chkSBahn)).setChecked((localTrafficBitmask & ItineraryRequest.SUBURBAN_TRAIN) != 0);
		((CheckBox)view.findViewById(R.id.chkSchiff)).setChecked((localTrafficBitmask & ItineraryRequest.SHIP) != 0);
		((CheckBox)view.findViewById(R.id.chkSchnellbus)).setChecked((localTrafficBitmask & ItineraryRequest.FAST_BUS) != 0);
		((CheckBox)view.findViewById(R.id.chkSeilbahn)).setChecked((localTrafficBitmask & ItineraryRequest.AERIAL_RAILWAY) != 0);
		((CheckBox)view.findViewById(R.id.chkSonstige)).setChecked((localTrafficBitmask & ItineraryRequest.OTHERS) != 0);
		((CheckBox)view.findViewById(R.id.chkStadtbahn)).setChecked((localTrafficBitmask & ItineraryRequest.CITY_RAILWAY) != 0);
		((CheckBox)view.findViewById(R.id.chkStadtbus)).setChecked((localTrafficBitmask & ItineraryRequest.CITY_BUS) != 0);
		((CheckBox)view.findViewById(R.id.chkTram)).setChecked((localTrafficBitmask & ItineraryRequest.TRAM) != 0);
		((CheckBox)view.findViewById(R.id.chkUBahn)).setChecked((localTrafficBitmask & ItineraryRequest.SUBWAY) != 0);
		((CheckBox)view.findViewById(R.id.chkZug)).setChecked((localTrafficBitmask & ItineraryRequest.TRAIN) != 0);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if(mCallback != null) {
			int trafficBitmask = 0;
			// ALL is the fallback, kept only when neither the "except ICE" nor the "local only"
			// button is checked.
			LineGroup lg = LineGroup.ALL;
			
			if(((RadioButton)findViewById(R.id.radioExceptICE)).isChecked())
				lg = LineGroup.EXCEPT_ICE;
			else if(((RadioButton)findViewById(R.id.radioLocalOnly)).isChecked())
				lg = LineGroup.LOCAL_TRAFFIC;
			
			// Starting from 0, each checked box XORs its constant in exactly once, so checking
			// only TRAM and SUBWAY gives TRAM ^ SUBWAY, and no checked boxes gives 0.
			if(((CheckBox)findViewById(R.id.chkAST)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.AST;
			
			if(((CheckBox)findViewById(R.id.chkRegionalbus)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.LOCAL_BUS;
			
			if(((CheckBox)findViewById(R.id.chkSBahn)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.SUBURBAN_TRAIN;
			
			if(((CheckBox)findViewById(R.id.chkSchiff)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.SHIP;
			
			if(((CheckBox)findViewById(R.id.chkSchnellbus)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.FAST_BUS;
			
			if(((CheckBox)findViewById(R.id.chkSeilbahn)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.AERIAL_RAILWAY;
			
			if(((CheckBox)findViewById(R.id.chkSonstige)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.OTHERS;
			
			if(((CheckBox)findViewById(R.id.chkStadtbahn)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.CITY_RAILWAY;
			
			if(((CheckBox)findViewById(R.id.chkStadtbus)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.CITY_BUS;
			
			if(((CheckBox)findViewById(R.id.chkTram)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.TRAM;
			
			if(((CheckBox)findViewById(R.id.chkUBahn)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.SUBWAY;
			
			if(((CheckBox)findViewById(R.id.chkZug)).isChecked())
				trafficBitmask = trafficBitmask ^ ItineraryRequest.TRAIN;
			
			// The callback receives the rebuilt mask and group, not the values the dialog was
			// opened with.
			mCallback.onTransportationSet(trafficBitmask, lg);
		}
	}

}
