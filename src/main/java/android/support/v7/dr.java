package android.support.v7;

import java.util.Date;

/** One call: initiator 1 = outgoing, 2 = incoming; endState 1 = answered, 3 = not answered. */
public class dr {
	public Date date;
	public int initiator;
	public long lenMilli;
	public int endState;
}
