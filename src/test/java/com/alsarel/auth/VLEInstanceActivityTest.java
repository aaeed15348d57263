/*
 * Drives the school address form. open() sets up VLEInstanceActivity and finds its input and
 * submit button. submit() types an address, clicks, and waits for queued AsyncTasks so the outcome
 * is visible. A server address starts LoadingActivity and then finishes with the server URL, while
 * a failed check leaves a toast and keeps the form open.
 */
package com.alsarel.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.alsarel.reactnativefrogauth.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class VLEInstanceActivityTest {

    @Rule
    public SchoolServer server = new SchoolServer("HILL", "Hill School");

    private VLEInstanceActivity activity;
    private AutoCompleteTextView input;
    private Button submit;

    @Before
    public void open() {
        activity = Robolectric.setupActivity(VLEInstanceActivity.class);
        input = (AutoCompleteTextView) activity.findViewById(R.id.input_instance_url);
        submit = (Button) activity.findViewById(R.id.button_submit);
    }

    private void submit(String address) throws InterruptedException {
        input.setText(address);
        submit.performClick();
        // Any AsyncTask the click queued has run its onPostExecute before the asserts.
        Background.finishAsyncTasks();
    }

    @Test
    public void theFormSuggestsAddressesAndEnablesSubmitOnlyForAWebAddress() {
        // Suggestions come from the vle_url_autocomplete_entries array, one per entry, as the
        // count check below confirms.
        assertEquals("frog.example.org", input.getAdapter().getItem(0));
        assertEquals(activity.getResources().getStringArray(R.array.vle_url_autocomplete_entries).length,
                input.getAdapter().getCount());
        // Submit starts disabled on the empty field and stays disabled for text that is not a web
        // address or is only spaces, while spaces around a host name are accepted.
        assertFalse(submit.isEnabled());
        input.setText("not an address");
        assertFalse(submit.isEnabled());
        input.setText("  ");
        assertFalse(submit.isEnabled());
        input.setText(" school.example.org ");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void aSchoolServerAddressIsCheckedBehindTheLoadingScreenAndReturned() throws InterruptedException {
        // The address typed is server.address(), and the URL returned must be server.url().
        submit(server.address());

        ShadowActivity.IntentForResult loading = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoadingActivity.class.getName(), loading.intent.getComponent().getClassName());
        // The loading screen is started for a result with request code 2.
        assertEquals(2, loading.requestCode);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(server.url(), shadowOf(activity).getResultIntent().getStringExtra("VLE_INSTANCE_URL"));
    }

    @Test
    public void aServerThatIsNotASchoolServerGivesAToastAndTheFormStays() throws InterruptedException {
        // Appending /blog still connects but fails the instance check, so the toast is about
        // validity, not connection.
        submit(server.address() + "/blog");

        assertTrue(ShadowToast.getTextOfLatestToast().contains("not a valid Frog instance URL"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anUnreachableServerGivesAToastAndTheFormStays() throws InterruptedException {
        // Connecting to this address fails, so the toast speaks of the connection and the form
        // stays open.
        submit("127.0.0.1:1");

        assertTrue(ShadowToast.getTextOfLatestToast().contains("Couldn't establish connection"));
        assertFalse(activity.isFinishing());
    }
}
