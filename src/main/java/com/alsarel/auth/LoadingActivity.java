/*
 * Only inflates the act_loading layout; it keeps no state and never finishes itself, so it stays
 * up until something else closes it.
 */
package com.alsarel.auth;

import android.app.Activity;
import android.os.Bundle;

import com.alsarel.reactnativefrogauth.R;

/**
 * Shown by VLEInstanceActivity (request code 2) while the school address is checked.
 */
public class LoadingActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_loading);
    }
}
