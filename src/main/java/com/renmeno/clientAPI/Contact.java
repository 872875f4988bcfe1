package com.renmeno.clientAPI;

import java.util.Date;
import java.util.Enumeration;

public final class Contact {
    public long id;
    public int status;
    public int signal;
    public String label;
    
    public Date firstSeen;
    public Date lastSeen;
    
    public int cid;
    public int lac;
    public int psc;
    public int radioType;
    public android.support.v7.AppMap neighbors;

    /**
     * The cell fields start at -1, the value encodeId treats as absent.
     */
    public Contact() {
    	cid = -1;
    	lac = -1;
    	psc = -1;
        neighbors = new android.support.v7.AppMap(5);
    }
    
    /**
     * Compares id, radioType, signal, label, both dates and the neighbors; cid, lac, psc and
     * status are ignored. label, firstSeen and lastSeen must be non-null on this instance.
     */
    public final boolean equals(Object object) {
        boolean flag = true;
        if (object == null) {
            flag = false;
        }
        else if (object instanceof Contact) {
            Contact ctContactCellInfo = (Contact)object;
            if (id != ctContactCellInfo.id) {
                flag = false;
            }
            else if (radioType != ctContactCellInfo.radioType) {
                flag = false;
            }
            else if (signal != ctContactCellInfo.signal) {
                flag = false;
            }
            else if (!label.equals(ctContactCellInfo.label)) {
                flag = false;
            }
            else if (!firstSeen.equals(ctContactCellInfo.firstSeen)) {
                flag = false;
            }
            else if (!lastSeen.equals(ctContactCellInfo.lastSeen)) {
                flag = false;
            }
            else {
                // Sizes are checked first, so with every neighbor matched by id below, the other
                // object holds no extra neighbor.
                if (neighbors.size() != ctContactCellInfo.neighbors.size()) {
                    flag = false;
                }
                else {
                    // every neighbor must have an equal counterpart under the same id
                    Enumeration enumeration = neighbors.elements();
                    while (enumeration.hasMoreElements()) {
                        CellId ctContactCellId = (CellId)enumeration.nextElement();
                        CellId ctContactCellId1 = (CellId)ctContactCellInfo.neighbors.get(Long.valueOf(ctContactCellId.id));
                        // CellId.equals returns false for anything that is not a CellId, including
                        // null, so a missing id counts as a mismatch.
                        boolean flag1 = ctContactCellId.equals(ctContactCellId1);
                        if (!flag1) {
                            flag = false;
                        }
                    }
                }
            }
        }
        else {
            flag = false;
        }
        return flag;
    }

    /**
     * Multi-line dump; each neighbor is printed as its cid, lac and psc.
     */
    public final String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append("CTCellInfo: \n");
        stringbuffer.append("cellID: ").append(id).append('\n');
        stringbuffer.append("cid: ").append(cid).append('\n');
        stringbuffer.append("lac: ").append(lac).append('\n');
        stringbuffer.append("psc: ").append(psc).append('\n');
        Enumeration enumeration = neighbors.elements();
        while (enumeration.hasMoreElements()) {
            CellId ctContactCellId = (CellId)enumeration.nextElement();
            stringbuffer.append("   neighbor: ").append(ctContactCellId.cid).append(' ').append(
                                                                    ctContactCellId.lac).append(
                                                                                        ' ').append(
                                                                                                ctContactCellId.psc)
                        .append('\n');
        }
        return stringbuffer.toString();
    }
}
