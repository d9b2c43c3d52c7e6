/*
 * Drawer menu adapter that ignores its backing array and draws one row per Tabs entry, taking the
 * icon and title from Tabs by position.
 */
package eu.torvatia.mofahr.sidebar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

public class MenuItemsArrayAdapter extends ArrayAdapter<Integer> {

	public MenuItemsArrayAdapter(Context context) {
		super(context, 0);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and each is refilled below for its position.
		if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.sidebar_list_item, parent, false);
        }
		
		ImageView image = (ImageView) convertView.findViewById(R.id.sidebar_list_item_image);
		TextView text = (TextView) convertView.findViewById(R.id.sidebar_list_item_text);
		
		image.setImageResource(Tabs.getMenuIconResource(position));
		text.setText(Tabs.getMenuTitleResource(position));
        // Tints every icon white while keeping its shape, through SRC_ATOP.
        image.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
		
		return convertView;
	}

	@Override
	public int getCount() {
		// The count comes from Tabs, so rows exist without any items being added to the adapter.
		return Tabs.getTabsCount();
	}
}
