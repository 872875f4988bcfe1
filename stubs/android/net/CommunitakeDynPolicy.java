/*
 * Stand-in for the secure ROM's hidden per-app permission policy: permission name to policy value.
 */
package android.net;

import java.util.HashMap;
import java.util.Map;

public class CommunitakeDynPolicy {
    private final Map<String, Integer> policyMap = new HashMap<String, Integer>();

    public Map<String, Integer> getPolicyMap() {
        return policyMap;
    }
}
