/*
 * An alert dialog with three radio buttons for walking speed. The constructor checks the button
 * for the given WalkSpeed and wires Set to this dialog and Cancel to no listener. On Set, onClick
 * reads the buttons back and passes the chosen speed to the callback.
 */
package eu.torvatia.mofahr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.WalkSpeed;

public class ConnectionSearchAdvWalkspeedDialog extends AlertDialog implements DialogInterface.OnClickListener {
	
	public interface OnWalkspeedSetListener {
		void onWalkspeedSet(WalkSpeed walkSpeed);
	}
	
	private OnWalkspeedSetListener mCallback;

	public ConnectionSearchAdvWalkspeedDialog(Context context, OnWalkspeedSetListener callBack, WalkSpeed ws) {
		super(context, 0);
		mCallback = callBack;
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.connection_search_adv_walkspeed_dialog, null);
		setView(view);
		
		setTitle(R.string.connection_search_gehgeschwindigkeit);
		
		// ws must not be null, because switching on a null enum throws NullPointerException.
		switch(ws) {
			case SLOW:
				((RadioButton)view.findViewById(R.id.rdbSlow)).setChecked(true);
				break;
			case NORMAL:
				((RadioButton)view.findViewById(R.id.rdbNormal)).setChecked(true);
				break;
			case FAST:
				((RadioButton)view.findViewById(R.id.rdbFast)).setChecked(true);
				break;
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
			// NORMAL is the fallback if no button is checked; later checks override earlier ones,
			// so FAST wins if several are checked.
			WalkSpeed walkSpeed = WalkSpeed.NORMAL;
			
			if(((RadioButton)findViewById(R.id.rdbSlow)).isChecked())
				walkSpeed = WalkSpeed.SLOW;
			
			if(((RadioButton)findViewById(R.id.rdbNormal)).isChecked())
				walkSpeed = WalkSpeed.NORMAL;
			
			if(((RadioButton)findViewById(R.id.rdbFast)).isChecked())
				walkSpeed = WalkSpeed.FAST;
			
			mCallback.onWalkspeedSet(walkSpeed);
		}
	}

}
