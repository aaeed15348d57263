// Stand-in for React Native's ReactActivity: React Native can't run here (its bridge needs native
// libraries built for Android). It does the host's part: on create it takes the packages of the
// Application's ReactNativeHost, creates their native modules with a context whose current
// activity is this activity, keeps them by name, and records the component it is asked to start.
// On destroy the context loses its current activity.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

public abstract class ReactActivity extends Activity {
    private ReactApplicationContext mReactContext;
    private String mStartedComponentName;

    /** The component that JavaScript registered and that this activity starts. */
    protected abstract String getMainComponentName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReactContext = new ReactApplicationContext(this);
        ReactNativeHost host = ((ReactApplication) getApplication()).getReactNativeHost();
        for (ReactPackage reactPackage : host.getPackages()) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                mReactContext.addNativeModule(module);
            }
        }
        mStartedComponentName = getMainComponentName();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReactContext.onHostDestroy();
    }

    public ReactApplicationContext getReactContext() {
        return mReactContext;
    }

    public String getStartedComponentName() {
        return mStartedComponentName;
    }
}
