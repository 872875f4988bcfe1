/*
 * Wraps a java.security RSA key pair. generate makes a 2048-bit pair. of and initWithPublicKey
 * rebuild keys from base64 of X.509 (public) and PKCS#8 (private) encodings, and getKeyPair writes
 * them back the same way with NO_WRAP. Encryption uses the public key and decryption the private
 * one, under RSA/ECB/PKCS1Padding; signatures are SHA256withRSA. Provider failures are wrapped in
 * AppException, and the key-store alias methods always refuse.
 */
package com.renmeno.android.lib.common;

import android.support.v7.AppException;
import android.util.Base64;

import com.renmeno.clientAPI.KeyPair;
import com.renmeno.clientAPI.KeyValueMap;

import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * An RSA key for CTV1 messages: with the private part it decrypts and signs (this device's key),
 * with only the public part (initWithPublicKey) it encrypts and verifies (a contact's key). Keys
 * are written as base64 of their standard encodings.
 */
public class RsaKey implements KeyValueMap {
	private PublicKey publicKey;
	private PrivateKey privateKey;

	/** A new key pair. */
	public static RsaKey generate() throws AppException {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			java.security.KeyPair pair = generator.generateKeyPair();
			RsaKey key = new RsaKey();
			key.publicKey = pair.getPublic();
			key.privateKey = pair.getPrivate();
			return key;
		} catch (Exception e) {
			throw new AppException("generate RSA key", e);
		}
	}

	/** The key pair written by getKeyPair. */
	public static RsaKey of(KeyPair pair) throws AppException {
		RsaKey key = new RsaKey();
		// initWithPublicKey clears privateKey, so the private part must be set after this call,
		// not before.
		key.initWithPublicKey(pair.publicKey);
		try {
			// A missing or malformed private part fails here and is reported as an AppException.
			key.privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(pair.privateKey, Base64.NO_WRAP)));
		} catch (Exception e) {
			throw new AppException("private key", e);
		}
		return key;
	}

	/** SHA-1 of the encoded public key, in hex; null for null. */
	public static String fingerprint(String encodedPublicKey) {
		if (encodedPublicKey == null)
			return null;
		try {
			// Hashes the decoded key bytes rather than the base64 text; input that cannot be
			// decoded returns null.
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(Base64.decode(encodedPublicKey, Base64.NO_WRAP));
			StringBuilder hex = new StringBuilder();
			// Upper-case hex with two digits per byte, so the 20-byte SHA-1 gives 40 characters;
			// for example, byte 0x0A becomes 0A.
			for (byte b : digest)
				hex.append(String.format("%02X", b));
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public KeyPair getKeyPair() throws AppException {
		KeyPair pair = new KeyPair();
		pair.publicKey = Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
		// For a public-only key, privateKey in the returned pair is left unset.
		if (privateKey != null)
			pair.privateKey = Base64.encodeToString(privateKey.getEncoded(), Base64.NO_WRAP);
		return pair;
	}

	@Override
	public void initWithPublicKey(String encodedKey) throws AppException {
		try {
			publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP)));
			privateKey = null;
		} catch (Exception e) {
			throw new AppException("public key", e);
		}
	}

	@Override
	public byte[] encrypt(byte[] data) throws AppException {
		return cipher(Cipher.ENCRYPT_MODE, data);
	}

	@Override
	public byte[] decrypt(byte[] encryptedData) throws AppException {
		return cipher(Cipher.DECRYPT_MODE, encryptedData);
	}

	@Override
	public byte[] sign(byte[] data) throws AppException {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			// Needs the private part; on a public-only key, initSign fails and this throws.
			signature.initSign(privateKey);
			signature.update(data);
			return signature.sign();
		} catch (Exception e) {
			throw new AppException("sign", e);
		}
	}

	@Override
	public boolean verify(byte[] data, byte[] signed) throws AppException {
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(publicKey);
			signature.update(data);
			// A wrong signature returns false; only setup or format errors throw.
			return signature.verify(signed);
		} catch (Exception e) {
			throw new AppException("verify", e);
		}
	}

	/** Keys live in the messaging settings, not in a named key store. */
	@Override
	public void setAlias(String alias) throws AppException {
		throw new AppException("no key store");
	}

	@Override
	public void load(String alias) throws AppException {
		throw new AppException("no key store");
	}

	private byte[] cipher(int mode, byte[] data) throws AppException {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			// With a 2048-bit key and PKCS#1 padding, one encrypt call takes at most 245 bytes
			// (256 minus 11). Decrypting with a public-only key fails because privateKey is null.
			cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? publicKey : privateKey);
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new AppException("RSA", e);
		}
	}
}
