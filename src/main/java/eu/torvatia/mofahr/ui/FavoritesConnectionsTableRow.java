/*
 * A LinearLayout row that inflates favorites_connections_table_row into itself and shows a start
 * and a target station name. The XML constructor reads both names from styled attributes and hands
 * them to setConnection. The code-only constructor leaves both texts as the layout defines them
 * until setConnection is called. Both constructors set an empty click listener, which marks the
 * row clickable without any action of its own.
 */
package eu.torvatia.mofahr.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

public class FavoritesConnectionsTableRow extends LinearLayout {

	public FavoritesConnectionsTableRow(Context context) {
		super(context);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.favorites_connections_table_row, this);

		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
	}

	public FavoritesConnectionsTableRow(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.favorites_connections_table_row, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.eu_torvatia_mofahr_ui_FavoritesConnectionsTableRow);
		String startStation = a.getString(R.styleable.eu_torvatia_mofahr_ui_FavoritesConnectionsTableRow_favorites_connection_start_station);
		String targetStation = a.getString(R.styleable.eu_torvatia_mofahr_ui_FavoritesConnectionsTableRow_favorites_connection_target_station);
		// Both strings were already copied out of the TypedArray, so recycling it here, before
		// they are displayed, is fine.
		a.recycle();
		
		this.setConnection(startStation, targetStation);
		
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

	}
	
	/**
	 * Looks up both text views in the inflated layout on each call, so it only works after a
	 * constructor has inflated it.
	 */
	public void setConnection(String startStation, String targetStation) {
		
		TextView txtStartStation = (TextView)findViewById(R.id.favoritesConnectionStartStation);
        txtStartStation.setText(startStation);
        
        TextView txtTargetStation = (TextView)findViewById(R.id.favoritesConnectionTargetStation);
        txtTargetStation.setText(targetStation);

	}
}
