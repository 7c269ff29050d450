/*
 * Checks that the application has built its object graph and that
 * MainApplication.getCurrentActivity follows the library activity. The activity is current after
 * setup (create, start, resume) and is no longer current once the activity is only paused.
 */
package com.jalrevex.elviajero2016android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void appBuildsItsGraphAndStartsTheLibrary() {
        assertNotNull(MainApplication.getApplication().getApplicationGraph());
        ActivityController<LibraryActivity> controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        LibraryActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        assertSame(activity, MainApplication.getCurrentActivity());
        controller.pause();
        assertSame(null, MainApplication.getCurrentActivity());
    }
}
