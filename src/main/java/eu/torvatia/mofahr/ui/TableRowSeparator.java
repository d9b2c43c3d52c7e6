/*
 * A one-pixel-high, full-width view used as a line between table rows. Its background is a
 * left-to-right gradient from the row background colour to the line colour and back, so the line
 * fades out toward both ends.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import eu.torvatia.mofahr.R;

/**
 * Reusable small horizontal line, used to separate the rows in the TableLayout.
 */
public class TableRowSeparator extends View
{
    /**
     * Both colour arguments are colour resource IDs, not colour values; they are resolved through
     * getResources().getColor().
     */
    public TableRowSeparator(final Context context,
                             final int separatorcolor,
                             final int backgroundTableRowsColor)
    {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        
        final int color = context.getResources().getColor(separatorcolor);
        final int bgColor = context.getResources().getColor(backgroundTableRowsColor);
        
        setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                                                   new int[] { bgColor, color, bgColor }));
    }

    /**
     * The XML constructor takes no colours from attrs; it always uses black fading into
     * R.color.tablerow_background.
     */
    public TableRowSeparator(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        final int color = context.getResources().getColor(android.R.color.black);
        final int bgColor = context.getResources().getColor(R.color.tablerow_background);

        setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[] { bgColor, color, bgColor }));
    }
}
