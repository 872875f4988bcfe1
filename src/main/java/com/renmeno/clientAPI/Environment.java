package com.renmeno.clientAPI;

/**
 * One of the services ServiceFactory hands out. Declared (without members) so that ServiceFactory,
 * which the app policy takes, compiles; the part that implements it adds the members its callers use.
 */
public interface Environment {
}
