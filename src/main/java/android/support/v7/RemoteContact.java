package android.support.v7;

/** A contact as the server's directory gives it: its device id and message keys. */
public class RemoteContact {
	public String dei;
	public dq encryption;
}
