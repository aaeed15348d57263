/*
 * Lets React create FrogAuthModule. Each time React asks for native modules, a fresh module is
 * built around the context it passes, and it is the package's only module.
 */
package com.alsarel.reactnativefrogauth;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Hands FrogAuthModule to the React host.
 */
public class FrogAuthPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new FrogAuthModule(reactContext));
    }
}
