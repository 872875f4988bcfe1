package android.support.v7;

import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.renmeno.clientAPI.DateFormatter;
import com.renmeno.clientAPI.XmlTextReader;

/**
 * One entry of a container listing: a site, a folder or a file. The server writes it as a
 * &lt;file&gt; element whose children (guid, name, path, type, modified, size) fill the fields;
 * state is the container's own, set from its stored copy.
 */
public final class FileEntry
{
	/** The server's id of the entry. */
	public String guid;

	public String name;

	/** The site the entry belongs to; at the top level an entry is a site and this is its path. */
	public String site;

	/** The folder path within the site; null for a site. */
	public String path;

	/** true for a file, false for a folder or a site. */
	public boolean isFile;

	/** The server's last change of the file, or null. */
	public Date modified;

	public long size;

	/** The file is not stored in the container. */
	public static final int NOT_STORED = 0;
	/** The stored copy is the server's latest. */
	public static final int STORED = 1;
	/** A copy is stored and the server has a newer one. */
	public static final int STORED_OLDER = 2;

	/** NOT_STORED, STORED or STORED_OLDER; folders and sites are NOT_STORED. */
	public int state;

	public FileEntry()
	{
		state = NOT_STORED;
	}

	/**
	 * Reads the element's children. An unknown child is skipped; a date the formatter can't read
	 * throws.
	 */
	public final void parse(Node fileNode, XmlTextReader xmlParser, DateFormatter dateFormatter) throws AppException
	{
		NodeList children = fileNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);
			if (child.getNodeType() != Node.ELEMENT_NODE)
				continue;
			String tag = child.getNodeName();
			String text = xmlParser.getText(child).trim();
			if (tag.equals("guid"))
				guid = text;
			else if (tag.equals("name"))
				name = text;
			else if (tag.equals("path"))
				path = text;
			else if (tag.equals("type"))
				isFile = text.equals("file");
			else if (tag.equals("modified") && text.length() > 0)
				modified = dateFormatter.parseDate(text);
			else if (tag.equals("size") && text.length() > 0)
				size = Long.parseLong(text);
		}
	}
}
