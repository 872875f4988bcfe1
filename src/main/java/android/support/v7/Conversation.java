package android.support.v7;

/** A conversation as the messaging engine hands it out; dt is its stored form. */
public class Conversation {
}
