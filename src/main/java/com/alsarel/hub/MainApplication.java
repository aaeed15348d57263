/*
 * Gives the app one ReactNativeHost, built with the application and handed out by every
 * getReactNativeHost call. Its package list holds only FrogAuthPackage, the only package this host
 * supplies.
 */
package com.alsarel.hub;

import android.app.Application;

import com.alsarel.reactnativefrogauth.FrogAuthPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost() {
        @Override
        protected List<ReactPackage> getPackages() {
            // singletonList is immutable, so adding another package means building a different
            // list here.
            return Collections.<ReactPackage>singletonList(new FrogAuthPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }
}
