/*
 * Checks that the settings screen's tracking switch opens in the tracker service's current enabled
 * state, and that clicking the switch flips that state.
 */
package com.jalrevex.elviajero2016android.library.settings;

import static com.jalrevex.elviajero2016android.LibraryActivityTest.graph;
import static org.junit.Assert.assertEquals;

import android.widget.CompoundButton;

import com.jalrevex.elviajero2016android.R;
import com.jalrevex.elviajero2016android.analytics.TrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Test
    public void trackingSwitchFollowsAndSetsTheTracker() {
        TrackerService tracker = graph(TrackerService.class);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        CompoundButton tracking = activity.findViewById(R.id.settingsTracking);
        // The starting state is read rather than fixed, so the test holds whichever way tracking
        // starts.
        boolean enabled = tracker.getTrackerEnabled();
        assertEquals(enabled, tracking.isChecked());
        tracking.performClick();
        assertEquals(!enabled, tracker.getTrackerEnabled());
    }
}
