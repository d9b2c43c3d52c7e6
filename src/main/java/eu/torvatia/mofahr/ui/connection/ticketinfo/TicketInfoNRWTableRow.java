/*
 * A bordered row showing one ticket name and four prices: first and second class, normal and
 * reduced. The layout is inflated into the row itself, and each price setter writes formatted text
 * into its own label, showing "-" for zero.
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

public class TicketInfoNRWTableRow extends LinearLayout {

    /**
     * Uses grouping and two decimals with the default locale's symbols. With US symbols, 1234.5
     * gives "1,234.50 €".
     */
    private static final DecimalFormat df2 = new DecimalFormat("#,###,##0.00 €");

    public TicketInfoNRWTableRow(Context context) {
        super(context);
        initView(context);
    }

    public TicketInfoNRWTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Both constructors share this. Inflating with the row as root attaches the layout's views to
     * it, so the setters' findViewById calls find them.
     */
    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.connection_details_ticketinfo_nrw_table_row, this);
        Drawable borderShape = getResources().getDrawable(R.drawable.rounded_border_shape);
        setBackgroundDrawable(borderShape);
    }

    public void setName(String name) {
        TextView nameView = (TextView) findViewById(R.id.connection_details_ticketinfo_nrw_ticketname);
        nameView.setText(name);
    }

    public void setFirstClassNormalPrice(float price) {
        setPrice(price, R.id.connection_details_ticketinfo_nrw_firstclass_normal);
    }

    public void setFirstClassReducedPrice(float price) {
        setPrice(price, R.id.connection_details_ticketinfo_nrw_firstclass_reduced);
    }

    public void setSecondClassNormalPrice(float price) {
        setPrice(price, R.id.connection_details_ticketinfo_nrw_secondclass_normal);
    }

    public void setSecondClassReducedPrice(float price) {
        setPrice(price, R.id.connection_details_ticketinfo_nrw_secondclass_reduced);
    }

    private void setPrice(float price, int resId) {
        TextView labelView = (TextView) findViewById(resId);
        // An exact zero shows "-". TicketInfoFragment passes 0 for empty NRW values, so missing
        // prices appear as a dash.
        if (price == 0) {
            labelView.setText("-");
        } else {
            labelView.setText(df2.format(price));
        }
    }
}
