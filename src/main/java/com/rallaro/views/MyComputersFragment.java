/*
 * Shows the user's list of computers and starts a connection when one is tapped. onCreateView
 * builds a ComputerListController that gets different helper objects on large and small screens,
 * then sets up the action bar and, on phones only, the navigation drawer. Hosts are cached in
 * BiometricHelper.hosts. refreshHostList first redraws the adapter from that cache, then shows a
 * progress fragment and starts a background HostListTask. A non-null progressFragment blocks a
 * second fetch until hideProgressBar clears it. A tapped row goes through an optional biometric
 * check to handleHostStatus, which records the host in AppConfig and then acts on its status.
 */
package com.rallaro.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.view.GravityCompat;

import app.common.ActivityHost;
import app.common.AppState;
import app.common.DefaultTab;
import app.common.PaintState;
import app.common.TaggedDispatcher;
import app.computerlist.ComputerListController;
import app.computerlist.ComputerRow;
import app.computerlist.HostListTask;
import app.computerlist.ListenerRegistry;
import app.log.Logger2;
import app.pendo.PendoHelper;
import tasks.TaskCallback;
import app.ui.DrawerToggleListener;
import app.ui.MyComputersContainer;
import app.ui.MyComputersLauncher;
import app.ui.MyComputersNavigator;
import analytics.SegmentAnalytics;

import com.rallaro.RallaRoApplication;
import com.rallaro.R;
import com.rallaro.utils.AnalyticsHelper;
import com.rallaro.utils.CommonUtils;
import com.rallaro.utils.ResumableScreen;

import java.text.MessageFormat;
import java.util.ArrayList;

import config.AppConfig;
import state.BiometricHelper;
import app.config.ViewMode;

/**
 * ResumableScreen hooks: isAvailable always reports false, and refresh takes the fragment out of
 * the options menu.
 */
