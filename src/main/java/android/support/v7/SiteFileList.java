/*
 * Splits the file elements of a parsed XML document into file entries and other entries, stamping
 * each one with the document's site.
 */
package android.support.v7;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.renmeno.clientAPI.DateFormatter;
import com.renmeno.clientAPI.XmlTextReader;

public final class SiteFileList 
{
	private Vector files = new Vector();
	private Vector otherFiles = new Vector();
	private String site;
	
	public SiteFileList() 
	{
	}
	
	public final void parseFiles(Document xmlDoc, XmlTextReader xmlParser, DateFormatter _dateFormatter) throws AppException 
	{
		// Only the first site element counts. site persists across calls, so a later document
		// without one reuses it, and both vectors grow with every parseFiles call.
		NodeList siteNodes = xmlDoc.getElementsByTagName("site");
		if (siteNodes.getLength() > 0) 
		{
			Node siteNode = siteNodes.item(0);
			site = xmlParser.getText(siteNode);
		}
		
		NodeList fileNodes = xmlDoc.getElementsByTagName("file");
		for (int i = 0; i < fileNodes.getLength(); i++) 
		{
			FileEntry entry = new FileEntry();
			Node fileNode = fileNodes.item(i);
			entry.site = site;
			entry.parse(fileNode, xmlParser, _dateFormatter);
			// without a site element the entry's path is used as its site
			if (entry.site == null)
			{
				entry.site = entry.path;
				entry.path = null;
			}
			
			// The isFile value left by FileEntry.parse decides which vector receives the entry.
			if (entry.isFile) 
				files.addElement(entry);
			else 
				otherFiles.addElement(entry);
		}
		
	}

	public final Vector getFiles() 
	{
		return files;
	}

	public final Vector getOtherFiles() 
	{
		return otherFiles;
	}
}
