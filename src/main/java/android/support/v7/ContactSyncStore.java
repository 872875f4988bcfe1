/*
 * Keeps a local SQL mirror of a set of contacts in three tables: attribute rows, a per-id version
 * and server uuid, and a per-id status number. a() must run first: it opens or creates the
 * database and loads a saved version counter from contacts.xml or storage. b() compares the
 * current enumeration against stored versions, rewrites changed rows and returns every added,
 * changed or vanished entry. The remaining methods add, replace or delete rows and set or clear
 * status values, and share the database held in e.
 */
package android.support.v7;

import java.util.Enumeration;

import org.w3c.dom.NodeList;

import com.renmeno.clientAPI.AddressList;
import com.renmeno.clientAPI.ClientCallback;
import com.renmeno.clientAPI.Database;
import com.renmeno.clientAPI.FileSystemAction;
import com.renmeno.clientAPI.QueryResult;
import com.renmeno.clientAPI.RowValues;
import com.renmeno.clientAPI.SqlArgs;
import com.renmeno.clientAPI.SqlStatement;
import com.renmeno.clientAPI.StorageFile;
import com.renmeno.clientAPI.SyncFilterParams;

public final class ContactSyncStore extends ContactStoreBase {
	private Database e = null;
	private FileSystemAction f = null;

	private boolean g = true;

	public ContactSyncStore(ClientCallback clientCallback, AddressList addrList,
			SyncFilterParams sfiltParms, FileSystemAction fsAction, Database db) {
		super(clientCallback, addrList, sfiltParms);
		e = db;
		f = fsAction;
		g = true;
	}

	/**
	 * Opens the database at schema version 1, then imports a version number from contacts.xml only
	 * if the file's SHA-1 matches the stored one. Any failure while reading the file is logged and
	 * keeps the file in place, and the method still returns normally.
	 */
	public final synchronized void a() throws AppException {
		try {
			AppList modVec = new AppList();
			modVec
					.add("CREATE TABLE TABLE_CONTACT_ATTR (id TEXT, attr_id INTEGER, attr_value TEXT, attr_group_idx INTEGER, PRIMARY KEY (id, attr_id))");
			modVec
					.add("CREATE TABLE TABLE_CONTACT_INFO (id TEXT PRIMARY KEY, version INTEGER, server_uuid TEXT)");
			modVec
					.add("CREATE TABLE TABLE_CONTACT_STATUS (id TEXT PRIMARY KEY, status INTEGER)");
			e.openOrCreate("ContactsDB.sql",
					1, modVec, null);
		} catch (AppException e) {
			Log2.error("m_db.openOrCreate", e);
			throw e;
		}

		boolean bDelete = true;
		try {
			StorageFile file = null;
			try {
				file = c.b(
						"contacts.xml", "r");
				String sha1InFile = file.getSha1();
				String sha1Stored = c.a("CONTACTS_SHA1_STORAGE");
				// A mismatch also covers a file with no SHA-1 while a stored value exists. Two
				// null values pass.
				if ((null != sha1InFile && !sha1InFile.equals(sha1Stored))
						|| (null == sha1InFile && sha1InFile != sha1Stored)) {
					throw new AppException("sha1 of contacts.xml does not match stored value");
				}
				NodeList nl = b.a(file).getElementsByTagName("version");
				if (nl.getLength() > 0) {
					// A non-numeric value throws NumberFormatException, which the catch below also
					// handles, so the file is then kept.
					d = Integer.parseInt(b.a(nl.item(0)));
					c.a("CONTACTS_SQL_DB_VERSION_STORAGE",
							String.valueOf(d));
				}
			} catch (Exception e) {
				Log2.info("loadFromFile", e);
				bDelete = false;
			} finally {
				if (file != null) {
					try {
						file.close();
					} catch (AppException e1) {
					}
				}
			}
			// contacts.xml is deleted only when it was read without error
			if (bDelete)
				f.perform(c.a()
						+ "contacts.xml",
						null, 1);
		} catch (Exception e) {
			Log2.info("m_fsAction.FSAction", e);
		}

		// The storage value decides the final counter. When the file supplied one it was just
		// written there, and when neither source has a value d stays unchanged.
		String version = c.a("CONTACTS_SQL_DB_VERSION_STORAGE");
		if (version != null)
			d = Integer.parseInt(version);
	}

	/**
	 * Only true flushes state through f(). False does nothing.
	 */
	public final synchronized void a(boolean bNow) {
		if (bNow)
			f();
	}

