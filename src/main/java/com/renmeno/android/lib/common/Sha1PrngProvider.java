package com.renmeno.android.lib.common;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Provider;
import java.security.SecureRandomSpi;

/**
 * The SHA1PRNG that CryptoHelper installs on old Android versions whose own one is weak: its bytes
 * come straight from the kernel's /dev/urandom, and seeds are mixed into it.
 */
final class Sha1PrngProvider extends Provider
{
	Sha1PrngProvider()
	{
		super("LinuxPRNG", 1.0, "A Linux-specific random number provider that uses /dev/urandom");
		put("SecureRandom.SHA1PRNG", UrandomSpi.class.getName());
		put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
	}

	/** Reads and seeds /dev/urandom. */
	public static final class UrandomSpi extends SecureRandomSpi
	{
		private static final File URANDOM = new File("/dev/urandom");
		private static final Object lock = new Object();
		private static DataInputStream input;

		@Override
		protected void engineSetSeed(byte[] seed)
		{
			try
			{
				OutputStream out = new FileOutputStream(URANDOM);
				try
				{
					out.write(seed);
					out.flush();
				}
				finally
				{
					out.close();
				}
			}
			catch (IOException e)
			{
				// Seeding only adds entropy; the kernel's pool is used either way.
			}
		}

		@Override
		protected void engineNextBytes(byte[] bytes)
		{
			try
			{
				synchronized (lock)
				{
					if (input == null)
						input = new DataInputStream(new FileInputStream(URANDOM));
					input.readFully(bytes);
				}
			}
			catch (IOException e)
			{
				throw new SecurityException("Failed to read from " + URANDOM, e);
			}
		}

		@Override
		protected byte[] engineGenerateSeed(int size)
		{
			byte[] seed = new byte[size];
			engineNextBytes(seed);
			return seed;
		}
	}
}
