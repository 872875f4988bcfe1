package android.support.v7;

/**
 * Location report settings (LocationReporter.getSettings). Declared so that ContactSource and SettingsWriter, which the app policy takes, compile; the
 * part that owns it adds its members.
 */
public class ax {
}
