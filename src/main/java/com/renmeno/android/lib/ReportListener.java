package com.renmeno.android.lib;

/**
 * The factory's report handler (getReportHandler); the app calls none of its members.
 */
public final class ReportListener {
}
