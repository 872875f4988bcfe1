/*
 * Pushes device security policy to a ROM-level manager reached through renmenoHelper, and asks the
 * user to approve microphone and USB use. Each setter stores its value in a field and then
 * forwards it, usually gated on the manager's API version, so applySecurity can replay the stored
 * values after the base class applies its own. Several values pass through conditionOr or
 * mapUsbState, which depend on the base class's policyData and conditionMet. The constructor
 * registers SecurityReceiver for approval and NFC broadcasts and FileScanStatus for USB detach and
 * power disconnect. SecurityReceiver and the click listeners read and clear micDialog and
 * usbDialog.
 */
package com.renmeno.android.lib.secureROM;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;

import com.renmeno.android.lib.APasswordPolicy;
import com.renmeno.android.lib.ASecurity;
import com.renmeno.android.lib.SdCardAdmin;
import com.renmeno.android.lib.common.Receivers;

import java.lang.reflect.Method;
import java.util.Collections;

public class ASecureRomSecurity extends ASecurity {
	
	/**
	 * Holds the manager and its API version; most calls below branch on that version, with
	 * features added above 1 and above 3.
	 */
	RenmenoHelper renmenoHelper;
	/**
	 * Set by SecurityReceiver when a mic approval request arrives, and cleared by the mic
	 * listeners or by a cancel broadcast.
	 */
	bn micDialog;
	/**
	 * Set when a USB approval request arrives, and cleared on approve, deny or cancel.
	 */
	bn usbDialog;

	/**
	 * Policy values kept for applySecurity to replay; until a setter runs, the defaults allow
	 * everything and filter nothing.
	 */
	private boolean		smsEnabled				= true;
	private boolean		smsTypePolicyZero		= true;
	private boolean		smsTypePolicyOne		= true;
	private boolean		smsTypePolicyTwo		= true;
	private boolean		smsFilterPolicyZero		= false;
	private boolean		smsFilterPolicyOne		= false;
	private boolean		smsFilterPolicyTwo		= false;
	private boolean		smsFilterPolicyThree	= false;
	private boolean		smsFilterPolicyFour		= false;
	private boolean		mobileEnabled			= true;
	private boolean		voiceEnabled			= true;
	/**
	 * These int states reach the manager only through mapUsbState; 1 is the starting value.
	 */
	private int			appInstallState			= 1;
	private int			usbState				= 1;
	private boolean		usbConnectionZero		= true;
	private boolean		usbConnectionOne		= true;
	private boolean		usbConnectionTwo		= true;
	/**
	 * 0 enables the mic, 2 enables it but requires user approval, and any other value disables it,
	 * as setMicState shows.
	 */
	private int			micState				= 1;
	/**
	 * Package-private because SecurityReceiver reads it to switch NFC back off when NFC turns on
	 * against policy.
	 */
	boolean				nfcEnabled				= true;
	private boolean		wifiMacSpoofing			= false;
	private boolean		recoveryEnabled			= true;
	private BroadcastReceiver approvalReceiver;
	private BroadcastReceiver usbReceiver;

