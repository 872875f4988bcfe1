package com.renmeno.mdc;

import java.util.Vector;

/**
 * The receiving activity sorts apps in place before building its adapter.
 */
public final class RecommendedActivity$RecommendedRefreshResultEvent
{
    public RecommendedActivity$RecommendedRefreshResultEvent(Vector vector)
    {
        apps = vector;
    }

    Vector apps;
}
