package android.support.v7;

/** A contact's message keys as the messages database stores them. */
public class dq extends ContactEncryption {
}
