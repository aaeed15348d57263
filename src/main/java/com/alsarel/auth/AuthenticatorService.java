/*
 * Gives the system a binder for a newly created authenticator, built with this service as its
 * context, each time the service is bound.
 */
package com.alsarel.auth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exposes the Frog account authenticator to the system.
 */
public class AuthenticatorService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        FrogAuthenticator authenticator = new FrogAuthenticator(this);
        return authenticator.getIBinder();
    }
}
