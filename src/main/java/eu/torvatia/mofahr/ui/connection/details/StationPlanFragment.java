/*
 * Shows the plans for one station as a table of tappable rows: a map row when a coordinate is
 * known, then one numbered row per map item carrying that item's URL, with separator rows in
 * between. Fields come from the argument constructor or, after recreation, from the bundle read in
 * onCreateView; onViewCreated then builds the rows from them. A tap on a row without a URL pushes
 * the map fragment. A tap on a PDF URL copies it on a background thread behind a waiting dialog,
 * and any other URL goes to an external viewer. The map and PDF paths first check storage
 * permission, and while it is missing a tap only requests it.
 */
package eu.torvatia.mofahr.ui.connection.details;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.Coordinate;
import eu.torvatia.mofahr.data.MapItem;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.sidebar.SideBarActivity;
import eu.torvatia.mofahr.ui.connection.ConnectionUtils;
import eu.torvatia.mofahr.utils.Permissions;

import java.util.Collection;
import java.util.Locale;

public class StationPlanFragment extends AbstractContentFragment implements View.OnClickListener {

    private Collection<MapItem> mMapItems;
    private Coordinate mCoordinate;
    private String mStationName;

    public StationPlanFragment() {
    }

    /**
     * Used when the fragment is created in code; a recreated fragment goes through the empty
     * constructor, so its fields stay null until restore fills them.
     */
    @SuppressLint("ValidFragment")
    public StationPlanFragment(Collection<MapItem> mapItems, Coordinate coordinate, String stationName) {
        mMapItems = mapItems;
        mCoordinate = coordinate;
        mStationName = stationName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.connection_details_station_plan_layout, container, false);
        // Runs before onViewCreated calls setContent, so recreated rows are built from the saved
        // state.
        restore(savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setContent();
    }

    /**
     * Build layout content from available arguments
     */
    private void setContent() {
        String stationPlan = getResources().getString(R.string.connection_details_station_plan);
        TableLayout list = (TableLayout) getActivity().findViewById(R.id.station_plan_list);
        // Clearing first keeps rows from doubling when the view is built again.
        list.removeAllViews();
        if (mCoordinate != null) {
            DetailsHintTableRow hint = new DetailsHintTableRow(getActivity());
            hint.hideLine();
            hint.setText(getString(R.string.connection_details_station_plan_map));
            hint.enableStationPlan();
            hint.enableArrow();
            hint.setOnClickListener(this);
            list.addView(hint);
            // The separator after the map row is added only when plan rows follow it.
            if (mMapItems != null && mMapItems.size() > 0) {
                list.addView(new DetailsSeparatorTableRow(getActivity()));
            }
        }
        // The counter labels the rows from 1, and after the increment i - 1 is the number of plan
        // rows added so far. With 3 items, the checks give 1 < 3 and 2 < 3, so two separators are
        // added, and 3 < 3 fails, so no separator follows the last row.
        int i = 1;
        if (mMapItems != null) {
            for (MapItem m : mMapItems) {
                DetailsHintTableRow hint = new DetailsHintTableRow(getActivity());
                hint.hideLine();
                hint.setText(stationPlan + " " + i++);
                hint.setUrl(m.getUrl());
                hint.enableStationPlan();
                hint.setOnClickListener(this);
                list.addView(hint);
                if (i - 1 < mMapItems.size())
                    list.addView(new DetailsSeparatorTableRow(getActivity()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof DetailsHintTableRow) {
            DetailsHintTableRow hint = (DetailsHintTableRow) v;
            String url = hint.getUrl();
            // The map row never gets a URL, so a null or blank URL identifies it.
            if (url == null || url.trim().equals("")) {
                if (mCoordinate != null) {
                    if (!Permissions.hasStoragePermission(mActivity)) {
                        Permissions.requestStoragePermission(mActivity);
                    } else {
                        Fragment fragment = new StationPlanMapViewFragment(mCoordinate, mStationName);
                        mActivity.pushFragments("connection_tab_id", fragment, true, true);
                    }
                }
            } else {
                Log.d(getClass().getName(), "URL: " + url);
                // Locale.US keeps the lower-casing from depending on the device language before
                // the extension check.
                if (url.toLowerCase(Locale.US).endsWith(".pdf")) {
                    if (!Permissions.hasStoragePermission(mActivity)) {
                        Permissions.requestStoragePermission(mActivity);
                    } else {
                        ProgressDialog dialog = ConnectionUtils.createSimpleWaitingDialog(getActivity());
                        StationPlanCopyThread spct = new StationPlanCopyThread(this, url, dialog);
                        spct.start();
                    }
                } else {
                    try {
                        Uri path = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(path);
                        // A failure to parse the URI, or no app that handles it, lands in the
                        // catch below and shows a short error toast.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // Tells the side bar activity not to show its splash screen when the user
                        // comes back from the external viewer.
                        SideBarActivity.showSplashScreenOnReturn(false);
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), R.string.connection_details_station_plan_file_error, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both keys must match the ones restore reads; the coordinate and items are wrapped in
        // SavedInstance, while the name is stored on its own.
        outState.putSerializable("SAVESTATE", new SavedInstance(mMapItems, mCoordinate, null));
        outState.putString("STATIONNAME", mStationName);
        super.onSaveInstanceState(outState);
    }

    private void restore(Bundle bundle) {
        if (bundle != null && bundle.containsKey("SAVESTATE")) {
            // Restores only when the key is present, so a fresh start keeps the values passed to
            // the constructor.
            SavedInstance savedInstance = (SavedInstance) bundle.getSerializable("SAVESTATE");
            mMapItems = savedInstance.getMapItems();
            mCoordinate = savedInstance.getCoordinate();
            mStationName = bundle.getString("STATIONNAME");
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.connection_details_station_plan);
    }
}
