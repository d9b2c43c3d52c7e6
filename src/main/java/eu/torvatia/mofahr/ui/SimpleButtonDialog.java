package eu.torvatia.mofahr.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.formatter.DimensionConverter;

/**
 * A dialog with a vertical list of buttons.
 * You should add the buttons in the order you wish them to appear and then call {@link #show()}.
 */
public class SimpleButtonDialog extends Dialog {

    private LinearLayout mContentLayout;

    /**
     * Create a new dialog
     * @param context The context to show the dialog in
     * @param titleId The string to show as the title of the dialog
     */
    public SimpleButtonDialog(final Context context, final int titleId) {
        super(context);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setTitle(titleId);

        // Buttons are stacked vertically in this layout, which sits inside a scroll view so a long
        // list still fits on screen.
        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);

        ScrollView sView = new ScrollView(context);
        sView.setVerticalScrollBarEnabled(true);
        // Fill-viewport stretches the content to the dialog height when there are only a few
        // buttons.
        sView.setFillViewport(true);
        sView.addView(mContentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        setContentView(sView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    /**
     * Add a button to the dialog (the buttons are added top down in the same order as the calls to this method)
     * @param titleId the text to show on the button
     * @param listener the code to run when the button is pressed
     */
    public void addButton(final int titleId, final View.OnClickListener listener) {

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout params are dropped; the params below
        // replace them.
        SubmitButton b = (SubmitButton)inflater.inflate(R.layout.simple_button_dialog_button, null);
        b.setText(titleId);
        b.setOnClickListener(listener);

        // dpToPx rounds to the nearest pixel, e.g. 7 dp at density 1.5 gives 10.5, so 11 px.
        int margin = DimensionConverter.dpToPx(getContext(), 7);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Half vertical margins, so two adjacent buttons are a full margin apart.
        params.setMargins(margin, margin/2, margin, margin/2);

        mContentLayout.addView(b, params);
    }
}
