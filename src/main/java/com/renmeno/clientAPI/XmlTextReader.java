package com.renmeno.clientAPI;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Parses XML from a path or a Channel; getText returns a node's text.
 */
public interface XmlTextReader {
    String getText(Node targetDoc) throws android.support.v7.AppException;
    Document parse(String path) throws android.support.v7.AppException;
    Document parse(Channel channel) throws android.support.v7.AppException;
}
