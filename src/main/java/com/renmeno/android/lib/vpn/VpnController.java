/*
 * Keeps VPN profiles in a map keyed by id, mirrored as one serialized file per profile in
 * app-private storage, and drives the system VPN service through one-shot bindings. The
 * constructor loads saved files and registers the broadcast receiver. The service-connection
 * classes and the receiver read and clear activeProfile and use the listener through package
 * access.
 */
package com.renmeno.android.lib.vpn;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.support.v7.Log2;
import android.support.v7.AppException;

import com.renmeno.clientAPI.ProfileRecord;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Vector;

/**
 * VPN profile management which persists profiles as files in the application's
 * private storage and talks to the system VPN service. Connectivity updates from
 * the system are received by a registered broadcast receiver and passed to the
 * listener.
 */
public final class VpnController extends VpnControllerBase
{

  Context context;

  VpnStateListener listener;

  HashMap profiles = new HashMap();

  /**
   * Set when activation begins; cleared by a failed bind, a failed activation, an error broadcast
   * or a delivered disconnect. It is null when nothing is active.
   */
  AVpnProfile activeProfile;

  // the system's VPN service (Android before 4.0): named, as service intents must be explicit
  static final String VPN_SERVICE_PACKAGE = "com.android.server.vpn";

  public VpnController(Context context)
  {
    this.context = context;
    loadProfiles();
    ConnectionStateReceiver tmp = new ConnectionStateReceiver(this);
    IntentFilter intentFilter = new IntentFilter("vpn.connectivity");
    context.registerReceiver(tmp, intentFilter);
  }

  @Override
  public final Vector getProfiles() {
    return new Vector(profiles.values());
  }

  @Override
  public final void setListener(VpnStateListener listener) {
    this.listener = listener;
  }

  @Override
  public final ProfileRecord addProfile(ProfileRecord profile) throws AppException {
    // Type 1 becomes PPTP and type 2 becomes L2TP/IPSec PSK. Any other type is rejected before an
    // id is assigned or a file is written.
    AVpnProfile sp = null;

    // handle PPTP profile
    if (profile.type == 1) {
      sp = new APPTPProfile(profile);
    }

    // handle L2TP profile types
    else if (profile.type == 2) {
      sp = new AL2TPProfile(profile);
    } else {
      Log2.error("AVpnController.addProfile invalid type " + profile.type);
      throw new AppException("VPN type not supported " + profile.type);
    }

    // The id comes first because the file name is derived from it. The save is attempted before
    // the map entry is added.
    assignUniqueId(sp);
    saveProfile(sp);
    profiles.put(sp.id, sp);
    return sp;

  }

  @Override
  public final void removeProfile(ProfileRecord profile) throws AppException {
    // Only the argument's id is used; the stored instance supplies the file name, and an unknown
    // id throws.
    ProfileRecord raw = (ProfileRecord) profiles.get(profile.id);
    if (raw == null) {
      throw new AppException("invalid VPN profile");
    }
    AVpnProfile fileProfile = (AVpnProfile) raw;
    context.deleteFile(getFileName(fileProfile));
    profiles.remove(fileProfile.id);
  }

  @Override
  public final void activateProfile(ProfileRecord profile, String username, String password) {
    // A changed or missing user name is stored on the profile and saved, so the new account
    // persists. The password is only passed on to the service, never stored here.
    if (profile.userName == null || !profile.userName.equals(username)) {
      // account changed, persist the profile
      profile.userName = username;
      saveProfile((AVpnProfile) profile);
    }

    AVpnProfile p = (AVpnProfile) profile;
    // The profile is marked active before binding so the connection callback and the receiver can
    // reset it on failure.
    activeProfile = p;
    p.active = true;

    Intent i = new Intent("android.net.vpn.SERVICE");
    i.setPackage(VPN_SERVICE_PACKAGE);
    // Starting the service before binding keeps it running after the one-shot binding is unbound.
    context.startService(i);

    ServiceConnection sc = new ActivateServiceConnection(this, p, username, password);

    if (!bindVpnService(sc)) {
      if (activeProfile != null) {
        activeProfile.active = false;
        activeProfile = null;
      }
      if (listener != null) {
        listener.onError(1000);
      }
    }
  }

  @Override
  public final void deactivateProfile(ProfileRecord profile) {
    AVpnProfile p = (AVpnProfile) profile;
    // activeProfile is cleared later by DisconnectServiceConnection, not here.
    bindVpnService(new DisconnectServiceConnection(this, p));
  }

  @Override
  public final int getCapability() {
    return 1;
  }

  private void loadProfiles() {
    // Every file with ".vpn" anywhere in its name is read. loadProfile returns null for a bad
    // file, so p.id throws and the catch skips that file.
    String[] files = context.getFilesDir().list();
    if (files == null) {
      return;
    }
    for (int i = 0; i < files.length; i++) {
      if (files[i].contains(".vpn")) {
        try {
          // prefetch the VpnProfile for cache population
          AVpnProfile p = loadProfile(files[i]);
          profiles.put(p.id, p);
        } catch (Exception e) {
          // discard so we can continue
        }
      }
    }
  }

  private void saveProfile(AVpnProfile p) {
    FileOutputStream fos = null;
    ObjectOutputStream bos = null;
    try {
      String fileName = getFileName(p);
      // Mode 0 opens the file privately and replaces any earlier contents saved for the same id.
      fos = context.openFileOutput(fileName, 0);
      bos = new ObjectOutputStream(fos);
      bos.writeObject(p);
    } catch (Exception ex) {
      Log2.error("AVpnController.saveToFile", ex);
    } finally {
      try {
        if (bos != null) {
          bos.close();
        } else if (fos != null) {
          fos.close();
        }
      } catch (IOException ioe) {
      }
    }
  }

  private AVpnProfile loadProfile(String fileName) {
    AVpnProfile p = null;
    FileInputStream fis = null;
    ObjectInputStream ois = null;

    try {
      fis = context.openFileInput(fileName);
      ois = new ObjectInputStream(fis);
      // Failures are logged and leave p null, so callers must handle a null result.
      p = (AVpnProfile) ois.readObject();
    } catch (Exception ex) {
      Log2.error("AVpnController.saveToFile", ex);
    } finally {
      try {
        if (ois != null) {
          ois.close();
        } else if (fis != null) {
          fis.close();
        }
      } catch (IOException ioe) {
      }
    }
    return p;
  }

  private void assignUniqueId(AVpnProfile p) {
    // random numeric id that is not yet in use
    String candidate = null;
    // Math.random lies in [0, 1), whose bit patterns are nonnegative longs, so the id is a string
    // of decimal digits. The loop draws again on a clash with an existing key.
    do {
      long d = Double.doubleToLongBits(Math.random());
      long l = Math.abs(d);
      candidate = String.valueOf(l);
    }
    while (profiles.containsKey(candidate));
    p.id = candidate;
  }

  /**
   * For id "123" the name is "123.vpn", which matches the pattern loadProfiles looks for.
   */
  private static String getFileName(AVpnProfile p) {
    // just get a readable filename
    String n = p.id;
    n += ".vpn";
    return n;
  }

  private boolean bindVpnService(ServiceConnection sc) {
    Intent i = new Intent("android.net.vpn.SERVICE");
    i.setPackage(VPN_SERVICE_PACKAGE);
    // Flag 0 means the binding does not create the service, which is why activateProfile starts it
    // first.
    boolean success = context.bindService(i, sc, 0);
    if (!success) {
      Log2.error("bindVpnService failed");
    } else {
      Log2.info("bindVpnService successeeded");
    }
    return success;
  }

}
