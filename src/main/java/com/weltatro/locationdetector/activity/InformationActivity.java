/*
 * Static help screen: it shows the information layout and reports the help label as its menu
 * exception id.
 */
package com.weltatro.locationdetector.activity;

import android.os.Bundle;

import com.weltatro.locationdetector.R;

public class InformationActivity extends AdMenuExtendedActivity {

    @Override
    public Integer getExceptMenuItemId() {
        return R.string.gotoHelp;
    }

    @Override
    protected void doOnCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_information);
    }
    
}
