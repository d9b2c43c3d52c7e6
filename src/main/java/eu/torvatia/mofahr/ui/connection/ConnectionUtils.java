package eu.torvatia.mofahr.ui.connection;

import android.app.Activity;
import android.app.ProgressDialog;

import eu.torvatia.mofahr.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

/**
 * Helpers shared by the connection screens: waiting dialogs, duration text and deep copies.
 */
public final class ConnectionUtils {

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private ConnectionUtils() {}

	/**
	 * Shows a progress dialog for a server request. The listener must be set, because the dialog
	 * calls it when the user backs out; the progress runs from 0 to 100 as ServiceHelper reports it.
	 */
	public static EfaProgressDialog createWaitingDialog(Activity activity, EfaDialogListener listener) {
		EfaProgressDialog dialog = new EfaProgressDialog(activity);
		dialog.setEfaDialogListener(listener);
		dialog.setMessage(activity.getString(R.string.global_wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// The progress runs as a percentage, so 100 is full.
		dialog.setMax(100);
		// Only the back key cancels, so the listener always hears of it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Shows a cancelable progress dialog; the caller sets its maximum and progress.
	 */
	public static ProgressDialog createSimpleWaitingDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.global_wait));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back dismisses this dialog with no listener; the caller has to check isShowing itself.
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}

	/**
	 * Formats a duration in minutes as hours and minutes, e.g. 125 gives "2:05".
	 */
	public static String durationToString(int minutes) {
		// Minutes below 60 give a leading zero hour, e.g. 59 gives "0:59".
		return minutes / 60 + ":" + String.format(Locale.US, "%02d", minutes % 60);
	}

	/**
	 * Deep copy by serialization, so the copy shares no objects with the original.
	 */
	public static Serializable clone(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Every object reachable from the argument must be Serializable; otherwise the
			// IOException surfaces as IllegalStateException.
			out.writeObject(object);
			// Closing flushes the stream, so the byte array is complete before it is read back.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (Serializable) in.readObject();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
