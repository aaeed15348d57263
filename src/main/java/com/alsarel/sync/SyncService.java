/*
 * Builds a new SyncAdapter, with its second flag set to true, on each bind, and hands back that
 * adapter's binder.
 */
package com.alsarel.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Exposes the sync adapter to the system.
 */
public class SyncService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        SyncAdapter syncAdapter = new SyncAdapter(this, true);
        return syncAdapter.getSyncAdapterBinder();
    }
}
