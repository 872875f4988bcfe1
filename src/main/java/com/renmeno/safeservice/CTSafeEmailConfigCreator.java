/*
 * Parcelable creator for CTSafeEmailConfig: it rebuilds an instance from a parcel through the
 * (Parcel, byte) constructor and allocates typed arrays of the requested length.
 */
package com.renmeno.safeservice;

import android.os.Parcel;
import android.os.Parcelable;

final class CTSafeEmailConfigCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel parcel0) {
		return new CTSafeEmailConfig(parcel0, (byte)0);
	}

	@Override
	public final Object[] newArray(int i) {
		return new CTSafeEmailConfig[i];
	}
}
