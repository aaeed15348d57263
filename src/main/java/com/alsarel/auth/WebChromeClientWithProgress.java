package com.alsarel.auth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alsarel.reactnativefrogauth.R;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Web chrome client that shows a progress dialog while a page is loading.
 */
public class WebChromeClientWithProgress extends WebChromeClient {
    private String mLastUrl = null;
    private ProgressDialog mProgress;
    private Activity mActivity;

    public WebChromeClientWithProgress(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        String url = null;
        try {
            // Only the path is kept; a malformed page URL leaves it null.
            url = new URL(view.getUrl()).getPath();
        } catch (MalformedURLException e) {}

        // No dialog is shown for a finishing activity, whose window is going away; an open one is
        // dismissed.
        if (mActivity.isFinishing()) {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
            return;
        }

        if (mProgress == null && !TextUtils.equals(mLastUrl, url)) {
            mProgress = new ProgressDialog(mActivity);
            mProgress.show();
            mProgress.setMessage(mActivity.getResources().getString(R.string.loading_label));
        }
        // Cleared at 100 so the next load can create a fresh dialog.
        if (mProgress != null && newProgress == 100) {
            mProgress.dismiss();
            mProgress = null;
        }
        mLastUrl = url;
    }
}
