/*
 * Hosts three tabs (base info, graph, map) in a TabHost. Each tab is backed by a child fragment
 * that is created only the first time the tab is opened and is tagged with the tab name. The
 * base-info fragment gets innerHandler and sends back the elements map, time range and GPS count.
 * These values are handed to the graph and map fragments when they are created. Until that report
 * arrives numberGPS is negative, and the tab indicators swallow touches. setFileName has to be
 * called before tabs open, because the name is copied into each child's arguments.
 */
package com.ixlevio.mymoto.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.ixlevio.mymoto.R;
import com.ixlevio.mymoto.view.TitleBar;

import java.util.HashMap;

public class OBDDataHistoryTabsFragment extends Fragment implements TabHost.OnTabChangeListener {
	public final static String TAB_BASE_INFO = "baseInfo";
	public final static String TAB_GRAPH = "graph";
	public final static String TAB_MAP = "map";
	private static final String TAG = "FragmentTabs";
	private String fileName;
	private TabHost mTabHost;
	private int mCurrentTab;
	private View mRoot;
	private HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport> elements;
	static int lastTabId = R.id.tab_1;
	static String lastNameTab;
	/**
	 * -1 means the base-info fragment has not reported yet.
	 */
	int numberGPS = -1;
	long timeStart,timeStop;

	/**
	 * Message 1: obj is a Bundle holding "elements", "timeStart" and "timeStop", and arg1 is the
	 * GPS count.
	 */
	Handler innerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					final Bundle bundle = (Bundle)msg.obj;
					elements = (HashMap<String, OBDDataHistoryGeneralInfoFragment.ElementSupport>)bundle.getSerializable("elements");
					timeStart = bundle.getLong("timeStart");
					timeStop  = bundle.getLong("timeStop");
					numberGPS = msg.arg1;
					break;
			}
		}
	};

	@Override
	public void onAttach(Activity activ) {
		super.onAttach(activ);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.obd_data_history_tabs_fragment, null);
		((TitleBar)mRoot.findViewById(R.id.title_bar)).setTypeActivity(R.layout.obd_data_history_tabs_fragment);

		mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);

		setupTabs();

		return mRoot;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps this instance across configuration changes so the received elements and counts
		// survive.
		setRetainInstance(true);
		for(int i = 0 ;i<mTabHost.getTabWidget().getChildCount();i++) {
			mTabHost.getTabWidget().getChildAt(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.bgr_1));
			mTabHost.getTabWidget().getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes the touch, so tabs cannot be switched while
					// numberGPS is negative.
					return numberGPS<0;
				}
			});
		}
		mTabHost.getTabWidget().getChildAt(mCurrentTab).setBackgroundColor(1);
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(mCurrentTab);

		// Loads the base-info fragment, whose handler report the other tabs depend on.
		updateTab(TAB_BASE_INFO, R.id.tab_1);
	}

	private void setupTabs() {
		// setup() must run before addTab when the TabHost comes from a layout rather than a
		// TabActivity.
		mTabHost.setup(); // важно!
		mTabHost.addTab(newTab(TAB_BASE_INFO, R.string.tab_info,R.id.tab_1));
		mTabHost.addTab(newTab(TAB_GRAPH, R.string.tab_graph,R.id.tab_2));
		mTabHost.addTab(newTab(TAB_MAP, R.string.tab_map,R.id.tab_3));
	}

	private TabHost.TabSpec newTab(String tag, int labelId, int tabContentId) {
		Log.d(TAG, "buildTab(): tag=" + tag);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(getString(labelId));
		tabSpec.setContent(tabContentId);
		return tabSpec;
	}

	@Override
	public void onTabChanged(String tabId) {
		// Resets the old tab's background before mCurrentTab changes. Indices 0, 1 and 2 follow
		// the order of setupTabs.
		mTabHost.getTabWidget().getChildAt(mCurrentTab).setBackgroundDrawable(getResources().getDrawable(R.drawable.bgr_1));
		Log.d(TAG, "onTabChanged(): tabId=" + tabId);
		if (TAB_BASE_INFO.equals(tabId)) {
			updateTab(tabId, R.id.tab_1);
			mCurrentTab = 0;
		}
		if (TAB_GRAPH.equals(tabId)) {
			updateTab(tabId, R.id.tab_2);
			mCurrentTab = 1;
		}
		if (TAB_MAP.equals(tabId)) {
			updateTab(tabId, R.id.tab_3);
			mCurrentTab = 2;
		}
		mTabHost.getTabWidget().getChildAt(mCurrentTab).setBackgroundColor(16777216);
	}
	OBDDataHistoryGraphFragment graphFragment;
	/**
	 * A fragment is created only if none with this tag exists. Later visits reuse it, so graph and
	 * map keep the elements they had when first opened.
	 */
	private void updateTab(String tabId, int placeholder) {
		FragmentManager fm = getFragmentManager();
		lastNameTab = tabId;
		lastTabId = placeholder;
		if (fm.findFragmentByTag(tabId) == null) {
			Bundle b = new Bundle();
			b.putString("fileName",fileName);
			if (tabId.equals(TAB_MAP)) {
				OBDDataHistoryFragmentMap dataHistoryFragmentMap = new OBDDataHistoryFragmentMap();
				dataHistoryFragmentMap.setArguments(b);
				dataHistoryFragmentMap.setElements(elements,numberGPS);
				fm.beginTransaction()
						.replace(placeholder, dataHistoryFragmentMap, tabId)
						.commit();
			} else if (tabId.equals(TAB_GRAPH)) {
				graphFragment = new OBDDataHistoryGraphFragment();
				graphFragment.setArguments(b);
				graphFragment.setElements(elements,numberGPS,timeStart,timeStop);
				fm.beginTransaction()
						.replace(placeholder, graphFragment, tabId)
						.commit();
			} else if (tabId.equals(TAB_BASE_INFO)) {
				OBDDataHistoryGeneralInfoFragment dataHistoryGeneralInfoFragment = new OBDDataHistoryGeneralInfoFragment();
				dataHistoryGeneralInfoFragment.setArguments(b);
				dataHistoryGeneralInfoFragment.setTabsFragmentHandler(innerHandler);
				fm.beginTransaction()
						.replace(placeholder, dataHistoryGeneralInfoFragment, tabId)
						.commit();
			}

		}
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
