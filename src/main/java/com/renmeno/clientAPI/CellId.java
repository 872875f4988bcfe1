package com.renmeno.clientAPI;

import java.util.Date;

public final class CellId {
 
    public long id;
    
    public Date firstSeen;
    public Date lastSeen;
    
    public int lac;
    
    
    public int psc;
    public int count;
	public int cid;

    public CellId(int lac, int cid, int psc) {
        id = encodeId(lac, cid, psc);
        this.cid = cid;
        this.lac = lac;
        this.psc = psc;
        count = 1;
        firstSeen = new Date();
        lastSeen = new Date();
    }

    /**
     * Only id is set here; firstSeen stays null, and equals needs it non-null on this instance.
     */
    public CellId(long number) {
        id = number;
    }
    
    /**
     * Packs the first two values into one id (first in the high 32 bits);
     * if either is -1, falls back to the third value.
     */
    public static long encodeId(int count, int id, int last) {
        // With -1 in either of the first two, (-1, 5, 9) returns 9 and (-1, 5, -1) returns -1.
        if (count == -1 || id == -1) {
            return (last != -1) ? last : -1L;
        }
        else {
            // For example, 2 and 5 give (2 << 32) + 5 = 8589934597.
            return ((long)count << 32) + id;
        }
    }

    /**
     * Equal when id and firstSeen match; lastSeen, count, cid, lac and psc are ignored.
     */
    public final boolean equals(Object object) {
        boolean flag = false;

        if (object instanceof CellId) {
            CellId ctContactCellId = (CellId)(object);

            if ((id == ctContactCellId.id) && firstSeen.equals(ctContactCellId.firstSeen)) {
                flag = true;
            }
        }

        return flag;
    }
}
