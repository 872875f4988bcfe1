package com.renmeno.mdc;

/**
 * Asks for a reload of the list for the given type.
 */
public final class ListViewActivity$ListViewRefreshEvent
{
	int		type;
	
	public ListViewActivity$ListViewRefreshEvent(int type)
	{
		this.type = type;
	}
}
