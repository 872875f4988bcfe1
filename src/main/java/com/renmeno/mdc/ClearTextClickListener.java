/*
 * Empties the input of the given ClearableAutocompleteEditText at each click, setting an empty
 * string rather than null.
 */
package com.renmeno.mdc;

import android.view.View;

final class ClearTextClickListener implements View.OnClickListener
{
	final ClearableAutocompleteEditText editText;

	ClearTextClickListener(ClearableAutocompleteEditText editText)
	{
		this.editText = editText;
	}

	public final void onClick(View view)
	{
		this.editText.input.setText("");
	}
}
