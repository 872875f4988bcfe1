package com.renmeno.clientAPI;

/**
 * The contact-sync store's view of an SQL database (the SqlDatabase family under the names the
 * store uses): open with a fresh script, statements, row values, queries.
 */
public interface Database {
    void openOrCreate(String name, int version, android.support.v7.AppList freshScript, SchemaUpgrader upgrader) throws android.support.v7.AppException;
    SqlStatement compileStatement(String sql) throws android.support.v7.AppException;
    RowValues createRowValues();
    void insert(String table, RowValues values) throws android.support.v7.AppException;
    void executeWithArgs(String sql, SqlArgs args) throws android.support.v7.AppException;
    void execute(String sql) throws android.support.v7.AppException;
    QueryResult query(String sql) throws android.support.v7.AppException;
}
