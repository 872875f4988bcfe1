package com.renmeno.mdc;

import android.support.v7.ck;

/**
 * Carries the tapped app. The handler calls app.a() off the main thread.
 */
public final class RecommendedActivity$AppListClickedEvent
{
    public RecommendedActivity$AppListClickedEvent(ck a)
    {
        app = a;
    }

    ck app;
}
