package eu.torvatia.mofahr.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import eu.torvatia.mofahr.ui.map.ModernTileSystem;

import microsoft.mappoint.TileSystem;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.views.MapView;

public class SimpleMapView extends MapView
{

    public SimpleMapView(final Context ctx, final AttributeSet attrs)
    {
        // getSuitableTileSize runs before super, so both tile systems already hold the chosen size
        // when the map view is built with it.
        super(ctx, getSuitableTileSize(ctx), new DefaultResourceProxyImpl(ctx), null, null, attrs);
        // Render the map in software on API 11 and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            disableHardwareRendering();
    }

    /**
     * Disable hardware rendering by switching this view to a software layer.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void disableHardwareRendering()
    {
        // Disables hardware acceleration for this view only; other views keep it.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Determines the logical screen density of the display and returns an
     * appropriate tile size for the map. The tile size is also applied to the
     * tile systems.
     * 
     * @param context the context used to look up the display.
     * @return the suitable tile size for the logical screen density.
     */
    private static int getSuitableTileSize(Context context)
    {
        // Default for displays below xhdpi, and the value returned when no context is given, in
        // which case the tile systems are left unchanged.
        int tileSize = 256;

        if (context != null)
        {
            final WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display defaultDisplay = windowManager.getDefaultDisplay();
            final DisplayMetrics displayMetrics = new DisplayMetrics();

            defaultDisplay.getMetrics(displayMetrics);
            // for 320 dpi (xhdpi) and more, use 512 instead
            if (displayMetrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH)
            {
                tileSize = 512;
            }
            Log.i(SimpleMapView.class.getName(), "Display with " + displayMetrics.densityDpi
                    + " dpi, using " + tileSize + "er tiles");

            // Both tile systems must agree with the size handed to the view; setting one but not
            // the other would leave them on different sizes.
            ModernTileSystem.setTileSize(tileSize);
            TileSystem.setTileSize(tileSize);
        }
        // Returns 512 at 320 dpi or more, otherwise 256; for example a 240 dpi screen gets 256.
        return tileSize;

    }
}
