/*
 * Watches page loads in the permission web view. Once a loaded URL carries the authorisation
 * result, it hides the view and reports acceptance and the current cookies to a listener. The
 * callback is posted to the supplied handler, so it runs on that handler's thread. The listener is
 * held weakly, so a listener that has already been collected is skipped.
 */
package com.alsarel.auth;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * The {@link AuthorisationWebViewClient} extends {@link WebViewClient} and reports back
 * once the OAuth permission page has finished.
 * <p/>
 * When a page finishes loading and contains "response_type=".  We will assume the user
 * has either accepted or rejected the request.
 */
public class BaseAuthorisationWebViewClient extends WebViewClient
{
    private static final String TAG = "FrogAuth > " + AuthorisationWebViewClient.class.getSimpleName();

    /**
     * Any finished URL containing this substring ends the permission step, whatever page it
     * belongs to.
     */
    private final String finishedIndicator = "response_type=";

    private Handler mHandler;

    public interface AuthorisationWebViewClientListener
    {
        public void onPermissionRequestDone(boolean accepted, String accountToken);
    }

    /**
     * Weak reference to the listener so it can still be garbage collected.
     */
    private WeakReference<AuthorisationWebViewClientListener> mListenerRef;

    public BaseAuthorisationWebViewClient(Handler handler, AuthorisationWebViewClientListener listener)
    {
        mHandler = handler;
        mListenerRef = new WeakReference<>(listener);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        try
        {
            // The path is logged only. A malformed URL is caught so that logging never prevents
            // the check below.
            Log.d(TAG, "onPageFinished: " + new URL(url).getPath());
        }
        catch (Exception ex)
        {
            Log.d(TAG, "onPageFinised: (url malformed)");
        }

        //  Once we have been redirected back from the authorise page,
        //  report whether the request was accepted.
         if (url.contains(finishedIndicator) )
         {
            // The view is hidden at once, before the posted callback runs.
            view.setVisibility(View.GONE);

            // Acceptance depends only on the URL ending in yes=. For example, ...&yes= counts as
            // accepted, while ...&yes=1 or any other ending counts as rejected.
            final boolean accepted = url.endsWith("yes=");
            // These cookies become the accountToken argument, which the activity passes back into
            // doPermissionRequest.
            final String cookies = CookieManager.getInstance().getCookie(url);

             // If we have a handler and a listener
            if (mListenerRef != null && mHandler != null)
            {
                // Do the listener callback on the handler's thread
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reference the listener and call it if it exists
                        AuthorisationWebViewClientListener listener = mListenerRef.get();
                        // If the listener has been garbage collected, the result is dropped.
                        if (listener != null)
                        {
                            listener.onPermissionRequestDone(accepted, cookies);
                        }
                    }
                });
            }
          }

    }
}
