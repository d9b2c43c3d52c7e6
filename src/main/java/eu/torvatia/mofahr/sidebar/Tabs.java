package eu.torvatia.mofahr.sidebar;

import android.support.v4.app.Fragment;

import eu.torvatia.mofahr.ConnectionSearchFragment;
import eu.torvatia.mofahr.DeparturesMonitorSearchFragment;
import eu.torvatia.mofahr.FavoritesFragment;
import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.SmartNumberFragment;
import eu.torvatia.mofahr.ui.legalnotice.LegalNoticeFragment;

/**
 *
 * Class which serves as integration point for implementing new tabs.
 *
 */

public final class Tabs {

	/**
	 * These keys index the stacks in AbstractSideBarActivity and map to positions 0 to 4 in
	 * getTabOfPosition.
	 */
	public static final String A_FAVORITE_TAB = "favorite_tab_id";
	public static final String B_CONNECTION_TAB = "connection_tab_id";
	public static final String C_DEPARTURE_TAB = "departure_tab_id";
	public static final String D_SMART_NUMBER_TAB = "smart_number_tab";
    public static final String E_LEGAL_NOTICE_TAB = "legal_notice_tab";
    
	private Tabs() {};
	
	/**
	 * @param position
	 * @return new Fragment instance which should be visualized at given
	 *         position.
	 */
	public static Fragment createFragment(int position) {
		// Returns null for a position outside 0 to 4.
		AbstractContentFragment fragment = null;
		switch(position) {
		case 0:
			fragment = new FavoritesFragment();
			break;
		case 1:	
			fragment = new ConnectionSearchFragment();
			break;
		case 2:
			fragment = new DeparturesMonitorSearchFragment();
			break;
		case 3:
			fragment = new SmartNumberFragment();
			break;
        case 4:
            fragment = new LegalNoticeFragment();
            break;
		}
		return fragment;
	}
	
	/**
	 * @param position for given tab
	 * @return String resource id of the tab title of given position
	 */
	public static int getMenuTitleResource(int position) {
		// 0 is returned for an unknown position.
		int resource = 0;

		switch (position) {
		case 0:
			resource = R.string.main_favorites;
            break;
		case 1:
			resource = R.string.main_connection;
            break;
		case 2:
			resource = R.string.main_departures_monitor;
            break;
		case 3:
			resource = R.string.main_smart_number;
            break;
        case 4:
            resource = R.string.main_legal_notice;
            break;
        }

		return resource;
	}
	
	/**
	 * @param position for given tab
	 * @return drawable resource id
	 */
	public static int getMenuIconResource(int position) {
		// 0 is returned for an unknown position.
		int resource = 0;

		switch (position) {
		case 0:
			resource = R.drawable.ic_favorite;
            break;
		case 1:
			resource = R.drawable.ic_connections;
            break;
		case 2:
			resource = R.drawable.ic_clock;
            break;
		case 3:
			resource = R.drawable.ic_telephone;
            break;
        case 4:
            resource = R.drawable.ic_format_section;
            break;
        }

		return resource;
	}
	
	/**
	 * In case of new tabs ensure that this number is incremented.
     * This number must correspond to number of items in navigation drawer!
	 * 
	 * @return the number of tabs to visualize in drawer sidebar
	 */
	public static int getTabsCount() {
		// Must match the cases in the switch statements of this class; the drawer adapter shows
		// this many rows.
		return 5;
	}
	
	/**
	 * Returns tab identification of given position.
	 * 
	 * @param position Position of the tab.
	 * @return  Tab of given Position.
	 */
	public static String getTabOfPosition(int position) {
		// Returns null for a position outside 0 to 4.
		String id = null;
		
		switch (position) {
		case 0:
			id = A_FAVORITE_TAB;
			break;
		case 1:
			id = B_CONNECTION_TAB;
			break;
		case 2:
			id = C_DEPARTURE_TAB;
			break;
		case 3:
			id = D_SMART_NUMBER_TAB;
			break;
		case 4:
		    id = E_LEGAL_NOTICE_TAB;
		    break;
		}
		
		return id;
	}
}
