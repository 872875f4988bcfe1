package com.renmeno.clientAPI;

import java.util.Date;

/**
 * id starts at -1 and every other field at null until set.
 */
public final class SmsMessage {
    public int id;
    public String   message;
    public String   from;
    public Date     date;
    public String 	fromId;

    public SmsMessage() {
        id = -1;
        message = null;
        from = null;
        date = null;
        fromId = null;
    }

    /**
     * Prints every field; a null field appears as "null".
     */
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("CTSms:");
        buffer.append(" ID ").append(id);
        buffer.append(" message ").append(message);
        buffer.append(" from ").append(from);
        buffer.append(" date ").append(date);
        buffer.append(" fromID ").append(fromId);
        return buffer.toString();
    }
}
