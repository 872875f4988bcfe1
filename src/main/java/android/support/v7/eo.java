package android.support.v7;

/**
 * One row of a status list: a name with either a state icon (0 ok, 1 warning, 2 failure) or, when
 * the state is -1, an extra text.
 */
public final class eo
{
	public final String a;
	public final int b;
	public final String c;

	public eo(String name, int state)
	{
		this.a = name;
		this.b = state;
		this.c = null;
	}

	public eo(String name, String extra)
	{
		this.a = name;
		this.b = -1;
		this.c = extra;
	}
}
