package android.support.v7;

import java.util.ArrayList;
import java.util.List;

/**
 * The device status the main screen shows: its rows, and an overall state that is the worst state
 * of any row.
 */
public final class el implements en
{
	private final List<eo> rows = new ArrayList<eo>();

	public final el add(eo row)
	{
		rows.add(row);
		return this;
	}

	public final int a()
	{
		int state = 0;
		for (eo row : rows)
		{
			if (row.b > state)
			{
				state = row.b;
			}
		}
		return state;
	}

	public final eo a(int index)
	{
		return rows.get(index);
	}

	public final int b()
	{
		return rows.size();
	}
}
