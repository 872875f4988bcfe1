/*
 * Newest message time for one conversation, plus a flag set when an older message arrives.
 */
package android.support.v7;

import java.util.Date;

final class TimestampEntry 
{
	final MessagingContainer owner;
	public boolean stale;
	public Date time;
	
	TimestampEntry(MessagingContainer _owner) 
	{
		super();
		owner = _owner;
		stale = false;
	}

}
