/*
 * Detects the end of a web login by intercepting navigations. The first URL ending with the target
 * string is cancelled in the web view and the view is hidden. The cookies for that URL are then
 * posted to a weakly held listener on the handler's thread.
 */
package com.alsarel.auth;

import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * <p/>
 * The {@link SamlWebViewClient} extends {@link WebViewClient} and overrides the
 * shouldOverrideUrlLoading method for handling saml logins.
 * <p/>
 * If the target web address is reached, it means that the user has logged in
 * successfully into the instance.
 */
public class BaseSamlWebViewClient extends WebViewClient
{
    private static final String TAG = "FrogAuth > " + SamlWebViewClient.class.getSimpleName();

    public interface SamlWebViewClientListener
    {
        public void onSuccessfulLogin(String accountToken);
    }

    private String mTargetUrl;
    private Handler mHandler;
    private WeakReference<SamlWebViewClientListener> mListenerRef;

    public BaseSamlWebViewClient(String targetUrl, Handler handler, SamlWebViewClientListener listener)
    {
        mTargetUrl = targetUrl;
        mHandler = handler;
        mListenerRef = new WeakReference<>(listener);
    }

    private void doCallback(WebView view, String url)
    {
        // hide the webview before handing back to the listener
        view.setVisibility(View.GONE);

        // figure out cookie - we return this in the onSuccessfulLogin method
        final String cookies = CookieManager.getInstance().getCookie(url);

        // Cookies are read on the calling thread before posting, so the listener gets the values
        // present when the redirect happened.
        if (mListenerRef != null && mHandler != null)
        {
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // If the listener has been collected, the login result is dropped.
                    SamlWebViewClientListener listener = mListenerRef.get();
                    if (listener != null)
                        listener.onSuccessfulLogin(cookies);
                }
            });

        }
    }

    /**
     * The user has finished logging in once a url ending with the target url is loaded.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Only navigations routed through this method are checked, and a direct loadUrl call from
        // the app does not pass through it.
        boolean redirectReached = url.endsWith(mTargetUrl);

        if (redirectReached)
        {
            doCallback(view, url);

            // Returning true stops the web view from loading the target page itself.
            return true;
        }

        return false;
    }
}
