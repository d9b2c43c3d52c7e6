/*
 * Static helpers that check and request the fine location, external storage write and contact read
 * permissions, each delegating to the support library's compat calls.
 */
package eu.torvatia.mofahr.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class Permissions {

	public final static String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;
	public final static String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	public final static String CONTACTS = Manifest.permission.READ_CONTACTS;

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Permissions() {
	}

	public static boolean hasLocationPermission(Context context) {
		return hasPermission(context, LOCATION);
	}

	public static boolean hasStoragePermission(Context context) {
		return hasPermission(context, STORAGE);
	}

	public static boolean hasContactsPermission(Context context) {
		return hasPermission(context, CONTACTS);
	}

	public static void requestLocationPermission(Activity activity) {
		// All three request methods pass request code 0, so the activity's result callback has to
		// tell the requests apart by the permission names it receives.
		ActivityCompat.requestPermissions(activity,
				new String[]{LOCATION},
				0);
	}

	public static void requestStoragePermission(Activity activity) {
		ActivityCompat.requestPermissions(activity,
				new String[]{STORAGE},
				0);
	}

	public static void requestContactsPermission(Activity activity) {
		ActivityCompat.requestPermissions(activity,
				new String[]{CONTACTS},
				0);
	}

	public static boolean hasPermission(Context context, String permission) {
		// True only when the permission is granted; a denied permission or one never asked for
		// both give false.
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
