/*
 * Concrete permission-page web view client that passes its handler and listener straight to the
 * base class.
 */
package com.alsarel.auth;

import android.os.Handler;

public class AuthorisationWebViewClient extends BaseAuthorisationWebViewClient
{
    public AuthorisationWebViewClient(Handler handler, AuthorisationWebViewClientListener listener)
    {
        super(handler, listener);
    }
}
