/*
 * Gives encrypted file access through the SecureChannel interface: authenticate opens the file as
 * a cipher input stream or a cipher output stream, depending on the mode, with ciphers from the
 * supplied CryptoHelper. read and write then pass bytes through whichever stream was opened, and
 * close ends both. Calls must go authenticate, then read or write, then close; credentials,
 * position and name queries are always refused with an AppException.
 */
package com.renmeno.android.lib;

import android.support.v7.AppException;

import com.renmeno.android.lib.common.CryptoHelper;
import com.renmeno.clientAPI.CryptoProvider;
import com.renmeno.clientAPI.SecureChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

public final class EncryptedFileHandler implements SecureChannel
{
    private File file;
    private BufferedReader reader;
    /**
     * Set only when the mode contains "r"; read depends on it.
     */
    private CipherInputStream inputStream;
    /**
     * Set only when the mode contains "w" but no "r"; write and flush depend on it.
     */
    private CipherOutputStream outputStream;
    
    public EncryptedFileHandler() {
        this.file = null;
        this.reader = null;
    }
    
    @Override
    public final void setCredentials(final String path, final String mode) throws AppException {
        throw new AppException("not supported");
    }
    
    @Override
    public final void authenticate(final String path, final String mode, final CryptoProvider cryptoProvider) throws AppException {
        // The provider must be a CryptoHelper, since the cast fails for any other implementation.
        final CryptoHelper cryptoHelper = (CryptoHelper)cryptoProvider;
        try {
            this.file = new File(path);
            // The letters are checked r, then w, then a, so a mode such as "rw" opens for reading
            // only, and a mode with none of them opens nothing and raises no error.
            if (mode.indexOf("r") != -1) {
                if (!this.file.canRead()) {
                    throw new AppException("Cannot open file");
                }
                final Cipher cipher = cryptoHelper.createCipher(false);
                this.inputStream = new CipherInputStream(new FileInputStream(this.file), cipher);
            }
            else if (mode.indexOf("w") != -1) {
                if (!this.file.exists()) {
                    // A missing file is created first so canWrite can be checked; the
                    // FileOutputStream then truncates any existing content.
                    this.file.createNewFile();
                }
                if (!this.file.canWrite()) {
                    throw new AppException("Cannot write file");
                }
                final Cipher cipher2 = cryptoHelper.createCipher(true);
                this.outputStream = new CipherOutputStream(new FileOutputStream(this.file), cipher2);
            }
            else if (mode.indexOf("a") != -1) {
                throw new AppException("Append not supported");
            }
        }
        catch (IOException ex) {
            // Any I/O failure, including a failed file creation, is rethrown as an AppException
            // carrying the exception's text.
            throw new AppException(ex.toString());
        }
    }
    
    @Override
    public final void close() throws AppException {
        try {
            // Output is closed first; closing a CipherOutputStream is what writes the cipher's
            // final block, so written data is incomplete until close.
            if (this.outputStream != null) {
                this.outputStream.close();
            }
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        }
        catch (IOException ex) {
            throw new AppException(ex.toString());
        }
    }
    
    /**
     * Only flushes. CipherOutputStream.flush does not write the final block, so close must still be
     * called afterwards.
     */
    @Override
    public final void flush() throws AppException {
        if (this.outputStream != null) {
            try {
                this.outputStream.flush();
            }
            catch (IOException ex) {
                throw new AppException(ex.toString());
            }
        }
    }
    
    @Override
    public final long position() throws AppException {
        throw new AppException("not supported");
    }
    
    @Override
    public final void write(final byte[] b, final int n) throws AppException {
        try {
            // Writes the first n bytes of b; needs authenticate to have opened the file for
            // writing.
            this.outputStream.write(b, 0, n);
        }
        catch (IOException ex) {
            throw new AppException(ex.toString());
        }
    }
    
    @Override
    public final int read(final byte[] b, final int n) throws AppException {
        try {
            // Returns how many bytes were placed in b, at most n, or -1 once the stream is
            // exhausted.
            return this.inputStream.read(b, 0, n);
        }
        catch (IOException ex) {
            throw new AppException(ex.toString());
        }
    }
    
    @Override
    public final String getName() throws AppException {
        throw new AppException("not supported");
    }
}
