package android.support.v7;

/** A messaging contact: its device id (dei), name, e-mail and, when known, its message keys. */
public class do_ {
	public String dei;
	public String displayName;
	public String email;
	public dq encryption;
}
