package com.renmeno.clientAPI;

/**
 * Adds no members; it is a ContactAttribute under its own type.
 */
public interface LifecycleHandle extends ContactAttribute {
}
