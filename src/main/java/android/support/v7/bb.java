package android.support.v7;

/**
 * A security policy condition (SettingsWriter.applyPolicy). Declared so that ContactSource and SettingsWriter, which the app policy takes, compile; the
 * part that owns it adds its members.
 */
public class bb {
}
