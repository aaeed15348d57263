/*
 * Collects key/value pairs in insertion order and renders them as URL-encoded form data joined by
 * ampersands, for use as a query string or a POST body.
 */
package com.alsarel.auth;

import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.net.URLEncoder;
import java.util.ArrayList;

public class FormDataBuilder
{
    private String TAG = "FrogAuth > " + FormDataBuilder.class.getSimpleName();

    private ArrayList<Pair<String, String>> mPairs;

    public FormDataBuilder()
    {
        mPairs = new ArrayList<>();
    }

    public FormDataBuilder addField(String key, String value)
    {
        // Duplicate keys are kept, and every added pair appears in the output.
        mPairs.add(new Pair<String, String>(key, value));
        return this;
    }

    @Override
    public String toString()
    {
        ArrayList<String> encoded = new ArrayList<>();
        for (Pair<String, String> p : mPairs)
        {
            try
            {
                // UTF-8 form encoding turns spaces into plus signs and escapes reserved
                // characters, so "a b&c" becomes a+b%26c.
                String key = URLEncoder.encode(p.first, "UTF-8");
                String value = URLEncoder.encode(p.second, "UTF-8");
                String pair = key + "=" + value;
                encoded.add(pair);
            }
            catch (Exception ex)
            {
                // A pair that fails to encode is logged and left out, and the remaining pairs are
                // still joined.
                Log.e(TAG, ex.getMessage());
            }
        }

        return TextUtils.join("&", encoded);
    }
}
