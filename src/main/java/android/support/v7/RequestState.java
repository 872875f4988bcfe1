package android.support.v7;

/**
 * Request state of a remote call (RemoteCall). Declared so that ContactSource and SettingsWriter, which the app policy takes, compile; the
 * part that owns it adds its members.
 */
public class RequestState {
}
