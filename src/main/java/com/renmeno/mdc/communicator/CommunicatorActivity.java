/*
 * Shows one conversation's messages and calls in a reversed list, wires send, filter, call and
 * back listeners, and shows the conversation's security state on the status icon. Loading runs
 * through EventBus: onResume posts a GetConversation request, a background handler answers it by
 * filling items, and a main-thread handler copies items into shownItems and redraws. A new message
 * for this conversation either appends the rows past the current count or triggers a full reload.
 * Container exceptions become SecureContainerEvent codes, which the main-thread handler turns into
 * finishing, dialogs or messages. Handlers only run between onStart and onStop, while the activity
 * is registered on the bus.
 */
package com.renmeno.mdc.communicator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.AppIterator;
import android.support.v7.Log2;
import android.support.v7.AppException;
import android.support.v7.bn;
import android.support.v7.LanguageStrings;
import android.support.v7.dd;
import android.support.v7.do_;
import android.support.v7.dt;
import android.support.v7.dw;
import android.support.v7.dx;
import android.support.v7.en;
import de.greenrobot.event.EventBus;
import android.support.v7.Notice;
import android.support.v7.NoticeDuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.renmeno.android.lib.AMessagingObserver;
import com.renmeno.android.lib.ASipBase;
import com.renmeno.android.lib.MessagingNotifier;
import com.renmeno.android.lib.common.AndroidDeviceInfo;
import com.renmeno.clientAPI.SqlCursor;
import com.renmeno.mdc.CTActionbarActivity;
import com.renmeno.mdc.MDActivity;
import com.renmeno.mdc.MDService;
import com.renmeno.mdc.SecureContainerHelper;
import com.renmeno.mdc.SecureContainerHelper.SecureContainerEvent;
import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver.CallInitEvent;
import com.renmeno.mdc.communicator.common.CommunicatorTouchObserver.CallInitStatusEvent;
import com.renmeno.mdc.communicator.common.SoftKeyboardHandledLinearLayout;
import com.renmeno.mdc.tatamdm.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each click listener, the keyboard callback and the list adapter is built with this activity as
 * its argument.
 */
public class CommunicatorActivity extends CTActionbarActivity {

    /**
     * Read from the launch intent. Every load, every event match and the single-contact security
     * query key on this value.
     */
    String conversationId;

    dt conversation;

    EditText inputField;

    ImageButton sendButton;

    RecyclerView messageList;

    boolean isGroup;

    private boolean isUnknown;

    MenuItemProvider menuProvider;

    AndroidDeviceInfo deviceInfo;

    /**
     * Replaced wholesale by a full load and appended to by new-message handling, both on
     * background threads. prepareDelete sets it to null.
     */
    Vector items;
    /** The copy of items the list draws: taken on the main thread at each redraw, since items changes on background threads. */
    Vector shownItems;

    private LinearLayout chatLayout;

    private ImageButton messagesFilterButton;

    private ImageButton callsFilterButton;

    private Button allFilterButton;

    /**
     * Both flags true means the full history. The message-filter extra turns calls off, and a
     * group or unknown conversation also forces calls off.
     */
    boolean includeMessages = true;

    boolean includeCalls = true;

    boolean firstLoad = true;

    boolean closeAfterSend = false;

    private AlertDialog dialog;

    private AtomicBoolean dialogActive = new AtomicBoolean( false);

    /**
     * Carries the step of the load cycle. GetConversation is handled on a background thread and
     * RefreshUI on the main thread.
     */
    static final class ConversationEvent
    {
        public ConversationEventType type;

        public ConversationEvent(final ConversationEventType event)
        {
            type = event;
        }
    }

    /**
     * Empty markers. The Get event starts the security query off the main thread, and this one
     * reports that menuProvider is ready for the main thread.
     */
    static final class ConversationSecurityEvent
    {
        private ConversationSecurityEvent() {}
    }

