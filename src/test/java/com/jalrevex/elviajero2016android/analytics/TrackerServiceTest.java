/*
 * Uses the TrackerService and AnalyticsStandIn from the application graph to check that a custom
 * event reaches analytics with its name and custom variable. Once tracking is turned off, a URL
 * click records nothing and the enabled signal fires exactly once, with false. A freshly built
 * TrackerService on the same context then reads the off setting back.
 */
package com.jalrevex.elviajero2016android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.jalrevex.elviajero2016android.MainApplication;
import com.jalrevex.elviajero2016android.signal.SignalFactory;
import com.jalrevex.elviajero2016android.stubs.AnalyticsStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dagger.ObjectGraph;

@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {
    @Test
    public void trackingSendsEventsUntilTurnedOffAndTheChoiceIsKept() {
        final ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        final TrackerService tracker = graph.get(TrackerService.class);
        final AnalyticsStandIn analytics = graph.get(AnalyticsStandIn.class);
        final List<Boolean> signalled = new ArrayList<Boolean>();
        // Records every value the enabled signal sends, so the test can assert it fired only once,
        // with false.
        tracker.getTrackerEnabledSignal().add(signalled::add);

        // The eighth argument, "v1", is expected to land under customVariable1.
        tracker.trackCustom(TrackEventType.CUSTOM_EVENT3, "p1", "f1", "", "s", "", "", "v1", "", "", "", "", "", "", "", "", "");
        assertEquals(1, analytics.getEvents().size());
        assertEquals("CUSTOM_EVENT3", analytics.getEvents().get(0).name);
        assertEquals("v1", analytics.getEvents().get(0).variables.get("customVariable1"));

        tracker.setTrackerEnabled(false);
        // While disabled, this click must not add an event, so the count stays at 1.
        tracker.trackURLClicks("http://example.com", UrlDestination.IN_WEB_VIEWER, "o1", null);
        assertEquals(1, analytics.getEvents().size());
        assertEquals(Arrays.asList(false), signalled);
        // A new instance rather than the graph's, so the off value can only come from what the
        // first tracker stored, not from its in-memory field.
        assertFalse(new TrackerService(MainApplication.getAppContext(), new SignalFactory(), analytics).getTrackerEnabled());
    }
}
