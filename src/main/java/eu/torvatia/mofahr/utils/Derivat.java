/*
 * Lists the app variants by package name. getCurrent compares the running app's package name with
 * each constant's name and returns the first match.
 */
package eu.torvatia.mofahr.utils;

import android.content.Context;

public enum Derivat {
	KCF("eu.torvatia.mofahr.kcf"),
    MVG("eu.torvatia.mofahr.mvg"),
    RLG("eu.torvatia.mofahr.rlg"),
    RVM("eu.torvatia.mofahr.rvm"),
    VBH("eu.torvatia.mofahr.vbh"),
    VKU("eu.torvatia.mofahr.vku");

	public final String packageName;
	Derivat(String packageName) {
		this.packageName = packageName;
    }
	public static Derivat getCurrent(Context context) {
		if (context != null) {
			String current = context.getPackageName();
			for (Derivat d : values()) {
				if (current.equals(d.packageName)) {
					return d;
				}
			}
		}
		// Reached when the context is null or no variant's package name matches, so callers must
		// handle null.
		return null;
	}
}
