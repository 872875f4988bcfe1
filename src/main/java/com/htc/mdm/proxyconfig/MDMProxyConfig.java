package com.htc.mdm.proxyconfig;

import android.content.Context;

public class MDMProxyConfig {
    /**
     * Constructor function
	 * @param context The Context to Proxy service.
     */
	public MDMProxyConfig(Context context) {
        throw new RuntimeException("Stub!");
	}
	
	/**
	 * Set this parameter to specify HTTP Proxy address.
	 *  
	 * @param proxy The proxy address, the format is IP:Port.
	 * @return The status code of the operation.
	 */
	public int setProxyServer(String proxy) {
        throw new RuntimeException("Stub!");
	}

    /**
     * Restrict or allow changing the proxy setting.
     * 
     * @param rights <code>true</code> to restrict the proxy setting.
     */
    
    public void setProxySettingRestricted(boolean rights) {
        // true restricts changes to the proxy setting. Every member of this class throws
        // RuntimeException.
        throw new RuntimeException("Stub!");
    }
    
}
