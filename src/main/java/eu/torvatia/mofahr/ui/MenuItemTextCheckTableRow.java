/*
 * A TableRow pairing a name label with a checkbox from menu_item_text_check. The XML constructor
 * sets the name and the initial checked state from attributes; the state defaults to false.
 * setValue and getValue work on the checkbox directly, so the value lives only in the view. The
 * one-argument constructor inflates nothing, and the accessors need the XML-built row.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.TableRow;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

public class MenuItemTextCheckTableRow extends TableRow {

	public MenuItemTextCheckTableRow(final Context context) {
		super(context);
	}
	
	public MenuItemTextCheckTableRow(final Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menu_item_text_check, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_MenuItemTextCheckTableRow);
		String name = a.getString(R.styleable.eu_torvatia_mofahr_ui_MenuItemTextCheckTableRow_connection_search_adv_menu_item_name);
		boolean value = a.getBoolean(R.styleable.eu_torvatia_mofahr_ui_MenuItemTextCheckTableRow_connection_search_adv_menu_item_checked, false);
		
		setName(name);
		setValue(value);
		
		a.recycle();
	}
	
	public void setName(String name) {
		TextView txtName = (TextView)findViewById(R.id.menu_item_tc_name);
		txtName.setText(name);
	}
	
	/**
	 * The Boolean is unboxed for setChecked, so null throws a NullPointerException.
	 */
	public void setValue(Boolean value) {
		CheckBox cb = (CheckBox)findViewById(R.id.menu_item_tc_value);
		cb.setChecked(value);
	}
	
	public boolean getValue() {
		return ((CheckBox)(findViewById(R.id.menu_item_tc_value))).isChecked();
	}

}
