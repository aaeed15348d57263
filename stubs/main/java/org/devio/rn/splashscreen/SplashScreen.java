// Stand-in for the react-native-splash-screen library, which comes only as sources for an Android
// Gradle build with its own resources: show() covers the activity with a full-screen splash
// dialog, a plain placeholder in one solid colour with the app's name.
package org.devio.rn.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class SplashScreen {
    public static void show(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView view = new TextView(activity);
        view.setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        dialog.setContentView(view);
        dialog.setCancelable(false);
        // Shows at once with no checks; the library runs this on the UI thread and skips a null or
        // finishing activity.
        dialog.show();
    }
}
