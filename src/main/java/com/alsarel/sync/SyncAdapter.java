/*
 * Provides the Android sync framework with a sync adapter whose sync pass does nothing and leaves
 * the SyncResult untouched.
 */
package com.alsarel.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

public class SyncAdapter extends AbstractThreadedSyncAdapter
{

    public SyncAdapter(Context context, boolean autoInitialize)
    {
        super(context, autoInitialize);
    }

    /**
     * The base class calls this on its own worker thread for each sync, so returning at once ends
     * every run immediately.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult)
    {
        // No data is synchronised.
    }
}
