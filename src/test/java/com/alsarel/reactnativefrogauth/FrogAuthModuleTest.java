/*
 * Launches MainActivity, takes FrogAuthModule from its React context under FrogAuthAndroid, and
 * calls its methods with RecordingPromise. Accounts are put straight into AccountManager with the
 * user data the module maps to JavaScript fields. Calls finished by AccountManager callbacks are
 * completed by idling the main looper. getAuthTokenByFeatures is shadowed to act on the first
 * account of the type, and the last two tests install a homework package to check the module's
 * update gate.
 */
package com.alsarel.reactnativefrogauth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.alsarel.hub.MainActivity;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * FrogAuthAndroid as JavaScript reaches it: through the React host of a launched MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FrogAuthModuleTest.ShadowAccountManagerWithFeatures.class)
public class FrogAuthModuleTest {

    /** Gives getAuthTokenByFeatures the system's behaviour when there is a single account. */
    @Implements(AccountManager.class)
    public static class ShadowAccountManagerWithFeatures extends ShadowAccountManager {
        /**
         * Takes the first account of the type and hands the token options to getAuthToken,
         * ignoring features and add-account options; with no account, [0] throws
         * ArrayIndexOutOfBoundsException.
         */
        @Implementation
        protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(String accountType, String authTokenType,
                String[] features, Activity activity, Bundle addAccountOptions, Bundle getAuthTokenOptions,
                AccountManagerCallback<Bundle> callback, Handler handler) {
            Account account = getAccountsByType(accountType)[0];
            return getAuthToken(account, authTokenType, getAuthTokenOptions, activity, callback, handler);
        }
    }

    /**
     * Both fields stay null until called, which is how tests tell a pending promise from one that
     * resolved or rejected; only the latest call is kept.
     */
    static class RecordingPromise implements Promise {
        Object value;
        Throwable error;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(Throwable throwable) {
            error = throwable;
        }
    }

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private FrogAuthModule module;
    private AccountManager accountManager;
    private String accountType;

    @Before
    public void launch() {
        // setup() runs create through resume, so the React context and its modules exist before
        // the lookup below.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The module is found by its JavaScript name, the key in the context's native module map.
        module = (FrogAuthModule) activity.getReactContext().getNativeModules().get("FrogAuthAndroid");
        accountManager = AccountManager.get(activity);
        accountType = activity.getString(R.string.account_type);
    }

    /** Adds an account as the sign-in screens do, with the user data AccountDetailsRetriever fills. */
    private Account addAccount(String username) {
        Account account = new Account(username + " - Hill School", accountType);
        Bundle userData = new Bundle();
        userData.putString("SCHOOL_CODE", "HILL");
        userData.putString("SCHOOL_NAME", "Hill School");
        userData.putString("PROFILE_TYPE", "student");
        userData.putString("DISPLAY_NAME", "Display " + username);
        userData.putString("USER_UUID", "uuid-" + username);
        userData.putString("ACCOUNT_TOKEN", "frogos_auth=local:token-" + username);
        userData.putString("SCHOOL_URL", "https://hill.example.org");
        accountManager.addAccountExplicitly(account, null, userData);
        return account;
    }

    /**
     * A null name leaves the key out, which makes getAuthDetails take the account itself instead
     * of looking one up.
     */
    private static ReadableMap options(String name) {
        WritableMap options = Arguments.createMap();
        options.putString("scopes", "profile");
        options.putString("clientId", "client-1");
        options.putString("clientSecret", "secret-1");
        if (name != null) {
            options.putString("name", name);
        }
        return options;
    }

