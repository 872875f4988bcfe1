package android.support.v7;

import com.renmeno.clientAPI.CryptoProvider;
import com.renmeno.clientAPI.KeyValueMap;

/**
 * Guards the secured messaging data: verifyAccess fails while the container is locked, the
 * storage cipher encrypts messages at rest, and the private key opens and signs CTV1 messages.
 */
public interface SecurityManager {
	void verifyAccess();
	boolean isLocked();
	CryptoProvider getStorageCipher() throws AppException;
	KeyValueMap getPrivateKey() throws AppException;
}
