package com.renmeno.gateservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder-side dispatcher for GateService. Subclasses supply the methods, and this class maps each
 * transaction code to one of them. The codes, the argument order and the reply layout form the
 * wire contract with ICTGateServiceProxy. Renumbering or reordering any case breaks callers built
 * against the current numbering.
 */
public abstract class CTGateServiceStub
extends Binder
implements GateService {
    /**
     * Returns null for a null binder. If the binder lives in this process and its local interface
     * is a GateService, that object is returned directly and calls skip parceling. Anything else,
     * including a local interface of another type, is wrapped in a proxy that marshals each call.
     */
    public static GateService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.renmeno.gateservice.ICTGateService");
        if (iin != null && iin instanceof GateService) {
            return (GateService)iin;
        }
        return new ICTGateServiceProxy(obj);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            // This value equals IBinder.INTERFACE_TRANSACTION. It answers with the descriptor and
            // skips enforceInterface, so a caller can check which interface the binder speaks
            // before making any other call.
            case 1598968902: {
                reply.writeString("com.renmeno.gateservice.ICTGateService");
                return true;
            }
            case 1: {
                // Every call first checks the descriptor token the proxy wrote at the head of the
                // parcel, and throws if it does not match. It must come before any read, because
                // it consumes that token and the arguments follow it.
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                String _result = this.getVersion();
                // The proxy reads the exception header before the result. writeNoException must
                // therefore precede the result in every case, or the caller misreads the reply.
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 2: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setAccount(data.readString());
                reply.writeNoException();
                return true;
            }
            case 3: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.disconnect();
                reply.writeNoException();
                return true;
            }
            case 4: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                // Arguments are read in the exact order the proxy wrote them: string, byte array,
                // string, string. createByteArray yields null when the sender wrote a null array,
                // so authorize must accept a null array.
                boolean _result = this.authorize(data.readString(), data.createByteArray(), data.readString(), data.readString());
                reply.writeNoException();
                // Booleans go back as an int, 1 for true and 0 for false. The proxy treats any
                // nonzero value as true.
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 5: {
                String _result;
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                CTGateRequest _arg0 = null;
                // A nullable parcelable is preceded by a flag int. 0 means null was sent and
                // nothing follows, so addVpn can receive null. Any other value means the
                // object's fields follow and are read by its CREATOR.
                if (data.readInt() != 0) {
                    _arg0 = (CTGateRequest)CTGateRequest.CREATOR.createFromParcel(data);
                }
                _result = this.addVpn(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 6: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.removeVpn(data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 7: {
                String _result;
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                CTGateExchangeConfig _arg0 = null;
                // This uses the same null-flag convention as the request in addVpn.
                // addExchangeConfig may receive null.
                if (data.readInt() != 0) {
                    _arg0 = (CTGateExchangeConfig)CTGateExchangeConfig.CREATOR.createFromParcel(data);
                }
                _result = this.addExchangeConfig(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case 8: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                // writeTypedList writes a length prefix and then each element. A null list is sent
                // as a length of -1, which the proxy reads back as null, so getExchangeConfigs may return
                // null. The elements must be Parcelable, because the raw List type is not checked
                // here.
                List _result = this.getExchangeConfigs();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case 9: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.removeExchangeConfig(data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 10: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                // A boolean argument arrives as an int, and any nonzero value means true. Every
                // setter below follows this convention.
                this.setWifiAllowed(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 11: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isNotify();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 12: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                // The getters and setters are interleaved in numbering and not paired by name, so
                // each code must be matched individually against the proxy. A setter does not
                // simply sit next to its getter.
                this.setBluetoothAllowed(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 13: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isMuted();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 14: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setRecordCalls(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 15: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isVerbose();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 16: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setNotify(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 17: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isAutoAnswer();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 18: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setMuted(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 19: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isSilent();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 20: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setVerbose(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 21: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isBlocking();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 22: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setAutoAnswer(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 23: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isSyncEnabled();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 24: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setSilent(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 25: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isLogging();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 26: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setBlocking(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 27: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isPaused();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 28: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setSyncEnabled(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 29: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isSecure();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 30: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setLogging(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 31: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isLocked();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 32: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setPaused(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 33: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isBackground();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 34: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setSecure(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 35: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isWifiOnly();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 36: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setLocked(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 37: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isRetry();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 38: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setBackground(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 39: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isTracking();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 40: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setWifiOnly(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 41: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isPersistent();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 42: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setRetry(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 43: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isActive();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 44: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setTracking(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 45: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isServiceReady();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 46: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setPersistent(data.readInt() != 0);
                reply.writeNoException();
                return true;
            }
            case 47: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.isServiceConnected();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 48: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.resetAll();
                reply.writeNoException();
                return true;
            }
            case 49: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.wipeSdCard();
                reply.writeNoException();
                return true;
            }
            case 50: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                // This is the only single-flag call that also returns a result. Its reply carries
                // an int after the exception header, unlike the plain setters.
                boolean _result = this.toggleFeature(data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 51: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                // The name string is read before the flag. Swapping the order in either the proxy
                // or this stub shifts every following read.
                boolean _result = this.installApplication(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 52: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                boolean _result = this.uninstallApplication(data.readString());
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            }
            case 53: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.setServerAddress(data.readString());
                reply.writeNoException();
                return true;
            }
            case 54: {
                data.enforceInterface("com.renmeno.gateservice.ICTGateService");
                this.forceSetPassword();
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled above go to Binder.onTransact. That handles the platform's own
        // transactions and returns false for anything it does not know.
        return super.onTransact(code, data, reply, flags);
    }
}