	@SuppressLint("InlinedApi")
	public ASecureRomSecurity(Context context, APasswordPolicy passwordPolicy, SdCardAdmin edm, RenmenoHelper renmenoHelper) {
		super(context, passwordPolicy, edm);
        approvalReceiver = new SecurityReceiver(this);
        usbReceiver = new FileScanStatus(this);
        this.renmenoHelper = renmenoHelper;
        // On API version 1 none of this setup runs, so no receivers are registered and approval
        // broadcasts never reach this class.
        if (this.renmenoHelper.getApiVersion() > 1) {
            this.renmenoHelper.getManager().setConferenceAudibleReminderInterval(3000);
            this.renmenoHelper.getManager().setConferenceAudibleReminderPolicy(false);
            this.renmenoHelper.getManager().setMicAudibleReminder(false);
            this.renmenoHelper.getManager().initializeBeepingThread();
            // Only this app's own package is put on the mic whitelist.
            this.renmenoHelper.getManager().setMicWhitelist(Collections.singletonList(context.getPackageName()));
            this.renmenoHelper.getManager().setMicStatus(true);

            if (this.renmenoHelper.getApiVersion() > 3) {
                // The replacement text for filtered SMS is set only above API 3, the same level
                // the filter setters require.
                this.renmenoHelper.getManager().setSmsFilterReplaceText(LanguageStrings.getInstance().filtered);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("renmeno.mic.user.approval.request");
            intentFilter.addAction("renmeno.mic.user.approval.cancel_request");
            intentFilter.addAction("renmeno.usb.user.approval.request");
            intentFilter.addAction("renmeno.usb.user.approval.cancel_request");
            // The NFC state broadcast is only subscribed to from SDK 18, the level at which
            // SecurityReceiver reads the state extra.
            if (Build.VERSION.SDK_INT >= 18) {
                intentFilter.addAction(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED);
            }
            Receivers.register(this.context, approvalReceiver, intentFilter);

            // USB detach and power disconnect go to a separate receiver, which is registered only
            // from SDK 12.
            if (Build.VERSION.SDK_INT >= 12) {
                IntentFilter usbIntentFilter = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
                usbIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
                Receivers.register(this.context, usbReceiver, usbIntentFilter);
            }
		}
	}
	
	@Override
	public final void setPassword(String newPassword) {		
		renmenoHelper.getManager().setGlobalPassword(newPassword);		
	}
	
	@Override
	public final void setWifiMode(int mode, String message)
    {
    	// The mode is stored before the API check, so the base class state stays current on every
    	// path.
    	this.wifiMode = mode;
		if (this.renmenoHelper.getApiVersion() > 1) {
		    // The radio is switched only while no policy is set or its condition holds: mode 0
		    // turns Wi-Fi off, and any other mode turns it on. Example: mode 0 on API 2 sends
		    // setWifiEnabled(false) and returns without calling super.
		    if (policyData == null || conditionMet)
			    renmenoHelper.getManager().setWifiEnabled(this.wifiMode != 0);
            // Above API 1 only mode 2 continues to the base implementation; on API 1 every mode
            // does.
            if (this.wifiMode != 2) {
			    return;
		    }
		}
		super.setWifiMode(mode, message);
	}
	
	@Override
	public final void setBluetoothMode(int mode, String message)
    {
    	this.bluetoothMode = mode;
    	// Unlike Wi-Fi there is no API version check, so the manager is called on every version.
    	if (policyData == null || conditionMet)
    		renmenoHelper.getManager().setBluetoothEnabled(this.bluetoothMode != 0);
    	// Only mode 2 reaches the base implementation.
    	if (this.bluetoothMode == 2) {
			super.setBluetoothMode(mode, message);
		}
	}
	
	@Override
	public final void setSmsEnabled2(boolean value) {
		smsEnabled = value;
		// conditionOr decides the value actually applied, which can differ from the stored one.
		renmenoHelper.getManager().setSmsEnabled(conditionOr(value));
	}
	
    @Override
    public final void setSmsTypePolicyOne(boolean allow) {
    	// On API 1 the field is not updated, so applySecurity replays the default rather than the
    	// requested value.
    	if (renmenoHelper.getApiVersion() > 1) {
			smsTypePolicyOne = allow;
			// An allowed type maps to policy 0 and a blocked one to 1; the type index matches the
			// method's suffix, here and in the two setters below.
			renmenoHelper.getManager().setSmsTypePolicy(1, conditionOr(allow) ? 0 : 1);
		}
    }
    
    @Override
    public final void setSmsTypePolicyTwo(boolean allow) {
    	if (renmenoHelper.getApiVersion() > 1) {
			smsTypePolicyTwo = allow;
			renmenoHelper.getManager().setSmsTypePolicy(2, conditionOr(allow) ? 0 : 1);
		}
    }
    
    @Override
    public final void setSmsTypePolicyZero(boolean allow) {
    	if (renmenoHelper.getApiVersion() > 1) {
			smsTypePolicyZero = allow;
			renmenoHelper.getManager().setSmsTypePolicy(0, conditionOr(allow) ? 0 : 1);
		}
    }

	@Override
	public final void setSmsFilterPolicyOne(boolean filter) {
    	// The flag is stored on every API version, but the manager only receives it above 3.
    	smsFilterPolicyOne = filter;
    	if (renmenoHelper.getApiVersion() > 3) {
			renmenoHelper.getManager().setSmsFilterTypePolicy(1, smsFilterPolicyOne);
		}
    }

	@Override
	public final void setSmsFilterPolicyZero(boolean filter) {
    	smsFilterPolicyZero = filter;
		if (renmenoHelper.getApiVersion() > 3) {
			renmenoHelper.getManager().setSmsFilterTypePolicy(0, smsFilterPolicyZero);
		}
    }

	@Override
	public final void setSmsFilterPolicyTwo(boolean filter) {
    	smsFilterPolicyTwo = filter;
		if (renmenoHelper.getApiVersion() > 3) {
			renmenoHelper.getManager().setSmsFilterTypePolicy(2, smsFilterPolicyTwo);
		}
    }

	@Override
	public final void setSmsFilterPolicyThree(boolean filter) {
		smsFilterPolicyThree = filter;
		if (renmenoHelper.getApiVersion() > 3) {
			renmenoHelper.getManager().setSmsFilterTypePolicy(3, smsFilterPolicyThree);
		}
	}

	@Override
	public final void setSmsFilterPolicyFour(boolean filter) {
		smsFilterPolicyFour = filter;
		if (renmenoHelper.getApiVersion() > 3) {
			renmenoHelper.getManager().setSmsFilterTypePolicy(4, smsFilterPolicyFour);
		}
	}

    @Override
	public final void setMobileEnabled2(boolean value) {
    	mobileEnabled = value;
		renmenoHelper.getManager().setMobileEnabled(conditionOr(value));
    }
    
    @Override
	public final void setVoiceEnabled2(boolean value) {
    	voiceEnabled = value;
		renmenoHelper.getManager().setVoiceEnabled(conditionOr(value));
    }
    
    @Override
    public final void setAppInstallState2(int value) {
    	appInstallState = value;
		// The install state uses the same mapping as the USB state.
		renmenoHelper.getManager().setAppInstallState(mapUsbState(value));
    }
    
    @Override
    public final void setUsbState2(int value) {
    	usbState = value;
		renmenoHelper.getManager().setUsbState(mapUsbState(value));
	}

	@Override
	public final void setUsbConnectionZero(boolean allow) {
		if (renmenoHelper.getApiVersion() > 1) {
			// As with the SMS types, the field is only written above API 1.
			this.usbConnectionZero = allow;
			renmenoHelper.getManager().setUsbConnectionTypeStatus(0, conditionOr(allow));
		}
	}

	@Override
	public final void setUsbConnectionOne(boolean allow) {
		if (renmenoHelper.getApiVersion() > 1) {
			this.usbConnectionOne = allow;
			renmenoHelper.getManager().setUsbConnectionTypeStatus(1, conditionOr(allow));
		}
	}

	@Override
	public final void setUsbConnectionTwo(boolean allow) {
		if (renmenoHelper.getApiVersion() > 1) {
			this.usbConnectionTwo = allow;
			renmenoHelper.getManager().setUsbConnectionTypeStatus(2, conditionOr(allow));
		}
	}

	@Override
	public final void setConferenceCallsPolicy2(int value) {
		// Conference, single-user and reminder settings are not stored, so applySecurity does not
		// replay them.
		if (renmenoHelper.getApiVersion() > 1) {
			renmenoHelper.getManager().setConferenceCallsPolicy(value);
		}
	}

	@Override
	public final void setConferenceAudibleReminder(boolean value) {
		if (renmenoHelper.getApiVersion() > 1) {
			renmenoHelper.getManager().setConferenceAudibleReminderPolicy(value);
		}
	}

	@Override
	public final void setMicState(int value) {
		if (this.renmenoHelper.getApiVersion() > 1) {
			this.micState = value;
			// Example: state 2 sends setMicStatus(true) and setMicRequiresUserApproval(true);
			// state 1 sends false for both.
			renmenoHelper.getManager().setMicStatus(micState == 0 || micState == 2);
			renmenoHelper.getManager().setMicRequiresUserApproval(micState == 2);
		}
	}

	@Override
	public final void setMicSingleUser2(boolean value) {
		if (renmenoHelper.getApiVersion() > 1) {
			renmenoHelper.getManager().setMicSingleUser(value);
		}
	}

	@Override
	public final void disableMicAudibleReminder() {
		if (renmenoHelper.getApiVersion() > 1) {
			renmenoHelper.getManager().setMicAudibleReminder(false);
		}
	}

	@Override
	public final void setNfcEnabled(boolean value)
			throws AppException {
		try {
			nfcEnabled = value;
			// Only the disabling direction acts: passing true records the value but does not
			// switch NFC on, and nothing happens while a policy's condition is unmet.
			if (policyData == null || conditionMet) {
				if (!nfcEnabled) {
					disableNfc();
				}
			}
		} catch (Exception e) {
			Log2.error("setNfc", e);
			// Any failure, including one from the reflective call, is logged and rethrown as
			// AppException, which ends the replay in applySecurity.
			throw new AppException(e);
		}
	}

	@Override
	public final void setRecoveryEnabled(boolean value)
			throws AppException {
		recoveryEnabled = value;
		if (renmenoHelper.getApiVersion() > 3) {
			// Disabled sends policy 0 and enabled sends 15; a false result from the manager raises
			// AppException.
			int policy = 0;
			if (recoveryEnabled) {
				policy = 15;
			}
			if (!renmenoHelper.getManager().setRecoveryPolicy(policy)) {
				throw new AppException("setRecoveryPolicy failed " + policy);
			}
		}
	}

	@Override
	public final void setWifiMacSpoofing(boolean value) {
		wifiMacSpoofing = value;
		if (renmenoHelper.getApiVersion() > 3) {
			renmenoHelper.getManager().enableWifiMacSpoofing(wifiMacSpoofing);
		}
	}
	
	@Override
	public final int getSecurityFlags() {
		// Adds bit 0x400 to the flags reported by the base class.
		return super.getSecurityFlags() | 0x400;
	}

	@Override
	protected final void applySecurity() {	
		// The base policy runs first, then each stored value is resent so that conditionOr and
		// mapUsbState are re-evaluated against the current condition.
		super.applySecurity();
		// Nothing is replayed while no policy is set.
		if (policyData != null) {
			try {
				setSmsEnabled2(smsEnabled);
				setSmsTypePolicyOne(smsTypePolicyOne);
				setSmsTypePolicyTwo(smsTypePolicyTwo);
				setSmsTypePolicyZero(smsTypePolicyZero);
                setSmsFilterPolicyOne(smsFilterPolicyOne);
                setSmsFilterPolicyZero(smsFilterPolicyZero);
                setSmsFilterPolicyTwo(smsFilterPolicyTwo);
                setSmsFilterPolicyThree(smsFilterPolicyThree);
				setSmsFilterPolicyFour(smsFilterPolicyFour);
				setMobileEnabled2(mobileEnabled);
				setVoiceEnabled2(voiceEnabled);
				setAppInstallState2(appInstallState);
				setUsbState2(usbState);
				setUsbConnectionZero(usbConnectionZero);
				setUsbConnectionOne(usbConnectionOne);
				setUsbConnectionTwo(usbConnectionTwo);
				// NFC and recovery can throw, and the catch sits outside the sequence, so an
				// exception from NFC also skips Wi-Fi MAC spoofing and recovery.
				setNfcEnabled(nfcEnabled);
				setWifiMacSpoofing(wifiMacSpoofing);
				setRecoveryEnabled(recoveryEnabled);
			} catch (AppException e) {
				Log2.error("handleSecurityCondition", e);
			}
		}
	}
	
	// While a security condition is set but not met, any state other than 2 becomes 1
	private int mapUsbState(int value) {
		// Example: with a policy set and its condition unmet, 0 maps to 1 and 2 stays 2; with no
		// policy, or with the condition met, every value passes through unchanged.
		if (policyData != null && !conditionMet) {
			return value != 2 ? 1 : 2;
		}
		return value;
	}

	/**
	 * Builds the USB approval object stored in usbDialog. A null password skips the hint, and the
	 * approve listener then checks nothing, while a non-null one must be matched by the entered
	 * text.
	 */
	public final bn createPasswordDialog(Context context, String password) {
		bn connection;
		connection = new bn(context);
		connection.c.setVisibility(8);
		connection.e.setVisibility(8);
		connection.b.setText(LanguageStrings.getInstance().usbApproval);
		if (password != null) {
			connection.d.setHint(LanguageStrings.getInstance().password);
		} else {
			connection.d.setVisibility(8);
		}
		connection.g.setText(LanguageStrings.getInstance().approve);
		connection.g.setOnClickListener(new UsbApproveClickListener(this, password, connection));
		connection.h.setText(LanguageStrings.getInstance().no);
		connection.h.setOnClickListener(new UsbDenyClickListener(this, connection));
		connection.a.getWindow().setType(2003);
		connection.a();
		return connection;
	}

	@SuppressLint("NewApi")
	final void disableNfc()
    {
		// Below SDK 10 the call does nothing.
		if (Build.VERSION.SDK_INT >= 10) {
			try {
				Method method;
				NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
				// The disable method declared on the adapter's runtime class is looked up by
				// reflection and made accessible before it is invoked; a missing adapter or method
				// ends in the catch below.
				method = Class.forName(adapter.getClass().getName()).getDeclaredMethod("disable");
				method.setAccessible(true);
				method.invoke(adapter);
			} catch (Exception e) {
				// Disabling NFC is best effort; failures are ignored
			}
		}
	}
}
