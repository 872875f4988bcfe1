package com.renmeno.clientAPI;

/**
 * SQL access through raw queries, compiled statements, execution and quoting; newValues supplies
 * the SqlValues passed to bind.
 */
public interface SqlDatabase {
    void bind(String rowName, SqlValues rowKey) throws android.support.v7.AppException;
    void bind(String sortColumn, SqlBindArgs rowKey) throws android.support.v7.AppException;
    SqlStatement compile(String handleId) throws android.support.v7.AppException;
    SqlValues newValues();
    SqlCursor rawQuery(String deviceName) throws android.support.v7.AppException;
    void execute(String column) throws android.support.v7.AppException;
    String quote(String data);
    String normalize(String encodedData);
    void register(String subKey, int appId, android.support.v7.AppList callback, RowProvider msg);
}