	/**
	 * Builds a change set. With stored versions {x:5, y:7, w:2} and an enumeration of x@5, y@8 and
	 * a new z, x is untouched, y is rewritten, z is added, and w remains in the map, so its rows
	 * are deleted. The result is [y, z, w].
	 */
	public final synchronized AppList b() throws AppException {
		AppMap hashTable = g();
		AppList modVector = new AppList();
		AppList newVec = new AppList();

		ak c;
		a.beginEnumeration();
		while ((c = (g) ? a.nextContactSummary()
				: a.nextContact()) != null) {
			String id = c.a();
			if (hashTable.containsKey(id)) {
				// A differing version rewrites the entry through b(c, 3), which deletes and
				// re-inserts it, so no primary key conflict arises.
				if (((Long) hashTable.get(id)).longValue() != c.c()) {
					modVector.add(c);
					b(c, 3);
				}
				// Removing matched ids leaves only stored ids that were not enumerated.
				hashTable.remove(id);
			} else {
				// When g is set and c.g() is false, the entry is deferred to the batch insert
				// below instead of being written one by one.
				if (!g || c.g()) {
					a(c, 3);
				} else {
					newVec.add(c);
				}
				modVector.add(c);
			}
		}
		// contacts collected above only get header and status rows, no attributes
		if (newVec.size() > 0) {
			SqlStatement headerStatement = e
					.compileStatement("INSERT INTO TABLE_CONTACT_INFO VALUES (?,?,?)");
			SqlStatement statusStatement = e
					.compileStatement("INSERT INTO TABLE_CONTACT_STATUS VALUES (?,?)");
			AppIterator iter = newVec.iterator();
			while (iter.hasNext()) {
				c = (ak) iter.next();
				headerStatement.reset();
				headerStatement.bind(1, c.a());
				headerStatement.bind(2, c.c());
				// A missing server uuid is stored as NULL.
				if (c.f() != null)
					headerStatement.bind(3, c.f());
				else
					headerStatement.bindNull();
				headerStatement.execute();
				statusStatement.reset();
				statusStatement.bind(1, c.a());
				// Status 3 is written directly here, without going through d().
				statusStatement.bind(2, 3L);
				statusStatement.execute();
			}
			headerStatement.close();
			statusStatement.close();

		}

		// Each leftover id loses its attribute and info rows and is reported as a fresh ak
		// carrying only that id.
		Enumeration keys = hashTable.keys();
		while (keys.hasMoreElements()) {
			String id = (String) keys.nextElement();
			c = new ak();
			c.a(id);
			c(c, 3);
			modVector.add(c);
		}
		a.endEnumeration();
		return modVector;
	}

	/**
	 * Writes every row of TABLE_CONTACT_INFO through the inherited a(out, c, null, remove). Query
	 * errors are logged, so the output may stop partway.
	 */
	public final synchronized void a(final HttpState out,
			final boolean remove) {
		QueryResult res = null;
		ak c = null;

		AppMap statusTable = h();
		try {
			res = e.query("SELECT * FROM TABLE_CONTACT_INFO");
			if (res != null && res.moveToFirst()) {
				int id_idx = res.getRow().getColumnIndex("id");
				int server_uuid_idx = res.getRow()
						.getColumnIndex("server_uuid");
				do {
					String strId = res.getRow().getString(id_idx);
					c = b(strId);
					// A contact that can no longer be read is left out of the dump.
					if (c == null)
						continue;
					// An id with no status row gets 1, because d() deletes the row rather than
					// storing status 1.
					if (statusTable.containsKey(strId))
						c.b = ((Integer) statusTable.get(strId)).intValue();
					else
						c.b = 1;

					c.b(res.getRow().getString(server_uuid_idx));
					a(out, c, null, remove);
				} while (res.moveToNext());
			}
		} catch (AppException e) {
			Log2
					.error("dumpToXml", e);
		} finally {
			try {
				if (res != null)
					res.close();
			} catch (AppException e) {
			}
		}
	}

	public final synchronized boolean a(ak c) {
		try {
			// The stored version is compared with c.hashCode(). An id that is not found, or a
			// failed query, throws AppException, and the contact is then added as new.
			if (a(c.a()) != c.hashCode()) {
				b(c, 3);
				return false;
			}
			return true;
		} catch (AppException e) {
			a(c, 3);
		}
		return false;
	}

