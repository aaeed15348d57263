/*
 * Adds nothing to BaseSamlWebViewClient; the constructor passes its three arguments straight
 * through.
 */
package com.alsarel.auth;

import android.os.Handler;

public class SamlWebViewClient extends BaseSamlWebViewClient {

    public SamlWebViewClient(String targetUrl, Handler handler, SamlWebViewClientListener callback) {
        super(targetUrl, handler, callback);
    }

}
