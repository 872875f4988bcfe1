package android.support.v7;

/** A call as the messaging engine reads it from the conversation cursor. */
public class CallLogEntry extends dr {
}
