/*
 * Round trip of a CTV1 message between freshly generated RSA keys. alice encrypts "meet at 5" for
 * bob and signs it, and bob gets the text back given alice's public keys. The same message checked
 * against a different key pair named as the sender must throw AppException.
 */
package android.support.v7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renmeno.android.lib.common.CryptoHelper;
import com.renmeno.android.lib.common.RsaKey;
import com.renmeno.android.lib.common.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Ctv1MessageTest {
	/**
	 * The one public key serves as both encryption and signing key, followed by its fingerprint,
	 * in the four-part string parseCtv splits. dei is set afterwards, since the string does not
	 * carry it.
	 */
	private static dq keysOf(String dei, RsaKey key) throws Exception {
		String pub = key.getKeyPair().publicKey;
		dq keys = ContactsMessagingDatabase.parseCtv("CTV1||||" + pub + "||||" + pub + "||||" + RsaKey.fingerprint(pub));
		keys.dei = dei;
		return keys;
	}

	@Test
	public void recipientReadsWhatTheSenderSignedAndOthersAreRefused() throws Exception {
		RsaKey alice = RsaKey.generate(), bob = RsaKey.generate(), eve = RsaKey.generate();
		AppList recipients = new AppList();
		recipients.add(keysOf("bob@x", bob));

		String ctv = MessagingContainer.encryptMessageV1(recipients, "meet at 5", alice, new CryptoHelper(), new RsaKey());

		// The same ciphertext is decrypted twice: once with alice's real keys, which must succeed,
		// and once with another pair under her name, which must fail.
		assertEquals("meet at 5", MessagingContainer.decryptMessageV1(new XmlParser(), ctv, "bob@x", bob, keysOf("alice", alice), new CryptoHelper(), new RsaKey()));
		try {
			MessagingContainer.decryptMessageV1(new XmlParser(), ctv, "bob@x", bob, keysOf("alice", eve), new CryptoHelper(), new RsaKey());
			fail("a signature by someone else must be refused");
		} catch (AppException expected) {
		}
	}
}
