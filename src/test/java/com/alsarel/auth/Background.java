/*
 * Lets tests wait for AsyncTask work. idleUntil keeps running the main looper's pending messages,
 * where onPostExecute callbacks land, until a condition holds or ten seconds pass.
 * finishAsyncTasks queues an empty task and waits for its onPostExecute.
 */
package com.alsarel.auth;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** AsyncTask results reach the main looper only while a test idles it. */
final class Background {

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // A deadline of 10_000 ms, ten seconds from now, checked before each idle.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for the background work");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The 10 ms sleep lets background threads progress between idles instead of spinning.
            Thread.sleep(10);
        }
    }

    /** AsyncTasks run one at a time: once a later one has finished, so have those before it. */
    static void finishAsyncTasks() throws InterruptedException {
        final AtomicBoolean done = new AtomicBoolean();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                done.set(true);
            }
        }.execute();
        idleUntil(done::get);
    }
}
