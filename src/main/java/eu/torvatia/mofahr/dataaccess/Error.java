package eu.torvatia.mofahr.dataaccess;

import android.app.Activity;
import android.app.AlertDialog;

import eu.torvatia.mofahr.R;

/**
 * Shows errors to the user in a dialog.
 */
public class Error {

	/**
	 * Shows the given message.
	 */
	public static void showDialog(Activity activity, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.app_name);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, null);
		builder.create().show();
	}

	/**
	 * Shows the message for a result code at or below zero, see {@link Errorcode}.
	 */
	public static void showDialog(Activity activity, int errorcode) {
		int message;
		// Any code that matches no case, including positive ones, gets the general message.
		switch (errorcode) {
			case Errorcode.NETWORK:
				message = R.string.error_network;
				break;
			case Errorcode.EFAERROR:
				message = R.string.error_efa;
				break;
			case Errorcode.UNKNOW:
				message = R.string.error_unknown;
				break;
			default:
				message = R.string.error_general;
				break;
		}
		// The message is looked up through the activity, so the activity must still be able to
		// show a dialog.
		showDialog(activity, activity.getString(message));
	}
}
