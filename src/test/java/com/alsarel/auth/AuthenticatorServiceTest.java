/*
 * Binds AuthenticatorService as the account manager would, through the AccountAuthenticator
 * action, and calls the returned IAccountAuthenticator binder directly. Before each test an
 * account exists with the server URL and the user's account token. getAuthToken can then return a
 * cached token, exchange the account token on the server, or, when the server refuses, answer with
 * an intent for AuthenticatorActivity. The shared response stores each reported bundle in result,
 * so tests read it right after the call.
 */
package com.alsarel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.alsarel.reactnativefrogauth.R;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

/** The account authenticator as the system's account manager reaches it. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorServiceTest {

    @Rule
    public SchoolServer server = new SchoolServer("HILL", "Hill School");

    private final Application application = RuntimeEnvironment.getApplication();
    private final AccountManager accountManager = AccountManager.get(application);
    private final Account account = new Account("ann - Hill School", application.getString(R.string.account_type));
    private IAccountAuthenticator authenticator;
    private Bundle result;

    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        // onRequestContinued is accepted silently, but any error fails the test with the
        // authenticator's own message, so an error path cannot pass unnoticed.
        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError(errorMessage);
        }
    };

    @Before
    public void bind() {
        // The binder calls then run with this permission granted, as they would from the system
        // account manager.
        shadowOf(application).grantPermissions("android.permission.ACCOUNT_MANAGER");
        Intent intent = new Intent("android.accounts.AccountAuthenticator");
        // onBind gets the action the system uses to bind an authenticator, and asInterface wraps
        // the returned binder for direct calls.
        authenticator = IAccountAuthenticator.Stub.asInterface(
                Robolectric.setupService(AuthenticatorService.class).onBind(intent));

        String annToken = server.addUser("ann", "pw-ann", "student", "Ann Smith");
        server.addClient("client-1", "secret-1");
        Bundle userData = new Bundle();
        userData.putString("SCHOOL_URL", server.url());
        userData.putString("ACCOUNT_TOKEN", "frogos_auth=local:" + annToken);
        // Adding the account directly caches no auth token, so getAuthToken goes to the server
        // unless a test sets one.
        accountManager.addAccountExplicitly(account, null, userData);
    }

    /**
     * Options as a caller passes them; the client id travels separately as the token type, e.g.
     * "client-1".
     */
    private static Bundle options() {
        Bundle options = new Bundle();
        options.putString("AUTH_SCOPES", "profile");
        options.putString("CLIENT_SECRET", "secret-1");
        return options;
    }

    /**
     * Checks that the intent targets AuthenticatorActivity and carries the client id from the
     * token type plus the scopes and secret from the options.
     */
    private Intent resultIntent() {
        Intent intent = result.getParcelable(AccountManager.KEY_INTENT, Intent.class);
        assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("client-1", intent.getStringExtra("CLIENT_ID"));
        assertEquals("profile", intent.getStringExtra("AUTH_SCOPES"));
        assertEquals("secret-1", intent.getStringExtra("CLIENT_SECRET"));
        return intent;
    }

    @Test
    public void addAccountAnswersWithTheSignInScreen() throws Exception {
        // With no account named, the answer is the sign-in intent, and ACCOUNT_NAME is left out of
        // it.
        authenticator.addAccount(response, account.type, "client-1", null, options());

        assertNull(resultIntent().getStringExtra("ACCOUNT_NAME"));
    }

    @Test
    public void getAuthTokenReturnsTheCachedToken() throws Exception {
        // A token already cached for this token type is returned as is, together with the account
        // name.
        accountManager.setAuthToken(account, "client-1", "cached-token");

        authenticator.getAuthToken(response, account, "client-1", options());

        assertEquals("cached-token", result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(account.name, result.getString(AccountManager.KEY_ACCOUNT_NAME));
    }

    @Test
    public void getAuthTokenExchangesTheAccountTokenOnTheSchoolServer() throws Exception {
        // With the client allowed, the server accepts the account token and the result is a hex
        // token.
        server.allow("ann", "client-1");

        authenticator.getAuthToken(response, account, "client-1", options());

        assertTrue(result.getString(AccountManager.KEY_AUTHTOKEN).matches("[0-9a-f]+"));
    }

    @Test
    public void getAuthTokenThatTheServerRefusesPromptsTheUserAgain() throws Exception {
        // Without allow the server refuses, so the answer is the sign-in intent naming the
        // existing account.
        authenticator.getAuthToken(response, account, "client-1", options());

        assertEquals(account.name, resultIntent().getStringExtra("ACCOUNT_NAME"));
    }

    @Test
    public void thePackageManagerFindsTheAuthenticatorService() {
        // setPackage limits the query to this app, so the first match must be the authenticator
        // service it declares.
        Intent intent = new Intent("android.accounts.AccountAuthenticator").setPackage(application.getPackageName());
        List<ResolveInfo> services = application.getPackageManager().queryIntentServices(intent, 0);

        assertEquals(AuthenticatorService.class.getName(), services.get(0).serviceInfo.name);
    }
}
