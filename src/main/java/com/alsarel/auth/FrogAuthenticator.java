/*
 * Implements the Android account authenticator that AccountManager calls for this account type.
 * Adding an account, and any token request that cannot be met, both return a KEY_INTENT bundle
 * that launches AuthenticatorActivity with the caller's response object and the client id, scopes
 * and secret from the options bundle. getAuthToken first reuses a cached token. If there is none,
 * it builds an Authoriser from the account's stored SCHOOL_URL and exchanges the stored
 * ACCOUNT_TOKEN for a ticket and then for a token. The other callbacks only log their own name
 * through audit() and return null.
 */
package com.alsarel.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class FrogAuthenticator extends AbstractAccountAuthenticator {

    private String TAG = "FrogAuth > " + FrogAuthenticator.class.getSimpleName();

    /**
     * Used to build the activity intents and to get the AccountManager inside getAuthToken.
     */
    private Context mContext;

    public FrogAuthenticator(Context context) {
        super(context);

        mContext = context;
    }

    private void audit() {
        // Debugging method to print out the name of the function one step back on the call stack
        // to facilitate debugging while writing auth module.
        Log.d(TAG, Thread.currentThread().getStackTrace()[3].getMethodName() + "()");
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        audit();

        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // The token type doubles as the client id: getAuthToken later receives the same value as
        // clientId and looks up the cached token under it.
        intent.putExtra("CLIENT_ID", authTokenType);
        // Dereferences options, so the caller must supply a bundle; a missing key just puts a null
        // extra.
        intent.putExtra("AUTH_SCOPES", options.getString("AUTH_SCOPES"));
        intent.putExtra("CLIENT_SECRET", options.getString("CLIENT_SECRET"));

        final Bundle bundle = new Bundle();
        // Returning KEY_INTENT instead of a result makes AccountManager start the activity, which
        // reports back later through the carried response.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);

        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        audit();
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) throws NetworkErrorException {
        audit();

        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String clientId, Bundle options) throws NetworkErrorException {
        audit();

        final AccountManager am = AccountManager.get(mContext);
        // peekAuthToken reads only the cached token for this clientId and does not call back into
        // the authenticator, so there is no recursion here.
        String token = am.peekAuthToken(account, clientId);
        String schoolUrl = am.getUserData(account, "SCHOOL_URL");
        String authScope = options.getString("AUTH_SCOPES");
        String clientSecret = options.getString("CLIENT_SECRET");
        String accountToken = am.getUserData(account, "ACCOUNT_TOKEN");

        // On a cache miss, the stored account token becomes a ticket and the ticket becomes an
        // auth token. Any exception is logged and leaves token empty, so control falls through to
        // the re-prompt intent below.
        if (TextUtils.isEmpty(token)) {
            Log.d(TAG, "No token for account, attempting to get from server");
            Authoriser authoriser = new Authoriser(schoolUrl, authScope, clientId, clientSecret);
            try {
                String authticket = authoriser.getToken(accountToken);
                token = authoriser.getAuthToken(authticket);
                Log.d(TAG, "New token fetched successfully");
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Valid token already present, returning it");
        }

        // Reached with either the cached token or a newly fetched one; all three keys are needed
        // for AccountManager to return a successful result.
        if (!TextUtils.isEmpty(token)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, token);
            return result;
        }

        // if we get here, we were unable to get the token, re-prompt the user for their credentials
        final Intent intent = new Intent(mContext, AuthenticatorActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        intent.putExtra("CLIENT_ID", clientId);
        intent.putExtra("AUTH_SCOPES", options.getString("AUTH_SCOPES"));
        intent.putExtra("CLIENT_SECRET", options.getString("CLIENT_SECRET"));
        // ACCOUNT_NAME is the one extra that addAccount does not set, which sets this re-prompt
        // apart from a new-account request.
        intent.putExtra("ACCOUNT_NAME", account.name);

        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        audit();
        return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
        audit();
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        audit();
        return null;
    }
}
