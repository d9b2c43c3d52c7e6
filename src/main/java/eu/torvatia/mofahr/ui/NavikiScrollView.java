/*
 * A ScrollView that stops intercepting touch events while the flag set by setIsDragging is true. A
 * child being dragged then keeps the gesture instead of the view taking it for scrolling.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class NavikiScrollView extends ScrollView {

    private boolean isDragging = false;

    public NavikiScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsDragging(boolean isDragging) {this.isDragging = isDragging;}

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(isDragging)
            return false;
        else
            return super.onInterceptTouchEvent(ev);
    }

}
