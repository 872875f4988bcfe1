package com.renmeno.clientAPI;

public final class SqlBindArgs {
    private android.support.v7.au args;

    public SqlBindArgs() {
        args = new android.support.v7.au();
    }

    public final void add(Object arg) {
        args.a(arg);
    }

    /**
     * Returns the collected arguments, or null when there are none.
     */
    public final Object[] toArray() {
        // Stays null when there are no arguments, so callers get null rather than a zero-length
        // array; each argument fills the next slot from index 0.
        Object[] arguments = null;
        if (args.c() > 0) {
            arguments = new Object[args.c()];
            android.support.v7.av iterator = args.a();
            int index = 0;
            while (iterator.b()) {
                Object arg = iterator.a();
                arguments[index++] = arg;
            }
        }
        return arguments;
    }
}
