/*
 * A TableRow with a name label and a spinner from menu_item_text_spinner. The XML constructor
 * fills the spinner from a string array resource named by an attribute, using the platform's
 * simple spinner item layouts. It then sets the name and the initial selected position from
 * attributes. getValue and setValue read and write the spinner's position, so the value lives only
 * in the view.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

public class MenuItemTextSpinnerTableRow extends TableRow {

	public MenuItemTextSpinnerTableRow(final Context context) {
		super(context);
	}
	
	public MenuItemTextSpinnerTableRow(final Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menu_item_text_spinner, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_MenuItemTextSpinnerTableRow);
		String name = a.getString(R.styleable.eu_torvatia_mofahr_ui_MenuItemTextSpinnerTableRow_connection_search_adv_menu_item_name);
		// The adapter is built from this id, so the attribute must name a string array; 0 is only
		// the fallback when it is missing.
		int contentRes = a.getResourceId(R.styleable.eu_torvatia_mofahr_ui_MenuItemTextSpinnerTableRow_connection_search_adv_menu_item_content, 0);
		
		// In the layout editor preview the spinner gets no adapter.
		if (!isInEditMode()) {
			Spinner spinner = (Spinner)findViewById(R.id.menu_item_ts_value);

	        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, contentRes,
	        		android.R.layout.simple_spinner_item);
	        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinner.setAdapter(adapter);
		}
		// The selection is applied after the adapter is set, so the index refers to array entries,
		// e.g. 2 selects the third string.
		int value = a.getInt(R.styleable.eu_torvatia_mofahr_ui_MenuItemTextSpinnerTableRow_connection_search_adv_menu_item_selection, 0);
		
		setName(name);
		setValue(value);
        
        a.recycle();
	}
	
	public void setName(String name) {
		TextView txtName = (TextView)findViewById(R.id.menu_item_ts_name);
		txtName.setText(name);
	}
	
	public void setValue(int value) {
        Spinner spinner = (Spinner)findViewById(R.id.menu_item_ts_value);
		spinner.setSelection(value);
	}
	
	/**
	 * Returns AdapterView.INVALID_POSITION, -1, when nothing is selected, such as with an empty
	 * array.
	 */
	public int getValue() {
        Spinner spinner = (Spinner)findViewById(R.id.menu_item_ts_value);
		return spinner.getSelectedItemPosition();
	}

}
