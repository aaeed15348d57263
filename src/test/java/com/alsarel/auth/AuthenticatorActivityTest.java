/*
 * Drives AuthenticatorActivity end to end against a SchoolServer rule. start() builds the launch
 * intent and runs the lifecycle, after which the activity has asked for the address form. signIn()
 * answers that form with the server URL, checks that the login page was loaded, seeds the session
 * cookie and reports the redirect to /app/os. Without a client secret the activity then finishes
 * with a new account. With one, permissionPageLink() waits for authorize.php and reads it over
 * HTTP, loadInWebView() follows the chosen link, and returnedToken() checks the result and the
 * cached token.
 */
package com.alsarel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;


import com.alsarel.reactnativefrogauth.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

/**
 * Each test starts AuthenticatorActivity with the extras that FrogAuthenticator puts in, and plays
 * the user and the web page against the school server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthenticatorActivityTest {

    /**
     * JUnit makes a new test instance per test, so each test gets its own server; its code HILL
     * and name are what the account checks and accountName expect.
     */
    @Rule
    public SchoolServer server = new SchoolServer("HILL", "Hill School");

    private final Context context = RuntimeEnvironment.getApplication();
    private final AccountManager accountManager = AccountManager.get(context);
    private final String accountType = context.getString(R.string.account_type);
    /**
     * The name the activity is expected to give the account: the username, a spaced dash, then the
     * rule's school name.
     */
    private final String accountName = "ann - Hill School";
    /**
     * Set per test by setUpServer; the account's ACCOUNT_TOKEN user data must equal this with the
     * frogos_auth=local: prefix.
     */
    private String annToken;

    @Before
    public void setUpServer() {
        annToken = server.addUser("ann", "pw-ann", "student", "Ann Smith");
        server.addClient("client-1", "secret-1");
    }

    /**
     * A null clientSecret takes the path that ends once account details are fetched, and a
     * non-null one goes on to the permission step. A non-null accountName skips the address form
     * for an existing account. setup() runs create through resume before returning.
     */
    private AuthenticatorActivity start(String clientSecret, String accountName) {
        Intent intent = new Intent(context, AuthenticatorActivity.class)
                .putExtra("CLIENT_ID", "client-1")
                .putExtra("AUTH_SCOPES", "profile")
                .putExtra("CLIENT_SECRET", clientSecret)
                .putExtra("ACCOUNT_NAME", accountName);
        return Robolectric.buildActivity(AuthenticatorActivity.class, intent).setup().get();
    }

    private HttpURLConnection connect(String url, String cookie) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are left unfollowed so callers can read the Location and Set-Cookie headers of
        // the redirect response itself.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", cookie);
        return connection;
    }

    /** Signs in on the stand-in's login page as the user would, and returns the session cookie. */
    private String session() throws IOException {
        HttpURLConnection connection = connect(server.url() + "/app/login", "");
        connection.setDoOutput(true);
        // Writing a body after setDoOutput(true) makes HttpURLConnection send a POST, as the login
        // form would.
        connection.getOutputStream().write("username=ann&password=pw-ann".getBytes());
        // Location may be relative, so it is resolved against the server URL before being compared
        // with /app/os.
        assertEquals(server.url() + "/app/os", new URL(new URL(server.url()), connection.getHeaderField("Location")).toString());
        // Keeps only name=value, dropping attributes after the first semicolon; for example
        // "s=abc; Path=/" gives "s=abc".
        return connection.getHeaderField("Set-Cookie").split(";")[0];
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.saml_login);
    }

    /** The address form returns the stand-in; the login redirects to /app/os with the cookie. */
    private void signIn(AuthenticatorActivity activity, String sessionCookie) {
        // The activity asked for the form during setup(), so the pending request is taken here to
        // answer it.
        Intent addressForm = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(VLEInstanceActivity.class.getName(), addressForm.getComponent().getClassName());
        // Answering RESULT_OK with the server URL is what makes the activity load the login page
        // checked below.
        shadowOf(activity).receiveResult(addressForm, Activity.RESULT_OK,
                new Intent().putExtra("VLE_INSTANCE_URL", server.url()));
        WebView webView = webView(activity);
        assertEquals(server.url() + "/app/login", shadowOf(webView).getLastLoadedUrl());
        // Seeded before the redirect is reported, so whatever the activity does on /app/os sees
        // this session; a bad value here is how the unknown-session test makes the lookup fail.
        CookieManager.getInstance().setCookie(server.url(), sessionCookie);
        // Robolectric's WebView loads nothing, so the post-login redirect is fed straight to the
        // activity's WebViewClient.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, server.url() + "/app/os");
    }

    /** Waits for the permission page and returns the address of its link that ends in the answer. */
    private String permissionPageLink(AuthenticatorActivity activity, String answer) throws Exception {
        WebView webView = webView(activity);
        // The permission page arrives after background work, so the looper is idled until the last
        // loaded URL names authorize.php; String.valueOf turns a null URL into text so contains
        // cannot throw.
        Background.idleUntil(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("authorize.php"));
        String page = shadowOf(webView).getLastLoadedUrl();
        // The shadow web view fetches nothing, so the page is read over HTTP with the web view's
        // cookies to get the same HTML.
        HttpURLConnection connection = connect(page, CookieManager.getInstance().getCookie(page));
        // The \A delimiter matches only at the start of input, so next() returns the whole body.
        String html = new Scanner(connection.getInputStream()).useDelimiter("\\A").next();
        // The answer is spliced into the pattern: for "yes" it captures an href ending in "&yes=",
        // and group 1 is a path appended to the server URL.
        Matcher link = Pattern.compile("href=\"([^\"]*&" + answer + "=)\"").matcher(html);
        // The page HTML is the failure message, so a missing link shows what was served instead.
        assertTrue(html, link.find());
        return server.url() + link.group(1);
    }

    /** The page at the link loads in the web view, which then reports it finished. */
    private void loadInWebView(AuthenticatorActivity activity, String url) throws IOException {
        // The shadow web view sends no request, so the HTTP fetch is what delivers the answer to
        // the server, and the 200 check rules out a redirect. Only after that is the page reported
        // finished to the activity.
        assertEquals(200, connect(url, CookieManager.getInstance().getCookie(url)).getResponseCode());
        shadowOf(webView(activity)).getWebViewClient().onPageFinished(webView(activity), url);
    }

    private String returnedToken(AuthenticatorActivity activity) throws InterruptedException {
        // Idles the looper until the activity has finished with its result.
        Background.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String token = shadowOf(activity).getResultIntent().getStringExtra(AccountManager.KEY_AUTHTOKEN);
        // The returned token must also be cached in AccountManager for the named account, with the
        // client id as token type.
        assertEquals(token, accountManager.peekAuthToken(new Account(accountName, accountType), "client-1"));
        return token;
    }

    @Test
    public void signingInWithoutAClientSecretAddsAndReturnsTheAccount() throws Exception {
        // With no client secret, the flow ends once account details are fetched; no permission
        // page appears.
        AuthenticatorActivity activity = start(null, null);
        signIn(activity, session());
        Background.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getExtras();
        assertEquals(accountName, result.getString(AccountManager.KEY_ACCOUNT_NAME));
        // Index 0 is safe because this test adds exactly one account of the type.
        Account account = accountManager.getAccountsByType(accountType)[0];
        assertEquals(accountName, account.name);
        assertEquals("Ann Smith", accountManager.getUserData(account, "DISPLAY_NAME"));
        assertEquals("HILL", accountManager.getUserData(account, "SCHOOL_CODE"));
        assertEquals(server.url(), accountManager.getUserData(account, "SCHOOL_URL"));
        assertEquals("frogos_auth=local:" + annToken, accountManager.getUserData(account, "ACCOUNT_TOKEN"));
    }

    @Test
    public void anUnknownSessionGivesAToastAndCancels() throws Exception {
        AuthenticatorActivity activity = start(null, null);
        // A session cookie the server does not know, so fetching the account details fails.
        signIn(activity, "session=unknown");
        Background.idleUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("unable to fetch your account details"));
        assertEquals(0, accountManager.getAccountsByType(accountType).length);
    }

    @Test
    public void acceptingThePermissionPageStoresAndReturnsTheAccessToken() throws Exception {
        AuthenticatorActivity activity = start("secret-1", null);
        signIn(activity, session());

        loadInWebView(activity, permissionPageLink(activity, "yes"));

        // Only the hex form of the token is checked, since its value comes from the server.
        assertTrue(returnedToken(activity).matches("[0-9a-f]+"));
    }

    @Test
    public void decliningThePermissionPageGivesAToastAndFinishes() throws Exception {
        AuthenticatorActivity activity = start("secret-1", null);
        signIn(activity, session());

        loadInWebView(activity, permissionPageLink(activity, "no"));
        Background.idleUntil(activity::isFinishing);

        assertTrue(ShadowToast.getTextOfLatestToast().contains("accept the permissions request"));
    }

    @Test
    public void aClientAlreadyAllowedGetsTheTokenWithoutThePermissionPage() throws Exception {
        // With the client already allowed, no authorize.php page is expected.
        server.allow("ann", "client-1");
        AuthenticatorActivity activity = start("secret-1", null);
        signIn(activity, session());

        assertTrue(returnedToken(activity).matches("[0-9a-f]+"));
        // The last loaded URL is still the login page, which shows the permission page was never
        // loaded.
        assertEquals(server.url() + "/app/login", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void signingInAgainToAnExistingAccountReturnsItsToken() throws Exception {
        server.allow("ann", "client-1");
        Bundle userData = new Bundle();
        userData.putString("SCHOOL_URL", server.url());
        userData.putString("ACCOUNT_TOKEN", "frogos_auth=local:" + annToken);
        // The account exists before start and holds only what signing in again uses: the school
        // URL and the account token.
        accountManager.addAccountExplicitly(new Account(accountName, accountType), null, userData);

        // Passing the account name skips the address form, so no signIn call follows.
        AuthenticatorActivity activity = start("secret-1", accountName);

        assertTrue(returnedToken(activity).matches("[0-9a-f]+"));
    }

    @Test
    public void signingInAgainToAnUnknownAccountGivesAToastAndCancels() {
        // No account has this name, so the activity has already finished during setup() without
        // showing any form.
        AuthenticatorActivity activity = start("secret-1", "nobody - Hill School");

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("problem retrieving your account details"));
    }
}