	/**
	 * Inserts attribute, info and status rows. The caller must make sure no info row already
	 * exists for the id, or the primary key insert fails and is only logged. b() ensures this by
	 * deleting first.
	 */
	public final synchronized void a(ak c, int iStatus) {
		if (!g || c.g()) {
			c.i();
			try {
				SqlStatement statement = e
						.compileStatement("INSERT INTO TABLE_CONTACT_ATTR VALUES (?,?,?,?)");
				ContactAttr attr = null;
				// Attribute rows are inserted until j() returns null.
				while ((attr = c.j()) != null) {
					statement.reset();
					statement.bind(1, c.a());
					statement.bind(2, attr.id);
					statement.bind(3, attr.value);
					statement.bind(4, attr.group);
					statement.execute();
				}
				statement.close();
			} catch (AppException e) {
				Log2
						.error(
								"contactAdd attrs", e);
			}
		}
		try {
			RowValues values = e.createRowValues();
			values.put("id", c.a());
			values.put("version", c.c());
			values.put("server_uuid", c.f());
			e.insert("TABLE_CONTACT_INFO", values);
		} catch (AppException e) {
			Log2
					.error("contactAdd hash",
							e);
		}
		d(c, iStatus);
	}

	/**
	 * Deletes before adding, so re-adding an existing id does not collide with its primary keys.
	 */
	public final synchronized void b(ak c, int iStatus) {
		c(c, iStatus);
		a(c, iStatus);
	}

	/**
	 * Removes the attribute and info rows. The status row is then set to iStatus, or deleted when
	 * iStatus is 1, so a status can outlive the data.
	 */
	public final synchronized void c(ak c, int iStatus) {
		try {
			SqlArgs args = new SqlArgs();
			args.add(c.a());
			e
					.executeWithArgs("DELETE FROM TABLE_CONTACT_ATTR WHERE id = ?",
							args);
		} catch (AppException e) {
			Log2
					.error("contactDelete attrs",
							e);
		}
		try {
			SqlArgs args = new SqlArgs();
			args.add(c.a());
			e
					.executeWithArgs("DELETE FROM TABLE_CONTACT_INFO WHERE id = ?",
							args);
		} catch (AppException e) {
			Log2
					.error("contactDelete hash",
							e);
		}
		d(c, iStatus);
	}

	public final synchronized void a(ak cOld,
			ak cNew, int iStatus) {
		// When the id changed, rows under the old id are cleared first, then the new contact's
		// rows are deleted and re-added.
		if (!cOld.a().equals(cNew.a()))
			c(cOld, iStatus);
		b(cNew, iStatus);
	}

	/**
	 * Collects every entry with status 3 that b(String) can still read. On a query error the list
	 * built so far is returned.
	 */
	public final AppList c() {
		QueryResult res = null;
		ak c = null;

		AppList vec = new AppList();

		try {
			res = e
					.query("SELECT id FROM TABLE_CONTACT_STATUS WHERE status = 3");
			if (res != null && res.moveToFirst()) {
				int id_idx = res.getRow().getColumnIndex("id");
				do {
					String strId = res.getRow().getString(id_idx);
					c = b(strId);
					if (c != null)
						vec.add(c);
				} while (res.moveToNext());
			}
		} catch (AppException e) {
			Log2
					.error("getStoredIDs", e);
		} finally {
			try {
				if (res != null)
					res.close();
			} catch (AppException e) {
			}
		}
		return vec;
	}

	/**
	 * Drops only status rows. The attribute and info rows stay.
	 */
	public final synchronized void a(int status) {
		try {
			e
					.execute("DELETE FROM TABLE_CONTACT_STATUS WHERE status = "
							+ status);
		} catch (AppException e) {
			Log2
					.error("commitModified", e);
		}
	}

	/**
	 * Promotes every status 2 row to status 3 in one statement.
	 */
	public final void d() {
		try {
			e
					.execute("UPDATE TABLE_CONTACT_STATUS SET status = 3 WHERE status = 2");
		} catch (AppException e) {
			Log2
					.error("storeServerModified",
							e);
		}
	}

	/**
	 * After the base flush, the counter d is saved under its storage key. A failed write is
	 * ignored.
	 */
	public final synchronized void f() {
		super.f();
		try {
			c.a("CONTACTS_SQL_DB_VERSION_STORAGE",
					String.valueOf(d));
		} catch (AppException e) {
		}
	}

	/**
	 * Returns id → version for every info row. Query errors are logged and give a partial or empty
	 * map, which b() would then treat as new entries.
	 */
	private AppMap g() {
		QueryResult res = null;
		AppMap table = new AppMap(
				10);
		Long ver = null;

		try {
			res = e.query("SELECT * FROM TABLE_CONTACT_INFO");
			if (res != null && res.moveToFirst()) {
				int id_idx = res.getRow().getColumnIndex("id");
				int version_idx = res.getRow().getColumnIndex(
						"version");
				do {
					String id = res.getRow().getString(id_idx);
					ver = new Long(res.getRow().getLong(version_idx));
					table.put(id, ver);
				} while (res.moveToNext());
			}
		} catch (AppException e) {
			Log2
					.error("getStoredIDs", e);
		} finally {
			try {
				if (res != null)
					res.close();
			} catch (AppException e) {
			}
		}
		return table;
	}

