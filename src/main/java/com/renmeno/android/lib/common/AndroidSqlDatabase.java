/*
 * Insert, execute, prepare and query use the handle that only openOrCreate sets, so openOrCreate
 * must run first. Values, statements and cursors are thin wrappers over ContentValues,
 * SQLiteStatement and Cursor, each offered under the interface names of both families. An
 * SQLException raised in open, insert, execute, prepare or query comes back as an AppException
 * that carries the SQL text or the operation name.
 */
package com.renmeno.android.lib.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.v7.AppException;
import android.support.v7.AppIterator;
import android.support.v7.AppList;

import com.renmeno.clientAPI.Database;
import com.renmeno.clientAPI.QueryResult;
import com.renmeno.clientAPI.RecordReader;
import com.renmeno.clientAPI.RowValues;
import com.renmeno.clientAPI.SqlArgs;
import com.renmeno.clientAPI.SchemaUpgrader;
import com.renmeno.clientAPI.SqlBindArgs;
import com.renmeno.clientAPI.SqlCursor;
import com.renmeno.clientAPI.SqlDatabase;
import com.renmeno.clientAPI.SqlStatement;
import com.renmeno.clientAPI.SqlValues;

import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * The clientAPI SQL family over Android's SQLite, under both of its sets of names (SqlDatabase for
 * the messages database, Database for the contact sync store). One object is one database file in the app's
 * database folder, opened by openOrCreate. The schema version is kept in SQLite's user_version:
 * a new file gets the fresh script, an older one the owner's upgrade script.
 */
public class AndroidSqlDatabase implements SqlDatabase, Database {
	private final Context context;
	/**
	 * Null until openOrCreate runs.
	 */
	private SQLiteDatabase db;

	public AndroidSqlDatabase(Context context) {
		this.context = context;
	}

