package com.renmeno.clientAPI;

import java.io.Serializable;

/**
 * Serializable connection profile; modified starts false, and the other fields keep Java defaults
 * until assigned.
 */
public class ProfileRecord implements Serializable {
    public String      host;
    public String      name;
    public String      user;
    public String      password;
    public String      label;
    public String      key;
    public int         version;
    public boolean     secure;
    public boolean     modified = false;

}
