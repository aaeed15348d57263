// Stand-in for React Native's ReactApplicationContext: a context wrapper around the application
// that knows the current activity, until that activity is destroyed, and holds the native modules
// by name.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.ContextWrapper;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactApplicationContext extends ContextWrapper {
    private Activity mCurrentActivity;
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();

    /**
     * This stub takes its activity here; React Native's takes a Context and gets the activity on
     * host resume.
     */
    public ReactApplicationContext(Activity currentActivity) {
        super(currentActivity.getApplicationContext());
        mCurrentActivity = currentActivity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void addNativeModule(NativeModule module) {
        mNativeModules.put(module.getName(), module);
    }

    public Map<String, NativeModule> getNativeModules() {
        return mNativeModules;
    }
}
