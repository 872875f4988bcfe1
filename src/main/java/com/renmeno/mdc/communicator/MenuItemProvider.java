package com.renmeno.mdc.communicator;

import android.support.v7.LanguageStrings;
import android.support.v7.en;
import android.support.v7.eo;

final class MenuItemProvider implements en {

    public boolean localSecured = false;
    public boolean remoteSecured = false;
    public boolean remoteVerified;
    public String primaryValue;
    public String secondaryValue;

    MenuItemProvider() {
    }

    MenuItemProvider(byte unused) {
        this();
    }

    @Override
    public final int a() {
        // Returns 1 when any of the three security states is missing, and 0 only when all three are
        // present.
        return !this.localSecured || !this.remoteSecured || !this.remoteVerified ? 1 : 0;
    }

    @Override
    public final int b() {
        // Three fixed entries plus one for each non-null value. Example: both values set gives 5,
        // neither gives 3.
        int count = 3;
        if (this.primaryValue != null) {
            ++count;
        }
        if (this.secondaryValue != null) {
            ++count;
        }
        return count;
    }

    @Override
    public final eo a(int index) {
        // Index 3 shows primaryValue if set, else secondaryValue. Index 4 is reached only when
        // both are set, and anything above 4 is null. Missing security states pass 2,
        // present ones 0.
        return index == 0 ? new eo(LanguageStrings.getInstance().localSecured, !this.localSecured ? 2 : 0) : (index == 1 ? new eo(LanguageStrings.getInstance().remoteSecured, !this.remoteSecured ? 2 : 0) : (index == 2 ? new eo(LanguageStrings.getInstance().remoteVerified, !this.remoteVerified ? 2 : 0) : (index == 3 ? (this.primaryValue != null ? new eo(LanguageStrings.getInstance().localFingerprint, this.primaryValue) : new eo(LanguageStrings.getInstance().remoteFingerprint, this.secondaryValue)) : (index == 4 ? new eo(LanguageStrings.getInstance().remoteFingerprint, this.secondaryValue) : null))));
    }
}
