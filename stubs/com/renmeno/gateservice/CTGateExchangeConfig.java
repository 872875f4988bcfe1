/*
 * Stand-in for the LG companion service's Exchange account configuration (a Parcelable of
 * com.renmeno.gateservice).
 */
package com.renmeno.gateservice;

import android.os.Parcel;
import android.os.Parcelable;

public class CTGateExchangeConfig implements Parcelable {
    public String displayName;
    public String emailAddress;
    public String userName;
    public String domain;
    public String serverAddress;
    public String password;
    public boolean syncMail, syncContacts, syncCalendar, syncTasks, syncNotes;
    public int peakSchedule, offPeakSchedule, peakDays, offPeakDays;
    public boolean roamingSync, smsSync;
    public int calendarAgeDays, emailAgeDays, truncationSize, maxRetries, retryDelay;

    public CTGateExchangeConfig() {
    }

    CTGateExchangeConfig(Parcel in) {
        displayName = in.readString();
        emailAddress = in.readString();
        userName = in.readString();
        domain = in.readString();
        serverAddress = in.readString();
        password = in.readString();
        boolean[] sync = new boolean[7];
        in.readBooleanArray(sync);
        syncMail = sync[0]; syncContacts = sync[1]; syncCalendar = sync[2]; syncTasks = sync[3];
        syncNotes = sync[4]; roamingSync = sync[5]; smsSync = sync[6];
        int[] numbers = new int[9];
        in.readIntArray(numbers);
        peakSchedule = numbers[0]; offPeakSchedule = numbers[1]; peakDays = numbers[2]; offPeakDays = numbers[3];
        calendarAgeDays = numbers[4]; emailAgeDays = numbers[5]; truncationSize = numbers[6];
        maxRetries = numbers[7]; retryDelay = numbers[8];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(displayName);
        out.writeString(emailAddress);
        out.writeString(userName);
        out.writeString(domain);
        out.writeString(serverAddress);
        out.writeString(password);
        out.writeBooleanArray(new boolean[] {syncMail, syncContacts, syncCalendar, syncTasks, syncNotes, roamingSync, smsSync});
        out.writeIntArray(new int[] {peakSchedule, offPeakSchedule, peakDays, offPeakDays, calendarAgeDays,
                emailAgeDays, truncationSize, maxRetries, retryDelay});
    }

    public static final Parcelable.Creator<CTGateExchangeConfig> CREATOR = new Parcelable.Creator<CTGateExchangeConfig>() {
        public CTGateExchangeConfig createFromParcel(Parcel in) {
            return new CTGateExchangeConfig(in);
        }

        public CTGateExchangeConfig[] newArray(int size) {
            return new CTGateExchangeConfig[size];
        }
    };
}
