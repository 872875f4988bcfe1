/*
 * Submits the URL field when Enter is pressed, hiding the keyboard and passing the field's text to
 * testUrl, the same path the Go button uses.
 */
package com.renmeno.mdc.Browser;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class UrlKeyListener implements View.OnKeyListener
{
    final WebBrowserActivity activity;
    
    UrlKeyListener(final WebBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        // Only the release of Enter submits, so one press loads once instead of twice (down and
        // up). Returning true consumes the event; every other key returns false and the field
        // handles it normally.
        if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.urlEditText.getWindowToken(), 0);
            this.activity.testUrl(this.activity.webView, this.activity.urlEditText.getText().toString());
            return true;
        }
        return false;
    }
}
