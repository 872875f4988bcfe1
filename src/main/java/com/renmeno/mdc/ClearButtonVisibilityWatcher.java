/*
 * Keeps the clear button of a ClearableAutocompleteEditText in step with its text: visible while
 * there is at least one character, invisible when empty.
 */
package com.renmeno.mdc;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ClearButtonVisibilityWatcher implements TextWatcher
{
	final ClearableAutocompleteEditText editText;

	ClearButtonVisibilityWatcher(ClearableAutocompleteEditText editText)
	{
		this.editText = editText;
	}

	public final void afterTextChanged(Editable s)
	{
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// INVISIBLE, not GONE, so the button keeps its space in the layout.
		if (s.length() > 0)
			this.editText.clearButton.setVisibility(View.VISIBLE);
		else
			this.editText.clearButton.setVisibility(View.INVISIBLE);
	}

}
