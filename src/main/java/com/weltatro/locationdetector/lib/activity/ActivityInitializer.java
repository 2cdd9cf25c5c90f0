/*
 * Wires a screen's goto and menu image buttons to pick-list dialogs. The goto dialog lists the
 * labels of every screen id in allActivities except the one the calling screen names, and hands
 * the chosen label to the subclass's gotoActivity. The menu dialog lists the screen's own menu
 * items and passes the chosen one back to onMenuItemSelected. Both methods need the screen's
 * layout already set, since they look up the buttons by id.
 */
package com.weltatro.locationdetector.lib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.weltatro.locationdetector.lib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ActivityInitializer {

	/**
	 * The order here is the order of the goto dialog; the ids are string resources, used both for
	 * the labels and as the values getExceptMenuItemId returns.
	 */
	protected List<Integer> allActivities = Arrays.asList(R.string.gotoDetectorScreen, R.string.gotoLocationList,
		      R.string.gotoMap, R.string.gotoCompass, R.string.gotoConfig, R.string.gotoHelp);

	
	
	/**
	   * Initialize goto button of the {@link Activity}. Goto button is initialized
	   * in every application's screen.
	   */
	public void initGoto(final MenuExtendedActivity menuExtendedActivity) {
	    // The argument must also be an Activity, or this cast throws ClassCastException.
	    final Activity activity = (Activity) menuExtendedActivity;
		ImageView goToButton = (ImageView) activity.findViewById(R.id.goToButton);
	    goToButton.setOnClickListener(new View.OnClickListener() {

	      @Override
	      public void onClick(View v) {
	      
	        // Items are rebuilt on each click, and the array is final so the item listener can map
	        // the tapped index back to its label.
	        final String[] items = generateActivitiesMenu(activity,menuExtendedActivity.getExceptMenuItemId());

	        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialogGotoOperationHeader));
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	          
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	            // gotoActivity receives the label text, not the resource id, so subclasses must
	            // match on the string.
	            gotoActivity(activity,items[which]);
	          }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
	      }
	    });
	  }

	  /**
	   * Initialize menu button of the {@link Activity}. Menu button is
	   * initialized in every application's screen.
	   */
	  public void initMenu(final MenuExtendedActivity menuExtendedActivity) {
	    final Activity activity = (Activity) menuExtendedActivity;
	    
		ImageView menuButton = (ImageView) activity.findViewById(R.id.menuButton);
	    menuButton.setOnClickListener(new View.OnClickListener() {

	      @Override
	      public void onClick(View v) {
	    	  
	    	  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	        builder.setTitle(activity.getString(R.string.dialogChooseOperationHeader));
	        final String[] items = menuExtendedActivity.getMenuItems().toArray(
	            new String[menuExtendedActivity.getMenuItems().size()]);
	        builder.setItems(items, new DialogInterface.OnClickListener() {
	          
	          @Override
	          public void onClick(DialogInterface dialog, int which) {
	        	  menuExtendedActivity.onMenuItemSelected(items[which]);
	          }
	        });
	        AlertDialog alert = builder.create();
	        alert.show();
	      }
	    });
	  }
	  
	  /**
	   * Generate menu items.
	   * 
	   * @param exceptId
	   *          Application's menu item which will be skipped (e.g.,
	   *          application's current screen). If <code>null</code> is passed,
	   *          current screen won't be skipped.
	   */
	  private String[] generateActivitiesMenu(final Activity activity, Integer exceptId) {
	    // A copy is needed because Arrays.asList is fixed-size and rejects remove; the copy also
	    // leaves allActivities whole for the next click.
	    List<Integer> ids = new ArrayList<Integer>(allActivities);
	    
		if (exceptId != null) {
	      // exceptId is an Integer, so this removes by value, not by index; for example,
	      // gotoConfig turns six ids into five, while an id not in the list leaves all six.
	      ids.remove(exceptId);
	    }
	    
		String[] values = new String[ids.size()];
	    int i = 0;
	    
		for (Integer id : ids) {
	      values[i] = activity.getString(id);
	      i++;
	    }
	    
		return values;
	  }
	  
	  protected abstract void gotoActivity(Activity activityToFinish,CharSequence selection);
}
