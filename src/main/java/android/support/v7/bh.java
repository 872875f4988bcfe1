package android.support.v7;

/**
 * Request state of a remote call (RemoteCall, whose get and send take it); the part that owns it
 * adds its members.
 */
public class bh {
}
