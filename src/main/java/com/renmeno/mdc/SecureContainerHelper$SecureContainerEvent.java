package com.renmeno.mdc;

/**
 * One event class for all container messages. type picks the handler case, and each constructor
 * sets only the fields that case reads.
 */
public final class SecureContainerHelper$SecureContainerEvent
{
    public int type;
    public String text;
    public boolean flag;
    public int position;
    public boolean latest;

    public SecureContainerHelper$SecureContainerEvent(int type)
    {
        flag = false;
        this.type = type;
    }

    public SecureContainerHelper$SecureContainerEvent(int type, String text, boolean flag)
    {
        this.flag = false;
        this.type = type;
        this.text = text;
        this.flag = flag;
    }

    public SecureContainerHelper$SecureContainerEvent(int type, int position, boolean latest)
    {
        flag = false;
        this.type = type;
        this.position = position;
        this.latest = latest;
    }

    /**
     * Message shortcut: type 20002 with flag false, shown through showMessage.
     */
    public SecureContainerHelper$SecureContainerEvent(String message)
    {
        flag = false;
        type = 20002;
        text = message;
    }
}
