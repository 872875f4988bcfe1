package com.renmeno.android.lib.common;

import android.os.Build;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Formatter;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Provides cryptographic functionality such as hashing and encryption.
 */
public final class CryptoHelper implements com.renmeno.clientAPI.CryptoProvider {
	/**
	 * Seeds the OpenSSL PRNG and installs a SHA1PRNG provider on older Android versions.
	 */
	static {
		try {
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) &&
					(Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
				try {
					final Class<?> nativeCryptoClass = Class
							.forName("org.apache.harmony.xnet.provider.jsse.NativeCrypto");
					final Method RAND_seed = nativeCryptoClass.getMethod("RAND_seed", byte[].class);
					final Method RAND_load_file = nativeCryptoClass.getMethod("RAND_load_file",
							String.class, long.class);
					final byte[] seed = buildSeed();
					RAND_seed.invoke(null, seed);
					final int bytesRead = ((Integer)RAND_load_file
							.invoke(null, "/dev/urandom", 1024)).intValue();
					if (bytesRead != 1024) {
						throw new IOException("Unexpected number of bytes read from Linux PRNG: "
								+ bytesRead);
					}
				} catch (final Exception e) {
					throw new SecurityException("Failed to seed OpenSSL PRNG", e);
				}
			}

			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				final Provider[] prngImplementations = Security
						.getProviders("SecureRandom.SHA1PRNG");
				if ((prngImplementations == null) || (prngImplementations.length <= 0) ||
						!Sha1PrngProvider.class.equals(prngImplementations[0].getClass())) {
					Security.insertProviderAt(new Sha1PrngProvider(), 1);
				}
				final Class<?> expectedProviderClass = Sha1PrngProvider.class;
				final SecureRandom newSecureRandom = new SecureRandom();
				if (!expectedProviderClass.equals(newSecureRandom.getProvider().getClass())) {
					throw new SecurityException("new SecureRandom() backed by wrong Provider: "
							+ newSecureRandom.getProvider().getClass());
				}
				final SecureRandom newSha1PrngSecureRandom;
				try {
					newSha1PrngSecureRandom = SecureRandom.getInstance("SHA1PRNG");
				} catch (final NoSuchAlgorithmException e) {
					throw new SecurityException("SHA1PRNG not available", e);
				}
				if (!Sha1PrngProvider.class.equals(newSha1PrngSecureRandom.getProvider().getClass())) {
					throw new SecurityException(
							"SecureRandom.getInstance(\"SHA1PRNG\") backed by wrong" + " Provider: "
									+ newSha1PrngSecureRandom.getProvider().getClass());
				}
			}
		} catch (final Exception e) {
		}
	}

	// initialization vector for the AES cipher
	final byte[] keyBytes = new byte[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0};
	
	private final String cipherTransformation;
	private final int keySizeBits;
	private SecretKey secretKey;
	private byte[] iv;
	
	public CryptoHelper() {
		cipherTransformation = "AES/CBC/PKCS7Padding";
		keySizeBits = 256;
	}

	@Override
	public final void storeKey(final char[] password, final byte[] salt) throws AppException {
		deriveKey(password, salt, "PBEWITHSHAANDTWOFISH-CBC", 1000, this.keyBytes);
	}

	@Override
	public final void initKey(final char[] password, final byte[] salt) throws AppException {
		final String algorithm;
		if (Build.VERSION.SDK_INT >= 19) {
			algorithm = "PBKDF2WithHmacSHA1And8bit";
			deriveKey(password, salt, algorithm, 100, this.keyBytes);
		} else {
			algorithm = "PBKDF2WithHmacSHA1";
			deriveKey(password, salt, algorithm, 100, this.keyBytes);
		}
	}

	private void deriveKey(final char[] password, final byte[] salt, final String algorithm,
			final int iterationCount, final byte[] iv) throws AppException {
		this.iv = iv;
		final PBEKeySpec spec = new PBEKeySpec(password, salt, iterationCount, this.keySizeBits);
		final SecretKey sk;
		try {
			final SecretKeyFactory skf = SecretKeyFactory.getInstance(algorithm);
			sk = skf.generateSecret(spec);
			final byte[] encoded = sk.getEncoded();
			this.secretKey = new SecretKeySpec(encoded, "AES");
			return;
		} catch (final Exception e) {
			Log2.error("AEncryptionKey.init", e);
			throw new AppException(e);
		}
	}

	@Override
	public final boolean isInitialized() {
		return secretKey != null;
	}
	
	@Override
	public final String hashHex(final byte[] password, final byte[] salt) throws AppException {
		try {
			final MessageDigest sha = MessageDigest.getInstance("SHA1");
			if ((salt != null) && (salt.length > 0))
				sha.update(salt, 0, salt.length);
			sha.update(password, 0, password.length);

			final byte[] digest = sha.digest();
			final Formatter formatter = new Formatter();
			for (final byte b : digest) {
				formatter.format("%02x", b);
			}
			final String result = formatter.toString();
			formatter.close();

			return result;
		} catch (final Exception e) {
			Log2.error("sha1", e);
			throw new AppException(e);
		}
	}

	@Override
	public final String encodeBase64(final byte[] data) throws AppException {
		try {
			final MessageDigest sha = MessageDigest.getInstance("SHA1");
			sha.update(data, 0, data.length);
			final byte[] digest = sha.digest();
			return Base64.encodeToString(digest, Base64.NO_WRAP);
		} catch (final Exception e) {
			Log2.error("sha1", e);
			throw new AppException(e);
		}
	}

	@Override
	public final byte[] encrypt(final byte[] input) throws AppException {
		final Cipher cipher = createCipher(true);
		byte[] result = null;
		try {
			result = cipher.doFinal(input);
		} catch (final Exception e) {
			Log2.error("encrypt cipher.doFinal", e);
			throw new AppException(e);
		}
		return result;
	}

	/**
	 * Encrypts data for sending and returns it in Base64: with the given AES key, or with the key
	 * this helper was initialised with when key is null. Throws when there is no key.
	 */
	public final String encryptWithKey(final byte[] data, final byte[] key) throws AppException {
		if (key == null)
			return encode(encrypt(data));
		try {
			// AES-GCM; the random 12-byte IV goes in front of the cipher text
			byte[] iv = generateBytes(12);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"), new javax.crypto.spec.GCMParameterSpec(128, iv));
			byte[] sealed = cipher.doFinal(data);
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return encode(out);
		} catch (Exception e) {
			throw new AppException(e.toString());
		}
	}

	@Override
	public final byte[] decrypt(final byte[] encrypted) throws AppException {
		final Cipher cipher = createCipher(false);
		byte[] result = null;
		try {
			result = cipher.doFinal(encrypted);
		} catch (final Exception e) {
			Log2.error("decrypt cipher.doFinal", e);
			throw new AppException(e);
		}
		return result;
	}

	@Override
	public final byte[] generateRandomBytes() throws AppException {
		try {
			final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
			final SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
			keyGen.init(256, secureRandom);
			final SecretKey key = keyGen.generateKey();
			return key.getEncoded();
		} catch (final NoSuchAlgorithmException nsae) {
			Log2.error("generateAESKey", nsae);
			throw new AppException(nsae);
		}
	}

	@Override
	public final byte[] generateBytes(final int len) throws AppException {
		try {
			byte[] out = new byte[len];
			final SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
			secureRandom.nextBytes(out);
			return out;
		} catch (final NoSuchAlgorithmException nsae) {
			Log2.error("generateRandom", nsae);
			throw new AppException(nsae);
		}
	}

	@Override
	public final String encode(final byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	@Override
	public final byte[] decode(final String base64) {
		return Base64.decode(base64, Base64.NO_WRAP);
	}

	/**
	 * Creates an AES cipher, in encrypt mode when the flag is true and in decrypt mode otherwise.
	 */
	public final Cipher createCipher(final boolean encryptMode) throws AppException {
		try {
			final Cipher result = Cipher.getInstance(this.cipherTransformation);
			IvParameterSpec params = null;
			if (this.iv != null) params = new IvParameterSpec(this.iv);
			if (encryptMode)
				result.init(Cipher.ENCRYPT_MODE, this.secretKey, params);
			else
				result.init(Cipher.DECRYPT_MODE, this.secretKey, params);

			return result;
		} catch (final Exception e) {
			throw new AppException(e);
		}
	}

	static byte[] buildSeed() {
		try {
			final ByteArrayOutputStream bos = new ByteArrayOutputStream();
			final DataOutputStream dos = new DataOutputStream(bos);
			dos.writeLong(System.currentTimeMillis());
			dos.writeLong(System.nanoTime());
			dos.writeInt(android.os.Process.myPid());
			dos.writeInt(android.os.Process.myUid());
			dos.write(getDeviceIdBytes());
			dos.close();
			return bos.toByteArray();
		} catch (final IOException e) {
			throw new SecurityException("Failed to generate seed", e);
		}
	}

	private static String getSerialNumber() {
		String serialNumber = null;
		try {
			serialNumber = (String) Build.class.getField("SERIAL").get(null);
		} catch (final Exception e) {
		}
		return serialNumber;
	}

	private static byte[] getDeviceIdBytes() {
		final StringBuilder devIds = new StringBuilder();
		final String fingerprint = Build.FINGERPRINT;
		if (fingerprint != null) {
			devIds.append(fingerprint);
		}
		final String serialNumber = getSerialNumber();
		if (serialNumber != null) {
			devIds.append(serialNumber);
		}
		try {
			return devIds.toString().getBytes("UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 encoding not supported");
		}
	}
}
