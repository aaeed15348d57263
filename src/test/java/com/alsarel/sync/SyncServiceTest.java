/*
 * Checks, under Robolectric, how the sync manager reaches the app's sync adapter. An intent for
 * the sync adapter action must resolve to SyncService. The service's binder is wrapped as
 * ISyncAdapter, and startSync is called as the system process, with a callback context that stores
 * the SyncResult and releases a latch. The test waits for that callback, then requires a result
 * with no error and no progress.
 */
package com.alsarel.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Process;

import com.alsarel.reactnativefrogauth.R;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** The sync adapter as the system's sync manager reaches it. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void theSystemFindsTheSyncServiceAndASyncRunReportsNoError() throws Exception {
        Intent intent = new Intent("android.content.SyncAdapter").setPackage(application.getPackageName());
        List<ResolveInfo> services = application.getPackageManager().queryIntentServices(intent, 0);
        // If no service matches, get(0) throws; if several match, only the first is checked.
        assertEquals(SyncService.class.getName(), services.get(0).serviceInfo.name);

        ISyncAdapter syncAdapter = ISyncAdapter.Stub.asInterface(
                Robolectric.setupService(SyncService.class).onBind(intent));
        // Binder calls from here on appear to come from the system process, as the sync manager's
        // do.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // A one-element array lets the anonymous callback hand the result back to the test.
        final SyncResult[] finished = new SyncResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        syncAdapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
                finished[0] = result;
                done.countDown();
            }
        }, application.getString(R.string.frog_content_provider_id),
                new Account("ann - Hill School", application.getString(R.string.account_type)), new Bundle());

        // The result may arrive on another thread. A timeout fails here rather than as a null
        // result below.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertFalse(finished[0].hasError());
        // No inserts, updates or deletes may have been counted.
        assertFalse(finished[0].madeSomeProgress());
    }
}
