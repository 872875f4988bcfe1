package com.renmeno.clientAPI;

import android.support.v7.AppList;

/**
 * Owner of a database schema: gives the statements that bring a database stored at an older
 * version up to date, and keeps the version it was last brought to.
 */
public interface SchemaUpgrader {
    AppList buildUpgradeScript(int from);
    int getDbVersion();
    void setDbVersion(int to);
}
