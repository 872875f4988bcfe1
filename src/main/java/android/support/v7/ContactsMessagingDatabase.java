/*
 * Keeps contacts, groups, conversations, messages, invites, a call log and per-dei key data
 * (pub_rsa_encryption, pub_rsa_signing, fingerprint) in one SQL database named MessagingDB,
 * through the host's SqlDatabase. The constructor asks openOrCreate for the schema at
 * CURRENT_VERSION and hands itself over as the SchemaUpgrader, whose buildUpgradeScript supplies
 * steps for an older database; it then loads a separately stored dbVersion and merges a bundled
 * call log. AvailableConversations holds one row per contact dei or group guid with its latest
 * date and unread count: addMessage raises the count, getCommunicationCursor zeroes it, and
 * getHistory unions it with call_log. Contact lists are cached in fields that every
 * contact-changing method clears, and most methods catch AppException, log it and return null,
 * false, zero or an empty Vector.
 */
package android.support.v7;

import com.renmeno.clientAPI.MessagingHost;
import com.renmeno.clientAPI.CryptoProvider;
import com.renmeno.clientAPI.ContactFilter;
import com.renmeno.clientAPI.SchemaUpgrader;
import com.renmeno.clientAPI.SqlBindArgs;
import com.renmeno.clientAPI.SqlCursor;
import com.renmeno.clientAPI.SqlDatabase;
import com.renmeno.clientAPI.SqlStatement;
import com.renmeno.clientAPI.SqlValues;
import java.util.Date;
import java.util.Vector;

public final class ContactsMessagingDatabase implements SchemaUpgrader
{
	/**
	 * Takes the host, which supplies the crypto provider, the SQL database and the file store, and
	 * the settings that hold the stored dbVersion. Each of the three stages below has its own try,
	 * so a failure in one is logged and the next still runs.
	 */
	public ContactsMessagingDatabase(MessagingHost client_, ContactFilter settings_)
	{
		client = client_;
		settings = settings_;
		dataStore = client.getCryptoProvider();
		database = client.getSqlDatabase();

		try
		{
			// The full set of create statements for a database at CURRENT_VERSION, handed to
			// openOrCreate together with this object, whose buildUpgradeScript supplies the steps
			// for an older existing database.
			AppList upgradeScript = new AppList();

			upgradeScript.add( createAddressBookSql( "AddressBook" ) );

			StringBuffer buffer = new StringBuffer();
			buffer.append( "CREATE TABLE Groups (guid TEXT, dei TEXT, PRIMARY KEY (guid, dei))" );
			upgradeScript.add( buffer.toString() );

			buffer = new StringBuffer();
			buffer.append( "CREATE TABLE GroupNames (guid TEXT PRIMARY KEY, DisplayName TEXT)" );
			upgradeScript.add( buffer.toString() );

			upgradeScript.add( createMessagesSql( "Messages" ) );

			buffer = new StringBuffer();
			buffer.append( "CREATE TABLE AvailableConversations (id TEXT PRIMARY KEY, Date INTEGER,Unread INTEGER)" );
			upgradeScript.add( buffer.toString() );

			upgradeScript.add( createInvitesSql());
			upgradeScript.add( createCallLogSql() );
			upgradeScript.add( createEncryptionSql() );
			
			// Serves the queries that sort or match Messages by Date, such as updateMessageStatus
			// and the ORDER BY in getCommunicationCursor.
			upgradeScript.add( "CREATE INDEX date_idx ON Messages(Date)" );
			
			database.openOrCreate( "MessagingDB", CURRENT_VERSION, upgradeScript, this );
		}
		catch (AppException e )
		{
			e.printStackTrace();
			Log2.error( "m_db.openOrCreate", e );
		}

		try
		{
			// dbVersion is a number kept in settings under its own key, apart from the schema
			// version; when nothing is stored the field stays 0.
			String dbVersionString = settings.getValue( "CONTACTS_DB_VERSION_STORAGE" );

			if( dbVersionString != null )
				dbVersion = Integer.parseInt( dbVersionString );
		}
		catch (AppException e )
		{
			Log2.warn( "MessagingContainer get stored values", e );
		}
		
		boolean justUpgraded = upgraded;
		
		// merge the old call log
		try
		{
			// Runs only when the host reports a path for the asset. ATTACH has to come before the
			// copy and DETACH after it, and INSERT OR REPLACE means an attached row whose Date
			// equals an existing call_log row's Date replaces that row, since Date is the table's
			// primary key.
			String path = database.getAssetPath( "CallLog.sql" );
			
			if( path != null )
			{
				database.execute( "ATTACH DATABASE '" + path + "' AS OldCallLogDB" );
				database.execute( "INSERT OR REPLACE INTO call_log SELECT * FROM OldCallLogDB. call_log" );
				database.execute( "DETACH DATABASE OldCallLogDB" );
				client.getFileStore().store( path, path, 1 );
			}
		}
		catch (AppException e )
		{
			Log2.warn( "Merge call log", e );
		}		
	}

	/**
	 * Each block runs when the stored version is below its threshold, so an old database receives
	 * every later step in order. Example: from = 4 gets the call_log create and the
	 * smsg_encryption create; from = 6 gets only the drop and recreate of smsg_encryption.
	 */
	@Override
	public AppList buildUpgradeScript(int from)
	{
		AppList upgradeScript = new AppList();

		if( from < 2 )
		{
			// AddressBook is rebuilt through a temp table: every existing row is copied with
			// ContactType 1, the phone-book type, then the old table is dropped and the copy
			// renamed, leaving the (dei, ContactType) key.
			upgradeScript.add( createAddressBookSql( "TEMP_CONTACTS_TABLE" ) );
			upgradeScript.add( "INSERT INTO TEMP_CONTACTS_TABLE (dei, DisplayName, Email, ContactType) SELECT dei, DisplayName, Email, 1  FROM AddressBook" );
			upgradeScript.add( "DROP TABLE AddressBook" );
			upgradeScript.add( "ALTER TABLE TEMP_CONTACTS_TABLE RENAME TO AddressBook" );
		}

		if( from < 3 )
		{
			// The same rebuild for Messages; copied rows get Status 1, the value
			// updateMessageStatus writes, so none of them is returned by getUnsentMessages, which
			// selects Status -1.
			upgradeScript.add( createMessagesSql( "TEMP_MESSAGING_TABLE" ) );
			upgradeScript.add( "INSERT INTO TEMP_MESSAGING_TABLE (id, Date, Message, Extra, Received, SenderID, Status) SELECT id, Date, Message, Extra, Received, SenderID, 1 FROM Messages" );
			upgradeScript.add( "DROP TABLE Messages" );
			upgradeScript.add( "ALTER TABLE TEMP_MESSAGING_TABLE RENAME TO Messages" );
		}

		if( from < 4 )
			upgradeScript.add( createInvitesSql());

		if( from < 5 )
		{
			upgradeScript.add( createCallLogSql());
			// Records that this upgrade added the call_log table; the constructor reads the flag
			// after openOrCreate.
			upgraded = true;
		}

		if( from < 7 )
		{
			// A version-6 database already has smsg_encryption, so it is dropped first and then
			// recreated with the current columns; for lower versions the IF NOT EXISTS create runs
			// on its own.
			if( from == 6 )
				upgradeScript.add( "DROP TABLE smsg_encryption" );
				
			upgradeScript.add( createEncryptionSql() );
		}
		
		return upgradeScript;
	}

	public int getDbVersion()
	{
		return dbVersion;
	}

	/**
	 * Sets the field first and then persists it as a string; a failing settings write is ignored,
	 * so the field and the stored value can differ until a later call succeeds.
	 */
	public void setDbVersion(int to)
	{
		dbVersion = to;

		try
		{
			settings.setValue( "CONTACTS_DB_VERSION_STORAGE", String.valueOf(dbVersion));
		}
		catch (AppException e )
		{
		}
	}

	/**
	 * Drops the caches and empties every table in turn; with eraseContacts false only phone-book
	 * rows (ContactType 1) leave AddressBook, so sent-invite rows of type 2 survive. The stored
	 * dbVersion is cleared while the field keeps its value, and the first failing statement skips
	 * all that follow it.
	 */
	public synchronized void clearAll(boolean eraseContacts)
	{
		try
		{
			contactsCache = null;
			groupedContactsCache = null;
			contactSummariesCache = null;
			historyCache = null;

			if( eraseContacts )
				database.execute( "DELETE FROM AddressBook" );
			else
				database.execute( "DELETE FROM AddressBook WHERE ContactType = " + CONTACT_TYPE_PHONE_BOOK );

			database.execute( "DELETE FROM Groups" );
			database.execute( "DELETE FROM GroupNames" );
			database.execute( "DELETE FROM Messages" );
			database.execute( "DELETE FROM AvailableConversations" );
			database.execute( "DELETE FROM Invites" );
			database.execute( "DELETE FROM call_log" );
			database.execute( "DELETE FROM smsg_encryption" );

			settings.setValue( "CONTACTS_DB_VERSION_STORAGE", null );
		}
		catch (AppException e )
		{
			e.printStackTrace();
			Log2.error( "deleteAll", e );
		}
	}

