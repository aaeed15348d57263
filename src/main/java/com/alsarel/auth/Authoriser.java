/*
 * Performs the OAuth steps against the instance over HTTP. It builds the authorise URL, probes
 * that URL with the account cookie to see whether a code comes back, and exchanges the code for an
 * access token. getUrl feeds both getToken and the web view's permission page, and getToken's
 * result is the code that getAuthToken takes. All state is fixed in the constructor. Both network
 * methods block, so the activity runs them on background threads.
 */
package com.alsarel.auth;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

class Authoriser
{
    private static final String TAG = "FrogAuth > " + Authoriser.class.getSimpleName();
    /**
     * Matches a non-empty string made only of hex digits in either case. It is used to tell a bare
     * token apart from a full cookie string.
     */
    private static final Pattern PATTERN_HEX_STRING = Pattern.compile("^[0-9a-f]+$", Pattern.CASE_INSENSITIVE);

    /**
     * The url for this account's VLE instance
     */
    private String mInstanceURL;

    /**
     * The OAuth scopes
     */
    private String mScopes;

    /**
     * The OAuth client id
     */
    private String mClientId;

    /**
     * The OAuth client secret
     */
    private String mClientSecret;

    public Authoriser(String instanceURL, String scopes, String clientId, String clientSecret)
    {
        mInstanceURL = instanceURL;
        mScopes = scopes;
        mClientId = clientId;
        mClientSecret = clientSecret;
    }

    public String getToken(String cookie) throws Exception
    {
        URL url = new URL(getUrl());

        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // Note that if a valid hex string is supplied, we send it as a frogos_auth cookie.  Otherwise
        // we'll proceed normally.
        cookie = PATTERN_HEX_STRING.matcher(cookie).matches() ? "frogos_auth=" + cookie : cookie;
        // Example: abc123 is sent as frogos_auth=abc123, while frogos_auth=local:abc is not pure
        // hex and is sent unchanged. doPermissionRequest only calls this with a non-null cookie.
        connection.setRequestProperty("Cookie", cookie);

        int responseCode = connection.getResponseCode();

        // A non-200 status is reported and returns null, which the activity reads as "show the
        // permission page".
        if (responseCode != HttpURLConnection.HTTP_OK) {
            Logger.report(new Exception("Response code for " + url + " was " + responseCode));
            return null;
        }

        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers == null) {
            Log.d(TAG, "headers map is null, returning");
            return null;
        }

        List<String> contentTypes = headers.get("Content-Type");
        if (contentTypes == null) {
            Log.d(TAG, "no Content-Type headers found");
            return null;
        }

        // Only the first Content-Type value is inspected.
        String contentType = contentTypes.get(0);
        // A reply that is not JSON, such as an HTML page, means no token is available yet, and
        // null is the cue for the activity to show that page.
        if (!contentType.startsWith("application/json")) {
            // No token to be retrieved
            return null;
        }

        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        StringBuilder full = new StringBuilder();
        while ((line = in.readLine()) != null) {
            full.append(line + "\n");
        }
        JSONObject payload = new JSONObject(full.toString());
        // Throws JSONException if the JSON has no token field, and the activity turns that into
        // null as well.
        return payload.getString("token");
    }

    /**
     * Responsible for retrieving the access token from the API
     */
    public String getAuthToken(String authCode) throws Exception
    {
        // Builds the form-encoded body for an authorization_code grant, carrying the code together
        // with the client credentials.
        FormDataBuilder fdb = new FormDataBuilder();
        fdb.addField("code", authCode)
                .addField("client_id", mClientId)
                .addField("client_secret", mClientSecret)
                .addField("grant_type", "authorization_code");
        String payload = fdb.toString();

        URL url = new URL(mInstanceURL + "/api/fdp/1/oauth.php");
        // With setDoOutput(true), HttpURLConnection sends the request as a POST once the body is
        // written.
        URLConnection connection = url.openConnection();
        connection.setDoOutput(true);
        OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());

        writer.write(payload);
        writer.flush();

        // getInputStream sends the written body and reads the reply. For an HTTP error status it
        // throws IOException instead, and the activity treats that as no token.
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String line;
        StringBuilder full = new StringBuilder();
        while ((line = in.readLine()) != null) {
            full.append(line + "\n");
        }
        JSONObject response = new JSONObject(full.toString());

        // A reply without access_token throws JSONException rather than returning null.
        return response.getString("access_token");
    }

    /**
     * Returns the url to the api's oauth page.  This will redirect straight back if the user has already
     * authorised this app, otherwise they will be asked to do so.
     */
    public String getUrl()
    {
        // Produces, for example, client_id=abc&scope=read+write&state=state. URLEncoder turns the
        // spaces in the scope list into plus signs.
        String query = new FormDataBuilder()
                .addField("client_id", mClientId)
                .addField("scope", mScopes)
                .addField("state", "state")
                            .toString();
        return  mInstanceURL + "/api/fdp/oauth/authorize.php?" + query;
    }
}
