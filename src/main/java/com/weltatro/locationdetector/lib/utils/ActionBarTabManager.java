/*
 * Process-wide singleton that manages action bar tabs for one activity at a time and doubles as a
 * key-value store for tab fragments. Callers call setActivity first, because addTab, build and the
 * navigation methods all use the stored activity and tab list. Then they register tabs with addTab
 * and call build to put the add-immediately ones on the action bar. switchToTab adds a deferred
 * tab on demand, and removeOtherTemporary takes temporary tabs off again. Tabs are matched
 * everywhere by their displayed text. onTabSelected records the last selection so that build(true)
 * can restore it.
 */
package com.weltatro.locationdetector.lib.utils;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;

import com.weltatro.locationdetector.lib.listeners.CommonTabListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionBarTabManager {

	/**
	 * Shared key names, used for example by ForegroundNavigationService as the intent extra key
	 * for the selected location.
	 */
	public static String READ_ONLY = "readOnly";

	public static String SELECTED_LOCATION = "selectedLocation";

	public static String MAP_STATE = "mapState";

	public static String ALL_LOCATIONS = "allLocations";

	public static String MAP_MANAGER = "mapManager";

	public static String BANNER_AVAILABLE = "bannerAvailable";

	private ProcessTabSelection processTabSelection;

	/**
	 * Per-fragment-class data maps, created lazily by setData; kept apart from dataForAll, which
	 * serves calls with a null fragment class.
	 */
	private Map<Class<? extends Fragment>, Map<String,Object>> data = new ConcurrentHashMap<Class<? extends Fragment>, Map<String, Object>>();

	private Map<String, Object> dataForAll = new HashMap<String, Object>();

	private Activity activity;

	public void setProcessTabSelection(ProcessTabSelection processTabSelection) {
		this.processTabSelection = processTabSelection;
	}

	/**
	 * Registration record for one tab: its action bar Tab, display text used for matching,
	 * optional insert position, and whether it is shown at build time and removable as temporary.
	 */
	private final class TabsInfo {

		private String tabText;

		private Tab tab;

		private Integer index;

		private boolean addImmediately;

		private boolean temporary;

		public boolean isAddImmediately() {
			return addImmediately;
		}

		public void setAddImmediately(boolean addImmediately) {
			this.addImmediately = addImmediately;
		}

		public boolean isTemporary() {
			return temporary;
		}

		public void setTemporary(boolean temporary) {
			this.temporary = temporary;
		}

		public String getTabText() {
			return tabText;
		}

		public void setTabText(String tabText) {
			this.tabText = tabText;
		}

		public Tab getTab() {
			return tab;
		}

		public void setTab(Tab tab) {
			this.tab = tab;
		}

		public Integer getIndex() {
			return index;
		}

		public void setIndex(Integer index) {
			this.index = index;
		}
	}

	private List<TabsInfo> tabs;

	private static ActionBarTabManager instance;

	private String lastSelectedTab;

	private ActionBarTabManager() {

	}

	public static synchronized ActionBarTabManager getInstance() {
		if (instance == null) {
			instance = new ActionBarTabManager();
		}
		return instance;
	}

	/**
	 * The tab list is replaced only when a different activity is passed, so calling again with the
	 * same activity keeps existing registrations.
	 */
	public synchronized void setActivity(Activity activity) {
		if (this.activity != activity) {
			this.activity = activity;
			tabs = new CopyOnWriteArrayList<TabsInfo>();
		}
	}

	public synchronized void cleanUpTabs(Activity activity) {
		if (activity != null) {
			activity.getActionBar().removeAllTabs();
		}
	}

	/**
	 * Add tab to tabs list but do not add it to action bar
	 * 
	 * @param addImmediately
	 *            if true then tab is added during the build phase in other case it is added on fly on request with {@link ActionBarTabManager#switchToTab(int)}
	 */
	public synchronized <T extends Fragment> void addTab(int textRId, Class<T> tabFragmentClass, boolean addImmediately, boolean temporary, Integer index) {
		// The tab is created now but only put on the action bar by build; its listener gets the
		// resolved text and fragment class.
		Tab tab = activity.getActionBar().newTab().setText(textRId).setTabListener(new CommonTabListener<T>(activity, activity.getString(textRId), tabFragmentClass));

		TabsInfo tInfo = new TabsInfo();
		tInfo.setAddImmediately(addImmediately);
		tInfo.setTab(tab);
		tInfo.setTabText(activity.getString(textRId));
		tInfo.setIndex(index);
		tInfo.setTemporary(temporary);
		tabs.add(tInfo);
	}

	/**
	 * Process tabs list and add the tabs to action bar
	 */
	public void build(boolean navigateToLastSelectedTab) {
		synchronized (this) {

			// Captured before any tabs are added, so the tab restored afterwards is the one
			// recorded when build began even if selection callbacks fire during the additions.
			String tabToSelect = this.lastSelectedTab;

			ActionBar actionBar = activity.getActionBar();

			for (TabsInfo tabInfo : tabs) {
				boolean existing = false;
				// Tabs already on the action bar with the same text are skipped, so build can be
				// called repeatedly without duplicates.
				for (int j = 0; j < actionBar.getTabCount(); ++j) {
					Tab t = actionBar.getTabAt(j);
					if (tabInfo.getTabText().equals(t.getText())) {
						existing = true;
						break;
					}
				}
				if (!existing && tabInfo.isAddImmediately()) {
					// A non-negative index inserts at that position, e.g. index 0 puts the tab
					// first; a null or negative index appends it.
					if (tabInfo.getIndex() != null && tabInfo.getIndex() >= 0) {
						actionBar.addTab(tabInfo.getTab(), tabInfo.getIndex().intValue());
					} else {
						actionBar.addTab(tabInfo.getTab());
					}
				}
			}

			if (navigateToLastSelectedTab) {
				navigateToTab(tabToSelect);				
			}
		}
	}

	/**
	 * Open tab with specified text rid and add it if it is not from add immediately list
	 */
	public void switchToTab(int textId) {
		synchronized (this) {
			String text = activity.getString(textId);
			
			for (TabsInfo tabInfo : tabs) {
				// Only a deferred tab is promoted; build(false) then adds it without restoring the
				// previous selection, and the lock is reentrant, so the nested synchronized call
				// proceeds.
				if (text.equals(tabInfo.getTabText()) && !tabInfo.isAddImmediately()) {
					tabInfo.setAddImmediately(true);
					build(false);
					break;
				}
			}
			
			// Runs whether or not a tab was promoted, so an already visible tab is simply
			// selected.
			navigateToTab(text);
		}
	}
	
	public void onTabSelected(String tabText) {
		// Remembered for build(true); the optional callback is told afterwards.
		this.lastSelectedTab = tabText;
		
		if (processTabSelection != null) {
			processTabSelection.onTabSelected(tabText);
		}
	}

	public void navigateToTab(String tabText) {
		synchronized (this) {
			// A null text, or text matching no tab on the action bar, leaves the selection
			// unchanged; the first matching tab wins.
			if (tabText != null) {
				ActionBar actionBar = activity.getActionBar();

				for (int i = 0; i < actionBar.getTabCount(); ++i) {
					Tab t = actionBar.getTabAt(i);
					if (tabText.equals(t.getText())) {
						
						actionBar.setSelectedNavigationItem(i);
						break;
					}
				}
			}
		}
	}
	
	public void removeOtherTemporary(String currentText) {
		synchronized (this) {
			ActionBar actionBar = activity.getActionBar();

			for (TabsInfo tabInfo : tabs) {
				if (!currentText.equals(tabInfo.getTabText())) {
					if (tabInfo.isTemporary()) {
						for (int j = 0; j < actionBar.getTabCount(); ++j) {
							Tab t = actionBar.getTabAt(j);
							if (tabInfo.getTabText().equals(t.getText())) {							
								// Resetting addImmediately keeps later build calls from re-adding
								// the tab, while switchToTab can still bring it back.
								tabInfo.setAddImmediately(false);
								actionBar.removeTabAt(j);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Use global tab fragment manager to store data for tab fragments
	 */
	public synchronized <E extends Fragment> void setData(String key, Object value, Class<E> tabFragmentClass) {
		Map<String, Object> m;

		// A null fragment class writes to the shared map; otherwise the class's map is created on
		// first use.
		if (tabFragmentClass != null) {
			m = data.get(tabFragmentClass);
			if (m == null) {
				m = new HashMap<String, Object>();
				data.put(tabFragmentClass, m);
			}

		} else {
			m = dataForAll;
		}
		m.put(key, value);
	}

	/**
	 * Use global tab fragment manager to read data stored for tab fragments
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T, E extends Fragment> T getData(String key, Class<T> typeClass, Class<E> tabFragmentClass) {
		Map<String, Object> m;

		// A per-class lookup does not fall back to the shared map, so a value stored with a null
		// class is found only with a null class.
		if (tabFragmentClass != null) {
			m = data.get(tabFragmentClass);
			if (m == null) {
				return null;
			}
		} else {
			m = dataForAll;
		}

		Object value = m.get(key);
		// Returns null for a missing key, a null value or a value of another type, instead of
		// failing on the cast.
		if (value != null && typeClass.isInstance(value)) {
			return (T) value;
		} else {
			return null;
		}
	}
}
