/*
 * Shows ticket prices for a route. A worker thread builds one row per generic ticket group and
 * posts the table changes and the header text to a Handler. Routes whose net is "NRW" get a
 * four-price NRW row. Other nets get a clickable row with level, adult price, child price and
 * name, which opens a web page when a URL was set. The route comes from setRoute, or after
 * recreation is reloaded from the database by the id saved in onSaveInstanceState. Any exception
 * in the worker clears the header and shows a failure toast.
 */
package eu.torvatia.mofahr.ui.connection.ticketinfo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.GenericTicket;
import eu.torvatia.mofahr.data.GenericTicketGroup;
import eu.torvatia.mofahr.data.PartialRoute;
import eu.torvatia.mofahr.data.Route;
import eu.torvatia.mofahr.dataaccess.SavedInstance;
import eu.torvatia.mofahr.sidebar.AbstractContentFragment;
import eu.torvatia.mofahr.ui.BoxedTableRowSeparator;
import eu.torvatia.mofahr.ui.DefaultWebFragment;

import java.util.Calendar;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TicketInfoFragment extends AbstractContentFragment implements View.OnClickListener {

    /**
     * Not read anywhere; loadData always passes null to setContent.
     */
    private static final boolean USE_GENERIC_TICKET_TYPES = false;
    /**
     * Created in onCreate on the main thread, so every runnable posted from the worker runs on the
     * UI thread, in the order it was posted.
     */
    private Handler mHandler;
    private Route mRoute;
    /**
     * Kept so repeated taps restart one toast instead of queueing several.
     */
    private Toast mToast = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.connection_details_ticketinfo_layout, container, false);
        restore(savedInstanceState);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    public void setRoute(Route r) {
        mRoute = r;
    }

    private void loadData() {
        final TextView header = (TextView) getActivity().findViewById(R.id.connection_details_ticketinfo_header);
        // The wait text stays until the header runnable posted by setContent replaces it.
        header.setText(R.string.global_wait);
        new Thread() {
            public void run() {
                try {
                    NodeList genericTicketTypes = null;
                    setContent(genericTicketTypes);
                } catch (Exception e) {
                    Log.w(getClass().getName(), e);
                    // A detached fragment has no activity, so nothing is posted then.
                    if (getActivity() != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final TextView header = (TextView) getActivity().findViewById(R.id.connection_details_ticketinfo_header);
                                header.setText("");
                                Toast.makeText(getActivity(), R.string.connection_details_ticket_info_failed, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private void setContent(NodeList genericTicketTypes) {
        // A route with no net returns before anything is posted, so the header keeps showing the
        // wait text.
        if (mRoute.getNet() == null) return;
        final Activity activity = getActivity();
        final TableLayout tableLayout = (TableLayout) activity.findViewById(R.id.connection_details_ticketinfo_table);
        // The clear and the header are posted before any row, and the handler keeps that order, so
        // rows land in an emptied table.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tableLayout.removeAllViews();
                setHeaderTitle(mRoute);
            }
        });
        // The comparison is case-sensitive: "NRW" is upper case here, while the other nets are
        // matched in lower case.
        if (!mRoute.getNet().equals("NRW")) {
            for (GenericTicketGroup g : mRoute.getGenericTicketGroups()) {
                final TicketInfoTableRow ti = new TicketInfoTableRow(activity);
                ti.setOnClickListener(this);
                for (GenericTicket t : g.getTickets()) {
                    // The fare values go through Float.parseFloat, so an empty or malformed value
                    // throws. That ends the loop, and loadData's catch clears the header and shows
                    // the toast, while rows posted earlier stay.
                    if (t.getTicket().equals("FARE_CATEGORY"))
                        ti.setLevel(t.getValue());
                    else if (t.getTicket().equals("FARE_ADULT"))
                        ti.setPriceNormal(Float.parseFloat(t.getValue()));
                    else if (t.getTicket().equals("FARE_CHILD"))
                        ti.setPriceReduced(Float.parseFloat(t.getValue()));
                    else if (t.getTicket().equalsIgnoreCase("TICKETTYPE")) {
                        // With a null type list, which is what loadData passes, or for vrr and
                        // owl, the raw TICKETTYPE value becomes the name. Otherwise the name
                        // defaults to the "once" string and is replaced by the text and src URL of
                        // the first type element whose type attribute matches.
                        if (genericTicketTypes == null || mRoute.getNet().equals("vrr") || mRoute.getNet().equals("owl")) {
                            ti.setName(t.getValue());
                        } else {
                            ti.setName(getString(R.string.ticket_info_once));
                            for (int i = 0; i < genericTicketTypes.getLength(); i++) {
                                Node genericTicket = genericTicketTypes.item(i);
                                if (genericTicket.getAttributes().getNamedItem("type").getTextContent().equals(t.getValue())) {
                                    ti.setName(genericTicket.getTextContent());
                                    ti.setUrl(genericTicket.getAttributes().getNamedItem("src").getTextContent());
                                    break;
                                }
                            }
                        }
                    }
                }
                // Groups whose name equals their fare level are not added to the table.
                if (!ti.getName().equals(ti.getLevel()))
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            tableLayout.addView(ti);
                            tableLayout.addView(new BoxedTableRowSeparator(activity));
                        }
                    });
            }
        } else {
            for (GenericTicketGroup g : mRoute.getGenericTicketGroups()) {
                final TicketInfoNRWTableRow nrw = new TicketInfoNRWTableRow(activity);
                for (GenericTicket t : g.getTickets()) {
                    float value;
                    // An empty NRW price becomes 0, which the NRW row shows as "-".
                    if (t.getTicket().equals("PREIS_1KL_ERW")) {
                        value = 0;
                        if (t.getValue().length() > 0) value = Float.parseFloat(t.getValue());
                        nrw.setFirstClassNormalPrice(value);
                    } else if (t.getTicket().equals("PREIS_2KL_ERW")) {
                        value = 0;
                        if (t.getValue().length() > 0) value = Float.parseFloat(t.getValue());
                        nrw.setSecondClassNormalPrice(value);
                    } else if (t.getTicket().equals("PREIS_1KL_KIND")) {
                        value = 0;
                        if (t.getValue().length() > 0) value = Float.parseFloat(t.getValue());
                        nrw.setFirstClassReducedPrice(value);
                    } else if (t.getTicket().equals("PREIS_2KL_KIND")) {
                        value = 0;
                        if (t.getValue().length() > 0) value = Float.parseFloat(t.getValue());
                        nrw.setSecondClassReducedPrice(value);
                    } else if (t.getTicket().equalsIgnoreCase("TicketName")) {
                        nrw.setName(t.getValue());
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        tableLayout.addView(nrw);
                        tableLayout.addView(new BoxedTableRowSeparator(activity));
                    }
                });
            }
        }
    }

    private void setHeaderTitle(Route route) {
        // Runs on the UI thread through the handler. A net not listed below keeps the wait text
        // unless the Westfalia rule that follows applies.
        final TextView header = (TextView) getActivity().findViewById(R.id.connection_details_ticketinfo_header);
        // Tarifangabe anpassen
        if (route.getNet().equals("NRW")) {
            header.setText(getString(R.string.ticket_info_tarif_nrw));
        } else if (route.getNet().equals("vrr")) {
            header.setText(getString(R.string.ticket_info_tarif_vrr));
        } else if (route.getNet().equals("owl")) {
            header.setText(getString(R.string.ticket_info_tarif_owl));
        } else if (route.getNet().equals("vgm") || route.getNet().equals("mvg")) {
            header.setText(getString(R.string.ticket_info_tarif_vgm_mvg));
        }

        // Anpassen für neuen Tarif 01-08-2017
        Calendar calendar = Calendar.getInstance();
        // Builds the moment the new tariff starts, in the device's default time zone.
        calendar.set(2017, Calendar.AUGUST, 1, 0, 0, 0);
        Date beginNewTariff = calendar.getTime();

        mRoute.getPartialRoutes();
        // Only the start time of the first partial route decides the tariff. An empty route or a
        // missing start station keeps the header set above.
        PartialRoute firstPartialRoute = mRoute.getPartialRoutes().isEmpty() ? null : mRoute.getPartialRoutes().iterator().next();
        Date tariffDate = firstPartialRoute == null || firstPartialRoute.getStartStation() == null ? null : firstPartialRoute.getStartStation().getDateTime();
        // after() is strict, so a trip starting exactly at the cut-over keeps the net-specific
        // text. A later trip on a Westfalia net, for example owl, gets the Westfalia text instead.
        if (tariffDate != null && tariffDate.after(beginNewTariff) && isWestfaliaNet(route.getNet())) {
            header.setText(getString(R.string.ticket_info_tarif_westfalia));
        }
    }

    private boolean isWestfaliaNet(String net) {
        // Putting the constant first keeps a null net from throwing.
        return "mvg".equals(net) || "owl".equals(net) || "vgm".equals(net) || "vph".equals(net) || "vws".equals(net);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the route id is saved, and restore reloads the full route from the database with
        // it.
        outState.putInt("SAVESTATE", mRoute.getId());
        super.onSaveInstanceState(outState);
    }

    private void restore(Bundle bundle) {
        if (bundle != null && bundle.containsKey("SAVESTATE")) {
            int id = bundle.getInt("SAVESTATE");
            mRoute = SavedInstance.getRouteFromDB(id, getActivity());
        }
    }


    @Override
    public void onClick(View v) {
        if (v instanceof TicketInfoTableRow) {
            TicketInfoTableRow ticket = (TicketInfoTableRow) v;
            // Only rows whose ticket type matched a type element carry a URL; others show the
            // no-details toast.
            if (ticket.getUrl() != null) {
                mActivity.pushFragments("connection_tab_id", new DefaultWebFragment(ticket.getUrl(), R.string.connection_details_ticket_info), true, true);
            } else {
                if (mToast == null) {
                    mToast = Toast.makeText(getActivity(), R.string.connection_details_ticket_info_nodetails, Toast.LENGTH_SHORT);
                }
                // Cancelling before showing restarts the reused toast, so fast repeated taps show
                // it once.
                mToast.cancel();
                mToast.show();
            }
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.connection_details_ticket_info);
    }
}
