/*
 * Navigation setup for the demo build. On top of the base initializer, it makes the top panel open
 * a dialog offering the full version, and it maps each navigation menu label to the screen it
 * opens. A positive answer runs the command from CommandFactory.createGotoFullApplicationCommand;
 * a negative one only closes the dialog. Menu selection compares the chosen item's text with
 * string resources, so a label with no match opens nothing.
 */
package com.weltatro.locationdetector.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.weltatro.locationdetector.R;
import com.weltatro.locationdetector.commands.CommandFactory;
import com.weltatro.locationdetector.lib.activity.ActivityInitializer;
import com.weltatro.locationdetector.lib.activity.MenuExtendedActivity;

public class DemoActivityInitializer extends ActivityInitializer {

	@Override
	public void initGoto(final MenuExtendedActivity menuExtendedActivity) {
		
		// Keeps the base setup, which runs before the top panel gets its handler below.
		super.initGoto(menuExtendedActivity);
		
		// The cast assumes every MenuExtendedActivity passed in is an Activity; otherwise it
		// throws ClassCastException.
		final Activity activity = (Activity) menuExtendedActivity;

		ImageView topPanel = (ImageView) activity.findViewById(R.id.topPanel);
		
		topPanel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
		        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		        // Not cancelable, so the back key cannot dismiss it; the user must pick one of the
		        // two buttons.
		        builder.setMessage(activity.getString(R.string.messageAskToGetFullVersion))
		               .setCancelable(false)
		               .setPositiveButton(activity.getString(R.string.dialogPositiveButtonLabel), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                	   CommandFactory.createGotoFullApplicationCommand(activity).execute();
		                   }
		               })
		               .setNegativeButton(activity.getString(R.string.dialogNegativeButtonLabel), new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
		                        dialog.cancel();
		                   }
		               });
		        AlertDialog alert = builder.create();
		        alert.show();
				
			}
		});
	}

	/**
	 * Matching uses String.equals, so a branch matches only when item is a String with the same
	 * text as the resource; a CharSequence of another type never matches. The branches differ only
	 * in the target class.
	 */
	@Override
	protected void gotoActivity(Activity activity, CharSequence item) {
        //starting location detection activity
        if (activity.getString(R.string.gotoDetectorScreen).equals(item)) {
        	Intent intent = new Intent(activity,
                    LocationDetectorActivity.class);
        	// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the screen to the
        	// front of the task instead of stacking a new one; every branch below uses it the same
        	// way.
        	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	CommandFactory.createGotoActivityCommand(activity, intent).execute();
        } else if (activity.getString(R.string.gotoLocationList).equals(item)) {
            //starting location list activity
            Intent intent = new Intent(activity,
                    ListLocationsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CommandFactory.createGotoActivityCommand(activity, intent).execute();
        } else if (activity.getString(R.string.gotoHelp).equals(item)) {
            //starting help activity
            Intent intent = new Intent(activity,
                    InformationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CommandFactory.createGotoActivityCommand(activity, intent).execute();
        } 
        else if (activity.getString(R.string.gotoMap).equals(item)) {
            //starting map activity
            Intent intent = new Intent(activity,
                    ShowOnMapActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CommandFactory.createGotoActivityCommand(activity, intent).execute();
        }
        else if (activity.getString(R.string.gotoCompass).equals(item)) {
            //starting compass activity
            Intent intent = new Intent(activity,
                    CompassActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CommandFactory.createGotoActivityCommand(activity, intent).execute();
        } else if (activity.getString(R.string.gotoConfig).equals(item)) {
            //starting configuration activity
            Intent intent = new Intent(activity,
                    AppCommonConfigurationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            CommandFactory.createGotoActivityCommand(activity, intent).execute();
        }
	}

}
