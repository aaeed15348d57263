// Stand-in for React Native's Arguments: makes plain Java maps and arrays for JavaScript, where
// React Native's own are backed by native code.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Arguments {
    public static WritableMap createMap() {
        // Only strings are held here, where React Native's maps also take numbers, booleans, maps
        // and arrays.
        return new WritableMap() {
            private final Map<String, String> mValues = new HashMap<>();

            @Override
            public boolean hasKey(String name) {
                return mValues.containsKey(name);
            }

            @Override
            public String getString(String name) {
                return mValues.get(name);
            }

            @Override
            public void putString(String key, String value) {
                mValues.put(key, value);
            }
        };
    }

    public static WritableArray createArray() {
        return new WritableArray() {
            private final List<ReadableMap> mItems = new ArrayList<>();

            @Override
            public int size() {
                return mItems.size();
            }

            @Override
            public ReadableMap getMap(int index) {
                return mItems.get(index);
            }

            @Override
            public void pushMap(ReadableMap map) {
                mItems.add(map);
            }
        };
    }
}