	@Override
	public synchronized void openOrCreate(String name, int version, AppList freshScript, SchemaUpgrader upgrader) throws AppException {
		try {
			File file = context.getDatabasePath(name);
			// On a fresh install the database folder may not exist yet, and opening a file in a
			// missing folder fails.
			file.getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			int from = db.getVersion();
			// A file that holds tables but has user_version 0 counts as version 1, or as the
			// upgrader's stored version when that is higher. A stored 3 gives 3; a stored 0 gives
			// 1.
			if (from == 0 && DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name <> 'android_metadata' AND name NOT LIKE 'sqlite_%'", null) > 0)
				from = upgrader != null ? Math.max(upgrader.getDbVersion(), 1) : 1;
			// A file that is already at the wanted version or newer gets no script and keeps its
			// version.
			if (from >= version)
				return;
			// A new file, and any file when no upgrader is given, gets the fresh script. Otherwise
			// the upgrader builds the steps from the version found, e.g. from 2 when version 4 is
			// wanted.
			AppList script = from == 0 || upgrader == null ? freshScript : upgrader.buildUpgradeScript(from);
			// The script and the new user_version commit together. If a statement fails,
			// endTransaction rolls everything back, user_version keeps its old value, and the next
			// open tries again.
			db.beginTransaction();
			try {
				for (AppIterator i = script.iterator(); i.hasNext(); )
					db.execSQL((String) i.next());
				db.setVersion(version);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			// The upgrader's own copy of the version is updated only after the commit.
			if (upgrader != null)
				upgrader.setDbVersion(version);
		} catch (SQLException e) {
			throw new AppException("open " + name, e);
		}
	}

	@Override
	public String getAssetPath(String name) {
		File file = context.getDatabasePath(name);
		// Gives null while the file has not been created.
		return file.exists() ? file.getAbsolutePath() : null;
	}

	@Override
	public void insert(String table, SqlValues values) throws AppException {
		try {
			// Only Values from this class's newValues or createRowValues can pass the cast.
			// insertOrThrow raises on a constraint failure instead of returning -1.
			db.insertOrThrow(table, null, ((Values) values).values);
		} catch (SQLException e) {
			throw new AppException("insert " + table, e);
		}
	}

	@Override
	public void execute(String sql, SqlBindArgs args) throws AppException {
		// Null args, or args whose array is null, lead to a plain execSQL with nothing bound.
		Object[] array = args == null ? null : args.toArray();
		try {
			if (array == null)
				db.execSQL(sql);
			else
				db.execSQL(sql, array);
		} catch (SQLException e) {
			throw new AppException(sql, e);
		}
	}

	@Override
	public void execute(String sql) throws AppException {
		execute(sql, null);
	}

	@Override
	public SqlStatement prepare(String sql) throws AppException {
		try {
			return new Statement(db.compileStatement(sql));
		} catch (SQLException e) {
			throw new AppException(sql, e);
		}
	}

	@Override
	public SqlValues newValues() {
		return new Values();
	}

	@Override
	public RowValues createRowValues() {
		return new Values();
	}

	@Override
	public void insert(String table, RowValues values) throws AppException {
		insert(table, (SqlValues) values);
	}

	@Override
	public SqlStatement compileStatement(String sql) throws AppException {
		return prepare(sql);
	}

	@Override
	public void executeWithArgs(String sql, SqlArgs args) throws AppException {
		try {
			// Unlike execute, this method needs non-null args.
			db.execSQL(sql, args.toArray());
		} catch (SQLException e) {
			throw new AppException(sql, e);
		}
	}

	@Override
	public Rows query(String sql) throws AppException {
		try {
			return new Rows(db.rawQuery(sql, null));
		} catch (SQLException e) {
			throw new AppException(sql, e);
		}
	}

	@Override
	public String quote(String data) {
		// sqlEscapeString wraps the text in single quotes and doubles the quotes inside it, e.g.
		// O'Neil becomes 'O''Neil'. A null is quoted as empty text, not as SQL NULL.
		return DatabaseUtils.sqlEscapeString(data == null ? "" : data);
	}

	@Override
	public String normalize(String encodedData) {
		// The text is returned unchanged.
		return encodedData;
	}

	static final class Values implements SqlValues, RowValues {
		final ContentValues values = new ContentValues();

		public void put(String column, long value) { values.put(column, value); }
		public void put(String column, int value) { values.put(column, value); }
		public void put(String column, byte[] value) { values.put(column, value); }
		public void put(String column, String value) { values.put(column, value); }
	}

	static final class Statement implements SqlStatement {
		private final SQLiteStatement statement;
		/**
		 * Holds the index of the last bound parameter, so bindNull can bind the one after it.
		 */
		private int last;

		Statement(SQLiteStatement statement) {
			this.statement = statement;
		}

		public void execute() throws AppException {
			try {
				statement.execute();
			} catch (SQLException e) {
				throw new AppException("statement", e);
			}
		}
		public void bind(int index, long value) { statement.bindLong(index, value); last = index; }
		public void bind(int index, String value) {
			last = index;
			// bindString does not accept null, so a null value is bound as SQL NULL.
			if (value == null)
				statement.bindNull(index);
			else
				statement.bindString(index, value);
		}
		/**
		 * For example, bind(1, …) then bind(2, …) makes this call bind parameter 3.
		 */
		public void bindNull() { statement.bindNull(++last); }
		public void clearBindings() { statement.clearBindings(); }
		/**
		 * reset also sets last back to 0, so the next bindNull binds parameter 1. clearBindings
		 * keeps last as it is.
		 */
		public void reset() { statement.clearBindings(); last = 0; }
		public void close() { statement.close(); }
	}

	/** A cursor placed on its first row by hasRows; getRow reads the current row. */
	public static final class Rows implements SqlCursor, QueryResult, RecordReader {
		private final Cursor cursor;

		Rows(Cursor cursor) {
			this.cursor = cursor;
		}

		/**
		 * Moves the cursor to the first row; it returns false for an empty result.
		 */
		public boolean hasRows() { return cursor.moveToFirst(); }
		public boolean moveToFirst() { return cursor.moveToFirst(); }
		public boolean moveToNext() { return cursor.moveToNext(); }
		/**
		 * The row reader is this same object, so it reads whichever row the cursor is on and moves
		 * along with it.
		 */
		public RecordReader getRow() { return this; }
		public int getCount() { return cursor.getCount(); }
		public void close() { cursor.close(); }

		public byte[] getBlob(int column) { return cursor.getBlob(column); }
		public long getLong(int column) { return cursor.getLong(column); }
		public int getColumnIndex(String name) { return cursor.getColumnIndex(name); }
		public int getInt(int column) { return cursor.getInt(column); }
		public String getString(int column) { return cursor.getString(column); }
		public boolean isNull(int column) { return cursor.isNull(column); }
		public String getText(int column) {
			// Blob columns are decoded as UTF-8 text; other column types come through getString.
			if (cursor.getType(column) == Cursor.FIELD_TYPE_BLOB)
				return new String(cursor.getBlob(column), StandardCharsets.UTF_8);
			return cursor.getString(column);
		}
	}
}
