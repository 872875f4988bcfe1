package android.support.v7;

import com.renmeno.android.lib.common.Md5Util;
import com.renmeno.clientAPI.AddressList;
import com.renmeno.clientAPI.ClientCallback;
import com.renmeno.clientAPI.ContactFilter;
import com.renmeno.clientAPI.StorageFile;
import com.renmeno.clientAPI.SyncFilterParams;
import com.renmeno.clientAPI.XmlTextReader;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base of the contact sync store: the device's contacts (a), the XML reader (b), the settings and
 * files (c), the sync version (d), and the XML form of a contact for the upload.
 */
public abstract class ContactStoreBase {
	protected final AddressList a;
	protected final Xml b;
	protected final Files c;
	protected int d;
	protected final SyncFilterParams filter;

	protected ContactStoreBase(ClientCallback client, AddressList contacts, SyncFilterParams filter) {
		a = contacts;
		b = new Xml(client.getXmlReader());
		c = new Files(client.getSettings());
		this.filter = filter;
	}

	/** Saves what the store keeps outside its database; the base keeps nothing. */
	public void f() {
	}

	/**
	 * Writes a contact for the upload: id, status, server id and, unless it is being removed, the
	 * attributes the filter lets through.
	 */
	protected final void a(HttpState out, ak contact, ak previous, boolean remove) {
		out.startTag("contact");
		out.startTag("id").text(contact.a()).endTag("id");
		out.startTag("status").value(contact.b).endTag("status");
		if (contact.f() != null)
			out.startTag("server_uuid").text(contact.f()).endTag("server_uuid");
		if (!remove) {
			contact.i();
			ContactAttr attribute;
			while ((attribute = contact.j()) != null) {
				if (filter != null && !filter.accepts(attribute.id))
					continue;
				out.startTag("attr").startTag("attr_id").value(attribute.id).endTag("attr_id")
						.startTag("group").value(attribute.group).endTag("group")
						.startTag("value").text(attribute.value == null ? "" : attribute.value).endTag("value").endTag("attr");
			}
		}
		out.endTag("contact");
	}

	/** The XML reader: a(file) parses a file, a(node) gives a node's text. */
	protected static final class Xml {
		private final XmlTextReader reader;

		Xml(XmlTextReader reader) {
			this.reader = reader;
		}

		public Document a(StorageFile file) throws AppException {
			return reader.parse(file);
		}

		public String a(Node node) throws AppException {
			return reader.getText(node);
		}
	}

	/** Settings and files: a(key) and a(key, value) read and write a setting, b(name, mode) opens a file, a() is the files folder. */
	protected static final class Files {
		private final ContactFilter settings;

		Files(ContactFilter settings) {
			this.settings = settings;
		}

		public String a(String key) throws AppException {
			return settings.getValue(key);
		}

		public void a(String key, String value) throws AppException {
			settings.setValue(key, value);
		}

		public String a() {
			String path = settings.getFilesPath();
			return path.endsWith("/") ? path : path + "/";
		}

		public StorageFile b(String name, String mode) throws AppException {
			StoredFile file = new StoredFile();
			file.open(a() + name, mode);
			return file;
		}
	}

	/** A file in the files folder; its SHA-1 is the channel's name. */
	static final class StoredFile extends Md5Util implements StorageFile {
		public String getSha1() {
			return getName();
		}
	}
}
