/*
 * Blank separator row for the connection details table; both constructors only inflate the
 * separator layout into this LinearLayout, so the row has no state or setters.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import eu.torvatia.mofahr.R;

public class DetailsSeparatorTableRow extends LinearLayout {

	public DetailsSeparatorTableRow(Context context) {
		super(context);
		LayoutInflater inflater =
				(LayoutInflater) context.
						   getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_separator_table_row, this);
	}

	/**
	 * Used when the row is built from XML; the attributes go to LinearLayout before the same
	 * layout is inflated.
	 */
	public DetailsSeparatorTableRow(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_separator_table_row, this);
	}
}
