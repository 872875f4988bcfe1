package com.renmeno.clientAPI;

/**
 * Converts a double value in both directions, scaleUp and scaleDown.
 */
public interface Scaler {
    double scaleUp(double num);
    double scaleDown(double num2);
}
