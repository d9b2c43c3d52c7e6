/*
 * Worker thread that downloads a station plan PDF into the app cache, advancing a progress dialog
 * as bytes arrive, then asks the system to open it with a PDF viewer through a content provider
 * URI. Cancelling the dialog clears a volatile flag that the copy loop checks before each read,
 * which stops the download and skips opening the file. Errors are shown as toasts posted through a
 * Handler, and the dialog is dismissed in every case.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.contentprovider.PdfContentProvider;
import eu.torvatia.mofahr.sidebar.SideBarActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class StationPlanCopyThread extends Thread {

	private Fragment mParent;
	private String mUrl;
	private ProgressDialog mDialog;
	private volatile boolean mRunning;
	private final File mCacheDir;
	
	public StationPlanCopyThread(Fragment parent, String url, ProgressDialog dialog) {
		mParent = parent;
		mUrl = url;
		mDialog = dialog;
		mRunning = true;
		mCacheDir = dialog.getContext().getCacheDir();
	}
	
   @Override
	public void run() {
		Looper.prepare();
		mDialog.setOnCancelListener(cancel);

		try {
			// A fixed file name, so each download overwrites the previous plan.
			final String stationFile = "last_stationplan.pdf";
			final File localPath = new File(mCacheDir, stationFile);

			URL url = new URL(mUrl);
			URLConnection con = url.openConnection();
			// The dialog's maximum is the byte count the server reports, against which copy adds
			// progress.
			mDialog.setMax(con.getContentLength());

			copy(con.getInputStream(), localPath);

			// After a cancel the file may be partial, so it is not opened.
			if( mRunning ) {
				Uri path = PdfContentProvider.buildUri(mDialog.getContext(), stationFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);


				mParent.startActivity(intent);
				SideBarActivity.showSplashScreenOnReturn(false);
			}
		} catch (ActivityNotFoundException e) {
			showToast(R.string.connection_details_station_plan_pdf_error);
		} catch (Exception e) {
			showToast(R.string.connection_details_station_plan_file_error);
		} finally {
			mDialog.dismiss();
		}
	}
	
	private void copy(InputStream in, File to) throws IOException {
		final int BUFF_SIZE = 100000;
		final byte[] buffer = new byte[BUFF_SIZE];
		OutputStream out = null;
		try {
			out = new FileOutputStream(to);

			// stops early once the dialog is cancelled
			while ( mRunning ) {
				int amountRead = 0;
				synchronized (buffer) {
					amountRead = in.read(buffer);
					if( amountRead == -1 ) {
						break;
					}
					out.write(buffer, 0, amountRead);
					// Progress grows by the bytes actually read; a 250000-byte plan takes at least
					// three reads of up to 100000 bytes each.
					mDialog.setProgress(mDialog.getProgress()+amountRead);
				}
			}

		} finally {
			if(in!=null) in.close(); 
			if(out!=null) out.close();
		}
	}
	
	private DialogInterface.OnCancelListener cancel = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			mRunning = false;
		}
	};

	/**
	 * As a field it is created during construction, so it is bound to the Looper of the thread
	 * that builds this object, and the toasts run there rather than on the worker thread.
	 */
	private Handler mHandler = new Handler();

	private void showToast(final int stringId) {
		Runnable updateResults = new Runnable() {
			public void run() {
				Toast.makeText(mParent.getActivity(), stringId, Toast.LENGTH_SHORT).show();
			}
		};
		mHandler.post(updateResults);
	}

}
