package com.renmeno.mdc;

import java.util.Vector;

/**
 * Reload result; items stays null when nothing could be loaded.
 */
public final class ListViewActivity$ListViewRefreshResultEvent
{
	int		type;
	Vector	items;
}
