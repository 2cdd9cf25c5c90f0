/*
 * Runs voice navigation as a foreground service. Each start command builds a notification,
 * creating a channel first on Android 8 and later, and promotes the service to the foreground. It
 * then reads the destination LocationInfo from the intent extra keyed by
 * ActionBarTabManager.SELECTED_LOCATION and hands it to the shared VoiceNavigationListener, or
 * stops itself if none is present. onDestroy stops navigation on that same listener instance, and
 * binding is not offered.
 */
package com.weltatro.locationdetector.lib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.weltatro.locationdetector.lib.R;
import com.weltatro.locationdetector.lib.activity.FakeActivity;
import com.weltatro.locationdetector.lib.entity.LocationInfo;
import com.weltatro.locationdetector.lib.listeners.VoiceNavigationListener;
import com.weltatro.locationdetector.lib.utils.ActionBarTabManager;

public class ForegroundNavigationService extends Service {

	/**
	 * Used both as the notification channel id and as its builder key, so the two must stay equal.
	 */
	public static String CHANNEL_NAME = "ForegroundNavigationService";


	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent fakeIntent = new Intent(this, FakeActivity.class);

		// Tapping the notification opens FakeActivity; request code 315 with no flags identifies
		// this PendingIntent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 315, fakeIntent, 0);


		Notification notification;
		// Notification channels exist only from Android 8 (O), so the builder there needs a
		// channel id while older versions use the channel-less constructor.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_NAME, getString(R.string.useVoiceActive), NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setDescription(getString(R.string.useVoiceActive));
			notificationManager.createNotificationChannel(notificationChannel);

			notification = new NotificationCompat.Builder(this, CHANNEL_NAME)
					.setContentIntent(contentIntent)
					.setContentText(getString(R.string.useVoiceActive))
					.setSmallIcon(R.drawable.ic_flag)
					.build();
		} else {
			notification = new NotificationCompat.Builder(this)
					.setContentIntent(contentIntent)
					.setContentText(getString(R.string.useVoiceActive))
					.setSmallIcon(R.drawable.ic_flag)
					.build();
		}
		// Called before the extras are checked, so even a start without a location has entered the
		// foreground before stopSelf runs.
		startForeground(19737, notification);

		LocationInfo locationInfo = null;
		// A sticky restart delivers a null intent, so the extra read throws here; the catch leaves
		// locationInfo null and the service stops itself below.
		try {
			locationInfo = (LocationInfo) intent.getSerializableExtra(ActionBarTabManager.SELECTED_LOCATION);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (locationInfo != null) {
			startNavigation(locationInfo);
		} else {
			stopSelf();
		}

		// START_STICKY asks the system to recreate the service after it is killed; that restart
		// arrives with a null intent and ends in stopSelf.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Uses the application context so the same listener instance started in startNavigation is
		// the one stopped.
		VoiceNavigationListener.getInstance(getApplicationContext()).stopNavigation();
		super.onDestroy();
	}

	private void startNavigation(LocationInfo info) {
		// The destination is set before starting, so navigation begins with this location.
		VoiceNavigationListener.getInstance(getApplicationContext()).setLocationInfo(info);
		VoiceNavigationListener.getInstance(getApplicationContext()).startNavigation();
	}
}
