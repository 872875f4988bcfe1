package com.renmeno.clientAPI;

/** The values for a statement's ? placeholders, in order. */
public final class SqlArgs {
    private final java.util.ArrayList<Object> args = new java.util.ArrayList<Object>();

    public void add(Object arg) {
        args.add(arg);
    }

    public Object[] toArray() {
        return args.toArray();
    }
}
