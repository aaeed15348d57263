/*
 * Exposes this app's accounts to JavaScript as the React Native module FrogAuthAndroid. Token
 * requests go through AccountManager, which runs the authenticator for this account type. One
 * shared callback turns the resulting bundle into a map holding the token and the account's stored
 * user data, and settles the promise with it. Before acting, every exposed method except getName
 * checks the installed version of the package FROG_ASSIGNMENTS_ID. If it is below the minimum for
 * the device architecture, the method shows an update dialog and stops, rejecting the promise
 * where there is one.
 */
package com.alsarel.reactnativefrogauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public class FrogAuthModule extends ReactContextBaseJavaModule {

    private static final String REACT_CLASS = "FrogAuthAndroid";
    private static final String TAG = "FrogAuthReact";

    private static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=";
    private static final String FROG_ASSIGNMENTS_ID = "com.alsarel.homework";

    /**
     * Lowest versionCode of that package accepted on ARM devices; the x86 value below applies to
     * all other architectures.
     */
    private final int FA_REQUIRED_ARM_VERSION_CODE = 1048632;
    private final int FA_REQUIRED_X86_VERSION_CODE = 2097208;

    private AccountManager mAccountManager;
    private String mAccountType;
    private Account[] mAccounts;

    public FrogAuthModule(ReactApplicationContext reactContext) {
        super(reactContext);

        mAccountManager = AccountManager.get(reactContext);
        // Every lookup and request below is scoped to this type, so only accounts handled by the
        // app's own authenticator are seen.
        mAccountType = reactContext.getString(R.string.account_type);
        mAccounts = mAccountManager.getAccountsByType(mAccountType);
    }

    @ReactMethod
    public void manageAccounts() {
        // When the update dialog appears, the sync settings are not opened; there is no promise to
        // reject here.
        if (promptFrogAssignmentsUpdateIfNecessary()) {
            return;
        }

        Activity activity = getCurrentActivity();
        // Without a foreground activity the call quietly does nothing.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_SYNC_SETTINGS);
        // EXTRA_AUTHORITIES narrows the system sync settings screen to the given content provider
        // authority.
        intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] {
                activity.getString(R.string.frog_content_provider_id)
        });
        activity.startActivity(intent);
    }

    /**
     * Resolves with the map built in getCallback, or rejects when the update check fails, the
     * named account is missing, or the AccountManager flow fails.
     */
    @ReactMethod
    public void getAuthDetails(ReadableMap options, final Promise promise) {
        if (promptFrogAssignmentsUpdateIfNecessary()) {
            promise.reject(new Exception("Frog Assignments needs to be updated before continuing"));
            return;
        }

        String authScope = options.getString("scopes");
        String clientID = options.getString("clientId");
        String clientSecret = options.getString("clientSecret");
        String accName = null;
        // The name is optional. Without it the request goes by account type, and AccountManager
        // picks an existing account or creates one.
        if (options.hasKey("name")) {
            accName = options.getString("name");
        }

        if (accName != null) {
            // A specific account has been requested so find it and get details for it.
            try {
                // Throws when no account has that name, and the catch turns that into a rejection.
                Account acc = getAccountByName(accName);
                getTokenForSpecificAccount(acc, clientID, authScope, clientSecret, promise);
            } catch (Exception e) {
                promise.reject(e);
            }
        } else {
            getTokenForAccountCreateIfNeeded(mAccountType, clientID, authScope, clientSecret, promise);
        }
    }

    /**
     * Passing the activity to getAuthToken lets AccountManager launch the authenticator's
     * re-prompt intent itself, so the callback runs only after the whole flow ends. Without an
     * activity the promise is rejected at once.
     */
    private void getTokenForSpecificAccount(Account acc, String clientId, String scope, String secret, Promise promise) {
        final Activity context = getCurrentActivity();
        if (context == null) {
            promise.reject(new Exception("There is no current activity to continue from"));
            return;
        }
        Bundle options = createOptions(scope, secret);
        mAccountManager.getAuthToken(acc, clientId, options, context, getCallback(promise), null);
    }

    private Account getAccountByName(String name) throws Exception {
        Account[] accArray = mAccountManager.getAccountsByType(mAccountType);
        // Linear scan over the current accounts. AccountManager identifies an account by name plus
        // type, so the first match is the only one.
        for (int i=0; i<accArray.length; i++) {
            if (accArray[i].name.equals(name)) {
                return accArray[i];
            }
        }
        // getCallback also relies on this throw: it rejects when the returned name matches no
        // stored account.
        throw new Exception("Frog account with name '" + name + "' does not exist");
    }

    /**
     * These keys must match what FrogAuthenticator reads from its options bundle in both
     * addAccount and getAuthToken.
     */
    private Bundle createOptions(String scope, String secret) {
        Bundle options = new Bundle();
        options.putString("CLIENT_SECRET", secret);
        options.putString("AUTH_SCOPES", scope);
        return options;
    }

    private void getTokenForAccountCreateIfNeeded(String accountType, String clientId, String scope, String secret, Promise promise) {
        final Activity context = getCurrentActivity();
        if (context == null) {
            promise.reject(new Exception("There is no current activity to continue from"));
            return;
        }
        Bundle options = createOptions(scope, secret);
        // With no account of this type, AccountManager first runs addAccount with the first
        // options bundle and then getAuthToken with the second. One bundle serves both because the
        // authenticator reads the same two keys in each. With several accounts, the system shows a
        // chooser.
        mAccountManager.getAuthTokenByFeatures(accountType, clientId, null, context, options, options, getCallback(promise), null);
    }

    /**
     * Shared by addAccount and both token paths. future.getResult throws on cancellation,
     * authenticator error or I/O failure, and every such case, like a missing account, rejects the
     * promise.
     */
    private AccountManagerCallback<Bundle> getCallback(final Promise promise) {
        return new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                WritableMap accountDetails = Arguments.createMap();
                try {
                    Bundle result = future.getResult();
                    final String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                    final String name = result.getString(AccountManager.KEY_ACCOUNT_NAME);

                    // The account is fetched again by the returned name to read its user data.
                    // getUserData returns null for any field that was never stored, and that null
                    // goes into the map as is.
                    Account acc = getAccountByName(name);
                    final String uuid = mAccountManager.getUserData(acc, "USER_UUID");
                    final String schoolName = mAccountManager.getUserData(acc, "SCHOOL_NAME");
                    final String schoolUrl = mAccountManager.getUserData(acc, "SCHOOL_URL");
                    final String profile = mAccountManager.getUserData(acc, "PROFILE_TYPE");
                    final String displayName = mAccountManager.getUserData(acc, "DISPLAY_NAME");

                    accountDetails.putString("name", name);
                    accountDetails.putString("token", token);
                    accountDetails.putString("schoolURL", schoolUrl);
                    accountDetails.putString("profile", profile);
                    accountDetails.putString("displayName", displayName);
                    accountDetails.putString("schoolName", schoolName);
                    accountDetails.putString("uuid", uuid);

                    promise.resolve(accountDetails);
                }

                catch (Exception e) {
                    promise.reject(e);
                }
            }
        };
    }

    @ReactMethod
    public void getAccounts(Promise promise) {
        if (promptFrogAssignmentsUpdateIfNecessary()) {
            promise.reject(new Exception("Frog Assignments needs to be updated before continuing"));
            return;
        }

        // Read fresh on each call, so accounts added or removed since the module was built are
        // reflected.
        Account[] accArray = mAccountManager.getAccountsByType(mAccountType);
        WritableArray accountList = Arguments.createArray();
        // Only name, displayName, profile and uuid are listed; tokens and school details come from
        // getAuthDetails.
        for (int i=0; i<accArray.length; i++) {
            WritableMap acc = Arguments.createMap();
            acc.putString("name", accArray[i].name);
            acc.putString("displayName", mAccountManager.getUserData(accArray[i], "DISPLAY_NAME"));
            acc.putString("profile", mAccountManager.getUserData(accArray[i], "PROFILE_TYPE"));
            acc.putString("uuid", mAccountManager.getUserData(accArray[i], "USER_UUID"));
            accountList.pushMap(acc);
        }

        promise.resolve(accountList);
    }

    @ReactMethod
    public void addAccount(final Promise promise) {
        if (promptFrogAssignmentsUpdateIfNecessary()) {
            promise.reject(new Exception("Frog Assignments needs to be updated before continuing"));
            return;
        }

        final Activity context = getCurrentActivity();
        if (context == null) {
            promise.reject(new Exception("There is no current activity to continue from"));
            return;
        }

        // No token type is passed, so the authenticator's activity receives a null CLIENT_ID
        // extra. The callback then resolves with the added account's details.
        mAccountManager.addAccount(mAccountType, null, null, null, context, getCallback(promise), null);
    }

    @ReactMethod
    public void invalidateAuthToken(String authToken) {
        if (promptFrogAssignmentsUpdateIfNecessary()) {
            return;
        }

        // Removes the token from AccountManager's cache, so the next peekAuthToken in
        // FrogAuthenticator misses and a new token is requested from the server.
        mAccountManager.invalidateAuthToken(mAccountType, authToken);
        Log.d(TAG, "Auth token invalidated");
    }

    /* HELPERS */

    private boolean promptFrogAssignmentsUpdateIfNecessary() {
        final Activity context = getCurrentActivity();
        // With no activity, no dialog can be shown, so the check is skipped and callers go ahead.
        if (context == null) {
            return false;
        }

        if (doesFrogAssignmentsNeedUpdating()) {
            // Returns true as soon as the dialog is shown, not after the user chooses, so the
            // caller has already stopped by the time either button is pressed.
            new AlertDialog.Builder(context)
                    .setTitle("Update required")
                    .setMessage("An update to Frog Assignments is required before continuing.")
                    .setPositiveButton("Update now", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store listing for the package through whatever app handles
                            // ACTION_VIEW for that URI.
                            Uri uri = Uri.parse(PLAY_STORE_URL + FROG_ASSIGNMENTS_ID);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        // Only closes the dialog; the request that triggered it was already
                        // dropped or rejected.
                        public void onClick(DialogInterface dialog, int which) {}
                    })
                    .show();
            return true;
        }
        return false;
    }

    private boolean doesFrogAssignmentsNeedUpdating() {
        final Activity context = getCurrentActivity();
        if (context == null) {
            return false;
        }

        // No need to bother with this if Assignments is the app we're building, or if it's missing.
        Context appContext = context.getApplicationContext();
        String pkgName = appContext.getPackageName();
        if (pkgName.equals(FROG_ASSIGNMENTS_ID)) {
            return false;
        }

        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            // Throws when the package is not installed, which counts as needing no update.
            packageInfo = packageManager.getPackageInfo(FROG_ASSIGNMENTS_ID, 0);
        } catch (Exception e) {
            return false;
        }

        // Compared against the ARM threshold when os.arch starts with "arm" or is 64-bit "aarch64",
        // otherwise against the x86 one.
        int faVersionCode = packageInfo.versionCode;

        // fetch the CPU architecture
        String architecture = System.getProperty("os.arch").toLowerCase();

        // check the version of FA against our minimum requirement, depending on the architecture
        if (architecture.startsWith("arm") || architecture.startsWith("aarch64")) {
            // For example, on "aarch64" any versionCode below FA_REQUIRED_ARM_VERSION_CODE
            // requires the update, while an equal or higher one passes.
            return faVersionCode < FA_REQUIRED_ARM_VERSION_CODE;
        } else {
            return faVersionCode < FA_REQUIRED_X86_VERSION_CODE;
        }
    }

    @Override
    public String getName() {
        // JavaScript finds this module among the native modules under this name.
        return REACT_CLASS;
    }
}
