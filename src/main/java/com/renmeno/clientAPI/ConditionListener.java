package com.renmeno.clientAPI;

/**
 * Told when the policy's area condition starts or stops holding.
 */
public interface ConditionListener {
    void setConditionMet(boolean met);
}
