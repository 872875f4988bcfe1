/*
 * Hosts four action-bar tabs (favorites, history, phonebook, invitations) and does the data
 * loading for their fragments over EventBus. A fragment posts a refresh event, a background
 * handler here reads the secure container through MDService, and the matching list event is posted
 * back for the fragment. Call setup follows the same pattern: CallInitEvent is handled off the UI
 * thread, queries the call status and posts CallInitStatusEvent, and the main-thread handler then
 * starts the call or shows a dialog. Secure-container and messaging events drive lock dialogs,
 * progress display, tab refreshes and finishing. Progress state is shared through progressPending,
 * progressType and progressDialog, and progressType survives recreation through the saved instance
 * state.
 */
package com.renmeno.mdc.communicator;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.dd;
import android.support.v7.dt;
import android.support.v7.dx;
import de.greenrobot.event.EventBus;
import android.support.v7.Notice;
import android.support.v7.NoticeDuration;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renmeno.android.lib.AMessagingObserver;
import com.renmeno.android.lib.ASipBase;
import com.renmeno.android.lib.MessagingNotifier;
import com.renmeno.android.lib.ASipBase.EchoCalibrationEvent;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SecureContainerHelper;
import com.renmeno.mdc.SecureContainerHelper.SecureContainerEvent;
import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver.CallInitEvent;
import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver.CallInitStatusEvent;
import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver.HistoryInitEvent;
import com.renmeno.mdc.phonebook.InvitationFragment;
import com.renmeno.mdc.tatamdm.R;

import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import me.grantland.widget.AutofitTextView;

public class CommunicatorTabs extends AppCompatActivity {

    /**
     * Created in onCreate; historyFragment is also used directly to build history refresh events
     * and to switch its filters.
     */
    CommunicatorFavorits favoritsFragment;
    CommunicatorHistory historyFragment;
    CommunicatorPhonebook phonebookFragment;
    InvitationFragment invitationFragment;

    private ActionBar.Tab favoritsTab;
    private ActionBar.Tab historyTab;
    private ActionBar.Tab phonebookTab;
    private ActionBar.Tab invitationTab;

    /**
     * Holds either the spinner ProgressDialog or the confirm dialog taken from a bn. Non-null
     * means one of them is showing, and both show methods skip while it is set.
     */
    private AlertDialog progressDialog;
    /**
     * Set once for the password or locked case and cleared only when the container reports
     * unlocked (20006), so repeated lock events do not stack dialogs.
     */
    private bn secureContainerDialog;

    /**
     * True while a progress or confirm dialog should be visible. onEventAsync sets it from a
     * non-UI thread, which is why it is atomic. Show only acts when it is true, and dismiss only
     * when it is false.
     */
    private AtomicBoolean progressPending = new AtomicBoolean(false);
    /**
     * 0 for no dialog, 1 for the spinner, 2 for the confirm dialog. It is saved in
     * onSaveInstanceState so onCreate and onResume can reopen the same dialog after recreation.
     */
    private int progressType = 0;
    /**
     * True between onResume and onPause; messaging events only trigger refreshes or notices while
     * it is set.
     */
    private boolean resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // FLAG_SECURE stops screenshots of this window and hides its content in the recent-apps
        // view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.messagings_tabs);
        // Starts MDService, whose instance the event handlers below read through
        // MDService.getInstance().
        startService(new Intent(this, MDService.class));

        ActionBar bar = getSupportActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bar.setTitle((CharSequence) null);
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        // Creation and add order must match the 0 to 3 indices in tabIndex, which restore through
        // bar.getTabAt(int).
        favoritsTab = bar.newTab();
        historyTab = bar.newTab();
        phonebookTab = bar.newTab();
        invitationTab = bar.newTab();
        // In portrait the tabs get custom autofit labels and the bar shows its title; in landscape
        // they get plain text and no title.
        bar.setDisplayShowTitleEnabled(!isLandscape());

