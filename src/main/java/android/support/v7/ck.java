package android.support.v7;

/**
 * One row of an app list screen: a label and the action its button runs (install, update, remove).
 * The action runs off the main thread.
 */
public abstract class ck {
	/** Runs the row's action. */
	public abstract void a();

	/** The row's label. */
	public abstract String b();
}