public class MyComputersFragment extends Fragment
        implements ResumableScreen {
    public ProgressBarFragment progressFragment;
    public Menu optionsMenu;
    public boolean loading = false;
    public ComputerListController computerAdapter = null;
    /**
     * Set once a connect has been started for an online host, so later taps don't start
     * authenticating again; onDestroy resets it.
     */
    public boolean connectPromptShown = false;
    /** Set while a host-list error dialog is up. */
    public boolean errorDialogShown = false;
    public View listView = null;
    public Fragment existingFragment = null;
    public ActionBar actionBar = null;
    public View actionBarView = null;
    public G2PBaseActivity activity = null;
    public DrawerToggleListener drawerToggle = null;
    public DrawerLayout drawerLayout = null;
    public boolean logoMode = false;

    @Override
    public final boolean isAvailable() {
        return false;
    }

    @Override
    public final void refresh() {
        if (optionsMenu != null) {
            optionsMenu.clear();
        }

        setHasOptionsMenu(false);
    }
	
	@Override
	public final void onAttach(Activity ac)
	{
        // The cast throws ClassCastException unless the host activity is a G2PBaseActivity; every
        // method that uses activity relies on this.
        this.activity = (G2PBaseActivity)ac;
		super.onAttach(ac);
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(RallaRoApplication.instance.largeScreen)
		{
			int newOrientation = newConfig.orientation;
			if((newOrientation == Configuration.ORIENTATION_LANDSCAPE) ||
					(newOrientation == Configuration.ORIENTATION_PORTRAIT))
			{
				// On large screens, a rotation while no fetch is running redraws the cached hosts
				// with the same initView, memberships, refreshView and detachView sequence that
				// refreshHostList uses, without starting a new fetch.
				if(progressFragment == null && computerAdapter != null)
				{
                    ActivityHost.getInstance().getClass();
                    if (BiometricHelper.getInstance().hosts != null)
                    {
                        computerAdapter.initView();
                        ActivityHost.getInstance().getClass();
                        computerAdapter.memberships = BiometricHelper.getInstance().hosts;
                        computerAdapter.refreshView();
                        computerAdapter.detachView();
                    }
				}
			}
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		Logger2.debug("MyComputersFragment:onCreate");
		
		super.onCreate(savedInstanceState);

		// Registers this fragment with the shared listener registry; onDestroy unregisters it, so
		// the two calls must stay paired.
		PaintState.getInstance().cache = this;
		ListenerRegistry r = (ListenerRegistry) ActivityHost.getInstance().listeners;
		r.registerListener(this);
    	setHasOptionsMenu(true);
	}

    @Override
	public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		menu.clear();
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first keeps items from an earlier screen from piling up with mycomputersmenu;
		// the menu is kept so updateActionBar and refresh can change it later.
		menu.clear();
		optionsMenu = menu;
		inflater.inflate(R.menu.mycomputersmenu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger2.debug("MyComputersFragment:onCreateView");
		
		if (container != null) {
			// Removing the container's existing views keeps only this list visible in the shared
			// container.
			container.removeAllViews();
		}
		
	    FragmentManager fm = activity.getSupportFragmentManager();
   		existingFragment = fm.findFragmentByTag("MyComputers");
   		
   		listView = inflater.inflate(R.layout.mycomputers_list, container, false);
   		
		if(RallaRoApplication.instance.largeScreen)
		{
			// The controller's arguments depend on screen size: large screens get a navigator and
			// two launchers with flag 1 and the shared view mode, phones get a container, a
			// navigator and a launcher with flag 0 and no view mode.
			computerAdapter = new ComputerListController(activity,
					new MyComputersNavigator(this),
					new MyComputersLauncher(this), 
					new MyComputersLauncher(this), 1);
            computerAdapter.viewMode = (ViewMode)BiometricHelper.getInstance().viewMode;
		}
		else
		{
			computerAdapter = new ComputerListController(activity,
					new MyComputersContainer(this),
					new MyComputersNavigator(this), 
					new MyComputersLauncher(this), 0);
			computerAdapter.viewMode = null;
			computerAdapter.modeSource = null;
		}
		
		computerAdapter.initView();
   		
		if(!RallaRoApplication.instance.largeScreen)
		{
			drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);  
			drawerToggle = new DrawerToggleListener(this, activity, drawerLayout, 0);

            // Set the drawer toggle as the DrawerListener
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.syncState();
            drawerLayout.setDrawerListener(drawerToggle);
            
            // The drawer opens automatically only while the preference is not "False". A missing
            // key reads as "True", so the drawer opens on first launch; writing "False" stops it
            // from opening again.
            if (!CommonUtils.prefs.getString("SHOW_DRAWER_KEY", "True").equals("False")) {
            	this.drawerLayout.openDrawer(GravityCompat.START);
        		SharedPreferences.Editor editor = CommonUtils.prefs.edit();
        		editor.putString("SHOW_DRAWER_KEY", "False");
                editor.commit();
        	}
		}
		
		this.actionBar = activity.getSupportActionBar();
		if (RallaRoApplication.instance.largeScreen)
		{
			//Set up the Action Bar for Tablet
			this.actionBar.setCustomView(null);
			// setDisplayOptions replaces the whole flag set, so tablet and phone each get their
			// own full mask here.
			this.actionBar.setDisplayOptions(16);
			
			this.actionBarView = activity.getLayoutInflater().inflate(R.layout.actionbar_mycomputers_tablet, null);
			this.actionBar.setCustomView(this.actionBarView);
			activity.clearToolbarInsets();
			this.actionBar.setDisplayHomeAsUpEnabled(false);
		}
		else
		{
			this.actionBar.setDisplayOptions(26);
			//Set up the Action Bar for Phone
			this.actionBarView = activity.getLayoutInflater().inflate(R.layout.actionbar_phone, null);
			this.actionBar.setCustomView(this.actionBarView);
			activity.clearToolbarInsets();
			this.actionBar.setDisplayHomeAsUpEnabled(true);
		}
		  
		String title = this.getString(R.string.my_Computers);
		// updateActionBar must run after actionBarView is inflated, because on phones it looks up
		// the logo view inside it.
		updateActionBar();
		
		PaintState paintState = PaintState.getInstance();
		DefaultTab currentTab = DefaultTab.kMyComputers;
		// currentTab is always kMyComputers here, so the switch always takes the kMyComputers
		// branch and stores 1 under DEFAULT_TAB.
		paintState.paint = currentTab;
		
		if (currentTab != DefaultTab.kSettings) {
			switch (currentTab) {
				case kMyComputers: {
					SharedPreferences.Editor editor = CommonUtils.prefs.edit();
		    		editor.putInt("DEFAULT_TAB", 1);
		            editor.commit();
					break;
				}
				default:
					break;
			}
		}
		
		ActivityHost.getInstance().getClass();
		if(BiometricHelper.getInstance().hosts == null)
		{
			// Nothing fetched yet: the first fetch starts here, behind the progress bar.
    		refreshHostList();
		}
		else
		{
			refreshHostList();
		}
		
		return listView;
	}
	
	@Override
	public final void onDestroy() {
		drawerLayout = null;
		this.drawerToggle = null;
		ListenerRegistry r = (ListenerRegistry) ActivityHost.getInstance().listeners;
		r.unregisterListener(this);
		
		// release runs before the field is cleared, so the controller's own cleanup happens while
		// it can still be reached.
		computerAdapter.release();
		computerAdapter = null;
		connectPromptShown = false;
		
		super.onDestroy();
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				// The refresh item does nothing while progressFragment is set, because
				// refreshHostList checks for it.
				refreshHostList();
				return true;
			default:
		}

		return super.onOptionsItemSelected(item);
	}
	  
	@Override
	public final void onStart()
	{
		 super.onStart(); 
		 if(progressFragment == null)
		 {
			 refreshHostList();
		 }
	}
	
	@Override
	public final void onStop()
	{
		BiometricHelper biometricHelper = BiometricHelper.getInstance();
		// A fetch that is still running is cancelled when the screen stops. Hiding the progress
		// bar afterwards clears progressFragment, so onStart can start a new fetch.
		AsyncTask task = (HostListTask) biometricHelper.hostListTask;
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			((HostListTask) biometricHelper.hostListTask).cancel(true);
		}
		hideProgressBar();
		super.onStop();
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fails fast if the page tracker was not initialized before this view appears.
        if (PendoHelper.instance == null) {
            throw new IllegalStateException("PendoHelper must be initialized first. Call PendoHelper.initialize(context) in Application.onCreate()");
        }

        PendoHelper.trackPage("ursa_computer_list_screen");
    }
	
	public static void onlineHostItemOnClick(MyComputersFragment fragment, View v)
	{
		ComputerRow computer = (ComputerRow)v.getTag();
		Logger2.debug("MyComputersFragment:onlineHostItemOnClick: Host status="+computer.status);
		
		AppState appState = new AppState(fragment.getActivity());
		// A one-element array lets the lambda store the availability result. The value is read
		// right after checkAvailability returns, so only a callback that runs before then counts;
		// otherwise it stays false and the biometric step is skipped.
		Boolean[] bools = new Boolean[1];
		bools[0] = false;
	    AppState tmpState = appState;
	    tmpState.availabilityCallback = available -> bools[0] = available;
	    tmpState.checkAvailability();
		
	    if (CommonUtils.isBiometricsEnabled() && bools[0]) {
		    tmpState = appState;
			// With biometrics on and available, the host is handled only in the success callback,
			// after authentication passes.
			tmpState.successCallback = () -> fragment.handleHostStatus(computer);
		    tmpState.authenticate();
		} else {
		    fragment.handleHostStatus(computer);
		} 
	}
	
	public final void handleHostStatus(ComputerRow computer) {
		AppConfig.getInstance().hostId = computer.id;
		AppConfig.getInstance().hostName = computer.name;
		// Only names that start with "MacOSX " plus a space count as Mac; "MacOSX" on its own
		// gives false.
		AppConfig.getInstance().isMac = computer.osName.startsWith("MacOSX ");
	
		SegmentAnalytics analytics = RallaRoApplication.instance.analytics;
		String hostId = Long.toString(computer.id);
		if (hostId != null) {
			analytics.setDisplayName(hostId);
		}
		
		int status = computer.status;
		// Status 11 asks for confirmation: the message is formatted with the host name, falls back
		// to the generic host string if formatting fails, and the connect button starts
		// authenticating.
		if (status == 11) {
			Context context = activity;
			AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(context);
			confirmDialogBuilder.setTitle(context.getString(R.string.host_Already_In_Session));
			String message = context.getString(R.string.InSessionAlert);
			try {
				Object[] arrayOfObject = new Object[1];
				arrayOfObject[0] = (String)AppConfig.getInstance().hostName;
				message = MessageFormat.format(message, arrayOfObject);
			}
			catch(Exception e)
			{
				message = MessageFormat.format(message, context.getString(R.string.hostComputer));
			}
			confirmDialogBuilder.setMessage(message);
			confirmDialogBuilder.setIcon(R.drawable.warning);
			confirmDialogBuilder.setPositiveButton(context.getString(R.string.connect_Button), 
					(dialog, which) -> TaggedDispatcher.getInstance().startAuthenticating());
			confirmDialogBuilder.setNegativeButton(context.getString(R.string.cancel_Button), null);
			AlertDialog alertDialog = confirmDialogBuilder.create();
			if(alertDialog != null)
			{
				alertDialog.show();
			}
		} else if ((status == 14) || (status == 13)) {
			Context context = getActivity();
			if((isAdded())&&(context != null))
			{
				AnalyticsHelper.getInstance().logEvent(context.getString(R.string.g2p_fir_en_my_computers), context.getString(R.string.g2p_fir_pn_connect_wake_online));
			}
			if(!connectPromptShown)
			{
				TaggedDispatcher dispatcher = TaggedDispatcher.getInstance();
				Intent intent = new Intent((G2PBaseActivity) dispatcher.activity, WakeOnLanActivity.class);
				((G2PBaseActivity) dispatcher.activity).startActivity(intent);
			}
		} else {
			Context context = getActivity();
 		    if((isAdded())&&(context != null))
 		    {
 		    	AnalyticsHelper.getInstance().logEvent(context.getString(R.string.g2p_fir_en_my_computers), context.getString(R.string.g2p_fir_pn_connect_online));
 		    }
 		   
 		    if(!connectPromptShown)
 		    {
 		    	TaggedDispatcher.getInstance().startAuthenticating();
 		    }
		    // Set after the first connect for any other status, so a repeated tap only logs the
		    // event.
		    connectPromptShown = true;
		}
	}
	
	public final void showProgressBar()
	{
		FragmentManager fm = activity.getSupportFragmentManager();
		
		FragmentTransaction ft = fm.beginTransaction();
		
		// The progress fragment is created once and reused. On large screens it is added only if
		// content_tablet exists, but progressFragment is assigned either way, and that value is
		// what refreshHostList and onStart check.
		if(progressFragment == null)
		{
			progressFragment = new ProgressBarFragment();
			
			if (RallaRoApplication.instance.largeScreen)
			{
				if(activity.findViewById(R.id.content_tablet) != null)
				{
					ft.add(R.id.content_tablet, progressFragment, (String) null);
				}
			}
			else
			{
				ft.add(R.id.content_frame, progressFragment, (String) null);
			}
		}
		else
		{
			ft.show(progressFragment);
		}
		// The commit is allowed to lose state because this can run after the activity has saved
		// its state; commit() would throw at that point.
		ft.commitAllowingStateLoss();
	}
	
	
	public final void hideProgressBar()
	{
		if(progressFragment != null)
		{
			FragmentManager fm = activity.getSupportFragmentManager();
			
			FragmentTransaction fmTrans = fm.beginTransaction();
			fmTrans.remove(progressFragment);
			fmTrans.commitAllowingStateLoss();
			
			// Clearing the field is what lets refreshHostList and onStart start another fetch.
			progressFragment = null;
		}
	}
	
	public final void updateActionBar()
	{
		if (!RallaRoApplication.instance.largeScreen)
		{
			// Logo mode shows the logo and hides the title and the menu group; otherwise the title
			// shows and the logo is gone. optionsMenu is null until onCreateOptionsMenu runs,
			// hence the null checks.
			if(logoMode)
			{
				this.actionBar.setDisplayShowTitleEnabled(false);
				
				View mIconView = this.actionBarView.findViewById(R.id.action_bar_logo);
				
				mIconView.setVisibility(View.VISIBLE);
				
				if(optionsMenu != null)
				{
					optionsMenu.setGroupVisible(R.id.mycomputers_menu_group, false);
				}
			}
			else
			{
				this.actionBar.setDisplayShowTitleEnabled(true);
				
				View mIconView = this.actionBarView.findViewById(R.id.action_bar_logo);
				mIconView.setVisibility(View.GONE);
				
				String m_title = this.activity.getString(R.string.my_Computers);
				this.actionBar.setTitle(m_title);
				
				if(optionsMenu != null)
				{
					optionsMenu.setGroupVisible(R.id.mycomputers_menu_group, true);
				}
			}
		}
	}
	
	public final void refreshHostList()
	{
		// Runs only when no fetch is showing progress. Cached hosts, which are null before the
		// first fetch, are drawn right away so the list doesn't sit empty while loading.
		if(!loading && progressFragment == null)
		{
            ActivityHost.getInstance().getClass();
			ArrayList oldComputers = BiometricHelper.getInstance().hosts;
			computerAdapter.memberships = oldComputers;
			computerAdapter.refreshView();
			computerAdapter.detachView();
			
			showProgressBar();
            ActivityHost.getInstance().getClass();
            BiometricHelper biometricHelper = BiometricHelper.getInstance();
            // Fetch the host list in the background
            AsyncTask task = new HostListTask((String)AppConfig.getInstance().sessionId, new TaskCallback(biometricHelper, 7));
            // The task is stored on the shared helper so onStop can find it and cancel it.
            biometricHelper.hostListTask = task;
            task.execute(new Void[0]);
		}
	}
}
