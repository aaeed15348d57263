// Stand-in for React Native's ReactNativeHost: it names the packages whose native modules
// ReactActivity creates.
package com.facebook.react;

import java.util.List;

public abstract class ReactNativeHost {
    protected abstract List<ReactPackage> getPackages();
}
