/*
 * Main screen of the device client: it starts the service, shows the device status and feature
 * buttons whose enabled state follows the controller, and answers intents with a "type" extra with
 * admin, scan, message or push-info dialogs. Resuming registers a broadcast receiver for the app's
 * message action, rebuilds the buttons, runs the password policy check, asks for the messaging
 * badge count and starts a sync. Pausing unregisters the receiver and drops any pending dialog.
 * The badge count travels over EventBus: a request event is handled on a background thread, which
 * posts the count to a main-thread handler. Sync completion and progress events also arrive over
 * EventBus while the activity is started.
 */
package com.renmeno.mdc;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.Log2;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.el;
import de.greenrobot.event.EventBus;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renmeno.android.lib.AMessagingObserver;
import com.renmeno.android.lib.APasswordPolicy;
import com.renmeno.android.lib.common.ACTPushNotification;
import com.renmeno.android.lib.common.ScanState;
import com.renmeno.clientAPI.PushTransport;
import com.renmeno.mdc.communicator.common.BadgeView;
import com.renmeno.mdc.tatamdm.R;

import java.util.ArrayList;
import java.util.List;

public class MDActivity extends CTActionbarActivity
{
	/**
	 * Created in the constructor and registered only while resumed; receiverRegistered prevents a
	 * double register or unregister.
	 */
	private BroadcastReceiver		messageReceiver		= null;
	private boolean					receiverRegistered	= false;
	/**
	 * Last status read from the controller in updateStatus.
	 */
	el								statusHolder;
	/**
	 * Scan-state dialog; a new type 2 intent closes the previous one before showing another.
	 */
	bn								alertDialog;
	/**
	 * Kept so onPause and onActivityResult can dismiss it.
	 */
	bn								pendingDialog;

    /**
     * Driven by ShowProgress events; null while hidden.
     */
    private ProgressDialog        	progressDialog;
    
	public MDActivity()
	{
		messageReceiver = new MDActivityCommandReceiver(this);
	}

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		// setup layout
		setContentView(R.layout.main);

		// start service if its not running
		Intent serviceIntent = new Intent(this, MDService.class);
		startService(serviceIntent);

		Intent intent = getIntent();
		// The launching intent is handled here and later ones in onNewIntent, so both paths show
		// the same dialogs.
		handleIntent(intent);
		