	/**
	 * Empties only Messages and AvailableConversations; contacts, groups, invites, call log and
	 * key rows stay, and the caches are left untouched.
	 */
	public synchronized void clearMessages()
	{
		try
		{
			database.execute( "DELETE FROM Messages" );
			database.execute( "DELETE FROM AvailableConversations" );
		}
		catch (AppException e )
		{
			e.printStackTrace();
			Log2.error( "deleteAll", e );
		}
	}

	/**
	 * Writes each element's dei, displayName and email under the given ContactType. AddressBook's
	 * key is (dei, ContactType), so INSERT OR REPLACE overwrites only the row of that type and a
	 * dei keeps its rows of other types. With cleanup true every row of the type is deleted first,
	 * which makes the list the complete set for that type.
	 */
	public synchronized void addContacts(AppList list, int type, boolean cleanup)
	{
		if( cleanup )
		{
			try
			{
				database.execute( "DELETE FROM AddressBook WHERE ContactType = " + type );
			}
			catch (AppException e )
			{
				Log2.warn( "addContacts delete address book", e );
			}
		}

		// The caches are dropped before writing, so the next getContacts or getContactSummaries
		// reads the table again.
		contactsCache = null;
		groupedContactsCache = null;
		contactSummariesCache = null;
		historyCache = null;

		try
		{
			// Both prepared statements are reused for every element, with reset before the binds.
			// A key row is written only for elements whose encryption is set, and it replaces any
			// earlier row for that dei.
			SqlStatement statement = database.prepare( "INSERT OR REPLACE INTO AddressBook VALUES (?,?,?,?)" );
			SqlStatement encStatement = database.prepare( "INSERT OR REPLACE INTO smsg_encryption VALUES (?,?,?,?)" );
			
			for( AppIterator i = list.iterator(); i.hasNext(); )
			{
				do_ contact = (do_) i.next();

				statement.reset();
				statement.bind( 1, contact.dei );
				statement.bind( 2, contact.displayName );
				statement.bind( 3, contact.email );
				statement.bind( 4, type );
				statement.execute();

				if( contact.encryption != null )
				{
					encStatement.reset();
					encStatement.bind( 1, contact.dei );
					encStatement.bind( 2, contact.encryption.pubRsaEncryption );
					encStatement.bind( 3, contact.encryption.pubRsaSigning );
					encStatement.bind( 4, contact.encryption.fingerprint );
					encStatement.execute();
				}
			}

			statement.close();
			encStatement.close();
		}
		catch (AppException e )
		{
			Log2.warn( "addContacts", e );
		}

		// Removes every Invites row, in either direction, for each dei just stored as a contact.
		deleteInvitations( list );

		if( cleanup )
		{
			// After a full phone-book reload, messages and conversation rows whose id is neither a
			// dei still in AddressBook nor a group guid are purged.
			if( type == CONTACT_TYPE_PHONE_BOOK )
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append( "DELETE FROM Messages WHERE id NOT IN (SELECT dei FROM AddressBook UNION SELECT guid AS id FROM GroupNames)" );

				try
				{
					database.execute( buffer.toString() );
				}
				catch (AppException e )
				{
					Log2.warn( "purgeConversations delete messages", e );
				}

				buffer = new StringBuffer();
				buffer.append( "DELETE FROM AvailableConversations WHERE id NOT IN (SELECT dei FROM AddressBook UNION SELECT guid AS id FROM GroupNames)" );

				try
				{
					database.execute( buffer.toString() );
				}
				catch (AppException e )
				{
					Log2.warn( "purgeConversations available conversations", e );
				}
			}
			else if( type == CONTACT_TYPE_SENT_INVITE )
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append( "DELETE FROM call_log WHERE id NOT IN (SELECT dei FROM AddressBook)" );

				try
				{
					database.execute( buffer.toString() );
					missedCallCount = 0;
				}
				catch (AppException e )
				{
					Log2.warn( "purgeCallLog", e );
				}
			}
		}
	}

	/**
	 * AddressBook rows are removed only for the given type, yet each listed dei loses its
	 * conversations, group memberships, key row and invites whatever its type. The size check
	 * keeps buildDeleteQuery from ever running on an empty list; with an empty list only the
	 * caches are cleared.
	 */
	public synchronized void deleteContacts(AppList list, int type)
	{
		contactsCache = null;
		groupedContactsCache = null;
		contactSummariesCache = null;
		historyCache = null;

		if( list.size() > 0 )
		{
			try
			{
				String queryString = buildDeleteQuery(list, "AddressBook", "dei", type);
				database.execute( queryString );
			}
			catch (AppException e )
			{
				Log2.warn( "deleteContacts delete contacts", e );
			}

			// delete the conversations with each contact

			for( AppIterator i = list.iterator(); i.hasNext(); )
			{
				do_ contact = (do_) i.next();
				deleteConversation( contact.dei );
			}

			try
			{
				// A type of -1 makes buildDeleteQuery leave out the ContactType condition, as
				// Groups and smsg_encryption have no such column.
				String queryString = buildDeleteQuery(list, "Groups", "dei", -1);
				database.execute( queryString );
			}
			catch (AppException e )
			{
				Log2.warn( "deleteContacts delete from groups", e );
			}
			
			try
			{
				String queryString = buildDeleteQuery(list, "smsg_encryption", "dei", -1);
				database.execute( queryString );
			}
			catch (AppException e )
			{
				Log2.warn( "deleteContacts delete from groups", e );
			}

			
			deleteInvitations( list );
		}
	}

	/**
	 * Sets DisplayName and Email on every AddressBook row with the element's dei, whatever its
	 * type, then copies both values into that dei's Invites rows. Each update has its own try, so
	 * one failure does not stop the others or the remaining elements.
	 */
	public synchronized void modifyContacts(AppList list)
	{
		contactsCache = null;
		groupedContactsCache = null;
		contactSummariesCache = null;
		historyCache = null;

		for( AppIterator i = list.iterator(); i.hasNext(); )
		{
			do_ contact = (do_) i.next();

			try
			{
				StringBuffer buffer = new StringBuffer();

				buffer.append( "UPDATE AddressBook SET DisplayName= " );
				buffer.append( database.quote( contact.displayName ) );
				buffer.append( ", Email= " );
				buffer.append( database.quote( contact.email ) );
				buffer.append( " WHERE dei= " );
				buffer.append( database.quote( contact.dei ) );

				database.execute( buffer.toString() );
			}
			catch (AppException e )
			{
				Log2.warn( "modifyContacts " + contact, e );
			}
			
			// keep invite name/e-mail in sync with contact

			String dei = contact.dei;
			String displayName = contact.displayName;
			String email = contact.email;

			try
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append( "UPDATE Invites SET DisplayName = " );
				buffer.append( database.quote( displayName ) );
				buffer.append( ", Email = " );
				buffer.append( database.quote( email ) );
				buffer.append( " WHERE dei = " );
				buffer.append( database.quote( dei ) );

				database.execute( buffer.toString() );
			}
			catch (AppException e )
			{
				Log2.warn( "updateInvite " + dei, e );
			}
		
			// The stored key row is replaced only when the element carries encryption; a null
			// leaves the existing row as it is.
			if( contact.encryption != null )
				storeContactEncryption( contact.dei, contact.encryption );
		}
	}

	/**
	 * Deletes only the fromType rows of the listed deis; their rows of other types, messages, key
	 * rows and invites all stay.
	 */
	public synchronized void moveContacts(AppList list, int fromType)
	{
		contactsCache = null;
		groupedContactsCache = null;
		contactSummariesCache = null;
		historyCache = null;

		if( list.size() > 0 )
		{
			// conversations are kept when moving contacts

			try
			{
				String queryString = buildDeleteQuery(list, "AddressBook", "dei", fromType );
				database.execute( queryString );
			}
			catch (AppException e )
			{
				Log2.warn( "moveContacts", e );
			}
		}
	}

	/**
	 * Phone-book contacts sorted by DisplayName without case. The Vector is built on the first
	 * call and the same instance is returned until a contact-changing method or resetCache nulls
	 * the field, so every caller shares it; after a query error the partly filled or empty Vector
	 * is cached all the same.
	 */
	public synchronized Vector getContacts()
	{
		Vector vector;

		if( contactsCache != null )
			vector = contactsCache;
		else
		{
			vector = new Vector();

			StringBuffer buffer = new StringBuffer();
			buffer.append("SELECT * FROM AddressBook" );
			buffer.append(" WHERE ContactType = " );
			buffer.append( CONTACT_TYPE_PHONE_BOOK);
			buffer.append(" ORDER BY DisplayName COLLATE NOCASE" ); //case insensitive, otherwise 'aa' will be followed by 'aB'

			SqlCursor cursor = null;

			try
			{
				cursor = database.query(buffer.toString());

				// Column indexes are read once from the first row and reused for each following
				// row of the cursor.
				if( cursor != null && cursor.hasRows() )
				{
					int deiColumn =  cursor.getRow().getColumnIndex( "dei" );
					int displayNameColumn =  cursor.getRow().getColumnIndex( "DisplayName" );
					int emailColumn =  cursor.getRow().getColumnIndex( "Email" );

					do
					{
						do_ contact = new do_();
						contact.dei = cursor.getRow().getString( deiColumn );
						contact.displayName = cursor.getRow().getString( displayNameColumn );
						contact.email = cursor.getRow().getString( emailColumn );
						vector.addElement( contact );
					} while( cursor.moveToNext() );
				}
			}
			catch (AppException e )
			{
				Log2.warn( "getContacts", e );
			}
			finally
			{
				try
				{
					if( cursor != null )
						cursor.close();
				}
				catch (AppException e )
				{
				}
			}

			contactsCache = vector;
		}

		return vector;
	}

	/**
	 * One entry per dei, merging its rows of every ContactType; cached in its own field under the
	 * same rules as getContacts.
	 */
	public synchronized Vector getContactSummaries()
	{
		Vector vector;

		if( contactSummariesCache != null )
			vector = contactSummariesCache;
		else
		{
			vector = new Vector();

			StringBuffer buffer = new StringBuffer();
			buffer.append( "SELECT dei, DisplayName, Email,  MAX(ContactType), MIN(ContactType) FROM AddressBook" );
			buffer.append( " GROUP BY dei" );
			buffer.append( " ORDER BY DisplayName COLLATE NOCASE" ); //case insensitive, otherwise 'aa' will be followed by 'aB'

			SqlCursor cursor = null;

			try
			{
				cursor = database.query(buffer.toString());

				if( cursor != null && cursor.hasRows() )
				{
					int deiColumn =  cursor.getRow().getColumnIndex( "dei" );
					int displayNameColumn =  cursor.getRow().getColumnIndex( "DisplayName" );
					int emailColumn =  cursor.getRow().getColumnIndex( "Email" );
					// The aggregate columns are looked up by their expression text, which has to
					// match the SELECT exactly. Example: a dei with rows of type 1 and 2 gives MIN
					// 1 and MAX 2, so both flags are set; a dei with only a type-2 row gives MIN
					// 2, so inAddressBook stays false while hasInvite is true.
					int phoneBoolColumn =  cursor.getRow().getColumnIndex( "MIN(ContactType)" );
					int inviteBoolColumn =  cursor.getRow().getColumnIndex( "MAX(ContactType)" );

					do
					{
						dp contact = new dp();
						contact.dei = cursor.getRow().getString( deiColumn );
						contact.displayName = cursor.getRow().getString( displayNameColumn );
						contact.email = cursor.getRow().getString( emailColumn );
						
						if( cursor.getRow().getInt( phoneBoolColumn ) == CONTACT_TYPE_PHONE_BOOK )
							contact.inAddressBook = true;
						
						if( cursor.getRow().getInt( inviteBoolColumn ) == CONTACT_TYPE_SENT_INVITE )
							contact.hasInvite = true;
						
						vector.addElement( contact );
					} while( cursor.moveToNext() );
				}
			}
			catch (AppException e )
			{
				Log2.warn( "getContacts", e );
			}
			finally
			{
				try
				{
					if( cursor != null )
						cursor.close();
				}
				catch (AppException e )
				{
				}
			}

			contactSummariesCache = vector;
		}

		return vector;
	}

	/**
	 * Matches the dei in AddressBook whatever its ContactType and reads the row the cursor first
	 * stands on. No match throws inside the try, so it is logged and null is returned; results are
	 * not cached.
	 */
	public synchronized do_ getContact(String dei)
	{
		do_ contact = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT * FROM AddressBook WHERE dei = " );
		buffer.append( database.quote( dei ) );

		SqlCursor cursor = null;
		
		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor != null && cursor.hasRows() )
			{
				int deiColumn =  cursor.getRow().getColumnIndex( "dei" );
				int displayNameColumn =  cursor.getRow().getColumnIndex( "DisplayName" );
				int emailColumn =  cursor.getRow().getColumnIndex( "Email" );

				contact = new do_();
				contact.dei = cursor.getRow().getString( deiColumn );
				contact.displayName = cursor.getRow().getString( displayNameColumn );
				contact.email = cursor.getRow().getString( emailColumn );
			}
			else
				throw new AppException( "contact not found for DEI " + dei );
		}
		catch (AppException e )
		{
			Log2.warn( "getContact " + dei, e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return contact;
	}
	
	/**
	 * The single-dei form of getContactSummaries with the same flag rules; null when the dei has
	 * no AddressBook row, which getHistory and getRecentConversations use to fall back to a group
	 * name.
	 */
	private synchronized dp getContactSummary(String dei)
	{
		dp contact = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT dei, DisplayName, Email,  MAX(ContactType), MIN(ContactType) FROM AddressBook" );
		buffer.append( " WHERE dei = " );
		buffer.append( database.quote( dei ) );
		buffer.append( " GROUP BY dei" );

		SqlCursor cursor = null;
		
		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor != null && cursor.hasRows() )
			{
				int deiColumn =  cursor.getRow().getColumnIndex( "dei" );
				int displayNameColumn =  cursor.getRow().getColumnIndex( "DisplayName" );
				int emailColumn =  cursor.getRow().getColumnIndex( "Email" );
				int phoneBoolColumn =  cursor.getRow().getColumnIndex( "MIN(ContactType)" );
				int inviteBoolColumn =  cursor.getRow().getColumnIndex( "MAX(ContactType)" );

				contact = new dp();
				contact.dei = cursor.getRow().getString( deiColumn );
				contact.displayName = cursor.getRow().getString( displayNameColumn );
				contact.email = cursor.getRow().getString( emailColumn );
				
				if( cursor.getRow().getInt( phoneBoolColumn ) == CONTACT_TYPE_PHONE_BOOK )
					contact.inAddressBook = true;
				
				if( cursor.getRow().getInt( inviteBoolColumn ) == CONTACT_TYPE_SENT_INVITE )
					contact.hasInvite = true;
			}
			else
				throw new AppException( "contact not found for DEI " + dei );
		}
		catch (AppException e )
		{
			Log2.warn( "getContact " + dei, e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}
	
		return contact;
	}

	/**
	 * Counts the dei's rows across all types, so a dei with both a phone-book and an invite row
	 * counts 2 and still gives true. Unlike the contact writers it is not synchronized.
	 */
	public boolean hasContact(String localDeiToTest)
	{
		boolean hasIt = false;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT COUNT(dei) FROM AddressBook WHERE dei = " );
		buffer.append( database.quote( localDeiToTest ) );

		SqlCursor cursor = null;

		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				if( cursor.getRow().getInt( 0 ) > 0 )
					hasIt = true;
			}
		}
		catch (AppException e )
		{
			Log2.warn( "getContact " + localDeiToTest, e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return hasIt;
	}

	/**
	 * Looks only at GroupNames; whether Groups holds any members for the guid plays no part.
	 */
	public boolean groupExists(String guid)
	{
		boolean hasIt = false;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT COUNT(guid) FROM GroupNames WHERE guid = " );
		buffer.append( database.quote( guid ) );

		SqlCursor cursor = null;

		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				if( cursor.getRow().getInt( 0 ) > 0 )
					hasIt = true;
			}
		}
		catch (AppException e )
		{
			Log2.warn( "groupExists " + guid, e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return hasIt;
	}

	/**
	 * Writes the name row, then one Groups row per member dei under the group's guid. The name
	 * insert and the member loop have separate try blocks, so a failing name insert still lets
	 * members be written, while the whole loop shares one try, so a failing member insert ends it
	 * for the remaining members. The caches are not cleared here.
	 */
	public synchronized void addGroup(du whatGroup)
	{
		try
		{
			SqlValues values = database.newValues();
			values.put( "guid", whatGroup.guid );
			values.put( "DisplayName", whatGroup.displayName );
			database.insert( "GroupNames", values );
		}
		catch (AppException e )
		{
			Log2.warn( "addGroup group name", e );
		}

		try
		{
			SqlStatement statement = database.prepare( "INSERT INTO Groups VALUES (?,?)" );

			for( AppIterator i = whatGroup.members.iterator(); i.hasNext(); )
			{
				do_ member = (do_) i.next();

				statement.reset();
				statement.bind( 1, whatGroup.guid );
				statement.bind( 2, member.dei );
				statement.execute();
			}

			statement.close();
		}
		catch (AppException e )
		{
			Log2.warn( "addGroup group DEI", e );
		}
	}

	/**
	 * Returns a du holding the guid and DisplayName only. When GroupNames has no row the method
	 * throws into its own catch, which sets the prepared object to null, so the caller gets null.
	 */
	private synchronized du getGroupName(String guid)
	{
		du group = new du();
		group.guid = guid;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT * FROM GroupNames WHERE guid = " );
		buffer.append( database.quote( guid ) );

		SqlCursor cursor = null;
		
		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor != null && cursor.hasRows() )
				group.displayName = cursor.getRow().getString( cursor.getRow().getColumnIndex( "DisplayName" ) );
			else
				throw new AppException( "no group name found for GUID " + guid );
		}
		catch (AppException e )
		{
			Log2.warn( "getGroupName", e );
			group = null;
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return group;
	}

	/**
	 * Starts from getGroupName, so a guid without a name row yields null even when Groups lists
	 * members. Each member dei is then resolved through getContact, and deis no longer in
	 * AddressBook are skipped.
	 */
	public synchronized du getGroup(String guid)
	{
		du group = getGroupName( guid );

		if( group != null )
		{
			group.guid = guid;

			StringBuffer buffer = new StringBuffer();
			buffer.append( "SELECT * FROM Groups WHERE guid = " );
			buffer.append( database.quote( guid ) );

			SqlCursor cursor = null;

			try
			{
				cursor = database.query( buffer.toString() );

				if( cursor.hasRows() )
				{
					// now get all records with this guid and lookup the contacts matching these DEIs

					int deiColumn =  cursor.getRow().getColumnIndex( "dei" );
					do
					{
						String dei = cursor.getRow().getString( deiColumn );
						do_ contact = getContact( dei );

						if( contact != null )
							group.members.add( contact );
					}
					while( cursor.moveToNext() );
				}
			}
			catch (AppException e )
			{
				Log2.warn( "getGroup", e );
			}
			finally
			{
				try
				{
					if( cursor != null )
						cursor.close();
				}
				catch (AppException e )
				{
				}
			}
		}

		return group;
	}

	/**
	 * AvailableConversations.id is the primary key, so the INSERT fails as soon as a row exists
	 * and the catch runs the UPDATE, which adds to the count and sets the date. Example: a row
	 * with Unread 2 updated with unread 1 ends at Unread 3 with Date set to latestDate, even when
	 * that date is older than the stored one. Not synchronized.
	 */
	public void addOrUpdateConversation(String dei, Date latestDate, int unread)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "INSERT INTO AvailableConversations VALUES (" );
		buffer.append( database.quote( dei ) );
		buffer.append( "," );
		buffer.append( latestDate.getTime() );
		buffer.append( ',' );
		buffer.append( unread );
		buffer.append( ')' );

		try
		{
			database.execute( buffer.toString() );
		}
		catch (AppException e )
		{
			Log2.debug( "addOrUpdateConversation", e );

			// records can exist for a conversation or a call.  hence we may
			// need to update the record instead of inserting.

			buffer = new StringBuffer();
			buffer.append( "UPDATE AvailableConversations SET Unread = Unread + " );
			buffer.append( unread );
			buffer.append( ", Date = " );
			buffer.append( latestDate.getTime() );
			buffer.append( " WHERE id = " );
			buffer.append( database.quote( dei ) );

			try
			{
				database.execute( buffer.toString() );
			}
			catch (AppException e2 )
			{
				Log2.debug( "addOrUpdateConversation", e2 );
			}
		}
	}

	// returns a conversation for a contact or group identifier

	public dt getConversation(String identifier)
	{
		// A stored row gives its date and unread count and is resolved as a contact first, then as
		// a group. Without a row, a known contact still gets a conversation dated now with no
		// unread value set; any other identifier gives null.
		SqlCursor cursor = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT * FROM AvailableConversations WHERE id = " );
		buffer.append( database.quote( identifier ) );

		dt conversation = null;

		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				int idColumn = cursor.getRow().getColumnIndex( "id" );
				int dateColumn = cursor.getRow().getColumnIndex( "Date" );
				int unreadColumn = cursor.getRow().getColumnIndex( "Unread" );

				conversation = new dt();
				conversation.id = cursor.getRow().getString( idColumn );
				conversation.date = new Date( cursor.getRow().getLong( dateColumn ) );
				conversation.unread = cursor.getRow().getInt( unreadColumn );

				conversation.contact = getContact( conversation.id );

				// This fallback loads the group's members too, through getGroup, whereas
				// getHistory reads only the group name.
				if( conversation.contact == null )
					conversation.summary = getGroup( conversation.id );
			}
			else
			{
				do_ contact = getContact( identifier );
				
				if( contact != null )
				{
					conversation = new dt();
					conversation.id = identifier;
					conversation.date = new Date();
					conversation.contact = contact;
				}
			}
		}
		catch (AppException e )
		{
			Log2.warn( "getConversations", e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return conversation;
	}

	/**
	 * Sums Unread over every AvailableConversations row, contacts and groups alike;
	 * getTotalUnreadCount returns this value.
	 */
	public int getNumUnread()
	{
		int intNumUnread = 0;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT SUM( Unread) FROM AvailableConversations" );

		SqlCursor cursor = null;
		
		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
				intNumUnread = cursor.getRow().getInt( 0 );
		}
		catch (AppException e )
		{
			Log2.warn( "getNumUnread", e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return intNumUnread;
	}

	/**
	 * Gives 0 when the id has no conversation row or the query fails.
	 */
	public int getUnreadCount(String id)
	{
		int numUnread = 0;

		SqlCursor cursor = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT Unread FROM AvailableConversations WHERE id = " );
		buffer.append( database.quote( id ) );

		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				int unreadColumn = cursor.getRow().getColumnIndex( "Unread" );
				numUnread = cursor.getRow().getInt( unreadColumn );
			}
		}
		catch (AppException e )
		{
			Log2.warn( "getNumUnread " + id, e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return numUnread;
	}

	/**
	 * The conversation row is updated first, adding 1 to the unread count for a received message
	 * and 0 for a sent one and moving its date to the message's date. New rows get Status -1,
	 * which keeps a sent message in getUnsentMessages until updateMessageStatus sets 1. Messages
	 * is keyed on (id, Date), so two messages of one conversation in the same millisecond share a
	 * key.
	 */
	public synchronized void addMessage(dw message)
	{
		addOrUpdateConversation( message.conversationId, message.date, message.received ? 1 : 0 );

		try
		{
			SqlValues values = database.newValues();
			values.put( "id", message.conversationId );
			// The epoch-millisecond value stored here is also what updateMessageStatus matches on
			// to find the row.
			values.put( "Date", message.date.getTime() );
			values.put( "Message", message.text );
			// the engine's messages are stored as it encoded them: encrypted once messaging is secured
			if( message instanceof Message2 )
				values.put( "Message", ((Message2)message).data );
			values.put( "Received", message.received ? 1 : 0 );
			values.put( "SenderID", message.senderId );
			values.put( "Status", -1 );
			database.insert( "Messages", values );
		}
		catch( Exception e )
		{
			Log2.warn( "addMessage", e );
		}
	}

	/**
	 * Finds the row by conversation id and the exact millisecond Date it was stored with, then
	 * sets Status 1, taking it out of getUnsentMessages' result. The message passed in has to
	 * carry the same date value it had when added.
	 */
	public synchronized void updateMessageStatus(dw message)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();

			buffer.append( "UPDATE Messages SET Status = ?  WHERE id = ? AND Date = ?" );
			SqlBindArgs args = new SqlBindArgs();
			args.add( Integer.valueOf( 1 ) );
			args.add( message.conversationId );
			args.add( message.date.getTime() );

			database.execute( buffer.toString(), args );
		}
		catch (AppException e )
		{
			Log2.warn( "updateMessageStatus", e );
		}
	}

	/**
	 * Removes the messages and the conversation row of one id; its call_log rows stay, which
	 * deleteCallLog handles.
	 */
	private synchronized void deleteConversation(String dei)
	{
		StringBuffer buffer = new StringBuffer();

		buffer.append( "DELETE FROM Messages WHERE id = " );
		buffer.append( database.quote( dei ) );

		try
		{
			database.execute( buffer.toString() );
		}
		catch (AppException e )
		{
			Log2.warn( "deleteConversation delete messages", e );
		}

		buffer = new StringBuffer();
		buffer.append( "DELETE FROM AvailableConversations WHERE id = " );
		buffer.append( database.quote( dei ) );

		try
		{
			database.execute( buffer.toString() );
		}
		catch (AppException e )
		{
			Log2.warn( "deleteConversation available conversations", e );
		}
	}

	/**
	 * Sent rows still at Status -1, in no set order. Text and raw bytes are both read from the one
	 * Message column, so each Message2 carries the stored value in both forms.
	 */
	public synchronized Vector getUnsentMessages()
	{
		Vector vector = new Vector();

		SqlCursor cursor = null;
		
		try
		{
			cursor = database.query( "SELECT * FROM Messages WHERE Status = -1 AND Received = 0" );

			if( cursor.hasRows() )
			{
				int idColumn =  cursor.getRow().getColumnIndex( "id" );
				int dateColumn =  cursor.getRow().getColumnIndex( "Date" );
				int messageColumn =  cursor.getRow().getColumnIndex( "Message" );
				int receivedColumn =  cursor.getRow().getColumnIndex( "Received" );
				int senderIDColumn =  cursor.getRow().getColumnIndex( "SenderID" );
				int statusColumn =  cursor.getRow().getColumnIndex( "Status" );

				do
				{
					Message2 message = new Message2();
					message.conversationId = cursor.getRow().getString( idColumn );
					message.date = new Date( cursor.getRow().getLong( dateColumn ));
					message.text = cursor.getRow().getText( messageColumn );
					// as stored; the engine decodes it before sending (PollingThread)
					message.data = cursor.getRow().getBlob( messageColumn );
					message.received = (cursor.getRow().getInt( receivedColumn ) == 1);
					message.senderId = cursor.getRow().getString( senderIDColumn );
					message.status = cursor.getRow().getInt( statusColumn );
					vector.addElement( message );
				} while( cursor.moveToNext() );
			}
		}
		catch( Exception e )
		{
			Log2.warn( "getConversations", e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return vector;
	}

	/**
	 * Inserts one Invites row keyed on (dei, Direction, Date). The key row is written only after
	 * that insert returns, since any exception skips it. Example: hasBit2 and hasBit4 both true
	 * store ContactType 6; only hasBit4 stores 4.
	 */
	public void addInvite(dv invite)
	{
		try
		{
			SqlValues values = database.newValues();
			values.put( "dei", invite.dei );
			values.put( "Direction", invite.direction );
			values.put( "DisplayName", invite.displayName );
			values.put( "Email", invite.email );
			values.put( "Date", invite.date.getTime() );
			values.put( "Status", invite.status );
			values.put( "Message", invite.message );

			// the invite flags are stored as bits 2 and 4 of ContactType
			int contactType = 0;
			
			if( invite.hasBit2 )
				contactType |= 2;

			if( invite.hasBit4 )
				contactType |= 4;

			values.put( "ContactType", contactType );
			
			database.insert( "Invites", values );

			if( invite.encryption != null )
				storeContactEncryption( invite.dei, invite.encryption );
		}
		catch( Exception e )
		{
			Log2.warn( "addInvite " + invite, e );
		}
	}

	/**
	 * Changes every row for the dei and direction whatever its Date, setting the given status and
	 * date.
	 */
	public void updateInvite(String dei, int direction, int status, Date lastUpdate)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "UPDATE Invites SET Status = " );
			buffer.append( status );
			buffer.append( ", Date = " );
			buffer.append( lastUpdate.getTime() );
			buffer.append( " WHERE dei = " );
			buffer.append( database.quote( dei ) );
			buffer.append( " AND Direction = " );
			buffer.append( direction );

			//-- Don't update rejected records  --//

			buffer.append( " AND Status != -1" );
			database.execute( buffer.toString() );
		}
		catch (AppException e )
		{
			Log2.warn( "updateInvite " + dei + " " + status, e );
		}
	}

	/**
	 * All invites, newest first. readInvites takes over the cursor and closes it, and any
	 * exception here leaves an empty Vector as the result.
	 */
	public Vector getInvites()
	{
		Vector vector = null;

		SqlCursor cursor = null;
		
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "SELECT * FROM Invites" );
			buffer.append( " ORDER BY Date DESC" );

			cursor = database.query( buffer.toString() );
			vector = readInvites( cursor );
		}
		catch( Exception e )
		{
			Log2.warn( "getInvites", e );
			vector = new Vector();
			
			if( cursor != null )
			{
				try
				{
					cursor.close();
				}
				catch (AppException ex )
				{
				}
			}
		}

		return vector;
	}

	/**
	 * The same flow as getInvites, limited to rows with Status 0 and Direction 0 and in no set
	 * order.
	 */
	public Vector getPendingInvites()
	{
		Vector vector = null;

		SqlCursor cursor = null;
		
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "SELECT * FROM Invites WHERE Status = 0 AND Direction = 0" );

			cursor = database.query( buffer.toString() );
			vector = readInvites( cursor );
		}
		catch( Exception e )
		{
			Log2.warn( "getInvites", e );
			vector = new Vector();
			
			if( cursor != null )
			{
				try
				{
					cursor.close();
				}
				catch (AppException ex )
				{
				}
			}
		}
		
		return vector;
	}

	/**
	 * Reads only the row the cursor first stands on, so with several rows for one dei (different
	 * Direction or Date) the query does not fix which comes back; null when there is none.
	 */
	public dv getInvite(String dei)
	{
		dv invite = null;
		SqlCursor cursor = null;

		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "SELECT * FROM Invites WHERE dei = " );
			buffer.append( database.quote( dei ) );

			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				int deiColumn =  cursor.getRow().getColumnIndex( "dei" );
				int directionColumn =  cursor.getRow().getColumnIndex( "Direction" );
				int displayNameColumn =  cursor.getRow().getColumnIndex( "DisplayName" );
				int emailColumn =  cursor.getRow().getColumnIndex( "Email" );
				int dateColumn =  cursor.getRow().getColumnIndex( "Date" );
				int statusColumn =  cursor.getRow().getColumnIndex( "Status" );
				int typeColumn =  cursor.getRow().getColumnIndex( "ContactType" );
				int messageColumn =  cursor.getRow().getColumnIndex( "Message" );

				invite = new dv();
				invite.dei = cursor.getRow().getString( deiColumn );
				invite.direction = cursor.getRow().getInt( directionColumn );
				invite.displayName = cursor.getRow().getString( displayNameColumn );
				invite.email = cursor.getRow().getString( emailColumn );
				invite.date = new Date( cursor.getRow().getLong( dateColumn ));
				invite.status = cursor.getRow().getInt( statusColumn );
				
				// Decoding mirrors addInvite: a stored 6 sets both flags, a stored 2 only hasBit2.
				int contactType = cursor.getRow().getInt( typeColumn );
				invite.hasBit2 = (contactType & 2) != 0;
				invite.hasBit4 = (contactType & 4) != 0;
				
				invite.message = cursor.getRow().getString( messageColumn );
			}
		}
		catch( Exception e )
		{
			Log2.warn( "getInvite " + dei, e );
		}
		finally
		{
			if( cursor != null )
			{
				try
				{
					cursor.close();
				}
				catch (AppException ex )
				{
				}
			}
		}

		return invite;
	}

	/**
	 * Leaves out rows with Status -1, as updateInvite does, so a rejected invite counts as absent.
	 */
	public boolean inviteExists(dv invite)
	{
		boolean exists = false;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT COUNT(dei) FROM Invites WHERE dei = " );
		buffer.append( database.quote( invite.dei ) );
		buffer.append( " AND Direction = " );
		buffer.append( invite.direction );
		buffer.append( " AND Status != -1" );

		SqlCursor cursor = null;
		
		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				if( cursor.getRow().getInt( 0 ) > 0 )
					exists = true;
			}
		}
		catch (AppException e )
		{
			Log2.warn( "inviteExits " + invite.dei, e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return exists;
	}

	/**
	 * Removes the Status -1 rows that updateInvite and inviteExists already skip.
	 */
	public void purgeRejectedInvites()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "DELETE FROM Invites WHERE Status = -1" );

		try
		{
			database.execute( buffer.toString() );
		}
		catch (AppException e )
		{
			Log2.warn( "purgeRejectedInvites", e );
		}
	}

	/**
	 * Each entry is written under the history's id with its Date in milliseconds as the primary
	 * key, so an entry in the same millisecond as any existing row, of any id, replaces that row.
	 * Every entry has its own try, so a failure skips only that entry. Not synchronized.
	 */
	public void addCallLog(ds history)
	{
		historyCache = null;

		for( int i = 0 ; i < history.entries.size() ; i++ )
		{
			dr entry = (dr)history.entries.elementAt( i );

			try
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append( "INSERT OR REPLACE INTO call_log (Date, id, initiator, len_milli, end_state) VALUES (?, ?, ?, ?, ?)" );
				SqlBindArgs args = new SqlBindArgs();
				args.add( new Long( entry.date.getTime() ) );
				args.add( history.id );
				args.add( new Integer( entry.initiator));
				args.add( new Long( entry.lenMilli));
				args.add( new Integer( entry.endState ));
				database.execute( buffer.toString(), args);
				
				// an unanswered call started by the other side counts as missed
				if( entry.endState == 3 && entry.initiator == 2 )
					missedCallCount++;
			}
			catch( Exception e )
			{
				Log2.warn( "addCallLog", e );
			}
		}

		// now erase any records older than the 200th most recent
		
		SqlCursor cursor = null;

		try
		{
			StringBuffer buffer = new StringBuffer();
			// LIMIT 1 OFFSET 199 fetches the 200th newest Date, and deleting older rows keeps
			// exactly 200 because Dates are unique. With 150 rows no row comes back and nothing is
			// deleted.
			buffer.append( "SELECT Date FROM call_log ORDER BY Date DESC" );
			buffer.append( " LIMIT 1 OFFSET 199" );

			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				int dateColumn = cursor.getRow().getColumnIndex( "Date" );
				long date = cursor.getRow().getLong( dateColumn );

				buffer = new StringBuffer();
				buffer.append( "DELETE FROM call_log WHERE Date < " );
				buffer.append( date );
				database.execute( buffer.toString() );
			}
		}
		catch (AppException e )
		{
			Log2.warn( "trimCallLog", e );
		}
		finally
		{
			if( cursor != null )
			{
				try
				{
					cursor.close();
				}
				catch (AppException e2 )
				{
				}
			}
		}
	}
	
	/**
	 * An in-memory count that starts at 0 for every instance, grows in addCallLog and is reset by
	 * getHistory, and so getConversations, as well as deleteConversations, deleteCallLog and a
	 * sent-invite cleanup in addContacts.
	 */
	public int getMissedCallCount()
	{
		return missedCallCount;
	}
	
	/**
	 * Builds one list of conversation entries and call entries, newest first, from a UNION of
	 * AvailableConversations and call_log shaped to the same six columns. Contact summaries are
	 * looked up once per id and kept in the local map for later rows.
	 */
	public Vector getHistory(boolean includeConversations, boolean includeCallLog, int initiatorMask, int endStateMask)
	{
		Vector vector = new Vector();
		AppMap map = new AppMap( 10 );
		// Every call resets the missed-call count, getConversations' calls included.
		missedCallCount = 0;

		StringBuffer buffer = new StringBuffer();
		
		if( includeConversations )
		{
			buffer.append( "SELECT " );
			buffer.append( "id,Date,Unread,null AS initiator,null AS len_milli,null AS end_state" );
			buffer.append(" FROM AvailableConversations" );
		}
		
		if( includeConversations && includeCallLog )
			buffer.append( " UNION " );
		
		if( includeCallLog )
		{
			buffer.append( "SELECT " );
			buffer.append( "id,Date,null AS Unread,initiator,len_milli,end_state" );
			buffer.append(" FROM call_log" );
		}
		
		buffer.append(" ORDER BY Date DESC" );

		SqlCursor cursor = null;
		String lastRealId = null;  // skip consecutive dei's in a 'UNION' query

		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				int idColumn =  cursor.getRow().getColumnIndex( "id" );
				int dateColumn =  cursor.getRow().getColumnIndex( "Date" );
				int unreadColumn =  cursor.getRow().getColumnIndex( "Unread" );
				int initiatorColumn =  cursor.getRow().getColumnIndex( "initiator" );
				int lenColumn =  cursor.getRow().getColumnIndex( "len_milli" );
				int endStateColumn =  cursor.getRow().getColumnIndex( "end_state" );

				do
				{
					String id = cursor.getRow().getString( idColumn );

					// A row is processed only when its id differs from the previous processed
					// row's id, so consecutive rows of one id collapse into the newest. Example:
					// dates 50 (call A), 40 (message A), 30 (call B), 20 (call A) give A, B, A.
					// lastRealId is also set for a call left out by the masks.
					if( !id.equals( lastRealId ) )
					{
						Date date = new Date( cursor.getRow().getLong( dateColumn ));

						// we use the 'Unread' column null value to determine if
						// this is a call log or a conversation
						
						if( cursor.getRow().isNull( unreadColumn ))
						{
							ds callHistory = new ds();
							callHistory.id = id;
							
							dr entry = new dr();
							entry.date = date;					
							entry.initiator = cursor.getRow().getInt( initiatorColumn );
							entry.lenMilli = cursor.getRow().getInt( lenColumn );
							entry.endState = cursor.getRow().getInt( endStateColumn );
							callHistory.entries.addElement( entry );
							
							if( map.containsKey( callHistory.id ))
								callHistory.contact = (do_)map.get( callHistory.id );
							else
							{
								callHistory.contact = getContactSummary( callHistory.id );
								// a caller who is no contact has no summary, and the map keeps no null
								if( callHistory.contact != null )
								map.put( callHistory.id, callHistory.contact );
							}
	
							// Masks are bit sets indexed by value: initiator 2 needs bit 4 (1 <<
							// 2) in initiatorMask and endState 3 needs bit 8 in endStateMask; a
							// mask of 0 leaves out every call.
							if( ((1 << entry.initiator) & initiatorMask) != 0  && 
								((1 << entry.endState) & endStateMask) != 0 )
							{
								callHistory.unread = getUnreadCount( id );
								vector.addElement( callHistory );
							}

							lastRealId = id;
						}
						else
						{
							dt conversation = new dt();
							conversation.id = id;
							conversation.date = new Date( cursor.getRow().getLong( dateColumn ));
							conversation.unread = cursor.getRow().getInt( unreadColumn );

							if( map.containsKey( conversation.id ))
								conversation.contact = (do_)map.get( conversation.id );
							else
							{
								// An id with no contact summary falls back to the group name; only
								// contacts enter the map, so a group's name is read again for each
								// of its rows.
								conversation.contact = getContactSummary( conversation.id );
								
								if( conversation.contact == null )
									conversation.summary = getGroupName( conversation.id );
								else
									map.put( conversation.id, conversation.contact );
							}

							vector.addElement( conversation );
							lastRealId = id;
						}
					}
				} while( cursor.moveToNext() );
			}
		}
		catch (AppException e )
		{
			Log2.warn( "getHistory", e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return vector;
	}

	/**
	 * Empties Messages and AvailableConversations, then call_log, in two separate tries; contacts,
	 * groups, invites and key rows stay.
	 */
	public void deleteConversations()
	{
		try
		{
			database.execute( "DELETE FROM Messages" );
			database.execute( "DELETE FROM AvailableConversations" );
		}
		catch (AppException e )
		{
			Log2.warn( "deleteConversations", e );
		}

		historyCache = null;
	 	
		try
		{
			database.execute( "DELETE FROM call_log" );
			missedCallCount = 0;
		}
		catch (AppException e )
		{
			Log2.warn( "deleteCallLog", e );
		}
	}
	
	// returns dr call log entries and dw messages

	public Vector getConversationMessages(String conversationId, boolean includeCallLog, boolean includeConversations)
	{
		// Uses getCommunicationCursor with no offset, so building this list also sets the
		// conversation's unread count to 0. Rows come oldest first, and a null Message marks a
		// call row. A null cursor makes hasRows throw into the catch, which leaves the Vector
		// empty.
		Vector vector = new Vector();

		SqlCursor cursor = null;
		
		try
		{
			cursor = getCommunicationCursor( conversationId, includeCallLog, includeConversations, 0 );

			if( cursor.hasRows() )
			{
				int dateColumn =  cursor.getRow().getColumnIndex( "Date" );
				int messageColumn =  cursor.getRow().getColumnIndex( "Message" );
				int receivedColumn =  cursor.getRow().getColumnIndex( "Received" );
				int senderIDColumn =  cursor.getRow().getColumnIndex( "SenderID" );
				int statusColumn =  cursor.getRow().getColumnIndex( "Status" );
				int initiatorColumn =  cursor.getRow().getColumnIndex( "initiator" );
				int lenColumn =  cursor.getRow().getColumnIndex( "len_milli" );
				int endStateColumn =  cursor.getRow().getColumnIndex( "end_state" );

				do
				{
					// call log rows have no message
					if( cursor.getRow().isNull( messageColumn ))
					{
						dr entry = new dr();
						entry.date = new Date( cursor.getRow().getLong( dateColumn ));
						entry.initiator = cursor.getRow().getInt( initiatorColumn );
						entry.lenMilli = cursor.getRow().getInt( lenColumn );
						entry.endState = cursor.getRow().getInt( endStateColumn );
						vector.addElement( entry );
					}
					else
					{
						Message2 message = new Message2();
						message.conversationId = conversationId;
						message.date = new Date( cursor.getRow().getLong( dateColumn ));
						message.text = cursor.getRow().getText( messageColumn );
						// as stored; the engine decodes it (getMessages)
						message.data = cursor.getRow().getBlob( messageColumn );
						message.received = (cursor.getRow().getInt( receivedColumn ) == 1);
						message.senderId = cursor.getRow().getString( senderIDColumn );
						message.status = cursor.getRow().getInt( statusColumn );
						vector.addElement( message );
					}
				}
				while( cursor.moveToNext() );
			}
		}
		catch( Exception e )
		{
			Log2.warn( "getConversations", e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return vector;
	}

	public void deleteCallLog(String whatId)
	{
		// wipe the conversation and the call log
		
		deleteConversation( whatId );
		historyCache = null;
	 	
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "DELETE FROM call_log WHERE id = " );
			buffer.append( database.quote( whatId ) );
			database.execute( buffer.toString() );
			missedCallCount = 0;
		}
		catch (AppException e )
		{
			Log2.warn( "deleteCallLog " + whatId, e );
		}
	}

	/**
	 * The unread count is zeroed before the query, whether or not the query then succeeds. The
	 * cursor is returned open, after hasRows has been called on it, and the caller has to close
	 * it; a query error is logged and gives null.
	 */
	public SqlCursor getCommunicationCursor(String conversationId, boolean includeCallLog, boolean includeConversations, int beginAt)
	{
		SqlCursor cursor = null;

		StringBuffer buffer = new StringBuffer();
		buffer.append( "UPDATE AvailableConversations SET Unread = 0 WHERE id = " );
		buffer.append( database.quote( conversationId ) );

		try
		{
			database.execute( buffer.toString() );
		}
		catch (AppException e )
		{
			Log2.warn( "zeroUnread", e );
		}

		// keep the selected columns matched for the UNION
		
		buffer = new StringBuffer();
		
		if( includeConversations )
		{
			buffer.append( "SELECT " );
			buffer.append( "Date,Message,Received,SenderID,Status,null AS initiator,null AS len_milli,null AS end_state" );
			buffer.append(" FROM Messages WHERE id = " );
			buffer.append( database.quote( conversationId ));
		}
		
		if( includeConversations && includeCallLog )
			buffer.append( " UNION " );
		
		if( includeCallLog )
		{
			buffer.append( "SELECT " );
			buffer.append( "Date,null AS Message,null AS Received,null AS SenderID,null AS Status,initiator,len_milli,end_state" );
			buffer.append(" FROM call_log WHERE id = " );
			buffer.append( database.quote( conversationId ));
		}
		
		buffer.append(" ORDER BY Date ASC" );	// oldest date at the top

		// Skips that many of the oldest rows; SQLite needs a LIMIT before OFFSET, and -1 means no
		// limit. Example: beginAt 20 returns from the 21st oldest row on.
		if( beginAt > 0 )
		{
			buffer.append( " LIMIT -1 OFFSET " );
			buffer.append( beginAt );
		}
		
		try
		{
			cursor = database.query( buffer.toString() );
			cursor.hasRows();
		}
		catch (AppException e )
		{
			Log2.warn( "getCommunicationCursor " + conversationId + " " + beginAt, e );
		}

		return cursor;
	}

	// returns the contacts or groups with the most messages and calls, at most 10

	public Vector getRecentConversations()
	{
		// Each inner SELECT counts one table's rows per id and puts 0 in the other column, and the
		// outer SUM adds them. Example: 5 messages and 3 calls under one id give (id, 5, 0) and
		// (id, 0, 3), which sum to 8. Ids matching neither a contact nor a group name are dropped,
		// so fewer than 10 entries can come back.
		StringBuffer buffer = new StringBuffer();
		buffer.append( "SELECT DISTINCT id, SUM(CountOf1+CountOf2) AS SumOf FROM (" );
			buffer.append( "SELECT DISTINCT id, COUNT (id) AS CountOf1, 0 AS CountOf2 FROM Messages GROUP BY id" );
			buffer.append( " UNION " );
			buffer.append( "SELECT DISTINCT id, 0 AS CountOf1, COUNT (id) AS CountOf2 FROM call_log GROUP BY id" );
		buffer.append( ") GROUP BY id ORDER BY SumOf DESC" );
		buffer.append(" LIMIT " );
		buffer.append( 10 );

		Vector vector = new Vector();

		SqlCursor cursor = null;
		
		try
		{
			cursor = database.query( buffer.toString() );

			if( cursor.hasRows() )
			{
				int idColumn =  cursor.getRow().getColumnIndex( "id" );

				do
				{
					String dei = cursor.getRow().getString( idColumn );
						
					Object identity = getContactSummary( dei );

					if( identity == null )
						identity = getGroupName( dei );
					
					if( identity != null )
						vector.addElement( identity );
				}
				while( cursor.moveToNext() );
			}
		}
		catch (AppException e )
		{
			Log2.warn( "getHistory", e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return vector;
	}

	/**
	 * Only text starting with CTV1 is split; any other text gives null, and a null s throws from
	 * startsWith.
	 */
	public static dq parseCtv(String s)
	{
		dq encryption = null;
		
		if( s.startsWith( "CTV1" ))
			encryption = parseFields( s, "||||" );

		return encryption;
	}

	// splits the input at each delimiter; fields 1 to 3 hold the encryption key,
	// the signing key and the fingerprint

	private static dq parseFields(String input, String delimiter)
	{
		// A leading delimiter is dropped and a trailing one added, so every field ends in a
		// delimiter; the first loop counts fields and the second cuts them out. Example:
		// CTV1||||A||||B||||C becomes CTV1||||A||||B||||C||||, giving 4 fields CTV1, A, B and C,
		// of which 1 to 3 fill the result while its dei is left unset.
		String as[] = null;
		
		if( input == null )
		{
			throw new NullPointerException("Input string cannot be null.");
		}
		if( delimiter.length() <= 0 )
		{
			throw new NullPointerException("Delimeter cannot be null or empty.");
		}
		if( input.startsWith( delimiter ) )
		{
			input = input.substring(delimiter.length());
		}
		if( !input.endsWith( delimiter ) )
		{
			input = input + delimiter;
		}
		int k = 0;
		int j = 0;
		int i;
		do
		{
			i = input.indexOf(delimiter, j);
			if(i != -1)
			{
				k++;
				j = i + delimiter.length();
				continue;
			}
			break;
		} while(true);
		as = new String[k];
		j = 0;
		k = 0;
		while((i = input.indexOf(delimiter, j)) != -1)
		{
			as[k++] = input.substring(j, i);
			j = i + delimiter.length();
		}

		dq encryption = new dq();
		
		// Input with fewer than four fields throws ArrayIndexOutOfBoundsException here.
		encryption.pubRsaEncryption = as[ 1 ];
		encryption.pubRsaSigning = as[ 2 ];
		encryption.fingerprint = as[ 3 ];
		
		return encryption;
	}
	
	/**
	 * Null when the dei has no key row; unlike parseFields' result, the returned object has dei
	 * filled.
	 */
	public dq getContactEncryption(String dei)
	{
		SqlCursor cursor = null;
		dq encryption = null;

		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "SELECT * FROM smsg_encryption WHERE dei = " );
			buffer.append( database.quote( dei ) );

			cursor = database.query( buffer.toString() );

			if( cursor != null && cursor.hasRows() )
			{
				int encryptionColumn =  cursor.getRow().getColumnIndex( "pub_rsa_encryption" );
				int signingColumn =  cursor.getRow().getColumnIndex( "pub_rsa_signing" );
				int fingerprintColumn =  cursor.getRow().getColumnIndex( "fingerprint" );
				
				encryption = new dq();
				encryption.dei = dei;
				encryption.pubRsaEncryption = cursor.getRow().getString( encryptionColumn );
				encryption.pubRsaSigning = cursor.getRow().getString( signingColumn );
				encryption.fingerprint = cursor.getRow().getString( fingerprintColumn );	
			}
		}
		catch (AppException e )
		{
			Log2.warn( "getContactEncV1 " + dei, e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}
		
		return encryption;
	}
	
	/**
	 * Any row for the dei, which is smsg_encryption's primary key, is deleted before the insert.
	 * If the insert then fails, the dei is left with no key row. Not synchronized.
	 */
	public void storeContactEncryption(String dei, dq encryption)
	{
		try
		{
			SqlValues values = database.newValues();
			values.put( "dei", dei );
			values.put( "pub_rsa_encryption", encryption.pubRsaEncryption );
			values.put( "pub_rsa_signing", encryption.pubRsaSigning );
			values.put( "fingerprint", encryption.fingerprint );
			// an existing key row for this dei is replaced
			SqlBindArgs args = new SqlBindArgs();
			args.add( dei );
			database.execute( "DELETE FROM smsg_encryption WHERE dei = ?", args );
			database.insert( "smsg_encryption", values);
		}			
		catch (AppException e )
		{
			Log2.warn( "storeContactEncV1 " + dei + " " + encryption, e );
		}			
	}

	/**
	 * Takes over the cursor and closes it in finally, so callers must not use it afterwards; a
	 * null cursor throws inside the try and gives an empty Vector.
	 */
	private static Vector readInvites(SqlCursor cursor)
	{
		Vector vector = new Vector();

		try
		{
			if( cursor.hasRows() )
			{
				int deiColumn =  cursor.getRow().getColumnIndex( "dei" );
				int directionColumn =  cursor.getRow().getColumnIndex( "Direction" );
				int displayNameColumn =  cursor.getRow().getColumnIndex( "DisplayName" );
				int emailColumn =  cursor.getRow().getColumnIndex( "Email" );
				int dateColumn =  cursor.getRow().getColumnIndex( "Date" );
				int statusColumn =  cursor.getRow().getColumnIndex( "Status" );
				int typeColumn =  cursor.getRow().getColumnIndex( "ContactType" );
				int messageColumn =  cursor.getRow().getColumnIndex( "Message" );

				do
				{
					dv invite = new dv();
					invite.dei = cursor.getRow().getString( deiColumn );
					invite.direction = cursor.getRow().getInt( directionColumn );
					invite.displayName = cursor.getRow().getString( displayNameColumn );
					invite.email = cursor.getRow().getString( emailColumn );
					invite.date = new Date( cursor.getRow().getLong( dateColumn ));
					invite.status = cursor.getRow().getInt( statusColumn );

					int contactType = cursor.getRow().getInt( typeColumn );
					invite.hasBit2 = (contactType & 2) != 0;
					invite.hasBit4 = (contactType & 4) != 0;

					invite.message = cursor.getRow().getString( messageColumn );
					vector.addElement( invite );
				}
				while( cursor.moveToNext() );
			}
		}
		catch( Exception e )
		{
			Log2.warn( "getInvites", e );
		}
		finally
		{
			try
			{
				if( cursor != null )
					cursor.close();
			}
			catch (AppException e )
			{
			}
		}

		return vector;
	}

	/**
	 * Removes every Invites row for the dei, in both directions.
	 */
	public void deleteInvite(String dei)
	{
		try
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append( "DELETE FROM Invites WHERE dei = " );
			buffer.append( database.quote( dei ) );
			database.execute( buffer.toString() );
		}
		catch (AppException e )
		{
			Log2.warn( "deleteConversation delete messages", e );
		}
	}
	
	/**
	 * Passed to openOrCreate; the last step in buildUpgradeScript (from < 7) brings older
	 * databases to this number, so raising it needs a matching new step there.
	 */
	private static final int CURRENT_VERSION = 7;
	
	/**
	 * Values of AddressBook.ContactType; since the key is (dei, ContactType), one dei can hold a
	 * row of each.
	 */
	private static final int	CONTACT_TYPE_PHONE_BOOK = 1;
	private static final int	CONTACT_TYPE_SENT_INVITE = 2;

	private MessagingHost client;
	private ContactFilter settings;
	private CryptoProvider dataStore;
	private SqlDatabase database;
 
	/**
	 * contactsCache and contactSummariesCache are filled lazily by getContacts and
	 * getContactSummaries; all four are nulled by every contact-changing method, clearAll and
	 * resetCache.
	 */
	private Vector contactsCache;
	private Vector groupedContactsCache;
	private Vector contactSummariesCache;
	private Vector historyCache;

	/**
	 * Mirrors the settings value CONTACTS_DB_VERSION_STORAGE; read at construction and written by
	 * setDbVersion.
	 */
	private int dbVersion = 0;
	private int	missedCallCount;

	/**
	 * Set by buildUpgradeScript when it adds the call_log step.
	 */
	private boolean upgraded = false;
	
	/**
	 * One prepared DELETE is reused per element and removes that dei's invites in every direction;
	 * addContacts and deleteContacts call it after changing AddressBook.
	 */
	private void deleteInvitations(AppList list)
	{
		try
		{
			SqlStatement statement = database.prepare( "DELETE FROM Invites WHERE dei = ?" );

			for( AppIterator i = list.iterator(); i.hasNext(); )
			{
				do_ contact = (do_)i.next();

				statement.reset();
				statement.bind( 1, contact.dei );
				statement.execute();
			}

			statement.close();
		}
		catch (AppException e )
		{
			Log2.warn( "deleteInvitations", e );
		}
	}

	/**
	 * The table name is a parameter so one definition serves both the initial create and the temp
	 * table of the version-2 rebuild.
	 */
	private static String createAddressBookSql(String tableName)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "CREATE TABLE " );
		buffer.append( tableName );
		buffer.append( " (dei TEXT, DisplayName TEXT, Email TEXT, ContactType INTEGER, PRIMARY KEY (dei, ContactType))" );
		return buffer.toString();
	}
   
	/**
	 * Message is a BLOB column, so it holds whatever addMessage put there, text or Message2 bytes;
	 * the (id, Date) key allows one message per conversation per millisecond.
	 */
	private static String createMessagesSql(String tableName)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "CREATE TABLE " );
		buffer.append( tableName );
		buffer.append( " (id TEXT, Date INTEGER, Message BLOB, Extra TEXT,Received INTEGER,SenderID TEXT, Status INTEGER, PRIMARY KEY (id, Date))" );
		return buffer.toString();
	}  
   
	/**
	 * The (dei, Direction, Date) key lets one dei hold several invites in the same direction at
	 * different times, which is why updateInvite changes them all.
	 */
	private static String createInvitesSql()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "CREATE TABLE Invites (dei TEXT, Direction INTEGER, DisplayName TEXT,Email TEXT,Date INTEGER,Status INTEGER, ContactType INTEGER, Message TEXT, PRIMARY KEY (dei, Direction, Date))" );
		return buffer.toString();
	}
   
	/**
	 * Keyed on Date alone, so one row per millisecond across all ids; IF NOT EXISTS lets the same
	 * statement run in the initial script and in the version-5 upgrade.
	 */
	private static String createCallLogSql()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "CREATE TABLE IF NOT EXISTS call_log (Date INTEGER PRIMARY KEY, id TEXT, initiator INTEGER, len_milli INTEGER, end_state INTEGER)" );
		return buffer.toString();
	}

	/**
	 * IF NOT EXISTS lets this run in the initial script and in the version-7 upgrade; dei as
	 * primary key allows one key row per dei.
	 */
	private static String createEncryptionSql()
	{
		StringBuffer sql = new StringBuffer();
		sql.append( "CREATE TABLE IF NOT EXISTS smsg_encryption (dei TEXT PRIMARY KEY, pub_rsa_encryption TEXT, pub_rsa_signing TEXT, fingerprint TEXT)" );
		return sql.toString();
	}
   
	/**
	 * Builds an IN list of each element's dei passed through database.quote, plus a ContactType
	 * condition unless contactType is -1. Example: two deis and type 1 give DELETE FROM
	 * AddressBook WHERE dei IN (q1,q2) AND ContactType = 1, where q1 and q2 are the quoted deis.
	 */
	private String buildDeleteQuery(AppList contactList, String tableName, String fieldName, int contactType)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "DELETE FROM " );
		buffer.append( tableName );
		buffer.append( " WHERE " );
		buffer.append( fieldName );
		buffer.append( " IN (" );

		for( AppIterator i = contactList.iterator(); i.hasNext(); )
		{
			do_ contact = (do_)i.next();
			buffer.append( database.quote( contact.dei ) );

			if( i.hasNext() )
				buffer.append( ',' );
		}

		buffer.append( ')' );

		if( contactType != -1 )
		{
			buffer.append( " AND ContactType = " );
			buffer.append( contactType  );
		}

		return buffer.toString();
	}

	// The names the messaging engine calls these by.

	public int getTotalUnreadCount()
	{
		return getNumUnread();
	}

	public void saveGroup(Group group)
	{
		// Copies guid and name into a du and hands over the same members list object, not a copy,
		// before calling addGroup, which casts each member to do_.
		du stored = new du();
		stored.guid = group.guid;
		stored.displayName = group.displayName;
		stored.members = group.members;
		addGroup( stored );
	}

	public void updateConversation(String id, Date latestDate, int unread)
	{
		addOrUpdateConversation( id, latestDate, unread );
	}

	public void setContactEncryption(String dei, dq encryption)
	{
		storeContactEncryption( dei, encryption );
	}

	// a conversation's messages (dw) and calls (dr), oldest first

	public Vector getMessages(String conversationId, boolean includeCallLog, boolean includeMessages)
	{
		return getConversationMessages( conversationId, includeCallLog, includeMessages );
	}

	public SqlCursor getMessageCursor(String conversationId, boolean includeCallLog, boolean includeMessages, int beginAt)
	{
		return getCommunicationCursor( conversationId, includeCallLog, includeMessages, beginAt );
	}

	// all conversations, newest first (dt)

	public Vector getConversations()
	{
		// The call log is left out, so the masks of 0 filter nothing; like any getHistory call
		// this resets the missed-call count.
		return getHistory( true, false, 0, 0 );
	}

	/**
	 * Drops all four caches without touching the database.
	 */
	public synchronized void resetCache()
	{
		contactsCache = null;
		groupedContactsCache = null;
		contactSummariesCache = null;
		historyCache = null;
	}

	// With keepData false (messaging switched off) the messages and conversations are erased too.

	public void shutdown(boolean keepData)
	{
		// The caches are dropped either way; with keepData false clearMessages also runs, leaving
		// contacts, invites, call log and key rows in place.
		resetCache();

		if( !keepData )
			clearMessages();
	}
}
