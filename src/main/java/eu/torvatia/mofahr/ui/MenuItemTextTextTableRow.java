/*
 * A TableRow with two text views, a name and a value, inflated from menu_item_text_text. The XML
 * constructor fills both from attributes, and the setters replace them later. The click listener
 * makes the row clickable and only logs "Row clicked" at info level.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

public class MenuItemTextTextTableRow extends TableRow {

	public MenuItemTextTextTableRow(final Context context) {
		super(context);
	}
	
	public MenuItemTextTextTableRow(final Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menu_item_text_text, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_MenuItemTextTextTableRow);
		String name = a.getString(R.styleable.eu_torvatia_mofahr_ui_MenuItemTextTextTableRow_connection_search_adv_menu_item_name);
		String value = a.getString(R.styleable.eu_torvatia_mofahr_ui_MenuItemTextTextTableRow_connection_search_adv_menu_item_value);

		setName(name);
		setValue(value);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Inside the anonymous listener getClass() is the listener's own class, so the log
				// tag is the row class name with a "$" suffix.
				Log.i(getClass().getName(), "Row clicked");
			}
			
		});
		
		a.recycle();
	}
	
	public void setName(String name) {
		TextView txtName = (TextView)findViewById(R.id.menu_item_tt_name);
		txtName.setText(name);
	}
	
	public void setValue(String value) {
		TextView txtValue = (TextView)findViewById(R.id.menu_item_tt_value);
		txtValue.setText(value);
	}

}
