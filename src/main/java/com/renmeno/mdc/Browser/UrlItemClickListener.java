/*
 * Handles a tap on an autocomplete suggestion by hiding the keyboard and submitting the URL
 * field's text through testUrl. The tapped position and id are never read: the URL always comes
 * from the field's text, not from the adapter item.
 */
package com.renmeno.mdc.Browser;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

final class UrlItemClickListener implements AdapterView.OnItemClickListener
{
    final WebBrowserActivity activity;
    
    UrlItemClickListener(final WebBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        ((InputMethodManager)this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.urlEditText.getWindowToken(), 0);
        this.activity.testUrl(this.activity.webView, this.activity.urlEditText.getText().toString());
    }
}
