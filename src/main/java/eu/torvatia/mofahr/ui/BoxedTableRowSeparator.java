/*
 * An empty view whose layout parameters match the parent's width and fix its height at 15 raw
 * pixels, so it adds only blank space.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class BoxedTableRowSeparator extends View {

	public BoxedTableRowSeparator(Context context) {
		super(context);
		
		ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				15);
		
		setLayoutParams(l);
	}

}
