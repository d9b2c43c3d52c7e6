package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.Button;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.formatter.DimensionConverter;

public class SubmitButton extends Button
{
    private static final int TEXTSIZE = 14;
    /** Height of the button in density-independent pixels (dp) */
    private static final int HEIGHT = 38;
    /** Radius of the corners of the button */
    private static final int CORNER_RADIUS = 5;
    /** Padding the text within the button */
    private static final int PADDING = 7;

    public SubmitButton(Context context)
    {
        super(context);
        setTextSize(TEXTSIZE);
    }

    public SubmitButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_SubmitButton);
        // Falls back to opaque grey when the layout gives no pressed color.
        int pressedColor = attributes.getColor(R.styleable.eu_torvatia_mofahr_ui_SubmitButton_button_pressed_color, 0xFF666666);
        attributes.recycle();
        
        // Define a new StateListDrawable that will change the appearance depending on the state of this button
        final StateListDrawable stateDrawable = new StateListDrawable();
        
        // Corner radius in pixels; at density 2.0 the 5 dp radius becomes 10 px, used for all four
        // corners (eight values).
        float radius = DimensionConverter.dpToPx(context, CORNER_RADIUS);
        float[] outerRadius =
        { radius, radius, radius, radius, radius, radius, radius, radius };

        RoundRectShape roundRectShape = new RoundRectShape(outerRadius, null, null);
        // dpToPx rounds to the nearest pixel: 7 dp at density 1.5 is 10.5, giving 11.
        final int padding = DimensionConverter.dpToPx(context, PADDING);
        
        // Add pushed state with pressedColor to the drawable
        final ShapeDrawable pushedDrawable = new ShapeDrawable();
        pushedDrawable.setShape(roundRectShape);
        pushedDrawable.setPadding(padding, padding, padding, padding);
        pushedDrawable.getPaint().setColor(pressedColor);
        // The pressed state is added first because StateListDrawable uses the first matching
        // entry, and the empty set matches every state.
        stateDrawable.addState(PRESSED_ENABLED_STATE_SET, pushedDrawable);

        // Set normal drawable/state with white background
        final ShapeDrawable whiteDrawable = new ShapeDrawable();
        whiteDrawable.setShape(roundRectShape);
        whiteDrawable.setPadding(padding, padding, padding, padding);
        whiteDrawable.getPaint().setColor(getResources().getColor(android.R.color.white));
        // Catch-all entry for all other states, including disabled.
        stateDrawable.addState(EMPTY_STATE_SET, whiteDrawable);

        // Set the state drawable as background
        setBackgroundDrawable(stateDrawable);

        // Adapt the text color similar to the background drawables
        setTextColor(new ColorStateList(new int[][]
        { PRESSED_ENABLED_STATE_SET, EMPTY_STATE_SET } , new int[]
        { getResources().getColor(android.R.color.white), getResources().getColor(android.R.color.black) }));

        // Text size is 14 sp in every constructor; only this one styles the background.
        setTextSize(TEXTSIZE);
    }

    public SubmitButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setTextSize(TEXTSIZE);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        
        // Adapt the height of the button depending on the current screen density
        getLayoutParams().height = DimensionConverter.dpToPx(getContext(), HEIGHT);
    }
}
