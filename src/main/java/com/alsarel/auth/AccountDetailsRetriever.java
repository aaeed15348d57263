/*
 * Fetches the signed-in user's profile from the instance using the login cookies and turns it into
 * an account-manager result bundle. getDetails sends one GET request to the instance's standalone
 * auth endpoint and fails on any status other than 200. It then parses the whole body as a JSON
 * object and copies selected fields into a top-level bundle and a nested user-data bundle, which
 * the account manager later stores.
 */
package com.alsarel.auth;

import android.accounts.AccountManager;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class AccountDetailsRetriever
{
    private static final String TAG = "FrogAuth > " + AccountDetailsRetriever.class.getSimpleName();

    private String mInstanceURL;

    public AccountDetailsRetriever(String instanceURL)
    {
        mInstanceURL = instanceURL;
    }

    public Bundle getDetails(String cookies, String accountType) throws Exception
    {
        Log.d(TAG, "getDetails()");
        // This is blocking network I/O, and the activity calls it only from an AsyncTask's
        // background thread.
        URL url = new URL(mInstanceURL + "/standalone/auth.php");
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

        // The cookie string is sent as it was captured from the login web view.
        connection.setRequestProperty("Cookie", cookies);

        int respCode = connection.getResponseCode();
        if (respCode != HttpURLConnection.HTTP_OK)
        {
            throw new Exception("Could not get account details - HTTP response code: " + respCode);
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        String line;
        StringBuilder full = new StringBuilder();

        while ((line = reader.readLine()) != null)
        {
            full.append(line + "\n");
        }

        // Parsing and each getString below throw JSONException if the body is not an object or a
        // key is missing, so a response lacking any one of the six fields produces no bundle at
        // all.
        JSONObject payload = new JSONObject(full.toString());

        Bundle res = new Bundle();
        Bundle userdata = new Bundle();

        res.putString(AccountManager.KEY_ACCOUNT_NAME, payload.getString("username"));
        res.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        userdata.putString("SCHOOL_CODE", payload.getString("school_code"));
        userdata.putString("SCHOOL_NAME", payload.getString("school_name"));
        userdata.putString("PROFILE_TYPE", payload.getString("profile_type"));
        userdata.putString("DISPLAY_NAME", payload.getString("displayname"));
        userdata.putString("USER_UUID", payload.getString("uuid"));
        // The token is stored ready to use as a Cookie header value, e.g. token abc becomes
        // frogos_auth=local:abc.
        userdata.putString("ACCOUNT_TOKEN", "frogos_auth=local:" + payload.getString("token"));
        // Saving the instance URL lets an existing account rebuild its helpers later without
        // asking for the instance again.
        userdata.putString("SCHOOL_URL", mInstanceURL);

        res.putBundle(AccountManager.KEY_USERDATA, userdata);

        return res;
    }
}
