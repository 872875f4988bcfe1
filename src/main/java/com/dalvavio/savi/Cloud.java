package com.dalvavio.savi;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
* <p>Cloud class backed by native functions.</p>
* 
*/
public final class Cloud {

	// Handle used by the native functions
	private long mCloud;  
	private final static String mCustomerID = "YOUR_CUSTOMER_ID"; 
	private final static String mMachineID = "YOUR_MACHINE_ID";

    /*
     * Cloud constructor
     *
     * @param customerID
     * @param machineID
     */
	public Cloud(String customerID, String machineID) {
		// Both IDs are required; a null is rejected before any native state is created.
		if (customerID == null || machineID == null) {
			throw new NullPointerException();
		}		
		// The DNS servers are read once here, before initialize, and passed along with the IDs.
		initialize(customerID,machineID,getDnsList());

	}

    /*
     * Cloud default constructor
     *
     */
	public Cloud() {
		initialize(mCustomerID,mMachineID,getDnsList());
	}	

	
	// Private functions by JNI
    private static void initIDs() {} // the vendor's native code is not present: the stand-in engine needs no cloud link
    /**
     * initialize and close are both synchronized on the instance, so they cannot overlap on one
     * object.
     */
    private synchronized void initialize(String mCustomerID, String mMachineID, ArrayList<String> DnsList) { mCloud = 1; }
    public final synchronized void close() { mCloud = 0; }

	// the cleaning job is done in the Java destructor
	@Override
	protected final void finalize() {
		// close can run twice, once when the caller calls it and again here when the object is
		// collected.
		close();
	}
	

	// Static allocator
	static {
		// initIDs runs once at class load, before any constructor can reach initialize.
		initIDs();
	}
	
	/**
	 * Reads the DNS servers from the system properties.
	 * @return the distinct, non-empty DNS server addresses
	 */
	public final ArrayList<String> getDnsList() {
		ArrayList<String> DnsList = new ArrayList<String>();
		try {
			// android.os.SystemProperties is not in the public SDK, so it is reached by
			// reflection.
			Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
			Method Get = SystemProperties.getMethod("get", new Class[]{String.class});

			final String NETWORK_TYPES[] = {
					"net.dns1",
					"net.dns2", 
					"net.dns3"
			};

			for (String network_type : NETWORK_TYPES) {
				String DnsStr =(String) Get.invoke(null, network_type);
				if(DnsStr!=null && !"".equals(DnsStr) && !DnsList.contains(DnsStr)) {
					DnsList.add(DnsStr);
				}
			}
		} catch(Exception e) {
			// Any failure is printed and swallowed. The list gathered so far is returned, possibly
			// empty but never null.
			e.printStackTrace();
		}
		return DnsList;
	}
	
}
