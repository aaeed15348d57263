/*
 * Static wrappers over android.util.Log; report logs only a throwable's message, at error level,
 * under a fixed tag.
 */
package com.alsarel.auth;

import android.util.Log;

public final class Logger {
    public static void log(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    public static void report(Throwable e) {
        Log.println(Log.ERROR, "RNFACrash", String.valueOf(e.getMessage()));
    }
}
