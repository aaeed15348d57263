/*
 * Checks that launching MainActivity through its whole startup shows a dialog as the splash and
 * starts the React component the test names.
 */
package com.alsarel.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsTheSplashAndStartsFrogHub() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        // The newest dialog is taken as the splash, so a dialog shown later during startup would
        // be checked instead.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertEquals("FrogHub", activity.getStartedComponentName());
    }
}
