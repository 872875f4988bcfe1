/*
 * Handles the Go button: it hides the soft keyboard attached to the URL field's window, then hands
 * the field's current text to testUrl, which checks and loads it on a background thread.
 */
package com.renmeno.mdc.Browser;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class GoButtonClickListener implements View.OnClickListener
{
    final WebBrowserActivity activity;
    
    GoButtonClickListener(final WebBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View view) {
        ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.urlEditText.getWindowToken(), 0);
        this.activity.testUrl(this.activity.webView, this.activity.urlEditText.getText().toString());
    }
}
