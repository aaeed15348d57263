// Stand-in for React Native's NativeModule: a Java object reached from JavaScript by its name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
