package android.support.v7;

/** A group member as the messaging engine builds it from a device id. */
public class Contact extends do_ {
}
