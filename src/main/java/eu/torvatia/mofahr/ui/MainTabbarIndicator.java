/*
 * A RelativeLayout whose XML constructor adds three shape drawables to its background
 * StateListDrawable. The selected state is filled with the backgroundColor attribute, black by
 * default. The pressed state uses tab_pressed and the empty state tab_disabled. All three share
 * one shape with only the bottom corners rounded. The other two constructors add no states.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.formatter.DimensionConverter;

public class MainTabbarIndicator extends RelativeLayout {

	public MainTabbarIndicator(Context context) {
		super(context);
	}
	
	public MainTabbarIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_MainTabbarIndicator);
        int backgroundColor = a.getColor(R.styleable.eu_torvatia_mofahr_ui_MainTabbarIndicator_backgroundColor, Color.BLACK);
        a.recycle();
		
        // The background set in XML must be a StateListDrawable, otherwise this cast throws.
        StateListDrawable draw = (StateListDrawable)getBackground();
        
        float radius = DimensionConverter.dpToPx(context, 12);
        // RoundRectShape takes x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the bottom two corners are rounded. At density 2, 12 dp gives 24
        // px.
        float[] outerR = new float[]{ 0, 0, 0, 0, radius, radius, radius, radius};
        RoundRectShape rShape = new RoundRectShape(outerR, null, null);
        ShapeDrawable selectedDrawable = new ShapeDrawable();
        selectedDrawable.setShape(rShape);
        selectedDrawable.getPaint().setColor(backgroundColor);
        // A StateListDrawable uses the first state set that matches, so selected is checked before
        // pressed. The empty set, added last, matches any state and acts as the fallback.
        draw.addState(SELECTED_STATE_SET, selectedDrawable);
        
        ShapeDrawable pressedDrawable = new ShapeDrawable();
        pressedDrawable.setShape(rShape);
        pressedDrawable.getPaint().setColor(getResources().getColor(R.color.tab_pressed));
        draw.addState(PRESSED_ENABLED_STATE_SET, pressedDrawable);
        
        ShapeDrawable noStateDrawable = new ShapeDrawable();
        noStateDrawable.setShape(rShape);
        noStateDrawable.getPaint().setColor(getResources().getColor(R.color.tab_disabled));
        draw.addState(EMPTY_STATE_SET, noStateDrawable);
	}
	
	public MainTabbarIndicator(Context context, AttributeSet attrs, int defStyles) {
		super(context, attrs, defStyles);
	}
}