	/**
	 * Returns the stored version for one id. Both a missing row and a query error throw, and a(ak)
	 * relies on this to choose an insert.
	 */
	private long a(String id) throws AppException {
		QueryResult res = null;
		try {
			res = e
					.query("SELECT version FROM TABLE_CONTACT_INFO WHERE id =  "
							+ quote(id));
			if (res != null && res.moveToFirst()) {
				int iVersion_idx = res.getRow().getColumnIndex(
						"version");
				return res.getRow().getLong(iVersion_idx);
			}
		} catch (AppException e) {
			Log2
					.error("getStoredIDs", e);
			throw e;
		} finally {
			try {
				if (res != null)
					res.close();
			} catch (AppException e) {
			}
		}
		throw new AppException("contact " + id + " not found");
	}

	/**
	 * Returns id → status for every status row, with the same partial-on-error behavior as g().
	 */
	private AppMap h() {
		QueryResult res = null;
		AppMap table = new AppMap(
				10);

		Integer status = null;
		try {
			res = e
					.query("SELECT * FROM TABLE_CONTACT_STATUS");
			if (res != null && res.moveToFirst()) {
				int id_idx = res.getRow().getColumnIndex("id");
				int status_idx = res.getRow().getColumnIndex(
						"status");
				do {
					String id = res.getRow().getString(id_idx);
					status = new Integer(res.getRow().getInt(status_idx));
					table.put(id, status);
				} while (res.moveToNext());
			}
		} catch (AppException e) {
			Log2
					.error("getStoredIDs", e);
		} finally {
			try {
				if (res != null)
					res.close();
			} catch (AppException e) {
			}
		}
		return table;
	}

	/**
	 * Status 1 deletes the row. Any other value upserts it through INSERT OR REPLACE, so repeated
	 * calls leave one row per id.
	 */
	private void d(ak c, int iStatus) {
		if (iStatus != 1) {
			try {
				SqlArgs args = new SqlArgs();
				args.add(c.a());
				args.add(new Integer(iStatus));
				e
						.executeWithArgs(
								"INSERT OR REPLACE INTO TABLE_CONTACT_STATUS (id, status) VALUES (?, ?)",
								args);
			} catch (AppException e) {
				Log2
						.error("setContactStatus", e);
			}
		} else {
			String id = c.a();
			try {
				SqlArgs args = new SqlArgs();
				args.add(id);
				e
						.executeWithArgs("DELETE FROM TABLE_CONTACT_STATUS WHERE id = ?",
								args);
			} catch (AppException e) {
				Log2
						.error("clearStatus", e);
			}
		}
	}

	/**
	 * Wraps the value in single quotes and doubles inner quotes. For example, O'Neil becomes
	 * 'O''Neil'. A null value becomes the bare word NULL.
	 */
	private static String quote(String s) {
		if (s == null)
			return "NULL";
		StringBuffer sb = new StringBuffer(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '\'')
				sb.append('\'');
			sb.append(ch);
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * With g unset, the entry is rebuilt from its attribute rows, and null is returned when there
	 * are none or the query fails. With g set, it is fetched through a.getContact, and a failure
	 * there is logged and gives null.
	 */
	private ak b(String strId) {

		ak contact = null;

		if (!g) {
			QueryResult res = null;
			try {
				res = e
						.query("SELECT * FROM TABLE_CONTACT_ATTR WHERE id = "
								+ quote(strId));
				if (res != null && res.moveToFirst()) {
					contact = new ak();
					contact.a(strId);
					int attr_id_idx = res.getRow().getColumnIndex(
							"attr_id");
					int attr_group_idx_idx = res.getRow()
							.getColumnIndex("attr_group_idx");
					int attr_value_idx = res.getRow().getColumnIndex(
							"attr_value");
					do {
						contact.a(res.getRow().getInt(attr_id_idx), res.getRow().getString(
								attr_value_idx), res.getRow().getInt(attr_group_idx_idx));
					} while (res.moveToNext());
				}
			} catch (AppException e) {
				Log2
						.error(
								"getStoredIDs",
								e);
			} finally {
				try {
					if (res != null)
						res.close();
				} catch (AppException e) {
				}
			}
		} else {
			try {
				contact = a.getContact(strId);
			} catch (AppException e) {
				Log2
						.error(
								"getContact " + strId,
								e);
			}
		}

		return contact;
	}
}
