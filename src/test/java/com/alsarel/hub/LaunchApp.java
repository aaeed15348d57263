/*
 * Starts MainActivity through its full lifecycle and prints four facts instead of asserting them:
 * the activity class, whether the newest dialog is showing, the React component it started, and
 * the native module names in its React context.
 */
package com.alsarel.hub;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start: launches MainActivity as Android would and prints what shows. Run only by the
 * README's start command (its name is outside the test includes).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // getLatestDialog gives null when no dialog was shown, and the print below would then
        // throw.
        Dialog splash = ShadowDialog.getLatestDialog();
        System.out.println("Launched: " + activity.getClass().getName());
        System.out.println("Splash screen showing: " + splash.isShowing());
        System.out.println("React component started: " + activity.getStartedComponentName());
        System.out.println("Native modules registered: " + activity.getReactContext().getNativeModules().keySet());
    }
}
