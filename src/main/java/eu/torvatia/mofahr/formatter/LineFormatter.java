package eu.torvatia.mofahr.formatter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import eu.torvatia.mofahr.R;

/**
 * This class handles the mapping of line id to the image resource,
 * which contains the correct image for each line type.
 */
public class LineFormatter {
    /**
     * Only static helpers, so no instances.
     */
    private LineFormatter() {
    }

    /**
     * Computes the image resource for the given line type.
     *
     * @param id       Id of the line, must be type ID!
     * @param resource application resources
     * @return image resource
     */
    public static Drawable getImageForLineType(int id, Resources resource) {
        // Returns null for any type id without a case here (for example 7, 9, 11), so callers must
        // handle a missing image.
        Drawable drawable = null;
        switch (id) {
            case 1:
                drawable = resource.getDrawable(R.drawable.ic_ubahn);
                break;
            case 2:
                drawable = resource.getDrawable(R.drawable.ic_sbahn);
                break;
            case 3:
                drawable = resource.getDrawable(R.drawable.ic_regiobus);
                break;
            case 4:
                drawable = resource.getDrawable(R.drawable.ic_tram);
                break;
            case 5:
                drawable = resource.getDrawable(R.drawable.ic_schnellbus);
                break;
            case 6:
                drawable = resource.getDrawable(R.drawable.ic_zug);
                break;
            // Types 8 and 10 share the taxi image, and 6 and 13 share the train image.
            case 8:
                drawable = resource.getDrawable(R.drawable.ic_taxi);
                break;
            case 10:
                drawable = resource.getDrawable(R.drawable.ic_taxi);
                break;
            case 13:
                drawable = resource.getDrawable(R.drawable.ic_zug);
                break;
            // 99 and 100 both show the walking icon; isFootpath uses the same two ids.
            case 99:
            case 100:
                drawable = resource.getDrawable(R.drawable.ic_person);
                break;
            default:
                break;
        }
        return drawable;
    }

    public static boolean isFootpath(int lineTypeId) {
        return lineTypeId == 99 || lineTypeId == 100;
    }

    /**
     * Treats 3 and 5 as taxi even though getImageForLineType shows them with bus icons; keep both
     * methods in mind when changing type ids.
     */
    public static boolean isTaxi(int lineTypeId) {
        return lineTypeId == 3 || lineTypeId == 5 || lineTypeId == 8 || lineTypeId == 10;
    }
}
