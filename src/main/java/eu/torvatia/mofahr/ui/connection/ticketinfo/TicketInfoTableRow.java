/*
 * Shows one ticket as a LinearLayout row. It inflates the row layout into itself and gives itself
 * a rounded border background. Its setters write the ticket's name, level and two prices into the
 * inflated TextViews, and its getters read the text back from those views, so the views are the
 * only store for those values. Only the URL is kept in a field, and the row never shows it.
 */
package eu.torvatia.mofahr.ui.connection.ticketinfo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import eu.torvatia.mofahr.R;

import java.text.DecimalFormat;

public class TicketInfoTableRow extends LinearLayout {
	
	/**
	 * One formatter serves both price columns. It uses grouping separators, exactly two decimals
	 * and a trailing euro sign, with the default locale's symbols; in an English locale, 1234.5f
	 * becomes "1,234.50 €".
	 */
	private static final DecimalFormat df2 = new DecimalFormat("#,###,##0.00 \u20ac");
	/**
	 * This is held only for callers and is not written to any view in this row.
	 */
	private String mUrl;
	
	public TicketInfoTableRow(Context context) {
		super(context);
		
		initView(context);
	}
	
	
	public TicketInfoTableRow(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		initView(context);
	}
	
	
	/**
	 * Both constructors call this, so the child views exist before any setter looks them up with
	 * findViewById.
	 */
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.connection_details_ticketinfo_table_row, this);
		
		Drawable borderShape = getResources().getDrawable(
				R.drawable.rounded_border_shape);
		setBackgroundDrawable(borderShape);
	}
	
	
	public void setData(String name, String level, float normal, float reduced) {
		setName(name);
		setLevel(level);
		setPriceNormal(normal);
		setPriceReduced(reduced);
	}
		
	public String getName() {
		return ((TextView) findViewById(R.id.connection_details_ticketinfo_ticketname)).getText().toString();
	}

	
	public void setName(String name) {
		((TextView) findViewById(R.id.connection_details_ticketinfo_ticketname)).setText(name);
	}

	
	public String getLevel() {
		return ((TextView) findViewById(R.id.connection_details_ticketinfo_level)).getText().toString();
	}

	
	public void setLevel(String level) {
		((TextView) findViewById(R.id.connection_details_ticketinfo_level)).setText(level);
	}
	
	
	public void setPriceNormal(float price) {
		TextView textView = (TextView) findViewById(R.id.connection_details_ticketinfo_normal);
		// A price of exactly zero shows a dash instead of "0.00 €". Any other value, negatives
		// included, goes through df2.
		if (price == 0.0) {
			textView.setText("-");
		} else {
			textView.setText(df2.format(price));
		}
	}
	
	
	public void setPriceReduced(float price) {
		TextView textView = (TextView) findViewById(R.id.connection_details_ticketinfo_reduced);
		if (price == 0.0) {
			textView.setText("-");
		} else {
			textView.setText(df2.format(price));
		}
	}


    public String getUrl() {
        return mUrl;
    }


    public void setUrl(String url) {
        this.mUrl = url;
    }
	
}