        if (!isLandscape()) {
            favoritsTab.setCustomView(createTabLabel(LanguageStrings.getInstance().favorites));
            historyTab.setCustomView(createTabLabel(LanguageStrings.getInstance().communicatorHistory));
            phonebookTab.setCustomView(createTabLabel(LanguageStrings.getInstance().phoneBook));
            invitationTab.setCustomView(createTabLabel(LanguageStrings.getInstance().invitations));
        } else {
            favoritsTab.setText(LanguageStrings.getInstance().favorites);
            historyTab.setText(LanguageStrings.getInstance().communicatorHistory);
            phonebookTab.setText(LanguageStrings.getInstance().phoneBook);
            invitationTab.setText(LanguageStrings.getInstance().invitations);
        }

        favoritsFragment = new CommunicatorFavorits();
        historyFragment = new CommunicatorHistory();
        phonebookFragment = new CommunicatorPhonebook();
        invitationFragment = new InvitationFragment();

        // One listener instance serves all four tabs.
        TabChangeListener listener = new TabChangeListener(this, (byte) 0);
        favoritsTab.setTabListener(listener);
        historyTab.setTabListener(listener);
        phonebookTab.setTabListener(listener);
        invitationTab.setTabListener(listener);

        bar.addTab(favoritsTab);
        bar.addTab(historyTab);
        bar.addTab(phonebookTab);
        bar.addTab(invitationTab);

