/*
 * Shows one switch for analytics tracking: once injection has filled the tracker service, the
 * layout is set and the switch starts at the service's current enabled value. Each later toggle
 * writes its new state straight back to the service.
 */
package com.jalrevex.elviajero2016android.library.settings;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.analytics.TrackerService;

import javax.inject.Inject;

/** The app's settings: analytics tracking on or off. */
public class SettingsActivity extends Activity {
    @Inject TrackerService _trackerService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        setContentView(R.layout.settings);
        CompoundButton tracking = (CompoundButton) findViewById(R.id.settingsTracking);
        // The switch is set before the listener is attached, so this starting value is not written
        // back through the listener.
        tracking.setChecked(_trackerService.getTrackerEnabled());
        tracking.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                _trackerService.setTrackerEnabled(isChecked);
            }
        });
    }
}
