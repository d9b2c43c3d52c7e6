/*
 * Callback that an EfaProgressDialog invokes when the user presses back.
 */
package eu.torvatia.mofahr.ui.connection;

public interface EfaDialogListener {

	void onCancelDialog(EfaProgressDialog dialog);

}
