package android.support.v7;

/**
 * Request state of a remote call (RemoteCall's get and send); it carries no data of its own.
 */
public class RequestState {
}