    /**
     * Runs the callbacks that AccountManager futures posted to the main looper; without this,
     * promises that depend on them stay unset.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void getAccountsGivesEveryAccountWithItsFields() {
        addAccount("ann");
        addAccount("bob");
        RecordingPromise promise = new RecordingPromise();

        // No idle follows, so getAccounts must resolve within the call.
        module.getAccounts(promise);

        ReadableArray accounts = (ReadableArray) promise.value;
        assertEquals(2, accounts.size());
        // Index 1 being bob shows accounts come back in the order they were added.
        ReadableMap bob = accounts.getMap(1);
        assertEquals("bob - Hill School", bob.getString("name"));
        assertEquals("Display bob", bob.getString("displayName"));
        assertEquals("student", bob.getString("profile"));
        assertEquals("uuid-bob", bob.getString("uuid"));
    }

    @Test
    public void getAuthDetailsOfANamedAccountGivesItsCachedTokenAndDetails() {
        Account ann = addAccount("ann");
        // Cached under the client id as token type, so the token is returned without any server.
        accountManager.setAuthToken(ann, "client-1", "cached-token");
        RecordingPromise promise = new RecordingPromise();

        module.getAuthDetails(options(ann.name), promise);
        idle();

        ReadableMap details = (ReadableMap) promise.value;
        assertEquals("cached-token", details.getString("token"));
        assertEquals(ann.name, details.getString("name"));
        // schoolURL, schoolName, displayName and uuid all come from the user data that addAccount
        // stored.
        assertEquals("https://hill.example.org", details.getString("schoolURL"));
        assertEquals("Hill School", details.getString("schoolName"));
        assertEquals("Display ann", details.getString("displayName"));
        assertEquals("uuid-ann", details.getString("uuid"));
    }

    @Test
    public void getAuthDetailsOfAnUnknownNameRejects() {
        addAccount("ann");
        RecordingPromise promise = new RecordingPromise();

        module.getAuthDetails(options("nobody"), promise);
        idle();

        assertNull(promise.value);
        // The rejection message must name the account that was asked for.
        assertTrue(promise.error.getMessage().contains("nobody"));
    }

    @Test
    public void getAuthDetailsWithoutANameTakesTheSystemsAccount() {
        Account ann = addAccount("ann");
        accountManager.setAuthToken(ann, "client-1", "ann-token");
        RecordingPromise promise = new RecordingPromise();

        // With no name, the shadowed getAuthTokenByFeatures picks the first account, here the only
        // one.
        module.getAuthDetails(options(null), promise);
        idle();

        ReadableMap details = (ReadableMap) promise.value;
        assertEquals(ann.name, details.getString("name"));
        assertEquals("ann-token", details.getString("token"));
    }

    @Test
    public void addAccountResolvesWithTheAddedAccountsDetails() {
        ShadowAccountManager shadowAccountManager = shadowOf(accountManager);
        // Registers the account type's authenticator so the module's addAccount request is
        // accepted.
        shadowAccountManager.addAuthenticator(accountType);
        RecordingPromise promise = new RecordingPromise();

        // The promise stays pending until the shadow's addAccount(cat) completes the outstanding
        // add request; idling then delivers it, and the details must be cat's.
        module.addAccount(promise);
        Account cat = addAccount("cat");
        shadowAccountManager.addAccount(cat);
        idle();

        ReadableMap details = (ReadableMap) promise.value;
        assertEquals(cat.name, details.getString("name"));
        assertEquals("uuid-cat", details.getString("uuid"));
    }

    @Test
    public void promiseCallsRejectOnceNoActivityIsCurrent() {
        Account ann = addAccount("ann");
        // Tearing the activity down leaves the module with no current activity, and all three
        // calls must reject within the call, with no idle.
        controller.pause().stop().destroy();
        RecordingPromise named = new RecordingPromise();
        RecordingPromise unnamed = new RecordingPromise();
        RecordingPromise added = new RecordingPromise();

        module.getAuthDetails(options(ann.name), named);
        module.getAuthDetails(options(null), unnamed);
        module.addAccount(added);

        assertNotNull(named.error);
        assertNotNull(unnamed.error);
        assertNotNull(added.error);
    }

    @Test
    public void invalidateAuthTokenDropsTheCachedToken() {
        Account ann = addAccount("ann");
        accountManager.setAuthToken(ann, "client-1", "old-token");

        // Only the token value is passed; afterwards nothing is cached for the client id.
        module.invalidateAuthToken("old-token");

        assertNull(accountManager.peekAuthToken(ann, "client-1"));
    }

    @Test
    public void manageAccountsOpensTheSyncSettingsOfTheContentAuthority() {
        module.manageAccounts();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The sync settings open filtered to the authority named by frog_content_provider_id.
        assertEquals(Settings.ACTION_SYNC_SETTINGS, intent.getAction());
        assertArrayEquals(new String[] {activity.getString(R.string.frog_content_provider_id)},
                intent.getStringArrayExtra(Settings.EXTRA_AUTHORITIES));
    }

    @Test
    public void anOutdatedHomeworkAppGatesEachCallBehindTheUpdateDialog() {
        PackageInfo homework = new PackageInfo();
        homework.packageName = "com.alsarel.homework";
        // One below the code used in the next test, where the call passes; at this code every call
        // is gated.
        homework.versionCode = 1048631;
        shadowOf(activity.getPackageManager()).installPackage(homework);
        addAccount("ann");
        RecordingPromise promise = new RecordingPromise();

        // Rejects at once and shows the update dialog instead of reading accounts, so the added
        // account is never returned.
        module.getAccounts(promise);

        assertNull(promise.value);
        assertNotNull(promise.error);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Update required", shadowOf(dialog).getTitle().toString());
        // The positive button must open the homework app's store listing as an ACTION_VIEW intent,
        // delivered once the looper is idled.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.alsarel.homework"), store.getData());
    }

    @Test
    public void aHomeworkAppAtTheArmMinimumPassesOn64BitArm() {
        PackageInfo homework = new PackageInfo();
        homework.packageName = "com.alsarel.homework";
        // One above the outdated test's code, and passing here also depends on the 64-bit ARM
        // architecture set below.
        homework.versionCode = 1048632;
        shadowOf(activity.getPackageManager()).installPackage(homework);
        // os.arch is a JVM-wide property, so it is restored in finally, even if the call throws,
        // to keep later tests on the real value.
        String architecture = System.getProperty("os.arch");
        System.setProperty("os.arch", "aarch64");
        RecordingPromise promise = new RecordingPromise();
        try {
            module.getAccounts(promise);
        } finally {
            System.setProperty("os.arch", architecture);
        }

        assertNull(promise.error);
        assertNotNull(promise.value);
    }
}
