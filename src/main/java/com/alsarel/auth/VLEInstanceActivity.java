/*
 * Collects a server address from the user, checks it over the network, and returns it to the
 * calling activity. The input offers autocomplete from a bundled string array plus an optional
 * custom one. The submit button is enabled only while the trimmed text matches Patterns.WEB_URL.
 * On submit, it shows LoadingActivity under request code 2 and probes "/app/login" on a background
 * task. The task's onPostExecute closes the loading screen. Only if the response carried an
 * X-Frog-Request header does it set RESULT_OK with VLE_INSTANCE_URL and finish; otherwise a toast
 * explains the problem and the form stays open for another try.
 */
package com.alsarel.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alsarel.reactnativefrogauth.R;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

public class VLEInstanceActivity extends Activity implements TextWatcher {
    private static final String TAG = "FrogAuth > " + VLEInstanceActivity.class.getSimpleName();

    private AutoCompleteTextView mURLInput;
    private Button mSubmitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        setContentView(R.layout.act_vle_instance_form);

        TextView link = findViewById(R.id.forgotten_url_link);
        link.setMovementMethod(LinkMovementMethod.getInstance());

        mURLInput = findViewById(R.id.input_instance_url);
        mSubmitButton = findViewById(R.id.button_submit);

        // Populate the autocomplete suggestions. Extension developers can add their own
        // custom entries to an array resource called `custom_vle_url_autocomplete_entries`.
        ArrayList<String> urlStrings = new ArrayList<String>(
                Arrays.asList(getResources().getStringArray(R.array.vle_url_autocomplete_entries))
        );
        // The array is looked up by name at runtime rather than through R, so the build works
        // whether or not it is defined; getIdentifier returns 0 when it is absent.
        int resourceId = getResources().getIdentifier("custom_vle_url_autocomplete_entries", "array", getPackageName());
        if (resourceId != 0) {
            String[] customStringArray = getResources().getStringArray(resourceId);
            for (String custUrl : customStringArray) {
                urlStrings.add(custUrl);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, urlStrings);
        mURLInput.setAdapter(adapter);
        // From here on, afterTextChanged sets the submit button's enabled state on every edit.
        mURLInput.addTextChangedListener(this);

        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
    }

    protected void showToastMessage(final String message) {
        // Posted to the main looper because the probe calls this from doInBackground, off the UI
        // thread, where a Toast cannot be shown directly.
        new Handler(getBaseContext().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected void onSubmit() {
        final Intent intent = new Intent(this, LoadingActivity.class);
        // Request code 2 pairs with finishActivity(2) in onPostExecute, which closes the loading
        // screen whatever the probe's outcome.
        startActivityForResult(intent, 2);

        // Read on the UI thread before the task starts, so the background work sees only this
        // final string. The url_protocol prefix is added in front, so the user types a host
        // without a scheme.
        final String instanceUrl = getString(R.string.url_protocol) + mURLInput.getText().toString().trim();

        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Log.d(TAG, "Testing URL");
                final HttpURLConnection connection;
                try {
                    URL url = new URL(instanceUrl + "/app/login");
                    connection = (HttpURLConnection) url.openConnection();
                    // Redirects are not followed, so the headers checked below are those of the
                    // login page's own response, not those of any redirect target.
                    connection.setInstanceFollowRedirects(false);
                    // A malformed URL, an unknown host or no network all end in the catch, which
                    // reports false.
                    connection.connect();
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    showToastMessage("Couldn't establish connection with the server. Please check the URL and try again.");
                    return false;
                }

                // Check the response headers from the login page to see whether this looks like
                // a Frog server or not.
                if (connection.getHeaderFields().get("X-Frog-Request") == null) {
                    // Only the header's presence matters; its value is never read.
                    Log.e(TAG, "Provided URL is not a Frog server");
                    showToastMessage("Oops, looks like that's not a valid Frog instance URL. Please check the URL and try again.");
                    return false;
                }

                return true;
            }

            @Override
            protected void onPostExecute(Boolean urlValid) {
                // kill loading activity
                finishActivity(2);

                // On false the toast has already been shown and this form stays open, so the user
                // can edit and resubmit.
                if (urlValid) {
                    // return the entered URL to the calling activity
                    Intent intent = new Intent();
                    // The full URL, including the protocol prefix, not the raw typed text.
                    intent.putExtra("VLE_INSTANCE_URL", instanceUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

    @Override
    public void afterTextChanged(Editable editable) {
        // Trimmed the same way onSubmit trims, so leading or trailing spaces never disable the
        // button on their own.
        String input = editable.toString().trim();
        if (!TextUtils.isEmpty(input) && Patterns.WEB_URL.matcher(input).matches()) {
            mSubmitButton.setEnabled(true);
        } else {
            mSubmitButton.setEnabled(false);
        }
    }
}
