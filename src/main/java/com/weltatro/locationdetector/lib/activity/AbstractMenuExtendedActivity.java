package com.weltatro.locationdetector.lib.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.commands.LibCommandFactory;
import com.weltatro.locationdetector.lib.config.ApplicationCommonConfiguration;
import com.weltatro.locationdetector.lib.listeners.GpsIndicatorListener;
import com.weltatro.locationdetector.lib.listeners.LocationPublisher;
import com.weltatro.locationdetector.lib.utils.ActivitiesManager;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract activity with control GPS unit status.
 *
 */
public abstract class AbstractMenuExtendedActivity extends Activity implements MenuExtendedActivity,
    GpsIndicatorContainer {
  private View gpsIndicator;
  private GpsIndicatorListener indicatorListener;
  protected LocationListener listener;
  private ScreenBroadcastReceiver screenBroadcastReceiver;

  @Override
  public List<String> getMenuItems() {
    List<String> values = new ArrayList<String>();

    values.add(getString(R.string.menu_start));
    values.add(getString(R.string.menu_stop));
    values.add(getString(R.string.menu_rate));
    values.add(getString(R.string.menu_exit));

    return values;
  }

  @Override
  public void onMenuItemSelected(String value) {
    if (getString(R.string.menu_start).equals(value)) {
      LocationPublisher.getInstance().setGpsEnabled(true);
      // The handle held from onStart is released, or the updates would outlive every screen.
      LocationPublisher.getInstance().stopListener(listener);
      // Kept so doDeinit can stop this listener when the screen turns off or the activity stops.
      listener = LocationPublisher.getInstance().startListener();
    } else if (getString(R.string.menu_stop).equals(value)) {
      LocationPublisher.getInstance().setGpsEnabled(false);
    } else if (getString(R.string.menu_rate).equals(value)) {
      Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getRateApplicationUrl()));
      startActivity(browserIntent);
    } else if(getString(R.string.menu_exit).equals(value)) {
      // remember current activity before executing the exit command
      ActivitiesManager.getInstance().addActivityToStack(this);
      // Runs after this activity is pushed, so the exit command can reach it.
      LibCommandFactory.createExitCommand().execute();
    }
  }

  /**
   * The permission asked for by {@link LocationPublisher#startListener()} comes back here: once
   * granted, the listener starts again, as the menu's Start GPS does.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == LocationPublisher.PERMISSION_ACCESS_FINE_LOCATION && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED
        && LocationPublisher.getInstance().getGPSEnabled()) {
      LocationPublisher.getInstance().stopListener(listener);
      listener = LocationPublisher.getInstance().startListener();
    }
  }

  @Override
  public View getGpsIndicator() {
    // Looked up lazily; stays null, and is looked up again, until the layout holding
    // R.id.gpsIndicator is set.
    if (gpsIndicator == null) {
      gpsIndicator = findViewById(R.id.gpsIndicator);
    }

    return gpsIndicator;
  }
  
  /**
   * On create activity's method.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // update location publisher context if it has none
    if (LocationPublisher.getInstance().getContext() == null) {
      // Only the first activity to get here becomes the publisher's context; later activities
      // leave it unchanged.
      LocationPublisher.getInstance().setContext(this);
    }

    // doOnCreate must call setContentView first, because initGoto and initMenu look up buttons in
    // that layout.
    doOnCreate(savedInstanceState);
    
    ActivityInitializer initializer = getActivityInitializer();
    initializer.initGoto(this);
    initializer.initMenu(this);
  }
  
  /**
   * Do onCreate initialization. Must be overridden in children.
   * 
   * @param savedInstanceState
   *          Bundle {@link Activity#onCreate(Bundle)}.
   */
  protected abstract void doOnCreate(Bundle savedInstanceState);
  
  /**
   * Do initialization and start listening location updates.<br>
   * <br>
   * {@link LocationListener} is managed by {@link LocationPublisher}.
   */
  @Override
  protected void onStart() {
    doInit();

    screenBroadcastSubscribe();
    
    EasyTracker.getInstance(this).activityStart(this);
    
    // The flag is added only when enabled, but onStop always clears it.
    if (ApplicationCommonConfiguration.getInstance().getKeepScreenEnabled()) {
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    super.onStart();
  };

  /**
   * Stop listening location updates.
   * 
   * {@link LocationListener} is managed by {@link LocationPublisher}.
   */
  @Override
  protected void onStop() {
    doDeinit();
    
    screenBroadcastUnsubscribe();
    
    EasyTracker.getInstance(this).activityStop(this);

    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    super.onStop();
  };
  
  private void doInit() {
	// A SCREEN_ON broadcast can call this while already initialized; deinitializing first keeps
	// the indicator from being subscribed twice.
	if (indicatorListener != null) {
		doDeinit();
	}
	
    indicatorListener = new GpsIndicatorListener(this);
    LocationPublisher.getInstance().addLocationSubscriber(indicatorListener);
    
    // Location updates restart only if GPS was left enabled through the menu or elsewhere.
    if (LocationPublisher.getInstance().getGPSEnabled()) {
      // listener is managed by LocationPublisher
      listener = LocationPublisher.getInstance().startListener();
    }
    
  }
  
  private void doDeinit() {
	// listeners can be null if already deinitialized (e.g., screen turned off)
    LocationPublisher.getInstance().removeLocationSubscriber(indicatorListener);
    LocationPublisher.getInstance().stopListener(listener);
    indicatorListener = null;
    listener = null;
  }
  
  /**
   * Start screen on/off subscription: {@link Intent#ACTION_SCREEN_ON} and
   * {@link Intent#ACTION_SCREEN_OFF} intents.
   * 
   * Call this method from {@link #onStart()}.
   */
  private void screenBroadcastSubscribe() {
	// just in case:
	screenBroadcastUnsubscribe();

	screenBroadcastReceiver = new ScreenBroadcastReceiver();
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);

    registerReceiver(screenBroadcastReceiver, intentFilter);
  }
  
  /**
   * Unsubscribe screen on/off intents. Call this from {@link #onStop()}.
   */
  private void screenBroadcastUnsubscribe() {
	if (screenBroadcastReceiver != null) {
      unregisterReceiver(screenBroadcastReceiver);
	  screenBroadcastReceiver = null;
    }
  }
  
  private class ScreenBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// The receiver is registered only between onStart and onStop, so screen on/off pauses and
		// resumes updates only for a started activity.
		if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			doInit();
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			doDeinit();
		}
	}
  
  }
  
  protected abstract String getRateApplicationUrl();
  
  protected abstract ActivityInitializer getActivityInitializer();
  
  
 }
