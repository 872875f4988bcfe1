package android.net;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the secure ROM's per-app permission policy (vendor API): permission name to value
 * (0 allowed, 1 denied, Integer.MIN_VALUE denied with fake data).
 */
public class CommunitakeDynPolicy {
	private final Map<String, Integer> policyMap = new HashMap<String, Integer>();

	public Map<String, Integer> getPolicyMap() {
		return policyMap;
	}
}
