package android.support.v7;

/** How long a notice (Notice) stays: a short, b long, c until tapped or replaced. */
public enum NoticeDuration {
	a(2000), b(3500), c(-1);

	final int millis;

	NoticeDuration(int millis) {
		this.millis = millis;
	}
}
