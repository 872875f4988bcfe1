package android.support.v7;

/** A message as the messaging engine handles it: the stored form of its text is data. */
public class Message2 extends dw {
	public byte[] data;
}
