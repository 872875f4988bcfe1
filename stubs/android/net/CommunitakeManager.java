/*
 * Stand-in for the secure ROM's hidden system service (getSystemService("renmeno")), which only
 * exists on that ROM. It keeps what the app tells it (radios, SMS, USB, microphone, conference,
 * recovery and FOTA requests, the global password, per-app permission policies, the user's
 * approvals) and answers from that state. The API version and the ROM's list of trusted process
 * fingerprints are kept in memory too.
 */
package android.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunitakeManager {
    private int apiVersion = 4;
    private final List<CommunitakeTcbEntry> processSignatures = new ArrayList<CommunitakeTcbEntry>();

    /** The last value of each switch, by the name of its setter (e.g. "setWifiEnabled"). */
    public final Map<String, Object> state = new HashMap<String, Object>();
    /** Per-package permission policies; the key null holds the default policy. */
    public final Map<String, Object> dynPolicies = new HashMap<String, Object>();
    /** The user's answers to the microphone and USB approval prompts, in order. */
    public final List<String> approvals = new ArrayList<String>();
    private String globalPassword;
    private int usbState = 1;
    private int applicationInstallState = 1;

    public int getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(int apiVersion) {
        this.apiVersion = apiVersion;
    }

    public List<CommunitakeTcbEntry> getProcessSignatures() {
        return processSignatures;
    }

    public String getGlobalPassword() {
        return globalPassword;
    }

    public void setGlobalPassword(String password) {
        globalPassword = password;
    }

    public int getUsbState() {
        return usbState;
    }

    public void setUsbState(int state) {
        usbState = state;
    }

    public int getApplicationInstallState() {
        return applicationInstallState;
    }

    /** Returns true when the state changed. */
    public boolean setAppInstallState(int state) {
        boolean changed = applicationInstallState != state;
        applicationInstallState = state;
        return changed;
    }

    public void userApprovedMic(boolean approved) {
        approvals.add("mic:" + approved);
    }

    public void userApprovedUsbConnection(boolean approved) {
        approvals.add("usb:" + approved);
    }

    public boolean dynPermSetPolicy(String packageName, CommunitakeDynPolicy policy) {
        dynPolicies.put(packageName, policy);
        return true;
    }

    public boolean dynPermSetPolicy(String packageName, List<String> permissions) {
        dynPolicies.put(packageName, permissions);
        return true;
    }

    public boolean dynPermSetDefaultPolicy(CommunitakeDynPolicy policy) {
        dynPolicies.put(null, policy);
        return true;
    }

    public boolean dynPermSetDefaultPolicy(List<String> permissions) {
        dynPolicies.put(null, permissions);
        return true;
    }

    public boolean dynPermRemovePolicy(String packageName) {
        return dynPolicies.remove(packageName) != null;
    }

    /** The policy set for a package (CommunitakeDynPolicy or permission list), or null. */
    public Object getPolicy(String packageName) {
        return dynPolicies.get(packageName);
    }

    public Object getDefaultPolicy() {
        return dynPolicies.get(null);
    }

    public boolean setRecoveryPolicy(int policy) {
        state.put("setRecoveryPolicy", policy);
        return true;
    }

    public boolean fotaStart(String directory, String file, String cache) {
        state.put("fotaStart", directory + "/" + file + " " + cache);
        return true;
    }

    public void setWifiEnabled(boolean on) { state.put("setWifiEnabled", on); }
    public void setBluetoothEnabled(boolean on) { state.put("setBluetoothEnabled", on); }
    public void setMobileEnabled(boolean on) { state.put("setMobileEnabled", on); }
    public void setVoiceEnabled(boolean on) { state.put("setVoiceEnabled", on); }
    public void setSmsEnabled(boolean on) { state.put("setSmsEnabled", on); }
    public void setSmsFilterReplaceText(String text) { state.put("setSmsFilterReplaceText", text); }
    public void setSmsTypePolicy(int type, int policy) { state.put("setSmsTypePolicy" + type, policy); }
    public void setSmsFilterTypePolicy(int type, boolean filter) { state.put("setSmsFilterTypePolicy" + type, filter); }
    public void setUsbConnectionTypeStatus(int type, boolean allowed) { state.put("setUsbConnectionTypeStatus" + type, allowed); }
    public void enableWifiMacSpoofing(boolean on) { state.put("enableWifiMacSpoofing", on); }
    public void setConferenceAudibleReminderInterval(int millis) { state.put("setConferenceAudibleReminderInterval", millis); }
    public void setConferenceAudibleReminderPolicy(boolean on) { state.put("setConferenceAudibleReminderPolicy", on); }
    public void setConferenceCallsPolicy(int policy) { state.put("setConferenceCallsPolicy", policy); }
    public void setMicAudibleReminder(boolean on) { state.put("setMicAudibleReminder", on); }
    public void initializeBeepingThread() { state.put("initializeBeepingThread", true); }
    public void setMicWhitelist(List<String> packages) { state.put("setMicWhitelist", packages); }
    public void setMicStatus(boolean on) { state.put("setMicStatus", on); }
    public void setMicRequiresUserApproval(boolean on) { state.put("setMicRequiresUserApproval", on); }
    public void setMicSingleUser(boolean on) { state.put("setMicSingleUser", on); }
}
