/*
 * Server-side binder dispatch for ICTSafeService. Subclasses supply the interface methods;
 * onTransact reads each call's arguments from the request parcel in a fixed order, invokes the
 * matching method, then writes a no-exception header followed by any return value into the reply
 * parcel. asInterface is the client entry point: it hands back the in-process implementation when
 * one is registered under the descriptor and wraps the binder in SafeServiceProxy otherwise. The
 * numeric codes together with each case's read and write order form the wire contract with whoever
 * sends these transactions.
 */
package com.renmeno.safeservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class CTSafeServiceStub extends Binder implements ICTSafeService
{

  /**
   * A null binder gives null. queryLocalInterface returns the object attached under this
   * descriptor in the same process, letting local callers skip parceling; when it returns nothing,
   * or something that is not an ICTSafeService, every call goes through a SafeServiceProxy
   * instead.
   */
  public static ICTSafeService asInterface(IBinder ibinder) {
    Object obj;
    if (ibinder == null) obj = null;
    else {
    	IInterface localIInterface = ibinder.queryLocalInterface("com.renmeno.safeservice.ICTSafeService");
    	if(localIInterface != null && (localIInterface instanceof ICTSafeService)) obj = (ICTSafeService)localIInterface;
    	else obj = new SafeServiceProxy(ibinder);
    }
    return (ICTSafeService)obj;
  }

  /**
   * i is the transaction code, parcel the request, parcel1 the reply and j the binder flags, which
   * are only passed on to the superclass. Every handled code returns true; unknown codes return
   * whatever the superclass decides.
   */
  @Override
  public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j) throws RemoteException {
    boolean r;
    switch (i) {
    // Descriptor query from the binder framework: it has no request header to check, so no
    // enforceInterface runs, and the reply holds only the descriptor string.
    case 1598968902:
    	parcel1.writeString("com.renmeno.safeservice.ICTSafeService");
    	r = true;
    	break;
    case 1: 
    	// Each handled code first checks that the request begins with this interface's descriptor;
    	// on a mismatch enforceInterface throws before any argument is read or any method runs.
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
    	String s7 = parcel.readString();
        setAccount(s7);
        // The no-exception header must precede any result, because the caller reads it before it
        // reads return values.
        parcel1.writeNoException();
        r = true;
        break;
    case 2: 
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
    	init();
    	parcel1.writeNoException();
    	r = true;
    	break;
    case 3: 
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
    	String s = parcel.readString();
        String s1 = parcel.readString();
        // Booleans travel as ints: any non-zero value reads as true, and replies write 1 for true
        // and 0 for false.
        boolean flag = parcel.readInt() != 0;
        // Reads follow the wire order name, server, flag, key id, passphrase; swapping two string
        // reads would silently hand one value to the other parameter without any error.
        String keyId = parcel.readString();
        String passphrase = parcel.readString();
        String vpnName = addPptpVpn(s, s1, flag, keyId, passphrase);
        parcel1.writeNoException();
        // A null name is written as a null string and reads back as null on the caller's
        // side.
        parcel1.writeString(vpnName);
        r = true;
        break;
    case 4:
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        String s2 = parcel.readString();
        String s3 = parcel.readString();
        String s4 = parcel.readString();
        String s5 = parcel.readString();
        String s6 = parcel.readString();
        String s8 = parcel.readString();
        boolean flag1 = parcel.readInt() != 0;
        String keyId2 = parcel.readString();
        String passphrase2 = parcel.readString();
        // Nine values for the L2TP call: six strings, then the flag, key id and passphrase, the
        // same tail as in the PPTP case.
        String s9 = addL2tpVpn(s2, s3, s4, s5, s6, s8, flag1, keyId2, passphrase2);
        parcel1.writeNoException();
        parcel1.writeString(s9);
        r = true;
        break;
    case 5:
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
    	String s10 = parcel.readString();
        boolean flag2 = hasAccount(s10);
        parcel1.writeNoException();
        parcel1.writeInt(flag2 ? 1 : 0);
        r = true;
        break;
    case 6: 
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
    	CTSafeEmailConfig ctsafeemailconfig=null;
    	// A leading int says whether a config follows: 0 means the caller sent null and
    	// addEmailConfig receives null; otherwise the creator reads the config's fields from the
    	// rest of the parcel.
    	if(parcel.readInt() != 0) ctsafeemailconfig = (CTSafeEmailConfig) CTSafeEmailConfig.CREATOR.createFromParcel(parcel);
    	long l = addEmailConfig(ctsafeemailconfig);
    	parcel1.writeNoException();
    	// The result is a primitive long, so unlike objects it needs no presence marker in the
    	// reply.
    	parcel1.writeLong(l);
    	r = true;
    	break;
    case 7: 
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
    	CTSafeEmailConfig ctsafeemailconfigs[] = getEmailConfigs();
    	parcel1.writeNoException();
    	// writeTypedArray writes the array length, with -1 for a null array, then each element
    	// behind its own presence flag; the flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE,
    	// marking the configs as a return value.
    	parcel1.writeTypedArray(ctsafeemailconfigs, 1);
    	r = true;
    	break;
    case 8:
    	parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        // The id arrives as a long, the same type addEmailConfig returns in case 6.
        long l1 = parcel.readLong();
        boolean flag5 = removeEmailConfig(l1);
        parcel1.writeNoException();
        parcel1.writeInt(flag5 ? 1 : 0);
        r = true;
        break;
    case 9:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        // Setter cases read a single int and reply with only the header; getter cases such as 10
        // read nothing after the descriptor check and reply with the header plus 1 or 0.
        setWifiAllowed(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 10:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag6 = isNotify();
        parcel1.writeNoException();
        parcel1.writeInt(flag6 ? 1 : 0);
        r = true;
        break;
    case 11:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setAutoSync(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 12:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag7 = isSecure();
        parcel1.writeNoException();
        parcel1.writeInt(flag7 ? 1 : 0);
        r = true;
        break;
    case 13:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setBluetoothAllowed(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 14:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag8 = isDebug();
        parcel1.writeNoException();
        parcel1.writeInt(flag8 ? 1 : 0);
        r = true;
        break;
    case 15:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setSecure(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 16:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag9 = isLogEnabled();
        parcel1.writeNoException();
        parcel1.writeInt(flag9 ? 1 : 0);
        r = true;
        break;
    case 17:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setDebug(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 18:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag10 = isAlert();
        parcel1.writeNoException();
        parcel1.writeInt(flag10 ? 1 : 0);
        r = true;
        break;
    case 19:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setLogEnabled(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 20:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag11 = isBackup();
        parcel1.writeNoException();
        parcel1.writeInt(flag11 ? 1 : 0);
        r = true;
        break;
    case 21:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setAlert(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 22:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag12 = isPush();
        parcel1.writeNoException();
        parcel1.writeInt(flag12 ? 1 : 0);
        r = true;
        break;
    case 23:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setBackup(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 24:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag13 = isVerify();
        parcel1.writeNoException();
        parcel1.writeInt(flag13 ? 1 : 0);
        r = true;
        break;
    case 25:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setPush(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 26:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag14 = isCompress();
        parcel1.writeNoException();
        parcel1.writeInt(flag14 ? 1 : 0);
        r = true;
        break;
    case 27:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setVerify(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 28:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag15 = isRoaming();
        parcel1.writeNoException();
        parcel1.writeInt(flag15 ? 1 : 0);
        r = true;
        break;
    case 29:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setCompress(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 30:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag16 = isCache();
        parcel1.writeNoException();
        parcel1.writeInt(flag16 ? 1 : 0);
        r = true;
        break;
    case 31:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setRoaming(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 32:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag17 = isStrict();
        parcel1.writeNoException();
        parcel1.writeInt(flag17 ? 1 : 0);
        r = true;
        break;
    case 33:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setCache(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 34:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        boolean flag18 = isQuiet();
        parcel1.writeNoException();
        parcel1.writeInt(flag18 ? 1 : 0);
        r = true;
        break;
    // From here the codes no longer follow the interface's declaration order: setAccountOption is
    // 35 while setStrict and setQuiet take 37 and 38, and setDiskEncryption comes last at 46.
    case 35:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        String s11 = parcel.readString();
        // The account string is read before the flag, matching the order in which the two values
        // were written.
        setAccountOption(s11, parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 36:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        String s12 = parcel.readString();
        boolean flag19 = isAccountValid(s12);
        parcel1.writeNoException();
        parcel1.writeInt(flag19 ? 1 : 0);
        r = true;
        break;
    case 37:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setStrict(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 38:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setQuiet(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 39:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        setHidden(parcel.readInt() != 0);
        parcel1.writeNoException();
        r = true;
        break;
    case 40:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        // Neither reset nor wipeSdCard takes arguments, so after the descriptor check nothing more
        // is read from the request.
        reset();
        parcel1.writeNoException();
        r = true;
        break;
    case 41:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        wipeSdCard();
        parcel1.writeNoException();
        r = true;
        break;
    case 42:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        // checkState is the only call here that both takes and returns a boolean, so this case
        // reads one int and writes one int.
        boolean flag20 = checkState(parcel.readInt() != 0);
        parcel1.writeNoException();
        parcel1.writeInt(flag20 ? 1 : 0);
        r = true;
        break;
    case 43:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        String s13 = parcel.readString();
        // Java evaluates arguments left to right, so the flag's readInt runs after s13 has been
        // read, keeping the wire order of string then flag.
        boolean flag21 = installApplication(s13, parcel.readInt() != 0);
        parcel1.writeNoException();
        parcel1.writeInt(flag21 ? 1 : 0);
        r = true;
        break;
    case 44:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        String s14 = parcel.readString();
        boolean flag22 = uninstallApplication(s14);
        parcel1.writeNoException();
        parcel1.writeInt(flag22 ? 1 : 0);
        r = true;
        break;
    case 45:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        String s15 = parcel.readString();
        // A void call: the reply carries only the no-exception header.
        deleteVpn(s15);
        parcel1.writeNoException();
        r = true;
        break;
    case 46:
        parcel.enforceInterface("com.renmeno.safeservice.ICTSafeService");
        // setDiskEncryption still writes a normal reply header like every other void call.
        setDiskEncryption();
        parcel1.writeNoException();
        r = true;
        break;
    default:
    	// Unknown codes go to Binder's own onTransact, which returns false for codes it does not
    	// handle, telling the sender that the transaction was not recognized.
    	r = super.onTransact(i, parcel, parcel1, j);
    	break;
    }
    return r;
  }
}
