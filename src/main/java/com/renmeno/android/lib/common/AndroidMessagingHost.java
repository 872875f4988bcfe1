package com.renmeno.android.lib.common;

import android.content.Context;

import com.renmeno.clientAPI.CryptoProvider;
import com.renmeno.clientAPI.HttpClient;
import com.renmeno.clientAPI.KeyValueMap;
import com.renmeno.clientAPI.MessagingHost;
import com.renmeno.clientAPI.SqlDatabase;
import com.renmeno.clientAPI.XmlTextReader;

import java.io.File;

/** The Android parts the messages database and the messaging engine work with. */
public class AndroidMessagingHost implements MessagingHost {
	private final Context context;
	private final HttpClient httpClient = new MessagingHttpClient();

	public AndroidMessagingHost(Context context) {
		this.context = context;
	}

	/** A new database object; each opens its own file. */
	@Override
	public SqlDatabase getSqlDatabase() {
		return new AndroidSqlDatabase(context);
	}

	@Override
	public CryptoProvider getCryptoProvider() {
		return new CryptoHelper();
	}

	/** Action 1 deletes the file at source. */
	@Override
	public FileStore getFileStore() {
		return new FileStore() {
			public void store(String source, String destination, int action) {
				if (action == 1)
					new File(source).delete();
			}
		};
	}

	@Override
	public XmlTextReader getXmlParser() {
		return new XmlParser();
	}

	@Override
	public HttpClient getHttpClient() {
		return httpClient;
	}

	@Override
	public CryptoProvider getCrypto() {
		return new CryptoHelper();
	}

	@Override
	public KeyValueMap createRsaKey() {
		return new RsaKey();
	}
}
