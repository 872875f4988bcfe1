package com.renmeno.mdc;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.LanguageStrings;
import android.support.v7.Log2;
import android.support.v7.bn;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import de.greenrobot.event.EventBus;

import com.renmeno.mdc.tatamdm.R;

import org.docview.DocumentView;

import java.util.Locale;

/**
 * Shows one container file: DownloadFileThread reads it (decrypted) from the container, fetching
 * it first when it is not stored or the latest version was asked for. An image is shown inline
 * in a web view, any other file through the document view. It is one of the container screens
 * that closeAll finishes.
 */
public class SecureFileView extends AppCompatActivity
{
	/** The site of the file. */
	String containerPath;

	/** The folder of the file within the site. */
	String folderName;

	String fileName;

	String fileId;

	boolean isDocument;

	private boolean downloadLatest;

	DocumentView document;

	/** The page that shows an image, set by DownloadFileThread. */
	String html;

	private WebView webView;

	private AlertDialog progressDialog;

	private boolean started;

	/** 10001: the file has been read; show it. */
	final Handler handler = new Handler(Looper.getMainLooper())
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 10001)
				showFile();
		}
	};

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SecureContainerActivity.activities.add(this);
		// FLAG_SECURE, as on the list screens.
		getWindow().setFlags(8192, 8192);
		setContentView(R.layout.secure_file_view);
		webView = (WebView)findViewById(R.id.fileWebView);
		document = (DocumentView)findViewById(R.id.documentView);
		SecureFileViewClickListener listener = new SecureFileViewClickListener(this);
		webView.setOnClickListener(listener);
		document.setOnClickListener(listener);
		Bundle extras = getIntent().getExtras();
		if (extras == null)
		{
			Log2.warn("SecureFileView empty bundle");
			finish();
			return;
		}
		fileId = extras.getString("BROADCAST_GUID");
		fileName = extras.getString("BROADCAST_NAME");
		containerPath = extras.getString("BROADCAST_SITE");
		folderName = extras.getString("BROADCAST_PATH");
		downloadLatest = extras.getBoolean("BROADCAST_DOWNLOAD_LATEST");
		isDocument = !isImage(fileName);
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(fileName);
	}

	/** jpg, jpeg, png, gif and bmp files are images; everything else goes to the document view. */
	static boolean isImage(String name)
	{
		if (name == null)
			return false;
		String lower = name.toLowerCase(Locale.US);
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif")
			|| lower.endsWith(".bmp");
	}

	public void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}

	public void onResume()
	{
		super.onResume();
		// The file is read once per screen.
		if (!started && !isFinishing())
		{
			started = true;
			if (downloadLatest)
				SecureContainerActivity.currentSession().dropCopy(containerPath, fileId);
			showProgress();
			new DownloadFileThread(this, "downloadFile").start();
		}
	}

	public void onStop()
	{
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	protected void onDestroy()
	{
		super.onDestroy();
		SecureContainerActivity.activities.remove(this);
		hideProgress();
	}

	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			closeScreen();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onEventMainThread(SecureContainerHelper.SecureContainerEvent e)
	{
		switch (e.type)
		{
		case 20002:
			SecureContainerHelper.showMessage(this, e.text, e.flag);
			return;
		case 20004:
			closeAll();
			return;
		case 20005:
			closeScreen();
			return;
		}
	}

	private void showFile()
	{
		hideProgress();
		if (isDocument)
		{
			webView.setVisibility(View.GONE);
			document.setVisibility(View.VISIBLE);
		}
		else
		{
			document.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
			webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		}
	}

	/** A tap on the file shows or hides the action bar, for a full view of it. */
	final void handleClick()
	{
		ActionBar bar = getSupportActionBar();
		if (bar.isShowing())
			bar.hide();
		else
			bar.show();
	}

	private synchronized void showProgress()
	{
		if (progressDialog == null)
		{
			bn dialog = bn.a(this, LanguageStrings.getInstance().loading, fileName, null, null, null, null, null, null);
			dialog.b();
			progressDialog = dialog.a;
		}
	}

	/** Closes the loading dialog; may be called from any thread. */
	final void hideProgress()
	{
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				synchronized (SecureFileView.this)
				{
					if (progressDialog != null)
					{
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
		});
	}

	/**
	 * The file could not be read: a message whose ok closes this screen, or, with no message (the
	 * container locked or a failure the list screen reports), the screen just closes.
	 */
	static void showError(final SecureFileView view, final String message)
	{
		view.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if (message != null)
					SecureContainerHelper.showMessage(view, message, false);
				else
					view.closeScreen();
			}
		});
	}

	final void closeScreen()
	{
		finish();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}

	final void closeAll()
	{
		for (Object activity : SecureContainerActivity.activities.toArray())
			if (activity != this)
				((android.app.Activity)activity).finish();
		SecureContainerActivity.activities.clear();
		closeScreen();
	}

	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(R.anim.left_slide_in, R.anim.right_slide_out);
	}
}
