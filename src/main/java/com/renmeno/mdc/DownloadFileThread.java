/*
 * Fetches one file from the secure container on a background thread and prepares it for
 * SecureFileView. The file is opened through MDService's controller and read whole into memory. It
 * is then either loaded into view.document or wrapped as an inline base64 JPEG image in view.html.
 * On success, handler message 10001 is sent; on failure, the progress is hidden and showError gets
 * a message chosen from the error code. The finally block closes the handler whenever opening
 * succeeded.
 */
package com.renmeno.mdc;

import android.os.Message;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.LanguageStrings;
import android.support.v7.dd;
import android.util.Base64;
import com.renmeno.android.lib.EncryptedFileHandler;

import java.io.ByteArrayOutputStream;

final class DownloadFileThread extends Thread
{
	final SecureFileView view;

	DownloadFileThread(SecureFileView view, String name)
	{
		super(name);
		this.view = view;
	}

	public final void run()
	{
		EncryptedFileHandler handler = null;
		String message = null;

		try
		{
			handler = (EncryptedFileHandler)MDService.getInstance().getController().getSecureContainer().openFile(this.view.containerPath, this.view.folderName, this.view.fileName, this.view.fileId, this.view.isDocument);

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buffer = new byte[32768];
			int bytes;

			// Reads up to 32768 bytes at a time until read returns -1, appending only the count
			// actually returned.
			while ((bytes = handler.read(buffer, 32768)) != -1)
				os.write(buffer, 0, bytes);

			if (this.view.isDocument)
			{
				int err = this.view.document.openMemory(os.toByteArray());
				if (err != 0)
				{
					Log2.warn("doc.OpenMem " + this.view.fileName + " failed " + err);
					// A nonzero openMemory result is rethrown as dd(11), which the catch below
					// maps to unsupportedFileType.
					throw new dd(11);
				}
			}
			else
			{
				byte[] decoded = os.toByteArray();
				this.view.html = "<img src=\"data:image/jpeg;base64," + Base64.encodeToString(decoded, Base64.DEFAULT) + "\" width=\"100%\" />";
			}
			os.close();

			// Message 10001 is sent only on success. Failures report through showError instead.
			Message msg = Message.obtain(this.view.handler, 10001);
			this.view.handler.sendMessage(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			Log2.error("downloadFile", e);

			this.view.hideProgress();

			message = LanguageStrings.getInstance().containerError;
			if (e instanceof dd)
			{
				message = null;
				// Codes without a string here leave message null, so showError is called with null
				// for them.
				switch (((dd)e).a())
				{
				case 2:
					message = LanguageStrings.getInstance().folderNotFound;
					break;
				case 10:
					message = LanguageStrings.getInstance().fileNotFound;
					break;
				case 5:
					message = LanguageStrings.getInstance().serverError;
					break;
				case 9:
					message = LanguageStrings.getInstance().networkError;
					break;
				case 11:
					message = LanguageStrings.getInstance().unsupportedFileType;
					break;
				case 1:
				case 3:
				case 4:
				case 0:
				case 7:
				case 6:
				case 8:
					break;
				}
			}
			SecureFileView.showError(this.view, message);
		}
		finally
		{
			if (handler != null)
			{
				try
				{
					handler.close();
				}
				catch (AppException ex)
				{
				}
			}
		}
	}
}
