package android.support.v7;

import java.util.Date;

/** An invitation to messaging, sent or received; hasBit2 and hasBit4 are its contact-type flags. */
public class dv {
	public String dei;
	public int direction;
	public String displayName;
	public String email;
	public Date date;
	public int status;
	public boolean hasBit2;
	public boolean hasBit4;
	public String message;
	public dq encryption;
}
