package com.renmeno.clientAPI;

public final class SqlBindArgs {
    private android.support.v7.AppList args;

    public SqlBindArgs() {
        args = new android.support.v7.AppList();
    }

    public final void add(Object arg) {
        args.add(arg);
    }

    /**
     * Returns the collected arguments, or null when there are none.
     */
    public final Object[] toArray() {
        // Stays null when there are no arguments, so callers get null rather than a zero-length
        // array; each argument fills the next slot from index 0.
        Object[] arguments = null;
        if (args.size() > 0) {
            arguments = new Object[args.size()];
            android.support.v7.AppIterator iterator = args.iterator();
            int index = 0;
            while (iterator.hasNext()) {
                arguments[index++] = iterator.next();
            }
        }
        return arguments;
    }
}
