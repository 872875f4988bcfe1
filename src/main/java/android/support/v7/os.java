package android.support.v7;

/** How long a notice (on) stays: a short, b long, c until tapped or replaced. */
public enum os {
	a(2000), b(3500), c(-1);

	final int millis;

	os(int millis) {
		this.millis = millis;
	}
}
