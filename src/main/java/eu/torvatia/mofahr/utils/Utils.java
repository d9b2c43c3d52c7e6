package eu.torvatia.mofahr.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;

import eu.torvatia.mofahr.data.InfoLink;

import java.util.ArrayList;
import java.util.Collection;

public final class Utils {

    /**
     * Two minutes in milliseconds, matching Location.getTime units.
     */
    private final static int TWO_MINUTES = 1000 * 60 * 2;

    private Utils() {
    }

    public static String getAppVersionName(Context context) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (Exception e) {
        }
        // Null if the package info cannot be read.
        return version;
    }

    /**
     * Keeps the first of each group whose text or URL match, in input order; quadratic in size.
     */
    public static Collection<InfoLink> getDistinctInfoLinks(Collection<InfoLink> infoLinks) {
        Collection<InfoLink> result = new ArrayList<>();

        for (InfoLink ilSrc : infoLinks) {
            boolean addItem = true;

            for (InfoLink ilTrg : result) {
                if (ilTrg.textOrUrlEqual(ilSrc)) {
                    addItem = false;
                    break;
                }
            }

            if (addItem) {
                result.add(ilSrc);
            }
        }

        return result;
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param curBestLocation     The current Location fix, to which you want to compare the new one
     * @return true if the new Location is better, based on recency and accuracy.
     */
    public static boolean isBetterLocation(Location location, Location curBestLocation) {
        // Callers must pass a non-null new location; only the current one may be null.
        boolean ret;

        if (curBestLocation == null) {
            // A new location is always better than no location
            ret = true;
        } else {

            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - curBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
            // E.g. a delta of -150000 ms is older than -120000, so the new fix is rejected.
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
            boolean isNewer = timeDelta > 0;

            if (isSignificantlyNewer) {
                // More than two minutes newer than the current location: use the new location
                ret = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must be worse
                ret = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - curBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // More than 200 m worse rules out the same-provider allowance below.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = isSameProvider(location.getProvider(), curBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                ret = isMoreAccurate
                        || (isNewer && !isLessAccurate)
                        || (isNewer && !isSignificantlyLessAccurate && isFromSameProvider);
            }
        }

        return ret;
    }

    /** Checks whether two providers are the same */
    private static boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