    static final class ConversationSecurityGetEvent
    {
        private ConversationSecurityGetEvent() {}
    }

    @Override
    public void onCreate(final Bundle bundle)
    {
        super.onCreate(bundle);
        // FLAG_SECURE keeps the window's content out of screenshots and non-secure displays.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        this.setContentView(R.layout.communicator_communication);
        startService(new Intent(this, MDService.class));
        statusImage.setOnClickListener(new CommunicatorActivityClickListener(this));
        callImage.setOnClickListener(new CallClickListener(this));
        titleImage.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        titleImage.setOnClickListener(new FinishClickListener(this));
        deviceInfo = new AndroidDeviceInfo(getApplicationContext(), false);

        Bundle extras = getIntent().getExtras();

        // Without extras there is no conversation id, so the activity ends before any view is
        // looked up.
        if (extras != null)
        {
            conversationId = extras.getString("BUNDLE_CONVERSATION_ID");

            // The message filter extra shows messages only. With it set, includeMessages is true
            // and includeCalls is false. Without it, both stay true.
            if (extras.getBoolean("BUNDLE_CONVERSATION_MSG_FILTER", false))
            {
                includeMessages = true;
                includeCalls = false;
            }
            closeAfterSend = extras.getBoolean("BUNDLE_CLOSE_AFTER_SEND", false);
        }
        else
        {
            Log2.warn("CommunicatorActivity empty bundle");
            finish();
            return;
        }
        SoftKeyboardHandledLinearLayout keyboardLayout = (SoftKeyboardHandledLinearLayout) findViewById(R.id.communicatiosLayout);

        messageList = (RecyclerView) findViewById(R.id.communicatiosView);
        sendButton = (ImageButton) findViewById(R.id.conversationSendButton);
        inputField = (EditText) findViewById(R.id.conversationInput);
        // The text is set before the input watcher is added further down, so the prefill does not
        // trigger the watcher; Send is enabled below when the input has text.
        if (extras.containsKey("BUNDLE_MESSAGE"))
            inputField.setText(extras.getString("BUNDLE_MESSAGE"));
        messagesFilterButton = (ImageButton) findViewById(R.id.messagesFilterButton);
        callsFilterButton = (ImageButton) findViewById(R.id.callsFilterButton);
        allFilterButton = (Button) findViewById(R.id.allFilterButton);
        chatLayout = (LinearLayout) findViewById(R.id.chatLayot);

        keyboardLayout.setListener(new ScrollToTopCallback(this));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout draws position 0 at the bottom of the list, and stacking from the end
        // anchors the content there.
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        messageList.setLayoutManager(linearLayoutManager);
        messageList.setAdapter(new CommunicationListAdapter(this));
        messageList.setHasFixedSize(true);
        messageList.setItemAnimator(null);
        sendButton.setOnClickListener(new SendMessageClickListener(this));
        // Send starts clickable only when the input was prefilled. From then on, the watcher added
        // below keeps it in step with the text.
        sendButton.setClickable(inputField.length() > 0);
        sendButton.setEnabled(inputField.length() > 0);

        messagesFilterButton.setOnClickListener(new InboundFilterClickListener(this));
        callsFilterButton.setOnClickListener(new OutboundFilterClickListener(this));
        allFilterButton.setOnClickListener(new AllFilterClickListener(this));

        updateFilterButtons();

        inputField.addTextChangedListener(new MessageInputWatcher(this));

        try
        {
            // The title comes from the group summary when there is one, otherwise from the stored
            // contact, otherwise the unknown string, which also marks the conversation unknown.
            conversation = getSecureContainer().e(conversationId);

            String title;

            if (conversation.summary != null)
            {
                isGroup = true;
                title = conversation.summary.displayName;
            }
            else
            {
                if (conversation.contact != null)
                {
                    title = conversation.contact.displayName;
                }
                else
                {
                    title = LanguageStrings.getInstance().unknown;
                    isUnknown = true;
                }
            }
            titleText.setText(title);
        }
        catch (Exception ex)
        {
            // A dd exception is turned into a SecureContainerEvent. Other exceptions are only
            // logged, which leaves the title unset.
            if (ex instanceof dd)
                handleContainerException((dd) ex);
            else
                Log2.warn("onCreate", ex);
        }

        // Groups and unknown conversations lose the filter row and list messages only.
        if(isGroup || isUnknown)
        {
            ((LinearLayout)findViewById(R.id.FilterLayout)).setVisibility(View.GONE);
            includeCalls = false;
        }
        try
        {
            // The call icon appears only for a known single contact while the controller is
            // connected. Any exception from the service lookup leaves the icon as it was.
            if(!isGroup && !isUnknown && MDService.getInstance().getController().isConnected())
            {
                callImage.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex)
        {

        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Registration here pairs with unregistering in onStop, so the posts made in onResume
        // reach this activity's own handlers.
        EventBus.getDefault().register(CommunicatorActivity.this);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            // When g() is false, the chat input area and the messages filter are hidden. Otherwise
            // the input gets focus. An exception leaves the views unchanged.
            if(!getSecureContainer().g())
            {
                chatLayout.setVisibility(View.GONE);
                messagesFilterButton.setVisibility(View.INVISIBLE);
            }
            else
                inputField.requestFocus();

        }
        catch (Exception ex)
        {
        }
        // While this screen is open its messages show up here instead of as notifications.
        MessagingNotifier.openConversation = conversationId;
        // Each resume reloads the list and asks again for the security state, so changes made
        // while paused show up.
        EventBus.getDefault().post(new ConversationEvent(ConversationEventType.ConversationEventGetConversation));
        EventBus.getDefault().post(new ConversationSecurityGetEvent());
    }

    @Override
    public void onPause()
    {
        // Cleared when paused, so the shared field never points at a screen that is not in front.
        MessagingNotifier.openConversation = null;
        super.onPause();
    }

    @Override
    public void onStop()
    {
        EventBus.getDefault().unregister(CommunicatorActivity.this);
        super.onStop();
    }

    public void onEventMainThread(ConversationEvent msg)
    {
        switch (msg.type)
        {
            case ConversationEventRefreshUI:
                // A null items list gives a null copy, as after prepareDelete. Otherwise the
                // adapter redraws from a snapshot that later background writes do not touch.
                shownItems = items != null ? new Vector(items) : null;
                messageList.getAdapter().notifyDataSetChanged();
                break;

        }
    }

    public void onEventBackgroundThread(ConversationEvent msg)
    {
        switch (msg.type)
        {
            case ConversationEventGetConversation:
                try
                {
                    // A full load replaces items with the filtered history. The redraw is posted
                    // as a separate event, so the copy and notify happen on the main thread.
                    items = getSecureContainer().a(conversationId, includeCalls, includeMessages);
                    EventBus.getDefault().post(new ConversationEvent(ConversationEventType.ConversationEventRefreshUI));
                }
                catch (AppException ex)
                {
                    if (ex instanceof dd)
                        handleContainerException((dd) ex);
                    else
                        Log2.warn("onReceive handle new message reload conversation", ex);
                }
                break;
        }
    }

    public void onEventMainThread(final AMessagingObserver.MessagingEvent event)
    {
        switch (event.type)
        {
            case MessagingEventInvalidID:
                // An invalid-id event closes the screen only when it names this conversation. A
                // blocked event closes it whatever it names.
                if (event.text.equals(conversationId))
                    finish();
                break;
            case MessagingEventBlocked:
                finish();
                break;
            case MessagingEventNewMessage:
                String recipient = event.text;
                boolean isBlocked = event.blockedFlag;

                // A blocked message for another conversation is shown as a notice. With a group
                // named "Team" the text is "Team: " + secondaryText.
                if (!recipient.equals(conversationId) && isBlocked && event.secondaryText != null)
                {
                    String text = LanguageStrings.getInstance().unknown + ": " + event.secondaryText;;
                    try
                    {
                        dt conversation = getSecureContainer().e(recipient);
                        if (conversation != null)
                        {
                            // The group summary name wins over the contact name. If the lookup
                            // finds neither, the text keeps the unknown prefix, and the notice is
                            // still shown.
                            if (conversation.summary != null)
                                text = conversation.summary.displayName + ": " + event.secondaryText;
                            else if (conversation.contact != null)
                                text = conversation.contact.displayName + ": " + event.secondaryText;
                        }
                        Notice.show(CommunicatorActivity.this, text, NoticeDuration.c);
                    }
                    catch (Exception ex)
                    {
                        if (ex instanceof dd)
                            handleContainerException((dd) ex);
                        else
                            Log2.error("onReceive TYPE_NEW_MESSAGE getConversation", ex);
                    }
                }
                break;
        }
    }

    // synchronized: a sent message's notice comes on the engine's thread while the bus's background
    // thread may still handle the one for the same message, and both would add it to items
    public synchronized void onEventBackgroundThread(final AMessagingObserver.MessagingEvent event)
    {
        switch (event.type)
        {
        case MessagingEventNewMessage:
            String recipient = event.text;
            boolean isBlocked = event.blockedFlag;
            // Events for other conversations are ignored on this path; only the main-thread
            // handler shows a notice for them.
            if (recipient.equals(conversationId))
            {
                // When f() is true for this conversation, the incremental path is skipped and a
                // full reload is posted instead.
                if(getSecureContainer().f(conversationId))
                {
                    EventBus.getDefault().post(new ConversationEvent(ConversationEventType.ConversationEventGetConversation));
                    return;
                }
                SqlCursor cursor = null;
                try
                {
                    boolean isPhonebook = event.phonebookFlag;
                    boolean reload = false;
                    // A blocked or phonebook message skips the trim below. In that case only rows
                    // beyond the current count are fetched, and reload is used for nothing else.
                    if (isBlocked || isPhonebook)
                        reload = true;
                    if(!reload)
                    {
                        // Otherwise items are cut at the first dw not received with status -1, so
                        // that entry and everything after it are fetched again. Example: 10 items
                        // with the first match at index 7 shrink to 7, and the fetch starts at
                        // offset 7.
                        for(int i = 0; i < items.size(); i++ ) {
                            if(items.get(i) instanceof dw) {
                                dw msg = (dw)items.get(i);
                                if(!isBlocked && !msg.received && msg.status == -1)
                                {
                                    items.setSize(i);
                                    break;
                                }
                            }
                        }
                    }

                    // The query is made after any trim, with items.size() as the last argument, so
                    // the rows read follow the entries still held.
                    cursor = getSecureContainer().a(conversationId, includeCalls, includeMessages, items.size());

                    int count = cursor.getCount();
                    if (count > 0)
                    {
                        for(int i =0; i < count; i++)
                        {
                            // The cursor is read count times, moving to the next row after each
                            // add, and the rows are appended in cursor order.
                            items.add(getSecureContainer().a(cursor));
                            cursor.moveToNext();
                        }
                        // A redraw is posted only when rows were added. A trim that brings back
                        // zero rows leaves shownItems showing the old entries until the next
                        // refresh.
                        EventBus.getDefault().post(new ConversationEvent(ConversationEventType.ConversationEventRefreshUI));
                    }
                }
                catch (final Exception ex)
                {
                    if (ex instanceof dd)
                        handleContainerException((dd) ex);
                    else
                    {
                        ex.printStackTrace();
                        Log2.warn("onReceive TYPE_NEW_MESSAGE", ex);
                    }
                }
                finally
                {
                    // The cursor is closed on every path, and an AppException from closing it is
                    // ignored.
                    if (cursor != null)
                    {
                        try
                        {
                            cursor.close();
                        }
                        catch (final AppException ex)
                        {
                        }
                    }
                }
            }
        break;
        }
    }

    public void onEventMainThread(SecureContainerEvent msg)
    {
        // The open dialog is dismissed for every code, including 20003, which then opens a
        // progress dialog again.
        dismissDialog();
        switch (msg.type)
        {
            case 20000:
                finish();
                break;
            case 20001:
                finish();
                break;
            case 20002:
                // The event's flag is passed on to decide whether showMessage ends this activity.
                boolean finish_activity = msg.flag;
                SecureContainerHelper.showMessage(this, msg.text, finish_activity);
                break;
            case 20003:
                showProgressDialog();
                break;
            case 20004:
                // The intent is built before finishing. FLAG_ACTIVITY_CLEAR_TOP removes activities
                // above an MDActivity already in the task.
                Intent intent = new Intent(this, MDActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(intent);
                break;
            case 20005:
                finish();
                break;

            case 20006:
                // d() is called with null; this code does not finish the activity.
                getSecureContainer().d(null);
               break;
        }
    }

    public void onEventMainThread(CallInitEvent event)
    {
        // Two subscribers share CallInitEvent. This one shows the registering dialog on the main
        // thread, while the async one below looks up the status.
        showRegisteringDialog();
    }

    public void onEventAsync(CallInitEvent event)
    {
        // The status lookup runs on an async bus thread, and its result comes back to the main
        // thread as a CallInitStatusEvent carrying the same number.
        int status = MDService.getInstance().getController().getCallStatus(event.number);
        EventBus.getDefault().post(new CallInitStatusEvent(event.number, status));
    }

    public void onEventMainThread(CallInitStatusEvent event)
    {
        // Closes the registering dialog opened for the CallInitEvent before acting on the status.
        dismissDialog();
        int callParty = event.status;
        String number = event.number;
        switch (callParty)
        {
            // Only statuses 1 and 2 start a call, and the status is passed on as the call party.
            // Status 9 does nothing, 7 shows LanguageStrings.getInstance().voipRegistrationFailed and every other value shows LanguageStrings.getInstance().callFailed.
            case 1:
            case 2:
                MDService.getInstance().getController().getSip();
                ASipBase.startCallingActivity(this, number, callParty);
                break;
            case 9:
                break;
            default:
                String title = getResources().getString(R.string.communicator_name);
                String message = callParty == 7 ? LanguageStrings.getInstance().voipRegistrationFailed : LanguageStrings.getInstance().callFailed;
                bn.a(this, title, message);
                break;
        }
    }

    /**
     * The menu state is built on a background thread, then handed to the main thread by posting
     * ConversationSecurityEvent. When t() is false every security state stays false.
     */
    public void onEventBackgroundThread(ConversationSecurityGetEvent msg)
    {
        // A new provider is built for each request and stored in the field that the main-thread
        // handler reads once ConversationSecurityEvent arrives.
        menuProvider=new MenuItemProvider();

        if (getSecureContainer().t())
        {
            menuProvider.localSecured = true;
            menuProvider.primaryValue = getSecureContainer().s();
            if(isGroup)
            {
                try
                {
                    do_ contact;
                    // For a group, remote secured and verified start true and must hold for every member.
                    // Each turns false at the first member failing its check, and an empty group
                    // keeps both true.
                    menuProvider.remoteSecured = true;
                    menuProvider.remoteVerified = true;
                    AppIterator iterator = getSecureContainer().g(conversationId).members.iterator();
                    while(iterator.hasNext())
                    {
                        contact = (do_) iterator.next();
                        // Example: in a group of three where the second member gets null from i()
                        // and all pass j(), remoteSecured ends false and remoteVerified stays
                        // true.
                        if(getSecureContainer().i(contact.dei) == null)
                        {
                            menuProvider.remoteSecured = false;
                        }
                        if(!getSecureContainer().j(contact.dei))
                        {
                            menuProvider.remoteVerified = false;
                        }
                    }
                }
                catch (AppException e)
                {
                    Log2.error("getSecureContainer().getGroup " + conversationId, e);
                    menuProvider.remoteSecured = false;
                    menuProvider.remoteVerified = false;
                }
            }
            else
            {
                // For a single contact, i() is keyed by the conversation id itself, whereas the
                // group loop keys it by each member's dei.
                menuProvider.secondaryValue = getSecureContainer().i(conversationId);

                // For a single contact, verification is checked only when i() returned a value.
                if (menuProvider.secondaryValue != null)
                {
                    menuProvider.remoteSecured = true;
                    menuProvider.remoteVerified = getSecureContainer().j(conversationId);
                }
            }
        }
        EventBus.getDefault().post(new ConversationSecurityEvent());
    }

    public void onEventMainThread(ConversationSecurityEvent msg)
    {
        handleMenuProvider(menuProvider);
    }

    /**
     * Static so background handlers can call it. Code 0 maps to 20000 and 6 to 20001. Any other
     * code is logged and shows the password dialog with LanguageStrings.getInstance().containerError without finishing the activity.
     */
    static void handleContainerException(dd ex)
    {
        // Codes 0 and 6 post events that end the screen; any other code's text comes from dd.a for
        // the log line.
        if (ex.a() == 0)
            EventBus.getDefault().post(new SecureContainerEvent(20000));
        else if (ex.a() == 6)
            EventBus.getDefault().post(new SecureContainerEvent(20001));
        else
        {
            Log2.error("ConversationActivity.handleContainerException unexpected container exception " + dd.a(ex.a()), ex);
            EventBus.getDefault().post(new SecureContainerEvent(
                    20002,
                    LanguageStrings.getInstance().containerError, false));
        }
    }

    private synchronized void showProgressDialog()
    {
        dialogActive.set(true);
        // Only one dialog exists at a time. A request while one is open keeps the open one,
        // whether it is the progress or the registering dialog.
        if (dialog == null)
        {
            dialog = ProgressDialog.show(this, null, null);
            dialog.setContentView(new ProgressBar(this));
        }
    }

    private synchronized void showRegisteringDialog()
    {
        dialogActive.set(true);
        if (dialog == null)
        {
            bn connection = bn.a(this, LanguageStrings.getInstance().registeringTitle, LanguageStrings.getInstance().registeringMessage,
                    null, null, LanguageStrings.getInstance().cancel, new StartRefreshClickListener(this), null, null);
            // The stored dialog is the builder's a field, which dismissDialog later closes. The
            // cancel button gets StartRefreshClickListener.
            connection.b();
            dialog = connection.a;
        }
    }

    private synchronized void dismissDialog()
    {
        // Clearing the reference lets the next show call create a fresh dialog. Calling this with
        // no dialog does nothing.
        if (dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    static dx getSecureContainer()
    {
        return MDService.getInstance().getController().getSecureContainer();
    }

    /**
     * Finds the contact with the given id in the current conversation; for a single contact
     * conversation without a stored contact an empty one carrying the id is returned.
     */
    final do_ getContact(String contactId)
    {
        // For a group, the members of the summary loaded in onCreate are scanned by dei, and the
        // result is null when none matches.
        if (isGroup)
        {
            AppIterator iterator = conversation.summary.members.iterator();
            while (iterator.hasNext())
            {
                do_ contact = (do_) iterator.next();
                if (contact.dei.equals(contactId))
                    return contact;
            }
            return null;
        }
        // A stored contact is returned without comparing its id with contactId.
        if (conversation.contact != null)
            return conversation.contact;
        do_ contact = new do_();
        contact.dei = contactId;
        contact.displayName = "";
        contact.email = "";
        return contact;
    }

    final void updateFilterButtons()
    {
        // The all button is reset first, so only the matching branch marks a button.
        allFilterButton.setEnabled(true);
        allFilterButton.setSelected(false);
        // The active choice is disabled and selected, so it cannot be tapped again. With both
        // flags false, no branch runs: the all button stays enabled and unselected, and the other
        // two keep their previous state.
        if(includeMessages && includeCalls)
        {
            allFilterButton.setEnabled(false);
            allFilterButton.setSelected(true);

            callsFilterButton.setEnabled(true);
            callsFilterButton.setSelected(false);

            messagesFilterButton.setEnabled(true);
            messagesFilterButton.setSelected(false);
        }
        else if (includeMessages)
        {
            messagesFilterButton.setEnabled(false);
            messagesFilterButton.setSelected(true);

            callsFilterButton.setEnabled(true);
            callsFilterButton.setSelected(false);
        }
        else if(includeCalls)
        {
            callsFilterButton.setEnabled(false);
            callsFilterButton.setSelected(true);

            messagesFilterButton.setEnabled(true);
            messagesFilterButton.setSelected(false);
        }
    }

    @Override
    protected final boolean handleMenuItem(final int itemId)
    {
        // Id 1 is the one id from getMenuIds. Deletion happens only through the OK listener, and
        // cancel has no listener.
        switch (itemId)
        {
            case 1:
                bn.a(this,
                        LanguageStrings.getInstance().delete,
                        LanguageStrings.getInstance().deleteConversationConfirm,
                        LanguageStrings.getInstance().ok,
                        new DeleteCommunicationClickListener(this),
                        LanguageStrings.getInstance().cancel, null);
                break;
            default:
                break;
        }
        // Returns false for every id, including the one it handled.
        return false;
    }

    @Override
    protected final List getMenuTitles()
    {
        // Titles and ids are parallel lists: the title at index 0 pairs with id 1 in getMenuIds.
        List menuItems = new ArrayList();
        menuItems.add(LanguageStrings.getInstance().delete);
        return menuItems;
    }

    @Override
    protected final List getMenuIds()
    {
        List menuItemIds = new ArrayList();
        menuItemIds.add(Integer.valueOf(1));
        return menuItemIds;
    }

    /** Whether messages and calls can go out now: SendMessageClickListener refuses to send without either. */
    final ConnectionState state = new ConnectionState(this);

    /** Set while the keyboard opens right after a load: the list then jumps to the newest entry instead of scrolling. */
    boolean instantScroll;

    /** The status list the status icon opens. */
    en clickTarget;

    /** The object behind the screen's actions (send, delete, refresh): the secure session. */
    static dx getCommunicator()
    {
        return getSecureContainer();
    }

    static do_ findContact(CommunicatorActivity activity, String contactId)
    {
        return activity.getContact(contactId);
    }

    /** A filter button changed includeMessages or includeCalls: mark it and load the list again. */
    final void applyFilter()
    {
        updateFilterButtons();
        EventBus.getDefault().post(new ConversationEvent(ConversationEventType.ConversationEventGetConversation));
    }

    /** Before the conversation is deleted: its list is emptied, so nothing of it is drawn again. */
    static void prepareDelete(CommunicatorActivity activity)
    {
        activity.items = null;
        activity.shownItems = null;
        activity.messageList.getAdapter().notifyDataSetChanged();
    }

    static void afterScrollTop(CommunicatorActivity activity)
    {
        activity.instantScroll = false;
    }

    /** The security state is known: the status icon shows it, and tapping the icon lists it. */
    final void handleMenuProvider(MenuItemProvider provider)
    {
        // Because the provider is assigned to clickTarget, a MenuItemProvider is an en. Before the
        // first security result arrives, clickTarget is null.
        clickTarget = provider;
        updateStatusImage(provider);
    }

    final void handleClick(en status)
    {
        // A null target, as before the first security result, shows nothing.
        if (status != null)
            showStatus(status);
    }
}
