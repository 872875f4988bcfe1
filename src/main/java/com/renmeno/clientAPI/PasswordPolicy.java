package com.renmeno.clientAPI;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Password rules; every field starts at zero or false, and those values stay when parse finds no
 * matching element.
 */
public final class PasswordPolicy {
    public int minLength;
    public int historyLength;
    public long expiration;
    public boolean complex;
    public int maxAttempts;
    public long lockTime;
    public boolean encryption;

    public PasswordPolicy() {
        minLength = 0;
        historyLength = 0;
        expiration = 0;
        complex = false;
        maxAttempts = 0;
        lockTime = 0;
        encryption = false;
    }

    /**
     * Reads only the first element of each tag anywhere in the document; an absent tag leaves its
     * field unchanged. Non-numeric text makes parseInt or parseLong throw the unchecked
     * NumberFormatException, and fields set before that point keep their new values.
     */
    public final void parse(Document document, XmlTextReader util) throws android.support.v7.AppException {
        NodeList elements = document.getElementsByTagName("min_length");
        if (elements.getLength() > 0) {
            Node text_element = elements.item(0);
            minLength = Integer.parseInt(util.getText(text_element));
        }
        elements = document.getElementsByTagName("history_length");
        if (elements.getLength() > 0) {
            Node text_element = elements.item(0);
            historyLength = Integer.parseInt(util.getText(text_element));
        }
        elements = document.getElementsByTagName("expiration");
        if (elements.getLength() > 0) {
            Node text_element = elements.item(0);
            expiration = Long.parseLong(util.getText(text_element));
        }
        elements = document.getElementsByTagName("max_attempts");
        if (elements.getLength() > 0) {
            Node text_element = elements.item(0);
            maxAttempts = Integer.parseInt(util.getText(text_element));
        }
        elements = document.getElementsByTagName("lock_time");
        if (elements.getLength() > 0) {
            Node text_element = elements.item(0);
            lockTime = Long.parseLong(util.getText(text_element));
        }
        elements = document.getElementsByTagName("complex");
        if (elements.getLength() > 0) {
            Node text_element = elements.item(0);
            String valueText = util.getText(text_element);
            // Only "true" or "1" set the flag; any other text, including "TRUE", clears it, and
            // null text leaves it unchanged.
            if (valueText != null) {
                complex = (valueText.equals("true") ||
                           valueText.equals("1"));
            }
        }
        elements = document.getElementsByTagName("encryption");
        if (elements.getLength() > 0) {
            Node text_element = elements.item(0);
            String valueText = util.getText(text_element);
            if (valueText != null) {
                encryption = (valueText.equals("true") ||
                              valueText.equals("1"));
            }
        }
    }

    /**
     * One "name value" line per field, each ended by CRLF.
     */
    public final String toString() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("minLength ").append(minLength).append("\r\n");
        strBuf.append("historyLength ").append(historyLength).append("\r\n");
        strBuf.append("expiration ").append(expiration).append("\r\n");
        strBuf.append("complex ").append(complex).append("\r\n");
        strBuf.append("maxAttempts ").append(maxAttempts).append("\r\n");
        strBuf.append("lockTime ").append(lockTime).append("\r\n");
        strBuf.append("encryption ").append(encryption).append("\r\n");
        return strBuf.toString();
    }

    /**
     * Writes min_length through lock_time under the same tag names parse reads.
     */
    public final void write(android.support.v7.HttpState writer) {
        writer.startTag("min_length").value(minLength).endTag("min_length");
        writer.startTag("history_length").value(historyLength).endTag("history_length");
        writer.startTag("expiration").value(expiration).endTag("expiration");
        writer.startTag("complex").value(complex).endTag("complex");
        writer.startTag("max_attempts").value(maxAttempts).endTag("max_attempts");
        writer.startTag("lock_time").value(lockTime).endTag("lock_time");
    }

    /**
     * Field-by-field comparison of all seven values.
     */
    public final boolean equals(Object object) {
        boolean bret = true;
        if (object == null) {
            bret = false;
        }
        else if (object instanceof PasswordPolicy) {
            PasswordPolicy policy = (PasswordPolicy)object;
            bret = (minLength == policy.minLength &&
                    historyLength == policy.historyLength &&
                    expiration == policy.expiration &&
                    complex == policy.complex &&
                    maxAttempts == policy.maxAttempts &&
                    lockTime == policy.lockTime &&
                    encryption == policy.encryption);
        }
        else {
            bret = false;
        }
        return bret;
    }
}