        // The intent extras are checked in order, so conversations win over invitations, which win
        // over the call log. When a conversation id is present, the conversation is opened
        // directly through the HistoryInitEvent handler, with expanded set to true.
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            if (bundle.getBoolean("BUNDLE_SHOW_CONVERSATIONS", false)) {
                bar.selectTab(historyTab);
                String conversationId = bundle.getString("BUNDLE_CONVERSATION_ID");

                if (conversationId != null) {
                    onEventMainThread(new HistoryInitEvent(conversationId, true));
                }
            } else if (bundle.getBoolean("BUNDLE_SHOW_INVITATIONS", false)) {
                bar.selectTab(invitationTab);
            } else if (bundle.getBoolean("BUNDLE_SHOW_CALLLOG", false)) {
                bar.selectTab(historyTab);
            }
        }

        // Applied after the intent extras, so on recreation the saved tab replaces the tab the
        // intent chose. For example, a saved progressType of 2 sets progressPending here, and
        // onResume then reopens the confirm dialog.
        if (savedInstanceState != null) {
            bar.selectTab(bar.getTabAt(savedInstanceState.getInt("SAVE_TAB_IDX")));
            progressType = savedInstanceState.getInt("SAVE_PROGRESS_TYPE", 0);

            if (progressType != 0) {
                progressPending.set(true);
            }
        }
    }

    @Override
    public void onStart() {

        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {

        super.onResume();
        resumed = true;
        // While the tabs are open, new messages update them instead of raising notifications.
        MessagingNotifier.openConversation = "";

        // With nothing pending, any leftover dialog is closed; otherwise the dialog is reopened
        // according to the restored or current type.
        if (!progressPending.get()) {
            dismissProgressDialog();
        } else if (progressType == 1) {
            showProgressDialog();
        } else if (progressType == 2) {
            showConfirmDialog();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        resumed = false;
        // Reset to null whenever the tabs leave the foreground, undoing the empty string set in
        // onResume.
        MessagingNotifier.openConversation = null;
    }

    @Override
    public void onStop() {

        // Unregisters before super.onStop, mirroring the registration in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The recreated activity shows its own dialog again (onSaveInstanceState keeps the type).
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // tabIndex gives 0 to 3 in add order, which onCreate feeds back into getTabAt.
        savedInstanceState.putInt("SAVE_TAB_IDX", tabIndex(getSupportActionBar().getSelectedTab()));
        savedInstanceState.putInt("SAVE_PROGRESS_TYPE", progressType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                break;
        }

        return handled;
    }

    /**
     * The background thread keeps container reads off the UI. The three reads go into one
     * FavoritsListEvent. On failure, the original refresh event is handed to
     * handleContainerException so that a non-container error can be retried.
     */
    public void onEventBackgroundThread(CommunicatorFavorits.FavoritsRefreshEvent event) {

        try {
            CommunicatorFavorits.FavoritsListEvent listEvent = new CommunicatorFavorits.FavoritsListEvent();
            listEvent.favorites = MDService.getInstance().getController().getSecureContainer().n();
            listEvent.messageCount = MDService.getInstance().getController().getSecureContainer().l();
            listEvent.callCount = MDService.getInstance().getController().getSecureContainer().o();
            EventBus.getDefault().post(listEvent);
        } catch (AppException appException) {
            Log2.error("getFavorits", appException);
            handleContainerException(appException, event);
        }
    }

    public void onEventBackgroundThread(CommunicatorHistory.HistoryRefreshEvent event) {

        try {
            CommunicatorHistory.HistoryListEvent listEvent = new CommunicatorHistory.HistoryListEvent();
            // Filters by the contact id and the three flags carried in the event. Missed calls are
            // cleared after the load succeeds and before the list is posted.
            listEvent.history = MDService.getInstance().getController().getSecureContainer().a(event.contactId, event.showCalls, event.showIncoming, event.showMissed);
            MDService.getInstance().getController().clearMissedCalls();
            EventBus.getDefault().post(listEvent);
        } catch (AppException appException) {
            Log2.error("getHistory", appException);
            handleContainerException(appException, event);
        }
    }

    public void onEventBackgroundThread(CommunicatorPhonebook.PhonebookRefreshEvent event) {

        try {
            CommunicatorPhonebook.PhonebookListEvent listEvent = new CommunicatorPhonebook.PhonebookListEvent();
            listEvent.contacts = MDService.getInstance().getController().getSecureContainer().k();
            EventBus.getDefault().post(listEvent);

        } catch (AppException appException) {
            Log2.error("getUnifiedContacts", appException);
            handleContainerException(appException, event);
        }
    }

    /**
     * The async handler runs on its own thread because getCallStatus may wait on the network.
     * progressPending is set before TabsRefreshRunnable is queued on the UI thread, so a show
     * attempt there finds it true.
     */
    public void onEventAsync(CallInitEvent event) {
        progressPending.set(true);
        runOnUiThread(new TabsRefreshRunnable(this));
        int status = MDService.getInstance().getController().getCallStatus(event.number);
        EventBus.getDefault().post(new CallInitStatusEvent(event.number, status));
    }

    /**
     * progressPending is cleared first because dismissProgressDialog only closes a dialog when it
     * is false.
     */
    public void onEventMainThread(CallInitStatusEvent event) {

        progressPending.set(false);
        dismissProgressDialog();
        int status = event.status;
        String number = event.number;

        // Statuses 1 and 2 start the calling activity with that status; 9 does nothing; 11 offers
        // a dialog whose send button gets a HistoryInitClickListener for the number. Any other
        // status shows a failure alert, using the VoIP registration text for 7 and the generic
        // call-failed text otherwise.
        switch (status) {

            case 1:
            case 2:
                MDService.getInstance().getController().getSip();
                ASipBase.startCallingActivity(this, number, status);
                break;

            case 9:
                break;

            case 11:
                bn.a(this, LanguageStrings.getInstance().slowNetwork, LanguageStrings.getInstance().slowNetworkMessage, LanguageStrings.getInstance().send,
                        -1, new HistoryInitClickListener(this, number), LanguageStrings.getInstance().hide, -1, null, null, null, false);
                break;

            default:

                bn.a(this, getResources().getString(R.string.communicator_name), status == 7 ? LanguageStrings.getInstance().voipRegistrationFailed : LanguageStrings.getInstance().callFailed);
                break;
        }
    }

    /**
     * Opens the conversation screen with the number as conversation id and the expanded flag as
     * its message filter.
     */
    public void onEventMainThread(HistoryInitEvent event) {
        Intent intent = new Intent(this, CommunicatorActivity.class);
        intent.putExtra("BUNDLE_CONVERSATION_ID", event.number);
        intent.putExtra("BUNDLE_CONVERSATION_MSG_FILTER", event.expanded);
        // The flags value is passed through unchanged as the intent flags.
        intent.setFlags(805306368);
        startActivity(intent);
    }

    /**
     * Every container event first clears the pending flag and closes any dialog. The cases 20003
     * and 20009 then set the flag again and show the spinner.
     */
    public void onEventMainThread(SecureContainerEvent event) {

        progressPending.set(false);
        dismissProgressDialog();
        dx profile = MDService.getInstance().getController().getSecureContainer();

        switch (event.type) {

            // The password and locked dialogs are only built when none is held, so an existing one
            // is reused rather than duplicated.
            case 20000:
                if (secureContainerDialog == null) {
                    secureContainerDialog = SecureContainerHelper.createPasswordDialog(this, profile, event.text);
                }
                break;

            case 20001:
                if (secureContainerDialog == null) {
                    secureContainerDialog = SecureContainerHelper.createLockedDialog(this, profile, event.text);
                }
                break;

            case 20002:
                SecureContainerHelper.showMessage(this, event.text, event.flag);
                break;

            case 20003:
                progressPending.set(true);
                showProgressDialog();
                break;

            // Both types close the tabs.
            case 20004:
            case 20005:
                finish();
                break;

            // Unlocked: the held dialog reference is dropped so a later lock can build a new one.
            // Only the selected tab is refreshed, and the invitations tab gets no refresh event.
            case 20006:
                secureContainerDialog = null;
                // unlocked: the messaging engine polls, as CommunicatorActivity has it do
                CommunicatorActivity.getSecureContainer().d(null);
                ActionBar.Tab tab = getSupportActionBar().getSelectedTab();

                if (tab.equals(favoritsTab)) {
                    EventBus.getDefault().post(new CommunicatorFavorits.FavoritsRefreshEvent());
                } else if (tab.equals(historyTab)) {
                    EventBus.getDefault().post(historyFragment.newRefreshEvent());
                } else if (tab.equals(phonebookTab)) {
                    EventBus.getDefault().post(new CommunicatorPhonebook.PhonebookRefreshEvent());
                }
                break;

            case 20007:
                progressPending.set(false);
                dismissProgressDialog();
                break;

            // Asks for confirmation before deleting all conversations; OK runs
            // DeleteConversationClickListener.
            case 20008:
                bn.a(this, LanguageStrings.getInstance().deleteAll, LanguageStrings.getInstance().deleteAllMessages,
                        LanguageStrings.getInstance().ok, new DeleteConversationClickListener(this), LanguageStrings.getInstance().cancel, null);
                break;

            case 20009:
                progressPending.set(true);
                showProgressDialog();
                break;
        }
    }

    /**
     * EventBus delivers the same SecureContainerEvent here as well as to the main-thread handler.
     * For 20009, the main handler shows the spinner while this one initialises SIP off the UI
     * thread.
     */
    public void onEventBackgroundThread(SecureContainerEvent event) {

        switch (event.type) {

            case 20009:
                MDService.getInstance().getController().getSip();
                ASipBase.init();
                break;
        }
    }

    /**
     * Clears any progress, stops the calibration, then reports the result.
     */
    public void onEventMainThread(EchoCalibrationEvent event) {

        progressPending.set(false);
        dismissProgressDialog();
        ASipBase base = (ASipBase) MDService.getInstance().getController().getSip();

        try {
            // stopEchoCalibration() declares no bm; this keeps the catch clause legal
            if (false) {
                throw (AppException) null;
            }
            base.stopEchoCalibration();
        } catch (AppException ignored) {}

        // Not started gives the failure text; started and succeeded gives the no-echo text;
        // otherwise the delay text is followed by a space and the delay, for example the delay
        // text then " 120" for a delay of 120.
        String message = event.isStarted ? event.isSucceeded ? LanguageStrings.getInstance().noEcho : LanguageStrings.getInstance().echoDelay + " " + event.delay : LanguageStrings.getInstance().echoCalibrationFailed;
        bn.a(this, LanguageStrings.getInstance().echoCalibrationResult, message);
    }

    /**
     * Sets the history filters before selecting the tab, so the history shows the requested kind
     * as soon as it appears.
     */
    public void onEventMainThread(CommunicatorFavorits.HistoryViewEvent event) {
        historyFragment.showHistory(event.showCalls, event.showMessages);
        getSupportActionBar().selectTab(historyTab);
    }

    /**
     * At most one refresh is posted, chosen from the selected tab. The refresh branches for new
     * messages, phonebook changes and invalid ids all need the activity to be resumed, while a
     * blocked event finishes it in any state.
     */
    public void onEventMainThread(AMessagingObserver.MessagingEvent event) {

        boolean refreshFavorites = false;
        boolean refreshHistory = false;
        boolean refreshPhonebook = false;
        ActionBar.Tab tab = getSupportActionBar().getSelectedTab();

        switch (event.type) {

            // New message: the history tab refreshes, and the favorites tab refreshes only when
            // blockedFlag is set. On any other tab, blockedFlag brings up a short notice naming
            // the sender.
            case MessagingEventNewMessage:
                if (resumed) {
                    if (tab.equals(historyTab)) {
                        refreshHistory = true;
                    } else if (tab.equals(favoritsTab) && event.blockedFlag) {
                        refreshFavorites = true;
                    } else if (event.blockedFlag) {

                        try {
                            // The sender name defaults to the unknown label. It is replaced by the
                            // conversation summary's displayName when there is one, or else by the
                            // contact's displayName.
                            String text = LanguageStrings.getInstance().unknown + ": " + event.secondaryText;
                            dt conversation = MDService.getInstance().getController().getSecureContainer().e(event.text);

                            if (conversation != null) {
                                if (conversation.summary != null) {
                                    text = conversation.summary.displayName + ": " + event.secondaryText;
                                } else if (conversation.contact != null) {
                                    text = conversation.contact.displayName + ": " + event.secondaryText;
                                }
                            }

                            Notice.show(this, text, NoticeDuration.c);

                        } catch (Exception e) {
                            Log2.error("onEventMainThread MessagingEventNewMessage getConversation", e);
                        }
                    }
                }
                break;

            case MessagingEventPhonebookChanged:
                if (resumed) {
                    if (tab.equals(favoritsTab)) {
                        refreshFavorites = true;
                    } else if (tab.equals(historyTab)) {
                        refreshHistory = true;
                    } else if (tab.equals(phonebookTab)) {
                        refreshPhonebook = true;
                    }
                }
                break;

            case MessagingEventInvalidID:
                if (resumed) {
                    if (tab.equals(favoritsTab)) {
                        refreshFavorites = true;
                    } else if (tab.equals(historyTab)) {
                        refreshHistory = true;
                    } else if (tab.equals(phonebookTab)) {
                        refreshPhonebook = true;
                    }
                }
                break;

            case MessagingEventBlocked:
                finish();
                break;
        }

        // Posting the refresh event sends the work to the matching background handler above.
        if (refreshFavorites) {
            EventBus.getDefault().post(new CommunicatorFavorits.FavoritsRefreshEvent());
        } else if (refreshHistory) {
            EventBus.getDefault().post(historyFragment.newRefreshEvent());
        } else if (refreshPhonebook) {
            EventBus.getDefault().post(new CommunicatorPhonebook.PhonebookRefreshEvent());
        }
    }

    /**
     * dd codes 0 and 6 map to events 20000 and 20001; other codes post an event with type
     * LanguageStrings.getInstance().containerError. Any other exception reposts eventObject after 100 ms.
     */
    final void handleContainerException(Exception exception, Object eventObject) {

        if (exception instanceof dd) {

            dd containerException = (dd) exception;

            if (containerException.a() == 0) {
                EventBus.getDefault().post(new SecureContainerEvent(20000));
            } else if (containerException.a() == 6) {
                EventBus.getDefault().post(new SecureContainerEvent(20001));
            } else {
                // Any other container code is logged with its text from dd.a, and the user sees a
                // generic container error through a 20002 event, with the flag false.
                Log2.error("ConversationActivity.handleContainerException unexpected container exception " + dd.a(containerException.a()), containerException);
                EventBus.getDefault().post(new SecureContainerEvent(20002, LanguageStrings.getInstance().containerError, false));
            }
        } else {
            (new Timer()).schedule(new PostEventTask(this, eventObject), 100L);
        }
    }

    /** For failures that have no event to retry: container failures are handled, others only logged. */
    final void handleContainerException(Exception exception) {
        if (exception instanceof dd) {
            // Passing null is harmless here because the container branch never uses the event
            // object.
            handleContainerException(exception, null);
        } else {
            Log2.warn("CommunicatorTabs", exception);
        }
    }

    /**
     * Synchronized together with the other two dialog methods so checks and assignments of
     * progressDialog do not interleave. Requiring progressPending means a dismissal that already
     * cleared it prevents a late show. The plain ProgressDialog is replaced by a bare ProgressBar
     * on a transparent background.
     */
    private synchronized void showProgressDialog() {
        if (progressDialog == null && progressPending.get()) {
            progressType = 1;
            progressDialog = ProgressDialog.show(this, null, null);
            progressDialog.setContentView(new ProgressBar(this));
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * The cancel button runs TabsRefreshClickListener. After dialog.b(), the underlying dialog
     * from field a is stored so that dismissProgressDialog can close it like the spinner.
     */
    final synchronized void showConfirmDialog() {
        if (progressDialog == null && progressPending.get()) {
            progressType = 2;
            bn dialog = bn.a(this, LanguageStrings.getInstance().registeringTitle, LanguageStrings.getInstance().registeringMessage,
                    null, null, LanguageStrings.getInstance().cancel, new TabsRefreshClickListener(this), null, null);
            dialog.b();
            progressDialog = dialog.a;
        }
    }

    /**
     * Resetting progressType to 0 means a later onSaveInstanceState stores no dialog to reopen.
     */
    private synchronized void dismissProgressDialog() {
        if (progressDialog != null && !progressPending.get()) {
            progressType = 0;
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @SuppressLint("NewApi")
    private View createTabLabel(String str) {
        TextView textView;

        // From API 11 on, an AutofitTextView starting at 16 shrinks the label to fit the tab;
        // older versions use a plain 12-point TextView.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            textView = new AutofitTextView(this);
            textView.setTextSize(16F);
            ((AutofitTextView) textView).setSizeToFit();
        } else {
            textView = new TextView(this);
            textView.setTextSize(12F);
        }

        // Labels are uppercased with the device's default locale.
        textView.setText(str.toUpperCase(Locale.getDefault()));
        textView.setGravity(17);
        textView.setMaxLines(1);
        textView.setTypeface(Typeface.DEFAULT_BOLD);

        // The color state list comes from the tab_text_color resource. If reading it fails, the
        // label keeps its default color and the tab is still created.
        try {
            XmlResourceParser xmlParser = getResources().getXml(R.drawable.tab_text_color);
            textView.setTextColor(ColorStateList.createFromXml(getResources(), xmlParser));
            xmlParser.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = 17;
        textView.setLayoutParams(params);

        return textView;
    }

    /**
     * Width greater than height counts as landscape, so a square display counts as portrait.
     */
    private boolean isLandscape() {

        WindowManager windowManager = (WindowManager) getSystemService("window");
        return windowManager.getDefaultDisplay().getWidth() > windowManager.getDefaultDisplay().getHeight();
    }

    /**
     * The indices must match the order the tabs were added in onCreate; any other tab gives -1.
     */
    int tabIndex(ActionBar.Tab tab) {

        if (tab.equals(favoritsTab)) {
            return 0;
        } else if (tab.equals(historyTab)) {
            return 1;
        } else if (tab.equals(phonebookTab)) {
            return 2;
        } else if (tab.equals(invitationTab)) {
            return 3;
        } else {
            return -1;
        }
    }
}
