package android.support.v7;

/** A messaging group as the messages database stores and the screens show it. */
public class du extends Group {
}
