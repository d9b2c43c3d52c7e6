/*
 * Progress dialog bound to one request through a UUID. Progress updates that carry a different or
 * null id are ignored. Pressing back notifies the listener, cancels that request through
 * ServiceHelper and only then lets the superclass close the dialog.
 */
package eu.torvatia.mofahr.ui.connection;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import eu.torvatia.mofahr.dataaccess.ServiceHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 *
 * Progress dialog that hides the progress number text of ProgressDialog,
 * reaching the private field over the reflection mechanism.
 *
 */
public class EfaProgressDialog extends ProgressDialog {

	private EfaDialogListener mEfaDl;
	private UUID mUid;

	public EfaProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		try{
			Field[] fields = this.getClass().getSuperclass().getDeclaredFields();

			for (Field f: fields) {
				// The search covers only ProgressDialog's own declared fields; any exception is
				// printed and the number text simply stays visible.
				if (f.getName().equalsIgnoreCase("mProgressNumber")) {

					f.setAccessible(true);
					TextView tv = (TextView) f.get(this); // here we get a reference of the progress number text view.

					Method meth = TextView.class.getMethod("setVisibility", int.class);

					meth.invoke(tv, View.GONE);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public void setEfaDialogListener(EfaDialogListener dl) {
		this.mEfaDl = dl;
	}

	public void setUid(UUID uid) {
		this.mUid = uid;
	}

	/**
	 * Progress is applied only when both ids are non-null and equal, so updates belonging to
	 * another request leave this bar unchanged.
	 */
	public void setProgress(int progress, UUID uid) {
		if (
			(this.mUid != null && uid != null)
			&& (this.mUid.equals(uid))
		) {
			setProgress(progress);
		}
	}

	@Override
	public void onBackPressed() {
		// A listener must be set with setEfaDialogListener before back is pressed, because it is
		// called directly here.
		mEfaDl.onCancelDialog(this);

		ServiceHelper.getInstance()
			.cancelRequest(this.mUid);

		super.onBackPressed();
	}
}
