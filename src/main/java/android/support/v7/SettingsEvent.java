package android.support.v7;

/**
 * A settings event handed to the security object and to the location reporter; it carries no
 * data of its own.
 */
public class SettingsEvent {
}
