/*
 * Runs the interactive add-account and authorisation flow inside a single web view, and ends by
 * handing a result bundle back to the account manager. A new account goes through the instance
 * picker, the login page, a background fetch of account details and registration of the account.
 * When a client secret was supplied, it then goes through the OAuth permission step and the token
 * exchange. An existing account named in the intent skips straight to the permission step. Network
 * calls run in AsyncTasks whose onPostExecute callbacks start the next step, while the web view
 * clients report back through listener callbacks. mInstanceUrl, mAuthoriser,
 * mAccountDetailsRetriever and mAccount are shared state that each step expects an earlier step to
 * have set.
 */
package com.alsarel.auth;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.alsarel.reactnativefrogauth.R;

/**
 * Adds a Frog account through the saml web client.
 * <p/>
 * 1. Ask for the VLE instance using {@link VLEInstanceActivity}
 * 2. Show act_login.xml containing the saml-web-client using {@link #showLoginPage}
 * 3. Receive the login cookies in the {@link #onSuccessfulLogin} callback
 * 4. Use the cookies to fetch the account details
 * 5. Add the account in the account manager
 * 6. If a client secret was given, run the OAuth permission flow
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity
        implements BaseAuthorisationWebViewClient.AuthorisationWebViewClientListener, BaseSamlWebViewClient.SamlWebViewClientListener
{
    private static final String TAG = "FrogAuth > " + AuthenticatorActivity.class.getSimpleName();

    /**
     * Display a spinner until login is complete
     */
    private ProgressDialog mProgress;

    /**
     * Used to actual add the account to the account manager
     */
    private AccountManager mAccountManager;

    /**
     * The account for the currently authenticated user.
     */
    private Account mAccount = null;

    /**
     * The webview through which account activity will take place.
     */
    private WebView mWebView;

    /**
     * The app's Frog VLE instance URL.
     */
    private String mInstanceUrl;

    /**
     * Built only once the instance URL is known, from the intent's scopes, client id and secret;
     * it is null until onCreate resolves an existing account or onActivityResult receives an
     * instance.
     */
    private Authoriser mAuthoriser;

    /**
     * Created at the same two points as mAuthoriser and bound to the same instance URL.
     */
    private AccountDetailsRetriever mAccountDetailsRetriever;

    /**
     * Read from resources in onCreate; it is used both to find existing accounts and as the type
     * stamped on fetched account details.
     */
    private String mAccountType;

    /**
     * A space-delimited list of scopes that this app would like to access.
     */
    private String mScopes;

    /**
     * The OAuth client id.
     */
    private String mClientId;

    /**
     * The OAuth client secret.  If provided, will be used to proceed with OAuth flow.
	 * If not provided, the OAuth flow will be stopped after user data is fetched and
	 * a token (instead of an access token) will be passed to AccountAuthenticatorResponse.
     */
    private String mClientSecret;


    /**
     * Set the content view, and then check to see if an existing account name was
     * given.
     */
    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        Logger.log(Log.DEBUG, TAG, "onCreate()");

        setContentView(R.layout.act_login);

        // Any of these extras may be absent. A missing CLIENT_SECRET is what makes
        // finishAddingAccount stop before OAuth.
        mScopes = getIntent().getStringExtra("AUTH_SCOPES");
        mClientId = getIntent().getStringExtra("CLIENT_ID");
        mClientSecret = getIntent().getStringExtra("CLIENT_SECRET");

        mAccountManager = AccountManager.get(getBaseContext());
        mWebView = findViewById(R.id.saml_login);
        mAccountType = getString(R.string.account_type);

        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // JavaScript is enabled for every page this view loads, which includes both the login page
        // and the permission page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClientWithProgress(this));

        /**
         * An existing account was given, go straight to the permission request
         */
        if (getIntent().getStringExtra("ACCOUNT_NAME") != null)
        {
            // Get account details
            String accountName = getIntent().getStringExtra("ACCOUNT_NAME");
            if (accountName != null)
            {
                // Get the Account object
                Account[] accounts = mAccountManager.getAccountsByType(mAccountType);
                // Matching uses the exact name. For accounts added here, that name already
                // includes the " - school name" suffix appended in finishAddingAccount.
                for (int i = 0; i < accounts.length; i++)
                {
                    if (accounts[i].name.equals(accountName))
                    {
                        mAccount = accounts[i];
                        break;
                    }
                }
                // An unknown name cancels the activity, and no other step runs afterwards.
                if (mAccount == null)
                {
                    showToastMessage("There was a problem retrieving your account details.");
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else
                {
                    // Set up some necessary local fields
                    mInstanceUrl = mAccountManager.getUserData(mAccount, "SCHOOL_URL");
                    // SCHOOL_URL and ACCOUNT_TOKEN were stored when the account was added, so this
                    // path has its instance and cookie without showing the login page.
                    mAuthoriser = new Authoriser(mInstanceUrl, mScopes, mClientId, mClientSecret);
                    mAccountDetailsRetriever = new AccountDetailsRetriever(mInstanceUrl);
                    // We already have an account
                    doPermissionRequest(mAccountManager.getUserData(mAccount, "ACCOUNT_TOKEN"));
                }
            }
        }
        else
        {
            // If not, we are adding a new account
            // If this is the first time, our saved state is null
            if (bundle == null)
            {
                // Runs only on a fresh start. After recreation the saved state is non-null, so a
                // second picker is not opened. Request code 1 is the value onActivityResult checks
                // for.
                startActivityForResult(new Intent(this, VLEInstanceActivity.class), 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results for any other request code are ignored.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                // The picker returns the URL in VLE_INSTANCE_URL. On the new-account path, this is
                // the only place the two helpers are created, and the login page needs them next.
                mInstanceUrl = data.getStringExtra("VLE_INSTANCE_URL");
                mAuthoriser = new Authoriser(mInstanceUrl, mScopes, mClientId, mClientSecret);
                mAccountDetailsRetriever = new AccountDetailsRetriever(mInstanceUrl);

                showLoginPage();
            }
            else
            {
                // A non-OK code from the picker is passed unchanged to the caller.
                setResult(resultCode);
                finish();
            }
        }
    }


    /**
     * Called once the user has provided a valid VLE instance
     */
    private void showLoginPage()
    {
        // If no instance has been chosen, the method returns after the toast and the activity
        // stays open with nothing loaded.
        if (mInstanceUrl == null)
        {
            Logger.log(Log.ERROR, TAG, "No VLE instance URL is set!");
            Logger.report(new Exception("showLoginPage() was called when no instance URL was set"));
            Toast.makeText(getBaseContext(),
                "We're sorry, but we couldn't add your account at this time.", Toast.LENGTH_LONG).show();
            return;
        }

        // Cookies are wiped first so the login page starts without any earlier session.
        clearCookies();

        /**
         * we want to assign the callback to the SamlWebViewClient.  we listen for
         * when the target URL has been reached using {@link SamlWebViewClient}.
         */
        mWebView.setWebViewClient(new SamlWebViewClient("app/os", new Handler(), this));
        // The client is set before this load, so every navigation during login goes through it. A
        // URL ending in app/os then triggers onSuccessfulLogin.
        mWebView.loadUrl(mInstanceUrl + "/app/login");
    }


    /**
     * The user has logged in successfully and has been redirected to a certain url.
     * Time to get the account details for the user.
     *
     * @param cookies The cookies for the target domain, extracted from the webView
     */
    @Override
    public void onSuccessfulLogin(final String cookies)
    {
        Logger.log(Log.DEBUG, TAG, "onSuccessfulLogin()");

        // The cookie manager yields null when it holds no cookies for the redirect URL, and that
        // case is treated as a failed login.
        if (cookies != null)
        {
            Logger.log(Log.DEBUG, TAG, "Fetching user details");
            showProgressDialog();
            // The details request blocks, so it runs on a background thread, and its result is
            // handled in onPostExecute on the main thread.
            new AsyncTask<Void, Void, Bundle>()
            {
                @Override
                protected Bundle doInBackground(Void... voids)
                {
                    try
                    {
                        return mAccountDetailsRetriever.getDetails(cookies, mAccountType);
                    }
                    catch (Exception ex)
                    {
                        // Any failure, whether HTTP or JSON, collapses into a null result, and
                        // onPostExecute treats that as a failed fetch.
                        Logger.report(ex);
                        Log.e(TAG, String.valueOf(ex.getMessage()));
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Bundle account)
                {
                    if (account == null)
                    {
                        showToastMessage("Sorry, but we were unable to fetch your account details.  Please try again or contact FrogAsia support for more help.");
                        Log.e(TAG, "No user details received");
                        hideProgressDialog();
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                    else
                    {
                        Logger.log(Log.DEBUG, TAG, "User details successfully received");
                        // The progress dialog stays up here. finishAddingAccount dismisses it, or
                        // the later token steps do.
                        finishAddingAccount(account);
                    }
                }
            }.execute();
        }
        else
        {
            Log.e(TAG, "Cookies were null");
            Logger.report(new Exception("Cookies were null in onSuccessulLogin callback"));
            showToastMessage("We're sorry, something has gone wrong. Please try adding your account again.");
            setResult(RESULT_CANCELED);
            finish();
        }
    }


    /**
     * Requests a token for the account.  If the user has not granted permission yet,
     * the permission request page is shown.
     *
     * @param accountToken The cookie string that authenticates the
     *                     android account with the FrogVle Api.
     */
    public void doPermissionRequest(final String accountToken)
    {
        Logger.log(Log.DEBUG, TAG, "doPermissionRequest()");
        // A null token is only logged, and the activity stays on whatever the web view currently
        // shows.
        if (accountToken != null)
        {
            new AsyncTask<Void, Void, String>()
            {
                @Override
                protected String doInBackground(Void... voids)
                {
                    try
                    {
                        // getToken returns null for a non-200 reply, for a reply that is not JSON,
                        // and here for any exception. Each of these leads to the permission page
                        // below.
                        return mAuthoriser.getToken(accountToken);
                    }
                    catch (Exception ex)
                    {
                        Logger.report(ex);
                        Log.e(TAG, "An exception occurred", ex);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String token)
                {
                    // If token is null, the user has not granted permission yet
                    if (token == null)
                    {
                        Logger.log(Log.DEBUG, TAG, "User needs to grant permissions, showing permission request page");
                        hideProgressDialog();
                        // The account cookie is placed in the web view's cookie store for the
                        // instance so that the permission page loads as this user.
                        CookieManager.getInstance().setCookie(mInstanceUrl, accountToken);
                        mWebView.loadUrl(mAuthoriser.getUrl());
                        // The authorisation client reports back through onPermissionRequestDone
                        // once a finished page URL contains response_type=.
                        mWebView.setVisibility(View.VISIBLE);
                        // we will call onPermissionRequestDone($cookies) back through this WebViewClient
                        mWebView.setWebViewClient(new AuthorisationWebViewClient(new Handler(), AuthenticatorActivity.this));
                    }
                    else
                    {
                        Logger.log(Log.DEBUG, TAG, "User has already granted permission, getting auth token");
                        // The value from getToken is the code that getAuthToken exchanges for an
                        // access token.
                        getAuthToken(token);
                    }
                }
            }.execute();
        }
        else
        {
            Log.e(TAG, "No account token/cookie provided for doRequestPermission");
        }
    }


    /**
     * Do permission request callback
     */
    @Override
    public void onPermissionRequestDone(boolean accepted, final String cookies)
    {
        // On rejection the activity finishes without calling setResult, so the caller sees the
        // default canceled result.
        if (!accepted)
        {
            Logger.log(Log.DEBUG, TAG, "User rejected permission request, finishing activity");

            Toast.makeText(getBaseContext(), "You need to accept the permissions request to continue.", Toast.LENGTH_SHORT).show();
            finish();
        }
        else
        {
            Logger.log(Log.DEBUG, TAG, "User accepted permission request, getting final auth token");
            // Acceptance loops back through doPermissionRequest with the web view's cookies, and
            // this time getToken is expected to return a code instead of the permission page.
            doPermissionRequest(cookies);
        }
    }


    /**
     * Get an auth token so we can make authenticated api requests for this user
     */

    public void getAuthToken(final String authCode)
    {
        Logger.log(Log.DEBUG, TAG, "getAuthToken()");
        // When called from finishAddingAccount, the dialog is already showing, and
        // showProgressDialog ignores the call.
        showProgressDialog();

        new AsyncTask<Void, Void, String>()
        {
            @Override
            protected String doInBackground(Void... voids)
            {
                try
                {
                    return mAuthoriser.getAuthToken(authCode);
                }
                catch (Exception ex)
                {
                    Logger.report(ex);
                    Log.e(TAG, String.valueOf(ex.getMessage()));
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String token)
            {
                hideProgressDialog();

                if (token == null)
                {
                    showToastMessage("Something went wrong");
                    Log.e(TAG, "No auth token was received");
                    setResult(RESULT_CANCELED);
                    finish();
                }
                else
                {
                    Logger.log(Log.DEBUG, TAG, "Setting auth token for client");
                    // The token is cached under the client id as its token type, so each client id
                    // keeps its own token for the account. mAccount is set on both paths that
                    // reach this point.
                    mAccountManager.setAuthToken(mAccount, mClientId, token);
                    Intent intent = new Intent();
                    // recreate the response bundle seems to be the easiest way
                    Bundle authResult = new Bundle();
                    // The returned bundle copies the stored user data except ACCOUNT_TOKEN, so the
                    // access token is the only token returned.
                    Bundle userData = new Bundle();
                    authResult.putString(AccountManager.KEY_AUTHTOKEN, token);
                    authResult.putString(AccountManager.KEY_ACCOUNT_NAME, mAccount.name);
                    authResult.putString(AccountManager.KEY_ACCOUNT_TYPE, mAccount.type);
                    userData.putString("SCHOOL_CODE", mAccountManager.getUserData(mAccount, "SCHOOL_CODE"));
                    userData.putString("SCHOOL_NAME", mAccountManager.getUserData(mAccount, "SCHOOL_NAME"));
                    userData.putString("PROFILE_TYPE", mAccountManager.getUserData(mAccount, "PROFILE_TYPE"));
                    userData.putString("DISPLAY_NAME", mAccountManager.getUserData(mAccount, "DISPLAY_NAME"));
                    userData.putString("USER_UUID", mAccountManager.getUserData(mAccount, "USER_UUID"));
                    userData.putString("SCHOOL_URL", mAccountManager.getUserData(mAccount, "SCHOOL_URL"));
                    authResult.putBundle(AccountManager.KEY_USERDATA, userData);
                    intent.putExtras(authResult);
                    // The authenticator response and the activity result receive the same bundle.
                    setAccountAuthenticatorResult(intent.getExtras());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }.execute();
    }


    /**
     * Finish adding the account to the account manager.
     */
    public void finishAddingAccount(Bundle account)
    {
        Logger.log(Log.DEBUG, TAG, "finishAddingAccount()");

        // Expects a bundle shaped like the one from AccountDetailsRetriever.getDetails, which
        // always contains a nested KEY_USERDATA.
        Bundle userData = account.getBundle(AccountManager.KEY_USERDATA);

        // append school name to account.name
        String accountName = account.getString(AccountManager.KEY_ACCOUNT_NAME) + " - " + userData.getString("SCHOOL_NAME");
        // For example, username alice at Hill School becomes "alice - Hill School". onCreate later
        // matches ACCOUNT_NAME against this suffixed name.
        account.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        Intent intent = new Intent();
        intent.putExtras(account);
        mAccount = new Account(accountName, account.getString(AccountManager.KEY_ACCOUNT_TYPE));
        Logger.log(Log.DEBUG, TAG, "Adding account");
        // The account is added with no password. The stored user data, including the cookie-form
        // ACCOUNT_TOKEN and SCHOOL_URL, is what lets later runs skip the login.
        mAccountManager.addAccountExplicitly(mAccount, null, account.getBundle(AccountManager.KEY_USERDATA));

        Toast.makeText(getBaseContext(), "Frog account added!", Toast.LENGTH_SHORT).show();

        // If client secret was given, do oauth
        if (mClientSecret != null)
        {
            // No result is set on this path. getAuthToken sets it once the access token arrives.
            Logger.log(Log.DEBUG, TAG, "A client secret was provided, proceeding to get auth token");
            doPermissionRequest(userData.getString("ACCOUNT_TOKEN"));
        }
        else
        {
            Logger.log(Log.DEBUG, TAG, "No client secret provided, finishing activity");
            // Without a secret, the result carries the account bundle, and its user data still
            // includes ACCOUNT_TOKEN.
            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
            hideProgressDialog();
            finish();
        }
    }


    /**
     * Show a toast message for whatever message was passed in
     */
    public void showToastMessage(String message)
    {
        Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Clear all cookies, sessions and cached data.  The saml login page gets
     * stuck on an infinitive redirect otherwise.
     */
    private void clearCookies()
    {
        Logger.log(Log.DEBUG, TAG, "Clearing cookies");
        // From API 22 on, cookies are removed and persisted through CookieManager alone. Older
        // versions wrap the removal in CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    private void showProgressDialog()
    {
        // At most one dialog exists at a time, and none is created once the activity is finishing,
        // so repeated calls from chained steps never create a second dialog.
        if (mProgress == null && !isFinishing())
        {
            mProgress = new ProgressDialog(this);

            mProgress.setMessage(getResources().getString(R.string.loading_label));
            mProgress.setCancelable(false);
            mProgress.show();
        }
    }

    private void hideProgressDialog()
    {
        // Resetting the field to null lets a later showProgressDialog create a fresh dialog.
        if (mProgress != null)
        {
            mProgress.dismiss();
            mProgress = null;
        }
    }
}
