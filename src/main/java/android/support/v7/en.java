package android.support.v7;

/**
 * A status list as the status icon and the status dialog show it (CTActionbarActivity.showStatus
 * and updateStatusImage).
 */
public interface en
{
	/** Overall state: 0 ok, 1 warning, 2 failure. */
	int a();

	/** The row at index. */
	eo a(int index);

	/** Number of rows. */
	int b();
}
