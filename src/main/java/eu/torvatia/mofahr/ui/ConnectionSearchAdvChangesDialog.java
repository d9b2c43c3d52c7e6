/*
 * Shows an alert dialog with five radio buttons for the maximum number of changes and reports the
 * choice to a listener. The constructor inflates the layout and checks the button that matches the
 * given count. It wires Set to this dialog and gives Cancel no listener, so cancelling reports
 * nothing. When Set is pressed, onClick reads the buttons back and passes either the count or
 * ItineraryRequest.MAX_CHANGES_ARBITRARY to the callback.
 */
package eu.torvatia.mofahr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.ItineraryRequest;

public class ConnectionSearchAdvChangesDialog extends AlertDialog implements DialogInterface.OnClickListener{
	
	public interface OnChangesSetListener {
		void onChangesSet(int changes);
	}
	
	private OnChangesSetListener mCallback;

	public ConnectionSearchAdvChangesDialog(Context context, OnChangesSetListener callBack, int changes) {
		super(context, 0);
		mCallback = callBack;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.connection_search_adv_changes_dialog, null);
		setView(view);
		
		setTitle(R.string.connection_search_umstiege);
		
		
		// Only 0 to 3 have their own button; any other count, such as MAX_CHANGES_ARBITRARY or 7,
		// checks the "no matter" button.
		switch(changes) {
			case 0:
				((RadioButton)view.findViewById(R.id.rdbZero)).setChecked(true);
				break;
			case 1:
				((RadioButton)view.findViewById(R.id.rdbOne)).setChecked(true);
				break;
			case 2:
				((RadioButton)view.findViewById(R.id.rdbTwo)).setChecked(true);
				break;
			case 3:
				((RadioButton)view.findViewById(R.id.rdbThree)).setChecked(true);
				break;
			default:
				((RadioButton)view.findViewById(R.id.rdbNomatter)).setChecked(true);
		}
		
		setCanceledOnTouchOutside(false);
		setIcon(0);
		
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.global_set), this);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.global_cancel), (DialogInterface.OnClickListener)null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With a null callback the choice is silently dropped.
		if(mCallback != null) {
			// Stays 0 if no button is checked; later checks override earlier ones, so the "no
			// matter" button wins if several are checked.
			int c = 0;
			
			if(((RadioButton)findViewById(R.id.rdbZero)).isChecked())
				c = 0;
			
			if(((RadioButton)findViewById(R.id.rdbOne)).isChecked())
				c = 1;
			
			if(((RadioButton)findViewById(R.id.rdbTwo)).isChecked())
				c = 2;
			
			if(((RadioButton)findViewById(R.id.rdbThree)).isChecked())
				c = 3;
			
			if(((RadioButton)findViewById(R.id.rdbNomatter)).isChecked())
				c = ItineraryRequest.MAX_CHANGES_ARBITRARY;
			
			mCallback.onChangesSet(c);
		}
	}

}
