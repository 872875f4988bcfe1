/*
 * Runs the antivirus screen: buttons start a scan or an update, a radio pair chooses which app
 * list the RecyclerView shows, and a dialog deals with one flagged app. Status moves through the
 * greenrobot EventBus while the activity is registered, between onStart and onStop. refreshStatus
 * posts a GetStatusEvent, a background handler queries the antivirus controller and posts a
 * StatusEvent, and a main-thread handler fills the views and the shared recommendedApps field that
 * StatusAdapter reads. Scan and update events switch the screen between the idle layout and the
 * progress layout.
 */
package com.renmeno.mdc.antivirus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.ListedApp;
import de.greenrobot.event.EventBus;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.renmeno.android.lib.MDAntiVirus;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.tatamdm.R;
import com.github.lzyzsd.circleprogress.ArcProgress;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public class AntiVirusActivity extends AppCompatActivity {
	
	private LinearLayout idleLayout;
    private TextView lastRunHeader;
    private TextView lastRunText;
    private Button scanButton;
    private TextView deepScanText;
    /**
     * Package-private so ScanButtonListener can read it when it starts a scan.
     */
    CheckBox deepScanCheckBox;
    private TextView lastUpdateHeader;
    private TextView lastUpdateText;
    private Button updateButton;
    /**
     * Package-private because StatusAdapter and this class read it to tell the unresolved list
     * from the ignored one.
     */
    RadioButton unresolvedRadio;
    private RadioButton ignoredRadio;
    private RecyclerView statusList;
    /**
     * Null until the first idle StatusEvent; StatusAdapter reads this field on every call and
     * counts null as zero rows. It is replaced only on the main thread.
     */
    Vector<ListedApp> recommendedApps;
    
    private LinearLayout scanLayout;
    private TextView scanText;
    private ArcProgress scanProgress;
    
    // ====================================
    // Activity Lifecycle
    // ====================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.antivirus);
	    
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    actionBar.setTitle(LanguageStrings.getInstance().antiVirus);
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	    
	    idleLayout = (LinearLayout) findViewById(R.id.antiVirusIdleLinearLayout);
	    lastRunHeader = (TextView) findViewById(R.id.antiVirusLastRunHeader);
	    lastRunText = (TextView) findViewById(R.id.antiVirusLastRunTextView);
	    scanButton = (Button) findViewById(R.id.antiVirusScanButton);
	    deepScanText = (TextView) findViewById(R.id.antiVirusDeepScanTextView);
	    deepScanCheckBox = (CheckBox) findViewById(R.id.antiVirusDeepScanCheckbox);
	    lastUpdateHeader = (TextView) findViewById(R.id.antiVirusLastUpdateHeader);
	    lastUpdateText = (TextView) findViewById(R.id.antiVirusLastUpdateTextView);
	    updateButton = (Button) findViewById(R.id.antiVirusUpdateButton);
	    unresolvedRadio = (RadioButton) findViewById(R.id.unresolvedRadio);
	    ignoredRadio = (RadioButton) findViewById(R.id.ignoreddRadio);
	    statusList = (RecyclerView) findViewById(R.id.antiVirusStatusListView);
	    scanLayout = (LinearLayout) findViewById(R.id.antiVirusScanLinearLayout);
	    scanText = (TextView) findViewById(R.id.antiVirusScanTextView);
	    scanProgress = (ArcProgress) findViewById(R.id.antiVirusScanProgress);

	    // ====================================
	    // Initialize static texts
	    // ====================================
	    lastRunHeader.setText(LanguageStrings.getInstance().lastScan);
	    lastRunText.setText("");
	    deepScanText.setText(LanguageStrings.getInstance().deepScan);
	    scanButton.setText(LanguageStrings.getInstance().scan);
	    scanButton.setOnClickListener(new ScanButtonListener(this));
	    lastUpdateHeader.setText(LanguageStrings.getInstance().lastUpdate);
	    lastUpdateText.setText("");
	    updateButton.setText(LanguageStrings.getInstance().update);
	    updateButton.setOnClickListener(new UpdateButtonListener(this));
	    unresolvedRadio.setText(LanguageStrings.getInstance().virus);
	    ignoredRadio.setText(LanguageStrings.getInstance().ignored);
	    // Checked before the first refresh in onResume, so the first query asks for unresolved
	    // apps rather than ignored ones.
	    unresolvedRadio.setChecked(true);
	    
	    // ====================================
	    // Recycle View setup
	    // ====================================
	    statusList.setLayoutManager(new LinearLayoutManager(this));
	    // The adapter reads recommendedApps and unresolvedRadio from this activity, so the list
	    // stays empty until a StatusEvent arrives.
	    statusList.setAdapter(new StatusAdapter(this));
	    statusList.setHasFixedSize(true);
	    
	    // The screen starts idle; only the event handlers show the progress layout.
	    scanLayout.setVisibility(View.GONE);
	    
	    // ====================================
	    // Read intent extras
	    // ====================================
	    handleIntent(getIntent());
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Uses the delivered intent directly because getIntent still returns the old one, as
	    // setIntent is not called.
	    handleIntent(intent);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Paired with EventBus.getDefault().unregister(this) in onStop; keep the two calls balanced.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	// Runs after onStart has registered the bus, so the StatusEvent reply reaches this
    	// activity; coming back to the screen reloads times and list.
    	refreshStatus();
    }
    
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    // ====================================
    // Option Menu setup
    // ====================================
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first keeps repeated prepares from stacking duplicate items; id 1 is the case
		// handled in onOptionsItemSelected.
		menu.clear();
		menu.add(0, 1, 0, LanguageStrings.getInstance().about);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
    		case android.R.id.home:
    			finish();
    			break;
    		case 1:
    			bn.a(this, LanguageStrings.getInstance().antiVirus, LanguageStrings.getInstance().poweredBy + "\n" + MDService.getInstance().getController().getAntiVirus().getEngineInfo());
    			break;
    	}
    	// Returns false even when an item was handled.
    	return false;
	}
    
    // ====================================
    // Radio button setup
    // ====================================
	public void onRadioButtonClicked(View view) {
		// Either radio reloads the list for whichever button is now checked.
		refreshStatus();
	}
	
	// ====================================
	// Refresh backend status
	// ====================================
	final void refreshStatus() {
		// This activity's background handler answers with a StatusEvent; after onStop the activity
		// is unregistered and gets no reply.
		EventBus.getDefault().post(new GetStatusEvent(unresolvedRadio.isChecked()));
	}
	
	// ====================================
	// Other helper methods
	// ====================================
	final void showRemoveDialog(final String appName, final String appId) {
		// The remove label is paired with AllowAppListener, which calls removeApp; the ignore
		// label with RemoveAppListener, which calls ignoreApp; cancel has no listener.
		bn.a(this, LanguageStrings.getInstance().handleVirusPrompt, appName,
			LanguageStrings.getInstance().remove, new AllowAppListener(this, appId),
			LanguageStrings.getInstance().ignore, new RemoveAppListener(this, appId),
			LanguageStrings.getInstance().cancel, null);
	}
    
    private void handleIntent(Intent intent) {
	    Bundle extras = intent.getExtras();
	    if (extras != null) {
	        String appId = extras.getString("BUNDLE_APP_ID");
	        String appName = extras.getString("BUNDLE_APP_NAME");
	        // Both extras are required; if either is missing, no dialog is offered.
	        if (appId != null && appName != null) {
	        	showRemoveDialog(appName, appId);
	        }
	    }
	}
	
	// ====================================
	// Event handling
	// ====================================
	public void onEventMainThread(MDAntiVirus.UpdateEvent event) {
		// With byte counts the update is still running; without them it has finished and percent
		// carries a result code.
		if(event.hasByteCounts) {
			idleLayout.setVisibility(View.GONE);
			scanLayout.setVisibility(View.VISIBLE);
			
			scanText.setText(LanguageStrings.getInstance().updating);
			// For example 512 of 2048 bytes gives 0.25 × 100 = 25. With bytesTotal zero the double
			// division yields NaN or Infinity, which the int cast turns into 0 or
			// Integer.MAX_VALUE.
			scanProgress.setProgress((int) (((double)(event.bytesDone) / event.bytesTotal) * 100));
			// Integer division rounds down: 1536000 bytes shows "1500KB", and anything under 1024
			// bytes shows "0KB".
			scanProgress.setBottomText(String.valueOf(event.bytesTotal / 1024) + "KB");
		} else {
			idleLayout.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.GONE);
			
			// Reload after the update ends so the last-update time and the list match the new
			// state.
			refreshStatus();
			
			String resultMessage = null;
			// Codes outside 0 to 5 leave resultMessage null, but the popup is still posted.
			switch(event.percent) {
				case 0: resultMessage = LanguageStrings.getInstance().updateSuccess; break;
				case 1: resultMessage = LanguageStrings.getInstance().alreadyUpToDate; break;
				case 2: resultMessage = LanguageStrings.getInstance().noNetwork; break;
				case 3: resultMessage = LanguageStrings.getInstance().serverError; break;
				case 4: resultMessage = LanguageStrings.getInstance().internalVerificationError; break;
				case 5: resultMessage = LanguageStrings.getInstance().updateWifiRequired; break;
			}
			// Posted rather than shown directly; onEventMainThread(ShowPopupEvent) shows it on the
			// main thread.
			EventBus.getDefault().post(new ShowPopupEvent(LanguageStrings.getInstance().updateResult, resultMessage));
		}
	}
	
	public void onEventMainThread(MDAntiVirus.ScanEvent event) {
		// Detailed events mean a scan is still running, with the current app name under the arc;
		// others carry a final status code.
		if(event.isDetailed) {
			idleLayout.setVisibility(View.GONE);
			scanLayout.setVisibility(View.VISIBLE);
			
			scanText.setText(LanguageStrings.getInstance().scanning);
			scanProgress.setProgress((int) (((double)(event.total) / event.progress) * 100));
			scanProgress.setBottomText(event.appName);
		} else {
			idleLayout.setVisibility(View.VISIBLE);
			scanLayout.setVisibility(View.GONE);
			
			// Reload after the scan ends so the last-scan time and the detected apps appear.
			refreshStatus();
			
			String resultMessage = null;
			// Status 0 means clean, 1 or 2 a detection, 3 to 6 an internal error; any other value
			// gives a null message while still posting the popup.
			switch(event.status) {
				case 0: resultMessage = LanguageStrings.getInstance().noVirusFound; break;
				case 1:
				case 2: resultMessage = LanguageStrings.getInstance().virusDetected; break;
				case 3:
				case 4:
				case 5:
				case 6:
					resultMessage = LanguageStrings.getInstance().internalVerificationError; break;
				// ScanButtonListener posts ScanEvent(-1) when startScan throws AppException.
				case -1: resultMessage = LanguageStrings.getInstance().antiVirusNeverUpdated; break;
			}
			EventBus.getDefault().post(new ShowPopupEvent(LanguageStrings.getInstance().scanResult, resultMessage));
		}
	}
	
	public void onEventMainThread(ShowPopupEvent event) {
		bn.a(this, event.title, event.message);
	}
	
	public void onEventMainThread(StatusEvent event) {
		// When busy, only the layout and its label change; the arc keeps its last value until the
		// next progress event. Scanning wins the label when both flags are set.
		if(event.scanning || event.updating) {
			idleLayout.setVisibility(View.GONE);
			scanLayout.setVisibility(View.VISIBLE);
			
			scanText.setText((event.scanning) ? LanguageStrings.getInstance().scanning : LanguageStrings.getInstance().updating);
		} else {
			// A null time keeps the earlier text, which stays empty if no scan has ever been
			// recorded.
			if(event.lastScanTime != null) {
				lastRunText.setText(formatTime(event.lastScanTime));
			}
			if(event.lastUpdateTime != null) {
				lastUpdateText.setText(formatTime(event.lastUpdateTime));
			}
			// The list is replaced only in the idle branch, then fully rebound, since the adapter
			// reads this field directly.
			recommendedApps = event.recommendedApps;
			statusList.getAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs on an EventBus background thread. Times and the list are fetched only when neither a
	 * scan nor an update is running; otherwise they stay null, and the main-thread handler just
	 * shows the busy layout.
	 */
	public void onEventBackgroundThread(GetStatusEvent event) {
		StatusEvent statusEvent = new StatusEvent();
		statusEvent.updating = MDService.getInstance().getController().getAntiVirus().isUpdating();
		statusEvent.scanning = MDService.getInstance().getController().getAntiVirus().isScanning();
		if(!statusEvent.updating && !statusEvent.scanning) {
			statusEvent.lastScanTime = MDService.getInstance().getController().getAntiVirus().getLastScanTime();
			statusEvent.lastUpdateTime = MDService.getInstance().getController().getAntiVirus().getLastUpdateTime();
			// The flag comes from the radio state when refreshStatus posted the request.
			if(event.unresolved) {
				statusEvent.recommendedApps = MDService.getInstance().getController().getAntiVirus().getUnresolvedApps();
			} else {
				statusEvent.recommendedApps = MDService.getInstance().getController().getAntiVirus().getIgnoredApps();
			}
		}
		// Handled by onEventMainThread(StatusEvent) on the main thread.
		EventBus.getDefault().post(statusEvent);
	}
	
	public void onEventBackgroundThread(MDAntiVirus.AVEvent event) {
		// Any AVEvent reruns the status query directly on this background thread with the current
		// radio choice, without posting a GetStatusEvent.
		onEventBackgroundThread(new GetStatusEvent(unresolvedRadio.isChecked()));
	}
	
	// ====================================
	// Formatting methods
	// ====================================
	static String toDisplayName(final String packageName) {
		try {
			// Any exception from the label lookup falls back to the raw package name.
			return MDService.getInstance().getController().getAntiVirus().getAppLabel(packageName);
		} catch(Exception e) {}
		return packageName;
	}
	
	/**
	 * date must not be null. Under a minute ago today gives LanguageStrings.getInstance().justNow; later today gives an
	 * abbreviated minute span, e.g. 5 minutes earlier; older dates use the default locale's date
	 * and time.
	 */
	static String formatTime(final Date date) {
		if(DateUtils.isToday(date.getTime())) {
			// A time later today gives a negative difference, which is below 60000, so it also
			// reads as just now.
			if(System.currentTimeMillis() - date.getTime() < 60000) {
				return LanguageStrings.getInstance().justNow;
			} else {
				// The cast is needed because getRelativeTimeSpanString returns a CharSequence; the
				// span is rounded to whole minutes.
				return (String) DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
			}
		} else {
			return DateFormat.getDateTimeInstance().format(date);
		}
	}
}