		// set status icon
		statusImage.setOnClickListener(new StatusImageClickListener(this));
		
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent)
	{
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			// A missing type gives -1, which reaches the default case and shows nothing.
			int type = bundle.getInt("type", -1);
			String msg = bundle.getString("msg");
			String title = bundle.getString("title");
            // hide is true unless the intent carries a dont_hide string extra, whatever its value.
            boolean hide = bundle.getString("dont_hide") == null;

			switch (type)
			{
			case 4:
			{
				pendingDialog = bn.a(this, LanguageStrings.getInstance().adminDisabledTitle,
					LanguageStrings.getInstance().adminDisabledMessage
							+ "\r\n\r\n"
							+ LanguageStrings.getInstance().adminDisabledRetry,
					LanguageStrings.getInstance().ok,
					new StatusOkListener(this), null, null);
				break;
			}
			case 2:
			{
				// Only one scan-state dialog at a time: the old one is closed before the new one
				// replaces it.
				if (alertDialog != null)
				{
					alertDialog.a.dismiss();
				}
				ScanState scanState = ScanState.getInstance();
				alertDialog = bn.a(this, null, msg, LanguageStrings.getInstance().ok, new ScanStateOkListener(this, scanState), LanguageStrings.getInstance().cancel, new ScanStateCancelListener(this, scanState));
				break;
			}
			case 1:
			{
				bn.a(this, title, msg, LanguageStrings.getInstance().ok, new MessageOkListener(this, hide), null, null);
				break;
			}
			case 5:
			{
				// show the push info
				handleMenuItem(3);
				// An intent of type 5 reuses the menu handler, so it shows the same push info
				// dialog as menu item 3.
				break;
			}
			case 6:
			{
				if (MDService.getInstance() != null && MDService.getInstance().getController() != null) {
					MDService.getInstance().getController().showMessages(this);
				}
				break;
			}
			default:
			{
				break;
			}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Reinflating the layout drops the old button labels and listeners, so updateButtons must
		// run again.
		setContentView(R.layout.main);
		updateButtons();
	}

	private void updateButtons()
	{
		// show/hide buttons

		boolean webFilter = false;
		boolean dualBrowser = false;
		boolean messaging = false;
		boolean communicator = false;
		boolean secCommunicator = false;
		boolean antiVirus = false;

		// Without the service or controller every flag stays false, so the feature buttons below
		// end up disabled and the antivirus button hidden.
		if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null))
		{
			webFilter = MDService.getInstance().getController().isWebFilterEnabled();
			SyncController.Features features = MDService.getInstance().getController().getFeatures();
			if (features != null)
			{
				dualBrowser = features.isDualBrowser();
				communicator = features.isCommunicator();
				secCommunicator = features.isSecureCommunicator();
			}
			messaging = MDService.getInstance().getController().isMessagingEnabled();
			antiVirus = MDService.getInstance().getController().isAntiVirusEnabled();
		}

		// The VPN button appears only below Android 4.0 and only when the device manager reports
		// no native VPN; in all other cases it is made invisible.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) && (MDService.getInstance() != null))
		{
			MDService.getInstance();
            if (!MDService.getDeviceManager().hasNativeVpn())
			{
				setupButton(R.id.vpnButton, "VPN", 5);
				((Button)findViewById(R.id.vpnButton)).setVisibility(View.VISIBLE);
			}
			else
			{
				((Button)findViewById(R.id.vpnButton)).setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			((Button)findViewById(R.id.vpnButton)).setVisibility(View.INVISIBLE);
		}

		setupButton(R.id.statusWhiteButton, LanguageStrings.getInstance().requiredStatus, 3);
		setupButton(R.id.statusBlackButton, LanguageStrings.getInstance().blacklistStatus, 4);
		
        String label = LanguageStrings.getInstance().enterpriseStore;
        Button button = (Button)findViewById(R.id.statusRecommendedButton);
        button.setEnabled(true);
        button.setText(label);
        // From Honeycomb on, AutofitHelper shrinks the label so it fits on one line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) me.grantland.widget.AutofitHelper.create(button).setMaxLines(1);
		button.setOnClickListener(new RecommendedClickListener(this));
        
		setupButton(R.id.historyButton, LanguageStrings.getInstance().history, 6);

		label = LanguageStrings.getInstance().webBrowser;
		button = (Button)findViewById(R.id.webBrowserButton);
		button.setEnabled(true);
		button.setText(label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) me.grantland.widget.AutofitHelper.create(button).setMaxLines(1);
		button.setOnClickListener(new WebBrowserClickListener(this));
		
		label = LanguageStrings.getInstance().secureContainer;
		button = (Button)findViewById(R.id.secureContainerButton);
		button.setEnabled(true);
		button.setText(label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) me.grantland.widget.AutofitHelper.create(button).setMaxLines(1);
		button.setOnClickListener(new SecureContainerClickListener(this));
		
		// The label names the secure communicator when that feature is on, otherwise the plain
		// communicator.
		label = secCommunicator ? LanguageStrings.getInstance().secureCommunicator : LanguageStrings.getInstance().communicator;
		button = (Button)findViewById(R.id.messagingButton);
		button.setEnabled(true);
		button.setText(label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) me.grantland.widget.AutofitHelper.create(button).setMaxLines(1);
		button.setOnClickListener(new MessagingClickListener(this));

		label = LanguageStrings.getInstance().antiVirus;
		button = (Button)findViewById(R.id.antiVirusButton);
		button.setEnabled(true);
		button.setText(label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) me.grantland.widget.AutofitHelper.create(button).setMaxLines(1);
		button.setOnClickListener(new AntiVirusClickListener(this));

		// Buttons were all enabled above and are disabled here by missing features, so each
		// rebuild starts from enabled and tracks the current flags.
		if (!webFilter)
		{
			findViewById(R.id.webBrowserButton).setEnabled(false);
		}
		if (!dualBrowser)
		{
			findViewById(R.id.secureContainerButton).setEnabled(false);
		}
		// The messaging button stays enabled if either communicator or messaging is on.
		if (!(communicator || messaging))
		{
			findViewById(R.id.messagingButton).setEnabled(false);
		}

		findViewById(R.id.antiVirusButton).setVisibility(antiVirus ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shared setup for the list buttons: label, one-line autofit, and a click listener holding the
	 * action number.
	 */
	private void setupButton(int id, String label, int action)
	{
		Button button = (Button)findViewById(id);
		button.setText(label);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) me.grantland.widget.AutofitHelper.create(button).setMaxLines(1);
		button.setOnClickListener(new MenuButtonClickListener(this, action));
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag stops a second registerReceiver if onResume runs without a matching onPause.
		if (!receiverRegistered)
		{
			receiverRegistered = true;
			IntentFilter filter = new IntentFilter("com.renmeno.mydevice.main.message");
			registerReceiver(messageReceiver, filter);
		}
		// Rebuilt on every resume so feature changes from the last sync show.
		updateButtons();
		if ((MDService.getInstance() != null) && (MDService.getDeviceManager() != null))
		{
			// Any failure of the password check is only logged, so the screen still resumes.
			try
			{
				MDService.getInstance();
                ((APasswordPolicy) MDService.getDeviceManager().getPasswordPolicy()).enforcePasswordChange(false);
			}
			catch (Exception e)
			{
				Log2.error("checkPasswordPolicyStatus " + "MDActivity resume", e);
			}
		}
		
		// The count comes back through GetMessagingTagEvent and MessagingTagResEvent.
		requestMessagingTag();
		if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null))
		{
			// Sets the status image and shows the progress bar, then starts a sync;
			// MDActivitySyncCompleteEvent hides the bar again.
			updateStatus();
			showStatus();
			MDService.getInstance().getController().startSync();
		}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (receiverRegistered)
		{
			receiverRegistered = false;
			unregisterReceiver(messageReceiver);
		}
		if (pendingDialog != null)
		{
			pendingDialog.a.dismiss();
		}
		// Cleared in every case so a later result or pause finds no stale dialog.
		pendingDialog = null;
	}
	
	@Override
	public void onStop()
	{
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 1234 is handled here; every other code goes to the parent class.
		switch (requestCode)
		{
		case 1234:
			if (pendingDialog != null)
			{
				pendingDialog.a.dismiss();
			}
			pendingDialog = null;
			// check if the user has cancelled the change password intent
			if (resultCode == RESULT_CANCELED)
			{
				// On cancel a broadcast with type 10000 goes to the password policy action; other
				// results only close the pending dialog.
				Intent pwdIntent = new Intent("com.renmeno.android.lib.APasswordPolicy");
				pwdIntent.putExtra("type", 10000);
				sendBroadcast(pwdIntent);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	
	public void onEventMainThread(AMessagingObserver.MessagingEvent event) {
		// Only a new message triggers a fresh badge count; other messaging events are ignored.
		switch (event.type)
		{
		  case MessagingEventNewMessage:
		    requestMessagingTag();
		    break;
		  default:
		    break;
		}
	}

	/**
	 * Runs on a background thread, so the controller's count update does not block the UI.
	 */
	public void onEventBackgroundThread(GetMessagingTagEvent event) {
	  try {
	    Button button = (Button)findViewById(R.id.messagingButton);
	    int count = 0;
	    // A missing or disabled button leaves count at 0, and 0 hides the badge.
	    if (button != null && button.isEnabled()) {
	      if (MDService.getInstance() != null && MDService.getInstance().getController() != null)
	        MDService.getInstance().getController().updateMessagingCounts();
	      if (MDService.getInstance() != null && MDService.getInstance().getController() != null && MDService.getInstance().getController().getFeatures() != null)
	        count = MDService.getInstance().getController().getFeatures().getUnreadMessages() + MDService.getInstance().getController().getFeatures().getMissedCalls();
	    }
	    // Posted even for 0 so a badge from an earlier count is hidden.
	    EventBus.getDefault().post(new MessagingTagResEvent(count));
	  } catch (Exception e) {
	    Log2.error("onEventBackgroundThread GetMessagingTagEvent", e);
	  }
	}

	public void onEventMainThread(MessagingTagResEvent event) {
	  try {
	    Button button = (Button)findViewById(R.id.messagingButton);
	    if (button.isEnabled()) {

	      BadgeView badge = null;
	      // The badge is created once and stored as the button's tag, so later events reuse it
	      // instead of adding another view.
	      if (button.getTag() != null) {
	        badge = (BadgeView)button.getTag();
	      } else {
	        badge = new BadgeView(this, button);
	        badge.setTextSize(15);
	        badge.resetPosition();
	        badge.setMargin(25);

	        button.setTag(badge);
	      }

	      // Zero or a negative count hides the badge.
	      if (event.count > 0) {
	        badge.setText(String.valueOf(event.count));
	        badge.show();
	      } else {
	        badge.hide();
	      }
	    }
	  } catch (Exception e) {
	    Log2.error("onEventMainThread MessagingTagResEvent", e);
	  }
	}

	private static void requestMessagingTag() {
	  EventBus.getDefault().post(new GetMessagingTagEvent());
	}

	public void onEventMainThread(MDService.MDActivitySyncCompleteEvent event) {
		// Sync finished: hides the progress bar shown by showStatus and refreshes the status
		// image.
		progressBar.setVisibility(View.INVISIBLE);
		updateStatus();
	}

    public void onEventMainThread(ShowProgress event) {
        if (event.visible) {
            // Repeated show requests reuse the open dialog; a hide with none open does nothing.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(this, null, null);
                // The dialog's content becomes a bare ProgressBar, so no title or text appears.
                progressDialog.setContentView(new ProgressBar(this));
            }
        } else if (progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
	private void showStatus()
	{
		progressBar.setVisibility(View.VISIBLE);
	}
	
	private void updateStatus()
	{
		if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null))
		{

			statusHolder = MDService.getInstance().getController().getStatus();
			updateStatusImage(statusHolder);
			
		}
	}

	// menu handling

	@Override
	protected final List getMenuTitles()
	{
		// Titles must stay in the same order as getMenuIds: sync, optional push info, about.
		List list = new ArrayList();
		list.add(LanguageStrings.getInstance().syncNow);
		if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null))
		{
			PushTransport pc = MDService.getInstance().getController().getPushChannel();
			if (pc != null && pc instanceof ACTPushNotification)
			{
				list.add("Push Info");
			}
		}
		list.add(LanguageStrings.getInstance().about);
		return list;
	}

	@Override
	protected final List getMenuIds()
	{
		List list = new ArrayList();
		// Ids 1, 3, 2 match handleMenuItem's cases; 3 is added under the same condition as its
		// title, keeping both lists aligned.
		list.add(Integer.valueOf(1));
		if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null))
		{
			PushTransport pc = MDService.getInstance().getController().getPushChannel();
			if (pc != null && pc instanceof ACTPushNotification)
			{
				list.add(Integer.valueOf(3));
			}
		}
		list.add(Integer.valueOf(2));
		return list;
	}

	@Override
	protected final boolean handleMenuItem(int menuId)
	{
		boolean handled = false;

		switch (menuId)
		{
		case 1: // request update and sync
		{
			if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null))
			{
				MDService.getInstance().getController().requestSync(null);
			}
			// The progress bar is shown even when no sync could be requested.
			showStatus();
			handled = true;
			break;
		}
		case 2: // about
		{
			String appName = MDActivity.this.getResources().getString(
					R.string.title);
			// Fallback shown if the package lookup fails.
			String version = "1.X.X";
			PackageManager manager = getPackageManager();
			try
			{
				PackageInfo info = manager.getPackageInfo(
					getPackageName(), 0);
				version = info.versionName;
			}
			catch (NameNotFoundException e)
			{
			}
			bn.a(MDActivity.this, appName,
					MDActivity.this.getResources().getString(
							R.string.about)
							+ " " + version);
			handled = true;
			break;
		}
		case 3: // push info
		{
			if ((MDService.getInstance() != null) && (MDService.getInstance().getController() != null)
					&& (MDService.getInstance().getController().getPushChannel() != null))
			{
				PushTransport pc = MDService.getInstance().getController().getPushChannel();
				if (pc != null && pc instanceof ACTPushNotification)
				{
					final ACTPushNotification pushNotification = (ACTPushNotification) pc;
					// The Reconnect label is set only when debug logging is enabled; otherwise
					// null is passed.
					final String reconnectLabel = Log2.isDebugEnabled() ? "Reconnect" : null;
					bn.a(this, "Push Info",
						pushNotification.describe(),
						LanguageStrings.getInstance().ok,
						null,
						LanguageStrings.getInstance().refresh,
						new RefreshClickListener(this, menuId),
						reconnectLabel,
						new ReconnectClickListener(this, pushNotification, menuId));
				}
			}
			// Reported as handled even when no push info dialog was shown.
			handled = true;
			break;
		}
		}
		return handled;
	}

	/**
	 * Empty request event, handled on a background thread.
	 */
	public static final class GetMessagingTagEvent {
	}

	/**
	 * Count carried back to the main thread for the badge.
	 */
	public static final class MessagingTagResEvent {
	  int count;

	  public MessagingTagResEvent(int count) {
	    this.count = count;
	  }
	}

	/**
	 * Toggle for the progress dialog: true shows it, false dismisses it.
	 */
	public static final class ShowProgress
	{
	    public boolean visible = false;

	    public ShowProgress(boolean visible)
	    {
	        this.visible = visible;
	    }
	}
}
