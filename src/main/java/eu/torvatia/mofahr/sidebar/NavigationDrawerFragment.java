package eu.torvatia.mofahr.sidebar;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import eu.torvatia.mofahr.R;

/**
 * Drawer listing the tabs of Tabs. A click checks the row, closes the drawer and tells the
 * activity the position; the drawer selects no tab by itself.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * Implemented by the host activity, which opens the tab of the position.
	 */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	/**
	 * Non-null only between onAttach and onDetach.
	 */
	private NavigationDrawerCallbacks mCallbacks;

	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the toggle receive the action bar's home button in onOptionsItemSelected.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The list itself is the fragment's whole view.
		mDrawerListView = (ListView) inflater.inflate(R.layout.navigation_drawer_layout, container, false);
		// The adapter holds no items; its rows come from Tabs by position.
		mDrawerListView.setAdapter(new MenuItemsArrayAdapter(getActivity()));
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	public boolean isDrawerOpen() {
		// False until setUp has run.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Called by the activity once its layout is set.
	 *
	 * @param fragmentId   id of this fragment in the activity's layout
	 * @param drawerLayout the DrawerLayout holding this fragment
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		// Needs the activity's layout to be in place, so the fragment's own view can be found by
		// its id.
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		// Both calls are needed so the toggle's indicator shows and its clicks reach
		// onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// The activity inflates its menu only while the drawer is closed.
				getActivity().supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// The activity's menu is rebuilt on opening too, so it can hide its items while
				// the drawer is open.
				getActivity().supportInvalidateOptionsMenu();
			}
		};

		// The toggle's indicator is synced after the activity has restored the drawer state.
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
		// Without this listener the toggle never hears of the drawer opening or closing.
		mDrawerLayout.addDrawerListener(mDrawerToggle);
	}

	private void selectItem(int position) {
		// The row is checked and the drawer closed before the activity switches tabs, so the list
		// shows the new choice.
		mDrawerListView.setItemChecked(position, true);
		mDrawerLayout.closeDrawer(mFragmentContainerView);
		mCallbacks.onNavigationDrawerItemSelected(position);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement the callbacks, otherwise this cast throws.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Keeps the toggle's indicator in step after a configuration change, such as a rotation.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes clicks on the home button; other items go on to the default
		// handling.
		return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
