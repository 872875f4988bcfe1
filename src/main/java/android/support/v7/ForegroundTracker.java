package android.support.v7;

/** Tells which conversation the user has open, so no notification is raised for it. */
public interface ForegroundTracker {
	CellId getCurrentCell() throws AppException;
}
