package com.renmeno.mdc;

/**
 * Carries no data. Posting it asks for the app list to be reloaded.
 */
public final class RecommendedActivity$RecommendedRefreshEvent
{
}
