/*
 * Hosts the navigation drawer and keeps one back stack of fragments per tab, keyed by the Tabs
 * ids, and shows the current tab's top fragment in the container. Selecting a drawer item sets the
 * current tab and shows its top fragment, or creates a first one. Back press pops the stack,
 * resets a search root that has input, or finishes. The stack map is handed over through the
 * non-configuration instance so the tabs survive a configuration change.
 */
package eu.torvatia.mofahr.sidebar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import eu.torvatia.mofahr.ConnectionSearchFragment;
import eu.torvatia.mofahr.DeparturesMonitorSearchFragment;
import eu.torvatia.mofahr.FragmentStackSaveState;
import eu.torvatia.mofahr.R;
import eu.torvatia.mofahr.data.RequestType;
import eu.torvatia.mofahr.dataaccess.DBService;
import eu.torvatia.mofahr.dataaccess.DBServiceHelper;

import java.util.HashMap;
import java.util.Stack;

public abstract class AbstractSideBarActivity extends AppCompatActivity
		implements NavigationDrawerFragment.NavigationDrawerCallbacks {

	private NavigationDrawerFragment mNavigationDrawerFragment;

	private CharSequence mTitle;

	/**
	 * Maps a tab id to its stack; index 0 is the tab's root and the last element is the fragment
	 * shown.
	 */
	protected HashMap<String, Stack<Fragment>> mStacks;
	
	/**
	 * Null until the first drawer selection; the methods that read the current stack need it set.
	 */
	private String mCurrentTab;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate and the drawer setup so the stacks exist before any fragment
		// is pushed.
		setUpFragmentStack();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sidebar_activity_main);
		mTitle = getTitle();

		mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer,
				(DrawerLayout) findViewById(R.id.drawer_layout));
	}	

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		//Only use the default view creation from SDK 11 on
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
				super.onCreateView(parent, name, context, attrs) : null;
	}

	/**
	 * Set up fragments stack and add them to hash map or if necessary
	 * restore stacks from old hash map
	 */
	private void setUpFragmentStack() {
		// Restore old fragments stacks
		if (getLastCustomNonConfigurationInstance() != null
				&& getLastCustomNonConfigurationInstance() instanceof FragmentStackSaveState) {
			// Reuses the map returned by onRetainCustomNonConfigurationInstance, so the same
			// fragment instances come back after a configuration change.
			mStacks = ((FragmentStackSaveState) getLastCustomNonConfigurationInstance())
					.getStacks();
		} else {
			// Add new fragment stacks to hash map
			mStacks = new HashMap<String, Stack<Fragment>>();
			mStacks.put(Tabs.A_FAVORITE_TAB, new Stack<Fragment>());
			mStacks.put(Tabs.B_CONNECTION_TAB, new Stack<Fragment>());
			mStacks.put(Tabs.C_DEPARTURE_TAB, new Stack<Fragment>());
			mStacks.put(Tabs.D_SMART_NUMBER_TAB, new Stack<Fragment>());
			mStacks.put(Tabs.E_LEGAL_NOTICE_TAB, new Stack<Fragment>());
		}
	}
	
	
	
	/**
	 * With shouldAdd false, the fragment is only shown and not pushed, as when reselecting a tab;
	 * either way it replaces whatever is in the container.
	 */
	public void pushFragments(String tag, Fragment fragment, boolean shouldAnimate, boolean shouldAdd) {
		if(shouldAdd) {
			mStacks.get(tag).push(fragment);
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		if(shouldAnimate) {
			ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		ft.replace(R.id.container, fragment);
		ft.commit();
	}
	
	public void popFragments() {
		// Takes the element below the top before popping; a stack of [root, a, b] shows a and
		// leaves [root, a]. The stack needs at least two elements.
		Fragment fragment = mStacks.get(mCurrentTab).elementAt(mStacks.get(mCurrentTab).size() - 2);
		mStacks.get(mCurrentTab).pop();
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction ft = manager.beginTransaction();
		ft.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		ft.replace(R.id.container, fragment);
		ft.commit();
	}
	
	public Fragment getCurrentRootFragment() {
		return mStacks.get(mCurrentTab).elementAt(0);
	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position) {

		// Tabs maps the drawer position to a tab id, e.g. position 1 to B_CONNECTION_TAB.
		String tabId = Tabs.getTabOfPosition(position);
		mCurrentTab = tabId;

		// An empty stack gets a new root fragment from Tabs; otherwise its last fragment is shown
		// again without being pushed a second time.
		if (mStacks.get(tabId).size() == 0) {
			pushFragments(tabId, Tabs.createFragment(position), false, true);
		} else {
			pushFragments(tabId, mStacks.get(tabId).lastElement(), false, false);
		}
	}
	

	public void onSectionAttached(String title) {
		mTitle = title;
		restoreActionBar();
	}

	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(mTitle);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result;
		// The main menu and the title are only set while the drawer is closed.
		if (!mNavigationDrawerFragment.isDrawerOpen()) {
			getMenuInflater().inflate(R.menu.main, menu);
			restoreActionBar();
			result = true;
		} else {
			result = super.onCreateOptionsMenu(menu);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// The map returned here is what setUpFragmentStack picks up in the next instance.
		return mStacks != null ? new FragmentStackSaveState(mStacks) : super
				.onRetainCustomNonConfigurationInstance();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the result only to the fragment shown in the current tab.
		if (mStacks.get(mCurrentTab).size() != 0) {
			mStacks.get(mCurrentTab).lastElement().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Above the root, the top fragment gets its own onBackPressed before it is popped. At the
		// root, a connection or departure search that has input is reset first. Only an empty
		// search root, or the root of any other tab, finishes the activity.
		if (mStacks.get(mCurrentTab).size() != 1) {
			(((AbstractContentFragment) mStacks.get(mCurrentTab).lastElement())).onBackPressed();
			popFragments();
		} else {
		    if (mCurrentTab.equals(Tabs.B_CONNECTION_TAB)
                    && mStacks.get(mCurrentTab).peek() instanceof ConnectionSearchFragment
                    && !((ConnectionSearchFragment) mStacks.get(mCurrentTab).peek()).isEmpty() ) {
		    	((ConnectionSearchFragment) mStacks.get(mCurrentTab).peek()).reset();
        	} else if (mCurrentTab.equals(Tabs.C_DEPARTURE_TAB)
                    && mStacks.get(mCurrentTab).peek() instanceof DeparturesMonitorSearchFragment
                    && !((DeparturesMonitorSearchFragment) mStacks.get(mCurrentTab).peek()).isEmpty() ) {
        		((DeparturesMonitorSearchFragment) mStacks.get(mCurrentTab).peek()).reset();
        	} else {
    			finish();
    			cleanupDatabase();
    		}
		}
	}

	/**
	 * Sends DBService a TYPE_CLEANUP_DB request with operation type 1 through DBServiceHelper.
	 */
	private void cleanupDatabase() {
		Intent intent = new Intent(this, DBService.class);
		intent.putExtra("RequestTyp", RequestType.TYPE_CLEANUP_DB);
		intent.putExtra("OperationType", 1);
		DBServiceHelper.getInstance().sendRequest(this, intent);
	}
}
