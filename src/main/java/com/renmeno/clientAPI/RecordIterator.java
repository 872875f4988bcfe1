package com.renmeno.clientAPI;

/**
 * A name, an item list and a set of boolean flags.
 */
public final class RecordIterator {
    public String name;
    public boolean readOnly;
    public boolean dirty;
    public android.support.v7.AppList items;
    public boolean sorted;
    public boolean cached;
    public boolean reversed;
    public boolean filtered;
    public boolean visible;
    public boolean locked;
    public boolean hidden;
    public boolean selected;
    public boolean expanded;
    public boolean marked;
    public boolean pinned;
    public boolean archived;
    public boolean ready;
    public boolean valid;
    public boolean active;
    public boolean synced;
    public boolean shared;

    /**
     * dirty starts false and the other seventeen flags true; readOnly stays false and name stays
     * null.
     */
    public RecordIterator() {
        dirty = false;
        items = new android.support.v7.AppList();
        sorted = true;
        cached = true;
        reversed = true;
        filtered = true;
        visible = true;
        locked = true;
        hidden = true;
        selected = true;
        expanded = true;
        marked = true;
        pinned = true;
        archived = true;
        ready = true;
        valid = true;
        active = true;
        synced = true;
        shared = true;
    }

    /**
     * Equal when dirty and the seventeen other flags match; name, readOnly and items are ignored,
     * so instances with different contents can compare equal.
     */
    public final boolean equals(Object object) {
        boolean flag = false;

        if ((object != null) && (object instanceof RecordIterator)) {
            RecordIterator ctContactEntryListIterator = (RecordIterator)object;
            if (dirty == ctContactEntryListIterator.dirty &&
                sorted == ctContactEntryListIterator.sorted &&
                cached == ctContactEntryListIterator.cached &&
                reversed == ctContactEntryListIterator.reversed &&
                filtered == ctContactEntryListIterator.filtered &&
                visible == ctContactEntryListIterator.visible &&
                locked == ctContactEntryListIterator.locked &&
                hidden == ctContactEntryListIterator.hidden &&
                selected == ctContactEntryListIterator.selected &&
                expanded == ctContactEntryListIterator.expanded &&
                marked == ctContactEntryListIterator.marked &&
                pinned == ctContactEntryListIterator.pinned &&
                archived == ctContactEntryListIterator.archived &&
                ready == ctContactEntryListIterator.ready &&
                valid == ctContactEntryListIterator.valid &&
                active == ctContactEntryListIterator.active &&
                synced == ctContactEntryListIterator.synced &&
                shared == ctContactEntryListIterator.shared ) {
                flag = true;
            }
        }
        return flag;
    }
    /*
     * The secure ROM's permission groups, as AppManager reads them for a per-app permission policy:
     * true allows the group. In secure mode a denied sensitive permission gets fake data instead.
     */
    public boolean secureMode;
    public boolean system = true;
    public boolean network = true;
    public boolean accounts = true;
    public boolean contacts = true;
    public boolean calendar = true;
    public boolean location = true;
    public boolean sms = true;
    public boolean phone = true;
    public boolean storage = true;
    public boolean camera = true;
    public boolean microphone = true;
    public boolean wifi = true;
    public boolean bluetooth = true;
    public boolean bodySensors = true;
    public boolean misc = true;
    public boolean providers = true;
    public boolean systemServices = true;
}
