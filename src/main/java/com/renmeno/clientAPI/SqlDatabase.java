package com.renmeno.clientAPI;

/**
 * SQL access through raw queries, compiled statements, execution and quoting; newValues supplies
 * the SqlValues passed to bind.
 */
public interface SqlDatabase {
    void insert(String table, SqlValues values) throws android.support.v7.AppException;
    void execute(String sql, SqlBindArgs args) throws android.support.v7.AppException;
    SqlStatement prepare(String sql) throws android.support.v7.AppException;
    SqlValues newValues();
    SqlCursor query(String sql) throws android.support.v7.AppException;
    void execute(String column) throws android.support.v7.AppException;
    String quote(String data);
    String normalize(String encodedData);
    void openOrCreate(String name, int version, android.support.v7.AppList freshScript, SchemaUpgrader upgrader) throws android.support.v7.AppException;
    /** Path of a database file the app left under that name earlier, or null when there is none. */
    String getAssetPath(String name) throws android.support.v7.AppException;
}
