/*
 * Passes each click to SecureFileView.handleClick; the clicked view itself is ignored.
 */
package com.renmeno.mdc;

import android.view.View;

final class SecureFileViewClickListener implements View.OnClickListener
{
	final SecureFileView view;

	SecureFileViewClickListener(SecureFileView view)
	{
		this.view = view;
	}

	public final void onClick(View p1)
	{
		this.view.handleClick();
	}
}
