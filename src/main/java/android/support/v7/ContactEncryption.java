package android.support.v7;

/** A contact's public keys for end-to-end messages (the CTV1 key string), as the engine uses them. */
public class ContactEncryption {
	public String dei;
	public String pubRsaEncryption;
	public String pubRsaSigning;
	public String fingerprint;
}
