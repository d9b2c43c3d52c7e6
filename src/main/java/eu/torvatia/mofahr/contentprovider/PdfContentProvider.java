package eu.torvatia.mofahr.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Serves PDF files of the app's cache directory read-only to a viewer app. The viewer intent
 * grants no uri permission, so the provider is exported in the manifest.
 */
public class PdfContentProvider extends ContentProvider {

	/**
	 * Uri of a file in the cache directory; the authority is the one the manifest registers.
	 */
	public static Uri buildUri(Context context, String fileName) {
		// The file name goes in as one encoded path segment, so openFile gets it back with
		// getLastPathSegment.
		return new Uri.Builder()
				.scheme(ContentResolver.SCHEME_CONTENT)
				.authority(context.getPackageName() + ".contentprovider.PdfContentProvider")
				.appendPath(fileName)
				.build();
	}

	@Override
	public boolean onCreate() {
		// There is nothing to set up; openFile looks up the cache directory on each call.
		return true;
	}

	/**
	 * Only the name in the last path segment is used, so no file outside the cache directory can
	 * be opened.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getCacheDir(), new File(uri.getLastPathSegment()).getName());
		// The requested mode is not used, so a caller always gets a read-only descriptor. A
		// missing file ends in FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every uri is reported as a PDF, whatever its file name.
		return "application/pdf";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// This provider serves only files, so queries and changes return null or 0.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
