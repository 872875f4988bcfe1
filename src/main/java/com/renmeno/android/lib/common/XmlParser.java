/*
 * Turns XML from a string or a stored document into a DOM Document, with external general and
 * parameter entities turned off where the parser supports that, and reads the direct text of a
 * node. Every failure is wrapped in an AppException.
 */
package com.renmeno.android.lib.common;

import android.support.v7.AppException;

import com.renmeno.clientAPI.Channel;
import com.renmeno.clientAPI.XmlTextReader;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class XmlParser implements XmlTextReader {
    @Override
    public final Document parse(String s) throws AppException {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run.
            return parseStream(new ByteArrayInputStream(s.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException x) {
            x.printStackTrace();
            throw new AppException();
        }
    }

    public static Document parseStream(InputStream is) throws AppException {
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        try {
            // keep external entities out of the parsed document
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException x) {
            // the parser does not support these features
        }
        try {
            DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            return documentBuilder.parse(is);
        } catch (Exception x) {
            throw new AppException(x.toString());
        }
    }

    @Override
    public final String getText(Node node) throws AppException {
        try {
            NodeList child = node.getChildNodes();
            StringBuilder b = new StringBuilder();
            // Only direct children are read: text, CDATA and comment nodes add their content and
            // elements add nothing, so <a>x<b>y</b>z</a> gives xz.
            for (int i = 0; i < child.getLength(); ++i) {
                String text = child.item(i).getNodeValue();
                if (text != null) b.append(text);
            }
            return b.toString();
        } catch (Exception x) {
            throw new AppException(x.toString());
        }
    }

    @Override
    public final Document parse(Channel file) throws AppException {
        // The Channel must be an Md5Util, as returned by PreferenceStore.createDocument; the cast
        // runs before the try, so another type surfaces as a ClassCastException rather than an
        // AppException.
        Md5Util md5Util = (Md5Util) file;
        try (InputStream in = md5Util.getInputStream()) {
            return parseStream(in);
        } catch (Exception x) {
            throw new AppException(x.toString());
        }
    }
}
